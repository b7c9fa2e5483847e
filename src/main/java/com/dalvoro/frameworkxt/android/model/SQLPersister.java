/*
 * Saves and loads annotated entity objects in one SQLite database through reflection. The database
 * name and version are read by reflection the first time a database is needed. Each getDatabase
 * call also issues CREATE TABLE IF NOT EXISTS for the entity, so tables appear on first use
 * without any schema step in onCreate or onUpgrade. The get methods turn cursor rows into new
 * instances, while persister turns an entity into row values via UtilSQLEntityAnnotation, inserts
 * with replace, and writes a generated id back. Failures reach callers as SQLException.
 */
package com.dalvoro.frameworkxt.android.model;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 简介：实体持久化<br>
 * 功能：在应用的SQLite数据库中保存和读取@SQLTable实体，数据表在第一次使用时创建<br>
 * 数据库名和版本取自应用的&lt;包名&gt;.model.Constants（DATABASE_NAME、DATABASE_VERSION）<br>
 * 
 */
public class SQLPersister
{

	// 上下文对象
	private Context mContext;

	// 数据库帮助类
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * 创建持久化对象
	 * 
	 * @param context
	 *            上下文对象
	 */
	public SQLPersister(Context context)
	{
		super();
		// The open helper is not built here; getDatabase creates it lazily on the first call.
		this.mContext = context;
	}

	/**
	 * 查询实体，参数与SQLiteDatabase.query相同，数据表取自实体类
	 * 
	 * @return 实体列表，没有数据时为空列表
	 * @throws SQLException
	 */
	public <T> List<T> get(Class<T> entity, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) throws SQLException
	{
		Cursor cursor = null;
		try
		{
			// Getting the database also creates the entity's table if missing, so querying a
			// never-written entity yields an empty list rather than a missing-table error.
			cursor = getDatabase(entity).query(UtilSQLEntityAnnotation.getTableName(entity), columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext())
			{
				list.add(readEntity(cursor, entity));
			}
			return list;
		}
		catch (SQLException e)
		{
			// Rethrown unchanged so an SQLException is not wrapped a second time by the clause
			// below.
			throw e;
		}
		catch (Exception e)
		{
			throw new SQLException(e);
		}
		finally
		{
			if (cursor != null)
			{
				// Runs on success and failure alike; by then the entities already hold the values
				// read from the cursor.
				cursor.close();
			}
		}
	}

	/**
	 * 按主键查询实体
	 * 
	 * @param id
	 *            主键
	 * @param entity
	 *            实体类
	 * @return 实体，没有时为null
	 * @throws SQLException
	 */
	public <T> T get(Object id, Class<T> entity) throws SQLException
	{
		// A null id gives null without opening the database.
		if (id == null)
		{
			return null;
		}
		// The id is bound as text, e.g. 42 becomes "42", and limit "1" stops after the first
		// match; an entity with no field named id throws SQLException here.
		List<T> list = get(entity, null, getIdColumnName(entity) + "=?", new String[] { id.toString() }, null, null,
				null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 保存实体：主键相同的行被替换；为null的整数主键由数据库分配并写回实体
	 * 
	 * @param entity
	 *            实体
	 * @throws SQLException
	 */
	public void persister(Object entity) throws SQLException
	{
		Class<?> entityClass = entity.getClass();
		try
		{
			// CONFLICT_REPLACE deletes any row clashing on the primary key before inserting, so
			// saving an entity with an existing id overwrites that row; insertion failure is
			// reported as -1.
			long rowId = getDatabase(entityClass).insertWithOnConflict(
					UtilSQLEntityAnnotation.getTableName(entityClass), null,
					UtilSQLEntityAnnotation.toContentValues(entity, entityClass), SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1)
			{
				throw new SQLException("Cannot persist " + entityClass.getName());
			}
			// Only a null Integer or Long field named id is filled. For example, a new entity
			// inserted as row 7 gets id 7, narrowed to int when the field is Integer.
			for (Field field : UtilSQLEntityAnnotation.getColumnFields(entityClass))
			{
				if (UtilSQLEntityAnnotation.isAutoincrementId(field) && field.get(entity) == null)
				{
					field.set(entity, field.getType() == Integer.class ? Integer.valueOf((int) rowId) : Long.valueOf(rowId));
				}
			}
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SQLException(e);
		}
	}

	/**
	 * 获取可写数据库，并确保实体的数据表存在
	 * 
	 * @param entity
	 *            实体类
	 * @return 数据库
	 * @throws SQLException
	 */
	public synchronized SQLiteDatabase getDatabase(Class<?> entity) throws SQLException
	{
		try
		{
			// The method is synchronized so concurrent first calls build a single helper. A
			// missing <package>.model.Constants class or field ends up as SQLException.
			if (mOpenHelper == null)
			{
				Class<?> constants = Class.forName(mContext.getPackageName() + ".model.Constants");
				String name = (String) constants.getField("DATABASE_NAME").get(null);
				int version = constants.getField("DATABASE_VERSION").getInt(null);
				mOpenHelper = new SQLiteOpenHelper(mContext, name, null, version)
				{
					@Override
					public void onCreate(SQLiteDatabase db)
					{
						// Tables are created on first use of each entity.
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
					{
						// No earlier schema is known; the tables stay as they are.
					}
				};
			}
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// Runs on every call; a table that already exists, even with fewer or other columns,
			// is left as it is.
			db.execSQL(UtilSQLEntityAnnotation.getCreateTableSQL(entity));
			return db;
		}
		catch (Exception e)
		{
			throw new SQLException(e);
		}
	}

	private static String getIdColumnName(Class<?> entity) throws SQLException
	{
		for (Field field : UtilSQLEntityAnnotation.getColumnFields(entity))
		{
			// Matches on the Java field name id but returns its column name, which @SQLColumn may
			// change.
			if (UtilSQLEntityAnnotation.ID.equals(field.getName()))
			{
				return UtilSQLEntityAnnotation.getColumnName(field);
			}
		}
		throw new SQLException("No id field in " + entity.getName());
	}

	/**
	 * Reads the current row into a new entity; columns the cursor lacks leave their fields unset.
	 */
	private static <T> T readEntity(Cursor cursor, Class<T> entity) throws Exception
	{
		// The entity needs a no-argument constructor; setAccessible lets a private one be used.
		Constructor<T> constructor = entity.getDeclaredConstructor();
		constructor.setAccessible(true);
		T instance = constructor.newInstance();
		for (Field field : UtilSQLEntityAnnotation.getColumnFields(entity))
		{
			int index = cursor.getColumnIndex(UtilSQLEntityAnnotation.getColumnName(field));
			// A NULL value also leaves the field as the constructor set it.
			if (index < 0 || cursor.isNull(index))
			{
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class)
			{
				field.set(instance, cursor.getString(index));
			}
			else if (type == Integer.class || type == int.class)
			{
				// field.set unboxes, so the boxed value also fills primitive int fields; the same
				// holds for the branches below.
				field.set(instance, cursor.getInt(index));
			}
			else if (type == Long.class || type == long.class)
			{
				field.set(instance, cursor.getLong(index));
			}
			else if (type == Double.class || type == double.class)
			{
				field.set(instance, cursor.getDouble(index));
			}
			else if (type == Float.class || type == float.class)
			{
				field.set(instance, cursor.getFloat(index));
			}
			else
			{
				// Only Boolean and boolean fields remain here, since getColumnFields admits no
				// other types; non-zero reads as true.
				field.set(instance, cursor.getInt(index) != 0);
			}
		}
		return instance;
	}

}

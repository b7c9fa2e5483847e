/*
 * Maps entity classes to SQLite tables by reflection. It finds column fields across the class
 * hierarchy, names and types their columns, builds the CREATE TABLE statement, and converts an
 * instance into ContentValues. SQLPersister and the content provider call these static helpers,
 * and the order getColumnFields returns fixes the column order of a created table. Subclasses
 * implement getExtendsedClass so serialize can pick the entity type from their generic superclass.
 */
package com.dalvoro.frameworkxt.android.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;

/**
 * 简介：数据实体注解工具类<br>
 * 功能：按@SQLTable和@SQLColumn把实体转换为数据表的行（ContentValues）<br>
 * 实体的列是它和父类中非static、非transient的简单类型字段（String、Integer、Long、Double、Float、Boolean及其基本类型），
 * 列名为@SQLColumn的值或字段名，名为id的字段是主键<br>
 * 
 */
public abstract class UtilSQLEntityAnnotation<T>
{

	// 主键字段名
	static final String ID = "id";

	/**
	 * 获取继承本类的子类，用于读取实体类型T
	 * 
	 * @return 子类
	 */
	public abstract Class<?> getExtendsedClass();

	/**
	 * 实体转换为数据表的行，为null的整数主键不写入（由数据库自增）
	 * 
	 * @param entity
	 *            实体
	 * @return 行数据
	 */
	public ContentValues serialize(T entity)
	{
		Class<?> entityClass = entity.getClass();
		// With class X extends UtilSQLEntityAnnotation<Book>, the argument Book is used; when the
		// argument is not a plain class, such as a type variable, the entity's runtime class is
		// kept.
		Type type = getExtendsedClass().getGenericSuperclass();
		if (type instanceof ParameterizedType)
		{
			Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (argument instanceof Class)
			{
				entityClass = (Class<?>) argument;
			}
		}
		return toContentValues(entity, entityClass);
	}

	/**
	 * 获取实体的数据表名
	 * 
	 * @param entity
	 *            实体类，需要@SQLTable
	 * @return 数据表名
	 */
	public static String getTableName(Class<?> entity)
	{
		SQLTable table = entity.getAnnotation(SQLTable.class);
		// An unannotated class is rejected rather than given a default table name.
		if (table == null)
		{
			throw new IllegalArgumentException("No @SQLTable on " + entity.getName());
		}
		return table.value();
	}

	/**
	 * The column fields of the class and its superclasses; a field hidden by a subclass field of
	 * the same column name is left out.
	 */
	static List<Field> getColumnFields(Class<?> entity)
	{
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		// Walks from the class up to but not including Object, so subclass fields come first and
		// claim their column names before superclass fields are seen.
		for (Class<?> c = entity; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				// names.add comes last so only fields passing every other test claim a name; two
				// fields in one class given the same name by @SQLColumn keep only the first seen.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| getColumnType(field) == null || !names.add(getColumnName(field)))
				{
					continue;
				}
				// Required for private fields, which later reads and writes reach through this
				// same Field object.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	static String getColumnName(Field field)
	{
		SQLColumn column = field.getAnnotation(SQLColumn.class);
		return column != null ? column.value() : field.getName();
	}

	/**
	 * The SQLite type of a column field, or null when the field's type is not a column type.
	 */
	static String getColumnType(Field field)
	{
		Class<?> type = field.getType();
		if (type == String.class)
		{
			return "TEXT";
		}
		if (type == Integer.class || type == int.class || type == Long.class || type == long.class
				|| type == Boolean.class || type == boolean.class)
		{
			return "INTEGER";
		}
		if (type == Double.class || type == double.class || type == Float.class || type == float.class)
		{
			return "REAL";
		}
		// Fields of any other type are not columns, and getColumnFields skips them.
		return null;
	}

	/**
	 * True when the field is an integer primary key, whose null value lets SQLite assign one.
	 */
	static boolean isAutoincrementId(Field field)
	{
		Class<?> type = field.getType();
		// A primitive int or long id can never be null, so it is never treated as autoincrement
		// and its value, including 0, is always written.
		return ID.equals(field.getName()) && (type == Integer.class || type == Long.class);
	}

	static String getCreateTableSQL(Class<?> entity)
	{
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(entity)).append(" (");
		List<Field> fields = getColumnFields(entity);
		for (int i = 0; i < fields.size(); i++)
		{
			Field field = fields.get(i);
			// Columns follow getColumnFields order; e.g. fields id (Long) and name (String) in
			// table book give CREATE TABLE IF NOT EXISTS book (id INTEGER PRIMARY KEY
			// AUTOINCREMENT, name TEXT).
			sb.append(i > 0 ? ", " : "").append(getColumnName(field)).append(' ').append(getColumnType(field));
			if (ID.equals(field.getName()))
			{
				sb.append(isAutoincrementId(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		return sb.append(')').toString();
	}

	static ContentValues toContentValues(Object entity, Class<?> entityClass)
	{
		ContentValues values = new ContentValues();
		try
		{
			for (Field field : getColumnFields(entityClass))
			{
				String name = getColumnName(field);
				Object value = field.get(entity);
				// A null autoincrement id is left out so SQLite assigns a key; any other null is
				// written as NULL.
				if (value == null)
				{
					if (!isAutoincrementId(field))
					{
						values.putNull(name);
					}
				}
				else if (value instanceof String)
				{
					values.put(name, (String) value);
				}
				else if (value instanceof Integer)
				{
					values.put(name, (Integer) value);
				}
				else if (value instanceof Long)
				{
					values.put(name, (Long) value);
				}
				else if (value instanceof Double)
				{
					values.put(name, (Double) value);
				}
				else if (value instanceof Float)
				{
					values.put(name, (Float) value);
				}
				else
				{
					// Only Boolean values reach this branch, since getColumnFields admits no other
					// types.
					values.put(name, (Boolean) value);
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// Turned into an unchecked exception so this method declares no checked exceptions.
			throw new IllegalStateException(e);
		}
		return values;
	}

}

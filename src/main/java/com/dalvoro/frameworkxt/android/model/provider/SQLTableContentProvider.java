/*
 * Exposes one entity's table through a ContentProvider, using the same database as SQLPersister.
 * The entity type comes from the subclass's generic superclass in onCreate. Every request checks
 * that the URI's first path segment is the table name before getting the database, which also
 * creates the table if missing. Writes notify observers of the request URI, and query cursors
 * register on that URI so they see those notifications.
 */
package com.dalvoro.frameworkxt.android.model.provider;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalvoro.frameworkxt.android.model.SQLException;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;

/**
 * 简介：数据表内容提供者<br>
 * 功能：以 content://&lt;authority&gt;/&lt;数据表名&gt; 提供实体T的数据表，数据库与SQLPersister相同<br>
 * 子类只需指定T，如 class X extends SQLTableContentProvider&lt;Entity&gt; {}<br>
 * 
 */
public class SQLTableContentProvider<T> extends ContentProvider
{

	// 实体类
	private Class<?> mEntity;

	// 数据表名
	private String mTable;

	// 持久化对象
	private SQLPersister mSQLPersister;

	@Override
	public boolean onCreate()
	{
		// The provider class must directly extend this one with a concrete type argument;
		// otherwise a cast here throws when the provider is created.
		mEntity = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		mTable = UtilSQLEntityAnnotation.getTableName(mEntity);
		// The database is opened on the first request, not here.
		mSQLPersister = new SQLPersister(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The provider query has no group-by or having, so both are passed as null.
		Cursor cursor = getDatabase(uri).query(mTable, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		// E.g. authority com.x.provider.Book and table book give
		// vnd.android.cursor.dir/vnd.com.x.provider.Book.book; the dir type is returned for every
		// URI.
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + mTable;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// A failed insert returns -1, in which case null is returned and no change is announced.
		long id = getDatabase(uri).insert(mTable, null, values);
		if (id == -1)
		{
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the request URI, e.g. .../book becomes .../book/5.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = getDatabase(uri).delete(mTable, selection, selectionArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = getDatabase(uri).update(mTable, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The URI's first path segment must be this provider's table.
	 */
	private SQLiteDatabase getDatabase(Uri uri)
	{
		List<String> segments = uri.getPathSegments();
		// Only the first segment is checked, so .../book/5 passes, but the id segment does not
		// restrict which rows are affected.
		if (segments.isEmpty() || !mTable.equals(segments.get(0)))
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		try
		{
			return mSQLPersister.getDatabase(mEntity);
		}
		catch (SQLException e)
		{
			// Wrapped as unchecked because ContentProvider methods cannot declare SQLException.
			throw new IllegalStateException(e);
		}
	}

}

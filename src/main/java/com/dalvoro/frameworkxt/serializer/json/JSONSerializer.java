/*
 * Converts between org.json values and plain objects by reflection over the @JSONField fields of a
 * class and all its superclasses up to Object, skipping fields marked serialize=false. Text input
 * is parsed once with JSONTokener and sent to the array or object form, and the array form calls
 * the object form for each element. Writing walks the same fields and keys that getKey picks, so
 * the keys written are the keys read back. Reading converts each value by the field's declared
 * type in convert; the annotation's type code is never consulted.
 */
package com.dalvoro.frameworkxt.serializer.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 简介：JSON转换器<br>
 * 功能：按@JSONField的键在JSON与对象（包括父类的字段）之间转换，值按字段类型（String、Integer、Long、Double）转换<br>
 * 
 */
public class JSONSerializer
{

	/**
	 * JSON对象转换为实体；缺少的键和JSON null保留字段为null
	 * 
	 * @param json
	 *            JSON对象，null时返回null
	 * @param cls
	 *            实体类，需要无参构造方法
	 * @return 实体
	 * @throws JSONSerializingException
	 */
	public <T> T deSerialize(JSONObject json, Class<T> cls) throws JSONSerializingException
	{
		if (json == null)
		{
			return null;
		}
		try
		{
			// Because of setAccessible, a private no-arg constructor also works; a class without
			// one fails with NoSuchMethodException, which is wrapped below.
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			// Fields are filled from the subclass first and then up through each superclass, so
			// inherited annotated fields are read too.
			for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
			{
				for (Field field : c.getDeclaredFields())
				{
					JSONField annotation = field.getAnnotation(JSONField.class);
					if (annotation == null || !annotation.serialize())
					{
						continue;
					}
					String key = getKey(field, annotation);
					// isNull is true both for a missing key and for JSON null, so such fields keep
					// whatever the constructor set.
					if (json.isNull(key))
					{
						continue;
					}
					field.setAccessible(true);
					field.set(entity, convert(json.get(key), field));
				}
			}
			return entity;
		}
		catch (JSONSerializingException e)
		{
			// Conversion errors are rethrown as they are, so they are not wrapped a second time by
			// the catch below.
			throw e;
		}
		catch (Exception e)
		{
			throw new JSONSerializingException(e);
		}
	}

	/**
	 * JSON数组转换为实体列表
	 * 
	 * @param json
	 *            JSON数组，null时返回空列表
	 * @param cls
	 *            实体类
	 * @return 实体列表（JSON null的元素为null）
	 * @throws JSONSerializingException
	 */
	public <T> List<T> deSerialize(JSONArray json, Class<T> cls) throws JSONSerializingException
	{
		List<T> list = new ArrayList<T>();
		for (int i = 0; json != null && i < json.length(); i++)
		{
			if (json.isNull(i))
			{
				list.add(null);
				continue;
			}
			// optJSONObject gives null for elements such as numbers or strings, so one such
			// element fails the whole list instead of being skipped.
			JSONObject item = json.optJSONObject(i);
			if (item == null)
			{
				throw new JSONSerializingException("Not a JSON object at " + i + ": " + json.opt(i));
			}
			list.add(deSerialize(item, cls));
		}
		return list;
	}

	/**
	 * JSON文本转换为实体（对象文本）或实体列表（数组文本）
	 * 
	 * @param json
	 *            JSON文本
	 * @param cls
	 *            实体类
	 * @return 实体或List
	 * @throws JSONSerializingException
	 */
	public Object deSerialize(String json, Class<?> cls) throws JSONSerializingException
	{
		Object value;
		try
		{
			// nextValue reads only the first value, so "[{}]" gives a JSONArray and "5" reaches
			// the error at the end.
			value = new JSONTokener(json).nextValue();
		}
		catch (Exception e)
		{
			throw new JSONSerializingException(e);
		}
		if (value instanceof JSONArray)
		{
			return deSerialize((JSONArray) value, cls);
		}
		if (value instanceof JSONObject)
		{
			return deSerialize((JSONObject) value, cls);
		}
		throw new JSONSerializingException("Not a JSON object or array: " + json);
	}

	/**
	 * 实体或实体集合转换为JSON文本；null字段和serialize=false的字段不写出
	 * 
	 * @param entity
	 *            实体或集合
	 * @return JSON对象或数组的文本，entity为null时返回null
	 * @throws JSONSerializingException
	 */
	public String serialize(Object entity) throws JSONSerializingException
	{
		if (entity == null)
		{
			return null;
		}
		try
		{
			// Each element goes through toJSONObject, so a collection must hold entities, not
			// plain values such as strings.
			if (entity instanceof Collection)
			{
				JSONArray array = new JSONArray();
				for (Object item : (Collection<?>) entity)
				{
					array.put(item == null ? JSONObject.NULL : toJSONObject(item));
				}
				return array.toString();
			}
			return toJSONObject(entity).toString();
		}
		catch (Exception e)
		{
			throw new JSONSerializingException(e);
		}
	}

	private JSONObject toJSONObject(Object entity) throws Exception
	{
		JSONObject json = new JSONObject();
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				JSONField annotation = field.getAnnotation(JSONField.class);
				if (annotation == null || !annotation.serialize())
				{
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(entity);
				if (value != null)
				{
					json.put(getKey(field, annotation), value);
				}
			}
		}
		return json;
	}

	/**
	 * The key is name, else value, else the field's own name.
	 */
	private static String getKey(Field field, JSONField annotation)
	{
		// name wins over value: @JSONField(value = "a", name = "b") uses the key "b".
		if (annotation.name().length() > 0)
		{
			return annotation.name();
		}
		if (annotation.value().length() > 0)
		{
			return annotation.value();
		}
		return field.getName();
	}

	/**
	 * Converts by the field's type, whatever the type code says. Numbers may also come as text;
	 * empty text gives null.
	 */
	private static Object convert(Object value, Field field) throws JSONSerializingException
	{
		Class<?> type = field.getType();
		if (type == String.class)
		{
			// Any JSON value becomes its text here, including a number or a nested object.
			return value.toString();
		}
		try
		{
			if (value instanceof String)
			{
				String text = ((String) value).trim();
				// Blank text yields null: "  " on a Long field gives null.
				if (text.length() == 0)
				{
					return null;
				}
				if (type == Integer.class || type == int.class)
				{
					return Integer.valueOf(text);
				}
				if (type == Long.class || type == long.class)
				{
					return Long.valueOf(text);
				}
				if (type == Double.class || type == double.class)
				{
					return Double.valueOf(text);
				}
			}
			else if (value instanceof Number)
			{
				Number number = (Number) value;
				if (type == Integer.class || type == int.class)
				{
					// intValue truncates, so 3.7 read into an int field gives 3.
					return number.intValue();
				}
				if (type == Long.class || type == long.class)
				{
					return number.longValue();
				}
				if (type == Double.class || type == double.class)
				{
					return number.doubleValue();
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw new JSONSerializingException(e);
		}
		// Reached for field types other than String and the numeric types, or for values such as
		// booleans or nested objects given to a numeric field.
		throw new JSONSerializingException("Cannot convert " + value + " to " + type.getName() + " for field "
				+ field.getName());
	}

}

package com.pelnovel.pricelessbook.common;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;

/**
 * The app's logger: every line goes to the Android log under one tag.
 */
public class Mylog {
    public static final String TAG = "PricelessBook";

    /**
     * Logs String.valueOf(msg); an array is logged element by element.
     */
    public static void info(Object msg) {
        Log.i(TAG, msg instanceof Object[] ? Arrays.deepToString((Object[]) msg) : String.valueOf(msg));
    }

    /**
     * Logs the class name of obj, then one "name=value" line per field declared in its class and
     * superclasses (statics left out). Collections and arrays are logged item by item.
     */
    public static void infoClassField(Object obj) {
        if (obj == null) {
            Log.i(TAG, "null");
            return;
        }
        if (obj instanceof Collection) {
            for (Object item : (Collection<?>) obj) {
                infoClassField(item);
            }
            return;
        }
        if (obj instanceof Object[]) {
            for (Object item : (Object[]) obj) {
                infoClassField(item);
            }
            return;
        }
        StringBuilder sb = new StringBuilder(obj.getClass().getName());
        for (Class<?> cls = obj.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                sb.append("\n  ").append(field.getName()).append('=');
                try {
                    field.setAccessible(true);
                    sb.append(field.get(obj));
                } catch (Exception e) {
                    sb.append('?');
                }
            }
        }
        Log.i(TAG, sb.toString());
    }

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}

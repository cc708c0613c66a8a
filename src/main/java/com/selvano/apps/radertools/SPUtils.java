/*
 * Static helpers over one private SharedPreferences file, "my_sp", which every method opens by
 * name. put and get choose the typed accessor from the runtime class of the value or of the
 * default, so the default passed to get also fixes the type read back. Writes go through commit,
 * which saves them before returning.
 */
package com.selvano.apps.radertools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {
    public static final String FILE_NAME = "my_sp";
    /**
     * 存Sharedpreference
     */
    public static void put(Context ctx, String key, Object obj) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Anything that is not a Boolean, Float, Integer or Long is cast to String; any other type
        // throws ClassCastException, while null goes through putString.
        if (obj instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Float) {
            editor.putFloat(key, ((Float) obj).floatValue());
        } else if (obj instanceof Integer) {
            editor.putInt(key, ((Integer) obj).intValue());
        } else if (obj instanceof Long) {
            editor.putLong(key, ((Long) obj).longValue());
        } else {
            editor.putString(key, (String) obj);
        }
        editor.commit();
    }

    /**
     * 读取Sharedpreference
     */
    public static Object get(Context ctx, String key, Object defaultObject) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // A default of a different type from the stored value throws ClassCastException, as
        // get(ctx, "k", 0) does on a stored boolean.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, ((Boolean) defaultObject).booleanValue());
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, ((Float) defaultObject).floatValue());
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, ((Integer) defaultObject).intValue());
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, ((Long) defaultObject).longValue());
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        }
        // A null default, or one of any other type, returns null without reading.
        return null;
    }

    /**
     * 删除Sharedpreference
     */
    public static void remove(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 查询所有
     */
    public static Map<String, ?> getAll(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The map holds the file's entries at the time of the call.
        return sp.getAll();
    }

    /**
     * 清空所有
     */
    public static void clear(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 是否存在
     */
    public static boolean contains(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}

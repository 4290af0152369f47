/*
 * A lazily created singleton over the "multi_language_active" preferences file. String, Boolean,
 * Float, Integer and Long values use native SharedPreferences types, and anything else is stored
 * as Gson JSON text. put picks the storage by the value's runtime class and get picks it by the
 * requested class, so a value must be read back with the class it was written with.
 */
package com.dorbetor.intecom.vtc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPrefs {

    public static final String LANGUAGE = "language";

    private static final String PREFS_NAME = "multi_language_active";

    private static SharedPrefs mInstance;

    private Gson gson;

    private SharedPreferences mSharedPreferences;

    private SharedPrefs(Context context) {
        gson = new Gson();
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first context passed is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static SharedPrefs getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefs(context);
        }
        return mInstance;
    }

    /**
     * Missing keys give "", false, 0f, 0 or 0L; for other types Gson parses "" and returns null.
     * Reading a primitive type different from the stored one makes SharedPreferences throw
     * ClassCastException.
     */
    public <T> T get(String key, Class<T> type) {
        if(type == String.class) {
            return (T)mSharedPreferences.getString(key, "");
        } else if(type == Boolean.class) {
            return (T)Boolean.valueOf(mSharedPreferences.getBoolean(key, false));
        } else if(type == Float.class) {
            return (T)Float.valueOf(mSharedPreferences.getFloat(key, 0f));
        } else if(type == Integer.class) {
            return (T)Integer.valueOf(mSharedPreferences.getInt(key, 0));
        } else if(type == Long.class) {
            return (T)Long.valueOf(mSharedPreferences.getLong(key, 0));
        } else {
            return gson.fromJson(mSharedPreferences.getString(key, ""), type);
        }
    }

    /**
     * A null data matches no instanceof test, so Gson writes the text "null". apply() saves in the
     * background.
     */
    public <T> void put(String key, T data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if(data instanceof String) {
            editor.putString(key, (String) data);
        } else if(data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if(data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if(data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if(data instanceof Long) {
            editor.putLong(key, (Long)data);
        } else {
            editor.putString(key, gson.toJson(data));
        }

        editor.apply();
    }

    /**
     * Removes every key in this file, LANGUAGE included.
     */
    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }
}

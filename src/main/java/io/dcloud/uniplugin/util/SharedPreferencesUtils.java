/*
 * Wraps one SharedPreferences file, named "share_date" unless the constructor supplies another,
 * for storing and reading String, Integer, Boolean, Float and Long values. Each call reopens the
 * file through the Context and commits its changes synchronously.
 */
package io.dcloud.uniplugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtils {
    private Context context;
    /**
     * This default file is used unless the file-name constructor supplies another name.
     */
    private String FILE_NAME = "share_date";

    public SharedPreferencesUtils(Context context) {
        this.context = context;
    }

    public SharedPreferencesUtils(Context context, String FILE_NAME) {
        this.context = context;
        this.FILE_NAME = FILE_NAME;
    }

    public void clear() {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Picks the typed getter from the default value's simple class name, so getParam("k", 0)
     * autoboxes to Integer and calls getInt. A null default throws NullPointerException, and any
     * other type returns null without reading.
     */
    public Object getParam(String key, Object defaultObject) {
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    public void remove(String key) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public void setParam(String key, Object object) {
        String type = object.getClass().getSimpleName();
        // Opens the file with MODE_MULTI_PROCESS, while the other methods use MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();

        // Chooses the putter by runtime type, as getParam does. Values of other types are skipped,
        // but commit still runs. A null value throws NullPointerException at getClass.
        if ("String".equals(type)) {
            editor.putString(key, object.toString());
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously; its boolean result is discarded.
        editor.commit();
    }
}

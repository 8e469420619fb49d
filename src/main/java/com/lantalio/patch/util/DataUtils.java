/*
 * Wraps the app's private SharedPreferences file, named after the package. Ints are stored
 * directly. Objects are Java-serialized and then Base64-encoded without line breaks into strings,
 * and reading reverses both steps. A stored object must therefore be Serializable, and one key
 * can't hold both an int and an object.
 */
package com.lantalio.patch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Values and objects kept in the app's preferences. Objects are stored serialized.
 */
public class DataUtils {

    private static SharedPreferences preferences() {
        Context context = QApplication.getContext();
        // Looked up on each call through QApplication, so it works only after the application's
        // onCreate.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getPreferences(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    /**
     * The object stored under key, or defValue when there is none or it can't be read.
     */
    public static Object getPreferences(String key, Object defValue) {
        String stored = preferences().getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            // Bad Base64, or a stored class that no longer deserializes, is logged and yields
            // defValue.
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            QLog.e(e);
            return defValue;
        }
    }

    /**
     * A value that isn't Serializable throws NotSerializableException, an IOException, so it is
     * only logged and nothing is stored.
     */
    public static void putPreferences(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // apply writes to disk asynchronously, but the next read already sees the new value.
            preferences().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            QLog.e(e);
        }
    }

    public static void removePreferences(String key) {
        preferences().edit().remove(key).apply();
    }
}

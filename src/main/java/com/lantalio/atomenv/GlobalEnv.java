/*
 * Loads a key-value settings file from the app's assets on the first getInstance call, using
 * QApplication's context. The getters then serve its entries under fixed keys. Loading needs the
 * application to have been created, and a missing file fails with IllegalStateException. A getter
 * returns null when its key is absent, and isRelease returns false.
 */
package com.lantalio.atomenv;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The app's settings, read once from assets/env.properties.
 */
public class GlobalEnv {

    private static GlobalEnv instance;

    private final Properties settings = new Properties();

    private GlobalEnv(Context context) {
        try {
            InputStream in = context.getAssets().open("env.properties");
            try {
                // Reading through a UTF-8 Reader keeps non-Latin values intact, whereas
                // Properties' stream overload assumes ISO-8859-1.
                settings.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("no env.properties in the app's assets", e);
        }
    }

    /**
     * synchronized so that concurrent first calls, such as from request worker threads, build only
     * one instance.
     */
    public static synchronized GlobalEnv getInstance() {
        if (instance == null) {
            instance = new GlobalEnv(QApplication.getContext());
        }
        return instance;
    }

    /** The backend's address, without a trailing slash. */
    public String getServerUrl() {
        return settings.getProperty("server");
    }

    public String getLocalLifeUrl() {
        return settings.getProperty("localLifeUrl");
    }

    public String getGid() {
        return settings.getProperty("gid");
    }

    public String getUid() {
        return settings.getProperty("uid");
    }

    public String getSid() {
        return settings.getProperty("sid");
    }

    public String getPid() {
        return settings.getProperty("pid");
    }

    public boolean isRelease() {
        // parseBoolean is true only for "true" in any letter case. Absent or other values give
        // false.
        return Boolean.parseBoolean(settings.getProperty("release"));
    }
}

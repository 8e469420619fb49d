package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's application; keeps itself as the context that the utilities use.
 */
public class QApplication extends Application {

    private static QApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

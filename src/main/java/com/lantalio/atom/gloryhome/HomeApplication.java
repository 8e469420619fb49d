/*
 * Application class that adds nothing beyond QApplication's own startup.
 */
package com.lantalio.atom.gloryhome;

import com.lantalio.core.basectx.application.QApplication;

public class HomeApplication extends QApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

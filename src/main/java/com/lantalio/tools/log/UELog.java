package com.lantalio.tools.log;

import android.content.Context;

/**
 * User-event log: what the user did, and on which page.
 */
public class UELog {

    private final String packageName;

    public UELog(Context context) {
        packageName = context.getPackageName();
    }

    public void log(String page, String event) {
        QLog.d("UELog", packageName + "/" + page + ": " + event);
    }
}

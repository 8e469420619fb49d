/*
 * Static wrappers over android.util.Log; e logs a throwable under tag QLog.
 */
package com.lantalio.tools.log;

import android.util.Log;

public class QLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(Throwable e) {
        Log.e("QLog", String.valueOf(e.getMessage()), e);
    }
}

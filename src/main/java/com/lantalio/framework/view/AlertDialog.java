package com.lantalio.framework.view;

import android.content.Context;

/**
 * The app's alert dialog, built as Android's.
 */
public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}

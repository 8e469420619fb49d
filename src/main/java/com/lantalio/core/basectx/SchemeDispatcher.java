/*
 * Opens a uri by starting an ACTION_VIEW intent and lets the system choose the handling activity.
 */
package com.lantalio.core.basectx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Opens the page that answers a uri.
 */
public class SchemeDispatcher {

    public static void sendScheme(Fragment fragment, String uri) {
        sendScheme(fragment.getContext(), uri);
    }

    public static void sendScheme(Context context, String uri) {
        // startActivity throws ActivityNotFoundException when nothing can handle the uri.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}

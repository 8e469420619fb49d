/*
 * Forwards clicks, and when dropRepeats is set, drops those arriving within REPEAT_INTERVAL ms of
 * the last forwarded click.
 */
package com.lantalio.framework.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands clicks on to a listener; unless told otherwise, drops a repeat within half a second.
 */
public class QOnClickListener implements View.OnClickListener {

    private static final long REPEAT_INTERVAL = 500;

    private final View.OnClickListener listener;
    private final boolean dropRepeats;
    private long nextClickAllowed;

    public QOnClickListener(View.OnClickListener listener) {
        this(listener, true);
    }

    public QOnClickListener(View.OnClickListener listener, boolean dropRepeats) {
        this.listener = listener;
        this.dropRepeats = dropRepeats;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so wall-clock changes don't shift the window.
        long now = SystemClock.elapsedRealtime();
        if (dropRepeats && now < nextClickAllowed) {
            return;
        }
        // Only forwarded clicks restart the window, e.g. clicks at 0, 300 and 600 ms forward the
        // first and third.
        nextClickAllowed = now + REPEAT_INTERVAL;
        listener.onClick(v);
    }
}

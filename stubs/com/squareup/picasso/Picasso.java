// Stand-in for Picasso (the served Picasso lacks getOnlyFromCache, which the app's tiles use to
// load resource bitmaps synchronously): getOnlyFromCache decodes a resource on the caller's
// thread, into() loads on a small shared executor. No memory or disk cache.
package com.squareup.picasso;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Picasso {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "picasso-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private static Picasso singleton;

    final Context context;
    private final Map<ImageView, Object> latest = new WeakHashMap<ImageView, Object>();

    private Picasso(Context context) {
        this.context = context;
    }

    public static synchronized Picasso with(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) app = context;
        // A new application (e.g. the next Robolectric test) gets a fresh instance.
        if (singleton == null || singleton.context != app) {
            singleton = new Picasso(app);
        }
        return singleton;
    }

    public RequestCreator load(int resourceId) {
        return new RequestCreator(this, resourceId, null);
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, 0, url);
    }

    public void cancelRequest(ImageView view) {
        synchronized (latest) {
            latest.remove(view);
        }
    }

    void setLatest(ImageView view, Object token) {
        synchronized (latest) {
            latest.put(view, token);
        }
    }

    // True (and forgets the request) only if token is still the newest request for view.
    boolean takeIfLatest(ImageView view, Object token) {
        synchronized (latest) {
            if (latest.get(view) != token) return false;
            latest.remove(view);
            return true;
        }
    }
}

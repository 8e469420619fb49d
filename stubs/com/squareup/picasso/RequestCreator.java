// Stand-in for Picasso's request builder (the served Picasso lacks getOnlyFromCache): a resource
// id or a URL, an optional target size, and the ways to get the bitmap.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a resource or URL on Picasso.EXECUTOR and posts the bitmap to the main thread, where it is
 * applied only if its token is still the view's newest; unlike Picasso, nothing is cached in
 * memory or on disk.
 */
public class RequestCreator {
    private final Picasso picasso;
    private final int resourceId;
    private final String url;
    private int targetWidth;
    private int targetHeight;

    RequestCreator(Picasso picasso, int resourceId, String url) {
        this.picasso = picasso;
        this.resourceId = resourceId;
        this.url = url;
    }

    /**
     * Unlike Picasso, which rejects negative sizes, nothing is checked here; any size at or below
     * zero leaves the bitmap unscaled.
     */
    public RequestCreator resize(int w, int h) {
        this.targetWidth = w;
        this.targetHeight = h;
        return this;
    }

    // Resource ids are decoded right away; URLs are never cached here, so they give null.
    public Bitmap getOnlyFromCache() throws IOException {
        if (url != null) return null;
        Bitmap bm = BitmapFactory.decodeResource(picasso.context.getResources(), resourceId);
        if (bm == null) throw new IOException("cannot decode resource 0x" + Integer.toHexString(resourceId));
        return scale(bm);
    }

    public void into(ImageView view) {
        into(view, null);
    }

    public void into(final ImageView view, final Callback callback) {
        final Object token = new Object();
        picasso.setLatest(view, token);
        final Handler main = new Handler(Looper.getMainLooper());
        Picasso.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bm;
                try {
                    bm = url != null ? download(url) : getOnlyFromCache();
                } catch (Exception e) {
                    bm = null;
                }
                final Bitmap result = bm;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!picasso.takeIfLatest(view, token)) return;
                        if (result == null) {
                            if (callback != null) callback.onError();
                            return;
                        }
                        view.setImageBitmap(result);
                        if (callback != null) callback.onSuccess();
                    }
                });
            }
        });
    }

    private Bitmap download(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + address);
            }
            InputStream in = conn.getInputStream();
            try {
                Bitmap bm = BitmapFactory.decodeStream(in);
                if (bm == null) throw new IOException("not an image: " + address);
                return scale(bm);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private Bitmap scale(Bitmap bm) {
        if (targetWidth <= 0 || targetHeight <= 0) return bm;
        return Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, true);
    }
}

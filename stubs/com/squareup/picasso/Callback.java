// Stand-in for Picasso's load callback (the served Picasso lacks getOnlyFromCache, so the app
// gets this small stand-in instead).
package com.squareup.picasso;

public interface Callback {
    void onSuccess();

    void onError();
}

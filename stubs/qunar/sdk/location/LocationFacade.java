// Stand-in for the maker's location SDK (a device SDK that can't be had): GPS fixes taken from
// Android's LocationManager and handed to the listener as QLocation.
package qunar.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationFacade {
    private static QLocation newestCache;

    private final LocationManager manager;
    private final QunarGPSLocationListener listener;
    private final Bundle bundle;
    private boolean resume;
    private boolean pause;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            QLocation q = new QLocation(location);
            newestCache = q;
            if (bundle != null) bundle.putParcelable("qLocation", q);
            listener.onReceiveLocation(q);
        }
    };

    public LocationFacade(Context context, QunarGPSLocationListener listener, Bundle bundle) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
        this.bundle = bundle;
    }

    public void setResumeAndPause(boolean resume, boolean pause) {
        // Only stored: this stand-in is not tied to any activity lifecycle.
        this.resume = resume;
        this.pause = pause;
    }

    public void startQunarGPSLocation() {
        if (newestCache == null) {
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                newestCache = new QLocation(last);
            }
        }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, androidListener,
                Looper.getMainLooper());
    }

    public void stopLoc() {
        manager.removeUpdates(androidListener);
    }

    public static QLocation getNewestCacheLocation() {
        return newestCache;
    }
}

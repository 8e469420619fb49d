// Stand-in for the maker's location SDK (a device SDK that can't be had): the callback that
// receives each fix.
package qunar.sdk.location;

public interface QunarGPSLocationListener {
    void onReceiveLocation(QLocation location);
}

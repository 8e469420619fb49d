// Stand-in for the maker's location SDK (a device SDK that can't be had): the SDK's location
// type, here a plain copy of an Android Location.
package qunar.sdk.location;

import android.location.Location;

public class QLocation extends Location {
    public QLocation(Location l) {
        super(l);
    }
}

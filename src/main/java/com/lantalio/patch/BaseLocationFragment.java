/*
 * Creates one LocationFacade on first use, with this fragment as its listener and myBundle passed
 * in, and starts location requests through it. stopRequestLocation stops them, and onDestroy does
 * so before BaseFragment cancels network requests.
 */
package com.lantalio.patch;

import qunar.sdk.location.LocationFacade;
import qunar.sdk.location.QunarGPSLocationListener;

/**
 * A fragment that asks for location fixes; each one reaches onReceiveLocation.
 */
public abstract class BaseLocationFragment extends BaseFragment implements QunarGPSLocationListener {

    private LocationFacade locationFacade;

    protected void startRequestLocation() {
        // Reused across calls, so repeated starts share one facade.
        if (locationFacade == null) {
            locationFacade = new LocationFacade(getContext(), this, myBundle);
        }
        locationFacade.startQunarGPSLocation();
    }

    protected void stopRequestLocation() {
        // A call before any start does nothing.
        if (locationFacade != null) {
            locationFacade.stopLoc();
        }
    }

    @Override
    public void onDestroy() {
        stopRequestLocation();
        super.onDestroy();
    }
}

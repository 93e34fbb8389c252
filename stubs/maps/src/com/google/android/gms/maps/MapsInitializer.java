// Stand-in for the Google Maps Android SDK: play-services-maps needs Google Play services on the device and never calls onMapReady here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * Nothing to load here; returns ConnectionResult.SUCCESS (0) as the real one does.
     */
    public static int initialize(Context context) {
        return 0;
    }
}

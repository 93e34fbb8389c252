// Stand-in for the Google Maps Android SDK: play-services-maps needs Google Play services on the device and never calls onMapReady here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

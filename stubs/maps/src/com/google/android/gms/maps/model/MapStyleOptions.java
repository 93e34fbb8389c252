// Stand-in for the Google Maps Android SDK: play-services-maps needs Google Play services on the device and never calls onMapReady here.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The flat map applies no style; the resource is only checked, as the real one reads it.
 */
public final class MapStyleOptions {

    /**
     * @throws android.content.res.Resources.NotFoundException when the resource is missing
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

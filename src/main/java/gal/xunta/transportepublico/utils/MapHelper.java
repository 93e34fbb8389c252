/*
 * Static helpers that act on a GoogleMap passed in by the caller. They add markers whose icon is a
 * drawable resource scaled to one of two fixed sizes, with an arbitrary object attached as the
 * tag. They also fit the camera to bounds with animation and padding, clear the map, and add a
 * polyline before jumping the camera to given bounds. Drawables are loaded through the application
 * context, so they do not depend on any activity.
 */
package gal.xunta.transportepublico.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;

public class MapHelper {

    public static LatLng drawPoint( GoogleMap googleMap, Double lat, Double lng, String title,
                                    Object data, boolean smallMark ) {
        // Uses the pin_parada drawable as the default icon.
        return drawPoint( googleMap, lat, lng, title, R.drawable.pin_parada, data, smallMark );
    }

    public static LatLng drawPoint( GoogleMap googleMap, Double lat, Double lng, String title,
                                    int imgIconReference, Object data, boolean smallMark ) {
        // Large icons are 100x126 pixels and small ones 60x76; both keep a width-to-height ratio
        // of about 0.79.
        int height = 126;
        int width = 100;
        // The cast requires the resource to be a bitmap drawable; any other drawable type throws
        // ClassCastException here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) TransporteMetropolitanoApplication.
                getAppContext().getResources().getDrawable( imgIconReference );
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Bitmap markerIcon;
        if ( smallMark ) {
            markerIcon = Bitmap.createScaledBitmap( bitmap, 60, 76, false );
        } else {
            markerIcon = Bitmap.createScaledBitmap( bitmap, width, height, false );
        }
        LatLng point = new LatLng( lat, lng );
        Marker marker = googleMap.addMarker( new MarkerOptions().
                position( point ).title( title ).
                icon( BitmapDescriptorFactory.fromBitmap( markerIcon ) ) );

        // The tag travels with the marker, so code that receives the Marker later can get back the
        // data object; the method returns the LatLng rather than the Marker.
        marker.setTag( data );

        return point;
    }

    public static void moveCameraToSeveralPoints( GoogleMap googleMap, LatLngBounds bounds ) {
        // Defaults to 150 pixels of padding around the bounds.
        moveCameraToSeveralPoints( googleMap, bounds, 150 );
    }

    public static void moveCameraToSeveralPoints( GoogleMap googleMap, LatLngBounds bounds,
                                                  int padding ) {
        // newLatLngBounds with padding needs the map to have been laid out, otherwise the Maps API
        // throws IllegalStateException.
        googleMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds( bounds, padding ) );
    }

    public static void removeMarks( GoogleMap googleMap ) {
        // clear() removes every marker, polyline and other overlay, not only markers.
        googleMap.clear();
    }

    public static void drawRoute( GoogleMap googleMap, LatLngBounds latLngBounds, int padding, PolylineOptions polyLineOption ) {
        googleMap.addPolyline( polyLineOption );
        // Moves the camera at once, without animation, to fit the bounds with a 70-pixel margin.
        googleMap.moveCamera( CameraUpdateFactory.newLatLngBounds( latLngBounds, 70 ) );
    }

}

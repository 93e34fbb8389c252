// Stand-in for the Google Maps Android SDK: play-services-maps needs Google Play services on the device and never calls onMapReady here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A flat map: polylines and marker icons placed by the camera, no tiles.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * These are empty in this stub, whereas the SDK's MapView needs these lifecycle calls
     * forwarded to create, run and release its map. Here the map exists from construction.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * This writes nothing to the bundle, unlike the SDK's MapView, which saves the map's state
     * into it.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * onMapReady comes later on the main thread, as with the real map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a plain background is drawn, with no map tiles, unlike the SDK's MapView.
        canvas.drawColor(0xFFEAE6DF);
        CameraUpdate camera = map.camera;
        if (camera == null) {
            return;
        }
        // Degrees to pixels around the camera's centre (plain equirectangular projection)
        LatLng centre = camera.target;
        double scale = 256 * Math.pow(2, camera.zoom) / 360;
        if (camera.bounds != null) {
            LatLngBounds b = camera.bounds;
            centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            scale = Math.min((getWidth() - 2 * camera.padding) / Math.max(b.northeast.longitude - b.southwest.longitude, 1e-4),
                    (getHeight() - 2 * camera.padding) / Math.max(b.northeast.latitude - b.southwest.latitude, 1e-4));
        }
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            for (int i = 1; line.isVisible() && i < line.getPoints().size(); i++) {
                LatLng a = line.getPoints().get(i - 1);
                LatLng z = line.getPoints().get(i);
                canvas.drawLine(x(a, centre, scale), y(a, centre, scale), x(z, centre, scale), y(z, centre, scale), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD32F2F);
        for (Marker marker : map.markers) {
            float x = x(marker.getPosition(), centre, scale);
            float y = y(marker.getPosition(), centre, scale);
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().toBitmap(getResources());
            if (bitmap != null) {
                // Anchored at the middle of its bottom edge, as by default
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 12, paint);
            }
        }
    }

    private float x(LatLng p, LatLng centre, double scale) {
        return (float) (getWidth() / 2.0 + (p.longitude - centre.longitude) * scale);
    }

    private float y(LatLng p, LatLng centre, double scale) {
        return (float) (getHeight() / 2.0 - (p.latitude - centre.latitude) * scale);
    }
}

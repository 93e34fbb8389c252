/*
 * Builds the inner view of a marker's info bubble from the info_window_stop layout. Because
 * getInfoWindow returns null, the map keeps its default frame and asks getInfoContents for what
 * goes inside it. The marker's title is shown unless the marker's tag holds a Stop, whose data
 * then replaces it.
 */
package gal.xunta.transportepublico.activities.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.model.Stop;

/**
 * Bubble of a stop's marker: its name and, when known, its address.
 */
public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public CustomInfoWindowGoogleMap(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view is inflated on each call, with no parent.
        View view = LayoutInflater.from(context).inflate(R.layout.info_window_stop, null);
        TextView name = view.findViewById(R.id.info_window_stop_name);
        TextView address = view.findViewById(R.id.info_window_stop_address);
        // This is the fallback text for markers whose tag is not a Stop.
        name.setText(marker.getTitle());
        if (marker.getTag() instanceof Stop) {
            Stop stop = (Stop) marker.getTag();
            name.setText(stop.getName());
            // The address line is made visible only when both the address object and its text
            // exist.
            if (stop.getAddress() != null && stop.getAddress().getAddress() != null) {
                address.setText(stop.getAddress().getAddress());
                address.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}

/*
 * Shows one planned trip on a Google map, using the service detail and service passed in as
 * serialized arguments by newInstance. onViewCreated reads those arguments into fields and asks
 * for the map asynchronously, and onMapReady later uses those fields. onMapReady draws the markers
 * and the route line of the first leg. When both a transfer detail and a destination expedition
 * exist, it also draws the second leg. The markers of both legs go into one bounds builder that
 * frames the camera. onStart and onHiddenChanged set the screen title again each time the fragment
 * becomes visible.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteSaegalStop;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServiceDetail;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.viewmodel.servicedetail.ViewModelFragmentServiceDetailMap;

public class FragmentServiceDetailMap
        extends FragmentSuper<ViewModelFragmentServiceDetailMap>
        implements OnMapReadyCallback {

    /**
     * Both fields are filled from the arguments in onViewCreated and read in onMapReady;
     * addMarkers also compares against this.service to tell the first leg from the second.
     */
    private EntityRemoteServiceDetail serviceDetail;
    private EntityRemoteService service;

    /**
     * The keys "serviceDetail" and "service" must match the ones read back in onViewCreated;
     * storing both as Serializable arguments lets them be read again when the fragment is
     * recreated.
     */
    public static FragmentServiceDetailMap newInstance(
            EntityRemoteServiceDetail entityRemoteServiceDetail,
            EntityRemoteService entityRemoteService) {
        FragmentServiceDetailMap fragment = new FragmentServiceDetailMap();
        Bundle arguments = new Bundle();
        arguments.putSerializable("serviceDetail", entityRemoteServiceDetail);
        arguments.putSerializable("service", entityRemoteService);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Constructor
     */
    public FragmentServiceDetailMap() {
        super(ViewModelFragmentServiceDetailMap.class, R.layout.tpgal_fragment_service_detail_map);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.tpgal_service_detail_map_title);

        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        serviceDetail = (EntityRemoteServiceDetail) getArguments().getSerializable("serviceDetail");
        service = (EntityRemoteService) getArguments().getSerializable("service");

        // The layout must contain a SupportMapFragment with id map; getMapAsync calls onMapReady
        // later, after the two fields above have already been set.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The screen is reported only on first creation, so a fragment restored from saved state
        // is not counted again.
        if (savedInstanceState == null) {
            Metrics.sendCurrentScreen(this, "Planifica tu viaje - Mapa del trayecto");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // One builder is shared by both legs, so the final camera bounds cover every marker of the
        // whole trip.
        LatLngBounds.Builder markerBuilder = LatLngBounds.builder();
        addMarkers(googleMap, markerBuilder, serviceDetail, service);
        // The second leg is drawn only when both the transfer detail and the destination
        // expedition are non-null; it is paired with the expedition so that addMarkers can
        // recognise its origin as the transfer stop.
        if (serviceDetail.getTransferDetail() != null && service.getDestinationExpedition() != null) {
            addMarkers(googleMap, markerBuilder, serviceDetail.getTransferDetail(),
                    service.getDestinationExpedition());
        }

        addPolylines(googleMap, serviceDetail);
        if (serviceDetail.getTransferDetail() != null && service.getDestinationExpedition() != null) {
            addPolylines(googleMap, serviceDetail.getTransferDetail());
        }

        // At least one stop must have coordinates, because LatLngBounds.Builder.build() throws
        // when no point was included; the bounds are padded by 40 dp converted to pixels.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(markerBuilder.build(), dpToPx(40)));
    }

    /**
     * Adds a marker for each bus stop that has coordinates and adds its position to the shared
     * bounds builder. The icon depends on the stop's role in this leg (origin, destination,
     * transfer or intermediate) and on its on-demand flag.
     */
    private void addMarkers(GoogleMap googleMap, LatLngBounds.Builder markerBuilder,
                            EntityRemoteServiceDetail serviceDetail, EntityRemoteService service) {
        for (EntityRemoteServiceDetail.BusStopDetail busStop : serviceDetail.getBusstops()) {
            // A stop missing either coordinate is skipped completely: it gets no marker and does
            // not count toward the camera bounds.
            if (busStop.getLatitude() != null && busStop.getLongitude() != null) {
                // The end-point icons are 36 dp wide and 36 × 1.33 = 47.88 dp high, which the int
                // cast before dpToPx cuts to 47 dp.
                double regularSizeWidth = 36;
                double regularSizeHeight = regularSizeWidth * 1.33;

                int iconResId;
                double iconWidth;
                double iconHeight;
                // The origin of the second leg (the destination expedition, compared by reference)
                // is where the passenger changes buses, so on a trip with a transfer it gets the
                // transfer icon instead of the origin icon.
                if (busStop.getBusStopId() == service.getOrigin().getBusStopId()) {
                    if (this.service.hasTransfer() && service == this.service.getDestinationExpedition()) {
                        if (busStop.getOndemand() == EntityRemoteService.ON_DEMAND) {
                            iconResId = R.drawable.tpgal_bus_stop_marker_transfer_on_demand;
                        } else {
                            iconResId = R.drawable.tpgal_bus_stop_marker_transfer;
                        }
                        iconWidth = regularSizeWidth;
                        iconHeight = regularSizeHeight;
                    } else {
                        if (busStop.getOndemand() == EntityRemoteService.ON_DEMAND) {
                            iconResId = R.drawable.tpgal_bus_stop_marker_origin_on_demand;
                        } else {
                            iconResId = R.drawable.tpgal_bus_stop_marker_origin;
                        }
                        iconWidth = regularSizeWidth;
                        iconHeight = regularSizeHeight;
                    }
                } else if (busStop.getBusStopId() == service.getDestination().getBusStopId()) {
                    // On a trip with a transfer, the destination of the first leg (the fragment's
                    // own service, compared by reference) is the transfer point, so it gets the
                    // transfer icon.
                    if (this.service.hasTransfer() && service == this.service) {
                        if (busStop.getOndemand() == EntityRemoteService.ON_DEMAND) {
                            iconResId = R.drawable.tpgal_bus_stop_marker_transfer_on_demand;
                        } else {
                            iconResId = R.drawable.tpgal_bus_stop_marker_transfer;
                        }
                        iconWidth = regularSizeWidth;
                        iconHeight = regularSizeHeight;
                    } else {
                        if (busStop.getOndemand() == EntityRemoteService.ON_DEMAND) {
                            iconResId = R.drawable.tpgal_bus_stop_marker_destination_on_demand;
                        } else {
                            iconResId = R.drawable.tpgal_bus_stop_marker_destination;
                        }
                        iconWidth = regularSizeWidth;
                        iconHeight = regularSizeHeight;
                    }
                } else {
                    // Intermediate stops use smaller icons: 26 dp wide and 26 × 1.33 = 34.58 dp
                    // high, cut to 34 dp.
                    regularSizeWidth = 26;
                    regularSizeHeight = regularSizeWidth * 1.33;

                    if (busStop.getOndemand() == EntityRemoteService.ON_DEMAND) {
                        iconResId = R.drawable.tpgal_bus_stop_marker_on_demand;
                        iconWidth = regularSizeWidth;
                        iconHeight = regularSizeHeight;
                    } else {
                        iconResId = R.drawable.tpgal_bus_stop_marker;
                        iconWidth = regularSizeWidth;
                        iconHeight = regularSizeHeight;
                    }
                }

                // The coordinates are stored as strings, so a value that is not numeric makes
                // parseDouble throw NumberFormatException.
                LatLng position = new LatLng(
                        Double.parseDouble(busStop.getLatitude()),
                        Double.parseDouble(busStop.getLongitude()));

                // The cast requires the drawable to be a bitmap. It is scaled to the dp size
                // converted to pixels, without filtering because the last argument is false.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(iconResId);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                        bitmapDrawable.getBitmap(), dpToPx((int) iconWidth), dpToPx((int) iconHeight), false);
                googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(busStop.getBusstop())
                        .icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap)));
                // Only positions that actually got a marker feed the camera bounds.
                markerBuilder.include(position);
            }
        }
    }

    /**
     * Draws nothing when the polyline or its location list is null or empty. Points missing a
     * coordinate are dropped, and the remaining points are joined in list order in the primary
     * colour.
     */
    private void addPolylines(GoogleMap googleMap, EntityRemoteServiceDetail serviceDetail) {
        if (serviceDetail.getPolyline() != null
                && serviceDetail.getPolyline().getLocations() != null
                && serviceDetail.getPolyline().getLocations().size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            for (EntityRemoteSaegalStop location : serviceDetail.getPolyline().getLocations()) {
                if (location.getLatitude() != null && location.getLongitude() != null) {
                    polylineOptions.add(new LatLng(
                            Double.parseDouble(location.getLatitude()),
                            Double.parseDouble(location.getLongitude())
                    ));
                }
            }
            googleMap.addPolyline(polylineOptions);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is set through post, so it runs after the work already queued on the main
        // thread rather than during onStart itself.
        getView().post(new Runnable() {
            @Override
            public void run() {
                setTitle(R.string.tpgal_service_detail_map_title);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The title is set again only when the fragment becomes visible. getView() is used without
        // a null check, so this expects the view to exist.
        if (!hidden) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    setTitle(R.string.tpgal_service_detail_map_title);
                }
            });
        }

        super.onHiddenChanged(hidden);
    }

}

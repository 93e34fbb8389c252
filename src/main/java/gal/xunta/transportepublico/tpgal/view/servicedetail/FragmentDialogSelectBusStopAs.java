/*
 * Asks in a single-choice dialog whether a bus stop should serve as origin or destination,
 * offering only the roles that two flags allow. The chosen role and the stop go to the parent
 * fragment through Listener, and then the dialog closes. ArrayAdapter takes each item's text from
 * BusStopAs.toString.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;

public class FragmentDialogSelectBusStopAs extends DialogFragment {


    /**
     * Inputs are kept in the fragment arguments so they survive recreation; the keys must match
     * those read in onCreateDialog.
     */
    public static FragmentDialogSelectBusStopAs newInstance(EntityRemoteService.BusStop busStop, boolean allowToChangeOrigin, boolean allowToChangeDestination) {
        FragmentDialogSelectBusStopAs fragment = new FragmentDialogSelectBusStopAs();

        Bundle bundle = new Bundle();
        bundle.putSerializable("busStop", busStop);
        bundle.putBoolean("allowToChangeOrigin", allowToChangeOrigin);
        bundle.putBoolean("allowToChangeDestination", allowToChangeDestination);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final EntityRemoteService.BusStop busStop =
                (EntityRemoteService.BusStop) getArguments().getSerializable("busStop");

        final boolean allowToChangeOrigin = getArguments().getBoolean("allowToChangeOrigin");
        final boolean allowToChangeDestination = getArguments().getBoolean("allowToChangeDestination");

        // With origin allowed and destination not, the list is just ORIGIN; with both allowed it
        // is ORIGIN then DESTINATION; with neither it is empty.
        final ArrayAdapter adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                allowToChangeOrigin ?
                        allowToChangeDestination ?
                                new BusStopAs[] {BusStopAs.ORIGIN, BusStopAs.DESTINATION} :
                                new BusStopAs[] {BusStopAs.ORIGIN} :
                        allowToChangeDestination ?
                                new BusStopAs[] {BusStopAs.DESTINATION} :
                                new BusStopAs[] {});

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // A checked item of -1 preselects nothing; which is the adapter position, so with only
        // DESTINATION offered, position 0 yields DESTINATION.
        builder.setSingleChoiceItems(adapter, -1,  (dialog, which) -> {

            // The result goes to the parent fragment, not the activity; a parent that is not a
            // Listener gets nothing, but the dialog still dismisses.
            if (getParentFragment() instanceof Listener) {
                ((Listener) getParentFragment()).onSelectedBusStopAs(busStop, (BusStopAs) adapter.getItem(which));
            }
            dismiss();

        });

        return builder.create();
    }

    public interface Listener {
        void onSelectedBusStopAs(EntityRemoteService.BusStop busStop, BusStopAs busStopAs);
    }

    public enum BusStopAs {

        ORIGIN(R.string.tpgal_service_detail_select_bus_stop_as_origin),
        DESTINATION(R.string.tpgal_service_detail_select_bus_stop_as_destination);

        private int resourceIdName;

        BusStopAs(int resourceIdName) {
            this.resourceIdName = resourceIdName;
        }

        @NonNull
        @Override
        public String toString() {
            // Resolved through the application context on each call.
            return TransporteMetropolitanoApplication.getAppContext().getString(resourceIdName);
        }
    }

}

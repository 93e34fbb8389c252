/*
 * Shows one leg of a bus service as a card: line, operator, date, stops with their times, a colour
 * bar and, for regular services, an information note. The parent finds this fragment in its own
 * layout and fills it through the chained setService and setDate. Both write straight into views
 * looked up in onViewCreated, so they only work once this fragment's view exists.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelGeneric;

import java.util.Date;

public class FragmentBookingNewServiceInformation extends FragmentSuper<ViewModelGeneric> {

    /**
     * These view references stay null until onViewCreated assigns them.
     */
    private View viewServiceType;
    private TextView textViewServiceName;
    private TextView textViewServiceOperator;
    private TextView textViewServiceDate;
    private TextView textViewServiceOrigin;
    private TextView textViewServiceOriginDate;
    private TextView textViewServiceDestination;
    private TextView textViewServiceDestinationDate;
    private LinearLayout linearLayoutServiceInformation;
    private TextView textViewServiceInformation;

    public FragmentBookingNewServiceInformation() {

        super(ViewModelGeneric.class, R.layout.tpgal_fragment_booking_new_service_information);
    }

    /**
     * The colour bar is colorPrimary when the leg's origin or destination is on demand, and black
     * otherwise. The name reads as contract code, then " - ", then line name.
     */
    public FragmentBookingNewServiceInformation setService(EntityRemoteService entityRemoteService) {

        viewServiceType.setBackgroundResource(entityRemoteService.isOriginOrDestinationOnDemand() ?
                R.color.colorPrimary : R.color.black);

        textViewServiceName.setText(entityRemoteService.getContractCode() + " - "
                + entityRemoteService.getLineName());

        textViewServiceOperator.setText(entityRemoteService.getOperator());

        textViewServiceOrigin.setText(entityRemoteService.getOrigin().getBusstop());

        textViewServiceOriginDate.setText(entityRemoteService.getOrigin().getTime());

        textViewServiceDestination.setText(entityRemoteService.getDestination().getBusstop());

        textViewServiceDestinationDate.setText(entityRemoteService.getDestination().getTime());

        // The regular-service note is only ever made visible here; its starting visibility comes
        // from the layout.
        if (!entityRemoteService.isOriginOrDestinationOnDemand()) {
            linearLayoutServiceInformation.setVisibility(View.VISIBLE);
            textViewServiceInformation.setText(R.string.tpgal_bookings_make_booking_regular_service_information);
        }

        return this;
    }

    /**
     * Shows the date as day/month/year through ExtensionDate.
     */
    public FragmentBookingNewServiceInformation setDate(Date date) {

        textViewServiceDate.setText(ExtensionDate.toDaySlashMonthSlashYear(date));

        return this;
    }

    /**
     * Lets the parent hide the colour bar, which it does when the service has no transfer.
     */
    public FragmentBookingNewServiceInformation setServiceTypeIndicatorVisibility(int visibility) {

        viewServiceType.setVisibility(visibility);

        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        viewServiceType = view.findViewById(R.id.viewServiceType);

        textViewServiceName = view.findViewById(R.id.textViewServiceName);

        textViewServiceOperator = view.findViewById(R.id.textViewServiceOperator);

        textViewServiceDate = view.findViewById(R.id.textViewServiceDate);

        textViewServiceOrigin = view.findViewById(R.id.textViewServiceOrigin);

        textViewServiceOriginDate = view.findViewById(R.id.textViewServiceOriginDate);

        textViewServiceDestination = view.findViewById(R.id.textViewServiceDestination);

        textViewServiceDestinationDate = view.findViewById(R.id.textViewServiceDestinationDate);

        linearLayoutServiceInformation = view.findViewById(R.id.linearLayoutServiceInformation);

        textViewServiceInformation = view.findViewById(R.id.textViewServiceInformation);
    }

    /**
     * Acts on the whole fragment view, and does nothing before that view exists.
     */
    public void setVisibility(int visibility) {

        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }
}

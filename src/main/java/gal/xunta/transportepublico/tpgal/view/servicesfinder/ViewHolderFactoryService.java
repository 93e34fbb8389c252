/*
 * Binds one transport-service search result into a list row. The base factory gets the row layout
 * and entity class, and onViewHolderCreate wraps each inflated row in a ViewHolder that caches its
 * child views. onViewHolderBind then fills those views from an EntityRemoteService. Every row
 * takes one of two shapes, chosen by hasTransfer: a direct service shows its frequency, contract
 * line and regular or on-demand badge, while a trip with a transfer shows the type icon of each
 * leg, the final destination and the stop where the traveller changes. The search date given to
 * the constructor decides whether a booking button is offered.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

import java.util.Date;

public class ViewHolderFactoryService
        extends ViewHolderFactorySuper<EntityRemoteService,
        ViewHolderFactoryService.ViewHolder> {

    /**
     * Shared tints built once, when the class is first used, from the application context. SRC_IN
     * repaints the icon's opaque pixels in the solid colour: the primary colour marks an on-demand
     * leg and black marks any other leg.
     */
    private static final ColorFilter COLOR_FILTER_COLOR_PRIMARY =
            new PorterDuffColorFilter(ContextCompat.getColor(TransporteMetropolitanoApplication
                    .getAppContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    private static final ColorFilter COLOR_FILTER_COLOR_BLACK =
            new PorterDuffColorFilter(ContextCompat.getColor(TransporteMetropolitanoApplication
                    .getAppContext(), R.color.black), PorterDuff.Mode.SRC_IN);

    /**
     * Search date, read only when deciding whether the booking button appears.
     */
    private Date date;

    protected ViewHolderFactoryService(Date date) {
        super(R.layout.tpgal_view_holder_service, EntityRemoteService.class);

        this.date = date;
    }

    @Override
    public ViewHolder onViewHolderCreate(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderBind(ViewHolder holder, EntityRemoteService service, ViewHolderListener
            listener) {

        // Row taps need the narrower Listener type; any other ViewHolderListener leaves the row's
        // click listener as it was.
        if (listener instanceof Listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Listener) listener).onServiceSelected(service);
                }
            });
        }

        // Read once, because every visibility and text choice below branches on it. The origin
        // always comes from the service itself, but with a transfer the destination comes from the
        // second expedition.
        boolean hasTransfer = service.hasTransfer();

        holder.imageViewOriginServiceType.setVisibility(hasTransfer ? View.VISIBLE : View.GONE);
        // The origin icon uses the service's own on-demand flag, and it is only visible when there
        // is a transfer.
        holder.imageViewOriginServiceType.setColorFilter(service.getOnDemand() == EntityRemoteService.ON_DEMAND ?
                COLOR_FILTER_COLOR_PRIMARY : COLOR_FILTER_COLOR_BLACK);
        holder.textViewOriginBusStop.setText(service.getOrigin().getBusstop());
        holder.textViewOriginTime.setText(service.getOrigin().getTime());

        holder.imageViewDestinationServiceType.setVisibility(hasTransfer ? View.VISIBLE : View
                .GONE);
        // The hasTransfer test short-circuits, so getDestinationExpedition is only dereferenced
        // for trips that have a second leg.
        holder.imageViewDestinationServiceType.setColorFilter(hasTransfer && service
                .getDestinationExpedition().getOnDemand() == EntityRemoteService.ON_DEMAND ? COLOR_FILTER_COLOR_PRIMARY :
                COLOR_FILTER_COLOR_BLACK);
        // Final stop: with a transfer this is the second expedition's destination, otherwise the
        // service's own destination. The time on the next line uses the same choice so that stop
        // and time always match.
        holder.textViewDestinationBusStop.setText((hasTransfer ?
                service.getDestinationExpedition().getDestination() : service.getDestination())
                .getBusstop());
        holder.textViewDestinationTime.setText((hasTransfer ? service.getDestinationExpedition()
                .getDestination() : service.getDestination()).getTime());

        // For direct services the weekly frequency is shown, followed by the annual frequency in
        // parentheses. The text is only written while the row is visible.
        holder.linearLayoutFrequency.setVisibility(hasTransfer ? View.GONE : View.VISIBLE);
        if (!hasTransfer) {
            holder.textViewFrequency.setText(service.getWeekFrequency() + " (" + service
                    .getAnualFrequency() + ")");
        }

        holder.linearLayoutLine.setVisibility(hasTransfer ? View.GONE : View.VISIBLE);
        if (!hasTransfer) {
            // Contract code, then the operator name cut by maxChars. For example, a 35-character
            // operator name is shown as its first 30 characters plus an ellipsis.
            holder.textViewLine.setText(service.getContractCode() + " - " + maxChars(service
                    .getOperator(), 30));
        }

        holder.linearLayoutMoreInfo.setVisibility(hasTransfer ? View.VISIBLE : View.GONE);
        if (hasTransfer) {
            // Localized prefix followed by the second expedition's origin stop, which is the stop
            // where the traveller changes.
            holder.textViewMoreInfo.setText(holder.itemView.getContext().getString(R.string
                    .tpgal_transfer_in) + " " + service.getDestinationExpedition().getOrigin()
                    .getBusstop());
        }

        // The two badges exclude each other and appear only for direct services. If getOnDemand
        // matches neither REGULAR nor ON_DEMAND, both stay hidden.
        holder.linearLayoutRegularService.setVisibility(!hasTransfer && service.getOnDemand() == EntityRemoteService.REGULAR
                ? View.VISIBLE : View.GONE);
        holder.linearLayoutOnDemandService.setVisibility(!hasTransfer && service.getOnDemand() ==
                EntityRemoteService.ON_DEMAND ? View.VISIBLE : View.GONE);

        // Shown only when the flag equals exactly 1, whether or not there is a transfer.
        holder.linearLayoutSchoolIntegration.setVisibility(service.getSchoolIntegration() == 1 ?
                View.VISIBLE : View.GONE);

        // The warnings icon needs a list that is both non-null and non-empty.
        holder.imageViewWarnings.setVisibility(service.getWarnings() != null && service
                .getWarnings().size() > 0 ? View.VISIBLE : View.GONE);

        // Booking is considered when any leg is on demand, counting the origin or destination of
        // either the direct service or the transfer leg.
        boolean ondemand = service.isOriginOrDestinationOnDemand() || service
                .isTransferOriginOrDestinationOnDemand();

        // The date must also pass ExtensionDate.isAfterToday; a date that fails it hides the
        // button even for on-demand trips.
        boolean displayBookingButton = ExtensionDate.isAfterToday(date) && ondemand;

        holder.buttonBookThisService.setVisibility(displayBookingButton ? View.VISIBLE : View
                .GONE);
        // The click listener is attached only when the button is visible and the listener can
        // receive onBookThisService.
        if (displayBookingButton && listener instanceof Listener) {
            holder.buttonBookThisService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Listener) listener).onBookThisService(service);
                }
            });
        }
    }

    /**
     * Returns null unchanged, and also any string shorter than chars. A string of length chars or
     * longer is cut to chars characters plus "…". For example, a 30-character name with chars 30
     * becomes the same 30 characters plus the ellipsis, 31 in all.
     */
    private String maxChars(String string, int chars) {
        if (string == null || string.length() < chars) {
            return string;
        }

        return string.substring(0, chars) + "\u2026";
    }

    /**
     * Looks up every child view once per inflated row, so that each bind only sets values. The
     * outer class reads the private fields directly, which the nested class allows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageViewOriginServiceType;
        private TextView textViewOriginBusStop;
        private TextView textViewOriginTime;
        private ImageView imageViewDestinationServiceType;
        private TextView textViewDestinationBusStop;
        private TextView textViewDestinationTime;
        private LinearLayout linearLayoutFrequency;
        private TextView textViewFrequency;
        /**
         * Typed as plain View because bind only toggles its visibility.
         */
        private View linearLayoutLine;
        private TextView textViewLine;
        private View linearLayoutMoreInfo;
        private TextView textViewMoreInfo;
        private View linearLayoutRegularService;
        private View linearLayoutOnDemandService;
        private View linearLayoutSchoolIntegration;
        private ImageView imageViewWarnings;
        private Button buttonBookThisService;

        public ViewHolder(View view) {
            super(view);

            imageViewOriginServiceType = view.findViewById(R.id.imageViewOriginServiceType);
            textViewOriginBusStop = view.findViewById(R.id.textViewOriginBusStop);
            textViewOriginTime = view.findViewById(R.id.textViewOriginTime);
            imageViewDestinationServiceType = view.findViewById(R.id
                    .imageViewDestinationServiceType);
            textViewDestinationBusStop = view.findViewById(R.id.textViewDestinationBusStop);
            textViewDestinationTime = view.findViewById(R.id.textViewDestinationTime);
            linearLayoutFrequency = view.findViewById(R.id.linearLayoutFrequency);
            textViewFrequency = view.findViewById(R.id.textViewFrequency);
            linearLayoutLine = view.findViewById(R.id.linearLayoutLine);
            textViewLine = view.findViewById(R.id.textViewLine);
            linearLayoutMoreInfo = view.findViewById(R.id.linearLayoutMoreInfo);
            textViewMoreInfo = view.findViewById(R.id.textViewMoreInfo);
            linearLayoutRegularService = view.findViewById(R.id.linearLayoutRegularService);
            linearLayoutOnDemandService = view.findViewById(R.id.linearLayoutOnDemandService);
            linearLayoutSchoolIntegration = view.findViewById(R.id.linearLayoutSchoolIntegration);
            imageViewWarnings = view.findViewById(R.id.imageViewWarnings);
            buttonBookThisService = view.findViewById(R.id.buttonBookThisService);
        }
    }

    /**
     * Callbacks for a row tap and for the booking button. Each receives the service that was bound
     * to that row.
     */
    public interface Listener extends ViewHolderListener {

        void onServiceSelected(EntityRemoteService service);

        void onBookThisService(EntityRemoteService service);
    }
}

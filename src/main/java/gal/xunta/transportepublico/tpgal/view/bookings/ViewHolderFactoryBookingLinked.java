/*
 * Binds a linked booking to a compact row showing a QR code built from its booking id, plus its
 * id, service and date. A tap on the row goes to the adapter's listener only when that listener
 * implements Listener.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

public class ViewHolderFactoryBookingLinked extends ViewHolderFactorySuper<EntityRemoteBooking, ViewHolderFactoryBookingLinked.ViewHolder> {
    protected ViewHolderFactoryBookingLinked() {
        super(R.layout.tpgal_view_holder_booking_linked, EntityRemoteBooking.class);
    }

    @Override
    public ViewHolderFactoryBookingLinked.ViewHolder onViewHolderCreate(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderBind(ViewHolderFactoryBookingLinked.ViewHolder viewHolder, EntityRemoteBooking booking, ViewHolderListener viewHolderListener) {
        if (viewHolderListener instanceof Listener) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Listener) viewHolderListener).onBookingSelected(booking);
                }
            });
        }

        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // Encodes the booking id as a 100 by 100 pixel QR bitmap; any encoding error is logged
            // and the image view is left as it was, while the text fields below are still set.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(booking.getBookingId(), BarcodeFormat.QR_CODE, 100, 100);
            viewHolder.imageViewBookingQr.setImageBitmap(bitmap);
        } catch (Exception exception) {
            Log.e("", "", exception);
        }

        viewHolder.textViewBookingId.setText(booking.getBookingId());
        // The service reads as the contract code, a spaced dash, then the line name, matching the
        // row in ViewHolderFactoryBooking.
        viewHolder.textViewBookingService.setText(booking.getService().getContractCode() + " - " + booking.getService().getLineName());
        viewHolder.textViewBookingDate.setText(ExtensionDate.toDaySlashMonthSlashYearAndHourColonMinute(booking.getDate()));
    }

    /**
     * Looks up the QR image and the three text views once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewBookingQr;
        private TextView textViewBookingId;
        private TextView textViewBookingService;
        private TextView textViewBookingDate;

        public ViewHolder(View view) {
            super(view);

            imageViewBookingQr = view.findViewById(R.id.imageViewBookingQr);
            textViewBookingId = view.findViewById(R.id.textViewBookingId);
            textViewBookingService = view.findViewById(R.id.textViewBookingService);
            textViewBookingDate = view.findViewById(R.id.textViewBookingDate);
        }
    }

    /**
     * The only callback rows of this kind offer: the booking of the row that was tapped.
     */
    public interface Listener extends ViewHolderListener {
        public void onBookingSelected(EntityRemoteBooking booking);
    }
}

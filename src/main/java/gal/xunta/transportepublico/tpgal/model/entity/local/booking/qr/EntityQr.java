/*
 * Builds the QR payload for a booking. The constructor copies the booking id, the service origin's
 * id and ordinal, and the booking date as day/month/year hour:minute into an EntityQrBooking.
 * toJson serializes the whole object with Gson.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local.booking.qr;

import com.google.gson.Gson;

import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EntityQr
{
    private EntityQrBooking booking;

    /**
     * Needs booking.getService() and its origin to be non-null. A null booking date leaves the
     * date field null.
     */
    public EntityQr(EntityRemoteBooking booking) {
        this.booking = new EntityQrBooking(
                booking.getBookingId(),
                new EntityQrBookingOrigin(booking.getService().getOrigin().getId(), booking.getService().getOrigin().getOrdinal()),
                toDaySlashMonthSlashYearAndHourColonMinute(booking.getDate()));
    }

    public EntityQrBooking getBooking() {
        return booking;
    }

    /**
     * Gson uses the field names as keys, so the JSON holds a booking object with id, origin {id,
     * ordinal} and date. By default Gson leaves out null fields.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Day and month are zero-padded and HH is 24-hour time, so 9:07 in the evening on the 5th of
     * March prints as "05/03/" plus the year, then "21:07".
     */
    private String toDaySlashMonthSlashYearAndHourColonMinute(Date date) {
        if (date != null) {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date);
        }

        return null;
    }
}

/*
 * Booking part of the QR payload. The field names id, origin and date become JSON keys when
 * EntityQr is serialized, so renaming a field changes the QR content.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local.booking.qr;

public class EntityQrBooking
{
    private String id;
    private EntityQrBookingOrigin origin;
    private String date;

    public EntityQrBooking(String id, EntityQrBookingOrigin origin, String date) {
        this.id = id;
        this.origin = origin;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public EntityQrBookingOrigin getOrigin() {
        return origin;
    }

    public String getDate() {
        return date;
    }
}

/*
 * Origin stop part of the QR payload. The id and ordinal field names become JSON keys under
 * origin.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local.booking.qr;

public class EntityQrBookingOrigin
{
    private int id;
    private int ordinal;

    public EntityQrBookingOrigin(int id, int ordinal) {
        this.id = id;
        this.ordinal = ordinal;
    }

    public int getId() {
        return id;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

/*
 * Wraps a remote booking in order to paint a view's background as a rounded rectangle whose color
 * shows the booking's status. An active booking dated before today is gray, and an active one
 * dated today or later uses the app's primary color. Any other status is red.
 */
package gal.xunta.transportepublico.tpgal.view.bookings;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.booking.EntityRemoteBooking;

class Booking {

    private EntityRemoteBooking booking;
    /**
     * Corner radius in density-independent pixels, converted to pixels for the current screen on
     * each call.
     */
    private final static int radiusInDp = 16;

    Booking(EntityRemoteBooking booking) {
        this.booking = booking;
    }

    private int getStatusColor() {
        if (booking.getStatus() == EntityRemoteBooking.STATUS_ACTIVE) {
            return ExtensionDate.isBeforeToday(booking.getDate()) ? Color.GRAY : ContextCompat.getColor(TransporteMetropolitanoApplication.getAppContext(), R.color.colorPrimary);
        } else {
            return Color.RED;
        }
    }

    void setStatusAsBackgroundDrawable(View view) {
        ShapeDrawable shape = new ShapeDrawable();
        // For example, on a screen with density 2.0 the 16 dp radius becomes 32 px.
        float radiusInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusInDp, TransporteMetropolitanoApplication.getAppContext().getResources().getDisplayMetrics());
        // The eight values give an x and a y radius for each of the four corners. The null inner
        // rectangle keeps the shape filled instead of drawing it as a ring.
        shape.setShape(new RoundRectShape(new float[]{radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx, radiusInPx}, null, null));
        shape.getPaint().setColor(getStatusColor());
        ViewCompat.setBackground(view, shape);
    }
}

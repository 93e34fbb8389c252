/*
 * Creates the ellipsis row of the service detail list. The row carries no data: the empty Ellipsis
 * class only stands for this layout in the list, and binding changes nothing.
 */
package gal.xunta.transportepublico.tpgal.view.servicedetail;

import android.view.View;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

/**
 * ViewHolder Factory for the ellipsis row of a service detail
 */
public class ViewHolderFactoryServiceDetailEllipsis
        extends ViewHolderFactorySuper<ViewHolderFactoryServiceDetailEllipsis.Ellipsis, ViewHolderFactorySuper.ViewHolderGeneric> {

    /**
     * Default constructor
     */
    protected ViewHolderFactoryServiceDetailEllipsis() {
        super(R.layout.tpgal_view_holder_service_detail_ellipsis, Ellipsis.class);
    }

    @Override
    public ViewHolderGeneric onViewHolderCreate(View itemView) {
        return new ViewHolderGeneric(itemView);
    }

    /**
     * Nothing is bound because the ellipsis layout has no content that varies.
     */
    @Override
    public void onViewHolderBind(ViewHolderGeneric viewHolder, Ellipsis entity, ViewHolderListener listener) {

    }

    /**
     * Holds no state; any instance works equally well for this row.
     */
    public static class Ellipsis {

    }

}

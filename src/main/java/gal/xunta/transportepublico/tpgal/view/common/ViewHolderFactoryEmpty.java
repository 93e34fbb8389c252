/*
 * Fallback factory that inflates an empty layout for items no other factory matches, and binds
 * nothing.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.view.View;

import gal.xunta.transportepublico.R;

public class ViewHolderFactoryEmpty extends ViewHolderFactorySuper<Object, ViewHolderFactorySuper.ViewHolderGeneric> {


    /**
     * Protected, yet the adapters in this package can still create it.
     */
    protected ViewHolderFactoryEmpty() {
        super(R.layout.tpgal_layout_empty, Object.class);
    }

    @Override
    public ViewHolderGeneric onViewHolderCreate(View view) {
        return new ViewHolderGeneric(view);
    }

    @Override
    public void onViewHolderBind(ViewHolderGeneric viewHolder, Object object, ViewHolderListener viewHolderListener) {

    }
}

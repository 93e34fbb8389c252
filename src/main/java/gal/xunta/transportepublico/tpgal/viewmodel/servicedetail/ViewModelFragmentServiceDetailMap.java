/*
 * Holds no state or operations of its own; it only passes the Application up to ViewModelSuper.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicedetail;

import android.app.Application;

import androidx.annotation.NonNull;

import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

public class ViewModelFragmentServiceDetailMap extends ViewModelSuper {
    public ViewModelFragmentServiceDetailMap(@NonNull Application application) {
        super(application);
    }
}

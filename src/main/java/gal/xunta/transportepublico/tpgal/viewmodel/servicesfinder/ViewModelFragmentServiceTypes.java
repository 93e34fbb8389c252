/*
 * Stores the service type picked on a selection screen, starting at all; in the results search,
 * all is sent as null instead of an id.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder;

import android.app.Application;

import androidx.annotation.NonNull;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityServiceType;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

public class ViewModelFragmentServiceTypes extends ViewModelSuper {

    public EntityServiceType selectedServiceType = EntityServiceType.all;

    public ViewModelFragmentServiceTypes(@NonNull Application application) {
        super(application);
    }
}

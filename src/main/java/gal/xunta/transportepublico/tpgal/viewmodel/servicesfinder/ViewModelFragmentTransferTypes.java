/*
 * Stores the transfer type picked on a selection screen, starting at directTrip, the same default
 * the stop finder uses for its own selectedTransferType.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder;

import android.app.Application;

import androidx.annotation.NonNull;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

public class ViewModelFragmentTransferTypes extends ViewModelSuper {

    public EntityTransferType selectedTransferType = EntityTransferType.directTrip;

    public ViewModelFragmentTransferTypes(@NonNull Application application) {
        super(application);
    }
}

/*
 * A concrete view model that adds nothing to ViewModelSuper and passes the application straight to
 * its constructor.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.common;

import android.app.Application;

import androidx.annotation.NonNull;

@SuppressWarnings("ConstantConditions")
public class ViewModelGeneric extends ViewModelSuper
{
    public ViewModelGeneric(@NonNull Application application)
    {
        super(application);
    }
}

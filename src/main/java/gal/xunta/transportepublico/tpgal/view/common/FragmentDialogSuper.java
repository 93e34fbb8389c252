/*
 * Base for dialog fragments that inflate a fixed layout and use one view model of a given class.
 * Subclasses pass both to the constructor. getViewModel creates the model on its first call,
 * scoped to this fragment, and reuses it afterwards.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

public abstract class FragmentDialogSuper<T extends ViewModelSuper> extends DialogFragment {

    private Class<T> viewModelClass;
    private int layoutResourceId;

    private T viewModel;

    public FragmentDialogSuper(Class<T> viewModelClass, int layoutResourceId) {
        this.viewModelClass = viewModelClass;
        this.layoutResourceId = layoutResourceId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutResourceId, container, false);
    }

    protected T getViewModel() {
        // Created lazily on first access
        if (this.viewModel == null) {
            // Needs the fragment to be attached; the provider returns the same instance across
            // configuration changes.
            this.viewModel = ViewModelProviders.of(this).get(this.viewModelClass);
        }
        return this.viewModel;
    }
}

/*
 * Base for screen fragments. It inflates the layout given to the constructor, creates a view model
 * of the given class on first use, and offers helpers for pixel conversion, a blocking progress
 * dialog, the toolbar title and hiding the keyboard. The progress dialog lives in the child
 * fragment manager under one fixed tag, which is how showProgressDialog and dismissProgressDialog
 * find each other.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

public abstract class FragmentSuper<T extends ViewModelSuper> extends Fragment {

    private Class<T> viewModelClass;
    private int layoutResourceId;

    private T viewModel;

    public FragmentSuper(Class<T> viewModelClass, int layoutResourceId) {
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
            this.viewModel = ViewModelProviders.of(this).get(this.viewModelClass);
        }
        return this.viewModel;
    }

    protected int dpToPx(int dp) {
        // The float result is truncated: at density 1.5, 15 dp gives 22.5 and returns 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected void showProgressDialog() {
        FragmentDialogProgress fragmentDialogProgress = new FragmentDialogProgress();
        fragmentDialogProgress.show(getChildFragmentManager(), "FragmentDialogProgress");
        // Runs the show transaction now, so a dismiss called right after can find the dialog by
        // its tag.
        getChildFragmentManager().executePendingTransactions();
    }

    protected void dismissProgressDialog() {
        // Finds a single dialog by tag, so each extra show call needs its own dismiss; with none
        // showing, nothing happens.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("FragmentDialogProgress");
        if (fragment instanceof FragmentDialogProgress) {
            ((FragmentDialogProgress) fragment).dismiss();
        }
    }

    protected void setTitle(int titleResourceId) {
        // Has an effect only when the fragment is hosted by MainActivity.
        if (this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).toolbatTitle.setText(titleResourceId);
        }
    }

    protected void hideKeyboard() {
        try {
            if (getContext() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

}

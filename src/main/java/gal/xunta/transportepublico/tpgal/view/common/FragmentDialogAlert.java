/*
 * Builds an alert dialog from values chained into its arguments Bundle: cancelable, title,
 * message, button labels and a data Bundle. Because they live in arguments rather than fields,
 * onCreateDialog can read them back even after the fragment is recreated. Each button shown
 * dismisses the dialog and then reports to the parent fragment if it implements Listener,
 * otherwise to the activity if that does. The report carries this fragment's tag and the data
 * Bundle. Cancelling with back or an outside touch reaches neither callback.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class FragmentDialogAlert extends DialogFragment {

    public interface Listener {
        void fragmentDialogAlertPositiveButtonOnClick(String fragmentTag, Bundle bundle);
        void fragmentDialogAlertNegativeButtonOnClick(String fragmentTag, Bundle bundle);
    }

    /**
     * The arguments Bundle is created here so every chained setter can write into it without a
     * null check.
     */
    public FragmentDialogAlert() {
        super();
        this.setArguments(new Bundle());
    }

    private FragmentDialogAlert cancelable(boolean cancelable) {
        getArguments().putBoolean("cancelable", cancelable);
        return this;
    }

    public FragmentDialogAlert cancelable() {
        this.cancelable(true);
        return this;
    }

    public FragmentDialogAlert notCancelable() {
        this.cancelable(false);
        return this;
    }

    public FragmentDialogAlert title(String title) {
        getArguments().putString("title", title);
        return this;
    }

    public FragmentDialogAlert message(String message) {
        getArguments().putString("message", message);
        return this;
    }

    public FragmentDialogAlert positiveButton(String positiveButton) {
        getArguments().putString("positiveButton", positiveButton);
        return this;
    }

    public FragmentDialogAlert negativeButton(String negativeButton) {
        getArguments().putString("negativeButton", negativeButton);
        return this;
    }

    public FragmentDialogAlert data(Bundle data) {
        getArguments().putBundle("data", data);
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Defaults to true when neither cancelable nor notCancelable was called.
        boolean cancelable = getArguments().getBoolean("cancelable", true);
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positiveButton = getArguments().getString("positiveButton");
        String negativeButton = getArguments().getString("negativeButton");
        // An unset data Bundle becomes an empty one, so listeners never receive null.
        Bundle data = getArguments().getBundle("data") == null? new Bundle(): getArguments().getBundle("data");

        // The one flag is applied to the fragment, the builder and outside touches alike, so back
        // presses and taps outside behave the same way.
        this.setCancelable(cancelable);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(cancelable);
        // A null title, message or button label leaves that part out; with neither label set, the
        // dialog has no buttons.
        if (title != null)
            alertDialogBuilder.setTitle(title);
        if (message != null)
            alertDialogBuilder.setMessage(message);
        if (positiveButton != null) {
            alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                    // The parent fragment takes priority; if neither it nor the activity
                    // implements Listener, the click only dismisses.
                    if (getParentFragment() instanceof Listener) {
                        ((Listener) getParentFragment()).fragmentDialogAlertPositiveButtonOnClick(getTag(), data);
                    } else if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).fragmentDialogAlertPositiveButtonOnClick(getTag(), data);
                    }
                }
            });
        }
        if (negativeButton != null) {
            alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                    if (getParentFragment() instanceof Listener) {
                        ((Listener) getParentFragment()).fragmentDialogAlertNegativeButtonOnClick(getTag(), data);
                    } else if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).fragmentDialogAlertNegativeButtonOnClick(getTag(), data);
                    }
                }
            });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(cancelable);
        return alertDialog;
    }

}

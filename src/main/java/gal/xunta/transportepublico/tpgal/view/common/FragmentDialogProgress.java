/*
 * Shows a please-wait progress dialog that the user cannot dismiss, so only code closes it.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import gal.xunta.transportepublico.R;

public class FragmentDialogProgress extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onCreateDialog, along with the dialog's own flags, so neither back
        // nor outside taps close it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(this.getString(R.string.tpgal_generic_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        this.setCancelable(false);

        return progressDialog;
    }

}

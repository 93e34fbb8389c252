/*
 * Shows an information alert dialog built from a layout, with two ways to close it. Tapping the
 * contracts text closes it and asks the host activity to open a FragmentContracts screen; the
 * accept button only closes it.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.view.contracts.FragmentContracts;

public class FragmentDialogServicesFinderInfo extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wrapping the activity in a ContextThemeWrapper with AppTheme makes the builder style the
        // alert with that theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        builder.setTitle(R.string.tpgal_generic_information);
        View content = getActivity().getLayoutInflater().inflate(R.layout.tpgal_fragment_services_finder_info, null);
        builder.setView(content);
        content
            .findViewById(R.id.textViewContracts)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the screen is switched; the cast
                    // requires the host activity to be a MainActivity.
                    dismiss();
                    ((MainActivity) getActivity()).onChangeFragment(new FragmentContracts(), true);
                }
            });
        builder.setPositiveButton(R.string.tpgal_generic_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });
        return builder.create();
    }

}

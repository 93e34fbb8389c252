/*
 * Builds and shows a dialog telling the user that warnings exist, whose second button opens the
 * full warning list. Callers chain setTitle, setMessage and addWarnings, then call show or
 * showIfShowWarningsIsEnabled; nothing appears if no warnings were added. The "don't show again"
 * checkbox is shown only on the preference-gated path, and it writes the show-line-warnings
 * preference directly. The "see warnings" button hands the collected list to FragmentWarnings
 * through MainActivity.
 */
package gal.xunta.transportepublico.tpgal.view.warning;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;

import java.util.ArrayList;
import java.util.List;

public class DialogLineWarnings {

    /**
     * Used both to inflate the layout and as the dialog context; its type also decides whether the
     * "see warnings" button can navigate.
     */
    private Activity activity;

    /**
     * Both stay 0 until their setters run, and both are passed as string resource ids when the
     * dialog is built.
     */
    private int titleAsResourceId;
    private int messageAsResourceId;

    /**
     * Accumulates across addWarnings calls, keeping duplicates; if it is empty, show does nothing.
     */
    private final List<EntityRemoteWarning> warnings = new ArrayList<>();

    public DialogLineWarnings(Activity activity) {

        this.activity = activity;
    }

    public DialogLineWarnings setTitle(@StringRes int titleAsResourceId) {

        this.titleAsResourceId = titleAsResourceId;

        return this;
    }

    public DialogLineWarnings setMessage(@StringRes int messageAsResourceId) {

        this.messageAsResourceId = messageAsResourceId;

        return this;
    }

    /**
     * A null list is ignored. Non-null lists are appended, so two calls with the same list show
     * each warning twice.
     */
    public DialogLineWarnings addWarnings(@Nullable List<EntityRemoteWarning> warnings) {

        if (warnings != null) {
            this.warnings.addAll(warnings);
        }

        return this;
    }

    /**
     * Once the preference is off, this shows nothing, so the checkbox only ever appears while
     * warnings are enabled.
     */
    public void showIfShowWarningsIsEnabled() {

        if (RepositoryPreferences.getShowLineWarnings()) {
            show(true);
        }
    }

    /**
     * Shows the dialog whatever the preference says, and hides the checkbox so the preference
     * cannot change from here.
     */
    public void show() {

        show(false);
    }

    private void show(boolean showDontShowAgain) {

        // An empty list means no view is inflated and no dialog is created.
        if (warnings.size() > 0) {

            // Inflar vista
            View viewDialog = View.inflate(activity, R.layout.tpgal_dialog_line_warnings, null);

            // Mensaxe
            ((TextView)viewDialog.findViewById(R.id.textViewMessage)).setText(messageAsResourceId);

            // Non mostrar outra vez
            CheckBox checkBoxDontShowAgain = viewDialog.findViewById(R.id.checkBoxDontShowAgain);

            if (showDontShowAgain) {

                checkBoxDontShowAgain.setVisibility(View.VISIBLE);
                // The checkbox shows the inverse of the preference. It is only reached while the
                // preference is true, so it starts unchecked.
                checkBoxDontShowAgain.setChecked(!RepositoryPreferences.getShowLineWarnings());
                checkBoxDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Saved on every toggle, not on accept: ticking stores false and unticking
                        // stores true again.
                        RepositoryPreferences.saveShowLineWarnings(!isChecked);
                    }
                });
            }
            else {
                checkBoxDontShowAgain.setVisibility(View.GONE);
            }

            // Mostrar dialogo
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(titleAsResourceId)
                    .setView(viewDialog)
                    .setPositiveButton(R.string.tpgal_generic_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.tpgal_warnings_dialog_see_warnings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only MainActivity can host the warnings fragment. From any other
                            // activity the button just closes the dialog.
                            if (activity instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) activity;
                                // setWarnings copies the list into the fragment arguments, so
                                // later changes to this field do not reach the fragment.
                                FragmentWarnings fragmentWarnings = new FragmentWarnings().setWarnings(warnings);
                                mainActivity.onChangeFragment(fragmentWarnings, true);
                            }
                        }
                    })
                    .create();

            dialog.show();
        }
    }
}

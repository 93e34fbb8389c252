/*
 * Shows and edits the signed-in user's profile. Once the activity is created, the views are bound,
 * a progress dialog is shown and ViewModelFragmentProfile is asked for the profile. Four LiveData
 * results, observed from onCreate, handle loading and updating: success fills both the read-only
 * summary and the edit fields, and failure offers a retry dialog. The edit button switches between
 * the summary and the edit form through editionMode. Saving validates the form locally before
 * sending the update. The logout row clears the stored preferences and restarts LoginActivity in a
 * fresh task.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserData;
import gal.xunta.transportepublico.tpgal.view.common.FragmentDialogProgress;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelFragmentProfile;
import gal.xunta.transportepublico.utils.PreferencesUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends Fragment {

	private TextView tvName;
	private TextView tvEmail;

	private EditText etName;
	private EditText etLastName;
	private EditText etEmail;
	/**
	 * Its text is only a display label; the numeric identity type that saveData sends is kept in
	 * the view's tag.
	 */
	private EditText etDocumentType;
	private EditText etId;
	private EditText etPhoneNumber;
	private EditText etPass;
	private EditText etNewPass;
	private EditText etPassRepeat;

	private TextInputLayout tiPass;
	private TextInputLayout tiNewPass;
	private TextInputLayout tiPassRepeat;

	private LinearLayout llLogout;
	private LinearLayout llUser;
	private LinearLayout llUserEdit;

	private FloatingActionButton btnEditCancel;
	private Button btnSave;

	/**
	 * True while the edit form is visible; only changeEditionMode flips it, and it also keeps the
	 * button icon in step.
	 */
	private boolean editionMode = false;

	public ProfileFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here with the fragment as lifecycle owner. Results are delivered only once
		// the fragment is started, which is after onActivityCreated has bound the views the
		// observers write to.
		observeViewModel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Change ToolBar title
		if (getActivity() instanceof MainActivity)
			((MainActivity)getActivity()).changeTitle(R.string.profile);

		// El Fragment mostrará ehera o layout que inflará
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are bound and data loaded on every creation, restored ones included; the screen is
		// reported only on a fresh creation.
		injectViews();
		loadData();
		if (savedInstanceState == null) {
			Metrics.sendCurrentScreen(ProfileFragment.this, "Perfil");
		}
	}

	private void injectViews() {
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated layout.
		tvName = getView().findViewById(R.id.fragment_profile_tv_name);
		tvEmail = getView().findViewById(R.id.fragment_profile_tv_email);
		etName = getView().findViewById(R.id.fragment_profile_et_name);
		etLastName = getView().findViewById(R.id.fragment_profile_et_lastname);
		etEmail = getView().findViewById(R.id.fragment_profile_et_email);
		etDocumentType = getView().findViewById(R.id.fragment_profile_et_document_type);
		etId = getView().findViewById(R.id.fragment_profile_et_identificacion);
		etPhoneNumber = getView().findViewById(R.id.fragment_profile_et_phone_number);
		etPass = getView().findViewById(R.id.fragment_profile_et_password);
		etNewPass = getView().findViewById(R.id.fragment_profile_et_password_new);
		etPassRepeat = getView().findViewById(R.id.fragment_profile_et_password_repeat);

		tiPass = getView().findViewById(R.id.fragment_profile_ti_pass);
		tiNewPass = getView().findViewById(R.id.fragment_profile_ti_pass_new);
		tiPassRepeat = getView().findViewById(R.id.fragment_profile_ti_pass_repeat);

		llLogout = getView().findViewById(R.id.fragment_profile_ll_logout);
		llUser = getView().findViewById(R.id.fragment_profile_ll_user);
		llUserEdit = getView().findViewById(R.id.fragment_profile_ll_user_edit);

		btnEditCancel = getView().findViewById(R.id.fragment_profile_btn_edit);
		btnSave = getView().findViewById(R.id.fragment_profile_btn_save);

		btnEditCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeEditionMode();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveData();
			}
		});

		llLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logout clears the stored preferences first, so LoginActivity starts with no
				// saved session.
				PreferencesUtils.clearPreferences();

				Intent login = new Intent(TransporteMetropolitanoApplication.getAppContext(), LoginActivity.class);
				// NEW_TASK is required when starting from the application context. CLEAR_TASK
				// removes the existing activities, so back cannot return to this profile.
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				TransporteMetropolitanoApplication.getAppContext().startActivity(login);
			}
		});
	}

	private void loadData() {
		// Each call opens a new progress dialog. One of the two load observers dismisses it, and
		// the retry button comes back here to open another.
		showProgressDialog();

		getViewModel().getProfile();
	}

	/**
	 * Leaving edit mode clears only the three password fields; the other edited fields keep
	 * whatever was typed until the next load or update fills them.
	 */
	private void changeEditionMode() {
		if (editionMode) {
			llUserEdit.setVisibility(View.GONE);
			llUser.setVisibility(View.VISIBLE);
			etPass.setText("");
			etNewPass.setText("");
			etPassRepeat.setText("");

			editionMode = false;
			btnEditCancel.setImageResource(R.drawable.ic_edit);
		} else {
			llUserEdit.setVisibility(View.VISIBLE);
			llUser.setVisibility(View.GONE);

			editionMode = true;
			btnEditCancel.setImageResource(R.drawable.ic_close);
		}
	}

	private void saveData() {
		// Reset errors.
		etName.setError(null);
		etLastName.setError(null);
		etPhoneNumber.setError(null);
		etPass.setError(null);
		tiPass.setError(null);
		etNewPass.setError(null);
		tiNewPass.setError(null);
		etPassRepeat.setError(null);
		tiPassRepeat.setError(null);

		// Store values at the time of the save attempt.
		String name = etName.getText().toString();
		String lastName = etLastName.getText().toString();
		String phoneNumber = etPhoneNumber.getText().toString();
		String pass = etPass.getText().toString();
		String newPass = etNewPass.getText().toString();
		String passRepeat = etPassRepeat.getText().toString();

		String id = etId.getText().toString();
		// The tag is set only by the profile observers. It stays null until a profile has loaded,
		// and a null type is left out of the update.
		Integer documentType = (Integer) etDocumentType.getTag();

		boolean cancel = false;
		View focusView = null;

		// Password fields are all-or-nothing. When all three are empty, no password change is
		// sent. When any one is filled, all three must be and the two new ones must match.
		// Example: only the repeat field holds "x". That gives a mismatch, an empty new password
		// and an empty current password, so all three errors are shown.
		if (TextUtils.isEmpty(pass) && TextUtils.isEmpty(newPass) && TextUtils.isEmpty(passRepeat)) {
			// No change password
		} else {
			if (!newPass.equals(passRepeat)) {
				tiPassRepeat.setError(getString(R.string.error_passwords_not_equals));
				focusView = etPassRepeat;
				cancel = true;
			}

			// Both empty new fields count as equal, so an empty new password is caught here rather
			// than by the mismatch check.
			if (TextUtils.isEmpty(newPass)) {
				tiNewPass.setError(getString(R.string.error_invalid_password));
				focusView = etNewPass;
				cancel = true;
			}

			if (TextUtils.isEmpty(pass)) {
				tiPass.setError(getString(R.string.error_invalid_password));
				focusView = etPass;
				cancel = true;
			}
		}

		// Checks run from the bottom of the form upwards, and each failure overwrites focusView.
		// As a result the last failing check, meaning name before last name before phone before
		// passwords, receives the focus.
		if (TextUtils.isEmpty(phoneNumber)) {
			etPhoneNumber.setError(getString(R.string.error_field_required));
			focusView = etPhoneNumber;
			cancel = true;
		}

		if (TextUtils.isEmpty(lastName)) {
			etLastName.setError(getString(R.string.error_field_required));
			focusView = etLastName;
			cancel = true;
		}

		if (TextUtils.isEmpty(name)) {
			etName.setError(getString(R.string.error_field_required));
			focusView = etName;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't save and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress dialog and send the profile update.

			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			showProgressDialog();

			// When no password change is requested, pass and newPass go through as empty strings.
			// id is sent as shown, since it is not validated here.
			getViewModel().updateProfile(name, lastName, pass, newPass, id, documentType, phoneNumber);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the progress dialog and any snackbar before the fragment goes away, so neither
		// is left on screen.
		dismissProgressDialog();
		dismissErrorMessage();
		super.onDestroy();
	}

	private ViewModelFragmentProfile getViewModel() {
		return ViewModelProviders.of(this).get(ViewModelFragmentProfile.class);
	}

	private void observeViewModel() {
		// Fills both the summary and the edit form from the loaded profile, resets the password
		// fields, then dismisses the progress dialog. Exceptions inside are logged and swallowed.
		getViewModel().resultGetProfileSuccess.observe(this, new Observer<EntityRemoteUserData>() {
			@Override
			public void onChanged(EntityRemoteUserData entityRemoteUserData) {
				try {
					tvName.setText(entityRemoteUserData.getName() + " " + entityRemoteUserData.getLastName());
					tvEmail.setText(entityRemoteUserData.getEmail());

					etName.setText(entityRemoteUserData.getName());
					etLastName.setText(entityRemoteUserData.getLastName());
					etEmail.setText(entityRemoteUserData.getEmail());
					// Identity type 1 is shown with the DNI label and any other value with the
					// "other" label. For example, type 2 shows document_type_other and puts 2 in
					// the tag for saveData.
					etDocumentType.setText(entityRemoteUserData.getIdentityType() == 1 ? getString(R.string.document_type_dni) : getString(R.string.document_type_other));
					etDocumentType.setTag(entityRemoteUserData.getIdentityType());
					etId.setText(entityRemoteUserData.getIdentityNumber());
					etPhoneNumber.setText(entityRemoteUserData.getPhoneNumber());
					etPass.setText("");
					etNewPass.setText("");
					etPassRepeat.setText("");

					dismissProgressDialog();
				} catch (Exception e) {
					Log.e("", "", e);
				}
			}
		});

		getViewModel().resultGetProfileFailure.observe(this, new Observer<Exception>() {
			@Override
			public void onChanged(Exception e) {
				try {
					dismissProgressDialog();

					// Retry calls loadData again, which opens a fresh progress dialog. Cancel
					// closes the dialog and backs out of the profile screen.
					new AlertDialog.Builder(getContext())
							.setMessage(getString(R.string.error_conection))
							.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									loadData();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									getActivity().onBackPressed();
								}
							})
							.create()
							.show();

				} catch (Exception e2) {
					Log.e("", "", e2);
				}
			}
		});

		// Refreshes the same fields as a load but leaves the password fields alone.
		// changeEditionMode then flips the mode, and leaving edit mode clears those fields.
		getViewModel().resultUpdateProfileSuccess.observe(this, new Observer<EntityRemoteUserData>() {
			@Override
			public void onChanged(EntityRemoteUserData entityRemoteUserData) {
				try {
					dismissProgressDialog();

					tvName.setText(entityRemoteUserData.getName() + " " + entityRemoteUserData.getLastName());
					tvEmail.setText(entityRemoteUserData.getEmail());

					etName.setText(entityRemoteUserData.getName());
					etLastName.setText(entityRemoteUserData.getLastName());
					etEmail.setText(entityRemoteUserData.getEmail());
					etDocumentType.setText(entityRemoteUserData.getIdentityType() == 1 ? getString(R.string.document_type_dni) : getString(R.string.document_type_other));
					etDocumentType.setTag(entityRemoteUserData.getIdentityType());
					etId.setText(entityRemoteUserData.getIdentityNumber());
					etPhoneNumber.setText(entityRemoteUserData.getPhoneNumber());

					changeEditionMode();
				} catch (Exception e) {
					Log.e("", "", e);
				}
			}
		});

		getViewModel().resultUpdateProfileFailure.observe(this, new Observer<Exception>() {
			@Override
			public void onChanged(Exception e) {
				try {
					dismissProgressDialog();

					// Retry reruns saveData, which reads and validates the current field values
					// again; cancel has no listener and only closes the dialog.
					new AlertDialog.Builder(getContext())
							.setMessage(getString(R.string.error_conection))
							.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									saveData();
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.create()
							.show();

				} catch (Exception e2) {
					Log.e("", "", e2);
				}
			}
		});
	}

	/*
	 * ---------
	 * Progress
	 * ---------
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is hidden, its progress dialog and snackbar are removed so they do not
		// cover whatever is shown instead.
		super.onHiddenChanged(hidden);

		if (hidden) { // Quitamos la barra de progreso si el Fragment pasa a estar oculto
			dismissProgressDialog();
			dismissErrorMessage();
		}
	}

	private void dismissErrorMessage() {
		// The snackbar belongs to MainActivity, so nothing is dismissed under any other host.
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).dismissSnackbar();
	}

	/**
	 * show progress dialog
	 */
	protected void showProgressDialog() {
		FragmentDialogProgress progress = new FragmentDialogProgress();
		// The tag is the key that dismissProgressDialog looks up, so both methods must use the
		// same string.
		progress.show(getChildFragmentManager(), "FragmentDialogProgress");
	}

	/**
	 * dismiss progress dialog
	 */
	protected void dismissProgressDialog() {
		// findFragmentByTag returns null when no dialog is shown, and instanceof is false for
		// null, so dismissing then does nothing.
		Fragment prev = getChildFragmentManager().findFragmentByTag("FragmentDialogProgress");
		if (prev instanceof FragmentDialogProgress)
			((FragmentDialogProgress) prev).dismiss();
	}
}

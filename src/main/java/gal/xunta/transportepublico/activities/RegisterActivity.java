/*
 * Registers a new user account. A form of text fields, a two-entry document-type picker and a
 * privacy checkbox is checked locally in attemptLogin, and the values are then passed to the
 * shared view model's register call. Results come back through the view model's observable fields,
 * wired up in observeViewModel. Each result hides the progress view and either leaves the screen
 * or shows an error dialog. The privacy text is fetched on demand through the same view model and
 * shown in a WebView overlay, and back handling closes that overlay before anything else.
 */
package gal.xunta.transportepublico.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelActivityRegister;
import gal.xunta.transportepublico.utils.ClickToSelectEditText;

public class RegisterActivity extends AppCompatActivity {

    // Form view
    private TextView tvError;
    /**
     * Progress indicator shown while a register or privacy-text request runs, and hidden by the
     * observers when a result arrives.
     */
    private View mProgressView;
    private EditText etName, etLastname, etEmail, etId, etPhoneNumber, etPassword, etPasswordRepeat;
    /**
     * Document-type picker. Validation tests its displayed text for emptiness, but the value sent
     * to register is selectedDocIndex, not this text.
     */
    private ClickToSelectEditText<String> spDocument;
    private CheckBox checkBox;
    private ImageView backButton = null;
    private TextView chkText;
    private Button cerrar;
    /**
     * Overlay holding the privacy WebView; whether it is visible also decides what the back button
     * does.
     */
    private RelativeLayout privacy;
    private WebView wv;
    private TextInputLayout tiPass, tiPassRepeat;
    /**
     * Label of the last entry chosen in the document picker, written by its selection listener.
     */
    private String selectedDoc;
    /**
     * One-based index of the chosen document type: 1 for the first picker entry, 2 for the second,
     * and 0 while nothing has been picked or restored.
     */
    private int selectedDocIndex;

    // Form error views
    private ImageView imageViewNameErrorIcon, imageViewLastNameErrorIcon, imageViewEmailErrorIcon, imageViewDocumentTypeErrorIcon,
            imageViewDocumentNumberErrorIcon, imageViewPhoneNumberErrorIcon, imageViewPasswordErrorIcon,
            imageViewPasswordRepeatErrorIcon, imageViewPrivacyErrorIcon;
    /**
     * Each input has an icon and text pair. attemptLogin hides every pair first and then shows
     * only the pairs whose check fails.
     */
    private TextView textViewNameErrorText, textViewLastNameErrorText, textViewEmailErrorText, textViewDocumentTypeErrorText,
            textViewDocumentNumberErrorText, textViewPhoneNumberErrorText, textViewPasswordErrorText,
            textViewPasswordRepeatErrorText, textViewPrivacyErrorText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features such as the action-bar overlay can only be requested before
        // setContentView installs the layout, so the steps below keep this order.
        super.onCreate(savedInstanceState);

        // Action bar overlays the content
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Setting theme
        setTheme(R.style.CustomActionBar);

        // Activity layout
        setContentView(R.layout.activity_register);

        // Observe service
        observeViewModel();

        // Set up the login form.
        mProgressView = findViewById(R.id.login_progress);
        // The observers are attached above, before these lookups. LiveData delivers values only
        // once the activity is started, and by then every view field below has been assigned.
        tvError = findViewById(R.id.activity_register_tv_error);
        etName = findViewById(R.id.activity_register_et_name);
        imageViewNameErrorIcon = findViewById(R.id.imageViewNameErrorIcon);
        textViewNameErrorText = findViewById(R.id.textViewNameErrorText);
        etLastname = findViewById(R.id.activity_register_et_lastname);
        imageViewLastNameErrorIcon = findViewById(R.id.imageViewLastNameErrorIcon);
        textViewLastNameErrorText = findViewById(R.id.textViewLastNameErrorText);
        etEmail = findViewById(R.id.activity_register_et_email);
        imageViewEmailErrorIcon = findViewById(R.id.imageViewEmailErrorIcon);
        textViewEmailErrorText = findViewById(R.id.textViewEmailErrorText);
        spDocument = (ClickToSelectEditText<String>) findViewById(R.id.activity_register_cte_document_type);
        imageViewDocumentTypeErrorIcon = findViewById(R.id.imageViewDocumentTypeErrorIcon);
        textViewDocumentTypeErrorText = findViewById(R.id.textViewDocumentTypeErrorText);
        etId = findViewById(R.id.activity_register_et_identificacion);
        imageViewDocumentNumberErrorIcon = findViewById(R.id.imageViewDocumentNumberErrorIcon);
        textViewDocumentNumberErrorText = findViewById(R.id.textViewDocumentNumberErrorText);
        etPhoneNumber = findViewById(R.id.activity_register_et_phone_number);
        imageViewPhoneNumberErrorIcon = findViewById(R.id.imageViewPhoneNumberErrorIcon);
        textViewPhoneNumberErrorText = findViewById(R.id.textViewPhoneNumberErrorText);
        tiPass = findViewById(R.id.activity_register_ti_pass);
        etPassword = findViewById(R.id.activity_register_et_password);
        imageViewPasswordErrorIcon = findViewById(R.id.imageViewPasswordErrorIcon);
        textViewPasswordErrorText = findViewById(R.id.textViewPasswordErrorText);
        tiPassRepeat = findViewById(R.id.activity_register_ti_pass_repeat);
        etPasswordRepeat = findViewById(R.id.activity_register_et_password_repeat);
        // Submitting from the keyboard on the last field runs the same validation as the register
        // button.
        etPasswordRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Matches the layout's custom IME action id or IME_NULL, which a hardware Enter
                // key produces. Returning true consumes the event; anything else falls through to
                // default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        imageViewPasswordRepeatErrorIcon = findViewById(R.id.imageViewPasswordRepeatErrorIcon);
        textViewPasswordRepeatErrorText = findViewById(R.id.textViewPasswordRepeatErrorText);
        checkBox = findViewById(R.id.chk_privacity);
        imageViewPrivacyErrorIcon = findViewById(R.id.imageViewPrivacyErrorIcon);
        textViewPrivacyErrorText = findViewById(R.id.textViewPrivacyErrorText);
        chkText = findViewById(R.id.chk_text);
        privacy = findViewById(R.id.privacy_layout);
        wv = findViewById(R.id.webViewPrivacy);
        // Renders the privacy text one step smaller than the WebView default.
        wv.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        cerrar = findViewById(R.id.activity_register_btn_privacity);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the privacy overlay without changing the checkbox.
                privacy.setVisibility(View.GONE);
            }
        });
        chkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay appears at once with the progress view on top. Later,
                // resultGetRxpdSuccess fills the WebView and hides the progress, or
                // resultGetRxpdFailure offers a retry.
                mProgressView.setVisibility(View.VISIBLE);
                getViewModel().getRxpd();
                privacy.setVisibility(View.VISIBLE);
            }
        });
        // The register button and the keyboard action on the last field both end in attemptLogin.
        Button mRegisterButton = findViewById(R.id.activity_register_btn_login);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Send current screen metric
        Metrics.sendCurrentScreen(this, "Registro");

        // Set document spinner. The picker's text comes back with the views' state, and the
        // index with it from onSaveInstanceState.
        setDocumentSpinner();
        // Runs only on recreation; a fresh start leaves the index at 0 until the user picks a
        // document type.
        if (savedInstanceState != null) {
            selectedDocIndex = savedInstanceState.getInt("selectedDocIndex");
        }

        // Set back button
        backButton = findViewById(R.id.back_button);
        // The layout's back button goes through onBackPressed, so it closes the privacy overlay
        // first, just like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Fills the document picker with two localized labels. When the user chooses one, selectedDoc,
     * the picker's text and selectedDocIndex are updated together.
     */
    public void setDocumentSpinner(){
        final String [] array= new String[]{getString(R.string.document_type_dni),getString(R.string.document_type_other)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1,
                array
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView=(TextView) view.findViewById(android.R.id.text1);
                // Forces black item text, whatever color the platform row layout would otherwise
                // use.
                textView.setTextColor(getResources().getColor(R.color.black));
                return view;
            }
        };

        spDocument.setAdapter(arrayAdapter);

        spDocument.setOnItemSelectedListener(new ClickToSelectEditText.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelectedListener(String item, int position) {
                // Hide errors
                imageViewDocumentTypeErrorIcon.setVisibility(View.INVISIBLE);
                // Choosing any entry clears a document-type error left over from an earlier
                // attempt.
                textViewDocumentTypeErrorText.setVisibility(View.GONE);
                // Set Selected Document
                selectedDoc = item;
                spDocument.setText(item);
                // Stored one-based so 0 stays free to mean nothing chosen: the second entry
                // (position 1) is stored as 2. This number, not the label, is what register
                // receives.
                selectedDocIndex = position + 1;
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back on recreation.
        outState.putInt("selectedDocIndex", selectedDocIndex);
    }

    /**
     * Attempts to register the account specified by the register form.
     */
    private void attemptLogin() {

        // Hide errors
        imageViewNameErrorIcon.setVisibility(View.INVISIBLE);
        textViewNameErrorText.setVisibility(View.GONE);

        imageViewLastNameErrorIcon.setVisibility(View.INVISIBLE);
        textViewLastNameErrorText.setVisibility(View.GONE);

        imageViewEmailErrorIcon.setVisibility(View.INVISIBLE);
        textViewEmailErrorText.setVisibility(View.GONE);

        imageViewDocumentTypeErrorIcon.setVisibility(View.INVISIBLE);
        textViewDocumentTypeErrorText.setVisibility(View.GONE);

        imageViewDocumentNumberErrorIcon.setVisibility(View.INVISIBLE);
        textViewDocumentNumberErrorText.setVisibility(View.GONE);

        imageViewPhoneNumberErrorIcon.setVisibility(View.INVISIBLE);
        textViewPhoneNumberErrorText.setVisibility(View.GONE);

        imageViewPasswordErrorIcon.setVisibility(View.INVISIBLE);
        textViewPasswordErrorText.setVisibility(View.GONE);

        imageViewPasswordRepeatErrorIcon.setVisibility(View.INVISIBLE);
        textViewPasswordRepeatErrorText.setVisibility(View.GONE);

        imageViewPrivacyErrorIcon.setVisibility(View.INVISIBLE);
        textViewPrivacyErrorText.setVisibility(View.GONE);

        // The general error text is cleared too, so each attempt shows only its own failures.
        tvError.setVisibility(View.GONE);

        // Store values at the time of the login attempt.
        String name = etName.getText().toString();
        String lastname = etLastname.getText().toString();
        String email = etEmail.getText().toString();
        String phoneNumber = etPhoneNumber.getText().toString();
        String password = etPassword.getText().toString();
        String passwordRepeat = etPasswordRepeat.getText().toString();
        String newDNI = etId.getText().toString();
        String newDocumentType = spDocument.getText().toString();
        // The index is captured along with the field values, so register receives the chosen
        // document type as a number.
        int newDocIndex = selectedDocIndex;

        // Every check runs even after one fails, so all failing fields show their errors at once.
        // Each failure overwrites focusView, and the checks run from the bottom of the form to the
        // top, so the topmost failing field gets focus. For example, with an empty email and an
        // empty password, password sets focusView first and email then replaces it.
        boolean cancel = false;
        View focusView = null;

        // Check privacity checked
        if(!checkBox.isChecked()) {
            imageViewPrivacyErrorIcon.setVisibility(View.VISIBLE);
            textViewPrivacyErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = checkBox;
        }

        // Check password field equality
        if (!password.equals(passwordRepeat)) {
            imageViewPasswordRepeatErrorIcon.setVisibility(View.VISIBLE);
            textViewPasswordRepeatErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = etPasswordRepeat;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            imageViewPasswordErrorIcon.setVisibility(View.VISIBLE);
            textViewPasswordErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = etPassword;
        }

        // Check for a valid phoneNumber
        if (TextUtils.isEmpty(phoneNumber)) {
            imageViewPhoneNumberErrorIcon.setVisibility(View.VISIBLE);
            textViewPhoneNumberErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = etPhoneNumber;
        }

        // Check for a valid id
        if (newDNI.isEmpty()) {
            imageViewDocumentNumberErrorIcon.setVisibility(View.VISIBLE);
            textViewDocumentNumberErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = etId;
        }

        // Check for a valid document type
        if(newDocumentType.isEmpty()){
            imageViewDocumentTypeErrorIcon.setVisibility(View.VISIBLE);
            textViewDocumentTypeErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = spDocument;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            imageViewEmailErrorIcon.setVisibility(View.VISIBLE);
            textViewEmailErrorText.setVisibility(View.VISIBLE);
            textViewEmailErrorText.setText(R.string.error_field_required);
            cancel = true;
            focusView = etEmail;
        } else if (!isEmailValid(email)) {
            imageViewEmailErrorIcon.setVisibility(View.VISIBLE);
            textViewEmailErrorText.setVisibility(View.VISIBLE);
            textViewEmailErrorText.setText(R.string.error_invalid_email);
            cancel = true;
            focusView = etEmail;
        }

        // Check for a valid lastname.
        if (TextUtils.isEmpty(lastname)) {
            imageViewLastNameErrorIcon.setVisibility(View.VISIBLE);
            textViewLastNameErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = etLastname;
        }

        // Check for a valid name.
        if (TextUtils.isEmpty(name)) {
            imageViewNameErrorIcon.setVisibility(View.VISIBLE);
            textViewNameErrorText.setVisibility(View.VISIBLE);
            cancel = true;
            focusView = etName;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Hides the soft keyboard before the request starts. getCurrentFocus may return null,
            // and then there is no window token to hide it from, so the step is skipped.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            mProgressView.setVisibility(View.VISIBLE);
            // The progress view stays up until one of the register observers fires.
            getViewModel().register(email, name, lastname, password, newDNI, newDocIndex, phoneNumber);
        }
    }

    private boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email))
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action bar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Order matters: an open privacy overlay closes first, then a fragment back-stack entry is
        // popped, and only when there is neither does the activity itself go back.
        if (privacy.getVisibility() == View.VISIBLE) {
            privacy.setVisibility(View.GONE);
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * View model para esta actividad.
     *
     * @return view model
     */
    private ViewModelActivityRegister getViewModel() {
        // Scoped to this activity, so every call returns the same instance, which also survives
        // configuration changes. The observers and the requests therefore share one view model.
        return ViewModelProviders.of(this).get(ViewModelActivityRegister.class);
    }

    /**
     * Observables do viewModel.
     */
    private void observeViewModel() {
        // Each stream is observed with this activity as lifecycle owner, so its callbacks stop
        // when the activity is destroyed.
        getViewModel().resultRegisterSuccess
                .observe(this, new Observer<EntityRemoteUserToken>() {
                    @Override
                    public void onChanged(@Nullable EntityRemoteUserToken result) {
                        // When launched through startActivityForResult, the caller gets RESULT_OK.
                        // Otherwise the main screen opens with TO_SUMMARY set and this screen
                        // closes.
                        if (isReturnToOnActivityResult()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("TO_SUMMARY", true);
                            intent.setClass(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        // Generic failure: the dialog shows a fixed connection-error message, and the exception
        // itself is not displayed.
        getViewModel().resultRegisterFailure
                .observe(this, new Observer<Exception>() {
                    @Override
                    public void onChanged(@Nullable Exception result) {
                        // Hide the progress
                        mProgressView.setVisibility(View.GONE);
                        // Alert dialog error
                        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(R.string.error_conection)
                                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }
                });
        // Server-reported failure: the dialog shows the error's translated message instead of a
        // fixed text.
        getViewModel().resultRegisterFailureServerError
                .observe(this, new Observer<EntityRemoteServerError>() {
                    @Override
                    public void onChanged(@Nullable EntityRemoteServerError result) {
                        // Hide the progress
                        mProgressView.setVisibility(View.GONE);

                        // Alert dialog error
                        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(result.getTranslatedMessage())
                                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }
                });
        getViewModel().resultGetRxpdSuccess
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String html) {
                        // Load data RXPD. With a null base URL the HTML is taken as it is, so
                        // a '#' or '%' in it isn't read as part of a data URL.
                        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        // Hide the progress
                        mProgressView.setVisibility(View.GONE);
                    }
                });
        // On failure the user can retry, which shows the progress view again and repeats the
        // request. Or the user can cancel, which closes the overlay so the form is reachable
        // again.
        getViewModel().resultGetRxpdFailure
                .observe(this, new Observer<Exception>() {
                    @Override
                    public void onChanged(@Nullable Exception result) {
                        // Hide the progress
                        mProgressView.setVisibility(View.GONE);
                        // Show alert dialog retry
                        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(R.string.tpgal_rxpd_download_error)
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Show the progress
                                        mProgressView.setVisibility(View.VISIBLE);
                                        getViewModel().getRxpd();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hide RXPD
                                        privacy.setVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                    }
                });
    }

    /**
     * Marks the intent with returnToOnActivityResult, so on success the activity reports back to
     * its caller instead of opening the main screen.
     */
    private static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("returnToOnActivityResult", true);
        return intent;
    }

    /**
     * Entry point for callers that want a result. Launches without this extra go to the main
     * screen on success.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(getLaunchIntent(activity), requestCode);
    }

    private boolean isReturnToOnActivityResult() {
        // False when the extra is absent.
        return getIntent().getBooleanExtra("returnToOnActivityResult", false);
    }
}

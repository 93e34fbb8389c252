/*
 * Takes an email and password, checks them on the device and passes valid pairs to
 * ViewModelActivityLogin. Its three LiveData outcomes come back through the observers registered
 * in onCreate. A success, or a registration that returns RESULT_OK, ends in onLoggedIn. A server
 * error saying data protection is not accepted opens FragmentDialogRxpdQuestion instead of a
 * message, and that dialog reports back through the Listener methods here. The progress view is
 * shown before each request and hidden by whichever outcome arrives.
 */
package gal.xunta.transportepublico.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.PassRecoveryActivity;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteServerError;
import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteUserToken;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.view.login.FragmentDialogRxpdQuestion;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelActivityLogin;

import java.io.Serializable;

/**
 * Login screen. On success it either returns RESULT_OK to its caller, handing back the param it
 * was given, or opens MainActivity on the card summary, as RegisterActivity does.
 */
public class LoginActivity extends AppCompatActivity implements FragmentDialogRxpdQuestion.Listener {

    /**
     * Set only by getLaunchIntent; when true, a login answers the caller with a result instead of
     * opening MainActivity.
     */
    private static final String EXTRA_RETURN_TO_ON_ACTIVITY_RESULT = "returnToOnActivityResult";
    /**
     * Key of the caller's Serializable param, used both in the launch Intent and in the result
     * Intent.
     */
    private static final String EXTRA_PARAM = "param";
    /**
     * Request code for RegisterActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTER = 1;

    private EditText etEmail, etPassword;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered before the views are looked up. LiveData delivers only once the activity is
        // started, after onCreate returns, so mProgressView is assigned by the time an observer
        // runs.
        observeViewModel();

        etEmail = findViewById(R.id.activity_login_et_email);
        etPassword = findViewById(R.id.activity_login_et_password);
        mProgressView = findViewById(R.id.login_progress);
        findViewById(R.id.activity_login_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(false);
            }
        });
        findViewById(R.id.activity_login_tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.startActivityForResult(LoginActivity.this, REQUEST_CODE_REGISTER);
            }
        });
        findViewById(R.id.activity_login_tv_pass_recovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, PassRecoveryActivity.class));
            }
        });

        // Runs on every creation, including recreation after a configuration change.
        Metrics.sendCurrentScreen(this, "Login");
    }

    /**
     * Sends the login once both fields are filled and the email is valid. checkDataProtection is
     * true only after the user has accepted the data-protection text.
     */
    private void attemptLogin(boolean checkDataProtection) {
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();
        // Old errors are cleared first, so only the field that fails this attempt is marked.
        etEmail.setError(null);
        etPassword.setError(null);
        // The checks run in order and stop at the first failure. For example, an empty email with
        // an empty password flags only the email.
        if (TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.error_field_required));
            etEmail.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.error_invalid_email));
            etEmail.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            etPassword.setError(getString(R.string.error_field_required));
            etPassword.requestFocus();
        } else {
            // Hidden again by whichever of the three observers receives the outcome.
            mProgressView.setVisibility(View.VISIBLE);
            getViewModel().login(email, password, checkDataProtection);
        }
    }

    @Override
    public void onRxpdAccepted() {
        // Reads the fields again, so whatever they hold when the dialog is accepted is what gets
        // sent.
        attemptLogin(true);
    }

    /**
     * Nothing is sent, and the form stays as it was. The error observer has already hidden the
     * progress view.
     */
    @Override
    public void onRxpdRejected() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registering leaves the user logged in.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            onLoggedIn();
        }
    }

    private void onLoggedIn() {
        // Only launches through the static helpers carry this flag; any launch without it goes on
        // to MainActivity.
        if (getIntent().getBooleanExtra(EXTRA_RETURN_TO_ON_ACTIVITY_RESULT, false)) {
            // Copies the launch param into the result unchanged, which is null if none was given.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PARAM, getIntent().getSerializableExtra(EXTRA_PARAM)));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // Asks MainActivity to open on the card summary.
            intent.putExtra("TO_SUMMARY", true);
            startActivity(intent);
        }
        // Both branches finish, so Back does not return to the login form.
        finish();
    }

    private ViewModelActivityLogin getViewModel() {
        // ViewModelProviders gives the same instance for this activity on every call and across
        // configuration changes, so login() and the observers share it.
        return ViewModelProviders.of(this).get(ViewModelActivityLogin.class);
    }

    private void observeViewModel() {
        // The token is not read here; reaching this observer is what marks success.
        getViewModel().resultLoginSuccess.observe(this, new Observer<EntityRemoteUserToken>() {
            @Override
            public void onChanged(@Nullable EntityRemoteUserToken result) {
                mProgressView.setVisibility(View.GONE);
                onLoggedIn();
            }
        });
        // Data protection not accepted yet: the text is shown, and accepting it retries the login.
        getViewModel().resultLoginFailureServerError.observe(this, new Observer<EntityRemoteServerError>() {
            @Override
            public void onChanged(@Nullable EntityRemoteServerError error) {
                mProgressView.setVisibility(View.GONE);
                if (error.isErrorRxpdNotAccepted()) {
                    // The dialog answers through FragmentDialogRxpdQuestion.Listener, which this
                    // activity implements.
                    new FragmentDialogRxpdQuestion().show(getSupportFragmentManager(), "rxpd");
                } else {
                    // Any other server error shows the server's translated message.
                    showMessage(error.getTranslatedMessage());
                }
            }
        });
        getViewModel().resultLoginFailure.observe(this, new Observer<Exception>() {
            @Override
            public void onChanged(@Nullable Exception exception) {
                mProgressView.setVisibility(View.GONE);
                // Failures without a server error get one generic connection message; the
                // exception's own text is not shown.
                showMessage(getString(R.string.error_conection));
            }
        });
    }

    /**
     * A plain dialog whose single accept button only dismisses it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Private, so callers go through the startActivityForResult helpers, and every launch they
     * make sets the return flag.
     */
    private static Intent getLaunchIntent(Context context, Serializable param) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_RETURN_TO_ON_ACTIVITY_RESULT, true);
        intent.putExtra(EXTRA_PARAM, param);
        return intent;
    }

    public static void startActivityForResult(Fragment fragment, int requestCode) {
        // With no param, getParam on the result gives null.
        startActivityForResult(fragment, requestCode, null);
    }

    /**
     * The param comes back in the result, read with getParam.
     */
    public static void startActivityForResult(Fragment fragment, int requestCode, Serializable param) {
        // The result arrives in the fragment's onActivityResult with this requestCode.
        fragment.startActivityForResult(getLaunchIntent(fragment.getContext(), param), requestCode);
    }

    /**
     * resultData must be non-null. Returns the object passed at launch, or null.
     */
    public static Object getParam(Intent resultData) {
        return resultData.getSerializableExtra(EXTRA_PARAM);
    }
}

/*
 * Lets the user ask for a password recovery email. The email is checked locally first, and only a
 * non-empty address that matches the platform email pattern is passed to
 * ViewModelActivityPassRecovery. The result comes back through two LiveData streams that are
 * observed from onCreate. Success replaces the form with a confirmation message. Failure hides the
 * spinner and shows either the server's translated message or a generic connection error. Each
 * getViewModel call returns the same view model instance for this activity, so the request and the
 * observers share one object.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelActivityPassRecovery;

public class PassRecoveryActivity extends AppCompatActivity {

    // UI references.
    private EditText mEmailView;
    private View mProgressView;
    private TextView tvError;
    private TextView tvMessage;

    private LinearLayout llForm;
    private LinearLayout llMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setTheme(R.style.CustomActionBar);
        setContentView(R.layout.activity_pass_recovery);
        // Observing before the views are bound is fine: LiveData delivers only once the activity
        // is started, and by then the fields below have been assigned.
        observeViewModel();

        getSupportActionBar();

        llForm = findViewById(R.id.activity_pass_recovery_ll_form);
        llMessage = findViewById(R.id.activity_pass_recovery_ll_message);
        tvMessage = findViewById(R.id.activity_pass_recovery_tv_message);

        // Set up the recovery form.
        mEmailView = (EditText) findViewById(R.id.activity_pass_recovery_et_email);
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The Enter key (IME_NULL) and the layout's custom action id both trigger the same
                // recovery as the button; returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptRecovery();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.activity_pass_recovery_btn_recovery);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRecovery();
            }
        });

        mProgressView = findViewById(R.id.login_progress);

        tvError = findViewById(R.id.activity_pass_recovery_tv_error);

        Metrics.sendCurrentScreen(PassRecoveryActivity.this,"Recuperaci\u00f3n contrase\u00f1a");
    }

    /**
     * Attempts to request a password recovery for the email entered in the form.
     * If the email is missing or invalid, the error is presented and no
     * actual recovery request is made.
     */
    private void attemptRecovery() {

        // Reset errors.
        mEmailView.setError(null);
        // Clears the error left by any previous failed request before a new attempt.
        tvError.setVisibility(View.GONE);

        // Store values at the time of the recovery attempt.
        String email = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            // The error text is turned into a Spanned with white font markup, so the field's error
            // popup shows it in white.
            mEmailView.setError(Html.fromHtml("<font color='#FFFFFF'>"+getString(R.string.error_field_required)+"</font>"));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(Html.fromHtml("<font color='#FFFFFF'>"+getString(R.string.error_invalid_email)+"</font>"));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt recovery and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and request the password recovery.

            View view = this.getCurrentFocus();
            // getCurrentFocus returns null when no view has focus, and then there is no keyboard
            // to hide.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            mProgressView.setVisibility(View.VISIBLE);

            // Nothing is returned here; the spinner stays visible until one of the two observers
            // hides it.
            getViewModel().passwordRecovery(email);
        }
    }

    private boolean isEmailValid(String email) {

        if (TextUtils.isEmpty(email)) {
            return false;
        } else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private ViewModelActivityPassRecovery getViewModel() {
        // ViewModelProviders scopes the instance to this activity, so the same view model survives
        // configuration changes and keeps its LiveData.
        return ViewModelProviders.of(this).get(ViewModelActivityPassRecovery.class);
    }

    private void observeViewModel() {
        getViewModel().resultPasswordRecoverySuccess.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // Success hides the spinner and the form, and shows the confirmation text in their
                // place.
                mProgressView.setVisibility(View.GONE);
                llForm.setVisibility(View.GONE);
                llMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(R.string.send_you_pass);
            }
        });

        getViewModel().resultPasswordRecoveryFailure.observe(this, new Observer<Exception>() {
            @Override
            public void onChanged(Exception e) {
                // Nothing was sent: the form stays, with the server's reason when it gave one.
                mProgressView.setVisibility(View.GONE);
                // Only an ExceptionServerError with a non-null server error gives the translated
                // server text. Any other exception, including a server error with no body, shows
                // error_conection.
                tvError.setText(e instanceof ViewModelSuper.ExceptionServerError && ((ViewModelSuper.ExceptionServerError) e).getServerError() != null
                        ? ((ViewModelSuper.ExceptionServerError) e).getServerError().getTranslatedMessage() : getString(R.string.error_conection));
                tvError.setVisibility(View.VISIBLE);
            }
        });
    }
}

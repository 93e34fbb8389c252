/*
 * Shows the splash layout in portrait, applies the language saved in preferences to the base and
 * application contexts, and asks a view model to run a start-up task. The outcome arrives on one
 * of four observable fields. Success opens the main screen. A blocking app version, an integrity
 * failure or a rooted device each shows a dialog that only its button can close, and that button
 * closes the activity. The task runs only on first creation; after recreation the observers are
 * attached again to the same view model.
 */
package gal.xunta.transportepublico.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.viewmodel.splash.ViewModelActivitySplash;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    private String language;
    /**
     * Last locale applied by setLocale; onConfigurationChanged applies it again.
     */
    private Locale locale;

    @Override
    protected void onCreate(Bundle icicle) {
        // Window features such as the no-title request below must be requested before
        // setContentView, so these steps keep this order.
        super.onCreate(icicle);

        // Lock orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Disable title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set splash layout
        setContentView(R.layout.activity_splash);

        // Set language
        language = PreferencesUtils.getLanguage();
        setLocale(language);

        // Observe ViewModel
        observeViewModel();

        // Launch the initial task only on first creation
        if (icicle == null) {
            // Skipped when recreated from saved state, so recreation does not start the task
            // again. The observers above still receive its result from the view model, which
            // survives the recreation.
            getViewModel().launchInitialTask();
        }
    }

    /**
     * Builds a Locale from the language code, stores it in the locale field, makes it the JVM
     * default and writes it into the context's resource configuration. The update uses the base
     * context's display metrics.
     */
    public void setLocale(Context context, String language) {
        Configuration configuration = context.getResources().getConfiguration();
        locale = new Locale(language);
        Locale.setDefault(locale);

        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Both contexts are updated so that resource lookups through either one use the chosen
     * language.
     */
    public void setLocale(String language) {
        setLocale(getBaseContext(), language);
        setLocale(getApplicationContext(), language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Before the framework handles a configuration change, puts the stored locale back on the
        // base configuration and as the default, to keep the chosen language.
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale.setDefault(locale);
        config.locale = locale;

        super.onConfigurationChanged(newConfig);
    }

    private ViewModelActivitySplash getViewModel() {
        return ViewModelProviders.of(this).get(ViewModelActivitySplash.class);
    }

    private void observeViewModel() {
        // Success opens MainActivity and finishes the splash, so going back does not return here.
        getViewModel().resultLaunchInitialTaskSuccess.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // Start mainActivity
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finish the splash activity
                finish();
            }
        });
        // Not cancelable, so back and outside touches do nothing. The only way out is the button,
        // which opens the app's store page and then closes this activity.
        getViewModel().resultLaunchInitialTaskFailureBlockingAppVersion.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // Build alert dialog and show
                AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.tpgal_splash_blocked_app_version_message)
                        .setPositiveButton(R.string.tpgal_splash_blocked_app_version_go_to_google_play, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismiss dialog and launch intent
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=gal.xunta.transportepublico"));
                                startActivity(intent);
                                // Finish the splash activity
                                finish();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
        // Integrity and rooted-device failures follow the same pattern: a non-cancelable
        // information dialog whose accept button closes the splash without opening the main
        // screen.
        getViewModel().resultLaunchInitialTaskFailureIntegrityNotGuaranteed.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // Build alert dialog and show
                AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.tpgal_generic_information)
                        .setMessage(R.string.tpgal_splash_failure_integrity_not_guaranteed)
                        .setPositiveButton(R.string.tpgal_generic_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Finish the splash activity
                                finish();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
        getViewModel().resultLaunchInitialTaskFailureDeviceIsRooted.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // Build alert dialog and show
                AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.tpgal_generic_information)
                        .setMessage(R.string.tpgal_splash_failure_device_is_rooted)
                        .setPositiveButton(R.string.tpgal_generic_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Finish the splash activity
                                finish();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
    }


}

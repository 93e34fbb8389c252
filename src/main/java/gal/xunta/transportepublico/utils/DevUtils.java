/*
 * Builds Material dialogs with two buttons, one neutral button or a text input; each is
 * non-cancelable and comes back as null instead of throwing when any required argument is null or
 * empty. It also builds Intents whose extras come from a string map, and shows short toasts. The
 * three preference methods share one private SharedPreferences file, so a value saved under a key
 * is what the read and remove methods see. A ProgressDialog from createProgressDialog is hidden
 * until runProgressDialog and stays open until stopProgressDialog. The methods keep no state, so
 * any instance behaves the same.
 */
package gal.xunta.transportepublico.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DevUtils {

    /**
     * Callers must check for null before calling show(), since a single missing or empty argument
     * skips the builder entirely.
     */
    public MaterialDialog onCreateDialogDouble( Context context, String dialogTitle,
                                                String dialogText, String textPositiveBtn,
                                                MaterialDialog.SingleButtonCallback callbackPositive,
                                                String textNegativeBtn,
                                                MaterialDialog.SingleButtonCallback callbackNegative ) {

        // Empty strings fail the same as null, so a title of "" yields null rather than a dialog
        // with no title.
        if ( context != null && callbackPositive != null && callbackNegative != null &&
                dialogTitle != null && dialogTitle.length() > 0 &&
                dialogText != null && dialogText.length() > 0 &&
                textPositiveBtn != null && textPositiveBtn.length() > 0 &&
                textNegativeBtn != null && textNegativeBtn.length() > 0 ) {

            return new MaterialDialog.Builder( context ).
                    title( dialogTitle ).
                    content( dialogText ).
                    positiveText( textPositiveBtn ).
                    onPositive( callbackPositive ).
                    negativeText( textNegativeBtn ).
                    onNegative( callbackNegative ).
                    cancelable( false ).
                    build();
        }

        return null;
    }

    /**
     * Same validation and null result as the two-button version, but with one neutral button wired
     * to the single callback.
     */
    public MaterialDialog onCreateDialogSingle( Context context, String dialogTitle,
                                                String dialogText, String textBtn,
                                                MaterialDialog.SingleButtonCallback callback ) {
        if ( context != null && callback != null &&
                dialogTitle != null && dialogTitle.length() > 0 &&
                dialogText != null && dialogText.length() > 0 &&
                textBtn != null && textBtn.length() > 0 ) {

            return new MaterialDialog.Builder( context ).
                    title( dialogTitle ).
                    content( dialogText ).
                    neutralText( textBtn ).
                    onNeutral( callback ).
                    cancelable( false ).
                    build();
        }

        return null;
    }


    public MaterialDialog createInputDataDialog( Context context, String title, String hint,
                                                 String textPositiveBtn,
                                                 MaterialDialog.SingleButtonCallback callbackPositive,
                                                 String textNegativeBtn,
                                                 MaterialDialog.SingleButtonCallback callbackNegative,
                                                 Integer inputType,
                                                 MaterialDialog.InputCallback inputCallback ) {

        // Both button callbacks and the input callback must be present; inputType is boxed so a
        // missing value can be caught here as null.
        if ( context != null && callbackPositive != null && callbackNegative != null &&
                title != null && title.length() > 0 && hint != null && hint.length() > 0 &&
                textPositiveBtn != null && textPositiveBtn.length() > 0 &&
                textNegativeBtn != null && textNegativeBtn.length() > 0 &&
                inputType != null && inputCallback != null ) {

            return new MaterialDialog.Builder( context )
                    .inputType( inputType )
                    .input( title, hint, inputCallback )
                    .positiveText( textPositiveBtn )
                    .onPositive( callbackPositive )
                    .negativeText( textNegativeBtn )
                    .onNegative( callbackNegative )
                    .cancelable( false )
                    .build();
        }

        return null;
    }

    /**
     * Each entry becomes a string extra through toString(), e.g. {"id": "7"} gives extra "id" =
     * "7"; a null map gives an Intent with no extras.
     */
    public Intent intentToActivity( Context context, Class<?> cls, HashMap<String, String> params ) {
        Intent tmpIntent = new Intent( context, cls );

        if ( params != null ) {
            Iterator it = params.entrySet().iterator();
            while ( it.hasNext() ) {
                Map.Entry pairs = (Map.Entry) it.next();
                tmpIntent.putExtra( pairs.getKey().toString(), pairs.getValue().toString() );
                // Removing through the iterator empties the caller's map, so the same map cannot
                // be reused after this call.
                it.remove();
            }
        }
        return tmpIntent;
    }

    /**
     * Unlike the dialog builders, this throws on a null context or a null or empty message instead
     * of returning quietly.
     */
    public void showToastMessage( Context context, String message, boolean isOnCenter ) {
        if ( context != null && message != null && message.length() > 0 ) {
            Toast toast = Toast.makeText( context, message, Toast.LENGTH_SHORT );
            // Gravity.CENTER with zero offsets puts the toast in the middle of the screen;
            // otherwise the system default position applies.
            if ( isOnCenter ) {
                toast.setGravity( Gravity.CENTER, 0, 0 );
            }
            toast.show();
        } else {
            throw new NullPointerException( "Exception: NullPointerException: CoiasoftUtils.java"
                    + ": showToastMessage: null parameters" );
        }

    }

    /**
     * commit() writes synchronously and returns only after the write, so a read right after sees
     * the value.
     */
    public void saveToSharedPreferences( Context context, String key, String value ) {
        SharedPreferences prefs =
                context.getSharedPreferences( "CoiasoftNotificationsAppSharedPref",
                        Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( key, value );
        editor.commit();
    }

    public String readFromSharedPreferences( Context context, String key ) {
        SharedPreferences prefs =
                context.getSharedPreferences( "CoiasoftNotificationsAppSharedPref",
                        Context.MODE_PRIVATE );
        // Returns null when the key was never saved or has been removed.
        return prefs.getString( key, null );
    }

    public void removeFromSharedPreferences( Context context, String key ) {
        SharedPreferences prefs =
                context.getSharedPreferences( "CoiasoftNotificationsAppSharedPref",
                        Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove( key );
        editor.commit();
    }

    /**
     * Neither back nor an outside tap dismisses this dialog, so stopProgressDialog is the only way
     * to close it once shown.
     */
    public ProgressDialog createProgressDialog( Context mContext, String message ) {

        ProgressDialog mProgressDialog = new ProgressDialog( mContext );

        mProgressDialog.setMessage( message );
        mProgressDialog.setCancelable( false );
        mProgressDialog.setCanceledOnTouchOutside( false );

        return mProgressDialog;

    }

    public void runProgressDialog( ProgressDialog progressDialog ) {
        progressDialog.show();
    }

    public void stopProgressDialog( ProgressDialog progressDialog ) {
        progressDialog.dismiss();
    }
}

/*
 * Base for background requests that run off the UI thread and report to a ListenerTask. A
 * constructor can open a non-cancellable progress dialog, and each subclass fills doInBackground,
 * returning null on any failure. onPostExecute then closes the dialog and calls successTask for a
 * non-null result, failLogin when error401 was set, or failTask otherwise.
 */
package gal.xunta.transportepublico.integrator.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gal.xunta.transportepublico.R;

public abstract class GenericTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = "GenericTask";
    protected ListenerTask<Result> listener;
    protected Context context;
    protected ProgressDialog progressDialog;

    protected boolean error = false;
    protected String responseMessage = "";
    /**
     * This is the only flag read in this class; a subclass sets it in doInBackground so that a
     * null result goes to failLogin instead of failTask.
     */
    protected boolean error401 = false;
    protected boolean error500 = false;
    protected boolean error413 = false;
    protected boolean noResponse = false;

    public GenericTask(Context context, ListenerTask<Result> listener, boolean hasProgress, String mensaje) {
        this.context = context;
        this.listener = listener;

        // The dialog is shown only when there is a context and hasProgress is true. Any failure
        // while building or showing it is swallowed, so progressDialog may stay null, which
        // onPostExecute checks for.
        if ((context != null) && (hasProgress)) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(mensaje);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    public GenericTask(Context context, ListenerTask<Result> listener) {
        // The default message is read from the context before delegating, so context must not be
        // null here.
        this(context, listener, true, context.getResources().getString(R.string.chargeDataGenericMessage));
    }

    /**
     * No listener is stored, so onPostExecute only dismisses the dialog.
     */
    public GenericTask(Context context, boolean hasProgress, String mensaje) {
        this.context = context;

        if ((context != null) && (hasProgress)) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(mensaje);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception e) {
                Log.d(TAG, "GenericTask: Exception: " + e.getMessage() + " Cause: " + e.getCause());
            }
        }
    }

    public GenericTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Result result) {
        try {
            if ((progressDialog != null) && (progressDialog.isShowing()))
                progressDialog.dismiss();
        } catch (Exception e) {

        }
        if (listener != null) {
            if (result == null) {
                if (error401)
                    listener.failLogin();
                else listener.failTask();
            } else
                listener.successTask(result);
        }
    }
}

/*
 * Downloads a text through ViewModelRxpd, renders it as HTML in a dialog, and lets the user accept
 * or reject it. The observers on the ViewModel's success and failure LiveData are attached in
 * onCreate, but the views they update are looked up later, in onCreateDialog. LiveData delivers
 * only to a started owner, so those views exist by the time a result arrives. Accept and reject
 * each dismiss the dialog and then notify the hosting activity through Listener.
 */
package gal.xunta.transportepublico.tpgal.view.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelRxpd;

public class FragmentDialogRxpdQuestion extends DialogFragment {

    /**
     * Set in onCreateDialog and read by the observers and the retry click, which switch between
     * this view, the downloading label and the error block.
     */
    private WebView webView;
    private TextView textViewDownloading;
    private LinearLayout linearLayoutError;
    private TextView textViewDownloadRetry;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeViewModel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        dialogBuilder.setTitle(R.string.tpgal_generic_information);

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.tpgal_fragment_rxpd_question, null);
        dialogBuilder.setView(dialogLayout);

        webView = dialogLayout.findViewById(R.id.webView);
        textViewDownloading = dialogLayout.findViewById(R.id.textViewDownloading);
        linearLayoutError = dialogLayout.findViewById(R.id.linearLayoutError);
        textViewDownloadRetry = dialogLayout.findViewById(R.id.textViewDownloadRetry);

        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);

        // Retry puts the layout back into the downloading state before fetching again, so a second
        // failure shows the error block anew and a success reveals only the web view.
        textViewDownloadRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.GONE);
                textViewDownloading.setVisibility(View.VISIBLE);
                linearLayoutError.setVisibility(View.GONE);
                getViewModel().getRxpd();
            }
        });

        // The dialog is dismissed first and the activity told afterwards; an activity that does
        // not implement Listener just sees the dialog close with no callback.
        dialogBuilder.setNegativeButton(R.string.tpgal_generic_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onRxpdRejected();
                }
            }
        });

        // Same order as reject, so either button closes the dialog whatever the activity does.
        dialogBuilder.setPositiveButton(R.string.tpgal_generic_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (getActivity() instanceof Listener) {
                    ((Listener) getActivity()).onRxpdAccepted();
                }
            }
        });

        // Fetched on every creation: a ViewModel made anew when the process is restored holds no
        // text, and a kept one resends its last result to the observers first.
        textViewDownloading.setVisibility(View.VISIBLE);
        getViewModel().getRxpd();

        return dialogBuilder.create();
    }

    /**
     * Scoped to this fragment, so each call returns the same ViewModel that the observers watch
     * and that getRxpd is called on.
     */
    private ViewModelRxpd getViewModel() {
        return ViewModelProviders.of(this).get(ViewModelRxpd.class);
    }

    private void observeViewModel() {

        // The success payload is loaded as HTML with no base URL, and the downloading label is
        // swapped for the web view.
        getViewModel().resultGetRxpdSuccess.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String rxpd) {
                webView.loadDataWithBaseURL(null, rxpd, "text/html", "UTF-8", null);
                textViewDownloading.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        // The exception's details are not shown; only the error block with its retry control
        // appears.
        getViewModel().resultGetRxpdFailure.observe(this, new Observer<Exception>() {
            @Override
            public void onChanged(@Nullable Exception exception) {
                textViewDownloading.setVisibility(View.GONE);
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Implemented by the hosting activity to learn the user's choice; both methods are called
     * after dismiss.
     */
    public interface Listener {
        void onRxpdAccepted();
        void onRxpdRejected();
    }
}

/*
 * Shows a list of card movements together with the total pending refund, which is handed to the
 * movement adapter. The total comes from the arguments. When it is still the -1 marker, it comes
 * from a summary request made before the movements request. A fragment created without arguments
 * is treated as opened from a notification and first shows the unread notifications in a dialog;
 * every notification is then marked read. The movements callbacks and the summary failure callback
 * check mCallbacks, which onDetach clears, before touching the views.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.adapter.MovementListAdapter;
import gal.xunta.transportepublico.adapter.NotificationListAdapter;
import gal.xunta.transportepublico.database.NotificationDao;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.model.MovementsHelper;
import gal.xunta.transportepublico.model.Notification;
import gal.xunta.transportepublico.model.Summary;
import gal.xunta.transportepublico.service.CardService;
import gal.xunta.transportepublico.service.IResponse;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MovementsFragment extends Fragment {
    public static final String PARAM_TOTALPENDING = "PARAM_TOTALPENDING";
    /**
     * -1 marks the total as unknown, and loadData then fetches it from the summary. An argument of
     * exactly -1 is handled the same way.
     */
    private float paramTotalPending = -1;
    /**
     * True only when the fragment was created without arguments, that is, not through newInstance.
     */
    private boolean fromNotification = false;
    private ListView lvMovements;
    private LinearLayout contentError;
    private TextView txtError;
    private IComunicateFragments mCallbacks;

    public static MovementsFragment newInstance(float paramTotalPending) {
        MovementsFragment fragment = new MovementsFragment();
        Bundle args = new Bundle();
        args.putFloat(PARAM_TOTALPENDING, paramTotalPending);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            paramTotalPending = getArguments().getFloat(PARAM_TOTALPENDING);
        } else {
            fromNotification = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).changeTitle(R.string.refunds_pending_lowercase);
        }
        return inflater.inflate(R.layout.fragment_movements, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // obtenemos la fecha actual
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatDate = new SimpleDateFormat("d/MM/y");

        // Views are looked up after the fragment view exists, because loadData's callbacks need
        // them for the adapter and the empty view.
        injectViews();
        loadData();

        // The unread notifications are read while the dialog is built, before markAllRead below,
        // so the dialog still lists them.
        if (fromNotification) {
            showNotificationDialog();
        }

        // Runs whether or not the dialog was shown, so opening this screen marks every
        // notification read.
        NotificationDao.getInstance().markAllRead();
    }

    private void injectViews() {
        lvMovements = (ListView) getView().findViewById(R.id.fragment_movements_lv);
        contentError = (LinearLayout) getView().findViewById(R.id.content_error);
        txtError = (TextView) getView().findViewById(R.id.tv_error);
    }

    private void loadData() {
        // The loading indicator stays on until loadMovements finishes or the summary request
        // fails.
        mCallbacks.showLoading(true);
        if (paramTotalPending == -1) {
            CardService.getInstance().summary(new IResponse() {
                @Override
                public void onSuccess(Object object) {
                    Summary summary = (Summary)object;
                    // Replaces the -1 marker, so a later loadData goes straight to loadMovements.
                    paramTotalPending = summary.getTotalpending();
                    loadMovements();
                }

                @Override
                public void onFailed(ErrorResponse error) {
                    // A failure that arrives after detach (mCallbacks null) is dropped.
                    if (mCallbacks == null)
                        return;
                    mCallbacks.showLoading(false);
                    mCallbacks.onErrorMessage(error.getMessage(), getString(R.string.retry), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                        // A retry reruns the whole flow, including the -1 check.
                        loadData();
                        }
                    }, Snackbar.LENGTH_LONG);
                }
            });
        }
        else{
            loadMovements();
        }
        Metrics.sendCurrentScreen(this,"Movimientos");
    }

    private void loadMovements() {
        // The request uses fixed arguments. The adapter below also receives the pending total that
        // loadData settled.
        CardService.getInstance().movements(null,0,0,20,new IResponse() {
            @Override
            public void onSuccess(Object object) {
                if (mCallbacks != null) {
                    MovementsHelper movements = (MovementsHelper) object;
                    MovementListAdapter mAdapter = new MovementListAdapter(movements.getDataMovements(),paramTotalPending, true);
                    lvMovements.setAdapter(mAdapter);

                    // The error container doubles as the list's empty view. On success it holds
                    // the no-movements text, which appears only if the list is empty. On failure
                    // it holds the server message.
                    txtError.setText(getString(R.string.error_no_movements));
                    lvMovements.setEmptyView(contentError);

                    mCallbacks.showLoading(false);
                }
            }
            @Override
            public void onFailed(ErrorResponse error) {
                if (mCallbacks != null) {
                    txtError.setText(error.getMessage());
                    lvMovements.setEmptyView(contentError);
                    mCallbacks.showLoading(false);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException when the host does not implement
            // IComunicateFragments.
            mCallbacks = (IComunicateFragments) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the loading indicator before dropping the callbacks, so a request still running
        // cannot leave it on. Later responses find null and do nothing.
        mCallbacks.showLoading(false);
        mCallbacks = null;
    }

    private void showNotificationDialog() {
        NotificationDao notificationDao = NotificationDao.getInstance();
        List<Notification> notifications = notificationDao.getUnreads();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notifications);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The adapter only displays the notifications; no item click listener is given.
        builder.setAdapter(new NotificationListAdapter(notifications), null);
        builder.show();
    }
}

/*
 * Builds the home menu, where each tile asks the host activity, through IComunicateFragments, to
 * swap in another screen. The top-up tile first checks for a stored token and opens LoginActivity
 * when there is none. Once the view exists, a posted call hands the logo and tile images to
 * ViewPaths, and a background task checks for unrated bookings, warning at most about once a week.
 * The succesLogin hook fetches a server message and shows it in a dialog only when it is active
 * and its id differs from the last one stored in preferences. The host activity is captured in
 * onCreate.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.LoginActivity;
import gal.xunta.transportepublico.activities.components.ViewPaths;
import gal.xunta.transportepublico.activities.help.HelpFragment;
import gal.xunta.transportepublico.integrator.task.GetMessageTask;
import gal.xunta.transportepublico.integrator.task.GetUnratedBookingsTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteMessage;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingsList;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinder;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.Date;

public class MenuFragment extends LoginFragment {
    private static final String TAG = "MenuFragment.java";
    /**
     * Host activity seen as IComunicateFragments. It is null when the fragment has no activity in
     * onCreate, and then no tile gets a click listener.
     */
    private IComunicateFragments mCallbacks;
    /**
     * Kept for the login redirect, which needs a Context to build and start the Intent.
     */
    Activity activity = null;

    /**
     * Stores the varargs array under the key "args". Nothing in this class reads it back.
     */
    public static MenuFragment newInstance(String ... optionalParameter) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();

        args.putStringArray("args", optionalParameter);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast runs before super.onCreate and throws ClassCastException if the host does not
        // implement IComunicateFragments.
        mCallbacks = (IComunicateFragments) getActivity();
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Without callbacks the tiles stay inert, because every listener navigates through
        // mCallbacks.
        if (mCallbacks != null) {
            ((LinearLayout) view.findViewById(R.id.linear_layout_localizador_servicios)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onChangeFragment(new FragmentServicesFinder(), true);
                }
            });

            ((LinearLayout) view.findViewById(R.id.linear_layout_real_time_schedule)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onChangeFragment(new RealTimeScheduleFragment(), true);
                }
            });

            ((LinearLayout) view.findViewById(R.id.linear_layout_bookings)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onChangeFragment(new FragmentBookingsList(), true);
                }
            });

            ((LinearLayout) view.findViewById(R.id.linear_layout_recarga)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored token means a session exists, so the summary screen is opened.
                    // Otherwise the user is sent to LoginActivity and no fragment change happens.
                    if(PreferencesUtils.getToken() != null){
                        mCallbacks.onChangeFragment(SummaryFragment.newInstance((String[]) null), true);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                }
            });

            ((LinearLayout) view.findViewById(R.id.linear_layout_help)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onChangeFragment(new HelpFragment(), true);
                }
            });
        } else {
            Log.e(TAG, " onCreateView: mCallbacks is null.");
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers ViewPaths.init until after the current layout pass, so the logo and tile
        // images it receives have already been measured and placed.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewPaths viewPaths = view.findViewById(R.id.viewPaths);
                viewPaths.init(view,
                        view.findViewById(R.id.imageViewLogo),
                        view.findViewById(R.id.imageViewRealTimeSchedule),
                        view.findViewById(R.id.imageViewBookings),
                        view.findViewById(R.id.imageViewRecarga),
                        view.findViewById(R.id.imageViewLocalizadorServicios),
                        view.findViewById(R.id.imageViewHelp));
            }
        });

        // Runs on every view creation, so returning to the menu checks again. The weekly limit
        // inside keeps the dialog from repeating.
        checkUnratedBookings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setLogin is inherited from LoginFragment and runs again on every resume.
        setLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Overrides the LoginFragment hook. It starts GetMessageTask and reacts only to success; login
     * and task failures are silently ignored.
     */
    @Override
    protected void succesLogin(){
        new GetMessageTask(getContext(), new ListenerTask<EntityRemoteMessage>() {
            @Override
            public void successTask(EntityRemoteMessage message) {
                // Only an active message is shown. The flag is compared case-insensitively with
                // "s", and a null message or null flag is ignored. A response that arrives after
                // the fragment has detached (getContext() null) is dropped before the id is saved.
                if(message != null && message.getActive() != null && message.getActive().toLowerCase().equals("s") && getContext() != null){
                    Long lastMessageId = PreferencesUtils.getLastMessageId();

                    // The id is saved before the dialog is built, so each message is shown at most
                    // once. For example, with 5 stored, a message with id 5 is skipped, while one
                    // with id 6 is saved and displayed.
                    if(!message.getId().equals(lastMessageId)) {
                        PreferencesUtils.saveLastMessageId(message.getId());

                        // Not cancelable, so only the OK button closes it.
                        new MaterialDialog.Builder(getContext())
                                .title(getContext().getResources().getString(R.string.aviso))
                                .content(message.getMessage())
                                .positiveText(getContext().getResources().getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .cancelable(false)
                                .build()
                                .show();
                    }
                }
            }
            @Override
            public void failLogin() {
            }
            @Override
            public void failTask() { }
        }).execute();
    }

    /**
     * This method consults if the user has unrated bookings and tell him/her to rate them. It sets the date of last warning in local preferences
     * so this method does not check again in the next 7 days.
     */
    private void checkUnratedBookings() {
        // Null when no warning has ever been shown, which lets the check run.
        Date dateLastUnratedBookingsWarning = RepositoryPreferences.getDateLastUnratedBookingsWarning();

        // We need (1) a session to request bookings and (2) do not show dialog more often than a week
        if (RepositoryPreferences.getSessionToken() != null &&
                (dateLastUnratedBookingsWarning == null || !ExtensionDate.isAfterToday(ExtensionDate.addDays(dateLastUnratedBookingsWarning, 7))))  {

            // For example, with the last warning on day 10, addDays gives day 17. The request is
            // made only once isAfterToday reports that day 17 is no longer after today.
            new GetUnratedBookingsTask(getContext(), new ListenerTask<Integer>() {
                @Override
                public void successTask(Integer unratedBookingsQuantity) {
                    // A null or zero count shows nothing and saves no date, so the next menu visit
                    // asks again. A null getContext() means the fragment detached before the
                    // answer arrived.
                    if (unratedBookingsQuantity != null && unratedBookingsQuantity > 0 && getContext() != null) {
                        // The date is recorded before the dialog shows, so the week counts from
                        // this warning whichever button is pressed.
                        RepositoryPreferences.saveDateLastUnratedBookingsWarning(new Date());
                        // The count is passed twice: once to pick the plural form and once as the
                        // format argument inside that string.
                        String acceptMessage = MenuFragment.this.getResources().getQuantityString(R.plurals.tpgal_bookings_unrated_message, unratedBookingsQuantity, unratedBookingsQuantity);
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                        alert
                                .setCancelable(false)
                                .setMessage(acceptMessage)
                                .setPositiveButton(R.string.tpgal_bookings_unrated_accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // The bookings list is opened with its start date set 60
                                        // days before now.
                                        Date firstDateQuery = ExtensionDate.substractDays(new Date(), 60);
                                        mCallbacks.onChangeFragment(new FragmentBookingsList().setInitDate(firstDateQuery), true);
                                    }
                                })
                                .setNegativeButton(R.string.tpgal_bookings_unrated_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }

                @Override
                public void failLogin() {}
                @Override
                public void failTask() {}
            }).execute();
        }
    }
}

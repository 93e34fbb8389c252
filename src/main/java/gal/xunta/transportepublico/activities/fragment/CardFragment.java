/*
 * Shows one transport card's pending balance, spending charts and recent movements, and lets the
 * user edit or delete the card. The card number arrives through the arguments from newInstance.
 * Once the view and activity exist, injectViews binds the layout and loadData requests the
 * summary, then requests the movements only when the summary succeeds. The loaded card is shared
 * between those callbacks and the toolbar edit button. The host's IComunicateFragments callbacks
 * drive the loading indicator, error snackbars and fragment changes, and each response handler
 * first checks that the fragment is still attached.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.adapter.GraphicsPagerAdapter;
import gal.xunta.transportepublico.adapter.MovementListAdapter;
import gal.xunta.transportepublico.model.Card;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.model.MovementsHelper;
import gal.xunta.transportepublico.service.CardService;
import gal.xunta.transportepublico.service.IResponse;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.DevUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CardFragment extends Fragment {

    private static final String TAG = "CardFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String PARAM_ALIAS = "PARAM_ALIAS";
    public static final String PARAM_NUMBER = "PARAM_NUMBER";
    private String paramAlias;
    private String paramNumber;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private LinearLayout llIndicators;
    private ViewPager pager;
    private TextView tvTotalPending;
    private ExpandableHeightListView lvMovements;
    private TextView tvDate;
    private IComunicateFragments mCallbacks;
    private TextView tvError;
    private LinearLayout llContent;
    private LinearLayout llError;
    private Button btnRetry;
    private ScrollView sv;

    private ImageButton toolbarMenuButton = null, toolbarMenuButtonEdit = null, toolbarMenuButtonDelete = null;
    /**
     * Set only when the summary request succeeds; the edit button and the movements adapter both
     * read it, so before that it is null.
     */
    private Card card;
    DevUtils devUtils;


    private TextView tvErrorMovements;
    private LinearLayout contentErrorMovements;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Ciclo de vida
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Instancia genérica del objeto.
     *
     * @return instancia del fragmento.
     */
    public static CardFragment newInstance(String paramAlias, String paramNumber) {
        // Arguments are restored when the fragment is recreated, so onCreate reads the alias and
        // number back from them.
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ALIAS, paramAlias);
        args.putString(PARAM_NUMBER, paramNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor vacío.
     */
    public CardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // A missing key leaves the field null; paramNumber is the value every service call
            // here sends.
            paramAlias = getArguments().getString(PARAM_ALIAS, null);
            paramNumber = getArguments().getString(PARAM_NUMBER, null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).changeTitle(R.string.card);
        }
        View rootView = inflater.inflate(R.layout.fragment_card, container, false);

        devUtils = new DevUtils();

        // These toolbar views belong to the activity layout, not to this fragment, so they are
        // looked up through getActivity() and made visible here.
        LinearLayout layoutEdit = (LinearLayout) getActivity().findViewById(R.id.tollbar_edition_layout);
        layoutEdit.setVisibility(View.VISIBLE);
        toolbarMenuButtonEdit = (ImageButton) getActivity().findViewById(R.id.toolbar_menu_button_edit);
        toolbarMenuButtonEdit.setVisibility(View.VISIBLE);
        toolbarMenuButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current card as JSON text to the edit screen; if the summary has not
                // loaded yet, card is null and Gson writes it as the text null.
                Gson gson = new Gson();
                mCallbacks.onChangeFragment(NewCardFragment.newInstance(gson.toJson(card)), true);
            }
        });

        toolbarMenuButtonDelete = (ImageButton) getActivity().findViewById(R.id.toolbar_menu_button_delete);
        toolbarMenuButtonDelete.setVisibility(View.VISIBLE);
        toolbarMenuButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallbacks != null) {
                    // Deletion only runs after the user confirms in this two-button dialog;
                    // onCreateDialogDouble may return null, so show is guarded below.
                    MaterialDialog dialog = devUtils.onCreateDialogDouble(
                            getContext(),
                            getResources().getString(R.string.delete_title),
                            getResources().getString(R.string.delete_question),
                            getResources().getString(R.string.delete),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteCard();
                                }
                            },
                            getResources().getString(R.string.cancel),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            });

                    if (dialog != null) {
                        dialog.show();
                    }

                } else {
                    Log.e(TAG, "toolbarMenuButton.setOnClickListener: mCallbacks is null.");
                }
            }
        });

        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Se capturan las referencias a los componentes del layout.
        injectViews();
        // injectViews must come first because loadData and its callbacks write to the fields it
        // sets. Unlike the about screen, metrics are sent on every creation, including after a
        // state restore.
        loadData();

        // Metrics.
        Metrics.sendCurrentScreen(this, "Ficha tarjeta");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Metodos internos
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void injectViews() {
        tvDate = (TextView) getView().findViewById(R.id.fragment_card_tv_date);
        lvMovements = (ExpandableHeightListView) getView().findViewById(R.id.fragment_card_lv);
        tvTotalPending = (TextView) getView().findViewById(R.id.fragment_card_tv_total_pending);
        sv = (ScrollView) getView().findViewById(R.id.fragment_card_sv);
        // Makes the list take its full height inside the ScrollView instead of scrolling on its
        // own.
        lvMovements.setExpanded(true);

        // Elements for mangage empty view of the transactions if are error in the service
        contentErrorMovements = (LinearLayout) getView().findViewById(R.id.content_error_movements);
        tvErrorMovements = (TextView) getView().findViewById(R.id.tv_error_movements);

        llError = (LinearLayout) getView().findViewById(R.id.fragment_card_ll_error);
        tvError = (TextView) getView().findViewById(R.id.fragment_card_tv_error);
        pager = (ViewPager) getView().findViewById(R.id.fragment_card_vp);
        llIndicators = (LinearLayout) getView().findViewById(R.id.fragment_card_ll_indicator);
        btnRetry = (Button) getView().findViewById(R.id.fragment_card_btn_retry);
        llContent = (LinearLayout) getView().findViewById(R.id.fragment_card_ll_content);
    }

    /**
     * Carga de los datos.
     */
    private void loadData() {
        // Fecha ultima actualizacion.
        Calendar calendar = Calendar.getInstance();
        // With pattern d/MM/y, the fifth day of the third month prints as 5/03 followed by the
        // full year, because a single y does not shorten the year.
        SimpleDateFormat timeFormat = new SimpleDateFormat("d/MM/y");
        System.out.println(timeFormat.format(calendar.getTime()));
        tvDate.setText(getString(R.string.info_updated_at_x, timeFormat.format(calendar.getTime())));

        // Llamada
        mCallbacks.showLoading(true);
        // The loading indicator switched on just before this stays on until the movements request
        // finishes or the summary fails; a summary success alone does not hide it.
        CardService.getInstance().summary(paramNumber, new IResponse() {

            /**
             * Operación completa.
             */
            @Override
            public void onSuccess(Object response) {
                // Responses can arrive after onDetach has cleared mCallbacks; this check skips
                // updating the views of a detached fragment.
                if (mCallbacks != null) {
                    llContent.setVisibility(View.VISIBLE);
                    llError.setVisibility(View.GONE);

                    card = (Card) response;

                    // Total pendente
                    NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
                    // Uses the Spanish currency format, so 12.5 shows as 12,50 followed by the
                    // euro sign.
                    tvTotalPending.setText(formatter.format(card.getTotalPending()));

                    // Gráficos
                    GraphicsPagerAdapter adapter = new GraphicsPagerAdapter(getChildFragmentManager(), new Gson().toJson(card.getSummaryDatas()), card.getTotalCashed(), card.getTotalExpired());
                    pager.setAdapter(adapter);
                    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Resets both indicator dots and highlights the dot for the selected
                            // page. Only children 0 and 1 are reset, which matches a two-page
                            // pager, and getChildAt returns null for any position past the last
                            // child.
                            llIndicators.getChildAt(0).setBackgroundResource(R.drawable.bg_indicator_inactive);
                            llIndicators.getChildAt(1).setBackgroundResource(R.drawable.bg_indicator_inactive);
                            llIndicators.getChildAt(position).setBackgroundResource(R.drawable.bg_indicator_active);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    // Movimientos
                    CardService.getInstance().movements(paramNumber, 0, 0, 20, new IResponse() {
                        @Override
                        public void onSuccess(Object response) {
                            if (mCallbacks == null) {
                                return;
                            }
                            mCallbacks.showLoading(false);
                            MovementsHelper movementsHelper = (MovementsHelper) response;
                            // The movements call is made from within the summary success, so card
                            // is already set when the adapter reads its total pending.
                            MovementListAdapter listAdapter = new MovementListAdapter(movementsHelper.getDataMovements(), card.getTotalPending(), false);
                            lvMovements.setAdapter(listAdapter);
                            // On success the empty view says there are no movements; on failure
                            // the same view carries the service error instead.
                            tvErrorMovements.setText(R.string.error_no_movements);
                            lvMovements.setEmptyView(contentErrorMovements);

                            // Scrolls back to the top once the expanded list has changed the
                            // content height.
                            sv.smoothScrollTo(0, 0);
                        }

                        @Override
                        public void onFailed(ErrorResponse errorResponse) {
                            if (mCallbacks != null) {
                                mCallbacks.showLoading(false);
                                tvErrorMovements.setText(errorResponse.getMessage());
                                // No adapter has been set on this path, and a ListView without an
                                // adapter counts as empty, so setEmptyView shows the error text at
                                // once.
                                lvMovements.setEmptyView(contentErrorMovements);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(ErrorResponse errorResponse) {
                if (mCallbacks != null) {
                    llContent.setVisibility(View.GONE);
                    // Swaps the content for the error panel and also raises an indefinite
                    // snackbar. Both retry actions rerun loadData, which refreshes the date and
                    // repeats both requests.
                    llError.setVisibility(View.VISIBLE);
                    tvError.setText(errorResponse.getMessage());
                    btnRetry.setVisibility(View.VISIBLE);
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                    mCallbacks.showLoading(false);
                    mCallbacks.onErrorMessage(errorResponse.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    }, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (IComunicateFragments) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Switches the loading indicator off before dropping the reference, so a pending request
        // does not leave it showing; mCallbacks is non-null here after a successful onAttach.
        mCallbacks.showLoading(false);
        mCallbacks = null;
    }

    private void deleteCard() {
        // Unregisters the card number with the service. On success the whole back stack is cleared
        // and the summary screen replaces this one.
        mCallbacks.showLoading(true);
        CardService.getInstance().unregister(paramNumber, new IResponse() {
            @Override
            public void onSuccess(Object response) {
                if (mCallbacks != null) {
                    mCallbacks.showLoading(false);
                    SummaryFragment summaryFragment = new SummaryFragment();


                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // popBackStack only queues the pop, so the entry count stays fixed during the
                    // loop and one pop is queued per entry; three entries give three queued pops.
                    for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                        fm.popBackStack();
                    }

                    // Passes false as the second argument, whereas the edit button passes true.
                    mCallbacks.onChangeFragment(summaryFragment, false);


                }
            }

            @Override
            public void onFailed(ErrorResponse errorResponse) {
                if (mCallbacks != null) {
                    mCallbacks.showLoading(false);
                    // A failure leaves this screen unchanged and shows a long snackbar with no
                    // action.
                    mCallbacks.onErrorMessage(errorResponse.getMessage(), null, null, Snackbar.LENGTH_LONG);
                }
            }
        });
    }
}

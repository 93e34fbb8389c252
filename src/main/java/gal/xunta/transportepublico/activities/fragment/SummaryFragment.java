/*
 * Shows the user's card recharge summary: pending, cashed and expired totals, a monthly bar chart,
 * a card list and a pager of graphics. onAttach keeps the host activity as mCallbacks, and
 * onActivityCreated binds the views and then calls loadData. loadData stamps the current date, may
 * build a help overlay for the add button, and asks CardService for the summary; the asynchronous
 * callbacks then fill the views or show the error layout. All navigation and the loading indicator
 * go through mCallbacks, which is null after detach, so each callback checks it first.
 * onHiddenChanged reloads on request and restarts the activity when the language has changed.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.adapter.CardListAdapter;
import gal.xunta.transportepublico.adapter.GraphicsPagerAdapter;
import gal.xunta.transportepublico.model.CardMini;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.model.Summary;
import gal.xunta.transportepublico.service.CardService;
import gal.xunta.transportepublico.service.IResponse;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.ChartUtils;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lecho.lib.hellocharts.view.ColumnChartView;

public class SummaryFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the service callbacks test it for null so that a
     * response arriving after detach touches no views.
     */
    private IComunicateFragments mCallbacks;

    private ColumnChartView chart;
    private TextView tvDate;
    private LinearLayout llContent;

    private LinearLayout llError, btnTotalPending;
    private TextView tvError;
    private Button btnRetry;
    private ExpandableHeightListView lvCards;
    private TextView tvTotalPending, tvTotalExpired, tvTotalCashed;
    private ScrollView sv;
    private RelativeLayout errorChart;
    private FloatingActionButton btAdd;
    /**
     * Non-null only once loadData has built the help overlay; the add button hides it and records
     * the help as seen.
     */
    private ShowcaseView showcaseView;

    private ViewPager pager;
    private LinearLayout llIndicators;

    /**
     * The varargs array goes into the arguments bundle under the key "args", so it survives
     * fragment recreation by the framework.
     */
    public static SummaryFragment newInstance(String... args) {
        SummaryFragment fragment = new SummaryFragment();

        Bundle b = new Bundle();
        b.putStringArray("args", args);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is changed only when the host is MainActivity; any other host keeps its own
        // title.
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).changeTitle(R.string.fragment_menu_recharge_text);
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Views are bound and data loaded on every creation, restored ones included; the screen is
        // reported only on a fresh creation. The language-changed flag is cleared there so that
        // onHiddenChanged does not restart the activity right after this screen first appears.
        injectViews();
        loadData();
        if (savedInstanceState == null){
            PreferencesUtils.markLanguageChanged(false);
            Metrics.sendCurrentScreen(this, "Resumen");
        }
    }

    /**
     * Needs getView() to be non-null, so it must run after onCreateView; the listeners read
     * mCallbacks when clicked, not when bound.
     */
    private void injectViews() {
        chart = (ColumnChartView) getView().findViewById(R.id.chart);
        tvDate = (TextView) getView().findViewById(R.id.fragment_summary_tv_date);
        llContent = (LinearLayout) getView().findViewById(R.id.fragment_summary_ll_content);
        btnTotalPending = (LinearLayout) getView().findViewById(R.id.fragment_summary_btn_pending);
        llError = (LinearLayout) getView().findViewById(R.id.fragment_summary_ll_error);
        tvError = (TextView) getView().findViewById(R.id.fragment_summary_tv_error);
        lvCards = (ExpandableHeightListView) getView().findViewById(R.id.fragment_summary_lv);
        tvTotalPending = (TextView) getView().findViewById(R.id.fragment_summary_tv_total_pending);
        tvTotalExpired = (TextView) getView().findViewById(R.id.fragment_summary_tv_total_expired);
        tvTotalCashed = (TextView) getView().findViewById(R.id.fragment_summary_tv_total_cashed);
        sv = (ScrollView) getView().findViewById(R.id.fragment_summary_sv);
        btAdd = (FloatingActionButton) getView().findViewById(R.id.fragment_summary_bt_add);

        // Expanded mode makes the list measure every row, so the outer ScrollView does the
        // scrolling and the list does not scroll on its own.
        lvCards.setExpanded(true);

        errorChart = (RelativeLayout) getView().findViewById(R.id.chart_warning);

        pager = (ViewPager) getView().findViewById(R.id.fragment_summary_vp);
        llIndicators = (LinearLayout) getView().findViewById(R.id.fragment_summary_ll_indicator);

        btnRetry = (Button) getView().findViewById(R.id.fragment_summary_btn_retry);

        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's alias and number are passed to a new CardFragment, which the host then
                // shows.
                CardMini m = (CardMini) adapterView.getAdapter().getItem(i);
                mCallbacks.onChangeFragment(CardFragment.newInstance(m.getAlias(), m.getNumber()), true);
            }
        });

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the overlay here and marking help as viewed matches what the overlay's
                // own hide listener does when the user touches outside it.
                if(showcaseView != null) {
                    showcaseView.hide();
                    PreferencesUtils.setHelpViewed();
                }
                mCallbacks.onChangeFragment(new NewCardFragment(), true);
            }
        });
    }

    /**
     * Called on creation, by both retry actions and from onHiddenChanged; the loading indicator
     * turned on here is turned off in both the success path and the failure path.
     */
    private void loadData() {
        mCallbacks.showLoading(true);

        Calendar c = Calendar.getInstance();
        // The pattern gives an unpadded day, a two-digit month and the year, using the device's
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d/MM/y");

        System.out.println(sdf.format(c.getTime()));

        tvDate.setText(getString(R.string.info_updated_at_x, sdf.format(c.getTime())));

        // The end button is swapped for a disabled, gone button, so the overlay shows no end
        // button and is dismissed by touching outside it.
        if(PreferencesUtils.showHelp()) {
            Button b = new Button(getContext());
            b.setText("");
            b.setEnabled(false);
            b.setVisibility(View.GONE);
            showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget(R.id.fragment_summary_bt_add, getActivity()))
                    .setContentTitle(R.string.add_your_cards)
                    .withNewStyleShowcase()
                    .replaceEndButton(b)
                    .setContentText(R.string.add_your_cards_explain)
                    .hideOnTouchOutside()
                    .setStyle(R.style.ShowcaseView_Custom)
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            PreferencesUtils.setHelpViewed();
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {

                        }

                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                        }
                    })
                    .build();
        }


        // The request is asynchronous; the date and overlay above appear before any data arrives.
        CardService.getInstance().summary(new IResponse() {
            @Override
            public void onSuccess(final Object res) {
                // The fragment may have detached while the request was running; in that case
                // nothing is updated.
                if(mCallbacks == null)
                    return;

                Summary summary = (Summary) res;
                // Amounts are formatted as euros in the Spanish locale whatever the device locale
                // is, so 12.5 shows as "12,50 €".
                NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
                tvTotalPending.setText(nf.format(summary.getTotalpending()));
                tvTotalCashed.setText(getString(R.string.x_cashed, nf.format(summary.getTotalCashed())));
                tvTotalExpired.setText(getString(R.string.x_expired, nf.format(summary.getTotalExpired())));
                btnTotalPending.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each successful load sets a new listener that captures this response, so
                        // the movements screen gets the latest pending total.
                        final MovementsFragment fragment = MovementsFragment.newInstance(((Summary) res).getTotalpending());
                        mCallbacks.onChangeFragment(fragment, true);
                    }
                });
                // The chart is rendered even for a null or empty list; the check below then
                // decides whether it is shown.
                ChartUtils.renderBarChart(summary.getSummary(), chart);
                // When the summary list is null or empty, the warning replaces the chart; a later
                // load with months shows the chart again.
                if(summary.getSummary() == null || summary.getSummary().size() == 0) {
                    errorChart.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.GONE);
                } else {
                    errorChart.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                }

                llContent.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);

                // With no cards, the error layout is shown next to the still-visible content,
                // since llContent was made visible just above.
                if(((Summary) res).getCards().size() > 0) {
                    CardListAdapter cla = new CardListAdapter(summary.getCards(), summary.getTotalpending());
                    lvCards.setAdapter(cla);
                    llError.setVisibility(View.GONE);
                } else {
                    llError.setVisibility(View.VISIBLE);
                }

                // Returns the screen to the top after its content has been replaced.
                sv.smoothScrollTo(0, 0);

                mCallbacks.showLoading(false);

                // The monthly list is passed to the pager as a JSON string, along with the totals;
                // each load sets a new adapter in place of the old one.
                final GraphicsPagerAdapter adapter = new GraphicsPagerAdapter(getChildFragmentManager(), new Gson().toJson(summary.getSummary()), summary.getTotalCashed(), summary.getTotalExpired());
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // The first two indicators are reset and the selected one is lit, so
                        // llIndicators needs a child for every page index the pager can select.
                        llIndicators.getChildAt(0).setBackgroundResource(R.drawable.bg_indicator_inactive);
                        llIndicators.getChildAt(1).setBackgroundResource(R.drawable.bg_indicator_inactive);
                        llIndicators.getChildAt(i).setBackgroundResource(R.drawable.bg_indicator_active);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }

            @Override
            public void onFailed(ErrorResponse er) {
                // Same detach guard as in onSuccess.
                if(mCallbacks == null)
                    return;

                mCallbacks.showLoading(false);
                llContent.setVisibility(View.GONE);
                llError.setVisibility(View.VISIBLE);
                // Error code 87 shows the fixed no-cards text with no retry. Any other code shows
                // the server message, an inline retry button and an indefinite snackbar whose
                // action also calls loadData.
                if(er.getCode() == 87) {
                    btnRetry.setVisibility(View.GONE);
                    tvError.setText(R.string.error_no_cards_user);
                } else {
                    tvError.setText(er.getMessage());
                    btnRetry.setVisibility(View.VISIBLE);
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadData();
                        }
                    });
                    mCallbacks.onErrorMessage(er.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        // The loading indicator is hidden before the reference is dropped, so a request still
        // running cannot leave it showing.
        super.onDetach();
        mCallbacks.showLoading(false);
        mCallbacks = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // The reload flag set elsewhere triggers one reload and is then cleared, so showing
            // the fragment again does not reload unless the flag is set again.
            if(PreferencesUtils.realoadCards()) {
                loadData();
                PreferencesUtils.setReloadCards(false);
            }

            if(PreferencesUtils.languageChanged()) {
                // The flag is cleared before the restart so that the relaunched activity does not
                // restart again. Relaunching the same intent without animation and finishing the
                // old activity rebuilds the UI in the new language.
                PreferencesUtils.markLanguageChanged(false);
                final Intent intent = getActivity().getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
            }

            // Each time the fragment is shown again, it starts scrolled to the top.
            sv.smoothScrollTo(0,0);
        }
    }
}

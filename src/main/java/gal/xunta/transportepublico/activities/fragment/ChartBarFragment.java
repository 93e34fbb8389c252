/*
 * Shows a column chart of per-month cashed and expired amounts, together with their totals.
 * newInstance passes the months as JSON text, and onCreate turns that text back into a list of
 * SummaryMonth. Once the view exists, injectViews binds the chart and labels before loadData sums
 * the months and renders the chart. For an empty list, loadData swaps the chart for a warning
 * view.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.model.SummaryMonth;
import gal.xunta.transportepublico.utils.ChartUtils;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.view.ColumnChartView;

public class ChartBarFragment extends Fragment {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Param
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String PARAM_SUMMARY_DATAS = "PARAM_SUMMARY_DATAS";
    private String paramSummaryDatas;
    /**
     * Null until onCreate parses the argument; loadData replaces a null value with an empty list.
     */
    private List<SummaryMonth> summaryDatas;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private ColumnChartView chart;
    private TextView tvCashed;
    private TextView tvExpired;
    private RelativeLayout errorChart;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Ciclo de vida
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Instancia genérica del objeto.
     *
     * @return instancia del fragmento.
     */
    public static ChartBarFragment newInstance(String summaryDatas) {
        ChartBarFragment fragment = new ChartBarFragment();
        Bundle args = new Bundle();
        // Arguments are restored when the fragment is recreated, so the JSON is parsed again in
        // onCreate each time.
        args.putString(PARAM_SUMMARY_DATAS, summaryDatas);
        fragment.setArguments(args);
        return fragment;
    }


    /**
    * Constructor vacío.
    */
    public ChartBarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramSummaryDatas = getArguments().getString(PARAM_SUMMARY_DATAS, null);
            // A TypeToken is needed because the generic type List<SummaryMonth> is erased at
            // runtime; Gson returns null for null JSON text.
            Type typeToken = new TypeToken<List<SummaryMonth>>(){}.getType();
            summaryDatas = new Gson().fromJson(paramSummaryDatas, typeToken);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Se capturan las referencias a los componentes del layout.
        injectViews();
        // injectViews must run first since loadData writes to the views it binds.
        loadData();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Metodos internos
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void injectViews() {
        chart = (ColumnChartView) getView().findViewById(R.id.chart);
        tvCashed = (TextView) getView().findViewById(R.id.fragment_chart_bar_tv_cashed);
        tvExpired = (TextView) getView().findViewById(R.id.fragment_chart_bar_tv_expired);
        errorChart = (RelativeLayout) getView().findViewById(R.id.chart_warning);
    }

    private void loadData() {
        // A missing or null argument gives no months, so the warning view is shown.
        if (summaryDatas == null) {
            summaryDatas = new ArrayList<>();
        }
        // Totales
        Float cashed = 0F;
        Float expired = 0F;
        // Example: months with cashed 10.5 and 4.5 and expired 2 and 0 give totals of 15 and 2,
        // shown as 15,00 and 2,00 with the euro sign.
        for (SummaryMonth item : summaryDatas) {
            cashed += item.getCashed();
            expired += item.getExpired();
        }
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
        tvCashed.setText(formatter.format(cashed));
        tvExpired.setText(formatter.format(expired));

        // Gráfico
        ChartUtils.renderBarChart(summaryDatas, chart);

        // The chart is still rendered for an empty list; this then hides it and shows the warning,
        // and nothing here shows the chart again.
        if(summaryDatas == null || summaryDatas.size() == 0){
            errorChart.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
        }
    }




}

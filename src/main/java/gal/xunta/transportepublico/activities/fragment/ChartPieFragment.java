/*
 * Shows a pie chart of the total cashed against the total expired amount, with both totals also
 * shown as currency text. newInstance stores the two floats in the arguments, and onCreate reads
 * them back. After the view exists, injectViews binds the chart and labels before loadData formats
 * the totals and hands them to ChartUtils.renderPieChart.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.utils.ChartUtils;

import java.text.NumberFormat;
import java.util.Locale;

import lecho.lib.hellocharts.view.PieChartView;

public class ChartPieFragment extends Fragment {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Param
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String PARAM_CASHED = "PARAM_CASHED";
    public static final String PARAM_EXPIRED = "PARAM_EXPIRED";
    /**
     * Boxed fields that stay null when the fragment has no arguments; otherwise onCreate sets
     * them.
     */
    private Float paramTotalCashed;
    private Float paramTotalExpired;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private PieChartView chart;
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
    public static ChartPieFragment newInstance(Float cashed, Float expired) {
        ChartPieFragment fragment = new ChartPieFragment();
        Bundle args = new Bundle();
        // putFloat takes a primitive, so cashed and expired are unboxed here and must not be null.
        args.putFloat(PARAM_CASHED, cashed);
        args.putFloat(PARAM_EXPIRED, expired);
        fragment.setArguments(args);
        return fragment;
    }


    /**
    * Constructor vacío.
    */
    public ChartPieFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as 0F.
            paramTotalCashed = getArguments().getFloat(PARAM_CASHED, 0F);
            paramTotalExpired = getArguments().getFloat(PARAM_EXPIRED, 0F);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_pie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Se capturan las referencias a los componentes del layout.
        injectViews();
        // injectViews must run first because loadData writes to the chart and labels it binds.
        loadData();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Metodos internos
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void injectViews() {
        // The bar chart fragment uses the same chart id, but each fragment searches only its own
        // view, so the two lookups do not clash.
        chart = (PieChartView) getView().findViewById(R.id.chart);
        tvCashed = (TextView) getView().findViewById(R.id.fragment_chart_pie_tv_cashed);
        tvExpired = (TextView) getView().findViewById(R.id.fragment_chart_pie_tv_expired);
        errorChart = (RelativeLayout) getView().findViewById(R.id.chart_warning);

    }

    private void loadData() {
        // Totales
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
        // Uses the Spanish currency format, so 7.25 shows as 7,25 followed by the euro sign.
        tvCashed.setText(formatter.format(paramTotalCashed));
        tvExpired.setText(formatter.format(paramTotalExpired));

        // Gráficas
        ChartUtils.renderPieChart(paramTotalCashed, paramTotalExpired, chart);
    }

}

/*
 * Adapts a list of card movements for a ListView. Each row shows the day, a short month label, the
 * trip count and the value in euros. A donut chart and percentage show the value's share of a
 * caller-supplied total. A month-and-year header shows only on rows whose month or year differs
 * from the row before, so headers act as section breaks in list order. The card alias is
 * optionally shown as well.
 */
package gal.xunta.transportepublico.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.model.Movement;
import gal.xunta.transportepublico.utils.Utils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.view.PieChartView;

public class MovementListAdapter extends BaseAdapter {
    private List<Movement> movements;
    private float totalPending;
    /**
     * Static and shared by every instance; each constructor call sets it again from the
     * application context.
     */
    private static LayoutInflater inflater = null;
    /**
     * When true, each row shows the movement's card alias in the number field.
     */
    private boolean showAlias = false;

    public MovementListAdapter(List<Movement> movements, float totalPending, boolean showAlias) {
        this.movements = movements;
        this.totalPending = totalPending;
        this.showAlias = showAlias;

        inflater = (LayoutInflater) TransporteMetropolitanoApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return movements.size();
    }

    @Override
    public Movement getItem(int position) {
        return movements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call. Visibility set here therefore never carries over
        // from a recycled view.
        View vi = inflater.inflate(R.layout.row_movement, null);

        ViewHolder holder = new ViewHolder();
        holder.txtMonth = (TextView)vi.findViewById(R.id.row_movement_tv_month);
        holder.txtDay = (TextView)vi.findViewById(R.id.row_movement_tv_day);
        holder.txtMiniMonth = (TextView)vi.findViewById(R.id.row_movement_tv_mini_month);
        holder.txtTravels = (TextView)vi.findViewById(R.id.row_movement_tv_travels);
        holder.txtPending = (TextView)vi.findViewById(R.id.row_movement_tv_pending);
        holder.txtNumber = (TextView)vi.findViewById(R.id.row_movement_tv_number);
        holder.pieDonut = (DonutProgress)vi.findViewById(R.id.row_card_pie_pending_progress);
        holder.txtPendingPrecent = (TextView)vi.findViewById(R.id.row_card_tv_pending_percent);



        vi.setTag(holder);

        Resources r = TransporteMetropolitanoApplication.getAppContext().getResources();
        Long previousDate = null;

        // Only the immediately preceding movement is compared, so the list must be sorted by date
        // for headers to fall once per month.
        if (position > 0) {
            previousDate = movements.get(position - 1).getDate();
        }


        Movement movement = movements.get(position);

        Calendar currentMovementCalendar = Calendar.getInstance();
        // A null date is treated as 0 milliseconds since the epoch.
        currentMovementCalendar.setTimeInMillis((movement.getDate() == null) ? 0 : movement.getDate());

        // Defaults to true, so the first row always gets a header, as does any row whose
        // predecessor has a null date.
        boolean newMonth = true;

        if (previousDate != null) {

            Calendar previousMovementCalendar = Calendar.getInstance();
            previousMovementCalendar.setTimeInMillis(previousDate);

            // Both month and year must match to suppress the header, so January of two different
            // years still gets two headers. For example, with dates 3 March, 10 March and 1 April
            // of one year, headers show on rows 0 and 2 only.
            if (currentMovementCalendar.get(Calendar.MONTH) == previousMovementCalendar.get(Calendar.MONTH)
                    && currentMovementCalendar.get(Calendar.YEAR) == previousMovementCalendar.get(Calendar.YEAR)) {

                newMonth = false;


            } else {

                newMonth = true;

            }

        }


        // The header text is always set; only its visibility depends on newMonth. The second
        // argument to getMonthName differs between the header and the small month label.
        holder.txtMonth.setText(Utils.getMonthName(currentMovementCalendar.get(Calendar.MONTH), 1).toUpperCase() + " " + currentMovementCalendar.get(Calendar.YEAR));

        if (newMonth) {
            holder.txtMonth.setVisibility(View.VISIBLE);
        } else {
            holder.txtMonth.setVisibility(View.GONE);
        }

        holder.txtDay.setText("" + currentMovementCalendar.get(Calendar.DATE));

        holder.txtMiniMonth.setText(Utils.getMonthName(currentMovementCalendar.get(Calendar.MONTH), 0).toUpperCase());

        holder.txtTravels.setText(r.getString(R.string.x_travels, movement.getTravels()));

        // With showAlias false, the field is left as the layout defines it.
        if (showAlias) {
            holder.txtNumber.setText(movement.getCardAlias());
            holder.txtNumber.setVisibility(View.VISIBLE);
        }

        // Format currency
        NumberFormat numberFormat =  NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
        // The value is formatted as es_ES currency regardless of the device locale.
        holder.txtPending.setText(numberFormat.format(movement.getValue()));

        // Share of the total as a percentage. For example, a value of 3 with a total of 12 gives
        // 25.0, shown as 25 on the donut and as "25%".
        float pendingRatio = (movement.getValue() * 100) / totalPending;

        holder.pieDonut.setProgress(Math.round(pendingRatio));

        holder.txtPendingPrecent.setText(Math.round(pendingRatio) + "%");


        return vi;
    }


    static class ViewHolder{
        TextView txtMonth;
        TextView txtDay;
        TextView txtMiniMonth;
        TextView txtTravels;
        TextView txtNumber;
        TextView txtPending;
        PieChartView piePending;
        DonutProgress pieDonut;
        TextView txtPendingPrecent;
    }
}

/*
 * Adapts a list of cards for a ListView. Each row shows the card alias, number and trip count,
 * plus the amount pending formatted in euros. A donut chart and percentage show that amount's
 * share of a total passed in by the caller. Rows are inflated fresh on every call, through an
 * inflater taken from the application context.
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
import gal.xunta.transportepublico.model.CardMini;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class CardListAdapter extends BaseAdapter {
    private List<CardMini> cards;
    /**
     * Denominator for every row's percentage. The caller supplies it, and the sum of the cards'
     * pending amounts is not checked here.
     */
    private float totalPending;
    /**
     * Static, so all instances share it. Each constructor call reassigns it from the application
     * context.
     */
    private static LayoutInflater inflater = null;


    public CardListAdapter(List<CardMini> cards, float totalPending) {
        this.cards = cards;
        this.totalPending = totalPending;

        inflater = (LayoutInflater) TransporteMetropolitanoApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public CardMini getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new row and a new holder.
        View vi = inflater.inflate(R.layout.row_card, null);

        ViewHolder holder = new ViewHolder();
        holder.txtAlias = (TextView)vi.findViewById(R.id.row_card_tv_alias);
        holder.txtNumber = (TextView)vi.findViewById(R.id.row_card_tv_number);
        holder.txtTravels = (TextView)vi.findViewById(R.id.row_card_tv_travels);
        holder.txtPending = (TextView)vi.findViewById(R.id.row_card_tv_pending);
        holder.pieDonut = (DonutProgress)vi.findViewById(R.id.row_card_pie_pending_progress);
        holder.txtPendingPrecent = (TextView)vi.findViewById(R.id.row_card_tv_pending_percent);

        vi.setTag(holder);

        Resources r = TransporteMetropolitanoApplication.getAppContext().getResources();
        CardMini card = cards.get(position);
        holder.txtAlias.setText(card.getAlias());
        holder.txtNumber.setText(card.getNumber());
        holder.txtTravels.setText(r.getString(R.string.x_travels, card.getTravels()));

        // Format currency
        NumberFormat numberFormat =  NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
        // The amount is always formatted with the es_ES currency format, whatever the device
        // locale. For example, 12.5 shows as "12,50 €".
        holder.txtPending.setText(numberFormat.format(card.getPending()));

        // Percentage of the total. For example, pending 2.5 with a total of 10 gives 25.0, which
        // is rounded to 25 for both the donut and the "25%" label.
        float pendingRatio = (card.getPending() * 100) / totalPending;

        holder.pieDonut.setProgress(Math.round(pendingRatio));

        holder.txtPendingPrecent.setText(Math.round(pendingRatio) + "%");


        return vi;
    }


    static class ViewHolder{
        TextView txtAlias;
        TextView txtNumber;
        TextView txtTravels;
        TextView txtPending;
        DonutProgress pieDonut;
        TextView txtPendingPrecent;
    }
}

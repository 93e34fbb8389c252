/*
 * Autocomplete adapter whose dropdown rows show each entry on two lines, split at "-". The full
 * list is held in data, but the count, the items and the rows all come from filteredList. That
 * list starts empty and is replaced through setFilteredList. Each getFilter call builds a new
 * filter object from this adapter, the full data and the context.
 */
package gal.xunta.transportepublico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.adapter.filters.FilterCustomAdapterSplitedDoubleLine;

import java.util.ArrayList;
import java.util.List;

public class CustomDoubleLineAdapterAutocomplete extends ArrayAdapter<String> {


    /**
     * Starts empty, so the dropdown shows nothing until a filtered list has been set.
     */
    private List<String> filteredList = new ArrayList<>();
    private final List<String> data;
    private Context context = null;


    public CustomDoubleLineAdapterAutocomplete(Context context, List<String> stringArray) {
        super(context, 0, stringArray);

        this.data = stringArray;
        this.context = context;
    }



    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public String getItem(int position) {
        // The filtered entry at that position, the one the dropdown shows and the field takes.
        return filteredList.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call. It gets the unfiltered data, not the current
        // filtered view.
        return new FilterCustomAdapterSplitedDoubleLine(this, this.data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String string = filteredList.get(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated each time and convertView is ignored.
        View listItemView = inflater.inflate(R.layout.autocomplete_double_line_dropdown_item, parent, false);

        // The split does not trim. For example, "Vigo - Centro" gives "Vigo " and " Centro". Text
        // after a second dash is not shown, and "-" alone yields an empty array, so no label is
        // set.
        String[] lines = string.split("-");

        if (lines.length > 0) {
            TextView upperLabel =  (TextView) listItemView.findViewById(R.id.autocomplete_double_line_dropdown_upper_item_text_view);
            upperLabel.setText(lines[0]);

            TextView lowerLabel =  (TextView) listItemView.findViewById(R.id.autocomplete_double_line_dropdown_lower_item_text_view);

            // With no dash, the lower label keeps whatever text the layout gives it.
            if (lines.length > 1) {
                lowerLabel.setText(lines[1]);
            }

        }

        return listItemView;
    }

    public List<String> getData() {
        return data;
    }

    public List<String> getFilteredList() {
        return filteredList;
    }

    public void setFilteredList(List<String> filteredList) {
        this.filteredList = filteredList;
    }




}

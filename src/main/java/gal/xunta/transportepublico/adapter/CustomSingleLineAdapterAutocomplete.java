/*
 * Single-line autocomplete adapter. It keeps the full list in data and shows only filteredList,
 * which starts empty and is replaced through setFilteredList. getFilter builds a new single-line
 * filter from this adapter and the full data on each call. Each dropdown row is a newly inflated
 * view showing the entry as one text line.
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
import gal.xunta.transportepublico.adapter.filters.FilterCustomAdapterSingleLine;

import java.util.ArrayList;
import java.util.List;

public class CustomSingleLineAdapterAutocomplete extends ArrayAdapter<String> {


    /**
     * Empty at first, so getCount is 0 and no rows appear until a filtered list has been set.
     */
    private List<String> filteredList = new ArrayList<>();
    private final List<String> data;




    public CustomSingleLineAdapterAutocomplete(Context context, List<String> stringArray) {
        super(context, 0, stringArray);

        this.data = stringArray;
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
        // A new filter object is built per call, given the unfiltered data.
        return new FilterCustomAdapterSingleLine(this, this.data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String string = filteredList.get(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is not reused; each row is built from scratch.
        View listItemView = inflater.inflate(R.layout.autocomplete_dropdown_item, parent, false);

        TextView lowerLabel =  (TextView) listItemView.findViewById(R.id.autocomplete_single_line_dropdown_item_text_view);

        lowerLabel.setText(string);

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

/*
 * Filters the entries of a CustomDoubleLineAdapterAutocomplete with the same static filter as
 * FilterCustomAdapterSingleLine. The matches go to that adapter, which is then refreshed.
 */
package gal.xunta.transportepublico.adapter.filters;

import android.content.Context;
import android.widget.Filter;

import gal.xunta.transportepublico.adapter.CustomDoubleLineAdapterAutocomplete;

import java.util.List;

/**
 * Same match as FilterCustomAdapterSingleLine over the whole "upper-lower" entry, so the text may
 * be in either line.
 */
public class FilterCustomAdapterSplitedDoubleLine extends Filter {

    private final CustomDoubleLineAdapterAutocomplete adapter;
    private final List<String> data;

    public FilterCustomAdapterSplitedDoubleLine(CustomDoubleLineAdapterAutocomplete adapter, List<String> data, Context context) {
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Matching runs over the whole entry string, so a term that runs across the join of the
        // two lines also matches.
        return FilterCustomAdapterSingleLine.filter(data, constraint);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setFilteredList((List<String>) results.values);
        adapter.notifyDataSetChanged();
    }
}

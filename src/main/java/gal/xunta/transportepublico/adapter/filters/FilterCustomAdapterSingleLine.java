/*
 * Filters a fixed list of strings for CustomSingleLineAdapterAutocomplete. performFiltering builds
 * the matches off the UI thread, as android.widget.Filter runs it, and publishResults gives the
 * new list to the adapter and refreshes it. The static filter is shared with
 * FilterCustomAdapterSplitedDoubleLine.
 */
package gal.xunta.transportepublico.adapter.filters;

import android.widget.Filter;

import gal.xunta.transportepublico.adapter.CustomSingleLineAdapterAutocomplete;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the entries that contain the typed text, ignoring case, and hands them to the adapter.
 */
public class FilterCustomAdapterSingleLine extends Filter {

    private final CustomSingleLineAdapterAutocomplete adapter;
    private final List<String> data;

    public FilterCustomAdapterSingleLine(CustomSingleLineAdapterAutocomplete adapter, List<String> data) {
        this.adapter = adapter;
        this.data = data;
    }

    static FilterResults filter(List<String> data, CharSequence constraint) {
        // A null constraint matches every item.
        String text = constraint != null ? constraint.toString().toLowerCase() : "";
        List<String> list = new ArrayList<>();
        for (String item : data) {
            // A substring match in the default locale's lower case; for example, "ago" matches
            // "Santiago". The original entries are kept, not their lower-case forms.
            if (item.toLowerCase().contains(text)) {
                list.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = list;
        results.count = list.size();
        return results;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return filter(data, constraint);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setFilteredList((List<String>) results.values);
        adapter.notifyDataSetChanged();
    }
}

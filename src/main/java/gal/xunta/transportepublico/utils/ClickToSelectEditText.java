/*
 * Turns an edit field into a picker. The constructor blocks focus and routes each tap to
 * showDialog. The adapter and listener are set afterwards through the setters and read only when a
 * dialog opens or an item is tapped, so they can be swapped between taps.
 */
package gal.xunta.transportepublico.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field that can't be typed in: a tap opens a single-choice dialog of the adapter's items and
 * reports the chosen one to the listener.
 */
public class ClickToSelectEditText<T> extends AppCompatEditText {

    private ListAdapter adapter;
    private OnItemSelectedListener<T> onItemSelectedListener;

    public ClickToSelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no focus the field takes no keyboard input, and setClickable keeps taps reaching
        // the click listener.
        setFocusable(false);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @SuppressWarnings("unchecked")
    private void showDialog() {
        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick made with no listener set is dropped. The field's text is never
                        // changed here, so showing the choice is up to the listener.
                        if (onItemSelectedListener != null) {
                            // The cast to T is unchecked: an adapter item of another type fails
                            // only where the listener uses it as T.
                            onItemSelectedListener.onItemSelectedListener((T) adapter.getItem(which), which);
                        }
                    }
                })
                .create()
                .show();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelectedListener(T item, int selectedIndex);
    }
}

/*
 * A LinearLayout whose measured width and height can be capped; a cap of 0, the default, means no
 * limit.
 */
package gal.xunta.transportepublico.tpgal.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutBounded extends LinearLayout {

    public LinearLayoutBounded(Context context) {
        super(context);
    }

    public LinearLayoutBounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int maxWidth = 0;
    private int maxHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // A cap applies only when it is smaller, and the parent's mode is kept: EXACTLY 600 with
        // maxWidth 400 becomes EXACTLY 400.
        if (this.maxWidth > 0 && this.maxWidth < width) {
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, mode);
        }

        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // An unspecified height, as a scrolling parent offers, becomes at most maxHeight.
        if (this.maxHeight > 0 && (this.maxHeight < height || heightMode == View.MeasureSpec.UNSPECIFIED)) {
            // With maxHeight 300, UNSPECIFIED becomes AT_MOST 300, so the layout sizes to its
            // content but never beyond 300.
            int mode = heightMode == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.AT_MOST : heightMode;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxHeight, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * No relayout is requested here; the new cap applies at the next measure pass.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}

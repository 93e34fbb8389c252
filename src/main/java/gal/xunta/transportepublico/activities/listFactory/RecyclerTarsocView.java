/*
 * RecyclerView that forwards every scroll change to an optional ScrollListener and can be switched
 * to take all touch events itself.
 */
package gal.xunta.transportepublico.activities.listFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Es una clase derivada para la implementación del RecyclerView. Permite a través de listeners,
 * asignar distintos comportamientos para todos los Recyclers View desarrollados.
 * {@link RecyclerView}
 *
 *
 *
 */
public class RecyclerTarsocView extends RecyclerView {

    private ScrollListener listener;

    /**
     * Off by default, which keeps normal touch handling for the rows.
     */
    private boolean eventClickEnable = false;

    public RecyclerTarsocView(Context context) {
        super(context);
    }

    public RecyclerTarsocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerTarsocView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the scroll first; the listener is then told the same new and old
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if(listener != null){
            listener.onScrollChangedCoiasoft(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        //if false donwthing here
        if(isEventClickEnable()){
            // Returning true makes this view intercept the gesture, so its rows no longer receive
            // the touches while the flag is on.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    public ScrollListener getListener() {
        return listener;
    }

    public boolean isEventClickEnable() {
        return eventClickEnable;
    }

    public void setEventClickEnable(boolean eventClickEnable) {
        this.eventClickEnable = eventClickEnable;
    }
}

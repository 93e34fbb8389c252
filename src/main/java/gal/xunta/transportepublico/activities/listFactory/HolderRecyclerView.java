/*
 * Base holder for a list row: subclasses build their views in initComponent and fill them in
 * setText. RecyclerAdapter gives each holder its adapter, list position and the top and special
 * flags, and clicks reach outside code through the ListenerClick set on it.
 */
package gal.xunta.transportepublico.activities.listFactory;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Es un holder, desde el cual se inicializan los componentes y se asignan los datos a los mismos.
 * {@link RecyclerView.ViewHolder}
 * {@link RecyclerAdapter}
 *
 *
 *
 */
public abstract class HolderRecyclerView<T> extends RecyclerView.ViewHolder{

    protected Activity activity;
    /**
     * Stays -1 until the adapter binds the holder to a row.
     */
    protected int positionList = -1;
    protected RecyclerView.Adapter adapter;

    protected ListenerClick listenerClick;

    private boolean top, special ;

    public HolderRecyclerView(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        // Runs inside this constructor, before a subclass's own constructor body and field
        // initializers, so it may use itemView and activity but not fields the subclass sets
        // later.
        initComponent();
    }

    public abstract void initComponent();

    public abstract T getData();

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void scrollMoveEvent(){

    }

    public abstract void setText(T t);

    public int getPositionList() {
        return positionList;
    }

    public void setPositionList(int positionList) {
        this.positionList = positionList;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ListenerClick getListenerClick() {
        return listenerClick;
    }

    public void setListenerClick(ListenerClick listenerClick) {
        this.listenerClick = listenerClick;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }


}

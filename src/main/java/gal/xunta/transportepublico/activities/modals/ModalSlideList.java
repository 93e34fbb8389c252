/*
 * Search panel built on ModalSlide: a text field, a divider line and a list, with an optional
 * centred progress spinner. Subclasses say how to load items, which row layout and holder to use,
 * and how to react to typing. Loaded items go into data, which the list's adapter shares by
 * reference, so the add and remove helpers edit data and then notify the adapter. Tapping a row
 * passes its object to the caller's ListenerClick and closes the panel; scrolling to the end asks
 * for more items when pagination is on.
 */
package gal.xunta.transportepublico.activities.modals;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.activities.listFactory.ListenerClick;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.activities.listFactory.ScrollListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ModalSlideList<Element> extends ModalSlide implements ListenerClick, ScrollListener {

    protected ArrayList<Element> data;

    protected EditText editText;
    protected RecyclerTarsocView list;
    protected boolean pagination = false;
    protected ListenerClick listenerCellClick;
    protected LinearLayoutManager mLinearLayoutManager;
    protected ProgressBar progressBar;
    protected boolean show = false,more = false;

    protected int res;

    public ModalSlideList(Context context, ViewGroup parent, ListenerClick click, boolean pagination, int res) {
        super(context, parent);
        this.listenerCellClick = click;
        this.pagination = pagination;
        // Stored before initRecylerView because the field's hint is read from this string resource
        // there.
        this.res = res;
        initRecylerView();
    }

    protected void initRecylerView() {
        this.setBackgroundColor(getResources().getColor(R.color.grey_backgorund));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(linearLayout);
        // Layout params exist only after addView, so each child is added before its size is set.
        linearLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        linearLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        editText = new EditText(getContext());
        linearLayout.addView(editText);
        editText.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch);
        editText.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setHint(getResources().getString(res));
        editText.setSingleLine(true);
        editText.setHintTextColor(getResources().getColor(R.color.grey_dark_charts));
        int padding = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch_padding);
        editText.setPadding(padding,padding,padding,0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke is passed on to the subclass hook, which does nothing by
                // default.
                onSlideSearchFieldChanged(s,start,before,count);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        int margin = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch_margin);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch_margin_top);
        int marginSide = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch_margin_sides);

        View viewLine = new View(getContext());
        linearLayout.addView(viewLine);
        viewLine.getLayoutParams().height = 3;
        viewLine.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewLine.setBackgroundResource(R.color.colorPrimary);
        ((LinearLayout.LayoutParams)viewLine.getLayoutParams()).setMargins(15,0,15,10);

        list = new RecyclerTarsocView(getContext());
        linearLayout.addView(list);
        list.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        list.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams)list.getLayoutParams()).weight = 1;
        // This panel receives the list's scroll changes in onScrollChangedCoiasoft.
        list.setListener(this);

        mLinearLayoutManager = new LinearLayoutManager(this.getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * Must be called before showProgress or hiddenProgress, which use progressBar directly.
     */
    public void setProgrees(){
        progressBar = new ProgressBar(getContext());
        // Added to the panel itself, not the inner column, so the spinner is centred over the
        // list.
        addView(progressBar);
        progressBar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch);
        progressBar.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dimenedittextSearch);
        progressBar.setVisibility(GONE);
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).addRule(CENTER_IN_PARENT,TRUE);
    }

    public void showProgress(){
        progressBar.setVisibility(VISIBLE);
    }

    public void hiddenProgress(){
        progressBar.setVisibility(GONE);
    }

    @Override
    public void selectElement(Object t) {
        if(listenerCellClick != null){
            listenerCellClick.selectElement(t);
        }
        // The panel closes after every selection, even when no caller listener was given.
        dimiss();
    }

    protected void addElement(ArrayList<Element> data){
        // The first batch, or any batch when data is empty, becomes data itself and gets a new
        // adapter; later batches are appended. For example, addElement([a, b]) with data null sets
        // data to that list, then addElement([c]) makes it [a, b, c] and refreshes.
        if(this.data == null || this.data.isEmpty()) {
            this.data = data;
            setAdapter();
        }else {
            this.data.addAll(data);
            list.getAdapter().notifyDataSetChanged();
        }
    }

    abstract protected void findElements(int page);

    protected void setAdapter(){
        // Uses the fixed-layout adapter, so every row's view type is getLayoutCell().
        list.setAdapter(new RecyclerAdapter(getContext(),data,getLayoutCell()){
            @Override
            public HolderRecyclerView getInstanceHolder(View v) {
                HolderRecyclerView holderRecyclerView = createHolderRecylerView(v, getContext());
                // Each row reports taps to this panel, which forwards them through selectElement.
                holderRecyclerView.setListenerClick(ModalSlideList.this);
                return holderRecyclerView;
            }
        });
    }

    protected void onSlideSearchFieldChanged(CharSequence s,int start,int before,int count){

    }

    abstract protected HolderRecyclerView createHolderRecylerView(View v, Context _context);

    abstract protected int getLayoutCell();

    @Override
    public void onScrollChangedCoiasoft(int l, int t, int oldl, int oldt) {
        if(pagination && more) {
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // True once the last row is on screen. For example, 5 rows visible from position 15
            // out of 20 gives 20 >= 20, so findElements gets data.size(), here 20, as the offset
            // of the next page.
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                findElements(data.size());
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Each time the panel opens, a load starts from offset 0 and the search field takes focus.
        findElements(0);
        editText.requestFocus();
    }

    protected void removeListElement(Element element) {
        // The null check covers the time before the first addElement, when no adapter has been
        // set.
        if(data != null) {
            // The index is read before removal, since afterwards the element is no longer found.
            int index = data.indexOf(element);
            data.remove(element);
            list.getAdapter().notifyItemRemoved(index);
        }
    }

    protected void removeAllListElements() {
        if(data != null) {
            data.clear();
            list.getAdapter().notifyDataSetChanged();
        }
    }

    protected void addListElement(Element element) {
        if(data != null) {
            data.add(element);
            // The new element is last, so with 4 items after the add the inserted position is 3.
            list.getAdapter().notifyItemInserted(data.size() - 1);
        }
    }

    protected void addElementsArrayToList(List<Element> items) {
        if(data != null) {
            data.addAll(items);
            list.getAdapter().notifyDataSetChanged();
        }
    }

}

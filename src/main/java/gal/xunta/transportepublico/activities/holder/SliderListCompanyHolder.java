/*
 * Binds one transport operator into a list row that shows its name. On click, it hands the bound
 * operator to the click listener inherited from HolderRecyclerView instead of changing fragments
 * itself. The listener field is read when the click happens, so it only has to be set before the
 * user taps the row.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.model.Operator;

public class SliderListCompanyHolder extends HolderRecyclerView<Operator> {

    private static final String TAG ="SlderLstCompanyHolder" ;

    //variables
    private Operator data;

    //components
    private TextView nameCompany;

    //communication with others fragments
    private IComunicateFragments mCallbacks;

    private Context context;
    private LinearLayout parent;

    public SliderListCompanyHolder(View itemView, Activity activity) {
        super(itemView,activity);
        this.mCallbacks = (IComunicateFragments) this.getActivity();
        this.context = itemView.getContext();
    }


    @Override
    public void initComponent() {
        this.nameCompany = itemView.findViewById(R.id.nameCompany);
        this.parent = itemView.findViewById(R.id.company_names_list_cell_parent);
    }

    @Override
    public void setText(Operator operator) {
        this.data = operator;

        // A null operator, a null name or an empty name all clear the text, so the row never keeps
        // a name from an earlier bind.
        if(this.data != null && this.data.getName() !=null && !this.data.getName().isEmpty()) {

            this.nameCompany.setText(data.getName());
        }else{
            this.nameCompany.setText("");
        }

        this.parent.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(listenerClick!= null){

                    // This passes the operator from the latest bind, which may be null.
                    listenerClick.selectElement(data);
                }
            }
        });

    }

    @Override
    public Operator getData() {
        return this.data;
    }

}

/*
 * Creates and fills the list rows for contracts. The constructor ties the factory to its row
 * layout and item type. onViewHolderCreate wraps an inflated row in a ViewHolder that looks up its
 * four views once, and onViewHolderBind writes one contract into them. Every branch sets each
 * view's state, so a recycled row never shows values left from an earlier contract.
 */
package gal.xunta.transportepublico.tpgal.view.contracts;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteContract;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderFactorySuper;
import gal.xunta.transportepublico.tpgal.view.common.ViewHolderListener;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderFactoryContract extends ViewHolderFactorySuper<EntityRemoteContract, ViewHolderFactoryContract.ViewHolder> {

    /**
     * Protected, so only subclasses and this package, such as FragmentContracts, can create the
     * factory.
     */
    protected ViewHolderFactoryContract() {
        super(R.layout.tpgal_view_holder_contract, EntityRemoteContract.class);
    }

    @Override
    public ViewHolderFactoryContract.ViewHolder onViewHolderCreate(View view) {
        return new ViewHolderFactoryContract.ViewHolder(view);
    }

    @Override
    public void onViewHolderBind(ViewHolderFactoryContract.ViewHolder viewHolder, EntityRemoteContract item, ViewHolderListener listener) {
        if (item.isConsolidated()) {
            // SRC_IN paints the icon's shape in the primary color and drops its original colors.
            viewHolder.imageViewConsolidated.setColorFilter(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            viewHolder.imageViewConsolidated.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so code and name stay aligned whether or not the
            // contract is consolidated.
            viewHolder.imageViewConsolidated.setVisibility(View.INVISIBLE);
        }

        viewHolder.textViewContractCode.setText(item.getCode());
        viewHolder.textViewContractName.setText(item.getName());

        if (item.getOperator() != null) {
            // Null operator fields are skipped, so there are no blank lines: text "Op", address
            // null and phone "123" give "Op\n123", and all-null fields give an empty string.
            List<String> textsDetail = new ArrayList<>();
            if (item.getOperator().getText() !=null){
                textsDetail.add(item.getOperator().getText());
            }
            if (item.getOperator().getAddress() !=null){
                textsDetail.add(item.getOperator().getAddress());
            }
            if (item.getOperator().getPhone() !=null){
                textsDetail.add(item.getOperator().getPhone());
            }
            if (item.getOperator().getEmail() !=null){
                textsDetail.add(item.getOperator().getEmail());
            }
            if (item.getOperator().getWeb() !=null){
                textsDetail.add(item.getOperator().getWeb());
            }

            viewHolder.textViewOperatorDetail.setText(TextUtils.join("\n", textsDetail));
        } else {
            // Cleared, so a recycled row does not keep the previous contract's operator.
            viewHolder.textViewOperatorDetail.setText("");
        }
    }

    /**
     * Holds the row's views, looked up once at creation so each bind avoids further findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewConsolidated;
        private TextView textViewContractCode;
        private TextView textViewContractName;
        private TextView textViewOperatorDetail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewConsolidated = itemView.findViewById(R.id.imageViewConsolidated);
            textViewContractCode = itemView.findViewById(R.id.textViewContractCode);
            textViewContractName = itemView.findViewById(R.id.textViewContractName);
            textViewOperatorDetail = itemView.findViewById(R.id.textViewOperatorDetail);
        }
    }
}

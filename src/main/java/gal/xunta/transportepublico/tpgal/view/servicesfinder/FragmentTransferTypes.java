/*
 * Implements a collapsible selector with two choices, direct trip and with transfer. The selection
 * is held in the view model, so onViewCreated restores the label and the transfer information text
 * from it after recreation. Tapping or focusing the label opens the option list. Picking an option
 * runs select, which updates the label and the information text, collapses the list and notifies
 * the parent fragment when it implements Listener.
 */
package gal.xunta.transportepublico.tpgal.view.servicesfinder;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityTransferType;
import gal.xunta.transportepublico.tpgal.view.common.FragmentSuper;
import gal.xunta.transportepublico.tpgal.viewmodel.servicesfinder.ViewModelFragmentTransferTypes;

public class FragmentTransferTypes extends FragmentSuper<ViewModelFragmentTransferTypes> {

  /**
   * Implemented by the parent fragment and called on every select, including clear(), even when
   * the value has not changed.
   */
  interface Listener {
    public void onTransferTypeSelected(EntityTransferType entityTransferType);
  }

  private TextView textViewTitle;
  private TextView textViewTransferType;
  private TextView textViewTransferTypeWithTransferInformation;
  private LinearLayout linearLayoutTransferTypes;

  public FragmentTransferTypes() {
    super(ViewModelFragmentTransferTypes.class, R.layout.tpgal_fragment_transfer_types);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    this.textViewTitle = view.findViewById(R.id.textViewTitle);
    this.textViewTransferType = view.findViewById(R.id.textViewTransferType);
    this.textViewTransferTypeWithTransferInformation = view.findViewById(R.id.textViewTransferTypeWithTransferInformation);
    this.linearLayoutTransferTypes = view.findViewById(R.id.linearLayoutTransferTypes);

    // This assumes the view model always holds a non-null selected type. It restores the label
    // and the transfer information text after recreation.
    this.textViewTransferType.setText(this.getViewModel().selectedTransferType.getTextResourceId());
    this.textViewTransferTypeWithTransferInformation.setVisibility(
        this.getViewModel().selectedTransferType == EntityTransferType.withTransfer ? View.VISIBLE : View.GONE);
    // The list follows focus: it opens when the label gains focus and closes when focus moves to
    // another field.
    this.textViewTransferType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          FragmentTransferTypes.this.hideKeyboard();
        }
        FragmentTransferTypes.this.linearLayoutTransferTypes.setVisibility(
            hasFocus ? View.VISIBLE : View.GONE);
      }
    });

    // Clicking opens the list even when the label already has focus, which is a case where no
    // focus change fires.
    this.textViewTransferType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentTransferTypes.this.hideKeyboard();
        FragmentTransferTypes.this.linearLayoutTransferTypes.setVisibility(View.VISIBLE);
      }
    });

    TextView textViewTextTransferTypeDirectTrip = view.findViewById(R.id.textViewTextTransferTypeDirectTrip);
    textViewTextTransferTypeDirectTrip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentTransferTypes.this.select(EntityTransferType.directTrip);
      }
    });

    TextView textViewTextTransferTypeWithTransfer = view.findViewById(R.id.textViewTextTransferTypeWithTransfer);
    textViewTextTransferTypeWithTransfer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentTransferTypes.this.select(EntityTransferType.withTransfer);
      }
    });
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // When shown again the list starts collapsed, and the selected value is kept.
    if (!hidden) {
      this.linearLayoutTransferTypes.setVisibility(View.GONE);
    }
  }

  /**
   * The view model is updated before the parent is notified, so getSelectedTransferType already
   * returns the new value while the parent reacts.
   */
  private void select(EntityTransferType entityTransferType) {
    this.getViewModel().selectedTransferType = entityTransferType;
    this.textViewTransferType.setText(entityTransferType.getTextResourceId());
    this.textViewTransferTypeWithTransferInformation.setVisibility(
        entityTransferType == EntityTransferType.withTransfer ? View.VISIBLE : View.GONE);
    this.linearLayoutTransferTypes.setVisibility(View.GONE);
    if (this.getParentFragment() instanceof FragmentTransferTypes.Listener) {
      ((FragmentTransferTypes.Listener) this.getParentFragment()).onTransferTypeSelected(
          entityTransferType);
    }
  }

  @Override
  public void setTitle(int resourceId) {
    // Writes into this fragment's own title view, so it must be called after onViewCreated has
    // found that view.
    this.textViewTitle.setText(this.getString(resourceId));
  }

  public EntityTransferType getSelectedTransferType() {
    return this.getViewModel().selectedTransferType;
  }

  public void clear() {
    // Clearing means going back to direct trip and notifying the parent exactly as a user choice
    // would.
    this.select(EntityTransferType.directTrip);
  }
}

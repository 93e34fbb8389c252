/*
 * A form that either adds a new card or edits the alias of an existing one. An existing card
 * arrives as JSON under PARAM_CARD and is parsed with Gson in onCreate. With a card, the number is
 * shown read-only in groups of four, and the save button updates only the alias. Without a card,
 * save strips spaces, checks the alias, emptiness and the Luhn rule, and registers the card; on
 * success it clears the back stack and shows SummaryFragment. The activity toolbar is adjusted
 * while the fragment is shown: the menu button is hidden and the save button shown.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.model.Card;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.service.CardService;
import gal.xunta.transportepublico.service.IResponse;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.PreferencesUtils;
import gal.xunta.transportepublico.utils.Utils;

public class NewCardFragment extends Fragment {
    /**
     * The card type used here comes from the edited card, not from this key.
     */
    public static final String PARAM_CARD = "PARAM_CARD";
    public static final String PARAM_CARD_TYPE = "PARAM_CARD_TYPE";
    private IComunicateFragments mCallbacks;
    /**
     * The card as a JSON string, parsed into card with Gson in onCreate.
     */
    private String paramCard;

    /**
     * Non-null means edit mode, where the save button updates the alias instead of registering a
     * card.
     */
    private Card card;
    /**
     * Taken from the edited card in loadData. A value of 0 selects the xentenova image; any other
     * value selects the normal one.
     */
    private Integer paramCardType;
    private TextInputLayout tiAlias;
    private EditText etAlias;
    private TextInputLayout tiNumber;
    private EditText etNumber;
    private TextInputLayout tiNumberInactive;
    private EditText etNumberInactive;
    private ImageView ivCard;
    private TextView tvCardNumber;
    private String cardNumberFormatted;

    private ImageButton toolbarMenuButton=null;
    private ImageButton toolbarMenuButtonSave=null;

    public static NewCardFragment newInstance(String paramCard) {
        NewCardFragment fragment = new NewCardFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CARD, paramCard);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null && getArguments().containsKey(PARAM_CARD)) {
            paramCard = getArguments().getString(PARAM_CARD,null);
            // A null PARAM_CARD value makes Gson return null, leaving the fragment in create mode.
            card = new Gson().fromJson(paramCard, Card.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).changeTitle(card != null ? R.string.card_edit : R.string.new_card);
        }
        View view = inflater.inflate(R.layout.fragment_new_card, container, false);

        // These buttons belong to the activity, not to this view. They are toggled here, and the
        // menu button is restored in onDestroyView.
        toolbarMenuButton = (ImageButton) getActivity().findViewById(R.id.toolbar_menu_button);
        toolbarMenuButton.setVisibility(View.GONE);

        toolbarMenuButtonSave = (ImageButton) getActivity().findViewById(R.id.toolbar_menu_button_save);
        toolbarMenuButtonSave.setVisibility(View.VISIBLE);
        // Dispatches on card: editing changes only the alias, while creating validates and
        // registers the number.
        toolbarMenuButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(card!=null){
                    editCard();
                }
                else{
                    createCard();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up first because loadData writes into them.
        injectViews();
        loadData();
        if(card!=null){
            Metrics.sendCurrentScreen(this,"Edición tarjeta");
        }
        else{
            Metrics.sendCurrentScreen(this,"Nueva tarjeta");
        }
    }

    private void injectViews() {
        tvCardNumber = (TextView) getView().findViewById(R.id.fragment_new_card_tv_cardnumber);
        tiAlias = (TextInputLayout) getView().findViewById(R.id.fragment_new_card_ti_alias);
        tiNumber = (TextInputLayout) getView().findViewById(R.id.fragment_new_card_ti_number);
        tiNumberInactive = (TextInputLayout) getView().findViewById(R.id.fragment_new_card_ti_number_inactive);
        etAlias = (EditText) getView().findViewById(R.id.fragment_new_card_et_alias);
        etNumber = (EditText) getView().findViewById(R.id.fragment_new_card_et_number);
        etNumberInactive = (EditText) getView().findViewById(R.id.fragment_new_card_et_number_inactive);
        ivCard = (ImageView) getView().findViewById(R.id.fragment_new_card_iv_card);
    }

    private void loadData() {
        if (card!=null) {
            String num = card.getNumber();
            StringBuilder builder = new StringBuilder();
            // Adds a space before each index that is a non-zero multiple of 4. For example,
            // "1234567890123456" becomes "1234 5678 9012 3456", and a 10-digit number ends as
            // "1234 5678 90".
            for (int i = 0; i < num.length(); i++) {
                if(i % 4 == 0 && i != 0){
                    builder.append(" ");
                }
                builder.append(num.charAt(i));
            }
            cardNumberFormatted = builder.toString();

            // In edit mode the editable number field is hidden, and a disabled field shows the
            // formatted number instead, since only the alias can change.
            tiNumber.setVisibility(View.GONE);
            tiNumberInactive.setEnabled(false);
            tiNumberInactive.setVisibility(View.VISIBLE);
            etNumberInactive.setText(cardNumberFormatted);

            etAlias.setText(card.getAlias());
            paramCardType = card.getType();

            tvCardNumber.setVisibility(View.VISIBLE);
            tvCardNumber.setText(cardNumberFormatted);
        }
        // While paramCardType is null, the image from the layout is kept.
        if (paramCardType != null) {
            if (paramCardType==0) {
                ivCard.setImageResource(R.drawable.img_card_xentenova);
            }
            else {
                ivCard.setImageResource(R.drawable.img_card_normal);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (IComunicateFragments) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the loading indicator before dropping the callbacks. Responses that arrive later
        // find null and are ignored.
        mCallbacks.showLoading(false);
        mCallbacks = null;
    }

    private void createCard() {
        final String alias = etAlias.getText().toString();
        // Spaces are removed so that a number typed in groups of four is validated and sent as
        // plain digits.
        final String number = etNumber.getText().toString().replace(" ","");

        // Errors are cleared on every attempt and every check runs, so each field shows its
        // current problem. If both number checks fail, the later Luhn message replaces the
        // empty-number one.
        boolean valid = true;
        tiNumber.setEnabled(true);
        tiNumber.setError(null);
        tiAlias.setEnabled(true);
        tiAlias.setError(null);
        if(alias.isEmpty()){
            tiAlias.setError(getString(R.string.error_alias_card));
            valid = false;
        }
        if(number.isEmpty()){
            tiNumber.setError(getString(R.string.error_number_card));
            valid = false;
        }
        if(!Utils.validateCardLuhn(number)){
            tiNumber.setError(getString(R.string.error_number_card_luhn));
            valid = false;
        }
        if(valid){
            // Hides the soft keyboard from whichever view holds focus before the request starts.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            mCallbacks.showLoading(true);
            CardService.getInstance().register(number, alias, paramCardType, new IResponse() {
                @Override
                public void onSuccess(Object object) {
                    // mCallbacks is null once the fragment has detached, and the response is then
                    // ignored.
                    if (mCallbacks != null) {
                        mCallbacks.showLoading(false);
                        SummaryFragment summary = new SummaryFragment();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // popBackStack only queues a pop, so the count stays the same during the
                        // loop and one pop is queued per entry. This empties the back stack before
                        // the summary is shown with false.
                        for(int i =0; i< fm.getBackStackEntryCount();i++){
                            fm.popBackStack();
                        }
                        mCallbacks.onChangeFragment(summary,false);
                    }
                }

                @Override
                public void onFailed(ErrorResponse error) {
                    if (mCallbacks != null) {
                        mCallbacks.showLoading(false);
                        mCallbacks.onErrorMessage(error.getMessage(),null, null, Snackbar.LENGTH_LONG);
                    }
                }
            });
        }
    }

    private void editCard() {
        final String txtAlias = etAlias.getText().toString();
        boolean valid = true;
        tiAlias.setEnabled(true);
        tiAlias.setError(null);
        if(txtAlias.isEmpty()){
            tiAlias.setError(getString(R.string.error_alias_card));
            valid = false;
        }
        if(valid){
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            mCallbacks.showLoading(true);
            // The card is identified by its number, which cannot be edited on this screen.
            CardService.getInstance().update(card.getNumber(), txtAlias, new IResponse() {
                @Override
                public void onSuccess(Object object) {
                    if (mCallbacks != null) {
                        mCallbacks.showLoading(false);
                        // The local card copy gets the new alias and loadData reruns so the form
                        // shows it. The reload-cards preference flag is then raised.
                        card.setAlias(txtAlias);
                        loadData();
                        PreferencesUtils.setReloadCards(true);
                    }
                }

                @Override
                public void onFailed(ErrorResponse error) {
                    if (mCallbacks != null) {
                        mCallbacks.showLoading(false);
                        mCallbacks.onErrorMessage(error.getMessage(),null, null, Snackbar.LENGTH_LONG);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the activity menu button that onCreateView hid, before the view is torn down.
        if(toolbarMenuButton!=null){
            toolbarMenuButton.setVisibility(View.VISIBLE);
        }
        super.onDestroyView();
    }
}

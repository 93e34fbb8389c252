/*
 * Collects a suggestion (card number, company, bus stop, free text and an optional photo) and
 * sends it through CardService. Once the view exists, onActivityCreated wires the add-image and
 * send buttons and fills the number field's dropdown with the numbers of the cards kept in
 * PreferencesUtils. A picked image comes back in onActivityResult, where it is scaled, shown and
 * kept as a base64 JPEG string for the next send. saveData requires only the message and shows a
 * loading state that either response callback clears. mCallbacks is set in onAttach and nulled in
 * onDetach, and the response callbacks check it before acting.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.model.Card;
import gal.xunta.transportepublico.model.ErrorResponse;
import gal.xunta.transportepublico.service.CardService;
import gal.xunta.transportepublico.service.IResponse;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.ImagePicker;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento para enviar sugerencias.
 */
public class SuggestionFragment extends Fragment {

	/**
	 * Host callbacks for the loading indicator and error messages; null between onDetach and the
	 * next onAttach.
	 */
	private IComunicateFragments mCallbacks;
	private AutoCompleteTextView atvNumber;
	private EditText etCompany, etBusStop, etMessage;
	private ImageView imgSuggestion;
	private FrameLayout btnAdd;
	private Button btnSend;
	private boolean editionMode = false;
	/**
	 * Base64 text of the last picked image, or null when none was picked; each new pick overwrites
	 * it, so at most one image goes with a suggestion.
	 */
	private String imageString;
	private File imageFile;


	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is changed only when the host is MainActivity; other hosts keep their own
        // title.
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).changeTitle(R.string.suggestion);

        return inflater.inflate(R.layout.fragment_suggestion, container, false);
    }


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners and the card adapter are bound on every creation, restored ones included; the
		// screen metric is sent only when there is no saved state.
		injectViews();
		loadData();
		if(savedInstanceState == null) {
			Metrics.sendCurrentScreen(this, "Sugerencias");
		}
	}

    // Configuración de elementos do fragmento
	private void injectViews() {
		// getView is non-null here because onActivityCreated runs after onCreateView has returned
		// the inflated layout.
		atvNumber = (AutoCompleteTextView) getView().findViewById(R.id.fragment_suggestion_et_number);
		etCompany = (EditText) getView().findViewById(R.id.fragment_suggestion_et_company);
		etBusStop = (EditText) getView().findViewById(R.id.fragment_suggestion_et_busstop);
		etMessage = (EditText) getView().findViewById(R.id.fragment_suggestion_et_message);
		imgSuggestion = (ImageView) getView().findViewById(R.id.fragment_suggestion_iv_suggestion);

        //XESTIÓN DE IMAXES
		btnAdd = (FrameLayout) getView().findViewById(R.id.fragment_suggestion_fl_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImagePicker.setMinQuality(600, 600);
				ImagePicker.pickImage(SuggestionFragment.this, getString(R.string.pick_image));
			}
		});

		btnSend = (Button) getView().findViewById(R.id.fragment_suggestion_btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}



	/**
	 * Example: saved cards numbered "1" and "2" give the dropdown options "1" and "2" in stored
	 * order; with no saved JSON the field offers no suggestions.
	 */
	private void loadData() {
        // Números das tarxetas gardadas como suxestións de autocompletado
		String json = PreferencesUtils.getCards();
		if(json != null) {
			Type type = new TypeToken<List<Card>>(){}.getType();
			List<Card> list = new Gson().fromJson(json, type);
			List<String> aux = new ArrayList<String>();
			for(Card c : list) {
				aux.add(c.getNumber());
			}
			String[] options = new String[aux.size()];
			options = aux.toArray(options);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, options);
			atvNumber.setAdapter(adapter);
		}
	}

    // Validación e envío da suxestión
	private void saveData() {
		// Errors from an earlier attempt are cleared first, so only the problems of this attempt
		// are shown.
		atvNumber.setError(null);
		etCompany.setError(null);
		etBusStop.setError(null);
		etMessage.setError(null);

		String number = atvNumber.getText().toString();
		String company = etCompany.getText().toString();
		String busStop = etBusStop.getText().toString();
		String message = etMessage.getText().toString();

		// Only the message is checked, so focusView is non-null whenever cancel is true; number,
		// company and bus stop may be sent as empty strings.
		boolean cancel = false;
		View focusView = null;

		// Validación do formulario
		if (TextUtils.isEmpty(message)) {
			etMessage.setError(getString(R.string.error_field_required));
			focusView = etMessage;
			cancel = true;
		}

		if (cancel) {
			// Erro!
			focusView.requestFocus();
		} else {
			// Envíase a suxestión
			View view = getActivity().getCurrentFocus();
			// getCurrentFocus returns null when no view has focus, and then there is no keyboard
			// to hide.
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Both response callbacks switch loading off again, each only while mCallbacks is
			// still set.
			mCallbacks.showLoading(true);
			CardService.getInstance().sendSuggestion(number,company, busStop, message, imageString, new IResponse() {

				@Override
				public void onSuccess(Object data) {
					if(mCallbacks != null) {
						mCallbacks.showLoading(false);
						Toast.makeText(getActivity(), getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
						// Leaves the screen once the suggestion is accepted, the same as a back
						// press.
						getActivity().onBackPressed();
					}
				}

				@Override
				public void onFailed(ErrorResponse error) {
					if(mCallbacks != null) {
						mCallbacks.showLoading(false);
						mCallbacks.onErrorMessage(error.getMessage(), null, null, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (IComunicateFragments) activity;
		} catch (ClassCastException e) {
			// Rethrown with its own message so that a host that does not implement
			// IComunicateFragments fails at attach time rather than at first use.
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Hides any loading indicator left by a pending send before the reference is dropped; a
		// response that arrives later finds mCallbacks null and does nothing.
		mCallbacks.showLoading(false);
		mCallbacks = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Either a non-null intent or RESULT_OK is enough to continue; the null check below
		// filters out every case that yields no image.
		if (intent != null || resultCode == Activity.RESULT_OK) {
			Bitmap imageBitmap = ImagePicker.getImageFromResult(getActivity(), requestCode, resultCode, intent);
			// Null unless this is a picked image of the picker's request (not cancelled, readable)
			if (imageBitmap == null) {
				return;
			}
			// The scaled bitmap, not the picked one, is both displayed and encoded.
			imageBitmap = ImagePicker.scaleDown(imageBitmap, 800, false);
			imageFile = ImagePicker.getFileImageFromResult(getActivity(), requestCode, resultCode, intent);

			imgSuggestion.setImageBitmap(imageBitmap);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting; Base64.DEFAULT output includes line breaks,
			// and that text is what saveData sends as imageString.
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
		}
	}
}

/*
 * Builds the real-time schedule search screen, which finds stops by municipality, by address, by
 * typed name or by GPS, and finds lines by municipality or by operator. Tapping a picker field
 * opens a slide-up modal over this fragment's root view. For the municipality and operator
 * pickers, choosing an item fills a StopCriteria or LineCriteria, serializes it to JSON and asks
 * MainActivity to push SelectStationFragment or LinesListFragment with a back-stack entry. The
 * activity-owned info button is shared state: it is shown on create, hidden while a modal is open,
 * shown again by changeFragment, and detached when the fragment is hidden or its view destroyed.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.listFactory.ListenerClick;
import gal.xunta.transportepublico.activities.modals.ModalSlideListAddress;
import gal.xunta.transportepublico.activities.modals.ModalSlideListCities;
import gal.xunta.transportepublico.activities.modals.ModalSlideListCompanies;
import gal.xunta.transportepublico.activities.modals.ModalSlideListStopName;
import gal.xunta.transportepublico.model.CitiesResponse;
import gal.xunta.transportepublico.model.LineCriteria;
import gal.xunta.transportepublico.model.Operator;
import gal.xunta.transportepublico.model.StopCriteria;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.CitySearchTypeSlider;
import gal.xunta.transportepublico.utils.PreferencesUtils;

public class RealTimeScheduleFragment extends FragmentControlBack {

    /**
     * Each modal field stays null until its picker is first tapped, so every later use checks for
     * null first; a new tap replaces the previous instance.
     */
    private ModalSlideListCities citiesSlide = null;
    private ModalSlideListAddress addressSlide = null;
    private ModalSlideListStopName nameStopSlide = null;
    private ModalSlideListCompanies nameCompanySlide = null;
    /**
     * Belongs to the activity layout rather than this fragment's view, so the activity looks it up
     * and several screens can drive the same button.
     */
    private ImageButton imageButtonInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_time_schedule, container, false);

        // The inflated root doubles as the container the slide modals attach to; attachToRoot is
        // false above, so this is the fragment's own layout root.
        final ViewGroup parent = (ViewGroup) view;

        if (getActivity() instanceof MainActivity) {
            // Stays null when the host is not MainActivity, which is why changeFragment,
            // onHiddenChanged and onDestroyView guard against null.
            imageButtonInfo = (ImageButton) getActivity().findViewById(R.id.imageButtonInfoTpgal);
            imageButtonInfo.setVisibility(View.VISIBLE);
            setImageButtonInfoOnClickListener();
        }

        // The warning appears on every view creation until the user ticks the checkbox inside it,
        // which clears this preference on dismiss.
        if (PreferencesUtils.getShowRealTimeSchedulePilotWarning()) {
            showPilotPhaseWarning();
        }

        // buscador por concello
        EditText editTextConcello = view.findViewById(R.id.autocomplete_search_stop_concello);
        editTextConcello.setHint(getResources().getString(R.string.fragment_search_stops_concello_input));
        // A non-focusable field never takes input or raises the keyboard, so a tap just fires the
        // click listener and the field behaves like a button.
        editTextConcello.setFocusable(false);
        editTextConcello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any keyboard still open from the stop-name field before the modal slides
                // in.
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextConcello.getWindowToken(), 0);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).changeTitle(R.string.selectcitytitle);
                }
                // Choosing a city builds a stop criteria holding only the city id and passes the
                // city name along so the next screen can show it.
                citiesSlide = new ModalSlideListCities(getContext(), getActivity(), parent, new ListenerClick() {
                    @Override
                    public void selectElement(Object o) {
                        StopCriteria stopCriteria = new StopCriteria();
                        CitiesResponse cityResponseEntity = (CitiesResponse) o;
                        stopCriteria.setCityId(cityResponseEntity.getId());
                        onChangeFragment(SelectStationFragment.newInstance(StopCriteria.getGson().toJson(stopCriteria), cityResponseEntity.getName()), true);
                    }
                }, false, CitySearchTypeSlider.STOP);
                // Hidden while the modal is open; changeFragment makes it visible again when the
                // modal is closed through onBackPress or clearSearchModals.
                imageButtonInfo.setVisibility(View.GONE);
                citiesSlide.show();
            }
        });

        // buscador por direccion
        EditText editTextAddress = view.findViewById(R.id.autocomplete_search_stop_address);
        editTextAddress.setHint(getResources().getString(R.string.fragment_search_stops_address_input));
        editTextAddress.setFocusable(false);
        editTextAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextAddress.getWindowToken(), 0);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).changeTitle(R.string.selectcityaddress);
                }
                // The selection callback is empty, so picking an address here starts no navigation
                // of its own.
                addressSlide = new ModalSlideListAddress(getContext(), getActivity(), parent, new ListenerClick() {
                    @Override
                    public void selectElement(Object o) {
                    }
                }, false);
                imageButtonInfo.setVisibility(View.GONE);
                addressSlide.show();
            }
        });

        // buscador por nombre de la parada
        final EditText editTextStopName = view.findViewById(R.id.edit_text_search_stop_name);
        editTextStopName.setHint(getResources().getString(R.string.fragment_search_stops_name_input));
        editTextStopName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Needs at least four characters: "Lugo" (length 4) searches, while "Ous"
                    // (length 3) does nothing.
                    if (editTextStopName.getText().toString().length() > 3) {
                        StopCriteria stopCriteria = new StopCriteria();
                        stopCriteria.setName(editTextStopName.getText().toString());
                        onChangeFragment(SelectStationFragment.newInstance(StopCriteria.getGson().toJson(stopCriteria)), true);
                    }
                    // Returns true for any search action, even a too-short query, so the keyboard
                    // consumes the event; other actions return false and keep their default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        // buscador por gps
        Button searchButtonGPS = view.findViewById(R.id.search_stops_gps_button);
        searchButtonGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only MainActivity can run the permission check, so a GPS tap does nothing under
                // any other host.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).checkGPSPermissions();
                }
            }
        });

        // buscador por concello
        EditText editTextConcelloLines = view.findViewById(R.id.auto_complete_search_lines_concello);
        editTextConcelloLines.setHint(getResources().getString(R.string.fragment_search_lines_concello_input));
        editTextConcelloLines.setFocusable(false);
        editTextConcelloLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextConcelloLines.getWindowToken(), 0);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).changeTitle(R.string.selectcitytitle);
                }
                // Same city picker as the stop search, but in line mode; a choice builds a line
                // criteria holding only the city id and opens the line list titled with the city
                // name.
                citiesSlide = new ModalSlideListCities(getContext(), getActivity(), parent, new ListenerClick() {
                    @Override
                    public void selectElement(Object o) {
                        LineCriteria lineCriteria = new LineCriteria();
                        CitiesResponse citiesResponse = (CitiesResponse) o;
                        lineCriteria.setCityId(citiesResponse.getId());
                        onChangeFragment(LinesListFragment.newInstance(lineCriteria.dataToJson(), citiesResponse.getName()), true);
                    }
                }, false, CitySearchTypeSlider.LINE);
                imageButtonInfo.setVisibility(View.GONE);
                citiesSlide.show();

            }

        });

        // buscador por nombre de la compañía
        final EditText editTextCompanyName = view.findViewById(R.id.edit_text_search_lines_company);
        editTextCompanyName.setHint(getResources().getString(R.string.fragment_search_lines_company_input));
        editTextCompanyName.setFocusable(false);
        editTextCompanyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextConcelloLines.getWindowToken(), 0);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).changeTitle(R.string.selectcitycompany);
                }
                // A chosen operator becomes a line criteria holding only the operator id, with the
                // operator name passed on as the line list's title.
                nameCompanySlide = new ModalSlideListCompanies(getContext(), getActivity(), parent, new ListenerClick() {
                    @Override
                    public void selectElement(Object o) {
                        LineCriteria lineCriteria = new LineCriteria();
                        Operator operator = (Operator) o;
                        lineCriteria.setOperatorId(operator.getId());
                        onChangeFragment(LinesListFragment.newInstance(lineCriteria.dataToJson(), operator.getName()), true);
                    }
                }, false);
                imageButtonInfo.setVisibility(View.GONE);
                nameCompanySlide.show();
            }
        });

        // A saved state exists only when the view is rebuilt, so the screen metric is sent on
        // first creation and not again after recreation.
        if (savedInstanceState == null) {
            Metrics.sendCurrentScreen(this, "Horarios en tiempo real - Buscador");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the activity's state for this screen and re-shows the info button each time the
        // fragment comes back to the foreground.
        changeFragment();
    }

    @Override
    public boolean onBackPress() {

        // Checks the modals in a fixed order and closes only the first open one per press,
        // returning false; it returns true only when no modal was open.
        if (citiesSlide != null && citiesSlide.isShow()) {
            citiesSlide.dimiss();
            changeFragment();
            return false;
        }

        if (addressSlide != null && addressSlide.isShow()) {
            addressSlide.dimiss();
            changeFragment();
            return false;
        }

        if (nameStopSlide != null && nameStopSlide.isShow()) {
            nameStopSlide.dimiss();
            changeFragment();
            return false;
        }

        if (nameCompanySlide != null && nameCompanySlide.isShow()) {
            nameCompanySlide.dimiss();
            changeFragment();
            return false;
        }

        return true;
    }

    @Override
    public void clearSearchModals() {
        if (citiesSlide != null && citiesSlide.isShow()) {
            citiesSlide.dimiss();
        }

        if (addressSlide != null && addressSlide.isShow()) {
            addressSlide.dimiss();
        }

        if (nameStopSlide != null && nameStopSlide.isShow()) {
            nameStopSlide.dimiss();
        }

        if (nameCompanySlide != null && nameCompanySlide.isShow()) {
            nameCompanySlide.dimiss();
        }
        changeFragment();
    }

    /**
     * Navigation requests are silently dropped when the host is not MainActivity.
     */
    private void onChangeFragment(Fragment fragmentCall, boolean addBackStack) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onChangeFragment(fragmentCall, addBackStack);
        }
    }

    /**
     * Shared clean-up after a modal closes or the fragment resumes: resets the activity's state
     * and brings back the info button.
     */
    private void changeFragment() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).changeFragment();
        }

        if (imageButtonInfo != null) {
            imageButtonInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (imageButtonInfo != null) {
            // While hidden, the shared button is neither visible nor wired to this fragment's
            // dialog; showing the fragment again attaches a fresh listener.
            imageButtonInfo.setVisibility(hidden ? View.GONE : View.VISIBLE);
            if (!hidden) {
                setImageButtonInfoOnClickListener();
            } else {
                imageButtonInfo.setOnClickListener(null);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Hides the shared button and drops this fragment's listener, so the button no longer
        // opens this screen's dialog once the view is gone.
        if (imageButtonInfo != null) {
            imageButtonInfo.setVisibility(View.GONE);
            imageButtonInfo.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    private void setImageButtonInfoOnClickListener() {
        // Each tap builds a new information dialog; its accept button has no handler, so pressing
        // it only closes the dialog.
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.tpgal_generic_information)
                        .setMessage(R.string.fragment_real_time_schedule_message)
                        .setPositiveButton(R.string.tpgal_generic_accept, null)
                        .create();

                dialog.show();
            }
        });
    }

    /**
     * Inflated without a parent because the dialog supplies its own container through setView.
     */
    private void showPilotPhaseWarning() {
        View view = View.inflate(getContext(), R.layout.tpgal_dialog_real_time_schedule_pilot_warning, null);
        final CheckBox checkBoxDontShowAgain = view.findViewById(R.id.checkBoxDontShowAgain);

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.tpgal_generic_information)
                .setView(view)
                .setPositiveButton(R.string.tpgal_generic_accept, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Runs on any dismissal, whether accept, back or a tap outside, so the
                        // checkbox is read only once the dialog closes.
                        if (checkBoxDontShowAgain.isChecked()) {
                            PreferencesUtils.setShowRealTimeSchedulePilotWarning(false);
                        }
                    }
                })
                .create().show();
    }

}

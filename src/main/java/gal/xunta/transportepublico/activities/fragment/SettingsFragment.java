/*
 * Settings screen that lets the user choose between Spanish and Galician and reset the warning
 * messages. onCreateView inflates the layout and sets the MainActivity title. onViewCreated then
 * sets the toolbar title, and onActivityCreated calls injectViews, which finds the views, marks
 * the current language and attaches the click listeners. A language click saves the code through
 * PreferencesUtils, swaps the check marks and asks MainActivity to refresh with that code. The
 * reset button turns warnings back on and confirms with a toast.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.Locale;

public class SettingsFragment extends Fragment {

    private SharedPreferences myPrefs;
    private SharedPreferences.Editor editor;
    private RelativeLayout btnEs, btnGl;
    private ImageView imgCheckEs, imgCheckGl;
    private TextView txtLang;
    private IComunicateFragments mCallbacks;
    private String language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).changeTitle(R.string.settings);

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // injectViews relies on getView(), which is already set at this point because
        // onViewCreated runs before onActivityCreated.
        super.onActivityCreated(savedInstanceState);

        // Views are wired and listeners set on every creation, restored ones included; the screen
        // view is reported only when there is no saved state.
        injectViews();
        if (savedInstanceState == null) {
            Metrics.sendCurrentScreen(this, "Configuración");
        }
    }

    /**
     * Suppresses nullability warnings on getActivity() and getView(), which are non-null while the
     * fragment is attached and its view exists.
     */
    @SuppressWarnings("ConstantConditions")
    private void injectViews() {
        myPrefs = getActivity().getSharedPreferences("USER-PREFERENCES",
                Context.MODE_PRIVATE);
        editor = myPrefs.edit();

        btnEs = (RelativeLayout) getView().findViewById(R.id.fragment_configuracion_rl_es);
        btnGl = (RelativeLayout) getView().findViewById(R.id.fragment_configuracion_rl_gl);

        imgCheckEs = (ImageView) getView().findViewById(R.id.fragment_configuracion_iv_check_es);
        imgCheckGl = (ImageView) getView().findViewById(R.id.fragment_configuracion_iv_check_gl);

        txtLang = (TextView) getView().findViewById(R.id.fragment_configuracion_tv_lang);

        language = PreferencesUtils.getLanguage();

        // The comparison ignores case, and any stored value other than "es" marks Galician. Only
        // the matching check is made visible here; the other keeps the visibility set in the
        // layout.
        if (language.equalsIgnoreCase("es")) {
            imgCheckEs.setVisibility(View.VISIBLE);
        } else {
            imgCheckGl.setVisibility(View.VISIBLE);
        }


        btnEs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.changeLanguage("es");
                // After the change, the field records the default Locale's language rather than
                // the literal code that was chosen.
                language = Locale.getDefault().getLanguage();
                imgCheckEs.setVisibility(View.VISIBLE);
                imgCheckGl.setVisibility(View.GONE);
                // Reloads the label from its string resource after the language change.
                txtLang.setText(R.string.language);
                // The refresh only happens when the host is MainActivity; any other host just
                // shows the new check marks.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).refresh("es");

            }
        });
        btnGl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.changeLanguage("gl");
                language = Locale.getDefault().getLanguage();
                imgCheckEs.setVisibility(View.GONE);
                imgCheckGl.setVisibility(View.VISIBLE);
                txtLang.setText(R.string.language);

                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).refresh("gl");

            }
        });

        getView().findViewById(R.id.buttonResetWarnings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建一个一个Boolean类型true值放入SharedPreferences中
                PreferencesUtils.setShowWarnings(true);
                // The toast only confirms the change; no other screen state is updated.
                Toast.makeText(getContext(), R.string.tpgal_settings_reset_warnings_complete, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle();
    }


    //region FRAGMENTS
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement IComunicateFragments. The original
            // ClassCastException is replaced with one that carries a message.
            mCallbacks = (IComunicateFragments) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so it is not kept after the fragment is detached.
        mCallbacks = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    //endregion

    private void setTitle() {
        // Writes directly to MainActivity's toolbatTitle view; other hosts get no title change.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toolbatTitle.setText(R.string.settings);
        }
    }
}

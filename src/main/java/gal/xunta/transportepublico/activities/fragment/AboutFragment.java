/*
 * Shows the about screen. It sets the host title when the host is MainActivity, fills in the
 * version label, and reports the screen to metrics on first creation. A button opens the license
 * page in an external app. The host activity must implement IComunicateFragments, or attaching
 * fails.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;

public class AboutFragment extends Fragment {

    /**
     * Referencia al interfaz con el Activity.
     */
    private IComunicateFragments mCallbacks;

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only MainActivity hosts get the title change; other hosts still get the inflated layout.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).changeTitle(R.string.about);
        }
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Version
        TextView tvVersion = (TextView) getView().findViewById(R.id.fragment_about_tv_version);
        tvVersion.setText(getString(R.string.version_x, "2.3.4"));

        // savedInstanceState is null only on first creation, so a restore after rotation does not
        // report the screen again.
        if(savedInstanceState == null) {
            // Metrics.
            Metrics.sendCurrentScreen(this, "Acerca de");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a ClassCastException when the host does not implement the
            // interface.
            mCallbacks = (IComunicateFragments) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its old activity.
        mCallbacks = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Pulsaciones
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonFontAwesomeLicense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://fontawesome.com/license";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity returns null when no installed app can handle the intent, so
                // startActivity is skipped rather than throwing ActivityNotFoundException.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(i);
                }
            }
        });
    }
}

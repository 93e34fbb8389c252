/*
 * Shows the fragment_help layout, sets the MainActivity title when hosted there, and reports the
 * screen to metrics.
 */
package gal.xunta.transportepublico.activities.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.tpgal.view.common.metrics.Metrics;

/**
 * Help: a static text on how to use each part of the app.
 */
public class HelpFragment extends Fragment {

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).changeTitle(R.string.help);
        }
        // Only on first creation, so recreating the fragment after a configuration change does not
        // report the screen again.
        if (savedInstanceState == null) {
            Metrics.sendCurrentScreen(this, "Axuda");
        }
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}

/*
 * Shows the fragment_next_stops layout and does nothing else; newInstance stores whatever strings
 * it receives as a String array in the arguments Bundle under the key "args".
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class NextStopsFragment extends Fragment {

	/**
	 * Creates the fragment through the no-argument constructor and attaches the values as
	 * arguments, so they survive when the system recreates the fragment from its saved state.
	 */
	public static NextStopsFragment newInstance(String... args) {
		NextStopsFragment fragment = new NextStopsFragment();
		Bundle b = new Bundle();
		b.putStringArray("args", args);
		fragment.setArguments(b);
		return fragment;
	}

    /**
     * The framework recreates fragments through this constructor, so it has to stay public and
     * take no parameters.
     */
    public NextStopsFragment() {
        // Required empty public constructor
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// El Fragment mostrará ehera o layout que inflará
		return inflater.inflate(R.layout.fragment_next_stops, container, false);
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}

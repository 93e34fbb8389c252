/*
 * Reports the current screen to Firebase Analytics under the given name, using the runtime simple
 * class name of the activity or fragment as the screen class.
 */
package gal.xunta.transportepublico.tpgal.view.common.metrics;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Metrics {
    public static void sendCurrentScreen(final Activity activity, String screenName) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, activity.getClass().getSimpleName());
    }

    public static void sendCurrentScreen(final Fragment fragment, String screenName) {
        // Both calls go through the host activity, so call this only while the fragment is
        // attached to one.
        FirebaseAnalytics.getInstance(fragment.getActivity()).setCurrentScreen(fragment.getActivity(), screenName, fragment.getClass().getSimpleName());
    }
}

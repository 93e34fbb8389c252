package gal.xunta.transportepublico.activities.fragment;

import androidx.fragment.app.Fragment;

import gal.xunta.transportepublico.integrator.task.GetApiToken;
import gal.xunta.transportepublico.integrator.task.ListenerTask;

/**
 * Base of the screens that call the real-time (SAE) services: setLogin gets a new API token,
 * which GetApiToken stores for every SAE request, and then calls succesLogin, where a screen
 * sends or retries its request.
 */
public abstract class LoginFragment extends Fragment {

    protected void setLogin() {
        new GetApiToken(getContext(), new ListenerTask<String>() {
            @Override
            public void successTask(String token) {
                if (isAdded()) {
                    succesLogin();
                }
            }

            @Override
            public void failTask() {
            }

            @Override
            public void failLogin() {
            }
        }, false, null).execute();
    }

    protected void succesLogin() {
    }
}

/*
 * Declares the abstract fragment base whose subclasses must handle back presses and clear their
 * search modals.
 */
package gal.xunta.transportepublico.activities.fragment;

import androidx.fragment.app.Fragment;

abstract public class FragmentControlBack extends Fragment {

    abstract public boolean onBackPress();

    abstract public void clearSearchModals();
}

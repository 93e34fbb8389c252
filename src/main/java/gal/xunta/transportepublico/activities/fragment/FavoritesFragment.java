/*
 * Hosts a ViewPager of FragmentTabFavorite pages with a TabLayout bound to it, one page per entry
 * of TYPES. It also sets the MainActivity title when hosted there. Each page is created from its
 * type string. reload reaches the live pages through the child fragment manager and rebuilds their
 * tables.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.MainActivity;

/**
 * Favourites: one tab of favourite stops and one of favourite lines.
 */
public class FavoritesFragment extends Fragment {

    /**
     * Index-aligned with TITLES: position 0 is stops and 1 is lines. Both arrays must keep the
     * same length, since getCount reads only TYPES.
     */
    private static final String[] TYPES = {"stop", "line"};
    private static final int[] TITLES = {R.string.favorites_tab_stops, R.string.favorites_tab_lines};

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).changeTitle(R.string.favoritestitle);
        }
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        ViewPager viewPager = view.findViewById(R.id.fragment_favorites_pager);
        // The child manager makes the pages belong to this fragment. With this behaviour, only the
        // visible page is resumed and the other stays started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return FragmentTabFavorite.newInstance(TYPES[position]);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title comes from the string resource at the same index as the page's type.
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.fragment_favorites_tabs)).setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Reloads the tabs' lists, which may have changed while this screen was hidden.
     */
    public void reload() {
        // Only pages the manager holds at the moment are reloaded; a page not yet created is
        // skipped.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentTabFavorite) {
                ((FragmentTabFavorite) fragment).initTable();
            }
        }
    }
}

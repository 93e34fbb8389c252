/*
 * Shows the stored favorites of one type as a vertical list. The type comes from the factory's
 * first argument and is read from the arguments when the view is built. It is then passed to
 * FavoritesDao each time the fragment resumes, so the list is rebuilt from the database on every
 * return to the tab rather than kept in memory. Each row is bound by a HolderFavorite that
 * receives the host activity.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.holder.HolderFavorite;
import gal.xunta.transportepublico.activities.listFactory.RecyclerAdapter;
import gal.xunta.transportepublico.activities.listFactory.RecyclerTarsocView;
import gal.xunta.transportepublico.database.FavoritesDao;

import java.util.List;

/*
 * Pestana de favoritos
 * */
public class FragmentTabFavorite extends LoginFragment {

    /**
     * Filter passed to FavoritesDao; null until onCreateView reads it from the arguments.
     */
    public String type;
    private RecyclerTarsocView list = null;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Only vars[0] is used, stored under the "type" key.
     */
    public static FragmentTabFavorite newInstance(String... vars) {
        FragmentTabFavorite fr = new FragmentTabFavorite();
        Bundle bun = new Bundle();
        bun.putString("type", vars[0]);
        fr.setArguments(bun);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_favorite, container, false);

        initComponents(view);

        // Read after initComponents but before onResume, so initTable sees it set.
        type = getArguments().getString("type");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Inicializa o listado */
        initTable();
    }

    /*
    * Inicializando os compoñentes da vista
    * */
    public void initComponents(View view) {

        /* Listado de favoritos */
        list = (RecyclerTarsocView) view.findViewById(R.id.list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLinearLayoutManager);
    }

    /*
    * Inicializa o listado de favoritos
    * */
    public void initTable() {

        List<FavoritesDao.Favorite> mFavoriteEntries = FavoritesDao.getInstance().getFavorites(null, type);

        // With no favorites the adapter is replaced by an empty one, so removed favorites leave
        // the screen too.
        if (mFavoriteEntries != null && list != null) {

            // A new adapter is built on each call, so favorites added or removed on other screens
            // show up when the tab resumes.
            list.setAdapter(new RecyclerAdapter<HolderFavorite, FavoritesDao.Favorite>(getContext(), mFavoriteEntries,
                    R.layout.holder_favorites_list) {

                @Override
                public HolderFavorite getInstanceHolder(View view) {
                    return new HolderFavorite(view,
                            FragmentTabFavorite.this.getActivity());
                }
            });
        }
    }
}

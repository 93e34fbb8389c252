/*
 * Shows a saved favorite as a row with its name and an icon that tells a stop from a line. A tap
 * looks up the favorite's data through asynchronous tasks and then opens the matching details
 * screen through the hosting activity. A line opens from the line task's result. A stop opens from
 * one stop lookup, or, when a second id is saved, from two chained lookups whose results open as a
 * pair. Failed lookups leave the user on the current screen.
 */
package gal.xunta.transportepublico.activities.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.LineDetailsFragment;
import gal.xunta.transportepublico.activities.fragment.StopDetailsFragment;
import gal.xunta.transportepublico.activities.listFactory.HolderRecyclerView;
import gal.xunta.transportepublico.database.FavoritesDao;
import gal.xunta.transportepublico.integrator.task.GetLineTask;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchStopIdTask;
import gal.xunta.transportepublico.model.JourneyCriteria;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.Stop;

public class HolderFavorite extends HolderRecyclerView<FavoritesDao.Favorite> {

    private final static String TAG = "HolderFavorite";

    /**
     * Read once, after the superclass constructor. An activity that does not implement
     * IComunicateFragments throws ClassCastException here.
     */
    private IComunicateFragments mCallbacks = (IComunicateFragments)getActivity();

    private TextView nameStop;
    private LinearLayout parent;
    private ImageView icon;

    private FavoritesDao.Favorite data;

    private Context context;

    public HolderFavorite(@NonNull View itemView, Activity activity) {
        super(itemView, activity);
        this.context = itemView.getContext();
    }

    @Override
    public void initComponent() {
        nameStop = (TextView)itemView.findViewById(R.id.nameFavorite);
        parent = (LinearLayout) itemView.findViewById(R.id.favorites_list_cell_parent);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void setText(final FavoritesDao.Favorite data) {
        this.data = data;

        // A null favorite, a null name or an empty name clears the text, so a recycled row never
        // shows an earlier favorite's name.
        if (data == null || data.getName() == null || this.data.getName().isEmpty())
            this.nameStop.setText("");
        else
            this.nameStop.setText(this.data.getName());

        // Only the type "stop" gets the stop pin, and any other type or a null favorite gets the
        // other icon. A non-null favorite must have a non-null type, since equals is called on it.
        if (data != null && data.getType().equals("stop")){
            icon.setImageResource(R.drawable.pin_parada);
        } else {
            icon.setImageResource(R.drawable.frok);
        }


        // The listener captures the final data parameter, so a tap acts on the favorite of this
        // bind. A later bind replaces the listener.
        this.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row bound to no favorite does nothing on tap.
                if (data == null) {
                    return;
                }
                if (data.getType().equals("stop")) {
                    goToStop();
                } else {
                    goToLine();
                }
            }
        });

    }

    @Override
    public FavoritesDao.Favorite getData() {
        return data;
    }

    /**
     * Fetches the line by the favorite's id and opens its details. The criteria hold the line id
     * and, if the line has any directions, the first one's id. A result with a null id, or either
     * failure, leaves the screen unchanged.
     */
    private void goToLine() {
        GetLineTask task = new GetLineTask(getActivity(), new ListenerTask<Line>() {
            @Override
            public void successTask(Line line) {
                JourneyCriteria criteria = new JourneyCriteria();
                if (line.getId() != null) {
                    criteria.setLineId(line.getId());
                    if (line.getDirections() != null && !line.getDirections().isEmpty()){
                        criteria.setDirectionId(line.getDirections().get(0).getId());
                    }

                    final GsonBuilder builder = new GsonBuilder();
                    final Gson gson = builder.create();
                    String lineJson = gson.toJson(line);

                    // The callback is used without a null check here, unlike the taps in the other
                    // holders.
                    mCallbacks.onChangeFragment(LineDetailsFragment.newInstance(criteria.dataToJson(),lineJson), true);
                }
            }

            @Override
            public void failTask() {

            }

            @Override
            public void failLogin() {
            }
        });
        // The favorite's id must be non-null, and its string form is the task argument: an id of
        // 42 is passed as "42".
        task.execute(this.data.getId().toString());

    }

    private void goToStop() {
        // The callback reads the favorite tapped, even if the row is bound to another one by then.
        final FavoritesDao.Favorite favorite = data;
        // The first lookup uses aux1 as the stop id. Whether aux2 holds a second id then decides
        // between opening one stop and chaining a second lookup.
        SearchStopIdTask task = new SearchStopIdTask(getActivity(), new ListenerTask<Stop>() {
            @Override
            public void successTask(Stop stop) {
                if (favorite.getAux2() == null || favorite.getAux2().trim().isEmpty()){
                    final GsonBuilder builder = new GsonBuilder();
                    final Gson gson = builder.create();
                    String stopJson = gson.toJson(stop);
                    mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stopJson, null), true);
                } else {
                    auxSearchSeconfStop(stop, favorite.getAux2());
                }
            }

            @Override
            public void failTask() {

            }

            @Override
            public void failLogin() {

            }
        });
        // aux1 must be decimal integer text, for example "17" gives 17. Otherwise Integer.valueOf
        // throws NumberFormatException before the task starts.
        task.execute(Integer.valueOf(data.getAux1()));

    }

    /**
     * Looks up the paired stop whose id is aux2, the tapped favorite's getAux2. Failures leave the
     * user on the current screen.
     */
    private void auxSearchSeconfStop(final Stop stop1, String aux2){
        SearchStopIdTask task = new SearchStopIdTask(getActivity(), new ListenerTask<Stop>() {
            @Override
            public void successTask(Stop stop2) {
                // Links the second stop onto the first before serializing. Both JSON strings then
                // go to the details screen.
                stop1.setRelationShip(stop2);
                final GsonBuilder builder = new GsonBuilder();
                final Gson gson = builder.create();
                String stop1Json = gson.toJson(stop1);
                String stop2Json = gson.toJson(stop2);
                mCallbacks.onChangeFragment(StopDetailsFragment.newInstance(stop1Json, stop2Json), true);
            }

            @Override
            public void failTask() {

            }

            @Override
            public void failLogin() {

            }
        });
        // aux2 is parsed the same way and must be integer text. The caller only checked that it is
        // not blank.
        task.execute(Integer.valueOf(aux2));

    }

}

/*
 * Hosts the app's single fragment container, a left navigation drawer, a custom toolbar and a
 * slide-up map panel, and routes most screen changes through onChangeFragment, which records the
 * new screen in currentFragment. That field is shared state: showMapButton, changeFragment
 * (toolbar title), showMapData (what the map draws) and onBackPressed all dispatch on its runtime
 * type. The map opens when btnmap flips the show flag, and when the opening animation ends,
 * showMapData reads stops or a line from the current screen and draws them through MapHelper.
 * Tapping a marker's info window opens a stop-detail screen, first fetching the paired stop when
 * the tapped stop has one. The drawer's nearby-stops item runs the location permission check, then
 * takes a recent last-known fix or one network update, and ends by opening a stop search for those
 * coordinates.
 */
package gal.xunta.transportepublico.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.activities.components.CustomInfoWindowGoogleMap;
import gal.xunta.transportepublico.activities.fragment.AboutFragment;
import gal.xunta.transportepublico.activities.fragment.CardFragment;
import gal.xunta.transportepublico.activities.fragment.FavoritesFragment;
import gal.xunta.transportepublico.activities.fragment.FragmentControlBack;
import gal.xunta.transportepublico.activities.fragment.IComunicateFragments;
import gal.xunta.transportepublico.activities.fragment.LineDetailsFragment;
import gal.xunta.transportepublico.activities.fragment.LinesListFragment;
import gal.xunta.transportepublico.activities.fragment.MenuFragment;
import gal.xunta.transportepublico.activities.fragment.MovementsFragment;
import gal.xunta.transportepublico.activities.fragment.ProfileFragment;
import gal.xunta.transportepublico.activities.fragment.RealTimeScheduleFragment;
import gal.xunta.transportepublico.activities.fragment.RouteDetailsFragment;
import gal.xunta.transportepublico.activities.fragment.RouteDetailsStopFragment;
import gal.xunta.transportepublico.activities.fragment.SelectStationFragment;
import gal.xunta.transportepublico.activities.fragment.SettingsFragment;
import gal.xunta.transportepublico.activities.fragment.StopDetailsFragment;
import gal.xunta.transportepublico.activities.fragment.SuggestionFragment;
import gal.xunta.transportepublico.activities.fragment.SummaryFragment;
import gal.xunta.transportepublico.activities.help.HelpFragment;
import gal.xunta.transportepublico.integrator.task.ListenerTask;
import gal.xunta.transportepublico.integrator.task.SearchStopIdTask;
import gal.xunta.transportepublico.model.Line;
import gal.xunta.transportepublico.model.Location;
import gal.xunta.transportepublico.model.Stop;
import gal.xunta.transportepublico.model.StopCriteria;
import gal.xunta.transportepublico.tpgal.view.bookings.FragmentBookingsList;
import gal.xunta.transportepublico.tpgal.view.servicesfinder.FragmentServicesFinder;
import gal.xunta.transportepublico.tpgal.view.warning.FragmentWarnings;
import gal.xunta.transportepublico.tpgal.viewmodel.main.ViewModelActivityMain;
import gal.xunta.transportepublico.utils.MapHelper;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements IComunicateFragments, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Request code matched in onRequestPermissionsResult, so only the answer to this activity's
     * own location request starts the location lookup.
     */
    public static final int PERMISSION_REQUEST_CODE = 192;
    /**
     * Intent extra flag; when true, onCreate opens the summary screen with the movements screen on
     * top of it instead of the menu.
     */
    public static final String PARAM_FROM_NOTIFICATION="FROM-NOTIFICATION";
    /**
     * Key of the nested Bundle that carries the MapView's state from onSaveInstanceState back into
     * initMap.
     */
    public static final String BUNDLE_KEY_MAP_STATE = "mapData";

    private static final String TAG = "MainActivity";

    private ImageButton btnmap;

    /**
     * Anchor view for every snackbar made by onErrorMessage; it is the same view as mDrawer, both
     * looked up from main_container.
     */
    private DrawerLayout mainContainer;
    /**
     * Loading overlay that showLoading switches between VISIBLE and GONE.
     */
    private FrameLayout loadingContainer;

    /**
     * Last snackbar made by onErrorMessage, kept so that a screen change or the home button can
     * dismiss it.
     */
    private Snackbar snackbar;
    private Toolbar topToolBar;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Locale built by setLocale and reapplied in onConfigurationChanged.
     */
    private Locale locale;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * The drawer layout, looked up from the same view id as mainContainer; the toolbar menu button
     * opens it and every drawer item closes it.
     */
    DrawerLayout mDrawer;
    ActionBarDrawerToggle drawerToggle;
    private ActionBar actionBar;
    private ImageButton toolbarMenuButton = null;
    private ImageButton toolbarBackButton = null;
    public TextView toolbatTitle;
    private IComunicateFragments callback = null;
    private Activity activity =null;
    /**
     * Base context captured in onCreate and handed to SearchStopIdTask when a marker's paired stop
     * is fetched.
     */
    private Context context = null;
    /**
     * Screen most recently shown through onChangeFragment, or the visible container fragment found
     * after a back press; it decides the map button, the map contents, the toolbar title and back
     * handling.
     */
    private Fragment currentFragment = null;
    /**
     * Panel that holds the MapView; showMap and dimissMap slide it in and out.
     */
    private RelativeLayout modalMap;
    /**
     * True from the start of showMap until dimissMap; the map button toggle, onBackPressed and the
     * animation listener all read it.
     */
    private boolean show = false;
    protected MapView mMapView;
    /**
     * Assigned in onMapReady; null until the asynchronous map load completes, and the drawing
     * methods pass it on to MapHelper.
     */
    protected GoogleMap googleMap;
    private LocationManager locationManager = null;
    private LocationListener locationListenerGPS = null;
    /**
     * Search criteria reused across location lookups; created lazily on the first fix, after which
     * only its location is overwritten.
     */
    private StopCriteria criteria = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied before super.onCreate and setContentView so that the
        // layout and strings inflated below resolve in that language.
        setLocale(PreferencesUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A logout success from the view model restarts the activity through refresh.
        observeViewModel();
        this.callback = this;
        this.activity = this;
        this.context = this.getBaseContext();
        mainContainer = findViewById(R.id.main_container);
        loadingContainer = findViewById(R.id.loading_container);
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        toolbarMenuButton = findViewById(R.id.toolbar_menu_button);

        mDrawer = findViewById(R.id.main_container);


        NavigationView navigationView = findViewById(R.id.lateral_right_menu);
       // The profile and close items are looked up once here and captured by the drawer listener
       // below, which toggles them on each opening.
       final MenuItem itemProfile = navigationView.getMenu().findItem(R.id.menu_lateral_right_profile);
       final MenuItem itemClose = navigationView.getMenu().findItem(R.id.menu_lateral_right_close);

       mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
           @Override
           public void onDrawerStateChanged(int newState) {
               // The visibility is refreshed only while the drawer is settling and not yet open,
               // so it is set as the drawer starts to open.
               if (newState == DrawerLayout.STATE_SETTLING) {//opening drawer view
                   if (!mDrawer.isDrawerOpen(GravityCompat.START)) {
                       // A stored token counts as logged in; both items are shown only then and
                       // hidden otherwise.
                       boolean isLoggedIn = PreferencesUtils.getToken() != null;
                       itemProfile.setVisible(isLoggedIn);
                       itemClose.setVisible(isLoggedIn);
                   }
               }
           }
       });



        Bundle b = getIntent().getExtras();
        // From a notification, two transactions run: the summary replaces the container content,
        // then the movements screen is added over it, each on the back stack, so back leaves
        // movements for summary. These bypass onChangeFragment, so currentFragment stays null and
        // the toolbar title is not set here.
        if(b!=null && b.getBoolean(PARAM_FROM_NOTIFICATION, false)) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.container, new SummaryFragment(), "fragment_one").addToBackStack("fragment_one").commit();
            fm.beginTransaction().add(R.id.container, new MovementsFragment(), "fragment_two").addToBackStack("fragment_two").commit();
        }else{
            // The TO_SUMMARY extra opens the summary screen; any other launch, including one with
            // no extras at all, opens the menu.
            if(b!=null && b.getBoolean("TO_SUMMARY", false)) {
                this.onChangeFragment(new SummaryFragment(), true);
            }else{
                this.onChangeFragment(new MenuFragment(), true);
            }
        }


        setSupportActionBar(toolbar);
        // Stored for onChangeActionBar and onChangeActionTheme; it exists only after
        // setSupportActionBar above.
        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        drawerToggle = setupDrawerToggle();
        // Registering the toggle as a drawer listener lets it follow each open and close of the
        // drawer.
        mDrawer.addDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Most items open their screen with a back stack entry. Three act
                        // differently: close logs out through the view model, next stops starts
                        // the location flow, and recharge opens the summary only with a stored
                        // token, otherwise launching LoginActivity. An id matched by no case only
                        // closes the drawer.
                        switch (menuItem.getItemId()) {
                            case  R.id.menu_lateral_right_close:
                                getViewModel().logout();
                                break;
                            case R.id.menu_lateral_right_init:
                                MenuFragment menuFragment = new MenuFragment();
                                changeFragmentFromMenu(menuFragment, true);
                                break;
                            case R.id.menu_lateral_right_next_stops:
                                checkGPSPermissions();
                                break;
                            case R.id.menu_lateral_right_recharge:
                                if(PreferencesUtils.getToken()!=null) {
                                    SummaryFragment summaryFragment = new SummaryFragment();
                                    changeFragmentFromMenu(summaryFragment, true);
                                }else{
                                    Intent i = new Intent();
                                    i.setClass(MainActivity.this, LoginActivity.class);
                                    activity.startActivity(i);
                                }
                                break;
                            case R.id.menu_lateral_right_real_time_schedule:
                                RealTimeScheduleFragment realTimeScheduleFragment = new RealTimeScheduleFragment();
                                changeFragmentFromMenu(realTimeScheduleFragment, true);
                                break;
                            case R.id.menu_lateral_right_warnings:
                                FragmentWarnings fragmentWarnings = new FragmentWarnings();
                                changeFragmentFromMenu(fragmentWarnings, true);
                                break;
                            case R.id.menu_lateral_right_favorites:
                                FavoritesFragment favoritesFragment = new FavoritesFragment();
                                changeFragmentFromMenu(favoritesFragment, true);
                                break;
                            case R.id.menu_lateral_right_settings:
                                SettingsFragment settingsFragment = new SettingsFragment();
                                changeFragmentFromMenu(settingsFragment, true);
                                break;
                            case R.id.menu_lateral_right_help:
                                HelpFragment helpFragment = new HelpFragment();
                                changeFragmentFromMenu(helpFragment, true);
                                break;
                            case R.id.menu_lateral_right_suggestions:
                                SuggestionFragment suggestionFragment = new SuggestionFragment();
                                changeFragmentFromMenu(suggestionFragment, true);
                                break;
                            case R.id.menu_lateral_right_profile:
                                ProfileFragment profileFragment = new ProfileFragment();
                                changeFragmentFromMenu(profileFragment, true);
                                break;
                            case R.id.menu_lateral_right_services_finder:
                                FragmentServicesFinder fragmentServicesFinder = new FragmentServicesFinder();
                                changeFragmentFromMenu(fragmentServicesFinder, true);
                                break;
                            case R.id.menu_lateral_right_bookings:
                                FragmentBookingsList fragmentBookingsList = new FragmentBookingsList();
                                changeFragmentFromMenu(fragmentBookingsList, true);
                                break;
                            case R.id.menu_lateral_right_about:
                                AboutFragment aboutFragment = new AboutFragment();
                                changeFragmentFromMenu(aboutFragment, true);
                                break;
                        }
                        // The drawer closes after any item, matched or not, and the event is
                        // reported as consumed.
                        mDrawer.closeDrawers();
                        return true;
                    }
                });


        toolbarMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the drawer opens, a FragmentControlBack screen clears its search modals
                // and the keyboard is hidden, so neither is left over the drawer.
                clearFragmentsSearchSlide();
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(toolbarMenuButton.getWindowToken(), 0);
                mDrawer.openDrawer(Gravity.LEFT);
            }
        });
        toolbarBackButton = findViewById(R.id.toolbar_back_button);
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button takes the same path as the system back key, including
                // closing an open map first.
                onBackPressed();
            }
        });


        modalMap = findViewById(R.id.modalMap);
        // The saved state is passed on so the MapView can restore its own state from the nested
        // bundle.
        initMap(savedInstanceState);
        btnmap =findViewById(R.id.btnmap);
        btnmap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The show flag decides whether a tap opens or closes the map panel.
                if (show) {
                     dimissMap();
                } else {
                    showMap();
                }
            }
        });



        }

    private ViewModelActivityMain getViewModel() {
        // ViewModelProviders keeps one instance per activity, so the logout call in the drawer and
        // the observer in observeViewModel share the same view model.
        return ViewModelProviders.of(this).get(ViewModelActivityMain.class);
    }

    private void observeViewModel(){
        // Fires when the view model posts a logout success; the activity is restarted in the
        // stored language so login-dependent items rebuild.
        getViewModel().resultLogoutSuccess.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable final Void user) {
              refresh(PreferencesUtils.getLanguage());
            }
        });
    }

    public void showMapData() {
        // All markers are cleared first, then the content is chosen from the type of
        // currentFragment: a station search list, a pair of stop details, or a line with its stops
        // and an optional selected stop. Any other screen leaves the map empty. Called when the
        // opening animation of the map panel ends.
        MapHelper.removeMarks(googleMap);
        if(currentFragment instanceof SelectStationFragment){
            SelectStationFragment fragment = ((SelectStationFragment) currentFragment);
            printStops(fragment.getSearchResponse());
        }else{
            if(currentFragment instanceof StopDetailsFragment){
                StopDetailsFragment fragment = ((StopDetailsFragment) currentFragment);
                printStopDetail((fragment.getStop1()), (fragment.getStop2()), (fragment.selectedFirst()));
            }else{
                if(currentFragment instanceof RouteDetailsStopFragment){
                    RouteDetailsStopFragment fragment = ((RouteDetailsStopFragment) currentFragment);
                    printLine((fragment.getLine()), (fragment.getStops()), (fragment.getStop()));
                }else{
                    if(currentFragment instanceof RouteDetailsFragment){
                        RouteDetailsFragment fragment = ((RouteDetailsFragment) currentFragment);
                        printLine((fragment.getLine()), (fragment.getStops()), null);
                    }
                }
            }
        }
    }

    public void printStops(List<Stop> listStops){
        // A null or empty list draws nothing and leaves the camera where it is.
        if(listStops!=null && !listStops.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int stopCount = 0;
            for (Stop s : listStops) {
                // Only stops with a location and both coordinates are drawn, all unhighlighted.
                // Example: three stops where one lacks a latitude give two markers and bounds
                // spanning those two.
                if(s!=null && s.getLocation()!=null && s.getLocation().getLatitude()!=null && s.getLocation().getLongitude()!=null) {
                    LatLng latLng = MapHelper.drawPoint(googleMap, s.getLocation().getLatitude().doubleValue(), s.getLocation().getLongitude().doubleValue(), s.getName(), s, false);
                    builder.include(latLng);
                    stopCount++;
                }
            }
            // LatLngBounds.Builder.build throws when no point was included, so the camera moves
            // only when at least one stop was drawn.
            if(stopCount>0) {
                MapHelper.moveCameraToSeveralPoints(googleMap, builder.build());
            }
        }
    }

    /**
     * Exactly one of the two stops is drawn highlighted: the first when firstSelected is true, the
     * second when it is false. As in printStops, the camera moves only when a stop was drawn.
     */
    public void printStopDetail(Stop stop1, Stop stop2, boolean firstSelected){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int stopCount = 0;
        // Each stop is drawn only when it has a location and both coordinates; a missing stop just
        // leaves its side out of the bounds.
        if (stop1 != null && stop1.getLocation() != null && stop1.getLocation().getLatitude() != null && stop1.getLocation().getLongitude() != null) {
            LatLng latLng = MapHelper.drawPoint(googleMap, stop1.getLocation().getLatitude().doubleValue(),
                    stop1.getLocation().getLongitude().doubleValue(), stop1.getName(), stop1, firstSelected);
            builder.include(latLng);
            stopCount++;
        }
        if (stop2 != null && stop2.getLocation() != null && stop2.getLocation().getLatitude() != null && stop2.getLocation().getLongitude() != null) {
            LatLng latLng = MapHelper.drawPoint(googleMap, stop2.getLocation().getLatitude().doubleValue(),
                    stop2.getLocation().getLongitude().doubleValue(), stop2.getName(), stop2, !firstSelected);
            builder.include(latLng);
            stopCount++;
        }
        if(stopCount>0) {
            MapHelper.moveCameraToSeveralPoints(googleMap, builder.build(),300);
        }
    }

    public void printLine(Line line, List<Stop> stops, Stop stopSelected){
        LatLngBounds.Builder bldr = new LatLngBounds.Builder();
        BitmapDescriptorFactory.fromResource(R.drawable.placeholder);
        Log.d(TAG, "onMapReady: Drawing Map");
        PolylineOptions pathOptions = null;
        // Marker icons follow position: the first drawn stop is green; a later stop whose id
        // matches stopSelected is dark blue; the last stop of the list is red; the rest use the
        // default pin. The first test runs before the selection test, so a selected first stop
        // stays green. Example: four stops with the third selected give green, default, dark blue,
        // red.
        if(stops!=null && stops.size()>0) {
            pathOptions = new PolylineOptions();
            pathOptions.width(10);
            pathOptions.visible(true);
            pathOptions.color(getResources().getColor(R.color.colorPrimary));
            int i = 0;
            for(Stop p : stops) {
                // Stops without a location or a coordinate are skipped, and the counter i advances
                // only for stops that were drawn.
                if(p.getLocation()!=null && p.getLocation().getLongitude()!=null && p.getLocation().getLatitude()!=null){
                    LatLng latLng= null;
                    if(i==0){
                        latLng = MapHelper.drawPoint(googleMap, p.getLocation().getLatitude().doubleValue(),
                                p.getLocation().getLongitude().doubleValue() , p.getName(), R.drawable.pin_parada_green, p, true);
                    }else{
                        if(stopSelected!=null && stopSelected.getId()!=null && stopSelected.getId().intValue()==p.getId().intValue()){
                            latLng = MapHelper.drawPoint(googleMap, p.getLocation().getLatitude().doubleValue(),
                                    p.getLocation().getLongitude().doubleValue() , p.getName(), R.drawable.pin_parada_darkblue, p, true);
                        }else {
                            if (i == stops.size() - 1) {
                                latLng = MapHelper.drawPoint(googleMap, p.getLocation().getLatitude().doubleValue(),
                                        p.getLocation().getLongitude().doubleValue(), p.getName(), R.drawable.pin_parada_red, p, true);
                            } else {
                                latLng = MapHelper.drawPoint(googleMap, p.getLocation().getLatitude().doubleValue(),
                                        p.getLocation().getLongitude().doubleValue(), p.getName(), R.drawable.pin_parada, p, true);

                            }
                        }
                    }
                    bldr.include(latLng);
                    // Drawn stops are also chained into a polyline in list order; it is used only
                    // when the line has no route definition.
                    pathOptions.add(latLng);
                    i++;
                }
            }
        }
        // When the line carries a route definition, that geometry is drawn and supplies the camera
        // bounds; otherwise the polyline through the stops is used. Stop markers are drawn in both
        // cases.
        if(line!=null && line.getRouteDefinition()!=null && !line.getRouteDefinition().isEmpty()){
            PolylineOptions pathOptionsLine = new PolylineOptions();
            LatLngBounds.Builder bldrLine = new LatLngBounds.Builder();
            pathOptionsLine.width(10);
            pathOptionsLine.visible(true);
            pathOptionsLine.color(getResources().getColor(R.color.colorPrimary));
            for(Location l : line.getRouteDefinition()) {
                // Route coordinates go through floatValue before being widened back to double for
                // LatLng.
                LatLng latLng= new LatLng(l.getLatitude().floatValue(), l.getLongitude().floatValue());
                pathOptionsLine.add(latLng);
                bldrLine.include(latLng);
            }
            MapHelper.drawRoute(googleMap, bldrLine.build(), getResources().getColor(R.color.colorPrimary), pathOptionsLine);
        }else {
            // Stops without a location add no point, and bounds can't be built from none.
            if(pathOptions != null && !pathOptions.getPoints().isEmpty()) {
                MapHelper.drawRoute(googleMap, bldr.build(), getResources().getColor(R.color.colorPrimary), pathOptions);
            }
        }
    }



    protected void initMap(Bundle bundle) {
        // The MapView is created from the nested bundle under BUNDLE_KEY_MAP_STATE, which is null
        // on a first launch, and resumed at once. Maps initialization errors are only printed, so
        // getMapAsync still runs and onMapReady on this activity later receives the map.
        mMapView = findViewById(R.id.mapView);
        Bundle mapViewBundle = null;
        if (bundle != null)
            mapViewBundle = bundle.getBundle(BUNDLE_KEY_MAP_STATE);
        mMapView.onCreate(mapViewBundle);
        mMapView.onResume();
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(this);
    }

    /**
     * The rest of the MapView lifecycle is forwarded here; its state is saved under
     * BUNDLE_KEY_MAP_STATE, where initMap reads it back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is created in onCreate, so it exists by the time any of these lifecycle
        // callbacks run.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity's own super calls, mirroring resume,
        // which runs after super.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state lives in its own nested bundle; an existing one is reused, otherwise a new
        // one is attached to outState before the MapView writes into it.
        Bundle mapViewBundle = outState.getBundle(BUNDLE_KEY_MAP_STATE);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(BUNDLE_KEY_MAP_STATE, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    private void changeFragmentFromMenu(Fragment fragment, Boolean addBackStack) {
        // Thin wrapper used by the drawer items; the Boolean is unboxed when passed on.
        onChangeFragment(fragment, addBackStack);
    }


    @Override
    public void onChangeFragment(Fragment fragment, boolean addBackStack) {
        // The toolbar is reset, the new screen recorded as current and the map button updated
        // before the transaction, so this state already reflects the new screen while the commit
        // is still pending.
        this.setCommonToolbarButtons();
        this.currentFragment = fragment;
        showMapButton();
        if(this.snackbar!=null){
            this.snackbar.dismiss();
        }
        // Close the keyboard
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // The token comes from the decor view's root, so the keyboard is hidden whichever view
        // holds focus.
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        FragmentManager fm = getSupportFragmentManager();
        if(addBackStack) {
            // With a back stack and a screen already shown, the old one is hidden rather than
            // removed and the new one added over it in a single transaction named after the old
            // class; back then reverses both and shows the old screen in its existing state. An
            // empty container, or no back stack, uses a plain replace.
            Fragment fOld = fm.findFragmentById(R.id.container);
            if(fOld==null){
                fm.beginTransaction().replace(R.id.container, fragment).commit();
            }else {
                fm.beginTransaction().hide(fOld).addToBackStack(fOld.getClass().getName()).add(R.id.container, fragment).commit();
            }
        }else{
            fm.beginTransaction().replace(R.id.container, fragment).commit();
        }

    }

    @Override
    public void onChangeActionBar(Integer iconId, String title, String subtitle, boolean icon) {
        // Title and subtitle are set as given, with a primary-colour background and no elevation;
        // a null iconId hides the home icon, otherwise that icon is shown.
        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(icon);
        if(iconId!=null) {
            actionBar.setIcon(iconId);
            actionBar.setDisplayShowHomeEnabled(true);
        }else{
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onChangeActionTheme(int actionBarColor, int statusBarColor) {
        // The same colour drawable is used as both the normal and the stacked background, with
        // elevation removed.
        ColorDrawable colorDrawable = new ColorDrawable(actionBarColor);
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setStackedBackgroundDrawable(colorDrawable);
        actionBar.setElevation(0);
    }


    @Override
    public void onErrorMessage(String text, String buttonText, View.OnClickListener listener, int length) {
        // Each call replaces the stored snackbar, and length is passed to Snackbar.make as its
        // duration.
        snackbar = Snackbar.make(mainContainer, text, length);
        // The action button is added only when both its text and its listener are given.
        if (buttonText != null && listener != null) {
            snackbar.setAction(buttonText, listener);
        }
        snackbar.show();
    }

    @Override
    public void showLoading(boolean visible) {
        if(visible){
            loadingContainer.setVisibility(View.VISIBLE);
        }else{
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up item dismisses any snackbar, then goes back the same way as the system back
        // key; it returns false rather than reporting the item consumed.
        if(id==android.R.id.home){
            if(snackbar!=null){
                snackbar.dismiss();
            }
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, mDrawer,topToolBar,  R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    }

    @Override
    public void onBackPressed() {
        // An open map is closed first and nothing else happens. Otherwise a FragmentControlBack
        // screen may consume the press by returning false from onBackPress. Failing that, the
        // default handling pops the back stack or finishes the activity, and the visible fragment
        // in the container becomes current, with its title and buttons refreshed by
        // changeFragment.
        FragmentManager fm=getSupportFragmentManager();
        if(show){
            dimissMap();
        }else{
            if (currentFragment != null && currentFragment instanceof FragmentControlBack
                    &&!((FragmentControlBack)currentFragment).onBackPress()) {
                // the fragment has handled the back press
            } else {
                super.onBackPressed();
                List<Fragment> fl = fm.getFragments();
                if(fl!=null){
                    // Each visible fragment in the container is made current in turn, so the last
                    // one in the manager's list is the one that stays current.
                    for(Fragment f: fl){
                        if(f!=null && f.isVisible() && f.getId()== R.id.container){
                            currentFragment = f;
                            changeFragment();
                        }
                    }
                }
            }
        }
    }

    private void setCommonToolbarButtons() {

        // The title view is stored here; changeFragment leaves the title alone while this field is
        // still null.
        toolbatTitle = ((TextView) findViewById(R.id.toolbar_title));
        toolbatTitle.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.toolbar_title_short)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.tollbar_edition_layout)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.toolbar_menu_button_save)).setVisibility(View.GONE);
        toolbarMenuButton.setVisibility(View.VISIBLE);
        // hideToolbarButtons also hides btnmap, which is why onChangeFragment calls showMapButton
        // after this method.
        hideToolbarButtons();
    }


    /**
     * The map button shows on the screens whose results showMapData draws.
     */
    private void showMapButton() {
        // btnmap shows only on the four screen types whose data showMapData can draw; every other
        // screen hides it.
        findViewById(R.id.btnmap).setVisibility(currentFragment instanceof SelectStationFragment || currentFragment instanceof StopDetailsFragment
                || currentFragment instanceof RouteDetailsStopFragment || currentFragment instanceof RouteDetailsFragment ? View.VISIBLE : View.GONE);
    }

    private void clearFragmentsSearchSlide() {
        // Only FragmentControlBack screens have search modals to clear; other screens are left as
        // they are.
        if (currentFragment instanceof FragmentControlBack) {
            ((FragmentControlBack) currentFragment).clearSearchModals();
        }
    }


    public void showMap() {
        // The flag is set before the animation starts, so the listener keeps the panel visible
        // and, when the slide-up ends, draws the map data.
        show = true;
        Animation a = AnimationUtils.loadAnimation(this, R.anim.showmodalup);
        a.setAnimationListener(new AnimationListenerModal());
        //no repeat
        a.setRepeatCount(0);
        modalMap.setVisibility(View.VISIBLE);
        modalMap.startAnimation(a);

    }
    public void dimissMap(){
        // The panel stays visible while sliding down; the listener sets it GONE at the end because
        // the flag is now false.
        show = false;
        Animation a = AnimationUtils.loadAnimation(this,R.anim.closemodaldown);
        a.setAnimationListener(new AnimationListenerModal());
        //no repeat
        a.setRepeatCount(0);
        modalMap.startAnimation(a);
    }

    /**
     * Shared by both the opening and closing animations; it reads show at callback time, not at
     * the time the animation began.
     */
    public class AnimationListenerModal implements Animation.AnimationListener {

        public AnimationListenerModal(){
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if(show){
                modalMap.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The end of a closing animation hides the panel, and the end of an opening one fills
            // the map with the current screen's data.
            if(!show){
                modalMap.setVisibility(View.GONE);
            }else{
               showMapData();
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
       // The map gets a style from a raw resource, custom info windows and this activity as the
       // info-window click handler; the my-location layer is enabled only if fine location is
       // granted at this moment.
       this.googleMap = googleMap;
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.stylemap));
        this.googleMap.setInfoWindowAdapter(new CustomInfoWindowGoogleMap(this));
        this.googleMap.setOnInfoWindowClickListener(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    public void changeFragment(){
        // Used after a back press: toolbar extras are hidden, the map button re-evaluated and the
        // title chosen from the type of the current screen. Returning to favorites also reloads
        // its list, and any unmatched type falls back to the app name.
        hideToolbarButtons();
        showMapButton();
        if(this.currentFragment!=null && toolbatTitle!=null){
            if(currentFragment instanceof RealTimeScheduleFragment){
                toolbatTitle.setText(R.string.fragment_menu_real_time_schedule_text);
            }else{
                if(currentFragment instanceof SelectStationFragment){
                    SelectStationFragment fragment = ((SelectStationFragment)this.currentFragment);
                    if(fragment.getCriteria()!=null){
                        // Criteria type 1 titles a city search with the fragment's second title
                        // appended, type 3 a search by name; type 2, any other value and null
                        // criteria all use the nearby title.
                        switch (fragment.getCriteria().getType()) {
                            case 1:
                                toolbatTitle.setText(getResources().getString(R.string.selectionstopcity)+" "+((SelectStationFragment)this.currentFragment).getSecondTitle());
                                break;
                            case 2:
                                toolbatTitle.setText(R.string.selectionstopnear);
                                break;
                            case 3:
                                toolbatTitle.setText(R.string.selectionstopname);
                                break;
                            default:
                                toolbatTitle.setText(R.string.selectionstopnear);
                                break;
                        }
                    }else{
                        toolbatTitle.setText(R.string.selectionstopnear);
                    }
                }else{
                    if(currentFragment instanceof StopDetailsFragment){
                        toolbatTitle.setText(R.string.detailstoptitle);
                    }else{
                        if(currentFragment instanceof RouteDetailsStopFragment){
                            toolbatTitle.setText(R.string.detailroutetitle);
                        }else{
                            if(currentFragment instanceof RouteDetailsFragment){
                                toolbatTitle.setText(R.string.detailroutetitle);
                            }else {
                                if (currentFragment instanceof FavoritesFragment) {
                                    toolbatTitle.setText(R.string.favoritestitle);
                                    ((FavoritesFragment) currentFragment).reload();
                                } else {
                                    if (currentFragment instanceof LinesListFragment) {
                                        toolbatTitle.setText(getResources().getString(R.string.linefrom) + " " + ((LinesListFragment) currentFragment).getSecondTitle());
                                    } else {
                                        if (currentFragment instanceof LineDetailsFragment) {
                                            toolbatTitle.setText(R.string.selectjourneytitle);
                                        } else {
                                            if (currentFragment instanceof SummaryFragment) {
                                                toolbatTitle.setText(R.string.fragment_menu_recharge_text);
                                            } else {
                                                if (currentFragment instanceof CardFragment) {
                                                    toolbatTitle.setText(R.string.card);
                                                } else {
                                                    if (currentFragment instanceof MovementsFragment) {
                                                        toolbatTitle.setText(R.string.refunds_pending_lowercase);
                                                    } else {
                                                        if (currentFragment instanceof ProfileFragment) {
                                                            toolbatTitle.setText(R.string.profile);
                                                        } else {
                                                            if (currentFragment instanceof SuggestionFragment) {
                                                                toolbatTitle.setText(R.string.suggestion);
                                                            } else {
                                                                if (currentFragment instanceof HelpFragment) {
                                                                    toolbatTitle.setText(R.string.help);
                                                                } else {
                                                                    if (currentFragment instanceof AboutFragment) {
                                                                        toolbatTitle.setText(R.string.about);
                                                                    } else {
                                                                        if (currentFragment instanceof SettingsFragment) {
                                                                            toolbatTitle.setText(R.string.settings);
                                                                        } else {
                                                                            toolbatTitle.setText(R.string.app_name);
                                                                        }

                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

  //When we click the info window of the marks
    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The map is closed first. Outside stop details, the marker's Stop tag is serialized and
        // the detail screen opened with lines JSON from its relationship when present. Without one
        // but with a coupleId, SearchStopIdTask fetches the paired stop, and its result becomes
        // the second argument; task or login failure opens the screen with null. Inside stop
        // details, the tapped stop is selected instead.
        dimissMap();
        if(!(currentFragment instanceof  StopDetailsFragment)) {
            if(marker.getTag()!=null && marker.getTag() instanceof Stop) {
                Gson gson = new GsonBuilder().create();
                String stopsJson = gson.toJson((Stop) marker.getTag());
                String linesJson = null;
                // Set when the asynchronous task will open the screen itself, so it is not also
                // opened synchronously below.
                boolean loading = false;
                if(((Stop) marker.getTag()).getRelationShip()!=null){
                    linesJson = new GsonBuilder().create().toJson(((Stop) marker.getTag()).getRelationShip());
                }else{
                    if(((Stop) marker.getTag()).getCoupleId()!=null){
                      new SearchStopIdTask(context, new ListenerTask<Stop>() {
                            @Override
                            public void successTask(Stop stop) {
                                // The marker tag is read again inside the callback, which runs
                                // after the task completes.
                                String stopsJson = new GsonBuilder().create().toJson((Stop) marker.getTag());
                                String linesJson = new GsonBuilder().create().toJson(stop);
                                onChangeFragment(StopDetailsFragment.newInstance(stopsJson, linesJson), true);
                            }

                            @Override
                            public void failTask() {
                                String stopsJson = new GsonBuilder().create().toJson((Stop) marker.getTag());
                                String linesJson = null;

                                onChangeFragment(StopDetailsFragment.newInstance(stopsJson, linesJson), true);
                            }

                            @Override
                            public void failLogin() {
                                String stopsJson = new GsonBuilder().create().toJson((Stop) marker.getTag());
                                String linesJson = null;
                                onChangeFragment(StopDetailsFragment.newInstance(stopsJson, linesJson), true);
                            }
                        }).execute(new Integer[]{((Stop)marker.getTag()).getCoupleId()});
                        loading = true;
                    }
                }
                if(!loading) {
                    onChangeFragment(StopDetailsFragment.newInstance(stopsJson, linesJson), true);
                }
            }
        }else{
            if(marker.getTag()!=null && marker.getTag() instanceof Stop){
                ((StopDetailsFragment)currentFragment).selectStop(((Stop)marker.getTag()).getId());
            }
        }
    }

    public void changeTitle(int id){
        ((TextView)findViewById(R.id.toolbar_title)).setText(id);
    }


    /**
     * On Android M and later, without the permission, a rationale dialog is shown if one is due;
     * otherwise permission is requested directly. The location lookup runs at once when permission
     * is already granted, else from onRequestPermissionsResult once it is granted.
     */
    public void checkGPSPermissions() {
        // Below Android M, or with fine location already granted, the lookup runs at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // A rationale dialog is shown when the platform says one is due; its allow button
            // makes the same request as the direct branch, and cancel just closes it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                MaterialDialog.Builder aux = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.gps_permission_title))
                        .content(getResources().getString(R.string.gps_permission_text))
                        .positiveText(getResources().getString(R.string.allow))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            ActivityCompat.requestPermissions(MainActivity.this,
                                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                    PERMISSION_REQUEST_CODE);
                                        }
                                    }
                        ).negativeText(getResources().getString(R.string.cancel))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.cancel();
                                        }
                                    }
                        ).cancelable(false);
                MaterialDialog rationaleDialog = aux.build();
                rationaleDialog.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            getActualGPSLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The lookup starts only for this activity's request code with the first result granted; a
        // denial or an empty result does nothing.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getActualGPSLocation();
        }
    }

    //Searches stops near the current location, asking to enable GPS if it is off
    private void getActualGPSLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, a dialog offers the location settings screen. With it on and
        // permission granted, a GPS fix under two minutes old is used, else a passive fix under
        // two minutes old, else one network-provider update delivered to the listener. Every path
        // ends in searchStopsByGPS.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Receives the single network update requested below and stores its coordinates in
            // criteria before searching.
            locationListenerGPS = new LocationListener() {
                @Override
                public void onLocationChanged(final android.location.Location location) {
                    Log.d(TAG, "onLocationChanged: GPS:  Latitude:" + location.getLatitude() + " | Longitude:" + location.getLongitude());

                    final Location l = new Location();
                    // Each coordinate goes from double to float through its string form, so
                    // Float.parseFloat rounds it to the nearest float.
                    l.setLatitude(Float.parseFloat(String.valueOf(location.getLatitude())));
                    l.setLongitude(Float.parseFloat(String.valueOf(location.getLongitude())));
                    if (criteria == null) {
                        criteria = new StopCriteria();
                    }
                    criteria.setLocation(l);
                    searchStopsByGPS();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==android.content.pm.PackageManager.PERMISSION_GRANTED ) {
                android.location.Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                android.location.Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                // 2 * 60 * 1000 is 120000 ms. Example: a GPS fix taken 90 seconds ago is used,
                // while one taken three minutes ago falls through to the passive fix.
                if (gpsLocation != null &&  (gpsLocation.getTime() >= (Calendar.getInstance().getTimeInMillis() - (2 * 60 * 1000)))) {
                    final Location l = new Location();
                    l.setLatitude(Float.parseFloat(String.valueOf(gpsLocation.getLatitude())));
                    l.setLongitude(Float.parseFloat(String.valueOf(gpsLocation.getLongitude())));
                    if (criteria == null) {
                        criteria = new StopCriteria();
                    }
                    criteria.setLocation(l);
                    searchStopsByGPS();
                } else if (passiveLocation != null &&  (passiveLocation.getTime() >=(Calendar.getInstance().getTimeInMillis() - (2 * 60 * 1000)))) {
                    final Location l = new Location();
                    l.setLatitude(Float.parseFloat(String.valueOf(passiveLocation.getLatitude())));
                    l.setLongitude(Float.parseFloat(String.valueOf(passiveLocation.getLongitude())));
                    if (criteria == null) {
                        criteria = new StopCriteria();
                    }
                    criteria.setLocation(l);
                    searchStopsByGPS();
                } else {
                    Log.d(TAG, "getActualGPSLocation: Getting GPS Location");
                    // A null looper makes the callback arrive on the calling thread's looper.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                            locationListenerGPS, null);
                }
            }
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this)
                    .title(getResources().getString(R.string.error))
                    .content(getResources().getString(R.string.error_no_gps))
                    .positiveText(getResources().getString(R.string.settings))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }
                    ).negativeText(getResources().getString(R.string.cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.cancel();
                        }
                    }
                    ).cancelable(false);
            MaterialDialog gpsDialog = builder.build();
            // create is called before show only on Lollipop and later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                gpsDialog.create();
            }
            gpsDialog.show();
        }
    }

    private void searchStopsByGPS() {
        // The stop search opens with the criteria as JSON only when both coordinates are set;
        // otherwise only an error is logged.
        if(criteria!=null && criteria.getLocation()!=null && criteria.getLocation().getLongitude()!=null &&
                criteria.getLocation().getLatitude()!=null){
            onChangeFragment(SelectStationFragment.newInstance(this.criteria.dataToJson()), true);
        }else{
            Log.e(TAG, " searchStopsByGPS: Criteria GPS: NULL Criteria fields");
        }
    }

    public void setLocale(Context context, String lang) {
        // The language code becomes the JVM default locale and is written into the given context's
        // configuration, updated with the base context's display metrics.
        Configuration config = context.getResources().getConfiguration();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    public void setLocale(String lang) {
        // Both the base and the application context are updated, so resources read through either
        // resolve in the chosen language.
        setLocale(getBaseContext(), lang);
        setLocale(getApplicationContext(), lang);
    }

    public void refresh(String lang) {
        // The locale is applied, then a new instance is started and this one finished; the new
        // onCreate applies the stored language again before inflating.
        setLocale(lang);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Reapply the selected locale
        Configuration config = getBaseContext().getResources().getConfiguration();

        // Incoming configuration changes can carry another locale, so the one kept by setLocale is
        // written back before super handles the change.
        Locale.setDefault(locale);
        config.locale = locale;
        super.onConfigurationChanged(newConfig);
    }


        public void dismissSnackbar(){
        // Safe to call before any snackbar exists; it does nothing then.
        if(snackbar!=null) {
           snackbar.dismiss();
        }
    }


    public void hideToolbarButtons(){
        // Hides btnmap and the other toolbar action buttons; a screen that needs one must show it
        // again after a screen change.
        findViewById(R.id.btnmap).setVisibility(View.GONE);
        findViewById(R.id.imageButtonInfoTpgal).setVisibility(View.GONE);
        findViewById(R.id.imageButtonMapTpgal).setVisibility(View.GONE);
        findViewById(R.id.imageButtonFilterTpgal).setVisibility(View.GONE);
        findViewById(R.id.imageButtonCancelBookingTpgal).setVisibility(View.GONE);
        findViewById(R.id.imageButtonScheduleBookingTpgal).setVisibility(View.GONE);
        findViewById(R.id.tollbar_edition_layout).setVisibility(View.GONE);
        findViewById(R.id.toolbar_menu_button_save).setVisibility(View.GONE);
    }
}

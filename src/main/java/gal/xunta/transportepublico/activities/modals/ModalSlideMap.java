/*
 * Shows a full-screen map panel that slides up over a parent view and slides down to hide. The
 * constructor attaches the panel to the parent, then builds it hidden with a MapView inside. The
 * show and dimiss methods set the show flag and play an animation. The animation listener reads
 * that flag when the animation ends and hides the view only if the panel is closing.
 */
package gal.xunta.transportepublico.activities.modals;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import gal.xunta.transportepublico.R;

public class ModalSlideMap extends RelativeLayout implements OnMapReadyCallback {




    /**
     * Target state of the panel. It is set before each animation starts, so the end-of-animation
     * listener knows whether to hide the view.
     */
    private boolean show = false;

    private MapView map;

    protected ViewGroup parent;







    public ModalSlideMap(Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
        // The panel must be added to the parent before initRelativeLayout runs: addView gives the
        // child default layout params, and getLayoutParams() there would otherwise return null.
        this.parent.addView(this);

        initRelativeLayout();
    }


    /**
     * Sets the panel and its MapView to fill their parents. The panel starts GONE until show() is
     * called.
     */
    protected void initRelativeLayout(){
        setBackgroundResource(R.color.colorPrimary);

        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;

        setVisibility(GONE);



        map = new MapView(getContext());
        // Added before its layout params are read, for the same reason as the panel itself in the
        // constructor.
        addView(map);
        map.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        map.getLayoutParams().width  = ViewGroup.LayoutParams.MATCH_PARENT;

        // The MapView needs its lifecycle forwarded before it draws or calls onMapReady.
        map.onCreate(null);
        map.onResume();
        // onMapReady on this object is called once the map is available.
        map.getMapAsync(this);

    }



    /**
     * Makes the view visible and brings it to the front before the slide-up animation starts, so
     * the animation is drawn above the parent's other children.
     */
    public void show(){
        show = true;
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.showmodalup);
        slideUpAnimation.setAnimationListener(new AnimationListenerModal());
        slideUpAnimation.setRepeatCount(0);
        setVisibility(VISIBLE);
        bringToFront();
        startAnimation(slideUpAnimation);
    }

    /**
     * Leaves the view visible while the slide-down animation plays; the listener sets GONE at the
     * end.
     */
    public void dimiss(){
        show = false;
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.closemodaldown);
        slideDownAnimation.setAnimationListener(new AnimationListenerModal());
        slideDownAnimation.setRepeatCount(0);
        startAnimation(slideDownAnimation);
    }

    public boolean isShow() {
        return show;
    }


    /**
     * Called when the map is ready; centers the camera on a fixed position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Fixed coordinates with zoom level 13, applied at once through moveCamera, without
        // animation.
        LatLng sydney = new LatLng(-33.867, 151.206);
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(sydney,13);
        googleMap.moveCamera(center);



    }



    /**
     * Listener da animación do modal. Oculta a vista ao rematar a animación de peche.
     */
    public class AnimationListenerModal implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If show() is called again while the closing animation runs, show is true at its end
            // and the panel stays visible.
            if (!show) {
                setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }





}

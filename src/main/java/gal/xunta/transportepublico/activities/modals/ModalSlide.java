/*
 * Full-size panel that adds itself to a given parent, starts hidden, and slides in and out with
 * the show and close animations. The show flag set before each animation decides, in the animation
 * callbacks, whether the panel becomes visible at the start or is hidden and detached from its
 * parent at the end.
 */
package gal.xunta.transportepublico.activities.modals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import gal.xunta.transportepublico.R;

public class ModalSlide extends RelativeLayout implements Animation.AnimationListener {

    protected ViewGroup parent;

    /**
     * Records whether the last call was show or dimiss, for the animation callbacks to read.
     */
    private boolean show = false;

    public ModalSlide(Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
        // Added before initRelativeLayout because getLayoutParams returns null until the view has
        // a parent.
        this.parent.addView(this);
        initRelativeLayout();

    }

    protected void initRelativeLayout(){
        this.setBackgroundResource(R.color.colorPrimary);
        this.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        setVisibility(GONE);
    }

    public void show(){
        show = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.showmodal);
        animation.setAnimationListener(this);
        animation.setRepeatCount(0);
        startAnimation(animation);
    }

    public void dimiss(){
        show = false;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.closemodal);
        animation.setAnimationListener(this);
        animation.setRepeatCount(0);
        startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if(show){
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(!show){
            setVisibility(View.GONE);
            // After a close animation ends the panel is no longer in parent.
            parent.removeView(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public boolean isShow() {
        return show;
    }
}

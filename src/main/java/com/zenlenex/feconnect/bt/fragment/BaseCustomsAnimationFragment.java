/*
 * Loads the transition animation that the fragment framework asks for and delays its start by a
 * configurable offset. It attaches a listener that sends the animation's start and end to four
 * hooks, which do nothing here and which subclasses can override. The enter and exit delays are
 * read each time an animation is created, so they must be set before the transition runs. If the
 * animation resource cannot be loaded, null is returned: no custom animation plays and none of the
 * hooks are called.
 */
package com.zenlenex.feconnect.bt.fragment;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Overrides the onCreateAnimation method and uses it to set
 * the life cycle callbacks on the animation task, so subclasses are notified
 * when their entering/exiting animations start and end.
 */
public class BaseCustomsAnimationFragment extends Fragment {

    /**
     * Start offset in milliseconds for entering animations; the default of 0 starts the animation
     * without delay.
     */
    private long mEnterAnimDelay = 0;
    private long mExitAnimDelay = 0;

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        try {
            // When no animation is set for the transaction, nextAnim is 0, and loading resource id
            // 0 throws Resources.NotFoundException, which the catch below handles.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The enter flag from the enclosing call is captured, so one listener type can
                    // serve both directions.
                    if (enter) {
                        preEnterAnimation();
                    } else {
                        preExitAnimation();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        postEnterAnimation();
                    } else {
                        postExitAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // For example, with mEnterAnimDelay set to 300, an entering animation is offset by 300
            // ms while an exiting one uses mExitAnimDelay.
            if (enter) {
                anim.setStartOffset(mEnterAnimDelay);
            } else {
                anim.setStartOffset(mExitAnimDelay);
            }
            return anim;
        } catch (Resources.NotFoundException e) {
            // Null tells the framework there is no custom animation, so the pre and post hooks are
            // skipped for this transition.
            return null;
        }
    }

    /**
     * Hook for subclasses to react to the entering animation's start event.
     */
    protected void preEnterAnimation() {
    }

    protected void postEnterAnimation() {
    }

    protected void preExitAnimation() {
    }

    protected void postExitAnimation() {
    }

    /**
     * Takes effect only for animations created after the call.
     */
    public void setEnterAnimDelay(long mEnterAnimDelay) {
        this.mEnterAnimDelay = mEnterAnimDelay;
    }

    public void setExitAnimDelay(long mExitAnimDelay) {
        this.mExitAnimDelay = mExitAnimDelay;
    }

}

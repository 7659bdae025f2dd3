/*
 * Forwards animator lifecycle events to a spring animator, with behaviour chosen by an action
 * code. Action 1 reports the start. On end, action 0 sets the spring state's value to
 * Float.MAX_VALUE and applies it, while every other action reports the finish.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import motion.SpringAnimator;
import motion.SpringState;

public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final int action;
    public final SpringAnimator spring;

    public AnimatorStateListener(SpringAnimator spring, int action) {
        this.action = action;
        this.spring = spring;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (this.action) {
            default:
                // Actions other than 1 only run the adapter's own start handling.
                super.onAnimationStart(animation);
                return;
            case 1:
                this.spring.onAnimationStarted();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.action) {
            default:
                this.spring.onAnimationFinished();
                return;
            case 0:
                SpringState state = this.spring.getState();
                state.value = Float.MAX_VALUE;
                this.spring.applyState(state);
        }
    }
}

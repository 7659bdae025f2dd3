/*
 * Runs once just before the next frame, calling the behavior's s method with the dependent
 * component and the view, but only while the behavior's a field still equals the state expected
 * when the listener was registered.
 */
package app.ui.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expandable.ExpandableComponent;

public final class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View view;
    public final int expectedState;
    public final ExpandableComponent dependent;

    public ExpandPreDrawListener(ExpandableBehavior behavior, View view, int expectedState, ExpandableComponent dependent) {
        this.behavior = behavior;
        this.view = view;
        this.expectedState = expectedState;
        this.dependent = dependent;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing itself first keeps the listener from running on later frames.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        ExpandableBehavior behavior = this.behavior;
        // Only reacts while the behavior is still in the state it was scheduled for
        if (behavior.a == this.expectedState) {
            // The dependent is cast to FloatingActionButton, so anything else passed in throws
            // here.
            behavior.s((View) this.dependent, this.view, ((FloatingActionButton) this.dependent).u.a, false);
        }

        // Returning false cancels drawing of this frame.
        return false;
    }
}

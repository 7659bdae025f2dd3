/*
 * Turns a horizontal fling on QuickPrintActivity into a call to its toggleShortcutMode, in either
 * direction.
 */
package app.ui.handlers;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import za.co.rallator.renvivo.activity.QuickPrintActivity;
import za.co.rallator.renvivo.dto.ShortcutKey;

public final class QuickPrintGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final QuickPrintActivity activity;

    public QuickPrintGestureListener(QuickPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        try {

            // Flings that move more than 250 px vertically are ignored, so mostly vertical swipes
            // never toggle.
            if (Math.abs(event1.getY() - event2.getY()) > 250) return false;
            // A toggle needs more than 120 px of horizontal travel and more than 200 px/s of
            // horizontal speed; a 150 px swipe at 300 px/s toggles.
            if (event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200) {
                ShortcutKey shortcutKey = QuickPrintActivity.selectedKey;
                activity.toggleShortcutMode();
            } else if (event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                ShortcutKey shortcutKey = QuickPrintActivity.selectedKey;
                activity.toggleShortcutMode();
            }
        } catch (Exception e) {
            // Any exception is logged and the fling is otherwise ignored.
            ShortcutKey shortcutKey = QuickPrintActivity.selectedKey;
            Log.d("QuickPrintActivity", e.getMessage());
            Log.e("QuickPrintActivity", "Error on Fling");
        }
        // Returns false in every case, so the fling is never reported as consumed.
        return false;
    }
}

package androidx.appcompat.widget;

import android.view.MotionEvent;
import android.view.View;

import za.co.rallator.renvivo.activity.QuickPrintActivity;

/**
 * The screens' touch listeners, one case per id.
 */
public final class ScreenTouchListener implements View.OnTouchListener {
    public final int id;
    public final Object host;

    public ScreenTouchListener(Object host, int id) {
        this.id = id;
        this.host = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (id) {
            case 1:
                // QuickPrintActivity's hotkey grid and network flipper: touches go to the gesture
                // detector, whose fling toggles between the two modes.
                return ((QuickPrintActivity) host).gestureDetector.onTouchEvent(event);
            default:
                return false;
        }
    }
}

package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This OnTouchListener passes touches outside the
 * dialog's content on to the dialog.
 */
public final class DialogOutsideTouchListener implements View.OnTouchListener {
    /**
     * Used to place the synthesized event one pixel beyond the slop. For example, a slop of 16
     * gives the location (-17, -17).
     */
    public final int touchSlop;
    public final Dialog dialog;
    public final int left;
    public final int top;


    /**
     * Create a new OnTouchListener, which passes
     * outside touches on to the dialog
     *
     * @param dialog the Dialog that receives the touches
     * @param root   the rectangle whose left and top offset the content view
     */
    public DialogOutsideTouchListener(final Dialog dialog,
                                      final Rect root) {
        this.dialog = dialog;
        // The root offsets are added to the content's own left and top before the result is
        // compared with the event coordinates.
        this.left = root.left;
        this.top = root.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    /**
     * User touching outside the dialog area. Below
     * API 28 the touch is sent as a down event just
     * outside the window.
     */
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // dialog content view
        final View content = v.findViewById(android.R.id.content);

        // get the rectangle of the dialog
        final RectF rect = new RectF(content.getLeft() + left,
                content.getTop() + top,
                content.getLeft() + left + content.getWidth(),
                content.getTop() + top + content.getHeight());

        // Touches inside the content return false, so the view handles them normally.
        if (rect.contains(event.getX(), event.getY())) {
            return false;
        }

        // touch outside
        final MotionEvent copy = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // convert action up to outside
            // action
            copy.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // This replaces the action set above, including ACTION_OUTSIDE, so below API 28 the dialog
        // always sees a down event outside its window.
        if (Build.VERSION.SDK_INT < 28) {
            copy.setAction(copy.ACTION_DOWN);
            copy.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(copy);
    }
}

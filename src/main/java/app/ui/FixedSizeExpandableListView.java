package app.ui;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * Expandable list view that is always measured with an upper bound of
 * 960 pixels in both width and height.
 */
public final class FixedSizeExpandableListView extends ExpandableListView {

    public FixedSizeExpandableListView(final Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        // Both incoming specs are ignored, so width and height may each grow to at most 960
        // pixels, whatever the parent offers.
        int mm = MeasureSpec.makeMeasureSpec(960, MeasureSpec.AT_MOST);
        super.onMeasure(mm, mm);
    }
}

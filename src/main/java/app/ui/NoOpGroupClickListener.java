/*
 * Returns false for every group click, so the expandable list still expands or collapses the group
 * itself; the stored type is never read here.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;

public final class NoOpGroupClickListener implements ExpandableListView.OnGroupClickListener {

    public final int type;

    public NoOpGroupClickListener(final int argType) {
        this.type = argType;
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v,
                                final int groupPosition, final long id) {
        return false;
    }
}

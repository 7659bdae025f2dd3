/*
 * Holds one bottom-sheet drag handle view in a final field, which the constructor sets once.
 */
package app.sheet;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class DragHandleHolder {
    public final BottomSheetDragHandleView dragHandle;

    public DragHandleHolder(BottomSheetDragHandleView bottomSheetDragHandleView) {
        this.dragHandle = bottomSheetDragHandleView;
    }
}

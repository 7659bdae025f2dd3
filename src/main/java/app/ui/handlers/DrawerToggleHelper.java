package app.ui.handlers;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.drawerlayout.widget.DrawerLayout;

import graphics.ArrowDrawable;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;

/**
 * Drives the drawer indicator arrow from the drawer's slide offset and hands it, with a
 * description resource, to toggleDelegate.
 */
public final class DrawerToggleHelper {

    public final BaseActivity host;
    public boolean warningShown;
    public final b_2 toggleDelegate;
    public final DrawerLayout drawerLayout;
    public final int openDescRes;
    public final int closeDescRes;
    public final ArrowDrawable arrowDrawable;

    public DrawerToggleHelper(BaseActivity host, BaseActivity provider, DrawerLayout layout) {
        this.host = host;
        this.warningShown = false;
        this.toggleDelegate = provider.getDrawerToggleDelegate();
        this.drawerLayout = layout;
        // Both descriptions use the same string, so the open and closed states pass identical
        // text.
        this.openDescRes = R.string.app_name;
        this.closeDescRes = R.string.app_name;
        this.arrowDrawable = new ArrowDrawable(toggleDelegate.g());
        toggleDelegate.e();
    }

    /**
     * Mirroring changes only at exactly 1 (open) or exactly 0 (closed). Offsets in between keep
     * the current mirroring, so the arrow doesn't flip mid-slide.
     */
    public final void updateIndicator(float slideOffset) {
        ArrowDrawable arrow = this.arrowDrawable;
        if (slideOffset == 1f) {
            if (!arrow.mirrored) {
                arrow.mirrored = true;
                arrow.invalidateSelf();
            }
        } else if (slideOffset == 0f) {
            if (arrow.mirrored) {
                arrow.mirrored = false;
                arrow.invalidateSelf();
            }
        }
        arrow.setProgress(slideOffset);
    }

    /**
     * Snaps the arrow to the end state that matches the start drawer. A missing drawer counts as
     * closed.
     */
    public final void syncState() {
        // 8388611 is Gravity.START
        View drawer = drawerLayout.d(8388611);
        boolean isOpen = drawer != null ? DrawerLayout.j(drawer) : false;
        if (isOpen) {
            updateIndicator(1f);
        } else {
            updateIndicator(0f);
        }
        View drawer2 = drawerLayout.d(8388611);
        boolean isOpen2 = drawer2 != null ? DrawerLayout.j(drawer2) : false;
        int openDesc = isOpen2 ? closeDescRes : openDescRes;
        b_2 delegate = toggleDelegate;
        // warningShown is never reset, so this warning is logged at most once per helper.
        if (!warningShown && !delegate.c()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            warningShown = true;
        }
        delegate.a(arrowDrawable, openDesc);
    }
}

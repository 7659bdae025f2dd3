/*
 * Keeps the action bar's drawer arrow in step with a DrawerLayout. Slide, open and close events
 * set the arrow's progress, and syncState sets both the arrow and the description from the
 * drawer's current state. All indicator and description updates go through the delegate taken from
 * the provider activity at construction.
 */
package app.ui.handlers;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;

/**
 * Drives the drawer indicator arrow from the drawer's slide offset and hands it, with a
 * description resource, to toggleDelegate. It is the drawer layout's listener.
 */
public final class DrawerToggleHelper implements DrawerLayout.DrawerListener {

    public final BaseActivity host;
    /**
     * Set once the navigation icon warning has been logged, so syncState logs it at most once per
     * helper.
     */
    public boolean warningShown;
    public final ActionBarDrawerToggle.Delegate toggleDelegate;
    public final DrawerLayout drawerLayout;
    public final int openDescRes;
    public final int closeDescRes;
    public final DrawerArrowDrawable arrowDrawable;

    public DrawerToggleHelper(BaseActivity host, BaseActivity provider, DrawerLayout layout) {
        this.host = host;
        this.warningShown = false;
        this.toggleDelegate = provider.getDrawerToggleDelegate();
        this.drawerLayout = layout;
        // Both descriptions use the app_name string, so the description is the same whether the
        // drawer is open or closed.
        this.openDescRes = R.string.app_name;
        this.closeDescRes = R.string.app_name;
        this.arrowDrawable = new DrawerArrowDrawable(toggleDelegate.getActionBarThemedContext());
        toggleDelegate.getThemeUpIndicator();
    }

    public final void updateIndicator(float slideOffset) {
        DrawerArrowDrawable arrow = this.arrowDrawable;
        // Mirroring changes only at the ends: fully open mirrors the arrow and fully closed
        // restores it. Offsets in between keep the last setting, so the arrow does not flip
        // mid-slide.
        if (slideOffset == 1f) {
            arrow.setVerticalMirror(true);
        } else if (slideOffset == 0f) {
            arrow.setVerticalMirror(false);
        }
        arrow.setProgress(slideOffset);
    }

    /**
     * Sets the arrow to the drawer's current state without waiting for a slide event, then
     * installs it as the up indicator.
     */
    public final void syncState() {
        // 8388611 is Gravity.START
        boolean isOpen = drawerLayout.isDrawerOpen(8388611);
        if (isOpen) {
            updateIndicator(1f);
        } else {
            updateIndicator(0f);
        }
        boolean isOpen2 = drawerLayout.isDrawerOpen(8388611);
        // An open drawer is paired with closeDescRes and a closed one with openDescRes, matching
        // onDrawerOpened and onDrawerClosed.
        int openDesc = isOpen2 ? closeDescRes : openDescRes;
        ActionBarDrawerToggle.Delegate delegate = toggleDelegate;
        // The warning depends only on the delegate reporting that the navigation icon is not
        // visible.
        if (!warningShown && !delegate.isNavigationVisible()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            warningShown = true;
        }
        delegate.setActionBarUpIndicator(arrowDrawable, openDesc);
    }

    /**
     * The arrow follows the drawer while it slides, clamped to 0..1.
     */
    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        updateIndicator(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        updateIndicator(1f);
        toggleDelegate.setActionBarDescription(closeDescRes);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        updateIndicator(0f);
        toggleDelegate.setActionBarDescription(openDescRes);
    }

    /**
     * State changes are ignored because the indicator depends only on offsets and on open and
     * close events.
     */
    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}

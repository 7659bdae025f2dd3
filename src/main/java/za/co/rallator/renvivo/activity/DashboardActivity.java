package za.co.rallator.renvivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import app.ui.handlers.DashboardClickListener;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;

public class DashboardActivity extends BaseActivity {
    public RenvivoApplication application;
    public ArrayList navItems;
    public Button voucherSalesButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        setContentView(R.layout.activity_dashboard);
        super.setActionBarTitle(this.getString(R.string.app_name));

        application = (RenvivoApplication) this.getApplication();

        // register for button clicks
        ((Button) findViewById(R.id.directRecharge)).setOnClickListener(new DashboardClickListener(this, 0));
        ((Button) findViewById(R.id.renvivoTransfer)).setOnClickListener(new DashboardClickListener(this, 1));
        voucherSalesButton = (Button) findViewById(R.id.voucherSales);
        voucherSalesButton.setOnClickListener(new DashboardClickListener(this, 2));
        ((Button) findViewById(R.id.transactions)).setOnClickListener(new DashboardClickListener(this, 3));
        ((Button) findViewById(R.id.renvivoCashout)).setOnClickListener(new DashboardClickListener(this, 4));

        // Configure and setup the navigation drawer
        navItems = new ArrayList();
        // Voucher sales are reachable only with a printer, and the drawer gets a different item
        // set in each case.
        if (application.usePrinter) { // user has access to the printer we will show the voucher sales button
            voucherSalesButton.setVisibility(View.VISIBLE);
            navItems = super.getNavDrawerItems(4);
        } else { // no printer, we will hide the voucher sales button
            voucherSalesButton.setVisibility(View.GONE);
            navItems = super.getNavDrawerItems(3);
        }
        super.setupDrawer(navItems);

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press increments the counter, not only back, so earlier key presses count
        // toward the exit.
        application.incrementCounter();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // we will want to ensure that they are not inadvertently pressing back
            if (application.counter < 2) {
                //not pressing back multiple times
                // re-direct them back to the dashboard
                startActivity(new Intent(this, DashboardActivity.class));
                this.createToast("Press back key again to exit");
            } else {
                // release the session when logged in with a printer and a session is active

                if (application.usePrinter && application.unusedFlagX) {
                    // The session is released only when a printer is in use and a session is
                    // active.
                    BaseActivity.releaseSession();
                }
                application.loggedIn = false;
                this.moveTaskToBack(true);
                // finishAffinity closes every activity in the task before System.exit ends the
                // process.
                finishAffinity();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}

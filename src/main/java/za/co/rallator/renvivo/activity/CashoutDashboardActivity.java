/*
 * Shows the cash-out dashboard with request and history buttons, handled by
 * CashoutDashboardClickListener with codes 0 and 1, plus a nav drawer whose items depend on the
 * app's printer flag. Back returns to DashboardActivity.
 */
package za.co.rallator.renvivo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import java.util.ArrayList;

import app.ui.handlers.CashoutDashboardClickListener;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;

public class CashoutDashboardActivity extends BaseActivity {


    public RenvivoApplication app3;

    public ArrayList navItems;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableEdgeToEdge();

        setContentView(R.layout.activity_cashout_dashboard);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setActionBarTitle(getString(R.string.navdrawer_smartloadcashout));

        this.app3 = ((RenvivoApplication)getApplication());

        Button loginButton = (Button) findViewById(R.id.cashoutRequest);
        loginButton.setOnClickListener(new CashoutDashboardClickListener(this, 0));


        // The same local is reused for the history button; each listener carries its own code.
        loginButton = (Button) findViewById(R.id.cashoutHistory);
        loginButton.setOnClickListener(new CashoutDashboardClickListener(this, 1));



        navItems = new ArrayList();
        if(app3.usePrinter) {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        }else{
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
        }

        setupDrawer(this.navItems);
        
    }
    
    /**
     * Every key press increments the application's counter before the back check; back starts
     * DashboardActivity, and the event still reaches the superclass.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        app3.incrementCounter();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(CashoutDashboardActivity.this, DashboardActivity.class);
            CashoutDashboardActivity.this.startActivity(i);
        }
        
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Cashout dashboard that routes to the request, history and terms screens through listener
 * classes, each given this activity. It also shows the navigation menu for the current login mode.
 */
package za.co.rallator.renvivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.model.LoginMode;

/**
 * The cashout dashboard.<br>
 * Shows buttons for a cashout request, the cashout history and the terms and conditions.
 */

public class RenvivoCashoutDashboardActivity extends BaseActivity {

	private static final String logTag = RenvivoCashoutDashboardActivity.class
			.getSimpleName();
	private static int visitCount;
	private Button requestButton;
	private RenvivoApplication app;
	private Button historyButton;
	private Button termsButton;
	 private List<String> menuItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashout_dashboard);

		
		setActionBarTitle(getString(R.string.navdrawer_cashout));
		app = (RenvivoApplication) getApplication();


		requestButton = (Button) findViewById(R.id.cashoutRequest);
		requestButton.setOnClickListener(new RequestClickListener(this));
		
		 historyButton = (Button) findViewById(R.id.cashoutHistory);
		
		historyButton.setOnClickListener(new HistoryClickListener(this));
	
		 termsButton = (Button) findViewById(R.id.tsandcsButton);		
		 termsButton.setOnClickListener(new TermsClickListener(this));
		 menuItems = new ArrayList<String>();
		 // The application's printer flag picks the login mode whose menu entries are shown.
		 LoginMode loginMode = app.printerEnabled ? LoginMode.LOGGEDINWITHPRINTER : LoginMode.LOGGEDIN;
		 menuItems = buildMenuItems(LoginMode.fromName(loginMode.name()));
		 showMenu(menuItems); 
	}
	
	/**
	 * The back button goes to the main dashboard.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is reported as user activity before it is handled.
		app.onUserActivity();
		// Back opens the main dashboard; super still receives the key, so the default back
		// behaviour is not suppressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, DashboardActivity.class);
			startActivity(intent);

		}
		return super.onKeyDown(keyCode, event);
	}


}

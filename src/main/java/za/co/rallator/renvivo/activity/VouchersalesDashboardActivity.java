/*
 * Voucher sales hub with four buttons: buy vouchers, my store, quick print and reprint. Each
 * button is wired to VouchersalesDashboardClickListener with codes 0 to 3 in that order. The
 * drawer entries depend on printer mode. Back returns to DashboardActivity.
 */
package za.co.rallator.renvivo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import java.util.ArrayList;

import app.ui.handlers.VouchersalesDashboardClickListener;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;

public class VouchersalesDashboardActivity  extends BaseActivity{

   public ArrayList navItems;
   /**
    * The application object cast to RenvivoApplication; it is used for the printer flag and the
    * key counter.
    */
   public RenvivoApplication renvivoApp;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      enableEdgeToEdge();
      setContentView(R.layout.activity_vouchersales_dashboard);

      setActionBarTitle(getString(R.string.navdrawer_voucherSales));
      renvivoApp = (RenvivoApplication) this.getApplication();

      Button buyVouchers = (Button) findViewById(R.id.buyVouchers);
      buyVouchers.setOnClickListener(new VouchersalesDashboardClickListener(this, 0));

      Button myStore = (Button) findViewById(R.id.myStore);
      myStore.setOnClickListener(new VouchersalesDashboardClickListener(this, 1));

      Button quickPrint = (Button) findViewById(R.id.quickPrint);
      quickPrint.setOnClickListener(new VouchersalesDashboardClickListener(this, 2));


      Button reprint = (Button) findViewById(R.id.reprint);
      reprint.setOnClickListener(new VouchersalesDashboardClickListener(this, 3));

      navItems = new ArrayList();
      if (renvivoApp.usePrinter)
         navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
      else
         navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));

      setupDrawer(navItems);


   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Counts every key press, whichever key it is.
      renvivoApp.incrementCounter();

      // Back opens DashboardActivity, then the key is still passed to the superclass.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         // Back key pressed
         Intent newActivity = new Intent(this, DashboardActivity.class);
         startActivity(newActivity);
      }

      return super.onKeyDown(keyCode, event);
   }
}

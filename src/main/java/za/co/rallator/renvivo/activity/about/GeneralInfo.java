/*
 * Shows the general information layout with a drawer whose first entry depends on registration,
 * followed by About and Store.
 */
package za.co.rallator.renvivo.activity.about;

import android.os.Bundle;

import java.util.ArrayList;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;

public class GeneralInfo extends BaseActivity{

   public ArrayList navItems;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      enableEdgeToEdge();
      setContentView(R.layout.activity_general_info);
      setActionBarTitle(getString(R.string.navdrawer_generalInfo));


      navItems = new ArrayList();
      // Unregistered apps get Register as the first entry, and registered ones get Login.
      if(!app.isRegistered())
         navItems.add(getString(R.string.navdrawer_register));
      else
         navItems.add(getString(R.string.navdrawer_login));
      navItems.add(getString(R.string.navdrawer_about));
      navItems.add(getString(R.string.navdrawer_store));
      setupDrawer(navItems);
   }
}

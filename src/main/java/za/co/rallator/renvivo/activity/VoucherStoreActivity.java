/*
 * Lists the vouchers held locally that are still available to sell, with one row per voucher type
 * and network. onCreate builds the drawer and then either runs AsyncActionTask job 6 after a
 * purchase confirmation or loads the list directly. loadVouchers turns the query rows into maps in
 * the inherited receipts list and binds them through a SimpleAdapter using the inherited
 * tableNames and viewIds. Tapping a row goes to ListRowClickListener with code 6. The back key
 * opens the voucher sales dashboard.
 */
package za.co.rallator.renvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListRowClickListener;

import renvivo.jobs.AsyncActionTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.dto.PinnedVoucherType;

public class VoucherStoreActivity extends VoucherPrintActivity  {


   public ListView voucherList;
   public ProgressDialog progressDialog;
   public int selectedIndex = 0;
   public int x = 0;
   public VoucherStoreActivity activity;
   public ArrayList navItems;
   public static int NUMBER_OF_VOUCHERS = 0;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      enableEdgeToEdge();
      setContentView(R.layout.activity_voucher_store);

      setActionBarTitle(getString(R.string.navdrawer_voucherSalesStore));

      activity = this;

      navItems = new ArrayList();
      // The drawer entries depend on printer mode.
      if (app.usePrinter)
         navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
      else
         navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));

      setupDrawer(navItems);

      String activityName = getIntent().getStringExtra("fromActivity");
      // A missing extra loads the list at once. A non-null extra other than
      // ConfirmVoucherPurchaseActivity loads nothing.
      if (activityName != null)
      {
         if(activityName.equals("ConfirmVoucherPurchaseActivity"))
            new AsyncActionTask(this, 6).execute();
      }
      else
         loadVouchers();
   }


   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // The counter is bumped for every key press, not only Back.
      app.incrementCounter();

      // After starting the dashboard, the key is still passed to the superclass.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         // Back key pressed
         Intent newActivity = new Intent(this, VouchersalesDashboardActivity.class);
         startActivity(newActivity);
      }

      return super.onKeyDown(keyCode, event);
   }

   public final void loadVouchers()
   {
      // Cleared first so that calling this again does not duplicate rows.
      receipts.clear();
      voucherList = (ListView) findViewById(R.id.lvVoucherSellList);
      String queryString;
      TextView footer = (TextView)findViewById(R.id.noVouchersText);

      // Unprinted, un-SMSed vouchers of the current offering version, counted per type and network
      ArrayList<PinnedVoucherType> vouchers = new ArrayList<PinnedVoucherType>();
      Cursor cursor = null;
      try
      {
         // The latest offering version id is concatenated into the SQL, and offering id 47 is left
         // out. Grouping by type and network gives a count per pair, so three matching vouchers of
         // one type on one network become a single row with total 3.
         queryString = "select distinct(o.description) as description,count(*) as total, n.description as network from vouchers v inner join networks n on n.id=v.voucher_network inner  join offerings o on o._id = v.voucher_type where v.is_printed='false' and o._id !=47 and o.smsed = '0' and o.version = '"
               + database.getVersionId(database.getLatestOfferingVersion()) + "' group by v.voucher_type, n.description order by v.voucher_type";
         Log.d("c", queryString);
         cursor = database.dbHelper.database.rawQuery(queryString, null);
         // With an empty result the cursor is already after the last row, so the loop body never
         // runs.
         cursor.moveToFirst();
         while (!cursor.isAfterLast())
         {
            PinnedVoucherType voucher = new PinnedVoucherType();
            String description = cursor.getString(cursor.getColumnIndex("description"));
            int total = cursor.getInt(cursor.getColumnIndex("total"));
            String network = cursor.getString(cursor.getColumnIndex("network"));
            voucher.setDescription(description);
            voucher.setAmount(total);
            voucher.setNetwork(network);
            // The list keeps the query's ordering, one entry per row.
            vouchers.add(voucher);
            cursor.move(1);
         }
      }
      finally
      {
         // Closes the cursor even when reading a row throws.
         cursor.close();
      }

      String from = "vouchers";
      String to = "description";
      String amount = "amount";
      HashMap map;


     for(PinnedVoucherType v: vouchers )
     {
        map = new HashMap();
        // For example, network "mtn", description "R10" and total 5 display as "MTN R10 Available:
        // 5".
        map.put(from, v.getNetwork().toUpperCase() + " " + v.getDescription().toUpperCase() + " Available: " + v.getAmount());
        map.put(to, v.getDescription());
        map.put(amount, Integer.toString(v.getAmount()));
        receipts.add(map);
     }

      // With no rows the list is hidden and the footer text is shown instead.
      if(vouchers.size() > 0)
      {
         voucherList.setVisibility(View.VISIBLE);
         footer.setText(R.string.sellVoucherHeaderText);
         footer.setVisibility(View.GONE);

         SimpleAdapter sAdap;
         sAdap = new SimpleAdapter(VoucherStoreActivity.this, receipts, R.layout.voucher_sell_row, tableNames, viewIds);
         voucherList.setAdapter(sAdap);
         voucherList.setOnItemClickListener(new ListRowClickListener(activity, 6));
      }
      else
      {
         voucherList.setVisibility(View.GONE);
         footer.setText(R.string.sellVoucherHeaderText);
         footer.setVisibility(View.VISIBLE);
      }


   }


}

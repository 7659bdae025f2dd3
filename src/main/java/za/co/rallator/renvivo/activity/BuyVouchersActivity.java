/*
 * Runs a two-page voucher purchase screen in a ViewFlipper, built from the local offerings
 * database. The first page lists networks, and the second lists the offerings of the network that
 * was tapped. loadNetworks fills the network list, limited to one network when the launching
 * intent carries a positive id. onItemClick queries the tapped network's offerings and flips
 * forward. onClick adds checked offerings to the cart, flips back, and on checkout hands the cart
 * to ConfirmVoucherPurchaseActivity. The cart lives as long as the activity, so offerings from
 * several networks can build up before checkout.
 */
package za.co.rallator.renvivo.activity;

import app.util.DismissClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.ui.handlers.VoucherListAdapter;
import app.ui.handlers.CartViewBinder;

import app.model.LoginState;

import app.data.RenvivoRepository;

import app.util.ColourResolver;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.DisplayNetwork;
import za.co.rallator.renvivo.dto.DisplayOffering;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeProvider;

public class BuyVouchersActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Navigation drawer items for the current login state, filled in onCreate and passed to
	 * setupDrawer.
	 */
	public ArrayList loginNetworks;
	/**
	 * Providers from the latest loadNetworks query. It is a HashSet, so its iteration order is
	 * unspecified and networkList is sorted after it is built.
	 */
	public HashSet networkProviders;
	public ViewFlipper  viewFlipper;
	/**
	 * DisplayNetwork rows behind listVoucherTypes; onItemClick looks up the tapped network by
	 * indexing this list with the row position.
	 */
	public ArrayList networkList;
	/**
	 * DisplayOffering rows for the network tapped last, rebuilt on every tap; onClick scans it for
	 * rows whose IsChecked is true.
	 */
	public ArrayList offeringList;
	/**
	 * Offerings added across every add-to-cart press. Nothing here clears it, so it still holds
	 * earlier items when the user comes back from checkout.
	 */
	public ArrayList cart;
	public TextView cartText;
	public Animation slideLeftAnimation;
	public Animation slideRightAnimation;
	public ImageButton checkOutButton;
	/**
	 * Paired by index with listItemViewIds: "name" fills vTypeName and "NetworkImage" fills
	 * networkImage, so both arrays must keep the same length and order.
	 */
	public static final String[] listItemKeys = new String[] {
		"name","NetworkImage"
    };
	/**
	 * Network filter read from the launching intent in onCreate; -1 only until then.
	 */
	public int selectedNetworkId = -1;
	public BuyVouchersActivity activity2; // context for the LTE confirmation dialog
	
	public static final int[] listItemViewIds = new int[] {
		R.id.vTypeName,R.id.networkImage
    };

	/**
	 * Builds a dialog that cannot be cancelled, whose single "Ok" button closes it.
	 */
	@Override
	public final void showAlert(Context context, String message)
	{
	      AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      builder.setMessage("Please confirm LTE coverage to continue with the purchase")
	      .setCancelable(false)
	      .setNegativeButton("Ok",new DismissClickListener(3));
	 
	      AlertDialog alertDialog = builder.create();
	      alertDialog.show();
	}
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final void onClick(View v) {
		// Each checked offering is added to the cart. When IsLTEVisible is 0, the row must also
		// have IsLTEChecked true, or the alert is shown and that row is skipped. Other rows in the
		// same pass are still added. Example: two checked rows, one with IsLTEVisible 0 and
		// IsLTEChecked false, give one alert and one new cart item.
		if (v.getId() == R.id.btnAddVoucherToCart) {
			
				for ( DisplayOffering offer : (ArrayList<DisplayOffering>)offeringList) {
					if ((Boolean)offer.get("IsChecked")) {
						if ((Integer)offer.get("IsLTEVisible")==0) {
							if (!((Boolean)offer.get("IsLTEChecked"))) {
								showAlert(activity2, "Please confirm LTE coverage to continue with the purchase");
							} else {
								cart.add(offer);
							}
						} else {
							cart.add(offer);
						}
					}
				}
			
				
				// The label and checkout button change only once the cart holds something; until
				// then the button stays disabled, as set in onCreate.
				if ( cart.size() > 0 ) {
			   		 cartText.setText( cart.size() + " item(s) in cart");
			   		 checkOutButton.setEnabled(true);
				}
				
		   		 // Returns to the network page after every add-to-cart press, whether or not
		   		 // anything was added.
		   		 viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
					viewFlipper.setInAnimation(slideLeftAnimation);
					viewFlipper.setOutAnimation(slideLeftAnimation);
					viewFlipper.showPrevious();
		}
		
		// Back returns to the network page and leaves the cart as it is.
		if (v.getId() == R.id.btnBack) {
			
	   		 viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
				viewFlipper.setInAnimation(slideLeftAnimation);
				viewFlipper.setOutAnimation(slideLeftAnimation);
				viewFlipper.showPrevious();
	}

		// The cart goes out under the key "selected offerings", which the receiving activity has
		// to read by that exact key.
		if ((v.getId() == R.id.btnCheckOut)) {
			Bundle b = new Bundle();
			b.putSerializable("selected offerings", (ArrayList<DisplayOffering>)cart);
			Intent i = new Intent(this, ConfirmVoucherPurchaseActivity.class);
			i.putExtras(b);
			startActivity(i);
			
			
		}
		
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEdgeToEdge();
		setContentView(R.layout.activity_buy_vouchers);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setActionBarTitle(getString(R.string.navdrawer_voucherSalesBuyVouchers));
		activity2=this;
		app = (RenvivoApplication) getApplication();
		loginNetworks = new ArrayList();
		// Printer mode selects a different login state for the drawer items.
		if (app.usePrinter) {
			loginNetworks = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
		} else {
			loginNetworks = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
		}
		setupDrawer(loginNetworks);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		cartText = (TextView) findViewById(R.id.tvVoucherCart);
		checkOutButton = (ImageButton) findViewById(R.id.btnCheckOut);
		// Stays disabled until an add-to-cart press leaves the cart non-empty.
		checkOutButton.setEnabled(false);
		checkOutButton.setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnAddVoucherToCart)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		
		  // Both animations are loaded here so the flips in onClick and onItemClick have them to
		  // use.
		  slideLeftAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(),
				    R.anim.slide_left);
			slideRightAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(),
				    R.anim.slide_right);
			// Created once per activity instance; later network taps add to this same list.
			cart = new ArrayList();
					
		final Intent intent = getIntent();
		// When the extra is missing this gives 0, which loadNetworks treats as "all networks".
		selectedNetworkId  = intent.getIntExtra("networkId", 0);
		// onResume also calls loadNetworks, so on first start the network list is built twice.
		loadNetworks(selectedNetworkId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// Taps on offering rows end here; only taps on the network list go on to load offerings.
		if (parent.getId() == R.id.listvoucherOfferings) {
			return;
		}
		// which network?
		int networkId =  (Integer)((DisplayNetwork)networkList.get(position)).get("id");
		RenvivoRepository api = app.getDefaultApi();
	 		Cursor cursor = null;
	 		HashSet<RechargeOffering> rechargeOfferings = new HashSet<RechargeOffering>();
	 		try {
	 			// Selects the network's offerings with pinless '0' and smsed '0', at the version
	 			// id of the latest offering version.
	 			String sql = "select description, network_name, retail, network, product, discount, _id from offerings where pinless = '0' and network=" +  networkId
	 	   		 		+ " and smsed = '0' and version = '" +  api.getVersionId(api.getLatestOfferingVersion()) + "'";
	 	   		 Log.d("c", sql);
	 	   		cursor = api.dbHelper.database.rawQuery(sql, null);
	 	   	        // On an empty result the cursor is already after the last row, so the loop
	 	   	        // does not run and the offering page shows an empty list.
	 	   	        cursor.moveToFirst();
	 	   	        while (!cursor.isAfterLast()) {
	 	   	        	String description = cursor.getString(cursor.getColumnIndex("description"));
	 	   	        	String networkName = cursor.getString(cursor.getColumnIndex("network_name"));
	 	   	        	String retail = cursor.getString(cursor.getColumnIndex("retail"));
	 	   	        	String network = cursor.getString(cursor.getColumnIndex("network"));
	 	   	        	String product = cursor.getString(cursor.getColumnIndex("product"));
	 	   	        	String discount = cursor.getString(cursor.getColumnIndex("discount"));
	 	   	        	String id2 = cursor.getString(cursor.getColumnIndex("_id"));
	 	   				RechargeOffering rechargeOffering = new RechargeOffering();
	 	   				rechargeOffering.setDescription(description);
	 	   				rechargeOffering.setNetwork_name(networkName);
	 	   				// Numeric columns are read as strings and parsed here; a value that does
	 	   				// not parse throws, and the finally block still closes the cursor.
	 	   				rechargeOffering.setNetwork(Integer.valueOf(network));
	 	   				rechargeOffering.setProductId(Integer.valueOf(product));
	 	   				rechargeOffering.setRetail(Double.valueOf(retail));
	 	   				rechargeOffering.setDiscount(Double.valueOf(discount));
	 	   				rechargeOffering.setId(Integer.valueOf(id2));
	 	   				rechargeOffering.setProductText(api.getRechargeTypeDescription(Integer.valueOf(product)));
	 	   				rechargeOfferings.add(rechargeOffering);
	 	   	            cursor.move(1);
	 	   	        }
	 	       } finally {
	 			cursor.close();
	 		}
			// Replaced on every network tap, so checks made on the previous network's rows are
			// lost, while cart items already added stay.
			offeringList = new ArrayList();
			try {
				for (RechargeOffering rechargeOffering : rechargeOfferings) {
					DisplayOffering displayOffering = new DisplayOffering();
					
						rechargeOffering.getProductText();
					displayOffering.put("product_description", rechargeOffering.getProductText());
					displayOffering.put("description", rechargeOffering.getDescription());
					displayOffering.put("discount", rechargeOffering.getDiscount());
					displayOffering.put("_id", Integer.toString(rechargeOffering.getId()));
					displayOffering.put("NetworkImage", ColourResolver.getNetworkIcon(app.getDefaultApi().getNetworkName(networkId)));
					displayOffering.put("id", rechargeOffering.getNetwork());
					displayOffering.put("retail", Double.toString(rechargeOffering.getRetail()));
					displayOffering.put("product", rechargeOffering.getProductId());
					// Each row starts with quantity 1 and unchecked; onClick reads IsChecked to
					// decide what goes into the cart.
					displayOffering.put("NumberToPurchase", 1);
					displayOffering.put("IsChecked", false);
					// Collections.sort below depends on the ordering DisplayOffering defines,
					// which is set here to the retail key with the type "double".
					displayOffering.setOrderingKey("retail");
					displayOffering.setOrderingKeyType("double");
					offeringList.add(displayOffering);
					}
				Collections.sort(offeringList);
			} catch (Exception e) {
				Log.e("BuyVouchersActivity", "Error getting data for offerings");
			}
			
			ArrayList data =  offeringList;
			// The final argument is 1 here and 0 in the network list adapter, which uses the same
			// key and view arrays.
			SimpleAdapter adapter = new VoucherListAdapter(this, this, data, listItemKeys, listItemViewIds,1);
			adapter.setViewBinder(new CartViewBinder(0));
			
			ListView list = (ListView) findViewById(R.id.listvoucherOfferings);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		
			
		 viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
			viewFlipper.setInAnimation(slideRightAnimation);
			viewFlipper.setOutAnimation(slideRightAnimation);
			// Moves from the network page to the offering page.
			viewFlipper.showNext();
	}
	
	
	@Override
	public final void onResume() {
		// Runs on every resume and rebuilds networkList and its adapter; the offering page and
		// cart are left as they were.
		loadNetworks(selectedNetworkId);
		super.onResume();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void loadNetworks(int networkId) {
		 // A positive id restricts the query to that one network. Otherwise every network is
		 // returned except the ids listed in the query and those whose description matches
		 // '%elec%'.
		 if ( networkId > 0 ) {
		 	Cursor cursor = null;
		 	RenvivoRepository api = app.getDefaultApi();
		 	HashSet<RechargeProvider> rechargeProviders = new HashSet<RechargeProvider>();
		     // Both queries need the rechargetypes and networks rows to carry this same version
		     // id, so a network missing at the latest version does not appear.
		     int GoodVersionId = api.getVersionId(api.getLatestOfferingVersion());
		 	try {
		 		String sql = "select distinct  n.description_s, n.description,n.id from rechargetypes p inner join offerings o on p.id = o.product"
		 	           + " inner join networks n on n.id = o.network where o.pinless = '0' and n.description not like '%elec%' and"
		 	           + " o.smsed = '0' and p.version ="+ GoodVersionId + " and n.version = "+ GoodVersionId + " and n.id = " + networkId;
		 	    Log.d("c", sql);
		 	    cursor = api.dbHelper.database.rawQuery(sql, null);
		 	    cursor.moveToFirst();
		 	    while (!cursor.isAfterLast()) {
		 	    	String description = cursor.getString(cursor.getColumnIndex("description_s"));
		 	    	String description2 = cursor.getString(cursor.getColumnIndex("description"));
		 	    	int id = cursor.getInt(cursor.getColumnIndex("id"));
		 			RechargeProvider rechargeProvider = new RechargeProvider();
		 			rechargeProvider.setId(id);
		 			rechargeProvider.setName(description);
		 			rechargeProvider.setDescription(description2);
		 			rechargeProviders.add(rechargeProvider);
		 	        cursor.move(1);
		 	    }
		     } finally {
		 		cursor.close();
		 	}
		 	// Both branches replace networkProviders, so the list below always reflects the latest
		 	// query.
		 	networkProviders = rechargeProviders;
		 } else {

		 	Cursor cursor = null;
		 	RenvivoRepository api = app.getDefaultApi();
		 	HashSet<RechargeProvider> rechargeProviders = new HashSet<RechargeProvider>();
		     int GoodVersionId = api.getVersionId(api.getLatestOfferingVersion());
		 	try {
		 		String sql = "select distinct  n.description_s, n.description,n.id from rechargetypes p inner join offerings o" +
		 		           " on p.id = o.product inner join networks n on n.id = o.network where o.pinless = '0' and n.description not like '%elec%' and" +
		 		           " o.smsed = '0' and p.version ="+ GoodVersionId + " and n.version = "+ GoodVersionId +
		 		           " and n.id not in (19,17,21,23,22,24,25)";
		 		Log.d("c", sql);
		 	    cursor = api.dbHelper.database.rawQuery(sql, null);
		 	    cursor.moveToFirst();
		 	    while (!cursor.isAfterLast()) {
		 	    	String description = cursor.getString(cursor.getColumnIndex("description_s"));
		 	    	String description2 = cursor.getString(cursor.getColumnIndex("description"));
		 	    	int id = cursor.getInt(cursor.getColumnIndex("id"));
		 			RechargeProvider rechargeProvider = new RechargeProvider();
		 			rechargeProvider.setId(id);
		 			rechargeProvider.setName(description);
		 			rechargeProvider.setDescription(description2);
		 			rechargeProviders.add(rechargeProvider);
		 	        cursor.move(1);
		 	    }
		     } finally {
		 		cursor.close();
		 	}
		 	networkProviders = rechargeProviders;
		 }
		 networkList = new ArrayList();
			try {
				// Any exception in this loop or in the sort is caught below, and a partly built
				// list is still shown.
				for (RechargeProvider rechargeProvider : (HashSet<RechargeProvider>)networkProviders) {
					DisplayNetwork displayNetwork = new DisplayNetwork();
					displayNetwork.put("id", rechargeProvider.getId());
					displayNetwork.put("name", rechargeProvider.getDescription());
					// The icon is looked up by the provider's short name (description_s), while
					// the row text shows the long description.
					displayNetwork.put("NetworkImage", ColourResolver.getNetworkIcon(rechargeProvider.getName()));
					displayNetwork.put("displayOrder", ColourResolver.getDisplayOrder(rechargeProvider.getName()));
					networkList.add(displayNetwork);
					}
				// Sorted after the loop because the HashSet hands the providers over in no fixed
				// order.
				Collections.sort(networkList);
			} catch (Exception e) {
				Log.e("BuyVouchersActivity", "Error getting data for transfers");
			}
			ArrayList data =  networkList;
			SimpleAdapter adapter = new VoucherListAdapter(this, this, data, listItemKeys, listItemViewIds,0);
			adapter.setViewBinder(new CartViewBinder(0));
			ListView list = (ListView) findViewById(R.id.listVoucherTypes);
			list.setAdapter(adapter);
			// The same listener serves both lists, and onItemClick reads the position from
			// networkList only for taps on this list.
			list.setOnItemClickListener(this);
	}
	
}

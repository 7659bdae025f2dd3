/*
 * Shows the cart of voucher offerings passed in by intent and turns it into stored recharge
 * requests when a buy button is pressed. onCreate builds the navigation drawer, binds the cart
 * list and registers this activity as click listener for three buttons and the layout background.
 * onClick dispatches on view id, and both buy buttons run createPurchaseRequests before starting
 * the next screen. That method expands each cart row into one request per unit, inserts each
 * through the secondary API and fills confirmedPurchases and voucherRequestIds. It relies on
 * selectedOfferings having been loaded in onCreate.
 */
package za.co.rallator.renvivo.activity;

import app.util.PhoneNumberFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.handlers.CartViewBinder;
import app.ui.handlers.RowAdapter;

import app.model.LoginState;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.DisplayOffering;
import za.co.rallator.renvivo.dto.RechargeRequest;

public class ConfirmVoucherPurchaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One DisplayOffering per purchased unit, rebuilt on every createPurchaseRequests call and
     * handed to FinalVoucherPurchaseActivity by the buy-and-print button.
     */
    public ArrayList confirmedPurchases;
    public List selectedOfferings;
    /**
     * Ids returned by insertRechargeRequest, in the same order as confirmedPurchases; handed to
     * VoucherStoreActivity by the buy-for-store button.
     */
    public ArrayList voucherRequestIds;
    public ListView cartList;
    /**
     * Holds only the id of the most recent insert; it is overwritten on each unit.
     */
    public long lastRechargeId;

    public static int unusedCount=0;
    /**
     * Cleared in onCreate whenever a cart is received.
     */
    public static String lastMessage = "";
    public ArrayList navItems;

    // We will use these tags to bind the HashMap to the view
    public static final String[] cartFromKeys = new String[] { "name",  "NetworkImage"};
    /**
     * Paired by index with cartFromKeys, so the "name" value fills vTypeName and the
     * "NetworkImage" value fills networkImage.
     */
    public static final int[] cartToViewIds = new int[] { R.id.vTypeName, R.id.networkImage };

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call up to BaseActivity onCreate
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();

        setContentView(R.layout.activity_confirm_voucher_purchase);
        super.setActionBarTitle(this.getString(R.string.navdrawer_voucherSalesBuyVouchers));

        // Set references to the application state
        app = (RenvivoApplication) this.getApplication();

        // Configure and setup the navigation drawer
        navItems = new ArrayList();
        // A printer login selects a different set of drawer items from a plain login.
        if (app.usePrinter) {
            navItems = super.getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        } else {
            navItems = super.getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
        }
        super.setupDrawer(navItems);


        selectedOfferings = new ArrayList();
        cartList = (ListView) findViewById(R.id.lvVoucherCartList);
        Button buyAndPrint = (Button) findViewById(R.id.buyAndPrintButton);
        Button buyForStore = (Button) findViewById(R.id.buyForMyStoreButton);
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        LinearLayout confirmVoucherPurchaseLayout = (LinearLayout) findViewById(R.id.confirmVoucherPurchaseLayout);

        buyAndPrint.setOnClickListener(this);
        buyForStore.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The background layout is registered so a tap outside the fields can dismiss the keyboard
        // in onClick.
        confirmVoucherPurchaseLayout.setOnClickListener(this);


        Bundle b = getIntent().getExtras();
        // Each element is a HashMap cart row; if the extra is absent no adapter is set and the
        // list stays empty.
        selectedOfferings = (List) b.getSerializable("selected offerings");
        if (selectedOfferings != null) {
            // since we already have a list of offerings we populate the selected
            // offerings view
            lastMessage = "";
            final RowAdapter cartAdapter = new RowAdapter(this,this, selectedOfferings, cartFromKeys, cartToViewIds);
            CartViewBinder binder = new CartViewBinder(2);
            cartAdapter.setViewBinder(binder);
            cartAdapter.notifyDataSetChanged();
            cartList.setAdapter(cartAdapter);
        }
    }
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.confirmVoucherPurchaseLayout) {
            // The field is looked up inside the clicked layout view, not the whole window.
            EditText quantityText = (EditText) v.findViewById(R.id.vouchersToPurchase);
            this.hideKeyboardFrom(quantityText);
        }else if (v.getId() == R.id.buyForMyStoreButton) {
            // Requests are inserted before navigating, so voucherRequestIds is filled when the
            // bundle is built.
            this.createPurchaseRequests();
            Bundle bundle = new Bundle();
            bundle.putSerializable("vouchersRequested", voucherRequestIds);
            Intent intent = new Intent(this, VoucherStoreActivity.class);
            intent.putExtra("fromActivity","ConfirmVoucherPurchaseActivity");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v.getId() == R.id.cancelButton) {
            startActivity(new Intent(this, VouchersalesDashboardActivity.class));
        } else if (v.getId() == R.id.buyAndPrintButton) {
            this.createPurchaseRequests();
            Bundle bundle = new Bundle();
            bundle.putSerializable("confirmed purchase", confirmedPurchases);
            Intent intent = new Intent(this, FinalVoucherPurchaseActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
    /**
     * Example: a row with NumberToPurchase 3 gives three inserted RechargeRequests, three ids and
     * three DisplayOfferings each marked with quantity 1; calling it again inserts a fresh set.
     */
    public final void createPurchaseRequests(){
        String msisdn = PhoneNumberFormatter.format(app.getMsisdn());
        confirmedPurchases = new ArrayList();
        voucherRequestIds = new ArrayList();
        for (int i = 0; i < selectedOfferings.size(); i++) {
            HashMap cartItem = (HashMap) selectedOfferings.get(i);
            // The value must be an Integer; a quantity of zero skips the row.
            int quantity = (int) cartItem.get("NumberToPurchase");

            for (int counter = 0; counter < quantity; counter++) {
                DisplayOffering confirmedPurchase = new DisplayOffering();

                String description;
                double discount;
                String offering;
                String retail;

                RechargeRequest request = new RechargeRequest();

                description = (String) cartItem.get("product_description");
                String product_description = (String) cartItem.get("description");

                discount = (Double) cartItem.get("discount");
                // The row's "id" is used as the network (setNetwork and getNetworkName), while
                // "product" becomes the product id.
                int product = (Integer) cartItem.get("id");
                int productId = (Integer) cartItem.get("product");
                offering = (String) cartItem.get("_id");
                retail = (String) cartItem.get("retail");
                int image = (int) cartItem.get("NetworkImage");
                String amount = retail;

                request.setAmount(amount);
                request.setMsisdn(msisdn);
                request.setNetwork(product);
                request.setProductId(productId);
                request.setProductText(description);
                request.setDescription(description);
                // The "_id" string must be numeric, otherwise Integer.parseInt throws
                // NumberFormatException.
                request.setOffering(Integer.parseInt(offering));
                request.setDiscount(Double.toString(discount));
                request.setPinned(true);
                request.setPrintReceipt(true);
                request.setBulkVoucher(true);
                request.setNetworkText(app.getDefaultApi().getNetworkName(product));
                request.setOfferingText(product_description);
                request.setUserId(app.user.getId());

                // The secondary API returns the new row's id, which is kept for the next screen.
                lastRechargeId = app.getSecondaryApi().insertRechargeRequest(request);
                voucherRequestIds.add(lastRechargeId);

                confirmedPurchase.put("description", product_description);
                confirmedPurchase.put("product_description", description);
                confirmedPurchase.put("discount", discount);
                confirmedPurchase.put("id", product);
                confirmedPurchase.put("product", productId);
                confirmedPurchase.put("_id", offering);
                confirmedPurchase.put("retail", retail);
                confirmedPurchase.put("NetworkImage", image);
                confirmedPurchase.put("_id", lastRechargeId);
                // Each entry stands for a single unit, since quantities were expanded in the loop
                // above.
                confirmedPurchase.put("NumberToPurchase", 1);

                confirmedPurchases.add(confirmedPurchase);
            }
        }
    }
}

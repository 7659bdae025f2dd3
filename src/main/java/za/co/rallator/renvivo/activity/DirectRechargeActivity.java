/*
 * Builds a three-level recharge form (network, then product type, then offering), reading each
 * level from the local SQLite tables through the default repository's database and showing it in
 * an image spinner. onCreate loads the networks and, when the spinner has an initial item, calls
 * networkSelection. networkSelection loads that network's product types and then calls
 * productSelection for the first type. Spinner listeners repeat the same chain on later picks. The
 * chosen network and product sit in static fields, so productSelection depends on networkSelection
 * having set networkId first. Product and offering queries only take rows of the latest offering
 * version that are pinless, or not pinless but smsed.
 */
package za.co.rallator.renvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;

import app.ui.SpinnerImageAdapter;

import app.data.DbColumns;
import app.data.RenvivoRepository;

import app.model.LoginState;

import app.ui.handlers.DirectRechargeFormClickListener;
import app.ui.handlers.SpinnerSelectionListener;

import app.util.ColourResolver;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.DisplayNetwork;
import za.co.rallator.renvivo.dto.DisplayOffering;
import za.co.rallator.renvivo.dto.DisplayProduct;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeProduct;
import za.co.rallator.renvivo.dto.RechargeProvider;
import za.co.rallator.renvivo.dto.RechargeRequest;
import za.co.rallator.renvivo.dto.RechargeRequestResponse;
import za.co.rallator.renvivo.dto.SpinnerModel;
import za.co.rallator.renvivo.dto.Transaction;

public class DirectRechargeActivity extends BaseActivity {
    public ArrayList<SpinnerModel> networkModels = new ArrayList<SpinnerModel>();
    public ArrayList<SpinnerModel> typeModels = new ArrayList<SpinnerModel>();
    public ArrayList<SpinnerModel> offeringModels = new ArrayList<SpinnerModel>();
    public EditText amountInput;
    public EditText recipientInput;
    public EditText meterNumberInput;
    public TextView discountView;
    public ImageView contactsButton;
    public Spinner networkSpinner;
    public Spinner rechargeTypeSpinner;
    public Spinner pinnedAmountSpinner;
    public Button rechargeButton;
    /**
     * Network rows in display order, built once in onCreate from the providers set.
     */
    public ArrayList<DisplayNetwork> networks;
    public TextView offeringLabel;
    /**
     * Rebuilt by networkSelection; each entry's position matches the indexId of its type
     * SpinnerModel, which productSelection uses to read the variable flag.
     */
    public ArrayList<DisplayProduct> products;
    public ArrayList<DisplayOffering> offeringDisplays;
    public RenvivoApplication renvivoApplication;
    public DirectRechargeActivity activity = null;
    public RechargeRequest rechargeRequest;
    public RechargeRequestResponse rechargeResponse;
    public Transaction transaction = new Transaction();
    public long transactionId;
    /**
     * Taken from the launching intent's networkId extra; any value above 0 limits the network list
     * to that single id and relabels the recharge button.
     */
    public int extraNetworkId = -1;
    public ProgressDialog progressDialog;
    public TextView lteMessageView;
    public CheckBox lteCoverageCheckBox;
    public ArrayList navItems;
    public RenvivoRepository repository;
    public HashSet<RechargeProvider> providers;

    public RenvivoRepository secondRepository;

    /**
     * Selection state is held statically, so it outlives this instance and is shared by all
     * instances; networkSelection sets the network fields, and productSelection sets the product
     * fields, isVariable and electricity.
     */
    public static String networkName = "";
    public static int networkId;
    public static String productName = "";
    public static int productId;
    public static boolean isVariable;
    public static int networkImageResourceId;
    public static boolean electricity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        setContentView(R.layout.activity_direct_recharge);
        activity = this;
        //Set up navigation elements
        setActionBarTitle(getString(R.string.navdrawer_directRecharge));
        renvivoApplication = (RenvivoApplication) getApplication();
        repository = renvivoApplication.getDefaultApi();

        Intent intent = getIntent();

        navItems = new ArrayList<>();
        // The drawer items depend on whether the application is set to use a printer.
        if (renvivoApplication.usePrinter) {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
        } else {
            navItems = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
        }

        setupDrawer(navItems);

        // A missing extra gives 0, which takes the all-networks branch below.
        extraNetworkId = intent.getIntExtra("networkId", 0);
        Cursor cursor = null;
        if (extraNetworkId > 0) {
            // Only the network that was passed in
            RenvivoRepository networkRepository = renvivoApplication.getDefaultApi();
            HashSet<RechargeProvider> networkSet = new HashSet<>();
            try {
                String query = "select id, description, description_s from networks where id=" + extraNetworkId;
                Log.d("c", query);
                cursor = networkRepository.dbHelper.database.rawQuery(query, null);
                // moveToFirst followed by stepping one row until isAfterLast visits every row; on
                // an empty result the cursor is already after the last row, so the loop body never
                // runs and the set stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String shortDescription = cursor.getString(cursor.getColumnIndex("description_s"));
                    RechargeProvider provider = new RechargeProvider();
                    provider.setDescription(description);
                    provider.setId(id);
                    provider.setName(shortDescription);
                    networkSet.add(provider);
                    cursor.move(1);
                }
            } finally {
                cursor.close();
            }
            providers = networkSet;
        } else {
            // All networks that have pinless or SMS-able offerings
            RenvivoRepository networkRepository = renvivoApplication.getDefaultApi();
            HashSet<RechargeProvider> networkSet = new HashSet<>();
            try {
                // The inner join yields one row per qualifying offering, so the group by collapses
                // them to one row per network; ids in the not-in list are left out whatever
                // offerings they have.
                String query = "select n.id'id', n.description'description', n.description_s'description_s' from networks n inner join offerings o on o.network = n.id where n.id not in (19,17,21,23,22,24,25) and ((o.pinless='1') or (o.pinless='0' and smsed='1')) group by n.id, n.description, n.description_s";
                Log.d("c", query);
                cursor = networkRepository.dbHelper.database.rawQuery(query, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String shortDescription = cursor.getString(cursor.getColumnIndex("description_s"));
                    RechargeProvider provider = new RechargeProvider();
                    provider.setDescription(description);
                    provider.setId(id);
                    provider.setName(shortDescription);
                    networkSet.add(provider);
                    cursor.move(1);
                }
            } finally {
                cursor.close();
            }
            providers = networkSet;
        }
        networks = new ArrayList<DisplayNetwork>();
        networkModels = new ArrayList<>();

        // Providers come out of a HashSet in no fixed order, so the sort below settles the display
        // order using DisplayNetwork's natural ordering.
        for (RechargeProvider provider : providers) {
            DisplayNetwork displayNetwork = new DisplayNetwork();
            // The description_s key is filled with the full description, not the short name; that
            // text becomes both the spinner label and the icon lookup key in the next loop.
            displayNetwork.put("description_s", provider.getDescription());
            displayNetwork.put("id", Integer.toString(provider.getId()));
            displayNetwork.put("NetworkImage", ColourResolver.getNetworkIcon(provider.getDescription()));
            displayNetwork.put("displayOrder", ColourResolver.getDisplayOrder(provider.getDescription()));
            displayNetwork.setAscending();
            networks.add(displayNetwork);
        }

        Collections.sort(networks);

        // Each model takes its text and icon from the description_s entry and its id from the id
        // string parsed back to an int; all other keys are ignored.
        for (DisplayNetwork item : networks) {
            SpinnerModel sm = new SpinnerModel();
            for (Map.Entry<String, Object> entry : item.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("description_s")) {
                    sm.setSpinnerText(entry.getValue().toString());
                    sm.setImageResourceId(ColourResolver.getNetworkIcon(entry.getValue().toString()));
                }
                if (entry.getKey().equalsIgnoreCase("id")) {
                    sm.setId(Integer.valueOf(entry.getValue().toString()));
                }
            }
            networkModels.add(sm);
        }

        // Get references to the input fields
        amountInput = (EditText) findViewById(R.id.rechargeAmount);
        lteCoverageCheckBox = (CheckBox) findViewById(R.id.confirmLTECoverage);
        // The LTE checkbox and its message stay hidden until productSelection applies a product
        // whose name contains LTE.
        lteCoverageCheckBox.setVisibility(android.view.View.GONE);
        lteMessageView = (TextView) findViewById(R.id.tvVodacomLTEMessage);
        lteMessageView.setVisibility(android.view.View.GONE);
        recipientInput = (EditText) findViewById(R.id.rechargeRecipient);
        meterNumberInput = (EditText) findViewById(R.id.meterNumber);
        offeringLabel = (TextView) findViewById(R.id.offeringLabel);
        rechargeTypeSpinner = (Spinner) findViewById(R.id.rechargeType);
        networkSpinner = (Spinner) findViewById(R.id.rechargeNetwork);
        pinnedAmountSpinner = (Spinner) findViewById(R.id.rechargeAmountPinned);
        discountView = (TextView) findViewById(R.id.rechargeDiscountAmount);

        contactsButton = (ImageView) findViewById(R.id.contactsSelection);
        // Each control gets its own listener instance: 0 for the contacts image here, 1 for the
        // recharge button.
        contactsButton.setOnClickListener(new DirectRechargeFormClickListener(this, 0));

        rechargeButton = (Button) findViewById(R.id.rechargeButton);
        if (extraNetworkId > 0) rechargeButton.setText("Send Vouchers");
        rechargeButton.setOnClickListener(new DirectRechargeFormClickListener(this, 1));


        SpinnerImageAdapter urarr = new SpinnerImageAdapter(this, networkModels);
        networkSpinner.setAdapter(urarr);
        networkSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        // The adapter must be set first so a selected item can exist. When one does, this call
        // then fills the type and offering spinners before the user picks anything.
        SpinnerModel selectedNetwork = (SpinnerModel) networkSpinner.getSelectedItem();
        // With an empty network list there is no selection, so the button stays disabled and the
        // type and offering spinners stay unfilled.
        rechargeButton.setEnabled(selectedNetwork != null);
        if (selectedNetwork != null) networkSelection(selectedNetwork);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setActionBarTitle(getString(R.string.navdrawer_directRecharge));
        // Only a picked contact (its result carries NAME) copies the contact number the
        // application holds; backing out of the picker keeps what was typed.
        if (data != null && data.hasExtra("NAME")) recipientInput.setText(renvivoApplication.pendingValue);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // CLEAR_TOP finishes any activities above an existing dashboard instance; the key is
            // still passed to super afterwards, so its default back handling also runs.
            Intent myIntent = new Intent(this, DashboardActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies a chosen product type: it sets the static product fields, adjusts the recipient,
     * meter and LTE controls, loads the offerings for this network and product, and chooses
     * between the typed amount field and the offering spinner. It needs networkId already set and
     * products still matching the model's indexId.
     */
    public final void productSelection(SpinnerModel typeSM) {
        productId = typeSM.getId();

        // Product id 5 sets the electricity flag, which shows the meter number field and switches
        // the recipient hint; for network ids 13 and 8 the amount hint also comes from
        // getRechargeAmountHint in small type.
        electricity = productId == 5;
        if (electricity) {
            if (networkId == 13 || networkId == 8)
                amountInput.setHint(Html.fromHtml("<small>" + getRechargeAmountHint(productId, networkId) + "</small>"));

            meterNumberInput.setVisibility(android.view.View.VISIBLE);
            recipientInput.setHint(R.string.recipientElectricityNumberHintText);
            recipientInput.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        } else {
            recipientInput.setHint(R.string.recipientNumberHintText);
            recipientInput.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
            meterNumberInput.setVisibility(android.view.View.GONE);
        }

        productName = typeSM.getSpinnerText();

        // A product name containing LTE shows the coverage checkbox; network id 1 also shows the
        // message view and id 9 hides it, while any other network leaves the checkbox text empty.
        if (productName.contains("LTE")) {
            String chkName = "";
            switch (networkId) {
                case 1:
                    lteMessageView.setVisibility(android.view.View.VISIBLE);
                    chkName = "I confirm Vodacom LTE coverage";
                    break;
                case 9:
                    lteMessageView.setVisibility(android.view.View.GONE);
                    chkName = "I confirm Telkom LTE coverage";
                    break;
            }
            lteCoverageCheckBox.setText(chkName);
            lteCoverageCheckBox.setVisibility(android.view.View.VISIBLE);
        } else {
            lteCoverageCheckBox.setVisibility(android.view.View.GONE);
            lteMessageView.setVisibility(android.view.View.GONE);
        }

        // indexId is the position the model had when built, before typeModels was sorted, so it
        // still points at the matching products entry: types built as [B, A] get indexIds 0 and 1,
        // and after sorting to [A, B] picking A reads products.get(1).
        int index = typeSM.getIndexId();
        networkImageResourceId = typeSM.getImageResourceId();
        // networkSelection stores this value as a Boolean, so the cast unboxes it.
        isVariable = (Boolean) products.get(index).get("variable");

        RenvivoRepository offeringRepository = renvivoApplication.getDefaultApi();
        HashSet<RechargeOffering> offeringsList = new HashSet<>();
        // Values are quoted into the selection text; the version filter uses the id of the latest
        // offering version, so rows from older versions are skipped.
        String selection = "network = '" + networkId + "' and product = '" + productId
                + "' AND ((pinless = '1') OR (pinless = '0' AND smsed = '1')) AND version = '"
                + offeringRepository.getVersionId(offeringRepository.getLatestOfferingVersion()) + "'";
        Log.d("c", selection);
        Cursor cursor = null;
        try {
            cursor = offeringRepository.dbHelper.database.query("offerings", DbColumns.OFFERING_COLUMNS, selection,
                    null, null, null, "network ASC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String networkNameValue = cursor.getString(cursor.getColumnIndex("network_name"));
                String retail = cursor.getString(cursor.getColumnIndex("retail"));
                String network = cursor.getString(cursor.getColumnIndex("network"));
                String product = cursor.getString(cursor.getColumnIndex("product"));
                String discount = cursor.getString(cursor.getColumnIndex("discount"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String pinless = cursor.getString(cursor.getColumnIndex("pinless"));
                double min = cursor.getDouble(cursor.getColumnIndex("min"));
                double max = cursor.getDouble(cursor.getColumnIndex("max"));
                RechargeOffering offering = new RechargeOffering();
                offering.setDescription(description);
                offering.setNetwork_name(networkNameValue);
                offering.setNetwork(Integer.valueOf(network));
                offering.setProductId(Integer.valueOf(product));
                offering.setRetail(Double.valueOf(retail));
                offering.setDiscount(Double.valueOf(discount));
                offering.setId(Integer.valueOf(id));
                offering.setMin(min);
                offering.setMax(max);
                // Only the exact string 1 marks an offering pinless.
                offering.setPinless(pinless.equals("1"));
                offeringsList.add(offering);
                cursor.move(1);
            }
        } finally {
            cursor.close();
        }
        offeringDisplays = new ArrayList<DisplayOffering>();
        offeringModels = new ArrayList<>();
        // counter gives each model its position in offeringDisplays as built, before
        // offeringModels is sorted.
        int counter = 0;

        try {
            for (RechargeOffering offering : offeringsList) {
                DisplayOffering displayOffering = new DisplayOffering();
                displayOffering.setAscending();
                displayOffering.put("description", offering.getProductText());
                displayOffering.put("description",
                        offering.getDescription());
                displayOffering.put("discount",
                        offering.getDiscount());
                displayOffering.put("retail",
                        Double.toString(offering.getRetail()));
                displayOffering.put("_id", Integer.toString(offering.getId()));
                displayOffering.put("NetworkImage", networkImageResourceId);
                displayOffering.put("min", offering.getMin());
                displayOffering.put("max", offering.getMax());
                displayOffering.setOrderingKey("retail");
                displayOffering.setOrderingKeyType("double");
                offeringDisplays.add(displayOffering);

                SpinnerModel offeringSpinnerModel = new SpinnerModel();
                // The label shows the description, with the discount and a percent sign on a
                // second line.
                offeringSpinnerModel.setSpinnerText(offering.getDescription() + "\n" + offering.getDiscount() + "%");
                offeringSpinnerModel.setImageResourceId(networkImageResourceId);
                offeringSpinnerModel.setId(offering.getId());
                offeringSpinnerModel.setIndexId(counter);
                offeringSpinnerModel.setDiscountAmount(offering.getDiscount());
                offeringSpinnerModel.setSortText(Double.valueOf(offering.getRetail()).toString());
                offeringModels.add(offeringSpinnerModel);
                counter++;
            }
        } catch (Exception ex) {
        }

        // Retail is kept as text and parsed back to Double here, so offerings sort by numeric
        // price: 5.0 comes before 29.0, whereas comparing the strings would put 29.0 first.
        Collections.sort(offeringModels, new Comparator<SpinnerModel>() {
            public int compare(SpinnerModel v1, SpinnerModel v2) {
                Double d1 = Double.valueOf(v1.getSortText());
                Double d2 = Double.valueOf(v2.getSortText());
                return d1.compareTo(d2);
            }
        });

        SpinnerImageAdapter urarr2 = new SpinnerImageAdapter(this, offeringModels);

        pinnedAmountSpinner.setAdapter(urarr2);

        // A false variable flag shows the typed amount field and hides the offering spinner; a
        // true flag does the reverse and clears any typed amount. For Airtime the second setHint
        // replaces the first with a small-type version.
        if (!isVariable) {
            amountInput.setVisibility(android.view.View.VISIBLE);
            if (typeSM.getSpinnerText().equalsIgnoreCase("Airtime")) {
                amountInput.setHint(getRechargeAmountHint(productId, networkId));
                amountInput.setHint(Html.fromHtml("<small>" + getRechargeAmountHint(productId, networkId) + "</small>"));
            }
            pinnedAmountSpinner.setVisibility(android.view.View.GONE);
            offeringLabel.setVisibility(android.view.View.GONE);
        } else {
            amountInput.setVisibility(android.view.View.GONE);
            amountInput.setText("");
            pinnedAmountSpinner.setVisibility(android.view.View.VISIBLE);
            offeringLabel.setVisibility(android.view.View.VISIBLE);
        }
        // Right after setAdapter the current item is the first one, so the discount shown is that
        // of the cheapest offering.
        SpinnerModel selectedOffering = (SpinnerModel) pinnedAmountSpinner.getSelectedItem();
        discountView.setText(Double.valueOf(selectedOffering.getDiscountAmount()).toString() + "%");
    }

    /**
     * Applies a chosen network: it stores the name, id and icon in the static fields, loads that
     * network's product types for the latest offering version into the type spinner, and then
     * applies the first type.
     */
    public final void networkSelection(SpinnerModel networkSelection) {
        networkName = networkSelection.getSpinnerText().toString();
        networkId = networkSelection.getId();
        networkImageResourceId = networkSelection.getImageResourceId();

        RenvivoRepository productRepository = renvivoApplication.getDefaultApi();
        HashSet<RechargeProduct> productTypesList = new HashSet<>();
        // The CASE spells out the first matching number, checked in the order 12, 30, 3, 6, so 30
        // is replaced whole before the bare 3 rule could turn it into Three0; replace changes
        // every occurrence of that number. The join needs matching product and offering versions
        // and at least one pinless or smsed offering on the network.
        String query = "select distinct p.name, case when p.description like '%12%' then replace(p.description,'12','Twelve')\n                    when p.description like '%30%' then replace(p.description,'30','Thirty')\n                    when p.description like '%3%' then replace(p.description,'3','Three')\n                    when p.description like '%6%' then replace(p.description,'6','Six')\nelse p.description end 'description', p.variable, p.id, o.network_name from rechargetypes p inner join offerings o on p.id = o.product and o.version=p.version where o.network ='"
                + networkId + "' and ((o.pinless='1') or (o.pinless='0' and o.smsed ='1')) and p.version = "
                + productRepository.getVersionId(productRepository.getLatestOfferingVersion())
                + " and p.network = " + networkId + " order by 'description' asc";
        Log.d("c", query);
        Cursor cursor = null;
        try {
            cursor = productRepository.dbHelper.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                // variable is read as an int, and any value above 0 counts as true.
                int variable = cursor.getInt(cursor.getColumnIndex("variable"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String networkNameValue = cursor.getString(cursor.getColumnIndex("network_name"));
                RechargeProduct product = new RechargeProduct();
                product.setId(id);
                product.setName(name);
                product.setDescription(description);
                product.setVariable(variable > 0);
                product.setNetwork(networkId);
                product.setNetworkName(networkNameValue);
                productTypesList.add(product);
                cursor.move(1);
            }
        } finally {
            cursor.close();
        }

        products = new ArrayList<DisplayProduct>();
        typeModels = new ArrayList<>();
        // counter records each product's position in products, which productSelection reads back
        // through indexId after typeModels is sorted.
        int counter = 0;
        try {

            for (RechargeProduct product : productTypesList) {
                DisplayProduct item = new DisplayProduct();
                item.put("name", product.getName());
                item.put("description",
                        product.getDescription());
                item.put("id", Integer.toString(product.getId()));
                item.put("variable", product.isVariable());
                item.put("NetworkImage", networkImageResourceId);
                products.add(item);

                SpinnerModel productModel = new SpinnerModel();
                productModel.setSortText(product.getDescription());
                productModel.setSpinnerText(product.getName());
                productModel.setId(product.getId());
                productModel.setImageResourceId(networkImageResourceId);
                productModel.setIndexId(counter);
                typeModels.add(productModel);
                counter++;
            }


        } catch (Exception ex) {
        }

        // Types sort by the spelled-out description using case-sensitive String order, not by the
        // name shown in the spinner.
        Collections.sort(typeModels, new Comparator<SpinnerModel>() {
            public int compare(SpinnerModel v1, SpinnerModel v2) {
                String d1 = v1.getSortText();
                String d2 = v2.getSortText();
                return d1.compareTo(d2);
            }
        });

        SpinnerImageAdapter urarr2 = new SpinnerImageAdapter(this, typeModels);

        rechargeTypeSpinner.setAdapter(urarr2);
        // The listener handles later user picks. The explicit call below covers the initial item,
        // if there is one, which may not fire the listener.
        rechargeTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
        SpinnerModel selectedType = (SpinnerModel) rechargeTypeSpinner.getSelectedItem();
        // With no product types the button is disabled and productSelection is skipped, so the
        // offering spinner keeps whatever the previous network put there.
        rechargeButton.setEnabled(selectedType != null);
        if (selectedType != null) productSelection(selectedType);
    }
}

/*
 * Lets the user pick a network, product and amount for a recharge, enter a recipient (and a meter
 * number for electricity), and then choose a schedule frequency, day and time. Choices cascade:
 * loadNetworks fills the network spinner, each network choice runs onNetworkSelected to load that
 * network's products, and each product choice runs onProductSelected to load offerings and switch
 * between a typed amount and an offering spinner. The chosen ids, product flags and schedule
 * settings sit in static fields that these steps share. The schedule button validates the form and
 * opens the time dialog, whose set button leads to a Yes/No prompt that finishes the activity on
 * Yes.
 */
package za.co.rallator.renvivo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.adapter.SpinnerModelAdapter;
import za.co.rallator.renvivo.dto.DisplayNetwork;
import za.co.rallator.renvivo.dto.DisplayOffering;
import za.co.rallator.renvivo.dto.DisplayProduct;
import za.co.rallator.renvivo.dto.RechargeOffering;
import za.co.rallator.renvivo.dto.RechargeProduct;
import za.co.rallator.renvivo.dto.RechargeProvider;
import za.co.rallator.renvivo.dto.SpinnerModel;
import za.co.rallator.renvivo.model.Frequency;
import za.co.rallator.renvivo.model.LoginMode;
import za.co.rallator.renvivo.storage.RechargeService;
import za.co.rallator.renvivo.util.NetworkImages;
import za.co.rallator.renvivo.util.NetworkOrder;
import za.co.rallator.renvivo.util.ProductTypes;

public class ScheduleRechargeActivity extends BaseActivity
{
	private List<String> navigationItems; 

	/**
	 * Backing lists for the three spinners; each load method swaps in a new list rather than
	 * clearing the old one, so the matching adapter is rebuilt after every load.
	 */
	private ArrayList<SpinnerModel> networkItems = new ArrayList<SpinnerModel>();
	private ArrayList<SpinnerModel> productItems = new ArrayList<SpinnerModel>();
	private ArrayList<SpinnerModel> offeringItems = new ArrayList<SpinnerModel>();

	private Set<RechargeProvider> providers; 
	/**
	 * Display records kept in load order; a SpinnerModel's indexId points into these lists, which
	 * stays valid after the spinner lists are sorted.
	 */
	private List<DisplayNetwork> displayNetworks;
	private List<DisplayProduct> displayProducts; 
	private List<DisplayOffering> displayOfferings; 

	private SpinnerModelAdapter networkAdapter;
	private SpinnerModelAdapter productAdapter;
	private SpinnerModelAdapter offeringAdapter;
    RenvivoApplication app;
	private RechargeService mDataSource;
	
	static final String TAG = ScheduleRechargeActivity.class.getSimpleName();
	Context context = null;
	
	/**
	 * Static, so the current selection is shared by every instance of this activity in the process
	 * rather than belonging to one screen.
	 */
	static int selectedNetworkId;
	static String selectedNetworkName = "";
	static int selectedProductId;
	private static int selectedNetworkImage;

	/**
	 * Set from the selected product's "variable" entry; true shows the offering spinner and hides
	 * the typed amount, and it is passed to validateAmount when scheduling.
	 */
	static boolean isVariableProduct;
	static boolean isElectricityProduct;
	
	private Spinner networkSpinner;
	private Spinner typeSpinner;
	Spinner amountSpinner;
	EditText amountEditText;
	EditText recipientEditText;
	EditText meterEditText;
	private TextView offeringLabel;
	private TextView errorTextView;
	private Button scheduleButton;
	private Button cancelButton;
	private ImageView contactsImage;


	// chosen schedule settings
	static Frequency scheduleFrequency = Frequency.Daily; 
	/**
	 * Position chosen in the dialog's day spinner; reset to 0 whenever the frequency radio group
	 * changes.
	 */
	static int  scheduleDayIndex = 0;
	static String scheduleTime = ""; 
	
	
	
	/**
	 * Not cancelable, so only a button closes it: Yes dismisses and finishes the activity, No
	 * cancels the dialog and leaves the form as filled in.
	 */
	private void showConfirmDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	
	
	/**
	 * Stores the chosen network, reloads its products and rebinds the product spinner, which in
	 * turn drives the offering step.
	 */
	private void onNetworkSelected(SpinnerModel spinnerModel)
	{
		selectedNetworkName = spinnerModel.getSpinnerText().toString();
		selectedNetworkId = spinnerModel.getId();
    	selectedNetworkImage = spinnerModel.getImageResourceId();

    	loadProducts(selectedNetworkId, selectedNetworkImage);
        // loadProducts replaced productItems with a new list, so a fresh adapter is needed; the
        // old one would still show the previous network's products.
        productAdapter = new SpinnerModelAdapter(this, productItems);
        typeSpinner.setAdapter(productAdapter);
        typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				SpinnerModel spinnerModel = (SpinnerModel)typeSpinner.getSelectedItem();
				onProductSelected(spinnerModel);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
         });

        // Runs the product step at once for the spinner's current item; with no products the item
        // is null and the step is skipped.
        SpinnerModel spinnerModel = (SpinnerModel)typeSpinner.getSelectedItem();
        if (spinnerModel != null) onProductSelected(spinnerModel);
        
	}
	
	
	
	/**
	 * Fetches offerings for a product on a network and builds a display record and a spinner row
	 * for each, then orders the rows by retail price.
	 */
	private void loadOfferings(int productId, int networkId, int networkImage)
	{
		Set<RechargeOffering>offerings = app.getRechargeService().getOfferings(productId, networkId);
        displayOfferings = new ArrayList<DisplayOffering>();
        offeringItems = new ArrayList<SpinnerModel>();
        
        try
        {
        	int indexId = 0; 
    		Iterator<RechargeOffering> iterator = offerings.iterator();
    	    while (iterator.hasNext()) 
    	    {
    	    	RechargeOffering offering =  iterator.next();
	            DisplayOffering item = new DisplayOffering();
	            item.setAscending();
	            item.put("description", offering.getProductText());
	            item.put("description", offering.getDescription());
	            item.put("discount", offering.getDiscount());
	            item.put("retail", Double.toString(offering.getRetail()));
	            item.put("_id", Integer.toString(offering.getId()));
	            item.put("NetworkImage", networkImage);
	            item.setOrderingKey("retail");
	            item.setOrderingKeyType("double");
	            displayOfferings.add(item);

	            SpinnerModel model = new SpinnerModel();
	            // The row shows the description and discount on two lines, e.g. a description,
	            // then "5%".
	            model.setSpinnerText(offering.getDescription() + "\n" + offering.getDiscount() + "%");
	            model.setImageResourceId(networkImage);
	            model.setId(offering.getId());
	            model.setIndexId(indexId);
	            model.setDiscountAmount(offering.getDiscount());
	            // Retail is kept as a numeric string so the comparator below can parse it back for
	            // sorting.
	            model.setSortText(Double.valueOf(offering.getRetail()).toString());
	            offeringItems.add(model);
	            
	            indexId++;
    	    }
        }
        catch(Exception e)
        {
        }
        
        // Rows with no sort text go first; the rest compare as doubles, so "5.0" sorts before
        // "10.0", whereas a string compare would put "10.0" first.
        Collections.sort(offeringItems, new Comparator<SpinnerModel>() {
		    @Override
		    public int compare(SpinnerModel spinnerModel1, SpinnerModel spinnerModel2) {
				if (spinnerModel1.getSortText() == null || spinnerModel2.getSortText() == null)
				{
					if (spinnerModel1.getSortText() == null && spinnerModel2.getSortText() == null)
						return 0;
					return spinnerModel1.getSortText() == null ? -1 : 1; 
				}
		    	
		    	return Double.compare(new Double(spinnerModel1.getSortText()), new Double(spinnerModel2.getSortText()));
		    }
		});
        
	}
	
	

	
	/**
	 * Adjusts the form for the chosen product: electricity shows the meter field and its recipient
	 * hint, and a variable product swaps the typed amount for the offering spinner.
	 */
	private void onProductSelected(SpinnerModel spinnerModel)
	{
		selectedProductId = spinnerModel.getId();
		if (ProductTypes.isElectricity(spinnerModel.getId()))
		{
			// then it's an electricity product and shows up other controls 
			isElectricityProduct = true;
			// The amount hint is set here only for network ids 13 and 8; other electricity
			// networks keep the field's existing hint.
			if (selectedNetworkId == 13 || selectedNetworkId == 8)
			{
				amountEditText.setHint(Html.fromHtml("<small>" + getAmountHint(selectedProductId, selectedNetworkId) + "</small>"));
			}
			meterEditText.setVisibility(View.VISIBLE);
			recipientEditText.setHint(R.string.recipientElectricityNumberHintText);
			recipientEditText.setTextAppearance(this.context, android.R.style.TextAppearance_Medium); 
		}
		else
		{
			recipientEditText.setHint(R.string.recipientNumberHintText);
			recipientEditText.setTextAppearance(this.context, android.R.style.TextAppearance_Medium); 
			meterEditText.setVisibility(View.GONE);
			isElectricityProduct = false;
		}
			
		
		// indexId was assigned in load order, before productItems was sorted, so it still finds
		// this product's record in displayProducts.
		int index = spinnerModel.getIndexId();
    	selectedNetworkImage = spinnerModel.getImageResourceId();
		isVariableProduct = (Boolean) displayProducts.get(index).get("variable");
		// Offerings are reloaded for every product change and a new adapter is bound, since
		// loadOfferings replaces offeringItems.
		loadOfferings(selectedProductId, selectedNetworkId, selectedNetworkImage);
        offeringAdapter = new SpinnerModelAdapter(this, offeringItems);

        amountSpinner.setAdapter(offeringAdapter);
        // A non-variable product takes a typed amount; the offering spinner and its label are
        // hidden.
        if (!isVariableProduct)
        {
			amountEditText.setVisibility(View.VISIBLE);
			// The amount hint is set only when the product name is "Airtime", compared ignoring
			// case.
			if (spinnerModel.getSpinnerText().equalsIgnoreCase("Airtime"))
			{
				amountEditText.setHint(Html.fromHtml("<small>" + getAmountHint(selectedProductId, selectedNetworkId) + "</small>"));
			}
			amountSpinner.setVisibility(View.GONE);
			offeringLabel.setVisibility(View.GONE);
        }
        else
        {
        	amountEditText.setVisibility(View.GONE);
        	amountSpinner.setVisibility(View.VISIBLE);
    		offeringLabel.setVisibility(View.VISIBLE);
        }

        amountSpinner.getSelectedItem();
	}
	
	
	/**
	 * Fetches the network's products and builds a display record and a spinner row for each,
	 * carrying the network image so rows show the network logo.
	 */
	private void loadProducts(int networkId, int networkImage)
	{
		Set<RechargeProduct> products = app.getRechargeService().getProducts(networkId);
        displayProducts = new ArrayList<DisplayProduct>();
        productItems = new ArrayList<SpinnerModel>(); 
        
        try
        {        
        	int indexId = 0; 
    		Iterator<RechargeProduct> iterator = products.iterator();
    	    while (iterator.hasNext()) 
    	    {
    	    	RechargeProduct product =  iterator.next();
	            DisplayProduct item = new DisplayProduct();
	            item.setAscending();
	            item.put("name", product.getName());
	            item.put("description", product.getDescription());
	            item.put("id", Integer.toString(product.getId()));
	            item.put("variable", product.isVariable());
	            item.put("NetworkImage", networkImage);
	            displayProducts.add(item);
	            

	            SpinnerModel model = new SpinnerModel();
	            model.setSortText(product.getDescription());
	            model.setSpinnerText(product.getName());
	            model.setId(product.getId());
	            model.setImageResourceId(networkImage);
	            model.setIndexId(indexId);
	            productItems.add(model);

	            indexId++;
    	    }
        }
        catch (Exception ex)
        {
        }

        // Orders product rows by description ignoring case; the name is what the row displays.
        Collections.sort(productItems, new Comparator<SpinnerModel>() {
		    @Override
		    public int compare(SpinnerModel spinnerModel1, SpinnerModel spinnerModel2) {
		        return spinnerModel1.getSortText().compareToIgnoreCase(spinnerModel2.getSortText());
		    }
		});
        
        
	}
	
	
	/**
	 * Builds the frequency, day and time picker dialog; its listeners write the static schedule
	 * fields, and the set button leads on to the confirmation prompt.
	 */
	private void showScheduleDialog()
	{
		final View view = View.inflate(context, R.layout.date_time_picker, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		final Spinner daySpinner = (Spinner) view.findViewById(R.id.dayPicker);
		daySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				// Records the day as a spinner position, not a day value.
				scheduleDayIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		final ArrayList<String> days = new ArrayList<String>();
		((RadioGroup) view.findViewById(R.id.scheduleGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// a new frequency restarts the day selection
				days.clear();
				scheduleDayIndex = 0;
				daySpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, days));
			}
		});
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// Starts the picker on the hour, e.g. 14:00 rather than the current minute.
		timePicker.setCurrentMinute(0);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
				// Minutes are not zero-padded, so 9:05 is stored as "9:5".
				scheduleTime = hourOfDay + ":" + minute;
			}
		});
		view.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				TimePicker picker = (TimePicker) view.findViewById(R.id.time_picker);
				// Reads the picker again so scheduleTime holds the shown time even if the user
				// never moved it and the change listener never fired.
				scheduleTime = picker.getCurrentHour() + ":" + picker.getCurrentMinute();
				dialog.dismiss();
				showConfirmDialog(getString(R.string.modalScheduleButtonText));
			}
		});
		dialog.setView(view);
		dialog.show();
	}
	
	
	/**
	 * Builds the network spinner rows from the service's providers, ordered by each provider's
	 * display order.
	 */
	private void loadNetworks()
	{
		providers = app.getRechargeService().getProviders();
        displayNetworks = new ArrayList<DisplayNetwork>();
        networkItems = new ArrayList<SpinnerModel>();
        
		Iterator<RechargeProvider> iterator = providers.iterator();
	    while (iterator.hasNext()) 
	    {
	    	RechargeProvider provider =  iterator.next();
	    	
	    	DisplayNetwork item = new DisplayNetwork();
	    	item.put("description_s", provider.getDescription());
	    	item.put("id", Integer.toString(provider.getId()));
	    	item.put("NetworkImage", NetworkImages.getImageResource(provider.getDescription()));
	    	// displayOrder comes from the provider description and is what the DisplayNetwork sort
	    	// below relies on.
	    	item.put("displayOrder", NetworkOrder.getDisplayOrder(provider.getDescription()));
	    	item.setAscending();
	    	displayNetworks.add(item);
	    }

	    // sort networks based on their display order
	    Collections.sort(displayNetworks);
	    
	    // build the spinner models for the network adapter
	    for(DisplayNetwork displayNetwork: displayNetworks)
	    {
	    	SpinnerModel model = new SpinnerModel();
	        
	        // Copies values back out of the record: "description_s" gives the text and the image,
	        // looked up again by description, and "id" is parsed back from its string form.
	        Set<Map.Entry<String,Object>> set = displayNetwork.entrySet();
	        Iterator<Map.Entry<String,Object>> it = set.iterator();
	        while(it.hasNext())
	        {
	            Map.Entry pairs = (Map.Entry)it.next();
	            if (((String)pairs.getKey()).equalsIgnoreCase("description_s"))
	            {
	            	model.setSpinnerText(pairs.getValue().toString());
	    	    	model.setImageResourceId(NetworkImages.getImageResource(pairs.getValue().toString()));
	            }
	            if (((String)pairs.getKey()).equalsIgnoreCase("id"))
	            {
	            	model.setId(Integer.valueOf(pairs.getValue().toString()));
	            }
	        }
        	networkItems.add(model);
	    }
	}

	
	/**
	 * A return from the contact picker copies app.selectedContactNumber into the recipient field
	 * only when the picker stored a number.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Resets the action bar title on return from the contact picker.
		setActionBarTitle(getString(R.string.navdrawer_schedule));
		// 11 is the request code used when the contact picker is launched.
		if (requestCode == 11 && app.selectedContactNumber != null)
		{
			recipientEditText.setText(app.selectedContactNumber);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_recharge);
		// Kept as the activity so inner listeners and dialogs can build views and intents.
		context  = this;
		setActionBarTitle(getString(R.string.navdrawer_schedule));
		
        app = (RenvivoApplication) this.getApplication();
        mDataSource = app.getRechargeService();
        
		navigationItems = new ArrayList<String>();
		// The login mode depends on whether a printer is connected, which chooses the navigation
		// drawer items.
		navigationItems = getNavigationItems(LoginMode.fromName(app.printerConnected ? LoginMode.LOGGEDINWITHPRINTER.name() : LoginMode.LOGGEDIN.name()));
		setupNavigationDrawer(navigationItems);
		
		// Fills networkItems before the network adapter is created below from that list.
		loadNetworks();
		amountEditText = (EditText) findViewById(R.id.rechargeAmount);
		errorTextView = (TextView) findViewById(R.id.rechargeErrorMessage);
	    recipientEditText = (EditText) findViewById(R.id.rechargeRecipient);
	    meterEditText = (EditText) findViewById(R.id.meterNumber);
  		offeringLabel = (TextView) findViewById(R.id.offeringLabel);
        typeSpinner = (Spinner) findViewById(R.id.rechargeType);
        networkSpinner =  (Spinner) findViewById(R.id.rechargeNetwork);
        amountSpinner = (Spinner) findViewById(R.id.rechargeAmountPinned);

	    contactsImage = (ImageView) findViewById(R.id.contactsSelection);
	    contactsImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View vw)
            {
        		app.logAction("selectContact");
              	Intent intent = new Intent(context, ContactPickerActivity.class);
              	// Cleared before launching so onActivityResult only copies a number the picker has
              	// just stored.
              	app.selectedContactNumber = null;
              	startActivityForResult(intent, 11);
			
            }
        });

		scheduleButton = (Button) findViewById(R.id.scheduleButton);
		scheduleButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View vw)
            {
            	final EditText recipientEditText = (EditText) findViewById(R.id.rechargeRecipient);
            	EditText meterEditText = (EditText) findViewById(R.id.meterNumber);
            	errorTextView.setVisibility(View.GONE);
            	
            	// validation
            	if (mDataSource.getRechargeDataSource().currentRecharge == null)
            	{
            		errorTextView.setVisibility(View.VISIBLE);
            		errorTextView.setText(R.string.rechargeRequired);
            		return;
            	}
            	
            	 // A null result from validateAmount stops scheduling.
            	 if (validateAmount(networkSpinner, amountSpinner, amountEditText, isVariableProduct) == null)
            	 {
            		 return; 
            	 }
            	
            	 if (recipientEditText.getText().toString().equals(""))
            	 {
            		 showErrorDialog(ScheduleRechargeActivity.this, R.string.rechargeRecipientNumberValidationNumberLengthInvalid);
            		 return;
            	 }
            	 
            	 // The meter field is visible only for electricity products, so only they require
            	 // a meter number.
            	 if (meterEditText.getVisibility() == View.VISIBLE)
            	 {
            		 if (meterEditText.getText().toString().equals(""))
            		 {
            			 showErrorDialog(ScheduleRechargeActivity.this, R.string.rechargeMeterNumberValidationNumberLengthInvalid);
            			 return;
            		 }
            		 
            	 }

            	// ask for the schedule date and time
            	showScheduleDialog();
            	
            }
        });

        cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View vw)
            {
			// Opens RetailActivity without finishing this activity.
			Intent intent = new Intent(context, RetailActivity.class);
			startActivity(intent);

            }
        });

		
		// Views are looked up before this point because onNetworkSelected writes to the type and
		// amount controls.
		networkAdapter = new SpinnerModelAdapter(this, networkItems);
		networkSpinner.setAdapter(networkAdapter);
		networkSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				SpinnerModel spinnerModel = (SpinnerModel)networkSpinner.getSelectedItem();
				onNetworkSelected(spinnerModel);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
         });

        // Loads products for the first network straight away instead of waiting for the listener;
        // nothing happens if there are no networks.
        SpinnerModel spinnerModel1 = (SpinnerModel)networkSpinner.getSelectedItem();
		if (spinnerModel1 != null) onNetworkSelected(spinnerModel1);
		
	}

	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
}

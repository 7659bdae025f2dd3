/*
 * Shows the transactions made for one recurring recharge schedule in a list. onCreate reads the
 * schedule id from the launching intent, loadTransactions turns each transaction from the
 * secondary API into a key/value row, and a SimpleAdapter binds four of those keys to the row
 * views. A view binder colours the status column by its text and renders the description as HTML.
 * The empty-list message is hidden once at least one row exists.
 */
package za.co.rallator.renvivo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.RenvivoRepository;
import app.model.LoginState;
import app.util.PhoneNumberFormatter;

import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.Transaction;
import za.co.rallator.renvivo.storage.ScheduleStore;

public class ScheduleTransactionsActivity extends BaseActivity
{
	private RenvivoApplication app; 
	private List<String> navigationItems;
	private ScheduleStore scheduleRepository;
	private RenvivoRepository rechargeService;
    /**
     * One map per transaction; only the keys in columnKeys are displayed, the others are kept on
     * each row.
     */
    List<Map<String, Object>> transactionMaps;
    private int scheduleId;

    private static final String TAG = ScheduleTransactionsActivity.class.getSimpleName();
    
   	Context context = null;

   	// keys and view ids of the list rows
   	static final String[] columnKeys = new String[] { "transaction_at", "recipient", "DESCRIPTION", "TRANSACTION_STATUS_TEXT" };
   	static final int[] columnIds = new int[] { R.id.textCreatedAt, R.id.textRecipient, R.id.textTransaction, R.id.transactionStatus };
	
	
    /**
     * transactionMaps is replaced before the loop, so an error while building rows is logged and
     * leaves the rows built up to that point.
     */
    private void loadTransactions(long scheduleId)
    {		
		List<Transaction>transactions = app.getSecondaryApi().getTransactionsForSchedule(scheduleId);
	    transactionMaps = new ArrayList<Map<String, Object>>();
	    
	    try
	    {
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        
	    	for (Transaction transaction: transactions)
	    	{
	        	// create key/value for the list
	        	Map<String, Object> transactionData = new HashMap<String, Object>();
	        	// Joins description, formatted amount, network and product with spaces; the binder
	        	// renders this text as HTML.
	        	transactionData.put("DESCRIPTION", transaction.getDescription() + " " +
	        			PhoneNumberFormatter.format(app.tag, transaction.getAmount()) + " " + transaction.getNetwork() + " " + transaction.getProduct());
	        	transactionData.put("transaction_at",  formatter.format(transaction.getCreatedAt()));
	        	transactionData.put("status", transaction.getStatus());
	        	// The status label is what the binder compares against to pick the row colour.
	        	transactionData.put("TRANSACTION_STATUS_TEXT", transaction.getStatus().label);
	        	transactionData.put("description", transaction.getDescription());
	        	transactionData.put("recipient", transaction.getRecipient());
	        	transactionData.put("ref", transaction.getReference());
	        	transactionData.put("offering",  transaction.getOffering());
	        	transactionData.put("product_text",  transaction.getProduct());
	        	transactionData.put("amount", PhoneNumberFormatter.format(app.tag, transaction.getAmount()));
	        	transactionData.put("network",  transaction.getNetwork());
	        	transactionData.put("discount", transaction.getDiscount());
	        	transactionData.put("_id",  transaction.getTransactionId());
	        	
	        	transactionMaps.add(transactionData);
	    	}
	     }
	    catch(Exception ex)
	    {
	    	Log.e(TAG, "Error getting transaction info for schedule" + ex.getMessage());
	    }
		
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_transactions);
		context  = this;
		setActionBarTitle(getString(R.string.navdrawer_transactions));
		
        app = (RenvivoApplication) this.getApplication();
        rechargeService= app.getDefaultApi();
		navigationItems = new ArrayList<String>();
		navigationItems = getNavDrawerItems(LoginState.codeOf(app.usePrinter ? LoginState.LOGGEDINWITHPRINTER.name() : LoginState.LOGGEDIN.name()));
		setupDrawer(navigationItems);
		
		scheduleRepository = app.getScheduleStore();
        Intent intent = getIntent();
        // Falls back to schedule id 1 when the intent carries no "Schedule" extra.
        scheduleId = intent.getIntExtra("Schedule", 1);
        scheduleRepository.getSchedule(scheduleId);

        TextView alertMessage = (TextView) findViewById(R.id.noTransactionsForScheduleMessage);

        // Must run before the adapter is built, because the adapter is handed transactionMaps.
        loadTransactions(scheduleId);
        SimpleAdapter transactionsAdapter = new SimpleAdapter(this, this.transactionMaps,
                R.layout.transactionrow, 
                columnKeys, 
                columnIds);

        transactionsAdapter.setViewBinder(new ViewBinder() 
        {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Colours the status cell by its label ignoring case; any other label leaves the
                // background unchanged. Returning false lets the adapter still set the text.
                if ((view.getId() == R.id.transactionStatus)) 
                {
                    if (((String)data).equalsIgnoreCase("Success"))
                    {
                        view.setBackgroundColor(getResources().getColor(R.color.success));
                    }
                    if (((String)data).equalsIgnoreCase("Pending"))
                    {
                        view.setBackgroundColor(getResources().getColor(R.color.pending));
                    }
                    if (((String)data).equalsIgnoreCase("Failure"))
                    {
                        view.setBackgroundColor(getResources().getColor(R.color.failure));
                    }
                    return false;
                }
                else if (view.getId() == R.id.textTransaction)
            	{
            		((TextView) view).setText(Html.fromHtml((String)data));
            		// Returning true stops the adapter from overwriting the HTML text with plain
            		// text.
            		return true;
            	}
                return false;
            }
        });

        ListView transactionsList;
    	transactionsList = (ListView) findViewById(R.id.listTransaction);
        transactionsList.setVisibility(View.VISIBLE);
        transactionsList.setAdapter(transactionsAdapter);
        transactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> list, View selectedView, int position, long duration)
        	{
        	}
        });
        

        // The no-transactions message is hidden only when the schedule has at least one row.
        if (transactionMaps.size()!= 0)
        {
        	alertMessage.setVisibility(View.GONE);
        }
	}

}

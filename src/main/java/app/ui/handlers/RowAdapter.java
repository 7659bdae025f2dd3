/*
 * Extends SimpleAdapter, so the default binding from the row maps runs first and getView then adds
 * icons, status text and quantity handling for each row. Each kind casts the stored BaseActivity
 * to the activity it expects. It reads the row's map from that activity's own list at the same
 * position, not from the adapter's data. Those lists must therefore stay aligned with the adapter,
 * and the context must match the kind or the cast throws. The general constructor takes the kind
 * explicitly; the other two fix it and choose their own row layouts.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListTextWatcher;
import androidx.appcompat.widget.ListFocusListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.SubmissionStatus;
import app.util.ColourResolver;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.activity.BaseActivity;
import za.co.rallator.renvivo.activity.CashoutTransactionsActivity;
import za.co.rallator.renvivo.activity.ConfirmVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.FinalVoucherPurchaseActivity;
import za.co.rallator.renvivo.activity.TransactionsActivity;
import za.co.rallator.renvivo.dto.Transaction;
import java.util.List;
import java.util.Map;

/**
 * RowAdapter — SimpleAdapter for the transaction and voucher rows.
 *
 * The kind stored in ctxKind selects how getView() fills the row:
 * cashout transactions, vouchers selected for purchase, vouchers
 * purchased, or (for any other kind) the plain transaction list.
 */
public final class RowAdapter extends SimpleAdapter {

    /**
     * These are the kind codes matched in getView. Any other value passed to the general
     * constructor selects the plain transaction list.
     */
    static final int CASHOUT_CTX  = 0;
    static final int CONFIRM_CTX  = 1;
    static final int FINAL_CTX    = 2;
    public final int ctxKind;
    public final BaseActivity context;

    /**
     * Construct an adapter over the transactionrow layout; kind selects the row handling.
     */
    public RowAdapter(final BaseActivity context,
                         final BaseActivity ctx,
                         final ArrayList<? extends Map<String, ?>> data,
                         final String[] from,
                         final int[] to,
                         final int kind) {
	// ctx is used for inflation and default binding, while context is the object getView casts.
	// The two need not be the same instance.
	super(ctx, data, R.layout.transactionrow, from, to);
	this.ctxKind = kind;
	this.context = context;
    }

    /**
     * Construct a CONFIRM-kind adapter (used by ConfirmVoucherPurchaseActivity).
     */
    public RowAdapter(final ConfirmVoucherPurchaseActivity context,
                         final ConfirmVoucherPurchaseActivity ctx,
                         final List<? extends Map<String, ?>> data,
                         final String[] from,
                         final int[] to) {
	super(ctx, data, R.layout.vouchersselectedrow, from, to);
	this.ctxKind = CONFIRM_CTX;
	this.context = context;
    }

    /**
     * Construct a FINAL-kind adapter (used by FinalVoucherPurchaseActivity).
     */
    public RowAdapter(final FinalVoucherPurchaseActivity context,
                         final FinalVoucherPurchaseActivity ctx,
                         final List<? extends Map<String, ?>> data,
                         final String[] from,
                         final int[] to) {
	super(ctx, data, R.layout.voucherspurchasedrow, from, to);
	this.ctxKind = FINAL_CTX;
	this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, final View convertView, final ViewGroup parent) {
	// super.getView inflates or reuses the row and binds the from/to columns; the code below then
	// overrides or adds to those views.
	final View v = super.getView(position, convertView, parent);

	switch (ctxKind) {
	case CASHOUT_CTX: {
	    final CashoutTransactionsActivity ta = (CashoutTransactionsActivity) context;
	    // The map must hold a String under "transactionStatus" and a boxed Integer under
	    // "cashoutType". A missing cashoutType makes the unboxing throw.
	    final String status = (String) ((Map) ta.displayItems.get(position)).get("transactionStatus");
	    final int cashoutType = (int) ((Map) ta.displayItems.get(position)).get("cashoutType");

	    /**
	     * Sets network selectedNetworkImage/icons for transaction rows in transaction view.
	     */
	    final ImageView iconImage = (ImageView) v.findViewById(R.id.networkIcon2);
	    // Type 1 gets the renvivoCashout icon; every other type gets the vodapay icon.
	    final String channel = cashoutType == 1
		    ? "renvivoCashout" : "vodapay";
	    iconImage.setImageResource(ColourResolver.getNetworkIcon(channel));

	    /**
	     * Sets status for transaction rows in transaction view.
	     */
	    final ImageView iconStatus = (ImageView) v.findViewById(R.id.statusIcon);
	    // Type 1 maps the status label through SubmissionStatus. Type 2 matches two labels
	    // case-insensitively and otherwise falls back to the unknown icon. Any other type leaves
	    // the status icon as it was.
	    if (cashoutType == 1) {
		iconStatus.setImageResource(SubmissionStatus.fromLabel(status).iconRes);
	    } else if (cashoutType == 2) {
		final int drw;
		if (status.equalsIgnoreCase("Reversed")) {
		    drw = R.drawable.status_replaced;
		} else if (status.equalsIgnoreCase("Perform success")) {
		    drw = R.drawable.status_performsuccess;
		} else {
		    drw = R.drawable.status_unknown;
		}
		iconStatus.setImageResource(drw);
	    }
	    break;
	}

	case CONFIRM_CTX: {
	    final ConfirmVoucherPurchaseActivity ca =
		    (ConfirmVoucherPurchaseActivity) context;
	    // Each value must have the exact boxed type of its cast: a Double for discount, and an
	    // Integer for the image and the count.
	    final HashMap<String, Object> hashmap = (HashMap<String, Object>) ca.selectedOfferings.get(position);
	    final String LeftText   = (String)  hashmap.get("product_description");
	    final String RightText  = (String)  hashmap.get("description");
	    final Double discount   = (Double)  hashmap.get("discount");
	    final int NetworkImage  = (Integer) hashmap.get("NetworkImage");
	    final int vouchercount  = (Integer) hashmap.get("NumberToPurchase");

	    /**
	     * Sets data for voucher selling transaction rows in transaction view.
	     */
	    final TextView tLeft = (TextView) v.findViewById(R.id.offeringName);
	    tLeft.setText(LeftText + "\n" + RightText);

	    final TextView td = (TextView) v.findViewById(R.id.discount);
	    // Double.toString keeps the decimal, so a discount of 5.0 is shown as "5.0%".
	    td.setText(Double.toString(discount) + "%");

	    /**
	     * Sets network selectedNetworkImage/icons for voucher selling transaction rows in transaction view.
	     */
	    ImageView iv1 = (ImageView) v.findViewById(R.id.offeringIcon);
	    iv1.setImageResource(NetworkImage);

	    final EditText qty = (EditText) v.findViewById(R.id.vouchersToPurchase);
	    qty.setText(Integer.toString(vouchercount));
	    qty.addTextChangedListener(new ListTextWatcher(this, 3));
	    qty.setOnFocusChangeListener(new ListFocusListener(this, 1));
	    break;
	}

	case FINAL_CTX: {
	    final HashMap<String, Object> hashmap =
		    (HashMap<String, Object>) FinalVoucherPurchaseActivity.cartItems.get(position);
	    final String LeftText   = (String)  hashmap.get("product_description");
	    final String RightText  = (String)  hashmap.get("description");
	    final Double discount   = (Double)  hashmap.get("discount");
	    final int NetworkImage  = (Integer) hashmap.get("NetworkImage");
	    // "_id" must hold a boxed Long; it is the key for the repository lookup below.
	    final long transactionId = (Long)   hashmap.get("_id");
	    final int vouchercount  = (Integer) hashmap.get("NumberToPurchase");

	    /**
	     * Sets data for purchased voucher rows.
	     */
	    final TextView tLeft = (TextView) v.findViewById(R.id.offeringName);
	    tLeft.setText(LeftText + "\n" + RightText);

	    final TextView td = (TextView) v.findViewById(R.id.discount);
	    td.setText(Double.toString(discount) + "%");

	    ImageView iv1 = (ImageView) v.findViewById(R.id.offeringIcon);
	    iv1.setImageResource(NetworkImage);

	    // Status of the stored transaction, or "-" when none is found.
	    final Transaction transaction =
		    ((FinalVoucherPurchaseActivity) context).secondaryRepository.getTransactionById(transactionId);
	    final String statusText;
	    if (transaction != null) {
		statusText = transaction.getStatus().label;
	    } else {
		statusText = "-";
	    }
	    // The status shown is also written back into the row's map under "TransactionStatus", so
	    // the cart item keeps the last status displayed.
	    hashmap.put("TransactionStatus", statusText);

	    final TextView tStatus = (TextView) v.findViewById(R.id.status);
	    tStatus.setText(statusText);

	    final TextView tCount = (TextView) v.findViewById(R.id.NumberOfVouchersToPurchase);
	    tCount.setText(Integer.toString(vouchercount));
	    break;
	}

	default: {
	    final TransactionsActivity va = (TransactionsActivity) context;
	    // The plain list reads status and network from displayTransactions; the network string
	    // picks the icon through ColourResolver.
	    final String status = (String) ((Map) va.displayTransactions.get(position)).get("status");
	    final String network = (String) ((Map) va.displayTransactions.get(position)).get("network");

	    /**
	     * Sets network selectedNetworkImage/icons for transaction rows in transaction view.
	     */
	    final ImageView iconImage = v.findViewById(R.id.networkIcon2);
	    iconImage.setImageResource(ColourResolver.getNetworkIcon(network));

	    /**
	     * Sets status for transaction rows in transaction view.
	     */
	    final ImageView iconStatus = v.findViewById(R.id.statusIcon);
	    iconStatus.setImageResource(SubmissionStatus.fromLabel(status).iconRes);
	    break;
	}
	}
	return v;
    }

}

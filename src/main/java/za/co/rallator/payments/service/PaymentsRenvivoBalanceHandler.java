/*
 * A SAX handler that collects the text of the id, balance, paymentBalance, cashoutBalance and
 * availableFunds elements, matching qName case-insensitively. It writes the numeric values into a
 * caller-supplied PaymentsBalance as each element closes. startElement clears the shared buffer
 * and raises a flag, characters appends while the flag is up, and endElement parses, stores and
 * then clears every flag. setPaymentsBalanceHolder must be called before parsing, or the first
 * matching end tag throws NullPointerException.
 */
package za.co.rallator.payments.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import za.co.rallator.payments.dto.PaymentsBalance;

public class PaymentsRenvivoBalanceHandler extends DefaultHandler {

	PaymentsBalance paymentsBalanceHolder;
	/**
	 * Each flag is true only between its start tag and the next end tag of any element.
	 */
	boolean id = false;
	boolean balance = false;
	boolean pBalance = false;
	boolean cBalance = false;
	boolean availableFunds = false;

	String strAccountId = "";
	String strBalance = "";
	String strPaymentBalance = "";
	String strCashoutBalance = "";
	String strAvailableFunds = "";

	/**
	 * -99.99 is written when an element has no text. Parsed values persist, so an empty second
	 * balance element writes the first one's value again.
	 */
	double accountbalance = -99.99;
	double paymentbalance = -99.99;
	double cashoutbalance = -99.99;
	double availablefunds = -99.99;

	/**
	 * A single buffer is shared by all tracked elements and emptied at every start tag.
	 */
	private final StringBuilder mStringBuilder = new StringBuilder();

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// Text from every characters callback inside a tracked element is collected; each flag is
		// cleared when its element closes.
		if (id) {
			// SAX may split text across several callbacks, so the whole buffer is re-trimmed each
			// time. For example, "12." then "50" leaves "12.50".
			mStringBuilder.append(ch, start, length);
			strAccountId = mStringBuilder.toString().trim();
		}
		if (balance) {
			mStringBuilder.append(ch, start, length);
			strBalance = mStringBuilder.toString().trim();
		}

		if (pBalance) {
			mStringBuilder.append(ch, start, length);
			strPaymentBalance = mStringBuilder.toString().trim();
		}

		if (cBalance) {
			mStringBuilder.append(ch, start, length);
			strCashoutBalance = mStringBuilder.toString().trim();
		}

		if (availableFunds) {
			mStringBuilder.append(ch, start, length);
			strAvailableFunds = mStringBuilder.toString().trim();
		}
		
        
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Parsing needs the flag still set and a non-empty buffer. Text that is only whitespace
		// passes the length check but trims to "", and Double.parseDouble then throws
		// NumberFormatException out of the parse.
		if (qName.equalsIgnoreCase("balance")) {
			if (balance && mStringBuilder.length() > 0) {
				accountbalance = Double.parseDouble(strBalance);
			}
			paymentsBalanceHolder.setBalance(accountbalance);
			// The fetch time is stamped whenever a balance element closes.
			paymentsBalanceHolder.setDate(System.currentTimeMillis());
		}
		if (qName.equalsIgnoreCase("paymentBalance")) {
			if (pBalance && mStringBuilder.length() > 0) {
				paymentbalance = Double.parseDouble(strPaymentBalance);
			}
			paymentsBalanceHolder.setPaymentBalance(paymentbalance);
		}

		if (qName.equalsIgnoreCase("cashoutBalance")) {
			if (cBalance && mStringBuilder.length() > 0) {
				cashoutbalance = Double.parseDouble(strCashoutBalance);
			}
			paymentsBalanceHolder.setCashoutBalance(cashoutbalance);
		}

		if (qName.equalsIgnoreCase("availableFunds")) {
			if (availableFunds && mStringBuilder.length() > 0) {
				availablefunds = Double.parseDouble(strAvailableFunds);
			}
			paymentsBalanceHolder.setAvailableFunds(availablefunds);
		}

		// Every end tag clears all flags, so text after a nested child closes is not collected.
		id = false;
		balance = false;
		pBalance = false;
		cBalance = false;
		availableFunds = false;

	}

	public PaymentsBalance getPaymentsBalanceHolder() {
		return paymentsBalanceHolder;
	}

	public void setPaymentsBalanceHolder(PaymentsBalance paymentsBalanceHolder) {
		this.paymentsBalanceHolder = paymentsBalanceHolder;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		mStringBuilder.setLength(0);

		// Matching ignores case, so "BALANCE" also sets the flag.
		if (qName.equalsIgnoreCase("id")) {
			id = true;
		}

		if (qName.equalsIgnoreCase("balance")) {
			balance = true;
		}

		if (qName.equalsIgnoreCase("paymentBalance")) {
			pBalance = true;
		}

		if (qName.equalsIgnoreCase("cashoutBalance")) {
			cBalance = true;
		}

		if (qName.equalsIgnoreCase("availableFunds")) {
			availableFunds = true;
		}
	

	}

}

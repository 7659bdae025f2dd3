/*
 * Holds one set of balance figures as doubles plus a date as a long, each with a plain getter and
 * setter; every field starts at 0.
 */
package za.co.rallator.payments.dto;

public class PaymentsBalance {
	
	private double availableFunds;
	private double balance;
	private double paymentBalance;
	private double cashoutBalance;
	/**
	 * A long value rather than a Date, and 0 until setDate is called.
	 */
	private long date;
	
	public double getAvailableFunds() {
		return availableFunds;
	}
	
	public double getBalance() {
		return balance;
	}
	
	public double getCashoutBalance() {
		return cashoutBalance;
	}
	
	public long getDate() {
		return date;
	}
	
	public double getPaymentBalance() {
		return paymentBalance;
	}
	
	public void setAvailableFunds(double availableFunds) {
		this.availableFunds = availableFunds;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public void setCashoutBalance(double cashoutBalance) {
		this.cashoutBalance = cashoutBalance;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setPaymentBalance(double paymentBalance) {
		this.paymentBalance = paymentBalance;
	}
}

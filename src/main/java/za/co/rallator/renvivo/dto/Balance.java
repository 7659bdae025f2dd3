/*
 * Holds one balance snapshot: a long date plus four double amounts (cashout, payment, overall
 * balance and available funds), each behind a getter and setter and 0 until set.
 */
package za.co.rallator.renvivo.dto;

public class Balance {
    /**
     * Stored as a raw long rather than a Date; nothing in this class fixes its unit or epoch.
     */
    private long date;
    private double cashoutBalance;
    private double paymentBalance;
    private double balance;
    private double availableFunds;

    public Balance() {

    }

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

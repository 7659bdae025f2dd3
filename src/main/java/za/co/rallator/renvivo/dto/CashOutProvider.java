/*
 * Describes one cash-out provider: an id, a description and four double limits for minimum amount,
 * maximum amount, default fee and daily limit, each behind a getter and setter.
 */
package za.co.rallator.renvivo.dto;

public class CashOutProvider {
    /**
     * A boxed Integer preset to 0, so getProviderId returns 0 rather than null until setProviderId
     * is called, and that setter also accepts null.
     */
    Integer providerId = 0;

    String  providerDescription;

    /**
     * Fields are package-private, and this class checks no relation between them, such as
     * minAmount not exceeding maxAmount.
     */
    double  minAmount;

    double  maxAmount;

    double  defaultFee;

    double  dailyLimit;

    public CashOutProvider() {

    }

    public double getDailyLimit() {
        return dailyLimit;
    }

    public double getDefaultFee() {
        return defaultFee;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public String getProviderDescription() {
        return providerDescription;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setDailyLimit(double dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setDefaultFee(double defaultFee) {
        this.defaultFee = defaultFee;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public void setProviderDescription(String providerDescription) {
        this.providerDescription = providerDescription;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }
}

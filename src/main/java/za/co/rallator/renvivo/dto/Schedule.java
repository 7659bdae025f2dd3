/*
 * Describes one recurring recharge. It records who receives it (an msisdn, with a separate SMS
 * number), what is bought (network, product and offering ids plus an amount string), when it runs
 * (a Frequency period with an interval and an hour), and its run history (creation time, last run
 * time, run count and a status string). It can also carry a RechargeScheduleResponse. Every
 * accessor stores or returns its field directly. No method here advances timesRun, updates
 * dateLastRun or checks that hour or interval fall in any range.
 */
package za.co.rallator.renvivo.dto;

import app.model.Frequency;

public class Schedule {

    /**
     * Text, the same type as RechargeRequest.amount, so copying between the two needs no
     * conversion.
     */
    private String amount;
    private long dateCreated;
    private long dateLastRun;
    private int hour;
    private int interval;
    private String msisdn;
    private int network;
    private int offering;
    /**
     * The period comes from the Frequency type while interval is a plain int; nothing ties the two
     * together here.
     */
    private Frequency period;
    private int productId;
    /**
     * Holds the response object exactly as given; it stays null until set.
     */
    private RechargeScheduleResponse rechargeScheduleResponse;
    private int scheduleId;
    private String smsMsisdn;
    private String status;
    private int timesRun;
    /**
     * An int user id, named user here where RechargeRequest and Transaction use userId.
     */
    private int user;

    public String getAmount() {
        return amount;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateLastRun() {
        return dateLastRun;
    }

    public int getHour() {
        return hour;
    }

    public int getInterval() {
        return interval;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public int getNetwork() {
        return network;
    }

    public int getOffering() {
        return offering;
    }

    public Frequency getPeriod() {
        return period;
    }

    public int getProductId() {
        return productId;
    }

    public RechargeScheduleResponse getRechargeScheduleResponse() {
        return rechargeScheduleResponse;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public String getSmsMsisdn() {
        return smsMsisdn;
    }

    public String getStatus() {
        return status;
    }

    public int getTimesRun() {
        return timesRun;
    }

    public int getUser() {
        return user;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateLastRun(long dateLastRun) {
        this.dateLastRun = dateLastRun;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setOffering(int offering) {
        this.offering = offering;
    }

    public void setPeriod(Frequency period) {
        this.period = period;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRechargeScheduleResponse(RechargeScheduleResponse rechargeScheduleResponse) {
        this.rechargeScheduleResponse = rechargeScheduleResponse;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSmsMsisdn(String smsMsisdn) {
        this.smsMsisdn = smsMsisdn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimesRun(int timesRun) {
        this.timesRun = timesRun;
    }

    public void setUser(int user) {
        this.user = user;
    }
}

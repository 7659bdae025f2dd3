/*
 * Each call of the payments module is a default method that throws UnsupportedOperationException
 * carrying the call's own name. An implementing class overrides only the calls it answers. Any
 * other call fails at run time, and the exception message names the call that was reached. Whether
 * a class supports a call is therefore known only by which methods it overrides, not by the type
 * it declares.
 */
package za.co.rallator.payments.db;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

import za.co.rallator.payments.dto.AuthResponse;
import za.co.rallator.payments.dto.DstvPaymentRequest;
import za.co.rallator.payments.dto.DstvPaymentResponse;
import za.co.rallator.payments.dto.DstvSubscriberInfo;
import za.co.rallator.payments.dto.EasypayPaymentResponse;
import za.co.rallator.payments.dto.PaymentsBalance;
import za.co.rallator.payments.dto.RechargeResponse;
import za.co.rallator.payments.dto.VodapayCashoutResponse;
import za.co.rallator.payments.dto.VodapayVoucherInfo;
import za.co.rallator.payments.exception.RequestException;

/**
 * Common contract of the payments module: the request and parse calls the parser and queriers
 * answer. The screens, helpers and the balance service implement it too, so every call is a
 * default that a class without that call does not support.
 */
public interface DataInterface {

    /**
     * The URL comes from the caller. The default never reads it and throws at once.
     */
    default AuthResponse dealerAuthentication(String url) {
        throw new UnsupportedOperationException("dealerAuthentication");
    }

    default AuthResponse dealerVodapayAuthentication(String url) {
        throw new UnsupportedOperationException("dealerVodapayAuthentication");
    }

    default VodapayCashoutResponse doVodapayCashout() {
        throw new UnsupportedOperationException("doVodapayCashout");
    }

    /**
     * Overrides may throw JSONException, RequestException or IOException, so callers must catch
     * these even when the class keeps the default, which throws an unchecked exception instead.
     */
    default VodapayCashoutResponse doVodapayConfirmCashout(VodapayCashoutResponse vodapayCashoutResponse)
            throws JSONException, RequestException, IOException {
        throw new UnsupportedOperationException("doVodapayConfirmCashout");
    }

    default VodapayCashoutResponse doVodapayReverseCashout(VodapayCashoutResponse vodapayCashoutResponse)
            throws JSONException, RequestException, IOException {
        throw new UnsupportedOperationException("doVodapayReverseCashout");
    }

    default RechargeResponse doWebserviceRecharge() {
        throw new UnsupportedOperationException("doWebserviceRecharge");
    }

    default int flushAllTokens(String url) {
        throw new UnsupportedOperationException("flushAllTokens");
    }

    default int flushVodapayTokens(String url) {
        throw new UnsupportedOperationException("flushVodapayTokens");
    }

    /**
     * This is a separate overload from getSubscriberInfo(String, String) below. Overriding one
     * leaves the other throwing.
     */
    default DstvSubscriberInfo getSubscriberInfo(String url) {
        throw new UnsupportedOperationException("getSubscriberInfo");
    }

    default DstvPaymentResponse makeDstvPayment() {
        throw new UnsupportedOperationException("makeDstvPayment");
    }

    default EasypayPaymentResponse makeEasypayPayment() {
        throw new UnsupportedOperationException("makeEasypayPayment");
    }

    /**
     * The default ignores both the context and the URL.
     */
    default PaymentsBalance performBalanceCheck(Context activity, String url) {
        throw new UnsupportedOperationException("performBalanceCheck");
    }

    default VodapayCashoutResponse getVodapayCashoutStatus(VodapayCashoutResponse vodapayCashoutResponse) {
        throw new UnsupportedOperationException("getVodapayCashoutStatus");
    }

    default VodapayVoucherInfo getVodapayVoucherInfo() {
        throw new UnsupportedOperationException("getVodapayVoucherInfo");
    }

    /**
     * Unlike dealerAuthentication(String), this takes no URL and declares checked exceptions, so
     * it is overridden separately.
     */
    default AuthResponse dstvDealerAuthentication() throws JSONException, RequestException, IOException {
        throw new UnsupportedOperationException("dstvDealerAuthentication");
    }

    default int flushAllBearerTokens() throws JSONException, RequestException, IOException {
        throw new UnsupportedOperationException("flushAllBearerTokens");
    }

    default DstvSubscriberInfo getSubscriberInfo(String accountNumber, String accountType)
            throws JSONException, RequestException, IOException {
        throw new UnsupportedOperationException("getSubscriberInfo");
    }

    /**
     * The name differs from makeDstvPayment(), so a class answering both must override both.
     */
    default DstvPaymentResponse makePayment(DstvPaymentRequest request) throws JSONException, RequestException, IOException {
        throw new UnsupportedOperationException("makePayment");
    }
}

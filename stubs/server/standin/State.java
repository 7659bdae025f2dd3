/*
 * Stand-in for the app's back-end servers (not the real service): the state those servers keep.
 * Dealers and their balances, registered devices, sent OTP messages, recharge and transfer
 * transactions with their statuses and voucher PINs, cash-outs, bill payments, Vodapay vouchers,
 * payment bearer tokens, uploaded documents and fault logs. Seeded from seed.json; every reply is
 * computed from this state and the request.
 */
package standin;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    /** Writes ASCII only: the app decodes every reply as ISO-8859-1. */
    static final ObjectMapper MAPPER = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();
    static final SecureRandom RANDOM = new SecureRandom();

    /** statusId values of transactionByRequestId_json and the SubmissionStatus label sent with each. */
    static final int STATUS_PENDING = 2, STATUS_SUCCESS = 3, STATUS_FAILURE = 4;
    static final String UPLOAD_ID_MESSAGE =
            "We do not have a valid ID or passport on file for you, please upload your latest ID document.";

    static final class Dealer {
        String msisdn, pin, name = "";
        double balance;
        String title = "", firstName = "", middleName = "", surname = "", idNumber = "", nationality = "",
                dateOfBirth = "", gender = "", passportExpiryDate = "", documentValidatedDate = "";
        int idType;
        boolean eWalletRegistered, lottoTCsViewed, lotto;
    }

    static final class Device {
        String udid, token, msisdn, os = "";
        boolean active = true;
        int failedAttempts;
    }

    static final class Txn {
        long id, requestId;
        String udid, msisdn, kind, recipient = "", smsMsisdn = "", network = "", offeringName = "";
        int providerId, productId, offeringId;
        double amount, cost, balanceAfter;
        int code, finalStatusId, pendingLeft;
        String message = "", pin = "", serial = "", receipt = "", rechargeString = "";
        boolean electricity, printReceipt;
        long createdAt;
        double units;
        int queries;
    }

    static final class CashOut {
        int ref, providerId, pendingLeft;
        String msisdn, status = "Captured", statusDate = "";
        double amount, fee;
        long createdAt;
        JsonNode request;
    }

    static final class Payment {
        long id;
        String kind, msisdn, clientReference;
        double amount;
        long at;
        JsonNode request;
        ObjectNode reply;
        int httpStatus;
    }

    static final class VpVoucher {
        String number, reference, pin, status;
        int cents, wrongPins;
    }

    static final class VpOrder {
        String ref, voucherReference, msisdn, confirmRef, reversalRef, clientMsisdn;
        int statusId, cents;
        long confirmedAt;
    }

    static final class Token {
        String token, credential, msisdn;
        long expiresAt;
    }

    final File seedFile;
    JsonNode seed;
    JsonNode settings;
    String catalogueVersion;
    final Map<String, Dealer> dealers = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<ObjectNode> otps = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    final Map<Integer, CashOut> cashOuts = new LinkedHashMap<>();
    final List<Payment> payments = new ArrayList<>();
    final Map<String, ObjectNode> subscribers = new LinkedHashMap<>();
    final Map<String, VpVoucher> vpVouchers = new LinkedHashMap<>();
    final Map<String, VpOrder> vpOrders = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final List<ObjectNode> documents = new ArrayList<>();
    final List<ObjectNode> faults = new ArrayList<>();
    long nextTxnId, nextPaymentId, nextSerial;
    int nextCashOutRef, nextOrder;

    State(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Drops everything and loads the seed file again. */
    synchronized void reset() throws IOException {
        seed = MAPPER.readTree(seedFile);
        settings = seed.path("settings");
        catalogueVersion = seed.path("catalogue").path("version").asText("1");
        dealers.clear(); devices.clear(); otps.clear(); txns.clear(); cashOuts.clear(); payments.clear();
        subscribers.clear(); vpVouchers.clear(); vpOrders.clear(); tokens.clear(); documents.clear(); faults.clear();
        nextTxnId = 100001; nextPaymentId = 500001; nextSerial = 710000001L; nextCashOutRef = 70001; nextOrder = 1;
        for (JsonNode d : seed.path("dealers")) {
            Dealer dealer = new Dealer();
            dealer.msisdn = msisdn(d.path("msisdn").asText());
            dealer.pin = d.path("pin").asText();
            dealer.name = d.path("name").asText("");
            dealer.balance = d.path("balance").asDouble(startingBalance());
            JsonNode e = d.path("ewallet");
            if (e.isObject()) {
                dealer.title = e.path("title").asText("");
                dealer.firstName = e.path("firstName").asText("");
                dealer.middleName = e.path("middleName").asText("");
                dealer.surname = e.path("surname").asText("");
                dealer.idNumber = e.path("idNumber").asText("");
                dealer.idType = e.path("idType").asInt(0);
                dealer.nationality = e.path("idNationalityCode").asText("");
                dealer.dateOfBirth = e.path("dateOfBirth").asText("");
                dealer.gender = e.path("gender").asText("");
                dealer.passportExpiryDate = e.path("passportExpiryDate").asText("");
                dealer.documentValidatedDate = e.path("documentValidatedDate").asText("");
                dealer.eWalletRegistered = e.path("eWalletRegistered").asBoolean(false);
                dealer.lottoTCsViewed = e.path("lottoTCsViewed").asBoolean(false);
                dealer.lotto = dealer.idType == 1 && !dealer.idNumber.isEmpty();
            }
            dealers.put(dealer.msisdn, dealer);
            for (JsonNode v : d.path("devices")) {
                Device device = new Device();
                device.udid = v.path("udid").asText();
                device.token = v.path("token").asText();
                device.os = v.path("os").asText("");
                device.active = v.path("active").asBoolean(true);
                device.msisdn = dealer.msisdn;
                devices.put(device.udid, device);
            }
        }
        for (JsonNode s : seed.path("dstvSubscribers")) {
            subscribers.put(s.path("customerNumber").asText(), (ObjectNode) s.deepCopy());
        }
        for (JsonNode v : seed.path("vodapayVouchers")) {
            VpVoucher voucher = new VpVoucher();
            voucher.number = v.path("voucherNumber").asText();
            voucher.reference = v.path("voucherReference").asText();
            voucher.pin = v.path("pin").asText();
            voucher.cents = v.path("amountCents").asInt();
            voucher.status = v.path("status").asText("UNREDEEMED");
            vpVouchers.put(voucher.number, voucher);
        }
    }

    double startingBalance() { return settings.path("startingBalance").asDouble(500); }
    int pendingQueries() { return settings.path("pendingQueries").asInt(1); }
    int cashoutPendingQueries() { return settings.path("cashoutPendingQueries").asInt(1); }

    boolean failingRecipient(String number) {
        for (JsonNode n : settings.path("failingRecipients")) {
            if (msisdn(n.asText()).equals(msisdn(number))) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ helpers

    /** A cell number in one form: digits only, a leading 0 of a ten-digit number becomes 27. */
    static String msisdn(String raw) {
        if (raw == null) return "";
        String digits = raw.replaceAll("[^0-9]", "");
        if (digits.length() == 10 && digits.startsWith("0")) digits = "27" + digits.substring(1);
        return digits;
    }

    static boolean validMsisdn(String raw) {
        String m = msisdn(raw);
        return m.length() == 11 && m.startsWith("27") && m.charAt(2) != '0';
    }

    /** 27821234567 -> 0821234567, as the app shows numbers. */
    static String local(String normalised) {
        return normalised.startsWith("27") && normalised.length() == 11 ? "0" + normalised.substring(2) : normalised;
    }

    static double money(double v) { return Math.round(v * 100.0) / 100.0; }

    static String rand(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    static String digits(int n) {
        String d = rand("0123456789", n);
        return d.charAt(0) == '0' ? "1" + d.substring(1) : d;
    }

    static String hex(int n) { return rand("0123456789abcdef", n); }

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    static String day(long millis) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)); }

    /** South African ID numbers carry a Luhn check digit. */
    static boolean luhn(String number) {
        if (!number.matches("[0-9]{13}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
        }
        return sum % 10 == 0;
    }

    Device device(String udid, String token) {
        Device d = devices.get(udid);
        if (d == null || token == null || token.isEmpty() || !d.token.equals(token)) return null;
        return d;
    }

    Dealer dealerOf(Device device) { return device == null ? null : dealers.get(device.msisdn); }

    Dealer newDealer(String msisdn, String pin) {
        Dealer d = new Dealer();
        d.msisdn = msisdn;
        d.pin = pin;
        d.balance = money(startingBalance());
        dealers.put(msisdn, d);
        return d;
    }

    /** Cash-out money counted against today's limit: every cash-out of today that is not cancelled. */
    double cashOutTotal(String msisdn, String sinceDayPrefix) {
        double total = 0;
        for (CashOut c : cashOuts.values()) {
            if (c.msisdn.equals(msisdn) && !c.status.equals("Cancelled") && day(c.createdAt).startsWith(sinceDayPrefix)) {
                total += c.amount;
            }
        }
        return money(total);
    }

    double paymentTotalToday(String msisdn) {
        double total = 0;
        String today = now("yyyy-MM-dd");
        for (Payment p : payments) {
            if (p.msisdn.equals(msisdn) && p.httpStatus == 200 && day(p.at).equals(today)) total += p.amount;
        }
        return money(total);
    }

    double dailyCashOutLimit() {
        double limit = 0;
        for (JsonNode p : seed.path("cashoutProviders")) limit = Math.max(limit, p.path("dailyLimit").asDouble());
        return limit;
    }

    /** Balance figures in the Account reply: main float, cash-out running total, payments today, funds free to cash out. */
    ObjectNode account(Dealer d) {
        double cashedOut = cashOutTotal(d.msisdn, now("yyyy-MM-dd"));
        double available = Math.max(0, Math.min(d.balance, dailyCashOutLimit() - cashedOut));
        ObjectNode a = MAPPER.createObjectNode();
        a.put("balance", String.format("%.2f", d.balance));
        a.put("paymentBalance", String.format("%.2f", paymentTotalToday(d.msisdn)));
        a.put("cashoutBalance", String.format("%.2f", cashedOut));
        a.put("availableFunds", String.format("%.2f", money(available)));
        return a;
    }

    // ------------------------------------------------------------------ catalogue

    JsonNode offering(int offeringId) {
        for (JsonNode p : seed.path("catalogue").path("providers"))
            for (JsonNode pr : p.path("products"))
                for (JsonNode o : pr.path("offerings"))
                    if (o.path("id").asInt() == offeringId) return o;
        return null;
    }

    /** [provider, product] holding the offering. */
    JsonNode[] owners(int offeringId) {
        for (JsonNode p : seed.path("catalogue").path("providers"))
            for (JsonNode pr : p.path("products"))
                for (JsonNode o : pr.path("offerings"))
                    if (o.path("id").asInt() == offeringId) return new JsonNode[]{p, pr};
        return null;
    }

    /** The catalogue in the wire form list/all_json carries. */
    ObjectNode catalogueJson() {
        ObjectNode collection = MAPPER.createObjectNode();
        ArrayNode providers = collection.putArray("Provider");
        for (JsonNode p : seed.path("catalogue").path("providers")) {
            ObjectNode provider = providers.addObject();
            provider.put("id", p.path("id").asInt());
            provider.put("name", p.path("name").asText());
            provider.put("description", p.path("description").asText());
            ArrayNode products = provider.putArray("Product");
            for (JsonNode pr : p.path("products")) {
                ObjectNode product = products.addObject();
                product.put("id", pr.path("id").asInt());
                product.put("code", pr.path("code").asText());
                product.put("name", pr.path("name").asText());
                product.put("description", pr.path("description").asText());
                // The app reads this key into RechargeProduct.setVariable: "true" means fixed-price
                // offerings picked from a list (DirectRechargeActivity), so a free amount is "false".
                product.put("fixed", Boolean.toString(!pr.path("variable").asBoolean()));
                ArrayNode offerings = product.putArray("Offering");
                for (JsonNode o : pr.path("offerings")) {
                    ObjectNode offering = offerings.addObject();
                    offering.put("id", o.path("id").asInt());
                    offering.put("name", o.path("name").asText());
                    offering.put("description", o.path("description").asText());
                    offering.put("currency", "ZAR");
                    offering.put("retail", o.path("retail").asDouble());
                    offering.put("min", o.path("min").asDouble());
                    offering.put("max", o.path("max").asDouble());
                    offering.put("pinless", Boolean.toString(o.path("pinless").asBoolean()));
                    offering.put("discountPercentage", o.path("discount").asDouble());
                    offering.put("toBeSmsed", Boolean.toString(o.path("sms").asBoolean()));
                }
            }
        }
        ArrayNode keys = collection.putObject("HotKeys").putArray("HotKey");
        for (JsonNode k : seed.path("catalogue").path("hotKeys")) keys.add(k.deepCopy());
        collection.putObject("version").put("currentVersion", catalogueVersion);
        ObjectNode root = MAPPER.createObjectNode();
        root.set("collection", collection);
        return root;
    }

    // ------------------------------------------------------------------ inspection (control endpoints)

    ObjectNode dealerState(Dealer d) {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("msisdn", local(d.msisdn));
        o.put("name", d.name);
        o.put("pin", d.pin);
        o.set("account", account(d));
        o.put("eWalletRegistered", d.eWalletRegistered);
        o.put("firstName", d.firstName);
        o.put("surname", d.surname);
        o.put("idNumber", d.idNumber);
        o.put("documentValidatedDate", d.documentValidatedDate);
        ArrayNode devs = o.putArray("devices");
        for (Device v : devices.values()) {
            if (!v.msisdn.equals(d.msisdn)) continue;
            devs.addObject().put("udid", v.udid).put("token", v.token).put("active", v.active).put("os", v.os);
        }
        ArrayNode tx = o.putArray("transactions");
        for (Txn t : txns) {
            if (!t.msisdn.equals(d.msisdn)) continue;
            ObjectNode j = tx.addObject();
            j.put("id", t.id).put("requestId", t.requestId).put("udid", t.udid).put("kind", t.kind)
                    .put("providerId", t.providerId).put("productId", t.productId).put("offeringId", t.offeringId)
                    .put("recipient", t.recipient).put("amount", t.amount).put("cost", t.cost).put("code", t.code)
                    .put("message", t.message).put("statusId", t.pendingLeft > 0 ? STATUS_PENDING : t.finalStatusId)
                    .put("queries", t.queries).put("pin", t.pin).put("serial", t.serial).put("balanceAfter", t.balanceAfter);
        }
        ArrayNode co = o.putArray("cashOuts");
        for (CashOut c : cashOuts.values()) {
            if (!c.msisdn.equals(d.msisdn)) continue;
            co.addObject().put("referenceNumber", c.ref).put("providerId", c.providerId).put("amount", c.amount)
                    .put("fee", c.fee).put("status", c.status);
        }
        ArrayNode pay = o.putArray("payments");
        for (Payment p : payments) {
            if (!p.msisdn.equals(d.msisdn)) continue;
            ObjectNode j = pay.addObject();
            j.put("id", p.id).put("kind", p.kind).put("clientReference", p.clientReference).put("amount", p.amount)
                    .put("httpStatus", p.httpStatus);
            j.set("request", p.request);
            j.set("reply", p.reply);
        }
        ArrayNode vp = o.putArray("vodapayOrders");
        for (VpOrder v : vpOrders.values()) {
            if (!d.msisdn.equals(v.msisdn)) continue;
            vp.addObject().put("orderRedeemRef", v.ref).put("voucherReference", v.voucherReference)
                    .put("statusId", v.statusId).put("amountCents", v.cents).put("voucherStatus", voucherStatus(v.voucherReference));
        }
        return o;
    }

    /** The current status of the Vodapay voucher with that reference ("" when unknown). */
    String voucherStatus(String reference) {
        for (VpVoucher v : vpVouchers.values()) if (v.reference.equals(reference)) return v.status;
        return "";
    }
}

/*
 * Stand-in for the app's back-end servers (not the real service): the payments web service
 * (/webservice on port 8100: dealer auth and token flush, DSTV subscriber lookup and payment,
 * Easypay payment, betting voucher purchase) and the Vodapay cash-out service (/vodapay on port
 * 443: auth, voucher enquiry, redeem, confirm, reverse, status). Bearer tokens, balances, payments
 * and vouchers live in State; replies take the shapes PaymentsJSONParser reads.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.State.Dealer;
import standin.State.Device;
import standin.State.Payment;
import standin.State.Token;
import standin.State.VpOrder;
import standin.State.VpVoucher;
import standin.StandinServer.Req;
import standin.StandinServer.Resp;

/**
 * Routes each request by method and path: the two auth paths take a Basic credential, every other
 * path needs a live Bearer token from the shared token map, and anything unmatched gets a 404.
 * auth issues tokens capped per credential by maxPaymentTokens, expired tokens being purged before
 * each count or lookup, and flush deletes all of a credential's tokens. The DSTV, Easypay and
 * betting handlers share one order: resolve the dealer from renvivoId, replay the stored reply of
 * an earlier HTTP 200 payment with the same kind, dealer and clientReference, validate, debit the
 * dealer, then log the outcome through record. A Vodapay order starts at status 1 when redeemed
 * and moves to 3 on confirm (dealer credited), 2 when confirm finds the dealer over the daily
 * limit, or 4 on reverse, and both 2 and 4 set the voucher back to UNREDEEMED.
 */
final class PaymentsApi {

    private final State s;

    PaymentsApi(State state) { this.s = state; }

    private static ObjectNode obj() { return State.MAPPER.createObjectNode(); }

    Resp handle(Req r, String p) {
        String m = r.method;
        if (m.equals("POST") && (p.equals("/webservice/auth") || p.equals("/vodapay/auth"))) return auth(r);
        if (m.equals("DELETE") && (p.equals("/webservice/auth/token") || p.equals("/vodapay/auth/token"))) return flush(r);
        Token token = bearer(r);
        if (token == null) return unauthorised();
        if (m.equals("GET") && p.startsWith("/webservice/payments/dstv/")) return dstvInfo(p.substring("/webservice/payments/dstv/".length()));
        if (m.equals("POST") && p.equals("/webservice/payments/dstv")) return dstvPay(r);
        if (m.equals("POST") && p.equals("/webservice/payments/easypay")) return easypay(r);
        if (m.equals("POST") && p.equals("/webservice/renvivo/v2/recharges")) return betting(r);
        if (m.equals("GET") && p.startsWith("/vodapay/cashout/enquiry/")) return vpEnquiry(p.substring("/vodapay/cashout/enquiry/".length()));
        if (m.equals("POST") && p.equals("/vodapay/cashout/transaction")) return vpRedeem(r, token);
        if (m.equals("POST") && p.startsWith("/vodapay/cashout/confirm/")) return vpConfirm(p.substring("/vodapay/cashout/confirm/".length()));
        if (m.equals("POST") && p.startsWith("/vodapay/cashout/reverse/")) return vpReverse(p.substring("/vodapay/cashout/reverse/".length()));
        if (m.equals("POST") && p.startsWith("/vodapay/cashout/status/")) return vpStatus(p.substring("/vodapay/cashout/status/".length()));
        return Resp.json(404, obj().put("error", "no such resource " + m + " " + p));
    }

    // ------------------------------------------------------------------ tokens

    private static String basic(Req r) {
        String h = r.header("Authorization");
        return h != null && h.startsWith("Basic ") ? h.substring(6).trim() : "";
    }

    /** The dealer a Basic credential names ("msisdn:pin" or "udid:token", base64), or null when it names none. */
    private Object credentialOwner(String credential) {
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(credential), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) return null;
        String user = decoded.substring(0, colon), pass = decoded.substring(colon + 1);
        Dealer d = s.dealers.get(State.msisdn(user));
        if (d != null) return d.pin.equals(pass) ? d : "Invalid dealer PIN";
        Device v = s.devices.get(user);
        if (v != null) return v.token.equals(pass) ? s.dealerOf(v) : "Invalid device token";
        return null;
    }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        s.tokens.values().removeIf(t -> t.expiresAt < now);
    }

    private Resp auth(Req r) {
        String credential = basic(r);
        if (credential.isEmpty()) return Resp.json(401, obj().put("responseDescription", "Missing Basic credentials"));
        Object owner = credentialOwner(credential);
        if (owner instanceof String) return Resp.json(401, obj().put("responseDescription", (String) owner));
        dropExpired();
        int max = s.settings.path("maxPaymentTokens").asInt(5);
        long held = s.tokens.values().stream().filter(t -> t.credential.equals(credential)).count();
        if (held >= max) return Resp.json(401, obj().put("responseDescription", "All " + max + " tokens in use; flush tokens first"));
        Token t = new Token();
        t.token = State.hex(40);
        t.credential = credential;
        t.msisdn = owner == null ? null : ((Dealer) owner).msisdn;
        t.expiresAt = System.currentTimeMillis() + 1000L * s.settings.path("tokenLifetimeSeconds").asLong(3600);
        s.tokens.put(t.token, t);
        ObjectNode o = obj();
        o.put("responseDescription", "Authentication successful");
        o.put("accessToken", t.token);
        o.put("tokenType", "Bearer");
        o.put("expiresAt", t.expiresAt);
        return Resp.json(200, o);
    }

    private Resp flush(Req r) {
        String credential = basic(r);
        if (credential.isEmpty() || credentialOwner(credential) instanceof String) {
            return Resp.json(401, obj().put("availableTokens", 0).put("responseDescription", "Invalid Basic credentials"));
        }
        dropExpired();
        s.tokens.values().removeIf(t -> t.credential.equals(credential));
        return Resp.json(200, obj().put("availableTokens", s.settings.path("maxPaymentTokens").asInt(5)));
    }

    private Token bearer(Req r) {
        String h = r.header("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return null;
        dropExpired();
        return s.tokens.get(h.substring(7).trim());
    }

    /** One body every payments parser reads as an error. */
    private static Resp unauthorised() {
        String msg = "Invalid or expired bearer token";
        ObjectNode o = obj();
        o.putObject("error").put("code", 401).put("type", "UNAUTHORIZED").put("message", msg);
        o.put("responseCode", 401).put("responseMessage", msg).putNull("responseCorrectAmount");
        o.put("code", 401).put("message", msg);
        o.put("status", "Failed").put("statusDescription", msg).putNull("orderRedeemRef").putNull("amount")
                .putNull("voucherReference").putNull("confirmRef").putNull("reversalRef").putNull("statusId");
        return Resp.json(401, o);
    }

    private Payment previous(String kind, String msisdn, String clientReference) {
        for (Payment p : s.payments) {
            if (p.kind.equals(kind) && p.msisdn.equals(msisdn) && p.clientReference.equals(clientReference) && p.httpStatus == 200) return p;
        }
        return null;
    }

    private Resp record(String kind, String msisdn, JsonNode req, double amount, int status, ObjectNode reply) {
        Payment p = new Payment();
        p.id = s.nextPaymentId++;
        p.kind = kind;
        p.msisdn = msisdn;
        p.clientReference = req.path("clientReference").asText("");
        p.amount = status == 200 ? amount : 0;
        p.at = System.currentTimeMillis();
        p.request = req;
        p.httpStatus = status;
        p.reply = reply;
        s.payments.add(p);
        return Resp.json(status, reply);
    }

    // ------------------------------------------------------------------ DSTV

    private ObjectNode subscriber(String identifier) {
        for (ObjectNode sub : s.subscribers.values()) {
            if (identifier.equals(sub.path("customerNumber").asText()) || identifier.equals(sub.path("smartcardNumber").asText())
                    || identifier.equals(sub.path("idNumber").asText())) return sub;
        }
        return null;
    }

    private Resp dstvInfo(String rest) {
        int slash = rest.indexOf('/');
        String type = slash < 0 ? rest : rest.substring(0, slash);
        String id = slash < 0 ? "" : rest.substring(slash + 1).trim();
        if (id.isEmpty()) return Resp.json(400, obj().put("responseCode", 40004).put("responseMessage", "Please enter search identifier"));
        if (!type.equals("SUBS") && !type.equals("TVOD")) {
            return Resp.json(400, obj().put("responseCode", 40005).put("responseMessage", "Invalid Account Type or Account does not exist for the Customer"));
        }
        ObjectNode sub = subscriber(id);
        if (sub == null) {
            return Resp.json(400, obj().put("responseCode", 40029).put("responseMessage",
                    "Invalid Customer No./REF ID/ Smartcard No. Please enter Valid Customer Identifier"));
        }
        if (!sub.path("status").asText().equals("Open")) {
            return Resp.json(400, obj().put("responseCode", 40019).put("responseMessage", "Customer status is not valid"));
        }
        if (type.equals("TVOD") && !sub.path("boxOffice").asBoolean()) {
            return Resp.json(400, obj().put("responseCode", 40005).put("responseMessage", "Invalid Account Type or Account does not exist for the Customer"));
        }
        ObjectNode o = obj();
        o.put("responseCode", 0).put("responseMessage", "Successful");
        o.put("customerNumber", sub.path("customerNumber").asText());
        o.put("customerInitials", sub.path("initials").asText());
        o.put("customerSurname", sub.path("surname").asText());
        o.put("paymentAmount", type.equals("TVOD") ? 0.0 : sub.path("amountDue").asDouble());
        o.put("maxLimitAmount", sub.path("maxLimitAmount").asDouble());
        o.put("customerAccountStatus", sub.path("status").asText());
        if (sub.path("dueDate").isTextual() && !type.equals("TVOD")) o.put("dueDate", sub.path("dueDate").asText());
        else o.putNull("dueDate");
        return Resp.json(200, o);
    }

    private static ObjectNode dstvError(int code, String message) {
        ObjectNode o = obj();
        o.put("responseCode", code);
        o.putObject("error").put("code", Integer.toString(code)).put("message", message);
        return o;
    }

    private Resp dstvPay(Req r) {
        JsonNode q = r.json();
        String msisdn = State.msisdn(q.path("renvivoId").asText(""));
        Dealer d = s.dealers.get(msisdn);
        double amount = State.money(q.path("paymentAmount").asDouble(0));
        if (d == null) return record("dstv", msisdn, q, 0, 400, dstvError(1001, "Unknown dealer " + q.path("renvivoId").asText("")));
        Payment before = previous("dstv", msisdn, q.path("clientReference").asText(""));
        if (before != null) return Resp.json(200, before.reply);
        ObjectNode sub = subscriber(q.path("accountReference").asText(""));
        String type = q.path("accountType").asText("");
        ObjectNode err = null;
        if (q.path("productId").asInt() != 298) err = dstvError(40005, "Unknown DSTV product " + q.path("productId").asText());
        else if (sub == null) err = dstvError(40029, "Invalid Customer No./REF ID/ Smartcard No. Please enter Valid Customer Identifier");
        else if (!sub.path("status").asText().equals("Open")) err = dstvError(40019, "Customer status is not valid");
        else if (!type.equals("SUBS") && !(type.equals("TVOD") && sub.path("boxOffice").asBoolean()))
            err = dstvError(40005, "Invalid Account Type or Account does not exist for the Customer");
        else if (amount <= 0) err = dstvError(40000, "Invalid payment amount");
        else if (amount > sub.path("maxLimitAmount").asDouble()) err = dstvError(40000, String.format("Payment exceeds the maximum of R%.2f", sub.path("maxLimitAmount").asDouble()));
        else if (amount > d.balance) err = dstvError(1002, String.format("Insufficient dealer funds: balance R%.2f", d.balance));
        if (err != null) return record("dstv", msisdn, q, 0, 400, err);
        d.balance = State.money(d.balance - amount);
        if (type.equals("SUBS")) sub.put("amountDue", State.money(Math.max(0, sub.path("amountDue").asDouble() - amount)));
        ObjectNode o = obj();
        o.put("responseCode", 0).put("responseMessage", "Successful");
        o.put("responseDate", Long.toString(System.currentTimeMillis()));
        o.put("renvivoReference", "DSTV" + s.nextPaymentId);
        o.put("dealerBalance", d.balance);
        return record("dstv", msisdn, q, amount, 200, o);
    }

    // ------------------------------------------------------------------ Easypay

    private static ObjectNode easypayError(int code, String message, Double correctAmount) {
        ObjectNode o = obj();
        o.putObject("error").put("code", code).put("message", message);
        o.put("responseCode", code).put("responseMessage", message);
        if (correctAmount == null) o.putNull("responseCorrectAmount"); else o.put("responseCorrectAmount", correctAmount);
        return o;
    }

    private Resp easypay(Req r) {
        JsonNode q = r.json();
        String msisdn = State.msisdn(q.path("renvivoId").asText(""));
        Dealer d = s.dealers.get(msisdn);
        if (d == null) return record("easypay", msisdn, q, 0, 400, easypayError(1001, "Unknown dealer " + q.path("renvivoId").asText(""), null));
        Payment before = previous("easypay", msisdn, q.path("clientReference").asText(""));
        if (before != null) return Resp.json(200, before.reply);
        int product = q.path("productId").asInt();
        String type = q.path("accountType").asText("");
        String account = q.path("accountReference").asText("").trim();
        double amount = State.money(q.path("paymentAmount").asDouble(0));
        String description = product == 450 ? "TV Licence Payment" : product == 451 ? "Traffic Fine Payment"
                : product == 452 ? "Municipal Account Payment" : product == 453 ? "Mukuru Money Send" : null;
        JsonNode due = null;   // an account the seed knows, with the amount it owes
        for (JsonNode a : s.seed.path("easypayAccounts"))
            if (a.path("easyPayNumber").asText().equals(account) && a.path("productId").asInt() == product) due = a;
        ObjectNode err = null;
        if (description == null) err = easypayError(404, "Unknown Easypay product " + product, null);
        else if (type.equals("epNo") && !account.matches("9[0-9]{9,19}")) err = easypayError(406, "Invalid Easypay number " + account, null);
        else if (type.equals("noticeNo") && !account.matches("[A-Za-z0-9/-]{6,20}")) err = easypayError(406, "Invalid fine notice number " + account, null);
        else if (!type.equals("epNo") && !type.equals("noticeNo")) err = easypayError(406, "Unknown account type " + type, null);
        else if (amount <= 0) err = easypayError(407, "Invalid payment amount", amount);
        else if (due != null && due.path("fullPaymentOnly").asBoolean() && amount != State.money(due.path("amountDue").asDouble()))
            err = easypayError(408, "Full payment required", due.path("amountDue").asDouble());
        else if (amount > d.balance) err = easypayError(1002, String.format("Insufficient dealer funds: balance R%.2f", d.balance), amount);
        if (err != null) return record("easypay", msisdn, q, 0, 400, err);
        double discount = 0.0;
        double cost = State.money(amount * (1 - discount / 100));
        d.balance = State.money(d.balance - cost);
        long id = s.nextPaymentId;
        ObjectNode o = obj();
        o.put("responseCode", 0).put("responseMessage", "Request successfully processed");
        o.put("responseDate", System.currentTimeMillis());
        o.put("responseCorrectAmount", amount);
        o.put("easyPayNumber", account);
        o.put("easyPayTransactionId", "EP" + id);
        o.put("dealerBalance", d.balance);
        o.put("transactionId", (int) id);
        o.put("description", description);
        o.put("retailPrice", String.format("%.2f", amount));
        o.put("dealerCost", String.format("%.2f", cost));
        o.put("dealerDiscount", String.format("%.2f", State.money(amount - cost)));
        return record("easypay", msisdn, q, amount, 200, o);
    }

    // ------------------------------------------------------------------ betting vouchers

    private static ObjectNode bettingError(int code, String message) {
        ObjectNode o = obj();
        o.putObject("error").put("code", code).put("message", message);
        return o;
    }

    private Resp betting(Req r) {
        JsonNode q = r.json();
        String msisdn = State.msisdn(q.path("renvivoId").asText(""));
        Dealer d = s.dealers.get(msisdn);
        if (d == null) return record("betting", msisdn, q, 0, 400, bettingError(1001, "Unknown dealer " + q.path("renvivoId").asText("")));
        Payment before = previous("betting", msisdn, q.path("clientReference").asText(""));
        if (before != null) return Resp.json(200, before.reply);
        int productId = q.path("productId").asInt(-1);
        JsonNode offering = s.offering(productId);
        if (offering == null) {
            // The product id of a betting product also names its (first) offering.
            for (JsonNode p : s.seed.path("catalogue").path("providers"))
                for (JsonNode pr : p.path("products"))
                    if (pr.path("id").asInt() == productId && offering == null) offering = pr.path("offerings").path(0);
        }
        JsonNode[] owners = offering == null || offering.isMissingNode() ? null : s.owners(offering.path("id").asInt());
        double amount = State.money(q.path("amount").asDouble(0));
        ObjectNode err = null;
        if (owners == null || !owners[1].path("code").asText().equals("BET")) err = bettingError(404, "Unknown betting product " + productId);
        else if (!State.validMsisdn(q.path("smsRecipientMsisdn").asText(""))) err = bettingError(406, "Invalid SMS recipient " + q.path("smsRecipientMsisdn").asText(""));
        else if (amount < offering.path("min").asDouble() || amount > offering.path("max").asDouble())
            err = bettingError(407, String.format("Amount must be between R%.2f and R%.2f", offering.path("min").asDouble(), offering.path("max").asDouble()));
        else if (amount > d.balance) err = bettingError(1002, String.format("Insufficient dealer funds: balance R%.2f", d.balance));
        if (err != null) return record("betting", msisdn, q, 0, 400, err);
        double cost = State.money(amount * (1 - offering.path("discount").asDouble() / 100));
        d.balance = State.money(d.balance - cost);
        int now = (int) (System.currentTimeMillis() / 1000);
        ObjectNode o = obj();
        o.put("orderReferenceId", (int) s.nextPaymentId);
        o.put("voucherPin", State.digits(16));
        o.put("ticketNumber", "T" + State.digits(10));
        o.put("statusCode", 0);
        o.put("statusMessage", owners[0].path("description").asText() + " voucher purchase successful");
        o.put("statusDate", now);
        o.put("expiryDate", now + 365 * 24 * 3600);
        o.put("amount", amount);
        o.put("dealerBalance", d.balance);
        return record("betting", msisdn, q, amount, 200, o);
    }

    // ------------------------------------------------------------------ Vodapay cash-out

    private static ObjectNode vpError(String type, String message, boolean info) {
        ObjectNode e = obj();
        e.put("type", type).put("message", message);
        if (info) e.putObject("info").put("error", type);
        return e;
    }

    private VpVoucher voucherByRef(String ref) {
        for (VpVoucher v : s.vpVouchers.values()) if (v.reference.equals(ref) || v.number.equals(ref)) return v;
        return null;
    }

    private Resp vpEnquiry(String number) {
        VpVoucher v = voucherByRef(number.trim());
        ObjectNode o = obj();
        if (v == null) {
            o.set("error", vpError("INVALID_REDEEM_REF", "The voucher does not exist", false));
            o.putNull("amount");
            o.put("status", "INVALID_REDEEM_REF");
            o.putNull("voucherReference");
            return Resp.json(400, o);
        }
        o.putNull("error");
        o.put("amount", v.cents);
        o.put("status", v.status);
        o.put("voucherReference", v.reference);
        return Resp.json(200, o);
    }

    private ObjectNode redeemReply(ObjectNode error, String status, String description, String ref, Integer cents) {
        ObjectNode o = obj();
        if (error == null) o.putNull("error"); else o.set("error", error);
        o.put("status", status).put("statusDescription", description);
        if (ref == null) o.putNull("orderRedeemRef"); else o.put("orderRedeemRef", ref);
        if (cents == null) o.putNull("amount"); else o.put("amount", cents);
        return o;
    }

    private Resp vpRedeem(Req r, Token token) {
        JsonNode q = r.json();
        VpVoucher v = voucherByRef(q.path("voucherReference").asText(""));
        // The dealer is the device named in X-SRequest ("udid,channel"), else the token's owner.
        String xs = r.header("X-SRequest");
        Device dev = xs == null ? null : s.devices.get(xs.split(",")[0].trim());
        String msisdn = dev != null ? dev.msisdn : token.msisdn;
        if (msisdn == null || !s.dealers.containsKey(msisdn)) {
            return Resp.json(400, redeemReply(vpError("SC_DEALER_NOT_FOUND", "Dealer not found", false), "Failed", "Dealer not found", null, null));
        }
        if (v == null) {
            return Resp.json(400, redeemReply(vpError("SC_VOUCHER_NOT_FOUND", "Invalid voucher reference number", false), "Failed", "Invalid voucher reference number", null, null));
        }
        if (v.status.equals("REDEEMED")) {
            return Resp.json(400, redeemReply(vpError("REDEEMED", "Cash-Out Voucher not in a redeemable state", true), "Failed", "Voucher already redeemed", null, null));
        }
        if (!v.status.equals("UNREDEEMED")) {
            return Resp.json(400, redeemReply(vpError("SC_VOUCHER_NOT_REDEEMABLE", "Cash-Out Voucher not in a redeemable state", false), "Failed", "Voucher " + v.status, null, null));
        }
        if (!v.pin.equals(q.path("pin").asText(""))) {
            v.wrongPins++;
            if (v.wrongPins >= s.settings.path("vodapayMaxPinAttempts").asInt(3)) v.status = "ON_HOLD";
            return Resp.json(400, redeemReply(vpError("INCORRECT_PIN", "Incorrect PIN - unable to redeem", true), "Failed", "Incorrect PIN", null, null));
        }
        v.wrongPins = 0;
        v.status = "REDEEMED";
        VpOrder o = new VpOrder();
        o.ref = "VPO" + (100000 + s.nextOrder++);
        o.voucherReference = v.reference;
        o.msisdn = msisdn;
        o.clientMsisdn = q.path("clientMsisdn").asText("");
        o.cents = v.cents;
        o.statusId = 1;
        s.vpOrders.put(o.ref, o);
        return Resp.json(200, redeemReply(null, "Successful", "Cash-Out redeemed", o.ref, v.cents));
    }

    private Resp vpConfirm(String ref) {
        VpOrder o = s.vpOrders.get(ref);
        ObjectNode reply = obj();
        if (o == null || (o.statusId != 1 && o.statusId != 3)) {
            reply.set("error", vpError("SC_CASHOUT_CONFIRM_ERROR", o == null ? "Unknown order " + ref : "Cash-Out already reversed", false));
            reply.put("status", "Failed").putNull("confirmRef");
            return Resp.json(400, reply);
        }
        if (o.statusId == 1) {
            o.confirmRef = "VPC" + ref.substring(3);
            if (vodapayCashedOutToday(o.msisdn) + o.cents / 100.0 > s.settings.path("vodapayDailyCashOutLimit").asDouble(1000)) {
                // Over the dealer's daily Vodapay cash-out limit: the order is declined (status 2) and the voucher stays the customer's.
                o.statusId = 2;
                VpVoucher v = voucherByRef(o.voucherReference);
                if (v != null) v.status = "UNREDEEMED";
            } else {
                o.statusId = 3;
                o.confirmedAt = System.currentTimeMillis();
                Dealer d = s.dealers.get(o.msisdn);
                d.balance = State.money(d.balance + o.cents / 100.0);
            }
        }
        reply.putNull("error");
        reply.put("status", "Successful").put("confirmRef", o.confirmRef);
        return Resp.json(200, reply);
    }

    /** Rands of the dealer's Vodapay cash-outs confirmed today. */
    private double vodapayCashedOutToday(String msisdn) {
        String today = State.now("yyyy-MM-dd");
        double total = 0;
        for (VpOrder o : s.vpOrders.values()) {
            if (o.msisdn.equals(msisdn) && o.statusId == 3 && State.day(o.confirmedAt).equals(today)) total += o.cents / 100.0;
        }
        return total;
    }

    private Resp vpReverse(String ref) {
        VpOrder o = s.vpOrders.get(ref);
        ObjectNode reply = obj();
        if (o == null || (o.statusId != 1 && o.statusId != 4)) {
            reply.set("error", vpError("SC_CASHOUT_REVERSAL_ERROR", o == null ? "Unknown order " + ref : "Cash-Out already confirmed", false));
            reply.put("status", "Failed").putNull("reversalRef");
            return Resp.json(400, reply);
        }
        if (o.statusId == 1) {
            o.statusId = 4;
            o.reversalRef = "VPV" + ref.substring(3);
            VpVoucher v = voucherByRef(o.voucherReference);
            if (v != null) v.status = "UNREDEEMED";
        }
        reply.putNull("error");
        reply.put("status", "Successful").put("reversalRef", o.reversalRef);
        return Resp.json(200, reply);
    }

    private Resp vpStatus(String ref) {
        VpOrder o = s.vpOrders.get(ref);
        ObjectNode reply = obj();
        if (o == null) {
            reply.set("error", vpError("SC_VOUCHER_LOOKUP_ERROR", "Unknown order " + ref, false));
            reply.putNull("statusId");
            return Resp.json(400, reply);
        }
        reply.putNull("error");
        reply.put("statusId", o.statusId);
        return Resp.json(200, reply);
    }
}

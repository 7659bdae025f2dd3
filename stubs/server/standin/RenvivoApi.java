/*
 * Stand-in for the app's back-end servers (not the real service): the /SmartMobiRestService API.
 * Device sign-in (register, isDeviceActive, validateNewPin, sendOTP), catalogue, countries, field
 * agents, balances, recharges with voucher PINs, transfers, transaction status queries, the
 * e-wallet (titles, cash-out providers, dealer details, cash-out request/cancel/query, dealer
 * registration) and FICA document upload. Replies take the shapes the app's parsers read.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import standin.State.CashOut;
import standin.State.Dealer;
import standin.State.Device;
import standin.State.Txn;
import standin.StandinServer.Req;
import standin.StandinServer.Resp;

/**
 * Dispatches on the exact path alone, with no check of the HTTP method. Recharge, transfer,
 * history, balance and cash-out provider calls go through authorised, which needs an active device
 * matching the udid and tokenId query values plus an existing dealer, while the e-wallet calls
 * check msisdn and pin from the JSON body through dealerFor, and the catalogue, countries, titles
 * and field agents lists check nothing. Recharges and transfers are keyed by udid and requestId: a
 * repeat of a successful one replays its receipt, a failed one is removed and tried again, and
 * failures still answer HTTP 200 with a nonzero response code. Successful transactions and
 * cash-outs stay pending for the number of status queries State sets, counting down on each query
 * before the final status shows.
 */
final class RenvivoApi {

    private final State s;

    RenvivoApi(State state) { this.s = state; }

    private static ObjectNode obj() { return State.MAPPER.createObjectNode(); }

    private static ObjectNode wrap(String key, JsonNode inner) {
        ObjectNode o = obj();
        o.set(key, inner);
        return o;
    }

    Resp handle(Req r, String p) throws Exception {
        switch (p) {
            case "/auth/register": return register(r);
            case "/auth/isDeviceActive": return isDeviceActive(r);
            case "/auth/validateNewPin": return validateNewPin(r);
            case "/auth/sendOTP": return sendOtp(r);
            case "/renvivo/transactionsForUdid_json": return transactionsForUdid(r);
            case "/renvivo/accountBalance_json": return balance(r);
            case "/renvivo/recharge_json": return recharge(r);
            case "/renvivo/transferFunds_json": return transfer(r);
            case "/renvivo/transactionByRequestId_json": return query(r);
            case "/list/all_json": return Resp.json(200, s.catalogueJson());
            case "/list/countries_json": return countries();
            case "/smartSales/getAllActiveRicaFieldAgents": return fieldAgents();
            case "/ewallet/getTitles": return titles();
            case "/ewallet/cashout_providers": return cashOutProviders(r);
            case "/ewallet/getDealerDetails": return dealerDetails(r);
            case "/ewallet/cashOutRequest": return cashOutRequest(r);
            case "/ewallet/cashOutCancellation": return cashOutCancel(r);
            case "/ewallet/getCashOutRequest": return getCashOut(r);
            case "/ewallet/dealerRegistrationRequest": return dealerRegistration(r);
            case "/vodacom/document/upload": return upload(r);
            default: return Resp.json(404, obj().put("error", "no such resource " + p));
        }
    }

    // ------------------------------------------------------------------ sign-in

    private Resp register(Req r) {
        JsonNode dev = r.json().path("Device");
        String msisdn = State.msisdn(dev.path("credential").path("msisdn").asText(""));
        String pin = dev.path("credential").path("pin").asText("");
        String udid = dev.path("udid").asText("");
        if (udid.isEmpty() || pin.isEmpty() || !State.validMsisdn(msisdn)) {
            return Resp.json(400, obj().put("error", "Device.udid, a valid credential.msisdn and credential.pin are required"));
        }
        Device device = s.devices.get(udid);
        int maxAttempts = s.settings.path("maxRegistrationAttempts").asInt(3);
        if (device != null && device.failedAttempts >= maxAttempts) {
            return Resp.json(423, obj().put("error", "Account locked for this device"));
        }
        Dealer dealer = s.dealers.get(msisdn);
        if (dealer != null && !dealer.pin.equals(pin)) {
            if (device == null) {
                device = new Device();
                device.udid = udid;
                device.msisdn = msisdn;
                device.token = "";
                device.active = false;
                s.devices.put(udid, device);
            }
            device.failedAttempts++;
            return Resp.json(device.failedAttempts >= maxAttempts ? 423 : 401, obj().put("error", "Invalid PIN"));
        }
        if (dealer == null) dealer = s.newDealer(msisdn, pin);
        if (device == null) {
            device = new Device();
            device.udid = udid;
            s.devices.put(udid, device);
        }
        device.msisdn = dealer.msisdn;
        device.token = State.hex(32);
        device.os = dev.path("os").asText("");
        device.active = true;
        device.failedAttempts = 0;
        return Resp.json(200, wrap("Token", obj().put("tokenId", device.token)));
    }

    private Resp isDeviceActive(Req r) {
        String udid = r.json().path("IsDeviceActiveRequest").path("udid").asText("");
        Device d = s.devices.get(udid);
        boolean active = d != null && d.active && !d.token.isEmpty() && s.dealers.containsKey(d.msisdn);
        return Resp.json(200, wrap("IsDeviceActiveResponse", obj().put("isActive", active)));
    }

    private Resp validateNewPin(Req r) {
        JsonNode q = r.json().path("IsNewPinValid");
        Device d = s.devices.get(q.path("udid").asText(""));
        Dealer dealer = s.dealerOf(d);
        boolean valid = d != null && dealer != null
                && dealer.msisdn.equals(State.msisdn(q.path("msisdn").asText("")))
                && dealer.pin.equals(q.path("pin").asText(""));
        if (valid) d.active = true;
        return Resp.json(200, wrap("ValidateNewPinResponse", obj().put("valid", valid)));
    }

    private Resp sendOtp(Req r) {
        JsonNode q = r.json().path("OtpRequest");
        String msisdn = q.path("msisdn").asText("");
        String text = q.path("otp").asText("");
        boolean sent = State.validMsisdn(msisdn) && !text.isEmpty();
        ObjectNode m = obj();
        m.put("msisdn", State.local(State.msisdn(msisdn)));
        m.put("text", text);
        // The last run of digits in the text is the one-time PIN.
        String otp = text.replaceAll("^.*?([0-9]+)[^0-9]*$", "$1");
        m.put("otp", otp.matches("[0-9]+") ? otp : "");
        m.put("sent", sent);
        m.put("at", State.now("yyyy-MM-dd HH:mm:ss"));
        s.otps.add(m);
        return Resp.json(200, wrap("OtpResponse", obj().put("isSent", sent)));
    }

    // ------------------------------------------------------------------ account and lists

    private Device authorised(Req r) {
        Device d = s.device(r.q("udid"), r.q("tokenId"));
        return d != null && d.active && s.dealerOf(d) != null ? d : null;
    }

    private Resp unauthorised() { return Resp.json(401, obj().put("error", "Unauthorized")); }

    private Resp transactionsForUdid(Req r) {
        Device d = authorised(r);
        if (d == null) return unauthorised();
        int size = 1;
        try { size = Integer.parseInt(r.q("size")); } catch (Exception ignored) { }
        List<Txn> mine = new ArrayList<>();
        for (Txn t : s.txns) if (t.udid.equals(d.udid)) mine.add(t);
        mine.sort(Comparator.comparingLong((Txn t) -> t.requestId).reversed());
        ArrayNode out = State.MAPPER.createArrayNode();
        for (int i = 0; i < mine.size() && (size <= 0 || i < size); i++) {
            out.add(wrap("Transaction", summary(mine.get(i), false)));
        }
        return Resp.json(200, out);
    }

    private Resp balance(Req r) {
        Device d = authorised(r);
        if (d == null) return unauthorised();
        return Resp.json(200, wrap("Account", s.account(s.dealerOf(d))));
    }

    private Resp countries() {
        ArrayNode list = State.MAPPER.createArrayNode();
        for (JsonNode c : s.seed.path("countries")) {
            list.addObject().put("id", c.path("id").asInt()).put("code", c.path("code").asText())
                    .put("name", c.path("name").asText()).put("shortList", Boolean.toString(c.path("shortList").asBoolean()));
        }
        return Resp.json(200, wrap("collection", wrap("Country", list)));
    }

    private Resp fieldAgents() {
        JsonNode fa = s.seed.path("fieldAgents");
        ArrayNode agents = State.MAPPER.createArrayNode();
        for (JsonNode m : fa.path("msisdns")) agents.addObject().put("msisdn", State.msisdn(m.asText()));
        ObjectNode cache = obj();
        cache.put("version", fa.path("version").asText("1"));
        cache.set("GetAllRicaFieldAgentsResponse", wrap("ricaFieldAgents", agents));
        return Resp.json(200, wrap("GetAllRicaFieldAgentsResponseCache", cache));
    }

    private Resp titles() {
        return Resp.json(200, wrap("TitlesResponse", wrap("titles", s.seed.path("titles").deepCopy())));
    }

    private Resp cashOutProviders(Req r) {
        if (authorised(r) == null) return unauthorised();
        ArrayNode list = State.MAPPER.createArrayNode();
        for (JsonNode p : s.seed.path("cashoutProviders")) list.add(p.deepCopy());
        return Resp.json(200, wrap("cashoutProviders", list));
    }

    // ------------------------------------------------------------------ recharges, transfers, queries

    private Resp recharge(Req r) {
        Device d = authorised(r);
        if (d == null) return unauthorised();
        Dealer dealer = s.dealerOf(d);
        long requestId;
        try {
            requestId = Long.parseLong(r.q("requestId"));
        } catch (Exception e) {
            return Resp.json(400, obj().put("error", "requestId must be a number"));
        }
        Txn existing = find(d.udid, requestId);
        // A repeated request id returns the first answer; a failed one may be tried again.
        if (existing != null && existing.code == 0) return Resp.json(200, rechargeReceipt(existing));
        if (existing != null) s.txns.remove(existing);

        Txn t = newTxn(d, requestId, "recharge");
        t.providerId = intOr(r.q("providerId"), -1);
        t.productId = intOr(r.q("productId"), -1);
        t.offeringId = intOr(r.q("offeringId"), -1);
        t.recipient = nz(r.q("deviceId")).trim();
        t.smsMsisdn = nz(r.q("smsMsisdn"));
        t.printReceipt = "true".equalsIgnoreCase(r.q("printReceipt"));
        boolean pinned = "true".equalsIgnoreCase(r.q("isPinned"));
        JsonNode offering = s.offering(t.offeringId);
        JsonNode[] owners = s.owners(t.offeringId);
        double amount = -1;
        try { amount = State.money(Double.parseDouble(nz(r.q("amount")))); } catch (Exception ignored) { }
        t.amount = Math.max(amount, 0);

        if (offering == null || owners[0].path("id").asInt() != t.providerId || owners[1].path("id").asInt() != t.productId) {
            return fail(t, 2, "Invalid offering " + t.offeringId + " for network " + t.providerId + " and product " + t.productId);
        }
        t.network = owners[0].path("name").asText();
        t.offeringName = offering.path("description").asText();
        t.electricity = t.network.contains("Electricity") || t.productId == 5;
        boolean variable = owners[1].path("variable").asBoolean();
        double min = offering.path("min").asDouble(), max = offering.path("max").asDouble();
        if (!variable && amount <= 0) amount = offering.path("retail").asDouble();
        t.amount = Math.max(amount, 0);
        if (amount <= 0 || (variable && (amount < min || amount > max))) {
            return fail(t, 3, String.format("Amount must be between R%.2f and R%.2f", min, max));
        }
        if (!variable && Math.abs(amount - offering.path("retail").asDouble()) > 0.005) {
            return fail(t, 3, String.format("Amount must be R%.2f for this offering", offering.path("retail").asDouble()));
        }
        boolean pinless = offering.path("pinless").asBoolean() && !pinned;
        if (t.electricity) {
            if (!t.recipient.matches("[0-9]{11,13}")) return fail(t, 6, "Invalid meter number " + t.recipient);
        } else if (pinless && !State.validMsisdn(t.recipient)) {
            return fail(t, 4, "Invalid recipient number " + t.recipient);
        }
        t.cost = State.money(amount * (1 - offering.path("discount").asDouble() / 100.0));
        if (t.cost > dealer.balance) return fail(t, 5, String.format("Insufficient funds: balance R%.2f", dealer.balance));
        if (s.failingRecipient(t.recipient) || (!t.smsMsisdn.isEmpty() && s.failingRecipient(t.smsMsisdn))) {
            return fail(t, 999, "Network supplier unavailable, recharge not performed");
        }

        dealer.balance = State.money(dealer.balance - t.cost);
        t.balanceAfter = dealer.balance;
        t.serial = Long.toString(s.nextSerial++);
        t.code = 0;
        t.finalStatusId = State.STATUS_SUCCESS;
        t.pendingLeft = s.pendingQueries();
        if (t.electricity) {
            t.pin = State.digits(20);
            t.units = State.money(amount / s.settings.path("electricityTariff").asDouble(2.5));
            t.message = "Electricity recharge successful";
            t.rechargeString = String.format("Meter %s: %.2f kWh", t.recipient, t.units);
        } else if (!pinless) {
            t.pin = State.digits(16);
            t.message = "Voucher purchase successful";
            t.rechargeString = "*100*01*" + t.pin + "#";
        } else {
            t.message = "Recharge successful";
            t.rechargeString = String.format("Recharged %s with R%.2f %s", t.recipient, amount, t.offeringName);
        }
        t.receipt = t.electricity ? electricityReceipt(t) : voucherReceipt(t, pinless);
        return Resp.json(200, rechargeReceipt(t));
    }

    private Resp fail(Txn t, int code, String message) {
        t.code = code;
        t.message = message;
        t.finalStatusId = State.STATUS_FAILURE;
        t.pendingLeft = 0;
        t.balanceAfter = s.dealers.get(t.msisdn).balance;
        return Resp.json(200, t.kind.equals("transfer") ? transferReceipt(t) : rechargeReceipt(t));
    }

    private ObjectNode rechargeReceipt(Txn t) {
        ObjectNode o = obj();
        o.put("requestId", Long.toString(t.requestId));
        o.putObject("response").put("code", t.code).put("message", t.message);
        o.put("id", t.id);
        // An electricity token is only given by the transaction query (ElectricityTransaction pin1).
        o.put("pin1", t.electricity ? "" : t.pin);
        if (t.code == 0) {
            o.put("newAccountBalance", t.balanceAfter);
            o.put("rechargeString", t.rechargeString);
            o.put("voucherSerial", t.serial);
            o.putObject("receipt").put("text", t.receipt);
        }
        return wrap("RechargeReceipt", o);
    }

    /**
     * Laid out as the app handles a voucher receipt: it fills in $deviceName, $vatNo and $date
     * when printing, and a reprint (VoucherPrintActivity.buildReceiptText) drops line 10 (the
     * balance at the sale) and lines 14 to 16 (the dealer's block), keeping the rest.
     */
    private String voucherReceipt(Txn t, boolean pinless) {
        String rule = "--------------------------------\n";
        StringBuilder sb = new StringBuilder();
        sb.append("$deviceName\n");
        sb.append("VAT No: $vatNo\n");
        sb.append("Date: $date\n");
        sb.append(rule);
        sb.append(t.network).append(' ').append(t.offeringName).append('\n');
        sb.append(String.format("Amount: R%.2f\n", t.amount));
        sb.append("Serial: ").append(t.serial).append('\n');
        sb.append("Ref: ").append(t.id).append('\n');
        sb.append(rule);
        sb.append(String.format("Balance: R%.2f\n", t.balanceAfter));
        if (!pinless) {
            sb.append("Pin: ").append(t.pin).append('\n');
            sb.append("To recharge dial:\n*100*01*").append(t.pin).append("#\n");
        } else {
            sb.append("Recipient: ").append(t.recipient).append("\n\n\n");
        }
        sb.append(rule);
        sb.append("Dealer: ").append(State.local(t.msisdn)).append('\n');
        sb.append(String.format("Dealer cost: R%.2f\n", t.cost));
        sb.append("Customer Care: 0800 000 000\n");
        sb.append("Thank you for using RENVIVO");
        return sb.toString();
    }

    /** Laid out with the section markers the app cuts the electricity receipt at. */
    private String electricityReceipt(Txn t) {
        String token = t.pin.replaceAll("(.{4})(?!$)", "$1 ");
        StringBuilder sb = new StringBuilder();
        sb.append("PREPAID ELECTRICITY\n");
        sb.append("Meter: ").append(t.recipient).append('\n');
        sb.append("Utility Address: 1 Power Street, Johannesburg\n");
        sb.append("Utility Tax Ref: 4000000000\n");
        sb.append("Utility Distributor: ").append(t.network).append(" DIST-0").append(t.providerId).append('\n');
        sb.append("VAT no: 4000000000\n");
        sb.append("Utility Ref No: ").append(t.serial).append('\n');
        sb.append("Tok Tech: 02 Alg: 07 SGC: 600000 KRN: 1 TI: 01\n");
        sb.append("Electricity Tokens\n").append(token).append('\n');
        sb.append(String.format("Units: %.2f kWh%n", t.units));
        sb.append(String.format("Total (Incl VAT at 15%%): R%.2f%n", t.amount));
        sb.append("Date: ").append(State.now("yyyy-MM-dd HH:mm")).append('\n');
        sb.append("Thank you for using RENVIVO");
        return sb.toString();
    }

    private Resp transfer(Req r) {
        Device d = authorised(r);
        if (d == null) return unauthorised();
        Dealer dealer = s.dealerOf(d);
        long requestId;
        try {
            requestId = Long.parseLong(r.q("requestId"));
        } catch (Exception e) {
            return Resp.json(400, obj().put("error", "requestId must be a number"));
        }
        Txn existing = find(d.udid, requestId);
        if (existing != null && existing.code == 0) return Resp.json(200, transferReceipt(existing));
        if (existing != null) s.txns.remove(existing);
        Txn t = newTxn(d, requestId, "transfer");
        t.recipient = nz(r.q("recipientMsisdn")).trim();
        t.network = "Transfer";
        t.offeringName = "Funds transfer";
        double amount = -1;
        try { amount = State.money(Double.parseDouble(nz(r.q("amount")))); } catch (Exception ignored) { }
        t.amount = Math.max(amount, 0);
        Dealer to = s.dealers.get(State.msisdn(t.recipient));
        if (to == null) return fail(t, 1, "Recipient " + t.recipient + " is not a registered dealer");
        if (to == dealer) return fail(t, 1, "Cannot transfer funds to your own account");
        if (amount <= 0) return fail(t, 3, "Invalid transfer amount");
        if (amount > dealer.balance) return fail(t, 2, String.format("Insufficient funds: balance R%.2f", dealer.balance));
        dealer.balance = State.money(dealer.balance - amount);
        to.balance = State.money(to.balance + amount);
        t.cost = amount;
        t.balanceAfter = dealer.balance;
        t.code = 0;
        t.message = String.format("Transferred R%.2f to %s", amount, State.local(to.msisdn));
        t.finalStatusId = State.STATUS_SUCCESS;
        t.pendingLeft = s.pendingQueries();
        return Resp.json(200, transferReceipt(t));
    }

    private ObjectNode transferReceipt(Txn t) {
        ObjectNode o = obj();
        o.put("id", t.id);
        o.put("requestId", Long.toString(t.requestId));
        o.put("dealerBalance", t.balanceAfter);
        o.putObject("response").put("code", t.code).put("message", t.message);
        return wrap("FundsTransferReceipt", o);
    }

    private Resp query(Req r) {
        String udid = nz(r.q("udid"));
        long requestId;
        try {
            requestId = Long.parseLong(r.q("requestId"));
        } catch (Exception e) {
            return Resp.json(400, obj().put("error", "requestId must be a number"));
        }
        Txn t = find(udid, requestId);
        String account = State.msisdn(r.q("accountId"));
        if (t == null || (!account.isEmpty() && !account.equals(t.msisdn))) {
            ObjectNode missing = obj();
            missing.put("id", "0").put("cost", "R0.00").put("status", "Transaction " + requestId + " not found")
                    .put("statusId", State.STATUS_FAILURE);
            return Resp.json(200, wrap("Transaction", missing));
        }
        t.queries++;
        boolean pending = t.pendingLeft > 0;
        if (pending) t.pendingLeft--;
        ObjectNode out = wrap("Transaction", summary(t, pending));
        if (t.electricity) {
            ObjectNode e = summary(t, pending);
            e.putObject("Receipt").put("text", t.receipt.isEmpty() ? electricityReceipt(t) : t.receipt);
            e.put("pin1", pending ? "" : t.pin);
            out.set("ElectricityTransaction", e);
        }
        return Resp.json(200, out);
    }

    private ObjectNode summary(Txn t, boolean pending) {
        ObjectNode o = obj();
        o.put("id", Long.toString(t.id));
        o.put("requestId", t.requestId);
        o.put("cost", String.format("R%.2f", t.code == 0 ? t.cost : 0.0));
        int statusId = pending ? State.STATUS_PENDING : t.finalStatusId;
        o.put("status", statusId == State.STATUS_PENDING ? "Submitted pending"
                : statusId == State.STATUS_SUCCESS ? "Perform success" : "Perform failure: " + t.message);
        o.put("statusId", statusId);
        return o;
    }

    private Txn find(String udid, long requestId) {
        for (Txn t : s.txns) if (t.udid.equals(udid) && t.requestId == requestId) return t;
        return null;
    }

    private Txn newTxn(Device d, long requestId, String kind) {
        Txn t = new Txn();
        t.id = s.nextTxnId++;
        t.udid = d.udid;
        t.msisdn = d.msisdn;
        t.requestId = requestId;
        t.kind = kind;
        t.createdAt = System.currentTimeMillis();
        s.txns.add(t);
        return t;
    }

    // ------------------------------------------------------------------ e-wallet

    private ObjectNode dealerDetailsJson(Dealer d, int code, String msg) {
        ObjectNode o = obj();
        o.put("returnCode", code);
        o.put("returnMsg", msg);
        o.put("dealerBalance", d == null ? 0.0 : d.balance);
        o.put("title", d == null ? "" : d.title);
        o.put("firstName", d == null ? "" : d.firstName);
        o.put("middleName", d == null ? "" : d.middleName);
        o.put("surname", d == null ? "" : d.surname);
        o.put("cashOutDailyTotal", d == null ? 0.0 : s.cashOutTotal(d.msisdn, State.now("yyyy-MM-dd")));
        o.put("cashOutMonthlyTotal", d == null ? 0.0 : s.cashOutTotal(d.msisdn, State.now("yyyy-MM")));
        o.put("idNumber", d == null ? "" : d.idNumber);
        o.put("idType", d == null ? 0 : d.idType);
        o.put("idNationalityCode", d == null ? "" : d.nationality);
        o.put("dateOfBirth", d == null ? "" : d.dateOfBirth);
        o.put("gender", d == null ? "" : d.gender);
        o.put("passportExpiryDate", d == null ? "" : d.passportExpiryDate);
        o.put("documentValidatedDate", d == null ? "" : d.documentValidatedDate);
        o.put("cashoutStatus", d == null ? "" : cashoutStatus(d));
        o.put("lottoTCsViewed", d != null && d.lottoTCsViewed ? "Y" : "N");
        o.put("eWalletRegistered", d != null && d.eWalletRegistered ? "Y" : "N");
        return o;
    }

    private static String cashoutStatus(Dealer d) {
        if (d.documentValidatedDate.isEmpty()) return State.UPLOAD_ID_MESSAGE;
        if (d.idNumber.isEmpty()) return "Not registered for cash-out";
        return "Active";
    }

    /** The dealer a PIN-bearing e-wallet request names, or an error reply in the given shape. */
    private Object dealerFor(JsonNode q, String key, BiFunction<Integer, String, ObjectNode> error) {
        Dealer d = s.dealers.get(State.msisdn(q.path("msisdn").asText("")));
        if (d == null) return Resp.json(200, wrap(key, error.apply(1, "Dealer " + q.path("msisdn").asText("") + " not found")));
        if (!d.pin.equals(q.path("pin").asText(""))) return Resp.json(200, wrap(key, error.apply(2, "Invalid PIN")));
        return d;
    }

    private Resp dealerDetails(Req r) {
        JsonNode q = r.json().path("DealerDetailsRequest");
        Object who = dealerFor(q, "DealerDetailsResponse", (c, m) -> dealerDetailsJson(null, c, m));
        if (who instanceof Resp) return (Resp) who;
        Dealer d = (Dealer) who;
        return Resp.json(200, wrap("DealerDetailsResponse", dealerDetailsJson(d, 0,
                d.eWalletRegistered ? "SUCCESS" : "SUCCESS: dealer not yet registered for the e-wallet")));
    }

    private ObjectNode cashOutReply(int code, String msg, double balance, int ref) {
        return obj().put("returnCode", code).put("returnMsg", msg).put("dealerBalance", balance).put("referenceNumber", ref);
    }

    private Resp cashOutRequest(Req r) {
        JsonNode q = r.json().path("CashOutRequest");
        Object who = dealerFor(q, "CashOutResponse", (c, m) -> cashOutReply(c, m, 0.0, 0));
        if (who instanceof Resp) return (Resp) who;
        Dealer d = (Dealer) who;
        JsonNode provider = null;
        for (JsonNode p : s.seed.path("cashoutProviders")) if (p.path("providerId").asInt() == q.path("providerId").asInt(-1)) provider = p;
        double amount = State.money(q.path("txnAmount").asDouble(0));
        String err = null;
        int code = 0;
        // as the app's saveDealerDetails: a dealer with an ID number on record is cash-out enabled
        if (d.idNumber.isEmpty()) { code = 3; err = "Dealer is not registered for cash-out"; }
        else if (d.documentValidatedDate.isEmpty()) { code = 3; err = State.UPLOAD_ID_MESSAGE; }
        else if (provider == null) { code = 4; err = "Unknown cash-out provider " + q.path("providerId").asText(); }
        else if (q.path("firstName").asText("").isEmpty() || q.path("surname").asText("").isEmpty()
                || q.path("dealerIdNumber").asText("").isEmpty()) { code = 5; err = "Name, surname and ID number are required"; }
        else if (amount < provider.path("minAmount").asDouble()) { code = 6; err = String.format("Minimum cash-out amount is R%.2f", provider.path("minAmount").asDouble()); }
        else if (amount > provider.path("maxAmount").asDouble()) { code = 7; err = String.format("Maximum cash-out amount is R%.2f", provider.path("maxAmount").asDouble()); }
        else if (s.cashOutTotal(d.msisdn, State.now("yyyy-MM-dd")) + amount > provider.path("dailyLimit").asDouble()) {
            code = 8; err = String.format("Daily cash-out limit of R%.2f exceeded", provider.path("dailyLimit").asDouble());
        } else if (amount + provider.path("defaultFee").asDouble() > d.balance) {
            code = 9; err = String.format("Insufficient funds: balance R%.2f", d.balance);
        }
        if (err != null) return Resp.json(200, wrap("CashOutResponse", cashOutReply(code, err, d.balance, 0)));
        CashOut c = new CashOut();
        c.ref = s.nextCashOutRef++;
        c.msisdn = d.msisdn;
        c.providerId = provider.path("providerId").asInt();
        c.amount = amount;
        c.fee = provider.path("defaultFee").asDouble();
        c.createdAt = System.currentTimeMillis();
        c.pendingLeft = s.cashoutPendingQueries();
        c.request = q.deepCopy();
        ((ObjectNode) c.request).remove("pin");
        s.cashOuts.put(c.ref, c);
        d.balance = State.money(d.balance - amount - c.fee);
        return Resp.json(200, wrap("CashOutResponse", cashOutReply(0, "SUCCESS", d.balance, c.ref)));
    }

    private Resp cashOutCancel(Req r) {
        JsonNode q = r.json().path("CashOutCancellationRequest");
        BiFunction<Integer, String, ObjectNode> shape =
                (c, m) -> obj().put("returnCode", c).put("returnMsg", m).put("dealerBalance", 0.0);
        Object who = dealerFor(q, "CashOutCancellationResponse", shape);
        if (who instanceof Resp) return (Resp) who;
        Dealer d = (Dealer) who;
        CashOut c = s.cashOuts.get(q.path("requestId").asInt(-1));
        ObjectNode reply;
        if (c == null || !c.msisdn.equals(d.msisdn)) {
            reply = shape.apply(3, "Cash-out request " + q.path("requestId").asText() + " not found");
        } else if (!c.status.equals("Captured")) {
            reply = shape.apply(4, "Cash-out request " + c.ref + " can no longer be cancelled: " + c.status);
        } else {
            c.status = "Cancelled";
            c.statusDate = State.now("yyyy-MM-dd HH:mm");
            d.balance = State.money(d.balance + c.amount + c.fee);
            reply = shape.apply(0, "SUCCESS");
        }
        reply.put("dealerBalance", d.balance);
        return Resp.json(200, wrap("CashOutCancellationResponse", reply));
    }

    private Resp getCashOut(Req r) {
        JsonNode q = r.json().path("GetCashOutRequest");
        BiFunction<Integer, String, ObjectNode> shape = (c, m) -> obj().put("returnCode", c).put("returnMsg", m)
                .put("requestId", q.path("requestId").asInt(0)).put("amount", "0").put("requestStatus", "Submission error")
                .put("transactionStatusDate", "").put("feeAmount", "0").put("msisdn", q.path("msisdn").asText(""));
        Object who = dealerFor(q, "GetCashOutResponse", shape);
        if (who instanceof Resp) return (Resp) who;
        Dealer d = (Dealer) who;
        CashOut c = s.cashOuts.get(q.path("requestId").asInt(-1));
        if (c == null || !c.msisdn.equals(d.msisdn)) {
            return Resp.json(200, wrap("GetCashOutResponse", shape.apply(3, "Cash-out request not found")));
        }
        if (c.status.equals("Captured")) {
            if (c.pendingLeft > 0) {
                c.pendingLeft--;
            } else {
                c.status = "Perform success";
                c.statusDate = State.now("yyyy-MM-dd HH:mm");
            }
        }
        ObjectNode o = obj();
        o.put("returnCode", 0).put("returnMsg", "SUCCESS").put("requestId", c.ref)
                .put("amount", String.format("%.2f", c.amount)).put("requestStatus", c.status)
                .put("transactionStatusDate", c.statusDate).put("feeAmount", String.format("%.2f", c.fee))
                .put("msisdn", State.local(c.msisdn));
        return Resp.json(200, wrap("GetCashOutResponse", o));
    }

    private Resp dealerRegistration(Req r) {
        JsonNode q = r.json().path("DealerRegistrationRequest");
        BiFunction<Integer, String, ObjectNode> shape = (c, m) -> obj().put("returnCode", c).put("returnMsg", m);
        Object who = dealerFor(q, "DealerRegistrationResponse", shape);
        if (who instanceof Resp) return (Resp) who;
        Dealer d = (Dealer) who;
        int idType = q.path("dealerIdType").asInt(0);
        String id = q.path("dealerIdNumber").asText("").trim();
        String err = null;
        if (q.path("firstName").asText("").trim().isEmpty() || q.path("surname").asText("").trim().isEmpty()) err = "First name and surname are required";
        else if (idType == 1 && !State.luhn(id)) err = "Invalid South African ID number " + id;
        else if (idType == 2 && (id.isEmpty() || q.path("dealerIdNatCode").asText("").isEmpty())) err = "Passport number and nationality are required";
        else if (idType != 1 && idType != 2) err = "Unknown ID type " + idType;
        else if (q.path("dealerDateOfBirth").asText("").isEmpty() || q.path("dealerGender").asText("").isEmpty()) err = "Date of birth and gender are required";
        if (err != null) return Resp.json(200, wrap("DealerRegistrationResponse", shape.apply(3, err)));
        boolean update = !d.idNumber.isEmpty();
        if (update && !d.idNumber.equals(id)) d.documentValidatedDate = "";
        d.title = q.path("title").asText("");
        d.firstName = q.path("firstName").asText("").trim();
        d.middleName = q.path("middleName").asText("").trim();
        d.surname = q.path("surname").asText("").trim();
        d.idNumber = id;
        d.idType = idType;
        d.nationality = q.path("dealerIdNatCode").asText("");
        d.dateOfBirth = q.path("dealerDateOfBirth").asText("");
        d.gender = q.path("dealerGender").asText("");
        d.passportExpiryDate = q.path("passportExpiryDate").asText("");
        d.eWalletRegistered = d.eWalletRegistered || q.path("cashOut").asBoolean(false);
        d.lotto = q.path("lotto").asBoolean(false) && idType == 1;
        d.lottoTCsViewed = d.lottoTCsViewed || q.path("lottoTCsViewed").asBoolean(false);
        return Resp.json(200, wrap("DealerRegistrationResponse",
                shape.apply(0, update ? "SUCCESS: dealer details updated" : "SUCCESS: dealer registered")));
    }

    // ------------------------------------------------------------------ FICA upload

    private Resp upload(Req r) throws Exception {
        Map<String, StandinServer.Part> parts = StandinServer.multipart(r);
        String requestId = parts.containsKey("requestId") ? parts.get("requestId").text() : "";
        // The app re-reads this reply through Map.toString, so every value must stay one plain word.
        String echo = requestId.matches("[A-Za-z0-9_.-]+") ? requestId : Integer.toString(s.documents.size() + 1);
        ObjectNode doc = obj();
        doc.put("id", s.documents.size() + 1);
        doc.put("receivedAt", State.now("yyyy-MM-dd HH:mm:ss"));
        for (Map.Entry<String, StandinServer.Part> e : parts.entrySet()) {
            if (e.getValue().filename == null) doc.put(e.getKey(), e.getValue().text());
        }
        StandinServer.Part file = parts.get("document");
        String code = "0", message = "SUCCESS";
        Device d = s.device(doc.path("udid").asText(""), doc.path("tokenId").asText(""));
        if (d == null) { code = "1"; message = "INVALID_TOKEN"; }
        else if (file == null || file.data.length == 0) { code = "2"; message = "NO_DOCUMENT"; }
        else if (!doc.path("documentType").asText("").matches("[123]")) { code = "3"; message = "INVALID_DOCUMENT_TYPE"; }
        if (file != null) {
            doc.put("filename", file.filename);
            doc.put("contentType", file.contentType);
            doc.put("size", file.data.length);
            byte[] b = file.data;
            doc.put("format", b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "PNG"
                    : b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? "JPEG" : "unknown");
            StringBuilder sha = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(b)) sha.append(String.format("%02x", x));
            doc.put("sha256", sha.toString());
        }
        doc.put("code", code).put("message", message);
        if (code.equals("0")) {
            Dealer dealer = s.dealerOf(d);
            if (dealer != null && dealer.documentValidatedDate.isEmpty()) dealer.documentValidatedDate = State.now("yyyy-MM-dd");
            doc.put("dealer", dealer == null ? "" : State.local(dealer.msisdn));
        }
        s.documents.add(doc);
        ObjectNode inner = obj();
        inner.put("requestId", echo);
        inner.putObject("response").put("code", code).put("message", message);
        return Resp.json(200, wrap("UploadDocumentResponse", inner));
    }

    // ------------------------------------------------------------------ small helpers

    private static String nz(String v) { return v == null ? "" : v; }

    private static int intOr(String v, int dflt) {
        try { return Integer.parseInt(v); } catch (Exception e) { return dflt; }
    }
}

package stub.wallet;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders, their payment from the wallet balance, top-ups and company vouchers. A top-up through
 * Alipay, WeChat or UnionPay waits for the channel: the stand-in asks it when the user next pays or
 * polls, and the channel answers as its billing stand-in does (unpaid, unless a test set it paid).
 * A top-up from the Huarui bank account takes the SMS code sent for it and is credited at once.
 */
final class PayApi {

    private static final int PAGE_SIZE = 10;

    private PayApi() {
    }

    static void routes(Router r) {
        r.get("/Api/Order/MyOrderList/*", PayApi::myOrders);
        r.get("/api/order/PayingOrder/*", PayApi::payingOrder);
        r.post("/Api/paycenter/PlaceOrderInner", PayApi::placeOrderInner);
        r.post("/Api/Order/Payment", PayApi::payment);
        r.post("/api/user/GetNoPaymentPasswordFlag", c -> c.ok(Call.obj("NoPasswordFlag", c.user().noPaymentPassword ? 1 : 0)));
        r.post("/api/user/SetNoPaymentPasswordFlag", PayApi::setNoPasswordFlag);
        r.post("/api/user/SendVerifyCodeForDeposit", PayApi::sendDepositCode);
        r.post("/api/depositing", PayApi::depositing);
        r.post("/api/order/VerifyByUnionYSF", PayApi::verifyUnionPay);
        r.post("/Api/Company/depositing", PayApi::companyDepositing);
    }

    /** Page {n} of the user's unpaid orders, newest first: {MyOrderList:[{OrderId, Amount (cents), Subject, OutTradeNo}]}. */
    static void myOrders(Call c) throws Exception {
        Store.User u = c.user();
        List<Store.Order> open = new ArrayList<>();
        for (Store.Order o : c.store.orders) {
            if (o.uid == u.uid && o.status == 0) {
                open.add(o);
            }
        }
        open.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> rows = new ArrayList<>();
        for (Store.Order o : Store.page(open, Integer.parseInt(c.rest.replace("/", "")), PAGE_SIZE)) {
            rows.add(Call.obj("OrderId", o.orderId, "Amount", String.valueOf(o.amount), "Subject", o.subject,
                    "OutTradeNo", o.outTradeNo));
        }
        c.ok(Call.obj("MyOrderList", rows));
    }

    /** OrderDetail of /{id}: the balance, the order and the channels it takes; 6002, 6004 paid, 6005 expired. */
    static void payingOrder(Call c) throws Exception {
        Store.User u = c.user();
        Store.Order o = payable(c, u, c.rest.replace("/", ""));
        if (o != null) {
            settle(c.store, u);
            c.ok(Call.obj("CurrentBalance", c.store.available(u), "payment_type", o.paymentTypes,
                    "payingOrder", Call.obj("OrderId", o.orderId, "Subject", o.subject, "OutTradeNo", o.outTradeNo,
                            "MerchantName", o.merchant, "Account", o.account, "Amount", o.amount)));
        }
    }

    /** A partner's order taken in for payment by the wallet: {OrderId, payment_type}. */
    static void placeOrderInner(Call c) throws Exception {
        Store.Order o = payable(c, c.user(), c.str("payment_order_id"));
        if (o != null) {
            c.ok(Call.obj("OrderId", o.orderId, "payment_type", o.paymentTypes));
        }
    }

    /**
     * Pays an order from the balance (spend-only money first). A given Password must be the pay
     * password (2207, 2209 the third time); none is the app confirming an order it pays without
     * asking. 6006 when the balance is short.
     */
    static void payment(Call c) throws Exception {
        Store.User u = c.user();
        Store.Order o = payable(c, u, c.str("OrderId"));
        if (o == null) {
            return;
        }
        String password = c.str("Password");
        int check = password == null || password.isEmpty() ? 0 : c.store.checkPayPassword(u, password);
        settle(c.store, u);
        if (check != 0) {
            c.error(check);
        } else if (c.store.available(u) < o.amount) {
            c.error(6006);
        } else {
            long spendOnly = Math.min(u.frozen, o.amount);
            u.frozen -= spendOnly;
            u.balance += spendOnly;
            Store.Record r = c.store.post(u, 3, o.amount, o.subject);
            r.counterpart = o.merchant;
            r.orderId = o.orderId;
            o.status = 1;
            c.result(Call.obj("OrderId", o.orderId, "AvailableBalance", r.balance));
        }
    }

    static void setNoPasswordFlag(Call c) throws Exception {
        Store.User u = c.user();
        u.noPaymentPassword = c.integer("NoPasswordFlag", 0) == 1;
        c.result(u.noPaymentPassword ? 1 : 0);
    }

    /** iscancle false sends a code for a Huarui top-up to the user's mobile; true drops the one sent. */
    static void sendDepositCode(Call c) throws Exception {
        Store.User u = c.user();
        if ("true".equals(c.str("iscancle"))) {
            c.store.sms.check(u.mobile, "deposit", c.store.sms.last(u.mobile, "deposit"));
        } else {
            c.store.sms.send(u.mobile, "deposit");
        }
        c.result(true);
    }

    /**
     * A top-up of amount (cents) by channel, for order_id when given: {Result, TotalAmount, OrderId}
     * where Result is what the channel's SDK takes (Alipay's order string, WeChat's prepay order,
     * UnionPay's tn) and OrderId the top-up's number. Huarui ('3') wants the SMS code as Password
     * (2105 wrong) and an open account (9005).
     */
    static void depositing(Call c) throws Exception {
        Store.User u = c.user();
        String orderId = c.str("order_id");
        if (orderId != null && payable(c, u, orderId) == null) {
            return;
        }
        long amount = c.integer("amount", 0);
        String channel = String.valueOf(c.str("channel"));
        if (amount <= 0 || !"1237".contains(channel) || channel.length() != 1) {
            c.error(7001);
            return;
        }
        if (channel.equals("3") && !u.huarui) {
            c.error(9005);
            return;
        }
        if (channel.equals("3") && !c.store.sms.check(u.mobile, "deposit", c.str("Password"))) {
            c.error(2105);
            return;
        }
        Store.Deposit d = new Store.Deposit();
        d.tradeNo = String.format("D%08d", c.store.deposits.size() + 1);
        d.orderId = orderId;
        d.uid = u.uid;
        d.channel = channel.charAt(0);
        d.amount = amount;
        d.time = System.currentTimeMillis();
        c.store.deposits.add(d);
        String yuan = String.format("%d.%02d", amount / 100, amount % 100);
        String result = d.tradeNo;
        if (d.channel == '3') {
            credit(c.store, u, d);
        } else if (d.channel == '1') {
            result = "app_id=wallet&out_trade_no=" + d.tradeNo + "&total_amount=" + yuan + "&subject=充值";
        } else if (d.channel == '2') {
            result = Call.obj("appid", "wx-wallet", "partnerid", "wallet", "prepayid", d.tradeNo, "package", "Sign=WXPay",
                    "noncestr", Long.toHexString(d.time), "timestamp", String.valueOf(d.time / 1000),
                    "sign", Integer.toHexString((d.tradeNo + yuan).hashCode())).toJSONString();
        }
        c.ok(Call.obj("Result", result, "TotalAmount", String.valueOf(amount), "OrderId", d.tradeNo));
    }

    /** Whether UnionPay has the top-up order_id paid: {Result} or 5002 while it waits. */
    static void verifyUnionPay(Call c) throws Exception {
        Store.User u = c.user();
        settle(c.store, u);
        for (Store.Deposit d : c.store.deposits) {
            if (d.uid == u.uid && d.tradeNo.equals(c.str("order_id"))) {
                if (d.status == 1) {
                    c.result(d.tradeNo);
                } else {
                    c.error(5002);
                }
                return;
            }
        }
        c.error(6002);
    }

    /** A company's transfer voucher (the picture is the body), kept for review: 3001 no picture, 3002 not a company. */
    static void companyDepositing(Call c) throws Exception {
        Store.User u = c.user();
        byte[] picture = c.body();
        if (u.cuid <= 0) {
            c.error(3002);
        } else if (picture.length < 4 || !(picture[0] == (byte) 0xFF && picture[1] == (byte) 0xD8
                || picture[0] == (byte) 0x89 && picture[1] == 'P')) {
            c.error(3001);
        } else {
            Store.Voucher v = new Store.Voucher();
            v.uid = u.uid;
            v.cuid = u.cuid;
            v.size = picture.length;
            v.format = c.str("imageFormat");
            v.time = System.currentTimeMillis();
            c.store.vouchers.add(v);
            c.result(c.store.vouchers.size());
        }
    }

    /** The user's order by id if it can still be paid; else answers 6002 (none), 6004 (paid) or 6005 (expired). */
    private static Store.Order payable(Call c, Store.User u, String orderId) throws Exception {
        for (Store.Order o : c.store.orders) {
            if (o.uid == u.uid && o.orderId.equals(orderId)) {
                if (o.status == 0) {
                    return o;
                }
                c.error(o.status == 1 ? 6004 : 6005);
                return null;
            }
        }
        c.error(6002);
        return null;
    }

    /** Credits the user's top-ups their channel now reports paid. */
    private static void settle(Store store, Store.User u) {
        for (Store.Deposit d : store.deposits) {
            if (d.uid == u.uid && d.status == 0 && (d.channel == '1' ? PayTask.paid
                    : d.channel == '2' ? WXAPIFactory.paid : UPPayAssistEx.paid)) {
                credit(store, u, d);
            }
        }
    }

    private static void credit(Store store, Store.User u, Store.Deposit d) {
        d.status = 1;
        store.post(u, 1, d.amount, d.channel == '1' ? "支付宝充值" : d.channel == '2' ? "微信充值"
                : d.channel == '3' ? "华瑞银行充值" : "云闪付充值");
    }
}

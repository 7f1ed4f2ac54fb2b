package stub.wallet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A company's transfers to wallet users: its payees (the store's contacts), the payee lookup, and
 * batches of transfers. A batch is accepted at once and settled a moment later, item by item: each
 * item that the payer's money still covers moves the money and books both sides' records (7 and 8),
 * the rest fail.
 */
final class TransferApi {

    /** How long a batch stays "processing" before it is settled. */
    static final long SETTLE_MS = 1500;

    /** One payee of a batch; Status 0 processing, 1 done, 2 failed (the money ran short). */
    static final class Item {
        int uid, status;
        long amount;
        String remark;
    }

    static final class Batch {
        int payer;
        final List<Item> items = new ArrayList<>();
    }

    private static final Map<String, Batch> batches = new HashMap<>();
    private static final AtomicLong lastBatch = new AtomicLong(System.currentTimeMillis());
    private static final ScheduledExecutorService settler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wallet-transfer-settler");
        t.setDaemon(true);
        return t;
    });

    private TransferApi() {
    }

    static void routes(Router r) {
        r.post("/Api/Company/GetFundsTransferContacts", TransferApi::contacts);
        r.post("/api/user/getuserinfobymobile", TransferApi::userByMobile);
        r.post("/Api/Company/AddFundsTransferContact", TransferApi::addContact);
        r.post("/Api/Company/DelFundsTransferContact", TransferApi::deleteContact);
        r.post("/Api/Company/FundsTransfer", TransferApi::transfer);
        r.post("/Api/Company/FundsTransferQuery", TransferApi::query);
    }

    /** The caller's payees, most recently added or paid first; RecentNo above 0 keeps that many. */
    static void contacts(Call c) throws Exception {
        Store.User u = c.user();
        int recent = c.integer("RecentNo", 0);
        JSONArray list = new JSONArray();
        for (int i = c.store.contacts.size() - 1; i >= 0 && (recent <= 0 || list.size() < recent); i--) {
            Store.Contact k = c.store.contacts.get(i);
            Store.User payee = c.store.user(k.contactUid);
            if (k.uid == u.uid && payee != null) {
                list.add(payee(payee, k.paid));
            }
        }
        c.ok(Call.obj("FundsTransferContacts", list));
    }

    /** The wallet user with this mobile, and whether the caller has paid them before. */
    static void userByMobile(Call c) throws Exception {
        Store.User u = c.user();
        Store.User payee = byMobile(c.store, c.str("mobile"));
        if (payee == null) {
            c.error(2001, "该用户不存在");
        } else {
            Store.Contact k = contact(c.store, u.uid, payee.uid);
            c.ok(payee(payee, k != null && k.paid));
        }
    }

    /** Adds the user of Mobile, whose Name must match, as a payee: Result OK, or fail if already one. */
    static void addContact(Call c) throws Exception {
        Store.User u = c.user();
        Store.User payee = byMobile(c.store, c.str("Mobile"));
        if (payee == null) {
            c.error(2001, "该用户不存在");
        } else if (!payee.name.equals(c.str("Name"))) {
            c.error(2041, "收款人姓名与手机号不符");
        } else {
            boolean added = contact(c.store, u.uid, payee.uid) == null;
            if (added) {
                Store.Contact k = new Store.Contact();
                k.uid = u.uid;
                k.contactUid = payee.uid;
                c.store.contacts.add(k);
            }
            c.ok(Call.obj("Result", added ? "OK" : "fail", "Uid", String.valueOf(payee.uid)));
        }
    }

    static void deleteContact(Call c) throws Exception {
        Store.User u = c.user();
        int uid = c.integer("uid", 0);
        Store.Contact k = contact(c.store, u.uid, uid);
        c.store.contacts.remove(k);
        c.ok(Call.obj("Result", k != null ? "OK" : "fail", "Uid", String.valueOf(uid)));
    }

    /** items [{Uid, Amount (cents), Remark}] and the pay password: {BatchId}, settled SETTLE_MS later. */
    static void transfer(Call c) throws Exception {
        Store.User u = c.user();
        JSONArray items = c.params().getJSONArray("items");
        int check = u.cuid <= 0 ? 0 : c.store.checkPayPassword(u, c.str("password"));
        if (u.cuid <= 0) {
            c.error(2042, "仅企业账户可以转账");
        } else if (check != 0) {
            c.error(check);
        } else if (items == null || items.isEmpty()) {
            c.error(2043, "请选择收款人");
        } else {
            Batch b = new Batch();
            b.payer = u.uid;
            for (int i = 0; i < items.size(); i++) {
                JSONObject o = items.getJSONObject(i);
                Item it = new Item();
                it.uid = o.getIntValue("Uid");
                it.amount = Math.round(o.getDoubleValue("Amount"));
                it.remark = o.getString("Remark");
                if (c.store.user(it.uid) == null || it.uid == u.uid) {
                    c.error(2001, "该用户不存在");
                    return;
                }
                if (it.amount <= 0) {
                    c.error(2044, "转账金额有误");
                    return;
                }
                b.items.add(it);
            }
            String id = String.valueOf(lastBatch.incrementAndGet());
            batches.put(id, b);
            Store store = c.store;
            settler.schedule(() -> settle(store, b), SETTLE_MS, TimeUnit.MILLISECONDS);
            c.ok(Call.obj("BatchId", id));
        }
    }

    /** BatchId of one of the caller's batches: Items [{Uid, Amount, Status}]. */
    static void query(Call c) throws Exception {
        Store.User u = c.user();
        Batch b = batches.get(c.str("BatchId"));
        if (b == null || b.payer != u.uid) {
            c.error(2045, "转账批次不存在");
            return;
        }
        JSONArray list = new JSONArray();
        for (Item it : b.items) {
            list.add(Call.obj("Uid", it.uid, "Amount", it.amount, "Status", it.status));
        }
        c.ok(Call.obj("Items", list));
    }

    private static void settle(Store store, Batch b) {
        synchronized (store) {
            Store.User payer = store.user(b.payer);
            for (Item it : b.items) {
                Store.User payee = store.user(it.uid);
                if (payer.balance < it.amount) {
                    it.status = 2;
                    continue;
                }
                Store.Record out = store.post(payer, 7, it.amount, "转账");
                out.counterpart = payee.name;
                out.remark = it.remark == null ? "" : it.remark;
                Store.Record in = store.post(payee, 8, it.amount, "转账收款");
                in.counterpart = payer.companyName != null ? payer.companyName : payer.name;
                in.remark = out.remark;
                Store.Contact k = contact(store, payer.uid, payee.uid);
                if (k == null) {
                    k = new Store.Contact();
                    k.uid = payer.uid;
                    k.contactUid = payee.uid;
                }
                // a payee just paid is the most recent one
                store.contacts.remove(k);
                store.contacts.add(k);
                k.paid = true;
                it.status = 1;
            }
            WalletServer.log("transfer batch of " + b.payer + " settled");
        }
    }

    private static JSONObject payee(Store.User p, boolean paid) {
        return Call.obj("Mobile", p.mobile, "Name", p.name, "Uid", p.uid, "IsTransfered", paid);
    }

    private static Store.User byMobile(Store store, String mobile) {
        for (Store.User x : store.users) {
            if (x.mobile != null && x.mobile.equals(mobile)) {
                return x;
            }
        }
        return null;
    }

    private static Store.Contact contact(Store store, int uid, int contactUid) {
        for (Store.Contact k : store.contacts) {
            if (k.uid == uid && k.contactUid == contactUid) {
                return k;
            }
        }
        return null;
    }
}

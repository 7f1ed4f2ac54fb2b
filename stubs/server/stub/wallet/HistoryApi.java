package stub.wallet;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The account history: one list per tab, paged, and a spending record's detail. {@link TradingRpc}
 * serves the same lists over gRPC. An amount is the signed change of the user's money, in cents.
 * StartTime and EndTime are the first and the last day (epoch ms of its start) of a search, the
 * last day counted whole; KeyWord is looked for in the memo, remark and counterpart (the merchant).
 */
final class HistoryApi {

    static final int PAGE_SIZE = 10;
    static final Predicate<Store.Record> ALL = r -> true, DEPOSITS = r -> r.type == 1,
            COMPANY_DEPOSITS = r -> r.type == 14, WITHDRAWALS = r -> r.type == 2,
            SPENDING = r -> r.type == 3 || r.type == 11, RECEIPTS = r -> r.type == 4 || r.type == 10 || r.type == 12,
            TRANSFERS = r -> r.type == 7 || r.type == 8, INCOME = Store.Record::credit, EXPENDITURE = INCOME.negate();
    /** A record's status (0 pending, 1 done, 2 failed) as the lists that show it as text read it. */
    private static final String[] STATUS_TEXT = {"处理中", "成功", "失败"};

    private HistoryApi() {
    }

    static void routes(Router r) {
        r.get("/api/account/TradingHistory", c -> list(c, "TradingHistory", ALL, x -> Call.obj("TransactionType",
                x.type, "Amount", amount(x), "CTime", time(x), "CurrentBalance", x.balance, "Memo", x.memo,
                "Status", statusText(x))));
        r.get("/api/depositHistory", c -> list(c, "DepositHistoryList", DEPOSITS, HistoryApi::deposit));
        r.get("/Api/Company/getdeposithistory", c -> list(c, "DepositHistoryList", COMPANY_DEPOSITS, HistoryApi::deposit));
        r.get("/Api/Withdraw/History", c -> list(c, "WithdrawHistoryList", WITHDRAWALS, x -> Call.obj("Amount",
                amount(x), "CTime", time(x), "Memo", x.memo, "Status", statusText(x))));
        r.get("/Api/Consume/ConsumeHistory", c -> list(c, "ConsumeHistoryList", SPENDING, x -> Call.obj("OrderType",
                orderType(x), "Amount", amount(x), "ConsumeId", x.id, "CTime", time(x), "Memo", x.memo,
                "Status", String.valueOf(x.status))));
        r.get("/Api/Receipt/History", c -> list(c, "ReceiptHistoryList", RECEIPTS, x -> Call.obj("Amount", amount(x),
                "CTime", time(x), "Memo", x.memo, "AmountType", amountType(x))));
        r.get("/Api/Company/FundsTransferHistory", c -> list(c, "FundsTransferHistoryList", TRANSFERS, x -> Call.obj(
                "Amount", amount(x), "CTime", time(x), "Status", String.valueOf(x.status), "TransferType",
                transferType(x), "Username", x.counterpart, "Remark", x.remark)));
        r.get("/api/account/ChangeHistory", c -> list(c, "ChangeHistory", c.integer("IsCredit", 0) == 1 ? INCOME
                : EXPENDITURE, x -> Call.obj("Amount", amount(x), "TransactionType", x.type, "CurrentBalance",
                x.balance, "CTime", time(x), "Memo", x.memo, "Status", statusText(x))));
        r.get("/Api/Consume/ConsumeDetail/*", HistoryApi::consumeDetail);
    }

    /** Page pageIndex of the user's records of a kind, newest first. */
    static List<Store.Record> page(Store s, Store.User u, Predicate<Store.Record> kind, int pageIndex, long start,
                                   long end, String keyword) {
        long to = end <= 0 ? 0 : end + 24 * Store.HOUR - 1;
        return Store.page(s.history(u.uid, kind, start, to, keyword), pageIndex, PAGE_SIZE);
    }

    private static void list(Call c, String key, Predicate<Store.Record> kind, Function<Store.Record, JSONObject> item)
            throws Exception {
        Store.User u = c.user();
        List<JSONObject> items = new ArrayList<>();
        for (Store.Record r : page(c.store, u, kind, c.integer("PageIndex", 1), time(c, "StartTime"),
                time(c, "EndTime"), c.str("KeyWord"))) {
            items.add(item.apply(r));
        }
        c.ok(Call.obj(key, items));
    }

    private static JSONObject deposit(Store.Record r) {
        // the top-up list's codes: 1 pending, 2 done, 3 failed
        return Call.obj("Amount", amount(r), "CTime", time(r), "Memo", r.memo, "Status",
                String.valueOf(new int[]{1, 2, 3}[r.status]));
    }

    /** ConsumeDetail of the user's own spending record {id}, from the order it paid where there is one. */
    static void consumeDetail(Call c) throws Exception {
        Store.User u = c.user();
        for (Store.Record r : c.store.history(u.uid, SPENDING, 0, 0, null)) {
            if (String.valueOf(r.id).equals(c.rest)) {
                Store.Order o = r.orderId == null ? null : c.store.order(r.orderId);
                c.ok(Call.obj("OrderId", o == null ? "" : o.orderId, "Amount", r.amount, "CTime", time(r),
                        "Summary", o == null ? r.memo : o.subject, "MerchantName", o == null ? r.counterpart : o.merchant,
                        "OutTradeNo", o == null ? "" : o.outTradeNo, "Account", o == null ? u.mobile : o.account));
                return;
            }
        }
        c.error(4004, "消费记录不存在");
    }

    static long amount(Store.Record r) {
        return r.credit() ? r.amount : -r.amount;
    }

    static String time(Store.Record r) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time));
    }

    static String statusText(Store.Record r) {
        return STATUS_TEXT[r.status];
    }

    /** "1" for a negative spending (no detail to open). */
    static String orderType(Store.Record r) {
        return r.type == 11 ? "1" : "0";
    }

    /** 1 a receipt, 2 a negative receipt, 3 a negative balance cleared. */
    static int amountType(Store.Record r) {
        return r.type == 10 ? 2 : r.type == 12 ? 3 : 1;
    }

    /** 1 money in, 2 money out. */
    static int transferType(Store.Record r) {
        return r.credit() ? 1 : 2;
    }

    private static long time(Call c, String name) throws Exception {
        String v = c.str(name);
        return v == null || v.trim().isEmpty() ? 0 : Long.parseLong(v.trim());
    }
}

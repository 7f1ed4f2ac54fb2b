package stub.wallet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Membership points. */
final class PointsApi {

    static final int HISTORY_PAGE = 10;

    private PointsApi() {
    }

    static void routes(Router r) {
        r.get("/api/Point/getaccountpoints", PointsApi::accountPoints);
        r.get("/api/Point/getrecentincome", PointsApi::recentIncome);
        r.get("/api/Point/GetRedeemItems", c -> redeemItems(c, false));
        r.get("/api/Point/getavailableitems", c -> redeemItems(c, true));
        r.post("/api/Point/Redeem", PointsApi::redeem);
        r.get("/api/Point/getaccountpointshistory", PointsApi::history);
    }

    /** Integral: the points held, those issued over time, and whether they are frozen. */
    static void accountPoints(Call c) throws Exception {
        Store.User u = c.user();
        c.ok(Call.obj("CurrentPoints", String.valueOf(c.store.currentPoints(u)),
                "PointsIncomeTotal", String.valueOf(c.store.pointsIssued(u)), "IsFrozen", u.pointsFrozen));
    }

    /** {RecentIncomes: {"MM-dd": points issued that day}} for the last seven days, oldest first. */
    static void recentIncome(Call c) throws Exception {
        Store.User u = c.user();
        JSONObject days = new JSONObject(true);
        SimpleDateFormat label = new SimpleDateFormat("MM-dd");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, -6);
        for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
            long from = day.getTimeInMillis(), to = from + 24 * Store.HOUR;
            int sum = 0;
            for (Store.PointsEntry p : c.store.points) {
                sum += p.uid == u.uid && p.type == 1 && p.time >= from && p.time < to ? p.points : 0;
            }
            days.put(label.format(day.getTime()), String.valueOf(sum));
        }
        c.ok(Call.obj("RecentIncomes", days));
    }

    /** {RedeemItems: [IntegralItem]}: all items, or those the user's points cover now. */
    static void redeemItems(Call c, boolean affordable) throws Exception {
        Store.User u = c.user();
        int held = u.pointsFrozen ? 0 : c.store.currentPoints(u);
        JSONArray items = new JSONArray();
        for (Store.RedeemItem i : c.store.redeemItems) {
            if (!affordable || i.points <= held) {
                items.add(Call.obj("ItemId", i.itemId, "Points", String.valueOf(i.points),
                        "Money", String.valueOf(i.money), "Description", i.money / 100 + "元现金"));
            }
        }
        c.ok(Call.obj("RedeemItems", items));
    }

    /**
     * RedeemItemId and Password (the pay password): the points go, the money comes to the balance.
     * 2207/2209 for a wrong pay password, 2301 for too few points, 2302 while the points are frozen.
     */
    static void redeem(Call c) throws Exception {
        Store.User u = c.user();
        Store.RedeemItem item = null;
        for (Store.RedeemItem i : c.store.redeemItems) {
            item = i.itemId.equals(c.str("RedeemItemId")) ? i : item;
        }
        int check = item == null ? 0 : c.store.checkPayPassword(u, c.str("Password"));
        if (item == null) {
            c.error(2300, "兑换项目不存在");
        } else if (check != 0) {
            c.error(check);
        } else if (u.pointsFrozen) {
            c.error(2302, "您的积分已冻结，暂不能兑换");
        } else if (c.store.currentPoints(u) < item.points) {
            c.error(2301, "积分不足，兑换需要" + item.points + "积分，您当前有" + c.store.currentPoints(u) + "积分");
        } else {
            c.store.redeem(u, item);
            c.ok(Call.obj("RedeemItemId", item.itemId, "Money", String.valueOf(item.money),
                    "CurrentPoints", String.valueOf(c.store.currentPoints(u)), "AvailableBalance", c.store.available(u)));
        }
    }

    /** type 0 all, 1 issued, 2 exchanged; pageIndex from 1: {HistoryItems: [IntegralHistory]}, newest first. */
    static void history(Call c) throws Exception {
        Store.User u = c.user();
        int type = c.integer("type", 0);
        List<Store.PointsEntry> mine = new ArrayList<>();
        for (Store.PointsEntry p : c.store.points) {
            if (p.uid == u.uid && (type == 0 || p.type == type)) {
                mine.add(p);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray items = new JSONArray();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Store.PointsEntry p : Store.page(mine, c.integer("pageIndex", 1), HISTORY_PAGE)) {
            items.add(Call.obj("Points", String.valueOf(p.points), "Money", String.valueOf(p.money),
                    "Type", String.valueOf(p.type), "CTime", time.format(new Date(p.time))));
        }
        c.ok(Call.obj("HistoryItems", items));
    }
}

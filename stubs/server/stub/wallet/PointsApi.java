package stub.wallet;

/** Membership points. */
final class PointsApi {

    private PointsApi() {
    }

    static void routes(Router r) {
        r.get("/api/Point/getaccountpoints", PointsApi::accountPoints);
    }

    /** Integral: the points held, those issued over time, and whether they are frozen. */
    static void accountPoints(Call c) throws Exception {
        Store.User u = c.user();
        c.ok(Call.obj("CurrentPoints", String.valueOf(c.store.currentPoints(u)),
                "PointsIncomeTotal", String.valueOf(c.store.pointsIssued(u)), "IsFrozen", u.pointsFrozen));
    }
}

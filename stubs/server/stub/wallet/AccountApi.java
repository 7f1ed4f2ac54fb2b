package stub.wallet;

/** The user's money and details. */
final class AccountApi {

    private AccountApi() {
    }

    static void routes(Router r) {
        r.post("/api/account/GetAccountInfo", AccountApi::accountInfo);
        r.get("/Api/User/GetAccountComponent", AccountApi::accountComponent);
        r.post("/api/user/GetUserInfo", AccountApi::userInfo);
    }

    /** What the user can spend now, in cents. */
    static void accountInfo(Call c) throws Exception {
        Store.User u = c.user();
        c.ok(Call.obj("UId", u.uid, "AvailableBalance", c.store.available(u)));
    }

    /** The money's parts and the sums of the user's history, in cents. */
    static void accountComponent(Call c) throws Exception {
        Store.User u = c.user();
        c.ok(Call.obj("TotalAmount", c.store.available(u), "FrozeAmount", u.frozen, "AccountAmount", u.balance,
                "TotalIncome", c.store.total(u.uid, true), "TotalExpenditure", c.store.total(u.uid, false)));
    }

    /** PersonalMsg: name, mobile, identity and the bound card (or the Huarui account). */
    static void userInfo(Call c) throws Exception {
        Store.User u = c.user();
        Store.Card card = c.store.card(u);
        c.ok(Call.obj("Name", u.name, "Mobile", u.mobile, "IdentityType", u.idType, "IdentityNumber", u.idNumber,
                "IsHuarui", u.huarui ? 1 : 0, "BankAccountNo", card == null ? "" : card.accountNo,
                "Bank", card == null ? "" : card.bank, "BankCode", card == null ? 0 : card.bankCode));
    }
}

package stub.wallet;

/** What the home screen and its account pages read and report: company details, page visits. */
final class HomeApi {

    private HomeApi() {
    }

    static void routes(Router r) {
        r.post("/Api/Company/GetInfos", HomeApi::companyInfo);
        r.post("/api/visitpage/insert", HomeApi::visit);
    }

    /** CompanyAccountEntity: the company, its contact person and its bank account. */
    static void companyInfo(Call c) throws Exception {
        Store.User u = c.user();
        if (u.cuid <= 0) {
            c.error(4003, "非企业用户");
            return;
        }
        Store.Card card = c.store.card(u);
        c.ok(Call.obj("Name", u.name, "Mobile", u.mobile, "IdentityNo", u.idNumber, "CompanyName", u.companyName,
                "BankName", card == null ? "" : card.bank, "BankAccount", card == null ? "" : card.accountNo));
    }

    /** Counts a visit of the page PageName (the landlord advert's clicks); answers the count. */
    static void visit(Call c) throws Exception {
        c.user();
        c.result(c.store.visits.merge(String.valueOf(c.str("PageName")), 1, Integer::sum));
    }
}

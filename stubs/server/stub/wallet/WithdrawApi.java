package stub.wallet;

/**
 * Withdrawing to the bound card: the account the money goes to, what can be withdrawn, whether the
 * user is a company's employee (whose withdrawals go to the company), the withdrawal.
 */
final class WithdrawApi {

    private WithdrawApi() {
    }

    static void routes(Router r) {
        r.get("/Api/Withdraw/Account", WithdrawApi::account);
        r.get("/Api/Withdraw/GetRefundableAmount", WithdrawApi::refundable);
        r.post("/Api/User/isemployee", WithdrawApi::isEmployee);
        r.post("/Api/Withdraw/WithdrawCash", WithdrawApi::withdraw);
    }

    /** The company whose contact person has the user's mobile, or null. */
    static Store.User employer(Store store, Store.User u) {
        for (Store.User company : store.users) {
            if (company.userType == 2 && u.userType == 1 && company.mobile != null && company.mobile.equals(u.mobile)) {
                return company;
            }
        }
        return null;
    }

    /** Account: the card the money goes to and the withdrawable cents; 5001 without a card. */
    static void account(Call c) throws Exception {
        Store.User u = c.user();
        Store.Card card = c.store.card(u);
        if (card == null) {
            c.error(5001, BankCardApi.NO_CARD);
        } else {
            c.ok(Call.obj("Bank", card.bank, "BankCode", card.bankCode, "BankAccountName", u.name,
                    "BankAccountNum", card.accountNo, "Mobile", u.mobile, "Balance", u.balance, "IsHuarui", u.huarui ? 1 : 0));
        }
    }

    /** {Amount}: the withdrawable cents; 5001 for a user with neither a card nor an employer. */
    static void refundable(Call c) throws Exception {
        Store.User u = c.user();
        if (c.store.card(u) == null && employer(c.store, u) == null) {
            c.error(5001, BankCardApi.NO_CARD);
        } else {
            c.ok(Call.obj("Amount", u.balance));
        }
    }

    /** UserEmployee {IsEmployee, CompanyName}. */
    static void isEmployee(Call c) throws Exception {
        Store.User company = employer(c.store, c.user());
        c.ok(Call.obj("IsEmployee", company != null, "CompanyName", company == null ? null : company.companyName));
    }

    /**
     * amount (cents) and Password: books the withdrawal, pending, and answers DrawCashResult {Code 1
     * (submitted), Message}. Refused: 5001 no card (nor employer), 2207 a wrong pay password, 2209
     * the third wrong one in a row and after, 5003 an amount not above 0, 5002 one over the balance.
     */
    static void withdraw(Call c) throws Exception {
        Store.User u = c.user();
        Store.Card card = c.store.card(u);
        Store.User company = employer(c.store, u);
        long amount = c.integer("amount", 0);
        int check = card == null && company == null ? 5001 : c.store.checkPayPassword(u, c.str("Password"));
        if (check == 5001) {
            c.error(5001, BankCardApi.NO_CARD);
        } else if (check != 0) {
            c.error(check);
        } else if (amount <= 0) {
            c.error(5003, "提现金额有误");
        } else if (amount > u.balance) {
            c.error(5002, "账户余额不足");
        } else {
            String to = card != null ? card.bank + "(" + card.accountNo.substring(card.accountNo.length() - 4) + ")"
                    : company.companyName;
            c.store.post(u, 2, amount, "提现到" + to).status = 0;
            c.ok(Call.obj("Code", 1, "Message", "提现申请已提交"));
        }
    }
}

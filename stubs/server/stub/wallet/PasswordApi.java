package stub.wallet;

/** Who a login name is, and the login and payment passwords: reset by SMS code, checked. */
final class PasswordApi {

    static final String RESET_LOGIN = "reset login password", RESET_PAY = "reset payment password";

    private PasswordApi() {
    }

    static void routes(Router r) {
        r.post("/api/user/SendVerifyCodeForResetLoginPassword", c -> sendResetLogin(c, 1));
        r.post("/Api/Company/SendVerifyCodeForResetLoginPassword", c -> sendResetLogin(c, 2));
        r.post("/api/user/ResetLoginPassword", c -> resetLogin(c, 1));
        r.post("/Api/Company/ResetLoginPassword", c -> resetLogin(c, 2));
        r.post("/api/user/SendVerifyCodeForResetPaymentPassword", c -> sendResetPay(c, 1));
        r.post("/Api/Company/SendVerifyCodeForResetPaymentPassword", c -> sendResetPay(c, 2));
        r.post("/api/user/ResetPaymentPassword", c -> resetPay(c, 1));
        r.post("/Api/Company/ResetPaymentPassword", c -> resetPay(c, 2));
    }

    /** The user of this type whose mobile it is, or null. */
    static Store.User byMobile(Call c, String mobile, int userType) {
        for (Store.User u : c.store.users) {
            if (u.userType == userType && mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    static void sendResetLogin(Call c, int userType) throws Exception {
        Store.User u = byMobile(c, c.str("Mobile"), userType);
        if (u == null) {
            c.error(2001, "该手机号未注册");
        } else {
            c.store.sms.send(u.mobile, RESET_LOGIN);
            c.result(true);
        }
    }

    /** Mobile, VerifyCode and the new Password (6 to 20 characters). */
    static void resetLogin(Call c, int userType) throws Exception {
        Store.User u = byMobile(c, c.str("Mobile"), userType);
        String password = c.str("Password");
        if (u == null) {
            c.error(2001, "该手机号未注册");
        } else if (password == null || password.length() < 6 || password.length() > 20) {
            c.error(2010, "请输入6-20位数字字母混合的密码");
        } else if (!c.store.sms.check(u.mobile, RESET_LOGIN, c.str("VerifyCode"))) {
            c.error(2011, "验证码错误");
        } else {
            u.password = password;
            c.result(true);
        }
    }

    /** The token's user, when of this type; else an error is answered and null returned. */
    static Store.User user(Call c, int userType) throws Exception {
        Store.User u = c.user();
        if (u.userType != userType) {
            c.error(2012, userType == 2 ? "非企业用户" : "非个人用户");
            return null;
        }
        return u;
    }

    /** Name and IdentityNo must be the user's own; the code goes to the user's mobile. */
    static void sendResetPay(Call c, int userType) throws Exception {
        Store.User u = user(c, userType);
        if (u == null) {
            return;
        }
        if (!String.valueOf(u.name).equals(c.str("Name")) || !String.valueOf(u.idNumber).equalsIgnoreCase(c.str("IdentityNo"))) {
            c.error(2013, "姓名或身份证号码不正确");
        } else {
            c.store.sms.send(u.mobile, RESET_PAY);
            c.result(true);
        }
    }

    /**
     * Step one sends the code with an empty Password: the code is checked and kept. Step two sends
     * it with the new six-digit Password, which is then set. Both empty: the reset is given up.
     */
    static void resetPay(Call c, int userType) throws Exception {
        Store.User u = user(c, userType);
        if (u == null) {
            return;
        }
        String password = String.valueOf(c.str("Password")), code = c.str("VerifyCode");
        Sms sms = c.store.sms;
        if (password.isEmpty() && (code == null || code.isEmpty())) {
            sms.check(u.mobile, RESET_PAY, sms.last(u.mobile, RESET_PAY));
            c.result(true);
        } else if (code == null || !code.equals(sms.last(u.mobile, RESET_PAY))) {
            c.error(2011, "验证码错误");
        } else if (password.isEmpty()) {
            c.result(true);
        } else if (!password.matches("[0-9]{6}")) {
            c.error(2014, "请输入6位数字密码");
        } else {
            sms.check(u.mobile, RESET_PAY, code);
            u.payPassword = password;
            u.payPasswordFailures = 0;
            c.result(true);
        }
    }
}

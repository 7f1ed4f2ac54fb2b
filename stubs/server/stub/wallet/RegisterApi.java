package stub.wallet;

/** Personal registration: the login name's type, the mobile and its SMS code, the account, the pay password; a new mobile. */
final class RegisterApi {

    private RegisterApi() {
    }

    static void routes(Router r) {
        r.post("/api/user/checkusertype", RegisterApi::userType);
        r.post("/api/user/CheckUserMobileForRegister", RegisterApi::checkMobile);
        r.post("/api/user/SendVerifyCodeForRegister", RegisterApi::sendCode);
        r.post("/api/user/Register", RegisterApi::register);
        r.post("/api/user/SetupPaymentPassword", RegisterApi::setupPayPassword);
    }

    /**
     * No: a mobile (UserType 1) or a company registration code (UserType 2, with the contact's
     * Mobile). An unknown code, or with Ischeckreg an unknown mobile, answers 2001.
     */
    static void userType(Call c) throws Exception {
        String no = c.str("No");
        Store.User u = c.store.userByLogin(no);
        boolean mobile = no != null && no.matches("1\\d{10}");
        if (u == null && (!mobile || Boolean.parseBoolean(c.str("Ischeckreg")))) {
            c.error(2001);
        } else {
            c.ok(Call.obj("UserType", u != null ? u.userType : 1, "Mobile", u != null ? u.mobile : no));
        }
    }

    /** Whether the mobile already has an account (a person the server knows may not have registered yet). */
    static boolean registered(Store store, String mobile) {
        Store.User u = store.userByLogin(mobile);
        return u != null && u.regStatus > 0;
    }

    static void checkMobile(Call c) throws Exception {
        if (registered(c.store, c.str("Mobile"))) {
            c.error(3101, "该手机号已注册，请直接登录");
        } else {
            c.result(true);
        }
    }

    static void sendCode(Call c) throws Exception {
        String mobile = c.str("Mobile");
        if (registered(c.store, mobile)) {
            c.error(3101, "该手机号已注册，请直接登录");
        } else {
            c.store.sms.send(mobile, "register");
            c.result(true);
        }
    }

    /** Mobile, VerifyCode, Password: the account at RegStatus 1, and {Token}. */
    static void register(Call c) throws Exception {
        String mobile = c.str("Mobile");
        if (registered(c.store, mobile)) {
            c.error(3101, "该手机号已注册，请直接登录");
        } else if (!c.store.sms.check(mobile, "register", c.str("VerifyCode"))) {
            c.error(3102, "验证码错误");
        } else {
            Store.User u = c.store.userByLogin(mobile);
            if (u == null) {
                u = c.store.addUser();
                u.mobile = mobile;
                u.userType = 1;
            }
            u.password = c.str("Password");
            u.regStatus = 1;
            c.ok(Call.obj("Token", c.store.issueToken(u)));
        }
    }

    /** NewPassword (six digits) becomes the pay password; RegStatus 1 moves on to 2. */
    static void setupPayPassword(Call c) throws Exception {
        Store.User u = c.user();
        String password = c.str("NewPassword");
        if (password == null || !password.matches("\\d{6}")) {
            c.error(3103, "支付密码须为6位数字");
        } else {
            u.payPassword = password;
            if (u.regStatus == 1) {
                u.regStatus = 2;
            }
            c.ok(Call.obj("MustRegHuarui", u.mustRegHuarui()));
        }
    }
}

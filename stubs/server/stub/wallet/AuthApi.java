package stub.wallet;

/** Log in and the push alias sign-in. */
final class AuthApi {

    private AuthApi() {
    }

    static void routes(Router r) {
        r.post("/api/token", AuthApi::token);
        r.post("/api/apppush/SignInJiguang", AuthApi::signInJiguang);
    }

    /** LoginName (mobile or company code) and Password: {Token} or ErrorCode 2001, 2022, 2002. */
    static void token(Call c) throws Exception {
        Store.User u = c.store.userByLogin(c.str("LoginName"));
        if (u == null) {
            c.error(2001);
        } else if (u.password == null) {
            c.error(2022);
        } else if (!u.password.equals(c.str("Password"))) {
            c.error(2002);
        } else {
            c.ok(Call.obj("Token", c.store.issueToken(u)));
        }
    }

    /** Keeps the Alias and RegistrationId the push service gave the user's device. */
    static void signInJiguang(Call c) throws Exception {
        Store.User u = c.user();
        u.pushAlias = c.str("Alias");
        u.pushRegistrationId = c.str("RegistrationId");
        c.result(true);
    }
}

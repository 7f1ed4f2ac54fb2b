package stub.wallet;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/** The bound mobile of a personal user, and the contact person of a company. */
final class ProfileApi {

    private ProfileApi() {
    }

    static void routes(Router r) {
        r.post("/api/user/SendVerifyCodeForChangeMobile", ProfileApi::sendChangeMobile);
        r.post("/api/user/CheckVerifyCodeForChangeMobile", ProfileApi::checkChangeMobile);
        r.post("/Api/Company/ChangeContact", ProfileApi::changeContact);
        r.post("/Api/Company/ChangeContactUpload", ProfileApi::changeContactUpload);
    }

    /**
     * PaymentPassword, when sent (the registration screens send none), must be the user's; the code
     * goes to the new Mobile, which no one else has.
     */
    static void sendChangeMobile(Call c) throws Exception {
        Store.User u = c.user();
        String mobile = String.valueOf(c.str("Mobile"));
        String pay = c.str("PaymentPassword");
        int check = pay == null || pay.isEmpty() ? 0 : c.store.checkPayPassword(u, pay);
        if (check != 0) {
            c.error(check);
        } else if (!mobile.matches("1[0-9]{10}")) {
            c.error(2016, "手机号格式有误");
        } else if (c.store.userByLogin(mobile) != null) {
            c.error(2017, "该手机号已注册");
        } else {
            c.store.sms.send(mobile, "changeMobile");
            c.result(true);
        }
    }

    /** The code sent to Mobile for this user: the user then logs in with that mobile. */
    static void checkChangeMobile(Call c) throws Exception {
        Store.User u = c.user();
        String mobile = c.str("Mobile");
        if (!c.store.sms.check(mobile, "changeMobile", c.str("VerifyCode"))) {
            c.error(2011, "验证码错误");
        } else if (c.store.userByLogin(mobile) != null) {
            c.error(2017, "该手机号已注册");
        } else {
            u.mobile = mobile;
            c.result(true);
        }
    }

    /** Mails the contact change form to the company's Email, which is kept for the request. */
    static void changeContact(Call c) throws Exception {
        Store.User u = c.user();
        String email = String.valueOf(c.str("Email"));
        if (u.cuid <= 0) {
            c.error(2012, "非企业用户");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            c.error(2018, "邮箱格式不正确");
        } else {
            u.contactEmail = email;
            WalletServer.log("mail to " + email + ": the contact person change form of " + u.companyName);
            c.result(true);
        }
    }

    /** The filled-in form as a picture (the raw body); kept when it is one. */
    static void changeContactUpload(Call c) throws Exception {
        Store.User u = c.user();
        byte[] picture = c.body();
        if (u.cuid <= 0) {
            c.error(2012, "非企业用户");
        } else if (picture.length == 0 || ImageIO.read(new ByteArrayInputStream(picture)) == null) {
            c.error(2019, "请上传图片");
        } else {
            u.contactForm = picture;
            c.result(true);
        }
    }
}

package stub.wallet;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Company registration: a company the server knows (its contact, mobile, identity and bank account)
 * opens its account by the SMS code sent to the contact, then goes through RegStatus 1 (licence
 * picture), 2 (operator check, or straight to the ID card), 3 (ID card picture), 4 (pay password)
 * to 5 (done). The operator check stands in for the Zhima face check: the biz no is given only to
 * the company's own contact, and once its check was started (GetZhimaUrl) the query passes it.
 */
final class CompanyRegisterApi {

    /** Biz nos given out, per store: started (true) once the app asked for the check's URL. */
    private static final Map<Store, Map<String, Boolean>> BIZ_NOS = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CompanyRegisterApi() {
    }

    static void routes(Router r) {
        r.post("/api/Company/CheckRegNumberForRegister", CompanyRegisterApi::checkRegNumber);
        r.post("/api/Company/CheckVerifyCodeForRegister", CompanyRegisterApi::checkCode);
        r.post("/api/Company/Register", CompanyRegisterApi::register);
        r.post("/Api/Company/GetCompanyHasAttachment", c -> c.ok(Call.obj("Success", !c.user().attachments.isEmpty())));
        r.post("/Api/Company/UploadCompanyAttachment", CompanyRegisterApi::upload);
        r.post("/Api/Company/GetZhimaBizNo", CompanyRegisterApi::bizNo);
        r.post("/Api/Company/GetZhimaStatus", CompanyRegisterApi::zhimaStatus);
        r.post("/Api/Company/GetZhimaUrl", CompanyRegisterApi::zhimaUrl);
        r.post("/Api/Company/GetZhimaQuery", CompanyRegisterApi::zhimaQuery);
        r.post("/Api/Company/SetupPaymentPassword", CompanyRegisterApi::setupPayPassword);
    }

    private static Store.User company(Store store, String regNumber) {
        Store.User u = store.userByLogin(regNumber);
        return u != null && u.userType == 2 ? u : null;
    }

    /** RegNumber of a company without an account: sends the code to its contact; {Result, CompanyName, Mobile}. */
    static void checkRegNumber(Call c) throws Exception {
        Store.User u = company(c.store, c.str("RegNumber"));
        if (u == null) {
            c.error(2001);
        } else if (u.regStatus > 0) {
            c.error(3111, "该企业已注册，请直接登录");
        } else {
            c.store.sms.send(u.mobile, "companyRegister");
            c.ok(Call.obj("Result", true, "CompanyName", u.companyName,
                    "Mobile", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7)));
        }
    }

    /** CompanyRegNumber and VerifyCode: the company's record. The code stays good for the registration. */
    static void checkCode(Call c) throws Exception {
        Store.User u = company(c.store, c.str("CompanyRegNumber"));
        String code = c.str("VerifyCode");
        if (u == null) {
            c.error(2001);
        } else if (code == null || !code.equals(c.store.sms.last(u.mobile, "companyRegister"))) {
            c.error(3102, "验证码错误");
        } else {
            Store.Card card = c.store.card(u);
            c.ok(Call.obj("Name", u.name, "CompanyName", u.companyName, "Mobile", u.mobile,
                    "IdentityNo", u.idNumber, "BankAccountNumber", card == null ? "" : card.accountNo));
        }
    }

    /** CompanyRegNumber, VerifyCode, Password: the account at RegStatus 1. */
    static void register(Call c) throws Exception {
        Store.User u = company(c.store, c.str("CompanyRegNumber"));
        if (u == null) {
            c.error(2001);
        } else if (u.regStatus > 0) {
            c.error(3111, "该企业已注册，请直接登录");
        } else if (!c.store.sms.check(u.mobile, "companyRegister", c.str("VerifyCode"))) {
            c.error(3102, "验证码错误");
        } else {
            u.password = c.str("Password");
            u.regStatus = 1;
            c.result(true);
        }
    }

    /** The picture (the raw body): at RegStatus 1 the licence (to 2), at 2 or 3 the ID card (to 4). */
    static void upload(Call c) throws Exception {
        Store.User u = c.user();
        byte[] picture = c.body();
        if (picture.length == 0) {
            c.error(3112, "请选择图片");
        } else if (u.regStatus < 1 || u.regStatus > 3) {
            c.error(3113, "当前无需上传图片");
        } else {
            u.attachments.add(picture);
            u.regStatus = u.regStatus == 1 ? 2 : 4;
            c.result(true);
        }
    }

    private static Map<String, Boolean> bizNos(Store store) {
        return BIZ_NOS.computeIfAbsent(store, s -> new HashMap<>());
    }

    /** The user's biz no from the request, or null (after an error answer) when it isn't one given to this user. */
    private static String checkedBizNo(Call c, Store.User u) throws Exception {
        String bizNo = c.str("BizNo");
        if (bizNo == null || !bizNos(c.store).containsKey(bizNo) || !bizNo.startsWith("ZM" + u.uid + "-")) {
            c.error(3114, "认证流水号无效");
            return null;
        }
        return bizNo;
    }

    /** CertName and CertNo must be the company contact's. */
    static void bizNo(Call c) throws Exception {
        Store.User u = c.user();
        if (!String.valueOf(u.name).equals(c.str("CertName")) || !String.valueOf(u.idNumber).equalsIgnoreCase(c.str("CertNo"))) {
            c.error(3115, "姓名或身份证号与企业联系人不符");
        } else {
            String bizNo = "ZM" + u.uid + "-" + Math.abs(RANDOM.nextLong());
            bizNos(c.store).put(bizNo, false);
            c.ok(Call.obj("BizNo", bizNo));
        }
    }

    /** Validated 3 when the operator is already checked (RegStatus 3 on), else 2: the face check is due. */
    static void zhimaStatus(Call c) throws Exception {
        Store.User u = c.user();
        String bizNo = checkedBizNo(c, u);
        if (bizNo != null) {
            c.ok(Call.obj("BizNo", bizNo, "Validated", u.regStatus >= 3 ? 3 : 2));
        }
    }

    static void zhimaUrl(Call c) throws Exception {
        Store.User u = c.user();
        String bizNo = checkedBizNo(c, u);
        if (bizNo != null) {
            bizNos(c.store).put(bizNo, true);
            c.ok(Call.obj("BizNo", bizNo, "Url", "https://m.wallet.example/zhima/certify?bizNo=" + bizNo));
        }
    }

    /** After the check was started: Validated 3, and RegStatus 2 moves on to 3. */
    static void zhimaQuery(Call c) throws Exception {
        Store.User u = c.user();
        String bizNo = checkedBizNo(c, u);
        if (bizNo == null) {
            return;
        }
        if (!bizNos(c.store).get(bizNo)) {
            c.error(3116, "尚未完成人脸验证");
        } else {
            if (u.regStatus == 2) {
                u.regStatus = 3;
            }
            c.ok(Call.obj("BizNo", bizNo, "Validated", 3));
        }
    }

    /** PaymentPassword (six digits); RegStatus 4 moves on to 5 (done). */
    static void setupPayPassword(Call c) throws Exception {
        Store.User u = c.user();
        String password = c.str("PaymentPassword");
        if (password == null || !password.matches("\\d{6}")) {
            c.error(3103, "支付密码须为6位数字");
        } else {
            u.payPassword = password;
            if (u.regStatus == 4) {
                u.regStatus = 5;
            }
            c.result(true);
        }
    }
}

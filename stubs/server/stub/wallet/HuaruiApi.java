package stub.wallet;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The Huarui bank e-account: the signature upload and the bank's pages on m.wallet.example that the
 * app shows in its web screens. A page ends by calling the app's JavaScript bridge "bank"
 * (getBankInfo, registerFail, getApplyCardResult). The pages know the user by the token in their
 * query, as the app passes it.
 */
final class HuaruiApi {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private HuaruiApi() {
    }

    static void routes(Router r) {
        r.post("/api/user/UploadSignatureForRegister", HuaruiApi::uploadSignature);
        r.get("/huarui/register", HuaruiApi::registerPage);
        r.post("/huarui/register", HuaruiApi::register);
        r.get("/open/BankCardSubscribe", HuaruiApi::subscribePage);
        r.post("/open/BankCardSubscribe", HuaruiApi::subscribe);
    }

    /** The signature as the raw PNG body: {HuaruiPageUrl}, the bank's page to open the account on. */
    static void uploadSignature(Call c) throws Exception {
        Store.User u = c.user();
        byte[] png = c.body();
        if (png.length <= PNG.length || !Arrays.equals(PNG, Arrays.copyOf(png, PNG.length))) {
            c.error(2501, "请上传签名图片");
            return;
        }
        u.signature = png;
        String token = c.header("Authorization").trim().replaceFirst("(?i)^bearer\\s+", "");
        c.ok(Call.obj("HuaruiPageUrl", "https://m.wallet.example/huarui/register?token=" + token));
    }

    /** The form that opens the account for the user of the token, with the user's details. */
    static void registerPage(Call c) throws Exception {
        Store.User u = c.store.authenticate(c.str("token"));
        if (u == null || u.signature == null || u.huarui) {
            page(c, "开通华瑞银行电子账户", "", "bank.registerFail()");
            return;
        }
        page(c, "开通华瑞银行电子账户", "<p>姓名：" + html(u.name) + "</p><p>" + html(u.idType) + "："
                + html(u.idNumber) + "</p><p>手机：" + html(u.mobile) + "</p>"
                + "<form method=\"post\"><button type=\"submit\">确认开户</button></form>", null);
    }

    /** Opens the account once a signature is on file; the page hands its details to the app. */
    static void register(Call c) throws Exception {
        Store.User u = c.store.authenticate(c.str("token"));
        if (u == null || u.signature == null || u.huarui) {
            page(c, "开户失败", "", "bank.registerFail()");
            return;
        }
        u.huarui = true;
        u.huaruiAccountNo = String.format("6236%012d", u.uid);
        page(c, "开户成功", "", "bank.getBankInfo(" + js("华瑞银行") + "," + js(u.name) + ","
                + js(u.huaruiAccountNo) + "," + js(u.mobile) + ")");
    }

    /** The form to apply for the account's bank card, posted to where it is to be sent. */
    static void subscribePage(Call c) throws Exception {
        Store.User u = c.store.authenticate(c.str("token"));
        page(c, "申请华瑞银行卡", u == null ? "<p>登录已过期</p>" : "<p>" + html(u.name) + "</p>"
                + "<form method=\"post\"><input name=\"address\" placeholder=\"邮寄地址\">"
                + "<button type=\"submit\">提交申请</button></form>", null);
    }

    static void subscribe(Call c) throws Exception {
        Store.User u = c.store.authenticate(c.str("token"));
        String address = c.str("address");
        String result;
        if (u == null || !u.huarui) {
            result = "请先开通华瑞银行电子账户";
        } else if (address == null || address.trim().isEmpty()) {
            result = "请填写邮寄地址";
        } else {
            u.huaruiCardAddress = address.trim();
            result = "申请已受理，银行卡将寄往：" + u.huaruiCardAddress;
        }
        page(c, "申请华瑞银行卡", "", "bank.getApplyCardResult(" + js(result) + ")");
    }

    private static void page(Call c, String title, String body, String script) throws Exception {
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + (script == null ? "" : "<script>" + script + ";</script>") + "</body></html>";
        c.send(200, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String js(String s) {
        return JSON.toJSONString(s);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

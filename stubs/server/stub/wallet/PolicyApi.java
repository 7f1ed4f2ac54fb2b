package stub.wallet;

import java.nio.charset.StandardCharsets;

/**
 * The privacy policy pages on m.wallet.example that PrivacyPolicyDialogActivity shows in its WebView:
 * the landing page, whose links call the screen's JavaScript bridge "privacyPolicy", and the two
 * policies it opens in MyWebActivity.
 */
final class PolicyApi {

    private PolicyApi() {
    }

    static void routes(Router r) {
        r.get("/home/PrivacyPolicyLanding_android", c -> page(c, "隐私政策",
                "<p>使用前请阅读<a href=\"#\" onclick=\"privacyPolicy.protectPolicy()\">《隐私政策》</a>和"
                        + "<a href=\"#\" onclick=\"privacyPolicy.contractPolicy()\">《用户协议》</a>，同意后开始使用。</p>"));
        r.get("/home/privacypolicy", c -> page(c, "隐私政策", "<p>我们只为提供钱包服务收集和使用必要的信息。</p>"));
        r.get("/home/Contract_android", c -> page(c, "用户协议", "<p>使用本钱包即表示您同意本协议。</p>"));
    }

    private static void page(Call c, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        c.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}

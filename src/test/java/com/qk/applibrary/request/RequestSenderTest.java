/*
 * Tests RequestSender end to end against an in-process HTTP server on loopback. Each test stores a
 * status and body per path in answers. The server handler records the last request's method,
 * query, body and chosen headers in seen, then replies with the stored answer. Requests run
 * asynchronously, so waitFor polls for the callback's result while idling the Robolectric main
 * looper. The tests cover JSON posting with headers and masked logging, GET queries, the supported
 * answer shapes, and the messages used for HTTP errors and non-JSON bodies.
 */
package com.qk.applibrary.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.util.ParamMasker;
import com.qk.applibrary.util.PrefsStore;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RequestSender against a loopback HTTP server: answer shapes and error statuses. */
@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    /**
     * Maps a request path to {status as Integer, body as String}; every path a test calls must be
     * put here before the request.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /**
     * Holds only the last request; String.valueOf stores a missing query or header as the text
     * "null".
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private Application app;
    private ResponseResult result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local
        // to the test.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // The whole request body is read before replying, so seen holds the complete JSON that
            // was sent.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            seen.put("method", exchange.getRequestMethod());
            seen.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
            seen.put("body", body.toString("UTF-8"));
            seen.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            seen.put("auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            seen.put("version", String.valueOf(exchange.getRequestHeaders().getFirst("App-Version")));
            seen.put("signature", String.valueOf(exchange.getRequestHeaders().getFirst("Api-Signature")));
            Object[] answer = answers.get(exchange.getRequestURI().getPath());
            byte[] out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) answer[0], out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The static activity context is reset so a later test does not run with this test's
        // activity.
        QkActivity.qkActivityContext = null;
    }

    private ResponseCallback callback() {
        // result is cleared before each request so waitFor waits for the new answer rather than a
        // previous one.
        result = null;
        return new ResponseCallback() {
            @Override
            public void onResult(ResponseResult r) {
                result = r;
            }
        };
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so callbacks posted to the main
     * thread run, and fails with "timed out" if the result never comes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Issues a GET to /get with no params, answered with the given status and body, and returns
     * the callback's result.
     */
    private ResponseResult get(int status, String body) throws Exception {
        answers.put("/get", new Object[]{status, body});
        new RequestSender(app).get(logDir(), "log.txt", base + "/get", null, callback());
        waitFor(() -> result != null);
        return result;
    }

    private String logDir() {
        return app.getFilesDir() + "/log";
    }

    @Test
    public void postSendsJsonWithHeadersLogsItMaskedAndErrorCodeTakesTheStoredTip() throws Exception {
        TipMessage tip = new TipMessage();
        HashMap<String, String> errors = new HashMap<>();
        errors.put("2207", "支付密码错误");
        tip.setErrors(errors);
        PrefsStore.putObject("USER_INFO", app, "tip_message", tip);
        // The request runs with an activity set as QkActivity.qkActivityContext.
        QkActivity.qkActivityContext = Robolectric.buildActivity(Activity.class).get();
        answers.put("/pay", new Object[]{200, "{\"ErrorCode\":2207,\"ErrorMessage\":\"wrong\"}"});

        Map<String, Object> params = new HashMap<>();
        params.put("Amount", 100);
        params.put("PaymentPassword", "654321");
        // The password key is registered for masking, which must affect only the log and not the
        // body that is sent.
        ParamMasker.setMaskedKeys(new String[]{"PaymentPassword"});
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "tok");
        headers.put("Host", "");
        new RequestSender(app).post(logDir(), "log.txt", base + "/pay", params, headers, callback());
        waitFor(() -> result != null);

        assertEquals(2207, result.code);
        assertEquals("支付密码错误", result.message);
        assertEquals("POST", seen.get("method"));
        JSONObject sent = new JSONObject(seen.get("body"));
        assertEquals(100, sent.getInt("Amount"));
        // The server must receive the real password, unmasked.
        assertEquals("654321", sent.getString("PaymentPassword"));
        assertEquals("application/json;charset=UTF-8", seen.get("type"));
        assertEquals("tok", seen.get("auth"));
        // Only the prefixes of the version and signature headers are checked, since the rest of
        // their values is not fixed here.
        assertTrue(seen.get("version").startsWith("android_"));
        assertTrue(seen.get("signature").startsWith("0001|"));
        String log = new String(Files.readAllBytes(Paths.get(logDir(), "log.txt")), StandardCharsets.UTF_8);
        // The log file must show the password as six asterisks and must not contain the real value
        // anywhere.
        assertTrue(log.contains("\"PaymentPassword\":\"******\"") && !log.contains("654321"));
    }

    @Test
    public void getSendsItsParamsInTheQuery() throws Exception {
        answers.put("/get", new Object[]{200, "{\"Result\":\"ok\"}"});
        HashMap<String, Object> params = new HashMap<>();
        params.put("PageIndex", 2);
        new RequestSender(app).get(logDir(), "log.txt", base + "/get", params, callback());
        waitFor(() -> result != null);
        // A GET param must arrive as the raw query string, with nothing added.
        assertEquals("PageIndex=2", seen.get("query"));
    }

    @Test
    public void resultCodeAndPlainAnswers() throws Exception {
        // A body holding only Result gives its value as data, while a body with more keys is
        // returned whole as data.
        assertEquals("ok", get(200, "{\"Result\":\"ok\"}").data);
        String both = "{\"Result\":true,\"Count\":2}";
        assertEquals(both, get(200, both).data);

        // The code/data/msg shape maps directly to code, data and message.
        ResponseResult own = get(200, "{\"code\":3,\"data\":\"[1]\",\"msg\":\"busy\"}");
        assertEquals(3, own.code);
        assertEquals("[1]", own.data);
        assertEquals("busy", own.message);

        String plain = "{\"Balance\":12}";
        ResponseResult r = get(200, plain);
        // A JSON object with none of the known keys counts as a success, with the whole body as
        // data.
        assertEquals(ResponseResult.SUCESS_CODE, r.code);
        assertEquals(plain, r.data);
    }

    @Test
    public void notFoundAndServerErrorReachTheCallback() throws Exception {
        ResponseResult notFound = get(404, "missing");
        // The HTTP status becomes the code, each error status gets its own fixed message, and a
        // 404 also carries an error object.
        assertEquals(404, notFound.code);
        assertEquals("页面被外星人劫走了，我们已经派出最强程序猿找回", notFound.message);
        assertNotNull(notFound.error);

        ResponseResult failed = get(500, "boom");
        assertEquals(500, failed.code);
        assertEquals("服务器已经被挤得水泄不通，麻烦稍后再试", failed.message);
    }

    @Test
    public void anAnswerThatIsNoJsonReachesTheCallbackAsAnError() throws Exception {
        ResponseResult r = get(200, "<html>busy</html>");
        // A 200 whose body is not JSON must still reach the callback, with a non-success code and
        // the network error message.
        assertTrue(r.code != ResponseResult.SUCESS_CODE);
        assertEquals("网络开了个小差，请稍后重试", r.message);
    }
}

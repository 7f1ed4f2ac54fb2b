package stub.wallet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * One request and its answer. Reads the query, a JSON or form body and the token;
 * writes the shapes RequestSender reads: {ErrorCode, ErrorMessage}, {Result}
 * or a plain object (which must then hold none of the keys ErrorCode, Token, Result, result, code).
 */
final class Call {

    /** Thrown when a route wants a user and the token is missing, forged or expired: HTTP 401. */
    static final class Unauthorized extends RuntimeException {
    }

    final HttpExchange ex;
    final Store store;
    final String method, path;
    /** What a "/*" route matched after its prefix, e.g. the id in /api/order/PayingOrder/{id}. */
    String rest = "";
    int status;
    private byte[] body;
    private JSONObject params;

    Call(HttpExchange ex, Store store) {
        this.ex = ex;
        this.store = store;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String p = ex.getRequestURI().getPath();
        this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    /** The query parameters and those of a JSON object or form body. */
    JSONObject params() throws IOException {
        if (params == null) {
            params = new JSONObject(true);
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(header("Content-Type")).toLowerCase(Locale.ROOT);
            String text = new String(body(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                params.putAll(JSON.parseObject(text));
            } else if (type.contains("x-www-form-urlencoded")) {
                form(text);
            }
        }
        return params;
    }

    private void form(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A parameter by name, the case of the name ignored; null when absent. */
    String str(String name) throws IOException {
        for (Map.Entry<String, Object> e : params().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue() == null ? null : String.valueOf(e.getValue());
            }
        }
        return null;
    }

    int integer(String name, int otherwise) throws IOException {
        String v = str(name);
        try {
            return v == null || v.trim().isEmpty() ? otherwise : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The user of the request's token, or Unauthorized (HTTP 401). */
    Store.User user() {
        Store.User u = store.authenticate(header("Authorization"));
        if (u == null) {
            throw new Unauthorized();
        }
        return u;
    }

    // ---- answers

    /** A plain object. */
    void ok(Object answer) throws IOException {
        json(answer);
    }

    /** {Result: value}. */
    void result(Object value) throws IOException {
        json(obj("Result", value));
    }

    /** {ErrorCode, ErrorMessage}, the message from the store's error texts. */
    void error(int code) throws IOException {
        error(code, store.errors.get(String.valueOf(code)));
    }

    void error(int code, String message) throws IOException {
        json(obj("ErrorCode", code, "ErrorMessage", message == null ? "" : message));
    }

    void json(Object answer) throws IOException {
        String text = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue);
        send(200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] bytes) throws IOException {
        this.status = status;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An ordered JSON object from key, value, key, value, ... */
    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}

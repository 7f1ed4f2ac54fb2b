/*
 * Sends GET or POST requests through a lazily built HttpClient and turns each reply into a
 * ResponseResult for the caller's ResponseCallback. The public get, getWithHeaders and post
 * methods store the tag, module name, URL, method code and callback in fields, then call send.
 * send adds the App-Version header, signs POST bodies, builds the query string or request entity
 * and logs it. Replies go to handleResponse, which picks a result shape by which JSON keys are
 * present, and failures go to handleError, which maps status codes to messages. The asynchronous
 * handlers read the instance fields when they fire, so they see the values from the most recent
 * call.
 */
package com.qk.applibrary.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.http.HttpCallback;
import com.qk.applibrary.http.HttpClient;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.Md5Utils;
import com.qk.applibrary.util.ParamMasker;
import com.qk.applibrary.util.PrefsStore;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求方式的区分，.
 */
public class RequestSender {
    /**
     * Used to build the HttpClient, show toasts and send the logout broadcast.
     */
    private Context context;
    /**
     * Created on first use by prepareClient and reused for every later request from this sender.
     */
    private HttpClient httpClient;
    private String tag;
    private String moduleName;
    /**
     * Static, so the last version name read by any instance is shared by all of them.
     */
    private static String appVersion;
    private boolean debug = true;// 是否调试模式

    /**
     * send only acts on 1 or 2; for any other value, no request is made and no callback is
     * invoked.
     */
    private int method;// 1: GET, 2: POST
    private String url;
    private ResponseCallback callback;

    public RequestSender(Context context) {
        this.context = context;
    }

    /**
     * A GET without caller headers; send still gets an App-Version header from addAppVersion.
     */
    public void get(String tag, String moduleName, String url, Map<String, Object> params, ResponseCallback callback) {
        this.callback = callback;
        this.moduleName = moduleName;
        this.tag = tag;
        this.method = 1;
        this.url = url;
        send(params, null);
    }

    public void getWithHeaders(String tag, String moduleName, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback callback) {
        this.callback = callback;
        this.moduleName = moduleName;
        this.tag = tag;
        this.url = url;
        this.method = 1;
        send(params, headers);
    }

    /**
     * A POST whose body kind depends on params: a "file" entry sends raw bytes, a "files" entry
     * sends multipart, and anything else is sent as JSON.
     */
    public void post(String tag, String moduleName, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback callback) {
        this.callback = callback;
        this.moduleName = moduleName;
        this.tag = tag;
        this.url = url;
        this.method = 2;
        send(params, headers);
    }

    /**
     * 构建client
     *
     * @param headers 请求头
     * @return client
     */
    private HttpClient prepareClient(Map<String, Object> headers) {
        // The timeout is set only when the client is first created, in milliseconds (30 * 1000 =
        // 30000).
        if (httpClient == null) {
            httpClient = new HttpClient(context);
            httpClient.setTimeout(30 * 1000);// 设置超时
        }

        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // Header values are cast to String, so a non-String value throws
                // ClassCastException; send catches it and reports it through handleError with code
                // -1. Empty values are skipped, not sent.
                if (!CommonUtil.isEmpty((String) entry.getValue())) {
                    httpClient.addHeader(entry.getKey(), (String) entry.getValue());
                }
            }

        }
        return httpClient;
    }

    private void send(Map<String, Object> params,
                      Map<String, Object> headers) {
        // After this call headers is never null, because addAppVersion creates a map when given
        // null.
        headers = addAppVersion(context, headers);

        StringBuffer printParam = new StringBuffer();

        try {
            HttpClient client = null;

            if (headers != null) {
                // Only POST requests are signed; params must be non-null here, because a null map
                // throws inside the try and is reported as code -1.
                if (method == 2) {
                    //上传文件时用文件签名，否则用参数json签名
                    String paramString;
                    if (params.containsKey("file")) {
                        File file = (File) params.get("file");
                        paramString = CommonUtil.fileToString(file.getPath());
                    } else {
                        paramString = toJsonString(params);
                    }
                    // The signature is "0001|" followed by the MD5 of the body text with a fixed
                    // key appended. For example, params {"a":1} are serialized by Gson to {"a":1},
                    // and that string plus the key is hashed.
                    headers.put("Api-Signature", "0001|" + Md5Utils.md5(paramString + "YOUR_API_SIGN_KEY"));
                }
                client = prepareClient(headers);
            } else {
                client = prepareClient(null);
            }

            if (method == 1) {
                printParam.append(url);
                if (params != null) {
                    String separator = url.contains("?") ? "&" : "?";
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        printParam.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                        separator = "&";
                    }
                }

                LogUtil.writeToFile("[---------send-----get----]:" + printParam, tag, moduleName);
                client.get(printParam.toString(), new HttpCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // When debug is false, GET responses that contain "Amount" are not written
                        // to the log file.
                        if (debug || !result.contains("Amount")) {
                            LogUtil.writeToFile("[---------result----get-----]:" + result, tag, moduleName);
                        }
                        handleResponse(result);
                    }

                    @Override
                    public void onFailure(Throwable e, String content, int code) {
                        e.printStackTrace();
                        handleError(e, content, code);
                    }

                });
            } else if (method == 2) {
                HttpEntity httpEntity = null;
                String contentType = null;

                // "file" takes priority over "files". The file is read fully into memory and sent
                // as the whole body with an octet-stream content type.
                if (params.containsKey("file")) {
                    File file = (File) params.get("file");
                    LogUtil.writeToFile("[---------send-----post-----File----]:"
                            + url + "?" + file.getPath(), tag, moduleName);
                    contentType = "application/octet-stream;charset=UTF-8";
                    byte[] byteArray = CommonUtil.readFileBytes(file.getPath());
                    httpEntity = new ByteArrayEntity(byteArray);

                } else if (params.containsKey("files")) {
                    // Each part is named after its file's name. contentType stays null, leaving
                    // the content type to the multipart entity.
                    MultipartEntity multipartEntity = new MultipartEntity();
                    List<File> filess = (List<File>) params.get("files");
                    for (File file : filess) {
                        LogUtil.writeToFile("[---------send-----post-----File----]:"
                                + url + "?" + file.getPath(), tag, moduleName);
                        FileBody fileBody = new FileBody(file);
                        multipartEntity.addPart(file.getName(), fileBody);
                    }
                    httpEntity = multipartEntity;
                } else {
                    String content = toJsonString(params);
                    StringEntity stringEntity = new StringEntity(content, "UTF-8");
                    contentType = "application/json;charset=UTF-8";

                    // 含密码的请求体不写日志
                    if (!params.containsKey("Password")) {
                        LogUtil.writeToFile("[---------send-----post----]:"
                                + url + "?" + ParamMasker.mask(params), tag, moduleName);
                    }
                    httpEntity = stringEntity;
                }

                client.post(null, url, httpEntity, contentType, new HttpCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        // When debug is false, responses mentioning "AvailableBalance" or "Amount"
                        // are not logged.
                        if (debug || (!result.contains("AvailableBalance") && !result.contains("Amount"))) {
                            LogUtil.writeToFile("[---------result----post-----]:" + result, tag, moduleName);
                        }

                        handleResponse(result);
                    }

                    @Override
                    public void onFailure(Throwable e, String content, int code) {
                        e.printStackTrace();
                        handleError(e, content, code);
                    }

                });
            }

        } catch (Exception e) {
            // This catches local failures before any reply exists, such as a URL-encoding error, a
            // cast error or a file-read error. They are reported with code -1, which falls to the
            // generic message in handleError.
            e.printStackTrace();
            handleError(e, e.getMessage(), -1);
        }
    }

    /**
     * Keys are checked in a fixed order: ErrorCode, then Token, then Result or result, then code,
     * and anything else is returned raw as a success. When CommonUtil.isEmpty reports the result
     * empty, no callback is made.
     */
    private void handleResponse(String result) {
        if (!CommonUtil.isEmpty(result)) {

            try {
                JSONObject join = new JSONObject(result);
                if (join.has("ErrorCode")) {
                    ResponseResult responseResult = new ResponseResult();
                    responseResult.code = join.getInt("ErrorCode");
                    // A missing ErrorMessage throws JSONException, which the catch below turns
                    // into handleError with code -1.
                    responseResult.message = join.getString("ErrorMessage");

                    //错误码转文字
                    Activity activity = null;
                    // The current activity is taken from whichever static context is set, checking
                    // QkActivity first; it is needed to read the cached tip messages.
                    if (QkActivity.qkActivityContext != null) {
                        activity = QkActivity.qkActivityContext;
                    } else if (QKFragmentActivity.qkActivityContext != null) {
                        activity = QKFragmentActivity.qkActivityContext;
                    }

                    if (activity != null) {
                        TipMessage tipMessage = PrefsStore.getObject("USER_INFO", activity, "tip_message",
                                TipMessage.class);
                        if (tipMessage != null) {
                            if (tipMessage.getErrors() != null) {
                                HashMap<String, String> errors = tipMessage.getErrors();
                                String key = String.valueOf(responseResult.code);
                                // Server messages are replaced by cached text keyed by the code as
                                // a string. For example, ErrorCode 1001 looks up "1001" and keeps
                                // the server message if that key is absent.
                                if (errors.containsKey(key)) {
                                    responseResult.message = errors.get(key);
                                }
                            }
                        }
                    }

                    callback.onResult(responseResult);

                } else if (join.has("Token")) {
                    String token = join.getString("Token");
                    // The token's URL-safe characters are mapped back to standard Base64 before
                    // parsing. The parsed object is cast to the signed form, so the token is
                    // expected to have three parts.
                    token = token.replaceAll("-", "+");
                    token = token.replaceAll("_", "/");
                    final byte[] b = token.getBytes();

                    try {
                        com.qk.applibrary.util.e jwt = (com.qk.applibrary.util.e) com.qk.applibrary.util.c.a(token);
                        String payload = jwt.a().toString();
                        JSONObject json = new JSONObject(payload);
                        // All other top-level keys are merged into the payload as strings, except
                        // keys containing "Token". For example, {"Token":t,"Name":"x"} yields the
                        // decoded claims plus "Name":"x".
                        Iterator<String> iterator = join.keys();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            if (!next.contains("Token")) {
                                json.put(next, join.getString(next));
                            }
                        }

                        ResponseResult responseResult = new ResponseResult();
                        responseResult.code = ResponseResult.SUCESS_CODE;
                        responseResult.data = json.toString();
                        // The token stored for the caller is the original string from the reply,
                        // not the converted copy.
                        responseResult.token = join.getString("Token");
                        responseResult.message = "";

                        callback.onResult(responseResult);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        handleError(e, result, -1);
                    }


                } else if (join.has("Result") || join.has("result")) {
                    ResponseResult responseResult = new ResponseResult();
                    responseResult.code = ResponseResult.SUCESS_CODE;
                    // A lone Result key is unwrapped. For example, {"Result":"ok"} gives data
                    // "ok", while {"Result":"ok","x":1} gives the whole raw body as data.
                    if (join.names().length() == 1) {
                        if (join.has("Result")) {
                            responseResult.data = join.getString("Result");
                        } else if (join.has("result")) {
                            responseResult.data = join.getString("result");
                        }
                    } else {
                        responseResult.data = result;
                    }

                    responseResult.message = "";

                    callback.onResult(responseResult);
                } else if (join.has("code")) {
                    //自己系统的返回统一
                    ResponseResult responseResult = new ResponseResult();
                    // This shape requires code, data and msg; a missing key throws JSONException
                    // and is reported as code -1.
                    responseResult.code = join.getInt("code");
                    responseResult.data = join.getString("data");
                    responseResult.message = join.getString("msg");

                    callback.onResult(responseResult);
                } else {
                    ResponseResult responseResult = new ResponseResult();
                    responseResult.code = ResponseResult.SUCESS_CODE;
                    responseResult.data = result;
                    responseResult.message = "";

                    callback.onResult(responseResult);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                handleError(e, result, -1);
            }

        }
    }

    /**
     * 统一处理网络错误
     */
    private void handleError(Throwable e, String content, int code) {
        LogUtil.writeToFile("statusCode:" + code + "-error:" + e.getMessage() + ":" + content, tag, moduleName);
        if (code == ResponseResult.TOKEN_EXPIRED) {
            CommonUtil.showToast(context, "\u767b\u5f55\u8d85\u65f6\u8bf7\u91cd\u65b0\u767b\u5f55");
            Intent intent = new Intent();
            intent.setAction("LogoutReceiver");
            context.sendBroadcast(intent);

        } else if (code == 404) {

            ResponseResult responseResult = new ResponseResult();
            responseResult.code = code;
            responseResult.message = "\u9875\u9762\u88ab\u5916\u661f\u4eba\u52ab\u8d70\u4e86\uff0c\u6211\u4eec\u5df2\u7ecf\u6d3e\u51fa\u6700\u5f3a\u7a0b\u5e8f\u733f\u627e\u56de";
            responseResult.error = e;
            callback.onResult(responseResult);

        } else if (code == 500) {

            ResponseResult responseResult = new ResponseResult();
            responseResult.code = code;
            responseResult.message = "\u670d\u52a1\u5668\u5df2\u7ecf\u88ab\u6324\u5f97\u6c34\u6cc4\u4e0d\u901a\uff0c\u9ebb\u70e6\u7a0d\u540e\u518d\u8bd5";
            responseResult.error = e;
            callback.onResult(responseResult);

        } else {

            ResponseResult responseResult = new ResponseResult();
            responseResult.code = code;
            responseResult.message = "\u7f51\u7edc\u5f00\u4e86\u4e2a\u5c0f\u5dee\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
            responseResult.error = e;
            callback.onResult(responseResult);

        }
    }

    /**
     * 转化为json
     */
    private String toJsonString(Map<String, Object> dataMap) {
        // A new Gson is made on each call; a map holding a File value is serialized through Gson's
        // reflection.
        return (new Gson()).toJson(dataMap);
    }

    /**
     * 添加请求头
     */
    public Map<String, Object> addAppVersion(Context context, Map<String, Object> headers) {
        if (headers == null) {
            headers = new HashMap<String, Object>();
        }
        try {
            appVersion = CommonUtil.getVersionName(context);
            headers.put("App-Version", "android_" + appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headers;
    }
}

/*
 * Acts as a plain HTTP client for test accounts other than the app's own user. It sends requests
 * to Constants.SERVER_URL paths with the StandInServer's port as an HTTP proxy, and keeps its own
 * session cookie. register and then login must run before any call that needs a login; login
 * records the account name and ID for tests to read. The get, postJson, postForm and delete
 * methods all go through call, which returns the reply body as text. Methods return this, so
 * newAccount can chain register(...).login(...).
 */
package cn.com.sellalor.canceraide;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.com.sellalor.canceraide.constant.Constants;
import standin.StandInServer;

/**
 * Another user of the stand-in, outside the app: a plain HTTP client with its own login cookie,
 * for the accounts whose actions a test needs (their comments, likes, updates).
 */
public class StandInClient {
    private final StandInServer server;
    /**
     * Holds only the first name=value pair of the most recent Set-Cookie header. It stays null
     * until the server sends one, so requests made before that carry no cookie.
     */
    private String cookie;
    public String accountName;
    public int accountId;

    public StandInClient(StandInServer server) {
        this.server = server;
    }

    /** Registers an account the way RegisterFragment does: a verify code for the phone, then Register. */
    public StandInClient register(String accountName, String phone, String password, int conditionId) throws Exception {
        // Requests a code for the phone first. The Register body then carries the code that
        // server.verifyCode reports for that phone.
        call("GET", "/api/Account/SendVerifyCode/" + phone, null, null);
        // The fields are inserted as raw text without escaping. The names newAccount passes
        // (user1, user2, …) and phone numbers made only of digits need none.
        String body = "{\"AccountName\":\"" + accountName + "\",\"PhoneNumber\":\"" + phone + "\",\"Password\":\"" + password
                + "\",\"ConfirmPassword\":\"" + password + "\",\"VerificationCode\":\"" + server.verifyCode(phone)
                + "\",\"AccountType\":1,\"ConditionID\":" + conditionId + "}";
        expectSuccess(call("POST", "/api/Account/Register", "application/json;charset=UTF-8", body));
        return this;
    }

    public StandInClient login(String accountName, String password) throws Exception {
        // The form values are not URL-encoded either, so account names and passwords must not
        // contain characters such as '&' or '='.
        String json = call("POST", "/api/Account/Login", "application/x-www-form-urlencoded;charset=UTF-8",
                "AccountName=" + accountName + "&Password=" + password + "&LoginType=1&IsRemember=true");
        expectSuccess(json);
        this.accountName = accountName;
        // Reads the account ID from Data.ID in the reply. This runs only after expectSuccess has
        // passed.
        this.accountId = new JSONObject(json).getJSONObject("Data").getInt("ID");
        return this;
    }

    public String get(String path) throws Exception {
        return call("GET", path, null, null);
    }

    public String postJson(String path, String json) throws Exception {
        return call("POST", path, "application/json;charset=UTF-8", json);
    }

    public String postForm(String path, String form) throws Exception {
        return call("POST", path, "application/x-www-form-urlencoded;charset=UTF-8", form);
    }

    public String delete(String path) throws Exception {
        return call("DELETE", path, null, null);
    }

    private static void expectSuccess(String json) {
        // Success is a substring test on the reply. For example, {"ResultCode":500,...} does not
        // contain the text and throws, with the whole reply as the exception message.
        if (!json.contains("\"ResultCode\":0")) {
            throw new IllegalStateException(json);
        }
    }

    private String call(String method, String path, String contentType, String body) throws Exception {
        // The HTTPS URL is tunnelled through the StandInServer's port. The TLS trust comes from
        // the javax.net.ssl system properties that AppTest.useServer sets.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + path).openConnection(proxy);
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            // The body must be written before any part of the response is read, because
            // getHeaderField below is what sends the request and waits for the reply.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only the part before the first ';'. For example, "sid=abc; Path=/" becomes
            // "sid=abc", which later calls send back in the Cookie header.
            cookie = setCookie.split(";")[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException from getInputStream when the status is 4xx or
        // 5xx, so such replies reach callers as exceptions rather than as body text.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}

// Stand-in for the activation SDK's server (not rebuilt): answers each func= call from the request
// and what it was handed: log uploads, the login record, the three-step password exchange (a pub
// key and key token for a known IMSI, then a two-pwd encrypted with a pwd key, then that pwd key
// for a token signed with the ks it gave), the config, the messages and the push uid binding;
// resultCode "0" on success and an error code otherwise.
package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutomailServerStandIn {
    /** The mobile number of each SIM, by IMSI. */
    public final Map<String, String> numbers = new ConcurrentHashMap<String, String>();
    /** The mailbox password of each mobile number. */
    public final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    /** The switches and texts UAGetConfig answers with. */
    public volatile JSONObject config = new JSONObject();
    /** The messages UAGetMessage answers with. */
    public volatile JSONArray messages = new JSONArray();
    /** The login record: whether the user has logged in, and uses the mail client. */
    public volatile boolean loggedIn;
    public volatile boolean usesMailClient;
    /** When set, the code UAGetLoginRecord fails with. */
    public volatile String loginRecordError;
    /** How many UAGetPubKey calls to answer with "212" first. */
    public volatile int pubKeyFailures;
    /** Each call as "func" or "func:operation|type|uid". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> keyTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> passIds = new ConcurrentHashMap<String, String[]>();

    public AutomailServerStandIn(StandInHttpServer http) {
        http.route("/automail/", this::handle);
    }

    /** Forgets what earlier calls and tests left. */
    public void reset() {
        numbers.clear();
        passwords.clear();
        config = new JSONObject();
        messages = new JSONArray();
        loggedIn = false;
        usesMailClient = false;
        loginRecordError = null;
        pubKeyFailures = 0;
        calls.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInHttpServer.query(exchange);
        JSONObject reply;
        try {
            reply = answer(q);
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInHttpServer.reply(exchange, 200, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(Map<String, String> q) throws Exception {
        String func = String.valueOf(q.get("func"));
        String detail = q.containsKey("operation") ? q.get("operation") : q.containsKey("type") ? q.get("type") : q.get("uid");
        calls.add(detail == null ? func : func + ":" + detail);
        if (q.getOrDefault("code", "").length() != 32) {
            return error("101", "参数错误");
        }
        switch (func) {
            case "UAUploadLogInfo":
            case "UAUploadErrInfo":
            case "UAUploadActivityLog":
            case "UAGetPnsInfo":
                return ok();
            case "UAGetLoginRecord":
                return loginRecordError != null ? error(loginRecordError, "查询失败")
                        : ok().put("isLogin", loggedIn).put("isUseEmailClient", usesMailClient);
            case "UAGetPubKey": {
                String mobile = numbers.get(q.getOrDefault("imsi", ""));
                if (pubKeyFailures > 0) {
                    pubKeyFailures--;
                    return error("212", "短信网关忙");
                }
                if (mobile == null) {
                    return error("110", "无法识别的手机卡");
                }
                String keyToken = UUID.randomUUID().toString();
                keyTokens.put(keyToken, mobile);
                return ok().put("pubKey", UUID.randomUUID().toString()).put("keyToken", keyToken).put("account", mobile);
            }
            case "UAGetTwoPwd": {
                String mobile = keyTokens.remove(q.getOrDefault("keyToken", ""));
                if (mobile == null || !mobile.equals(numbers.get(q.get("imsi")))) {
                    return error("111", "密钥令牌无效");
                }
                String passId = UUID.randomUUID().toString();
                String ks = UUID.randomUUID().toString();
                String pwdKey = UUID.randomUUID().toString().substring(0, 16);
                passIds.put(passId, new String[] {mobile, ks, pwdKey});
                return ok().put("passId", passId).put("mobileNumber", mobile).put("emailAddress", mobile + "@139.com")
                        .put("twoPwd", encrypt(passwords.getOrDefault(mobile, ""), pwdKey)).put("ks", ks);
            }
            case "UAGetPwdKey":
                for (Map.Entry<String, String[]> e : passIds.entrySet()) {
                    String[] v = e.getValue();
                    if (v[0].equals(q.get("mobilenumber")) && hmac(v[1], e.getKey() + q.get("cnonce")
                            + q.get("tokentimestamp")).equals(q.get("token"))) {
                        passIds.remove(e.getKey());
                        return ok().put("passId", e.getKey()).put("mobileNumber", v[0])
                                .put("emailAddress", v[0] + "@139.com").put("pwdKey", v[2]);
                    }
                }
                return error("114", "令牌校验失败");
            case "UAGetConfig":
                return new JSONObject(config.toString()).put("resultCode", "0");
            case "UAGetMessage":
                return ok().put("messages", messages);
            default:
                return error("102", "未知接口");
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("resultCode", "0").put("desc", "成功");
    }

    private static JSONObject error(String code, String desc) throws Exception {
        return new JSONObject().put("resultCode", code).put("desc", desc);
    }

    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static String hmac(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

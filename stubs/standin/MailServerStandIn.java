// Stand-in for the webmail sign-in (not rebuilt): checks the login form against the accounts it
// was handed (the password hashed as the app hashes it, or an SMS code it issued) and answers
// with the redirect and cookies of a session or the m= error code, asking for a captcha after
// repeated failures; serves captcha pictures with their agent id and the code drawn in them, sends
// SMS codes (S_OK, or the PML code of a number it refuses), turns a one-tap token that the sign-in
// stand-in issued into a session, hands out the web-login address and serves a plain page there,
// answers the QR-scan check for a session it knows and lists the folders and counts it was handed
// for a session's account.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailServerStandIn {
    /** The password of each account. */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** The SMS code last sent to each number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Numbers the SMS request refuses, with the PML code it answers. */
    public final Map<String, String> refusedNumbers = new ConcurrentHashMap<String, String>();
    /** Accounts that must send a captcha with their login. */
    public final Set<String> captchaRequired = ConcurrentHashMap.newKeySet();
    /** The text of each captcha picture, by agent id. */
    public final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    /** The account of each session, by sid. */
    public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** The folders of each account, as the folder list call answers them. */
    public final Map<String, JSONArray> folders = new ConcurrentHashMap<String, JSONArray>();
    /** The to-do task count and unread starred mail count of each account. */
    public final Map<String, Integer> todoTaskCounts = new ConcurrentHashMap<String, Integer>();
    public final Map<String, Integer> unreadStarCounts = new ConcurrentHashMap<String, Integer>();
    /** When set, the web-login address call fails with this code. */
    public volatile String dispatchError;
    /** When set, the scan check answers this result code. */
    public volatile String scanResult;
    private final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
    private final UmcServerStandIn umc;
    private final Random random = new Random();

    public MailServerStandIn(StandInHttpServer http, UmcServerStandIn umc) {
        this.umc = umc;
        http.route("/Login/Login.ashx", this::login);
        http.route("/mail/", this::handle);
    }

    public void reset() {
        accounts.clear();
        smsCodes.clear();
        refusedNumbers.clear();
        captchaRequired.clear();
        captchas.clear();
        sessions.clear();
        folders.clear();
        todoTaskCounts.clear();
        unreadStarCounts.clear();
        failures.clear();
        dispatchError = null;
        scanResult = null;
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInHttpServer.form(StandInHttpServer.body(exchange));
        String user = form.getOrDefault("UserName", "");
        String hash = form.get("Password");
        String code = null;
        if (!accounts.containsKey(user) && !smsCodes.containsKey(user)) {
            code = "2";
        } else if (captchaRequired.contains(user)) {
            String agent = cookie(exchange, "agentid");
            String expected = agent == null ? null : captchas.remove(agent);
            if (form.get("VerifyCode") == null) {
                code = "201";
            } else if (expected == null || !expected.equalsIgnoreCase(form.get("VerifyCode"))) {
                code = "104";
            }
        }
        if (code == null && !(hashOf(accounts.get(user)).equals(hash) || hashOf(smsCodes.get(user)).equals(hash))) {
            int count = failures.merge(user, 1, Integer::sum);
            if (count >= 3) {
                captchaRequired.add(user);
            }
            code = "1";
        }
        if (code != null) {
            exchange.getResponseHeaders().set("Location", "http://html5.mail.10086.cn/login.html?m=" + code + "&ec=0&");
        } else {
            failures.remove(user);
            smsCodes.remove(user);
            String sid = newSession(user);
            String uin = "9" + Math.abs(user.hashCode());
            String uin4 = uin.substring(uin.length() - 4);
            exchange.getResponseHeaders().set("Location",
                    "http://html5.mail.10086.cn/html/welcome.html?sid=" + sid + "&mid=" + random.nextInt(100000));
            for (String c : new String[] {"Os_SSo_Sid=" + sid, "Os_SSO_" + sid + "=" + UUID.randomUUID(),
                    "RMKEY=" + UUID.randomUUID(), "UserData=" + user, "cookiepartid" + uin4 + "=1", "uin=" + uin,
                    "LOGIN_USERNUMBER=" + user}) {
                exchange.getResponseHeaders().add("Set-Cookie", c + "; Path=/");
            }
        }
        StandInHttpServer.reply(exchange, 302, "");
    }

    private String newSession(String user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        return sid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StandInHttpServer.body(exchange);
        try {
            if (path.endsWith("/captcha")) {
                String agent = UUID.randomUUID().toString().replace("-", "");
                String code = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(agent, code);
                exchange.getResponseHeaders().add("Set-Cookie", "agentid=" + agent + "; Path=/");
                StandInHttpServer.reply(exchange, 200, "image/png", captchaPicture(code));
                return;
            }
            if (path.endsWith("/weblogin")) {
                String type = String.valueOf(StandInHttpServer.query(exchange).get("type"));
                StandInHttpServer.reply(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>web login: "
                        + type + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject reply = new JSONObject();
            if (path.endsWith("/folders")) {
                String user = sessions.get(String.valueOf(StandInHttpServer.query(exchange).get("sid")));
                if (user == null) {
                    reply.put("code", "FA_INVALID_SESSION");
                } else {
                    reply.put("code", "S_OK").put("todoTaskCount", todoTaskCounts.getOrDefault(user, 0))
                            .put("unreadStarCount", unreadStarCounts.getOrDefault(user, 0))
                            .put("var", folders.getOrDefault(user, new JSONArray()));
                }
            } else if (path.endsWith("/smscode")) {
                Matcher m = Pattern.compile("name=\"loginName\">([^<]*)<").matcher(body);
                String number = m.find() ? m.group(1) : "";
                if (refusedNumbers.containsKey(number)) {
                    reply.put("code", refusedNumbers.get(number));
                } else {
                    smsCodes.put(number, String.valueOf(100000 + random.nextInt(900000)));
                    reply.put("code", "S_OK");
                }
            } else if (path.endsWith("/umclogin")) {
                Map<String, String> form = StandInHttpServer.form(body);
                String number = umc.tokens.remove(form.getOrDefault("token", ""));
                if (number == null) {
                    reply.put("code", "FA_INVALID_TOKEN").put("summary", "令牌无效");
                } else {
                    String sid = newSession(number);
                    JSONObject session = new JSONObject().put("sid", sid).put("rmkey", UUID.randomUUID().toString())
                            .put("partid", "1").put("uin", "9" + number).put("prov", "1").put("userNumber", number)
                            .put("configs", new JSONArray().put(new JSONObject().put("id", "44").put("val2", "skin_blue")));
                    reply.put("code", "S_OK").put("summary", "登录成功").put("var", session.toString());
                }
            } else if (path.endsWith("/dispatch")) {
                Map<String, String> form = StandInHttpServer.form(body);
                if (dispatchError != null) {
                    reply.put("code", dispatchError);
                } else {
                    reply.put("code", "S_OK").put("var", new JSONObject().put("loginUrl",
                            "http://127.0.0.1:18080/mail/weblogin?type=" + form.get("loginType")));
                }
            } else if (path.endsWith("/scanauth")) {
                String sid = StandInHttpServer.form(body).get("sid");
                String result = scanResult != null ? scanResult : sessions.containsKey(String.valueOf(sid)) ? "S_OK" : "FA_SESSION";
                String xml = "<response><resultCode>" + result + "</resultCode><resultMsg></resultMsg><passid>"
                        + (result.equals("S_OK") ? "passid-" + sid : "") + "</passid><uid>"
                        + (result.equals("S_OK") ? "uid-" + sessions.get(sid) : "") + "</uid><artifact>"
                        + (result.equals("S_OK") ? UUID.randomUUID() : "") + "</artifact><extContent></extContent></response>";
                StandInHttpServer.reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                StandInHttpServer.reply(exchange, 404, "");
                return;
            }
            StandInHttpServer.reply(exchange, 200, "application/json; charset=utf-8",
                    reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** 3x5 dot patterns of the digits 0-9, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    /** The code drawn with DIGITS, dark blue on white, as a PNG. */
    private static byte[] captchaPicture(String code) throws IOException {
        int dot = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new java.awt.Color(0x1a237e));
        for (int i = 0; i < code.length(); i++) {
            String dots = DIGITS[code.charAt(i) - '0'];
            for (int d = 0; d < dots.length(); d++) {
                if (dots.charAt(d) == '1') {
                    g.fillRect((1 + i * 4 + d % 3) * dot, (1 + d / 3) * dot, dot, dot);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile(name + "=([^;]*)").matcher(header == null ? "" : header);
        return m.find() ? m.group(1) : null;
    }

    /** The password as the app sends it: SHA-1 of "fetion.com.cn:" + password, lower-case hex. */
    private static String hashOf(String password) {
        if (password == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(("fetion.com.cn:" + password).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

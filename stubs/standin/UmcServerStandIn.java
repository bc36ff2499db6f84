// Stand-in for the one-tap sign-in server and its log server (not rebuilt): UAGetAuthToken
// answers with token fields for a SIM (IMSI) whose number it was given, keeping the pass id of a
// number that presents it again, and with an error code otherwise; UAUserOperLogNotify accepts a
// log upload that carries its parameters and signature.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UmcServerStandIn {
    /** The number of each SIM, by IMSI. */
    public final Map<String, String> numbers = new ConcurrentHashMap<String, String>();
    /** The pass id given to each number. */
    public final Map<String, String> passIds = new ConcurrentHashMap<String, String>();
    /** The number each issued token stands for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** The operaction of each log upload received. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    public UmcServerStandIn(StandInHttpServer http) {
        http.route("/umc/", this::handle);
        http.route("/umctest/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInHttpServer.query(exchange);
        StandInHttpServer.body(exchange);
        JSONObject reply = new JSONObject();
        try {
            String func = query.get("func");
            if ("UAGetAuthToken".equals(func)) {
                String number = numbers.get(String.valueOf(query.get("imsi")));
                if (number == null) {
                    reply.put("resultCode", "103108").put("desc", "号码无法识别");
                } else {
                    String passId = passIds.get(number);
                    if (passId == null || !passId.equals(query.get("passid"))) {
                        passId = UUID.randomUUID().toString();
                        passIds.put(number, passId);
                    }
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, number);
                    reply.put("resultCode", "103000").put("desc", "成功").put("passid", passId)
                            .put("token", token).put("cnonce", UUID.randomUUID().toString().substring(0, 8))
                            .put("timestamp", query.get("timestamp")).put("machinecode", query.get("imsi"))
                            .put("msisdn", number).put("uid", "uid-" + number);
                }
            } else if ("UAUserOperLogNotify".equals(func) && query.containsKey("operaction")
                    && query.containsKey("msgid") && query.getOrDefault("code", "").length() == 32) {
                logs.add(query.get("operaction"));
                reply.put("resultCode", "103000");
            } else {
                reply.put("resultCode", "103101").put("desc", "参数错误");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInHttpServer.reply(exchange, 200, "application/json; charset=utf-8",
                reply.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}

// Stand-in for the update server (not rebuilt): answers the check with the version, need-update
// flag, log and download address it was handed (no update when it was handed none, HTTP 500 when
// told to fail), and serves the package bytes, holding the first downloads back when told to, as
// a stalled network would.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UpdateServerStandIn {
    /** -1 none, 0 forced, 1 optional. */
    public volatile int needUpdate = -1;
    public volatile String version;
    public volatile String log;
    /** The package served at /update/apk. */
    public volatile byte[] apk = new byte[0];
    /** When set, the check fails. */
    public volatile boolean failing;
    /** How many downloads to hold back, and for how long. */
    public volatile int stalls;
    public volatile int stallMillis;

    public UpdateServerStandIn(StandInHttpServer http) {
        http.route("/update/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/apk")) {
            if (stalls > 0) {
                stalls--;
                try {
                    Thread.sleep(stallMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            StandInHttpServer.reply(exchange, 200, "application/vnd.android.package-archive", apk);
        } else if (failing) {
            StandInHttpServer.reply(exchange, 500, "error");
        } else {
            try {
                JSONObject answer = new JSONObject().put("needUpdate", needUpdate);
                if (needUpdate != -1) {
                    answer.put("version", version).put("log", log)
                            .put("url", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/update/apk");
                }
                StandInHttpServer.reply(exchange, 200, "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        }
    }
}

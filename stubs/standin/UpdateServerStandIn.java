// Stand-in for the update server (not rebuilt): answers the check from the app's versionCode and
// the latest and lowest version codes it was handed: no update for a current app, an optional one
// for an older app, a forced one below the lowest, with the latest version's name, log and
// download address (HTTP 500 when told to fail), and serves the package bytes, holding the first
// downloads back when told to, as a stalled network would.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UpdateServerStandIn {
    /** The latest version: its code, name and log. */
    public volatile int latestCode;
    public volatile String version;
    public volatile String log;
    /** The lowest version code that may still run. */
    public volatile int lowestCode;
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
                int installed = Integer.parseInt(StandInHttpServer.query(exchange).getOrDefault("versionCode", "0"));
                int needUpdate = installed >= latestCode ? -1 : installed < lowestCode ? 0 : 1;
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

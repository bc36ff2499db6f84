// Stand-in for the ad server (not rebuilt): answers the ad request with the ad it was handed
// (picture address and link) or with no ad, serves the picture, and records the click statistics.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AdServerStandIn {
    /** The ad's link and picture address; no ad while the link is null. */
    public volatile String link;
    public volatile String image;
    /** The picture served at /ad/img. */
    public volatile byte[] picture = new byte[0];
    /** When set, the ad request fails with this HTTP status. */
    public volatile int failure;
    /** The link of each click statistics request. */
    public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());

    public AdServerStandIn(StandInHttpServer http) {
        http.route("/ad/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ad/img")) {
            StandInHttpServer.reply(exchange, 200, "image/png", picture);
        } else if (path.equals("/ad/stat")) {
            clicks.add(StandInHttpServer.query(exchange).get("link"));
            StandInHttpServer.reply(exchange, 200, "ok");
        } else if (failure != 0) {
            StandInHttpServer.reply(exchange, failure, "error");
        } else {
            JSONObject reply = new JSONObject();
            try {
                if (link != null) {
                    reply.put("ad", new JSONObject().put("link", link).put("image", image));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            StandInHttpServer.reply(exchange, 200, "application/json; charset=utf-8",
                    reply.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}

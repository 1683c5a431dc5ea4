package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the Renritec API, its balancer, the Yast view URL and the QoS URL, answering
 * from the data file's "videos" (video id to its track id, thumbnail, streams, advert and track
 * info, or its block details). Yast calls and QoS lines are recorded so that a run can read them.
 */
public class RenritecServer extends StubServer {

    public final List<String> yastTrackIds = new CopyOnWriteArrayList<>();
    public final List<String> qosLines = new CopyOnWriteArrayList<>();

    public RenritecServer(File dataFile) throws IOException {
        super(dataFile);
    }

    @Override
    void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        String route = exchange.getRequestURI().getPath();
        String[] path = route.split("/");
        String query = exchange.getRequestURI().getRawQuery();
        if (path.length == 2 && path[1].equals("qos")) {
            qosLines.add(URLDecoder.decode(query, "UTF-8"));
            respond(exchange, 200, new JSONObject());
            return;
        }
        if (path.length == 4 && path[1].equals("yast")) {
            yastTrackIds.add(path[2]);
            respond(exchange, 200, new JSONObject());
            return;
        }
        String id = path[path.length - 1];
        JSONObject video = data.getJSONObject("videos").optJSONObject(id);
        if (video == null) {
            respond(exchange, 404, new JSONObject());
        } else if (video.has("blocked")) {
            respond(exchange, 404, new JSONObject().put("detail", video.getJSONObject("blocked")));
        } else if (route.startsWith("/api/play/options/")) {
            respond(exchange, 200, new JSONObject()
                    .put("id", video.getString("track_id"))
                    .put("thumbnail_url", video.getString("thumbnail_url"))
                    .put("video_balancer", new JSONObject().put("json", baseUrl() + "balancer/" + id))
                    .put("advert", video.optJSONArray("advert") != null ? video.getJSONArray("advert") : new JSONArray()));
        } else if (route.startsWith("/api/play/trackinfo/")) {
            respond(exchange, 200, video.getJSONObject("track"));
        } else if (path[1].equals("balancer")) {
            JSONArray results = new JSONArray();
            JSONArray streams = video.getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                results.put(baseUrl() + "stream/" + id + "/" + streams.getString(i));
            }
            respond(exchange, 200, new JSONObject().put("results", results));
        } else {
            respond(exchange, 404, new JSONObject());
        }
    }
}

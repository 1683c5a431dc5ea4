package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the catalogue server that MainActivity posts {@code androidDate} to. It answers
 * {"mas":[...]} with the entries of the data file's "catalogue" whose dateTime is greater than
 * androidDate, oldest first.
 */
public class CatalogueServer extends StubServer {

    public CatalogueServer(File dataFile) throws IOException {
        super(dataFile);
    }

    @Override
    void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        long androidDate = 0;
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("androidDate")) {
                androidDate = Long.parseLong(URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        JSONArray catalogue = data.getJSONArray("catalogue");
        List<JSONObject> newer = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getLong("dateTime") > androidDate) {
                newer.add(catalogue.getJSONObject(i));
            }
        }
        newer.sort((a, b) -> Long.compare(a.optLong("dateTime"), b.optLong("dateTime")));
        respond(exchange, 200, new JSONObject().put("mas", new JSONArray(newer)));
    }
}

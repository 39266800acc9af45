/*
 * Replacement for the places service (/app/get.php and /app/post.php of SolnotraInterface), not
 * compiled into the app. Keeps the places posted to it while it runs: mode 1 adds the posted place
 * for the email, 0 updates that email's place, -1 deletes it; get.php in mode 2 answers the
 * places added by the email.
 */
package replacements;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlacesReplacement implements HttpHandler {
    /** The places kept, each as the JSON object that was posted, with the service's own fields. */
    public final List<JsonObject> places = new CopyOnWriteArrayList<>();
    private int lastId = 0;
    private volatile boolean down = false;

    /** While down, every request fails with 503, as an unreachable service would. */
    public void setDown(boolean down) {
        this.down = down;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (down) {
            Replacements.respond(exchange, 503, "text/plain", "places service down");
            return;
        }
        Map<String, String> q = Replacements.query(exchange);
        String email = q.getOrDefault("email", "");
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/app/get.php") && "2".equals(q.get("mode"))) {
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject place : places) {
                if (place.get("added_email").getAsString().equals(email)) {
                    own.add(place);
                }
            }
            Replacements.respondJson(exchange, 200, own);
        } else if (path.equals("/app/post.php") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject posted = Replacements.GSON.fromJson(Replacements.body(exchange), JsonObject.class);
            Replacements.respondJson(exchange, 200, post(q.get("mode"), email, q.get("nickname"), posted));
        } else {
            Replacements.respond(exchange, 404, "text/plain", "not found");
        }
    }

    private JsonObject post(String mode, String email, String nickname, JsonObject posted) {
        if (email.isEmpty()) {
            return answer(0, "Email kosong");
        }
        if ("1".equals(mode)) {
            posted.addProperty("id_place", ++lastId);
            posted.addProperty("added_email", email);
            posted.addProperty("added_nickname", nickname);
            posted.addProperty("date_insert", LocalDate.now().toString());
            places.add(posted);
            return answer(1, "Lokasi sudah ditambahkan");
        }
        JsonObject existing = find(email, posted.get("id_place").getAsInt());
        if (existing == null) {
            return answer(0, "Lokasi tidak ditemukan");
        }
        if ("0".equals(mode)) {
            for (String field : posted.keySet()) {
                existing.add(field, posted.get(field));
            }
            return answer(1, "Lokasi sudah diubah");
        }
        if ("-1".equals(mode)) {
            places.remove(existing);
            return answer(1, "Lokasi sudah dihapus");
        }
        return answer(0, "Mode " + mode + " tidak dikenal");
    }

    private JsonObject find(String email, int idPlace) {
        for (JsonObject place : places) {
            if (place.get("id_place").getAsInt() == idPlace && place.get("added_email").getAsString().equals(email)) {
                return place;
            }
        }
        return null;
    }

    private static JsonObject answer(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}

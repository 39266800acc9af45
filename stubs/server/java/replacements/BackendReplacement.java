/*
 * Replacement for the app's backend (SolnotraInterface's /app/ paths), not compiled into the app.
 * Serves the servers, the registration server and each server's menu tables from backend.json,
 * and keeps the downline settings and registrations it receives while it runs.
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendReplacement implements HttpHandler {
    private static final String[] SERVER_LIST_FIELDS = {"server_id", "server_name", "web_info", "server_desc", "no_telp"};

    private final JsonObject data;
    /** set_downline_server calls received, each the map of its query. */
    public final List<Map<String, String>> downlineServers = new CopyOnWriteArrayList<>();
    /** register_as_downline calls received, each the map of its query. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private volatile boolean down = false;

    BackendReplacement(JsonElement data) {
        this.data = data.getAsJsonObject();
    }

    /** While down, every request fails with 503, as an unreachable backend would. */
    public void setDown(boolean down) {
        this.down = down;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            Replacements.respond(exchange, 503, "text/plain", "backend down");
            return;
        }
        Map<String, String> q = Replacements.query(exchange);
        switch (exchange.getRequestURI().getPath()) {
            case "/app/get_servers.php":
                JsonArray list = new JsonArray();
                for (JsonElement server : table("servers")) {
                    JsonObject row = new JsonObject();
                    for (String field : SERVER_LIST_FIELDS) {
                        row.add(field, server.getAsJsonObject().get(field));
                    }
                    list.add(row);
                }
                Replacements.respondJson(exchange, 200, list);
                break;
            case "/app/get_reg_server.php":
                JsonObject reg = data.getAsJsonObject("registration");
                JsonObject answer = new JsonObject();
                answer.addProperty("server_id", reg.get("server_id").getAsInt());
                answer.addProperty("server_name", server(reg.get("server_id").getAsInt()).get("server_name").getAsString());
                answer.addProperty("menu_id", reg.get("menu_id").getAsInt());
                Replacements.respondJson(exchange, 200, answer);
                break;
            case "/app/get_menu.php":
                Replacements.respondJson(exchange, 200, menu(number(q.get("server_id"))));
                break;
            case "/app/set_downline_server.php":
                Replacements.respondJson(exchange, 200, keep(q, downlineServers, "email", "nickname", "server_id"));
                break;
            case "/app/register_as_downline.php":
                Replacements.respondJson(exchange, 200, keep(q, registrations, "email", "nickname", "server_id", "menu_id", "msg"));
                break;
            default:
                Replacements.respond(exchange, 404, "text/plain", "not found");
        }
    }

    private JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonObject server(int serverId) {
        for (JsonElement row : table("servers")) {
            if (row.getAsJsonObject().get("server_id").getAsInt() == serverId) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /** The seven tables of one server: its own rows, and the rows that hang on its menus. */
    private JsonObject menu(int serverId) {
        JsonObject server = server(serverId);
        if (server == null) {
            return status(0, "Server " + serverId + " tidak dikenal");
        }
        JsonObject answer = status(1, "OK");
        JsonArray servers = new JsonArray();
        servers.add(server);
        answer.add("servers", servers);
        answer.add("gateway", rows("gateway", "server_id", Set.of(serverId)));
        JsonArray menus = rows("menu", "server_id", Set.of(serverId));
        answer.add("menu", menus);
        Set<Integer> menuIds = new HashSet<>();
        for (JsonElement menu : menus) {
            menuIds.add(menu.getAsJsonObject().get("menu_id").getAsInt());
        }
        answer.add("menu_gateway", rows("menu_gateway", "menu_id", menuIds));
        answer.add("format_msg", rows("format_msg", "menu_id", menuIds));
        answer.add("menu_child", rows("menu_child", "parent_id", menuIds));
        answer.add("menu_input", rows("menu_input", "menu_id", menuIds));
        return answer;
    }

    private JsonArray rows(String table, String key, Set<Integer> values) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : table(table)) {
            if (values.contains(row.getAsJsonObject().get(key).getAsInt())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Keeps a call whose fields are all given and whose server is known. */
    private JsonObject keep(Map<String, String> q, List<Map<String, String>> store, String... fields) {
        for (String field : fields) {
            if (q.get(field) == null || q.get(field).isEmpty()) {
                return status(0, "Data " + field + " kosong");
            }
        }
        if (server(number(q.get("server_id"))) == null) {
            return status(0, "Server " + q.get("server_id") + " tidak dikenal");
        }
        store.add(q);
        return status(1, "Terima kasih " + q.get("nickname") + ", data Anda sudah kami terima");
    }

    private static JsonObject status(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }
}

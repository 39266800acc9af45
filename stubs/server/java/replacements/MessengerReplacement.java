/*
 * Replacement for the messenger service (YMInterface's paths as YMAndroid calls them), not
 * compiled into the app. Accounts and passwords come from messenger.json. The login gives a
 * request token for the right password and "Error=" / "ErrorDescription=" lines for a wrong one;
 * get_token turns it into an access token (or renews one by its session handle); sign-on sets the
 * IM cookie between two others and opens a session whose notifyServer is this replacement; a sent
 * message is kept for its recipient with sender, sequence (from 1 in each inbox) and timestamp;
 * the push channel answers the recipient's messages from the asked seq that no earlier session
 * received, those kept before the session began in the offline form, waiting briefly when there
 * are none; sign-off ends the session. answeredPolls tells how many polls it has answered for a
 * user.
 */
package replacements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessengerReplacement implements HttpHandler {
    private static final long PUSH_WAIT_MILLIS = 1000;

    private static class Session {
        final String user, imToken;
        final int firstSequence;
        final long start = System.currentTimeMillis();

        Session(String user, int firstSequence) {
            this.user = user;
            this.imToken = token();
            this.firstSequence = firstSequence;
        }
    }

    private static class Message {
        final String sender, text;
        final int sequence;
        final long received = System.currentTimeMillis();

        Message(String sender, String text, int sequence) {
            this.sender = sender;
            this.text = text;
            this.sequence = sequence;
        }
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> requestTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> sessionHandles = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<Message>> inboxes = new HashMap<>();
    private final Map<String, Integer> delivered = new HashMap<>();
    private final Map<String, Integer> polls = new HashMap<>();
    private String ownAddress;

    MessengerReplacement(JsonElement data) {
        for (Map.Entry<String, JsonElement> account : data.getAsJsonObject().getAsJsonObject("accounts").entrySet()) {
            passwords.put(account.getKey(), account.getValue().getAsString());
        }
    }

    void setOwnAddress(String hostAndPort) {
        ownAddress = hostAndPort;
    }

    public synchronized int answeredPolls(String user) {
        return polls.getOrDefault(user, 0);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Replacements.query(exchange);
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/WSLogin/V1/get_auth_token")) {
            login(exchange, q);
        } else if (path.equals("/oauth/v2/get_token")) {
            accessToken(exchange, q);
        } else if (path.equals("/v1/session") && method.equals("POST")) {
            signOn(exchange, q);
        } else if (path.equals("/v1/session") && method.equals("DELETE")) {
            synchronized (this) {
                sessions.remove(q.get("sid"));
            }
            Replacements.respond(exchange, 200, "application/json", "{}");
        } else if (path.startsWith("/v1/message/yahoo/") && method.equals("POST")) {
            send(exchange, q, path.substring("/v1/message/yahoo/".length()));
        } else if (path.startsWith("/v1/pushchannel/")) {
            push(exchange, q, path.substring("/v1/pushchannel/".length()));
        } else {
            Replacements.respond(exchange, 404, "text/plain", "not found");
        }
    }

    private synchronized void login(HttpExchange exchange, Map<String, String> q) throws IOException {
        String user = q.get("login");
        String password = passwords.get(user);
        if (password == null || !password.equals(q.get("passwd"))) {
            Replacements.respond(exchange, 401, "text/plain", "Error=InvalidPassword\n"
                    + "ErrorDescription=Invalid ID or password for " + user + "\n");
            return;
        }
        String requestToken = token();
        requestTokens.put(requestToken, user);
        Replacements.respond(exchange, 200, "text/plain", "RequestToken=" + requestToken);
    }

    /**
     * Any signature, nonce or timestamp in the query is ignored here; only the token or session
     * handle is looked up. An OAuth 1.0 provider, by contrast, verifies the request's signature
     * before it issues a token.
     */
    private synchronized void accessToken(HttpExchange exchange, Map<String, String> q) throws IOException {
        String user = q.get("oauth_session_handle") != null
                ? sessionHandles.get(q.get("oauth_session_handle"))
                : requestTokens.remove(q.get("oauth_token"));
        if (user == null) {
            Replacements.respond(exchange, 401, "text/plain", "oauth_problem=token_rejected");
            return;
        }
        String accessToken = token(), handle = token();
        accessTokens.put(accessToken, user);
        sessionHandles.put(handle, user);
        Replacements.respond(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + token()
                + "&oauth_expires_in=3600&oauth_session_handle=" + handle + "&oauth_authorization_expires_in=86400");
    }

    private synchronized void signOn(HttpExchange exchange, Map<String, String> q) throws IOException {
        String user = accessTokens.get(q.get("oauth_token"));
        if (user == null) {
            Replacements.respond(exchange, 401, "text/plain", "invalid access token");
            return;
        }
        String sid = token();
        Session session = new Session(user, delivered.getOrDefault(user, 0) + 1);
        sessions.put(sid, session);
        JsonObject login = new JsonObject();
        login.addProperty("sessionId", sid);
        login.addProperty("notifyServer", ownAddress);
        login.addProperty("primaryLoginId", user);
        login.addProperty("loggedIn", 1);
        exchange.getResponseHeaders().add("Set-Cookie", "B=" + token() + "; path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "IM=" + session.imToken + "; path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "Y=" + token() + "; path=/");
        Replacements.respondJson(exchange, 200, login);
    }

    private synchronized Session session(Map<String, String> q) {
        Session session = sessions.get(q.get("sid"));
        return session != null && session.user.equals(accessTokens.get(q.get("oauth_token"))) ? session : null;
    }

    private void send(HttpExchange exchange, Map<String, String> q, String recipient) throws IOException {
        Session session = session(q);
        if (session == null) {
            Replacements.respond(exchange, 401, "text/plain", "invalid session");
            return;
        }
        if (!passwords.containsKey(recipient)) {
            Replacements.respond(exchange, 404, "text/plain", "unknown user " + recipient);
            return;
        }
        String text = Replacements.GSON.fromJson(Replacements.body(exchange), JsonObject.class).get("message").getAsString();
        synchronized (this) {
            List<Message> inbox = inboxes.computeIfAbsent(recipient, k -> new ArrayList<>());
            inbox.add(new Message(session.user, text, inbox.size() + 1));
            notifyAll();
        }
        Replacements.respond(exchange, 200, "application/json", "{}");
    }

    private void push(HttpExchange exchange, Map<String, String> q, String user) throws IOException {
        Session session = session(q);
        if (session == null || !session.user.equals(user) || !session.imToken.equals(q.get("imtoken"))) {
            Replacements.respond(exchange, 401, "text/plain", "invalid session");
            return;
        }
        int from = Math.max(Integer.parseInt(q.getOrDefault("seq", "0")), session.firstSequence);
        List<Message> found = new ArrayList<>();
        synchronized (this) {
            long until = System.currentTimeMillis() + PUSH_WAIT_MILLIS;
            List<Message> inbox = inboxes.computeIfAbsent(user, k -> new ArrayList<>());
            while (inbox.size() < from && System.currentTimeMillis() < until) {
                try {
                    wait(until - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (from <= inbox.size()) {
                found.addAll(inbox.subList(from - 1, inbox.size()));
                delivered.put(user, Math.max(delivered.getOrDefault(user, 0), inbox.size()));
            }
            polls.merge(user, 1, Integer::sum);
        }
        JsonArray live = new JsonArray();
        JsonArray offline = new JsonArray();
        int lastOffline = 0;
        for (Message m : found) {
            JsonObject message = new JsonObject();
            message.addProperty("sender", m.sender);
            message.addProperty("msg", m.text);
            message.addProperty("sequence", m.sequence);
            message.addProperty("timeStamp", m.received / 1000);
            JsonObject wrapped = new JsonObject();
            wrapped.add("message", message);
            if (m.received < session.start) {
                offline.add(wrapped);
                lastOffline = m.sequence;
            } else {
                live.add(wrapped);
            }
        }
        // The offline batch comes first: its sequences are the older ones.
        JsonArray responses = new JsonArray();
        if (offline.size() > 0) {
            JsonObject offlineMessage = new JsonObject();
            offlineMessage.addProperty("sequence", lastOffline);
            offlineMessage.add("messages", offline);
            JsonObject wrapped = new JsonObject();
            wrapped.add("offlineMessage", offlineMessage);
            responses.add(wrapped);
        }
        responses.addAll(live);
        JsonObject answer = new JsonObject();
        answer.add("responses", responses);
        Replacements.respondJson(exchange, 200, answer);
    }
}

/*
 * Stand-in for the call SDK vendor's signaling service: the WebSocket protocol that
 * com.galrinex.sdk.api.signaling (WebSocketClient, GalrinexClientImpl, WebSocketJsonParser) speaks.
 * Rooms by call code, the api-auth token exchange, login and direct codes that ring their owner,
 * pairing of two parties, relaying of descriptions, ICE candidates, chat, mute and fitting state,
 * room lock, recording, hang-up with leave-a-message tokens, drops and reconnects, ping.
 * Written from the client's code; one-to-one calls (two parties a room).
 */
package stubs.signaling;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Signaling {

    /** The key the app's backend signs the api-auth token with (fixed contract). */
    static final String SIGNING_KEY = "vmcare-stub-signing-key";
    /** In a one-to-one call each side keys its peer connection to the other party as "sender". */
    static final String SENDER = "sender";
    private static final Pattern CODE = Pattern.compile("^[a-z0-9]+$");

    /** Where messages go; the server wraps its socket in one. */
    public interface Sink {
        void send(String text);

        void close();
    }

    /** A registered user of direct codes ("@username"); loaded from users.json. */
    static final class User {
        String username;
        String authToken;
        String subscriptionUrl;
        String logoUrl;
        String backgroundImageUrl;
        Boolean sendCodeWithRing;
        Boolean emailConfirmed;
        transient Conn online;
    }

    /** One open socket. */
    final class Conn {
        final Sink sink;
        final String version;
        String tokenToSign;
        String clientId;
        boolean authorized;
        User user;
        Party party;

        Conn(Sink sink, String version) {
            this.sink = sink;
            this.version = version;
        }

        String account() {
            return user != null ? user.username : clientId;
        }
    }

    final class Room {
        final String code;
        final String owner;
        final boolean shuffle;
        final List<Party> parties = new ArrayList<>();
        boolean locked;

        Room(String code, String owner, boolean shuffle) {
            this.code = code;
            this.owner = owner;
            this.shuffle = shuffle;
        }
    }

    final class Party {
        final String id = random(6);
        final Room room;
        final String account;
        final String version;
        final int order;
        Conn conn;
        boolean answered;
        boolean recording;
        ScheduledFuture<?> dropTimer;

        Party(Room room, Conn conn, int order) {
            this.room = room;
            this.conn = conn;
            this.account = conn.account();
            this.version = conn.version;
            this.order = order;
        }

        boolean isOwner() {
            return room.owner != null && room.owner.equals(account);
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "signaling-timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Party> parties = new HashMap<>();
    /** Leave-a-message tokens and whom a message left with each goes to. */
    private final Map<String, String> messageTokens = new HashMap<>();
    private final List<Map<String, String>> leftMessages = new ArrayList<>();
    /** Accounts (client ids or usernames) with a pro subscription; none unless test code adds one. */
    private final Set<String> proAccounts;
    /** latestVersion and oldestVersion of the protocol served; reconnectionTimeout in seconds. */
    private final Map<String, String> settings;
    private final String iceServer;
    private int recordings;

    Signaling(String host, Map<String, String> settings, Set<String> proAccounts) {
        this.settings = settings;
        this.proAccounts = proAccounts;
        iceServer = "stun:" + host + ":3478";
        try (InputStreamReader in = new InputStreamReader(
                Signaling.class.getResourceAsStream("users.json"), StandardCharsets.UTF_8)) {
            List<User> list = gson.fromJson(in, new TypeToken<List<User>>() { }.getType());
            for (User u : list) users.put(u.username, u);
        } catch (Exception e) {
            throw new IllegalStateException("users.json", e);
        }
    }

    /** -1, 0 or 1 comparing dotted versions part by part as numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /** A socket opened on /vendor/version; null when that version is no longer served. */
    synchronized Conn open(Sink sink, String version) {
        if (compareVersions(version, settings.get("oldestVersion")) < 0) {
            sink.send(message("unsupported_protocol_version").toString());
            sink.close();
            return null;
        }
        Conn c = new Conn(sink, version);
        if (compareVersions(version, settings.get("latestVersion")) < 0) send(c, message("outdated_protocol_version"));
        return c;
    }

    synchronized void closed(Conn c) {
        if (c.user != null && c.user.online == c) c.user.online = null;
        Party p = c.party;
        if (p != null && p.conn == c) drop(p);
    }

    synchronized void received(Conn c, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            send(c, error("malformed"));
            return;
        }
        String type = str(m, "type");
        int callId = m.has("call_id") ? m.get("call_id").getAsInt() : 0;
        Party p = c.party;
        switch (type == null ? "" : type) {
            case "api_auth_request":
                c.tokenToSign = random(16);
                callback(c, callId, gson.toJsonTree(c.tokenToSign), null);
                break;
            case "api_auth":
                apiAuth(c, m, callId);
                break;
            case "login":
                User u = userByToken(str(m, "authToken"));
                if (u == null) {
                    send(c, error("invalid_credentials"));
                } else {
                    c.user = u;
                    u.online = c;
                }
                break;
            case "logout":
                if (c.user != null && c.user.online == c) c.user.online = null;
                c.user = null;
                break;
            case "ping":
                send(c, message("pong"));
                break;
            case "join":
                join(c, m, callId);
                break;
            case "reconnect":
                reconnect(c, str(m, "id"), callId);
                break;
            case "new_description":
            case "new_ice_candidate":
                relay(p, m);
                break;
            case "restart":
            case "restart_ready":
                if (p != null && other(p) != null) {
                    JsonObject out = roomParameters(type, other(p), p);
                    out.addProperty("channel", SENDER);
                    relay(p, out);
                }
                break;
            case "message":
                if (p != null) {
                    JsonObject out = message("message");
                    out.addProperty("message", str(m, "message"));
                    out.addProperty("from", p.id);
                    out.addProperty("partyOrder", p.order);
                    out.addProperty("channel", SENDER);
                    relay(p, out);
                }
                break;
            case "set_mute_state":
                if (p != null) {
                    JsonObject out = message("set_mute_state");
                    out.addProperty("muted", m.get("muted").getAsBoolean());
                    out.addProperty("channel", SENDER);
                    relay(p, out);
                }
                break;
            case "set-video-fitting-mode":
                if (p != null) {
                    JsonObject out = message("set_video_fitting_mode");
                    out.addProperty("mode", str(m, "mode"));
                    out.addProperty("channel", SENDER);
                    relay(p, out);
                }
                break;
            case "lock_room":
            case "unlock_room":
                if (p != null) {
                    p.room.locked = type.equals("lock_room");
                    toRoom(p.room, message(p.room.locked ? "room_locked" : "room_unlocked"));
                }
                break;
            case "start_recording":
            case "stop_recording":
                recording(c, p, type.equals("start_recording"), str(m, "layout"), callId);
                break;
            case "get_status":
                if (p == null) {
                    callback(c, callId, null, "not_in_call");
                } else {
                    callback(c, callId, status(p), null);
                }
                break;
            case "hangup":
                hangup(c, p, callId);
                break;
            case "report_call":
                System.out.println("signaling: call reported, token " + str(m, "token"));
                break;
            default:
                send(c, error("unknown_type"));
        }
    }

    private void apiAuth(Conn c, JsonObject m, int callId) {
        String clientId = str(m, "clientId");
        String signature = str(m, "signature");
        if (c.tokenToSign == null || clientId == null || clientId.isEmpty()
                || !sign(c.tokenToSign).equals(signature)) {
            callback(c, callId, null, "invalid_credentials");
            return;
        }
        c.tokenToSign = null;
        c.clientId = clientId;
        c.authorized = true;
        callback(c, callId, null, null);
    }

    static String sign(String token) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void join(Conn c, JsonObject m, int callId) {
        if (!c.authorized && c.user == null) {
            callback(c, callId, null, "invalid_credentials");
            return;
        }
        if (c.party != null) {
            callback(c, callId, null, "repeat_join_attempted");
            return;
        }
        Room room;
        if (!m.has("code")) {
            room = rooms.values().stream()
                    .filter(r -> r.shuffle && r.parties.size() == 1 && !r.locked).findFirst().orElse(null);
            if (room == null) {
                String code = random(6);
                room = new Room(code, null, true);
                rooms.put(code, room);
            }
        } else {
            String code = str(m, "code").toLowerCase();
            boolean direct = code.startsWith("@") || m.has("platform");
            String name = code.startsWith("@") ? code.substring(1) : code;
            if (!CODE.matcher(name).matches() || (direct && !users.containsKey(name))) {
                send(c, message("nonexistent"));
                return;
            }
            String key = direct ? "@" + name : name;
            room = rooms.get(key);
            if (room == null) {
                room = new Room(key, direct ? name : null, false);
                rooms.put(key, room);
            }
        }
        if (room.locked || room.parties.size() >= 2) {
            send(c, message("busy"));
            return;
        }
        int order = 1;
        for (Party q : room.parties) if (q.order == order) order++;
        Party p = new Party(room, c, order);
        room.parties.add(p);
        parties.put(p.id, p);
        c.party = p;

        JsonObject result = new JsonObject();
        result.addProperty("code", room.code);
        result.addProperty("partyOrder", p.order);
        result.addProperty("waiting", room.parties.size() == 1);
        JsonObject out = callbackMessage(callId, result, null);
        out.addProperty("code", room.code);
        out.addProperty("partyOrder", p.order);
        if (room.owner != null) out.addProperty("directCode", room.code);
        send(c, out);

        if (room.parties.size() == 2) {
            pair(room);
        } else if (room.owner != null && !p.isOwner()) {
            ring(room, p, m);
        }
    }

    /** A direct code: the owner's logged-in socket gets "ring" and the caller "ringing". */
    private void ring(Room room, Party caller, JsonObject join) {
        User owner = users.get(room.owner);
        boolean inCall = parties.values().stream().anyMatch(q -> q.room != room && owner.username.equals(q.account));
        if (owner.online == null || inCall) {
            JsonObject out = message(inCall ? "busy" : "unreachable");
            out.addProperty("unavailabilityMessagingToken", messageToken(owner.username));
            leave(caller, null);
            send(caller.conn, out);
            return;
        }
        JsonObject ring = message("ring");
        ring.addProperty("code", room.code);
        ring.addProperty("from", caller.conn.user != null ? caller.conn.user.username : "");
        ring.addProperty("referrer", str(join, "referrer"));
        ring.addProperty("platform", str(join, "platform"));
        send(owner.online, ring);
        send(caller.conn, message("ringing"));
    }

    /**
     * Two parties present: the caller gets callee_found (it makes the offer), the callee
     * caller_joined. The owner of a direct code is the callee; in a room, whoever waited.
     */
    private void pair(Room room) {
        Party a = room.parties.get(0), b = room.parties.get(1);
        if (a.conn == null || b.conn == null) return;
        Party callee = b.isOwner() ? b : a;
        Party caller = callee == a ? b : a;
        caller.answered = callee.answered = true;
        send(caller.conn, roomParameters("callee_found", callee, caller));
        send(callee.conn, roomParameters("caller_joined", caller, callee));
    }

    private JsonObject roomParameters(String type, Party remote, Party self) {
        JsonObject out = message(type);
        JsonArray ice = new JsonArray();
        JsonObject server = new JsonObject();
        server.addProperty("url", iceServer);
        ice.add(server);
        out.add("ice_servers", ice);
        out.addProperty("separated", false);
        out.addProperty("pro", proAccounts.contains(self.account));
        out.addProperty("protocolVersion", remote.version);
        out.addProperty("partyOrder", remote.order);
        return out;
    }

    private void reconnect(Conn c, String id, int callId) {
        Party p = id == null ? null : parties.get(id);
        if (p == null) {
            callback(c, callId, null, "not_in_call");
            return;
        }
        if (p.conn != null && p.conn != c) {
            p.conn.party = null;
            p.conn.sink.close();
        }
        if (p.dropTimer != null) p.dropTimer.cancel(false);
        p.dropTimer = null;
        p.conn = c;
        c.party = p;
        c.authorized = true;
        callback(c, callId, status(p), null);
        Party o = other(p);
        if (o != null && o.conn != null) {
            JsonObject out = message("reconnected");
            out.addProperty("id", p.id);
            send(o.conn, out);
        }
        if (!p.answered && p.room.parties.size() == 2) pair(p.room);
    }

    /** The socket went without a hang-up: the party is kept for reconnectionTimeout seconds. */
    private void drop(Party p) {
        p.conn = null;
        Party o = other(p);
        if (o != null && o.conn != null) {
            JsonObject out = message("broken_connection");
            out.addProperty("id", p.id);
            send(o.conn, out);
        }
        p.dropTimer = timer.schedule(() -> {
            synchronized (Signaling.this) {
                if (p.conn == null && parties.containsKey(p.id)) leave(p, "connection_lost");
            }
        }, reconnectionTimeout(), TimeUnit.SECONDS);
    }

    private void recording(Conn c, Party p, boolean start, String layout, int callId) {
        if (p == null || other(p) == null || !p.answered) {
            callback(c, callId, null, "not_in_call");
        } else if (start && !proAccounts.contains(p.account)) {
            callback(c, callId, null, "not_pro");
        } else if (start && p.recording) {
            callback(c, callId, null, "already_recording");
        } else if (!start && !p.recording) {
            callback(c, callId, null, "not_recording");
        } else {
            p.recording = start;
            String name = start ? p.room.code.replace("@", "") + "_" + p.order + "_" + (++recordings)
                    + (layout == null ? "" : "_" + layout) : null;
            callback(c, callId, name == null ? null : gson.toJsonTree(name), null);
            recordingInfo(p.room);
        }
    }

    private void recordingInfo(Room room) {
        JsonObject out = message("recording_info");
        JsonArray ids = new JsonArray();
        for (Party q : room.parties) if (q.recording) ids.add(q.id);
        out.add("recordingIds", ids);
        toRoom(room, out);
    }

    /** Hang-up: one who hangs up before anyone answered gets a token to leave a message. */
    private void hangup(Conn c, Party p, int callId) {
        if (p == null) {
            callback(c, callId, null, "not_in_call");
            return;
        }
        JsonObject result = null;
        if (!p.answered && !p.isOwner()) {
            result = new JsonObject();
            result.addProperty("unavailabilityMessagingToken",
                    messageToken(p.room.owner != null ? p.room.owner : p.room.code));
        }
        leave(p, "hangup");
        callback(c, callId, result, null);
    }

    /** The party leaves its room; the other one is told the call ended (reason null: it is not). */
    private void leave(Party p, String reason) {
        Room room = p.room;
        room.parties.remove(p);
        parties.remove(p.id);
        if (p.dropTimer != null) p.dropTimer.cancel(false);
        if (p.conn != null && p.conn.party == p) p.conn.party = null;
        if (room.parties.isEmpty()) {
            rooms.remove(room.code);
        } else if (reason != null) {
            JsonObject end = message("end");
            end.addProperty("reason", reason);
            toRoom(room, end);
            if (p.recording) recordingInfo(room);
        }
    }

    /** POST api/call/unavailabilityMessenger: whom the message went to, or null for a bad token. */
    synchronized String leaveMessage(String token, String contact, String text) {
        String to = token == null ? null : messageTokens.remove(token);
        if (to == null) return null;
        Map<String, String> left = new LinkedHashMap<>();
        left.put("to", to);
        left.put("contact", contact);
        left.put("message", text);
        leftMessages.add(left);
        return to;
    }

    /** GET api/security/users/(name|_me_): the user's public fields, or null. */
    synchronized JsonObject userJson(String name, String authToken) {
        User u = "_me_".equals(name) ? userByToken(authToken) : users.get(name);
        if (u == null) return null;
        JsonObject out = gson.toJsonTree(u).getAsJsonObject();
        out.remove("authToken");
        return out;
    }

    private User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.authToken)) return u;
        return null;
    }

    private String messageToken(String to) {
        String token = random(12);
        messageTokens.put(token, to);
        return token;
    }

    private JsonObject status(Party p) {
        JsonObject result = new JsonObject();
        result.addProperty("id", p.id);
        result.addProperty("reconnectionTimeout", reconnectionTimeout());
        return result;
    }

    private int reconnectionTimeout() {
        return Integer.parseInt(settings.get("reconnectionTimeout"));
    }

    private Party other(Party p) {
        for (Party q : p.room.parties) if (q != p) return q;
        return null;
    }

    private void relay(Party p, JsonObject m) {
        Party o = p == null ? null : other(p);
        if (o == null || o.conn == null) return;
        JsonObject out = m.deepCopy();
        out.addProperty("channel", SENDER);
        send(o.conn, out);
    }

    private void toRoom(Room room, JsonObject m) {
        for (Party q : room.parties) if (q.conn != null) send(q.conn, m);
    }

    private void callback(Conn c, int callId, JsonElement result, String error) {
        send(c, callbackMessage(callId, result, error));
    }

    private JsonObject callbackMessage(int callId, JsonElement result, String error) {
        JsonObject out = message("callback");
        out.addProperty("call_id", callId);
        if (result != null) out.add("result", result);
        if (error != null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", error);
            out.add("error", e);
        }
        return out;
    }

    private static JsonObject message(String type) {
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        return out;
    }

    private static JsonObject error(String reason) {
        JsonObject out = message("error");
        out.addProperty("reason", reason);
        return out;
    }

    private static String str(JsonObject m, String name) {
        JsonElement e = m.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void send(Conn c, JsonObject m) {
        if (c != null) c.sink.send(m.toString());
    }

    /** Hex, so the values survive the client's toString() re-parse of callback results. */
    private String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}

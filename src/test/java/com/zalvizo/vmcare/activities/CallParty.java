/*
 * Plays the other participant of a call from outside the app: a socket.io connection to the
 * backend server and, once join runs, the SDK's signaling client with a peer connection. The
 * constructor connects, announces the user and blocks until connected; socket events are queued in
 * events and signaling messages in signals, and next and signal take the first matching entry
 * while the rest stay queued, so events can be awaited in any order. join sets peer and signaling,
 * so it must run before connected and hangUp; close works whether or not join ran.
 */
package com.zalvizo.vmcare.activities;

import com.galrinex.sdk.api.signaling.WebSocketClient;
import com.galrinex.sdk.api.signaling.WebSocketJsonParser;
import com.galrinex.sdk.interfaces.RoomSignalingEvents;
import com.galrinex.sdk.model.connection.CallConnectionParameters;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvizo.vmcare.models.SignInResponse;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.socket.client.IO;
import io.socket.client.Socket;
import stubs.backend.BackendServer;

import static com.galrinex.sdk.model.ConstantsKt.serverUrl;
import static com.zalvizo.vmcare.activities.DoctorAppointmentsTest.until;

/**
 * The other user of a call, outside the app under test: that user's socket.io client of the
 * backend stand-in, and in a call the SDK's signaling client joined to the call code with a peer
 * connection of the org.webrtc stand-in.
 */
class CallParty implements SdpObserver {
    /**
     * Sent with the signed token in the authorization message of join.
     */
    private static final String CLIENT_ID = "YOUR_GALRINEX_CLIENT_ID";
    private final Gson gson = new Gson();
    private final String userId;
    private final Socket socket;
    /** Socket events as {event, data}. */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Every message the signaling client delivers, kept so join and tests can wait for one by its
     * type.
     */
    private final BlockingQueue<JsonObject> signals = new LinkedBlockingQueue<>();
    private WebSocketClient signaling;
    private PeerConnection peer;

    CallParty(SignInResponse.Data user) throws Exception {
        userId = user.getUserID();
        IO.Options options = new IO.Options();
        // forceNew gives this party its own connection instead of sharing one with other clients
        // of the same address.
        options.forceNew = true;
        socket = IO.socket(BackendServer.BASE_URL, options);
        JSONObject me = new JSONObject().put("userid", userId).put("userType", user.getuserType());
        socket.on(Socket.EVENT_CONNECT, args -> {
            // The user data is sent on every connect, then the connect is recorded, which the
            // constructor waits for below.
            socket.emit("socketInitUserData", me);
            events.add(new Object[]{Socket.EVENT_CONNECT, null});
        });
        socket.on("message", args -> events.add(new Object[]{"message", args[0]}));
        socket.on("notification", args -> events.add(new Object[]{"notification", args[0]}));
        socket.connect();
        next(Socket.EVENT_CONNECT);
    }

    /** The next socket event of this name, the main looper idling meanwhile. */
    JSONObject next(String event) throws InterruptedException {
        // The event's data is its first argument; the connect event carries null.
        return (JSONObject) take(events, e -> e[0].equals(event))[1];
    }

    /** Takes the first element that matches, waiting for it; the others stay. */
    private static <T> T take(BlockingQueue<T> queue, Predicate<T> match) throws InterruptedException {
        List<T> got = new ArrayList<>();
        // until repeats the check: the first matching element still in the queue is removed and
        // added to got, and the add returns true, which ends the wait.
        until(() -> {
            for (T e : queue) {
                if (match.test(e) && queue.remove(e)) return got.add(e);
            }
            return false;
        });
        // got holds exactly the one element removed by the successful check.
        return got.get(0);
    }

    /** A call message of this user about the appointment, as the app sends them. */
    void send(String status, String appointmentId) throws Exception {
        // The keys match the call messages the app sends; callerid marks this user as the sender.
        socket.emit("message", new JSONObject().put("status", status).put("appointmentId", appointmentId).put("callerid", userId));
    }

    /**
     * The token from the first authorization callback is answered with its HMAC-SHA256 under the
     * fixed key, Base64 encoded.
     */
    private static String sign(String token) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("vmcare-stub-signing-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject signal(String type) throws InterruptedException {
        // Every received message stays in signals, so this can also find one that arrived before
        // the wait began.
        return take(signals, m -> m.get("type").getAsString().equals(type));
    }

    /**
     * Joins the call of this code with an authorized signaling client: waiting, it answers the
     * offer of the party who joins next; joining second, it makes the offer.
     */
    void join(String code) throws Exception {
        // The factory must be initialized before a PeerConnectionFactory is created.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication())
                .createInitializationOptions());
        PeerConnection.Observer observer = (PeerConnection.Observer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PeerConnection.Observer.class}, (proxy, method, args) -> {
                    // Only onIceCandidate acts: each local candidate is forwarded as the SDK's
                    // candidate JSON with role "sender"; every other observer method returns null,
                    // fine for void methods.
                    if (method.getName().equals("onIceCandidate")) {
                        IceCandidate c = (IceCandidate) args[0];
                        signaling.sendJson(WebSocketJsonParser.INSTANCE.localCandidateToJson(
                                new com.galrinex.sdk.model.request.IceCandidate(c.sdpMid, c.sdpMLineIndex, c.sdp, null), gson, "sender"), false);
                    }
                    return null;
                });
        peer = new PeerConnectionFactory(new PeerConnectionFactory.Options())
                .createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new MediaConstraints(), observer);
        // Room events are ignored; this party reacts only to raw messages in received.
        RoomSignalingEvents none = (RoomSignalingEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomSignalingEvents.class}, (proxy, method, args) -> null);
        signaling = new WebSocketClient(none, this::received, gson, RuntimeEnvironment.getApplication());
        // Request ids 1, 2 and 3 number the authorization, the signed answer and the join; each
        // step waits for its callback before the next, as the join needs an authorized client.
        signaling.setApiAuthRequestParameters(1);
        signaling.createOkHttpClient(serverUrl(), WebSocketClient.Companion.getACTION_AUTH());
        // The first callback carries the token to be signed.
        String token = signal("callback").get("result").getAsString();
        signaling.sendJson(WebSocketJsonParser.INSTANCE.apiAuthJson(gson, CLIENT_ID, sign(token), 2), false);
        signal("callback");
        signaling.setCallConnectionParameters(new CallConnectionParameters(code, "", "", "", ""), 3);
        signaling.createOkHttpClient(serverUrl(), WebSocketClient.Companion.getACTION_JOIN());
        signal("callback");
    }

    private void received(String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        // callee_found means this party joined second, so it makes the offer.
        if (m.get("type").getAsString().equals("callee_found")) {
            peer.createOffer(this, new MediaConstraints());
        } else if (m.get("type").getAsString().equals("new_description")) {
            JsonObject sdp = m.getAsJsonObject("sdp");
            // Once the remote description is set, onSetSuccess answers it if this party has no
            // local description yet.
            peer.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.fromCanonicalForm(
                    sdp.get("type").getAsString()), sdp.get("sdp").getAsString()));
        } else if (m.get("type").getAsString().equals("new_ice_candidate") && m.getAsJsonObject("candidate").has("candidate")) {
            JsonObject c = m.getAsJsonObject("candidate");
            peer.addIceCandidate(new IceCandidate(c.get("sdpMid").getAsString(), c.get("sdpMLineIndex").getAsInt(), c.get("candidate").getAsString()));
        }
        // Queued after handling, including handled types, so the waits of join see each callback.
        signals.add(m);
    }

    /** Waits until the peer connection reached the other party. */
    void connected() throws InterruptedException {
        until(() -> peer.iceConnectionState() == PeerConnection.IceConnectionState.CONNECTED);
    }

    /** Leaves the call as the hang-up button does. */
    void hangUp() {
        // 9 is the request id of the hang-up message.
        signaling.sendJson(WebSocketJsonParser.INSTANCE.hangupJson(gson, 9), false);
        peer.close();
    }

    void close() {
        socket.disconnect();
        // signaling is null when join never ran; 1000 is the normal closure code.
        if (signaling != null) signaling.closeSocketChannel(1000);
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
        // The description is set locally and then sent to the other party through signaling.
        peer.setLocalDescription(this, description);
        signaling.sendJson(WebSocketJsonParser.INSTANCE.sdpToJson(description, gson, "sender"), false);
    }

    @Override
    public void onSetSuccess() {
        // Only the answering side reaches here without a local description; once its answer is set
        // the local description exists, so this does not answer twice.
        if (peer.getLocalDescription() == null) peer.createAnswer(this, new MediaConstraints());
    }

    @Override
    public void onCreateFailure(String error) {
        // Turns a failed offer or answer into a test failure.
        throw new AssertionError(error);
    }

    @Override
    public void onSetFailure(String error) {
        throw new AssertionError(error);
    }
}

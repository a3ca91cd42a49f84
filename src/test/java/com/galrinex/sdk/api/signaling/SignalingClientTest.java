/*
 * Runs the SDK's signalling client against the local signalling server stub with two parties. One
 * is the process-wide GalrinexClientImpl, whose RoomSignalingEvents calls a dynamic proxy records
 * into the events queue. The other is a bare WebSocketClient, whose raw text messages are parsed
 * into the other queue. Each test authorizes with an HMAC-signed token and joins by code, then
 * checks relaying, version checks or reconnection, waiting on either queue with a 5-second
 * deadline. setUp starts the server and hands a fresh client to every test, and tearDown closes
 * its socket.
 */
package com.galrinex.sdk.api.signaling;

import android.content.Context;

import com.galrinex.sdk.interfaces.RoomSignalingEvents;
import com.galrinex.sdk.model.connection.CallConnectionParameters;
import com.galrinex.sdk.model.connection.ReconnectParameters;
import com.galrinex.sdk.model.connection.SignalingParameters;
import com.galrinex.sdk.model.request.IceCandidate;
import com.galrinex.sdk.model.response.WebSocketMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.SessionDescription;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.signaling.SignalingServer;

import static com.galrinex.sdk.model.ConstantsKt.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's signalling client against the signaling stand-in on 127.0.0.1:8091 (run in a private
 * network namespace, README): the call screen's GalrinexClientImpl as one party, a second
 * WebSocketClient as the other.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalingClientTest {
    /**
     * Both parties send this client id in api_auth, together with a signature from sign().
     */
    private static final String CLIENT_ID = "YOUR_GALRINEX_CLIENT_ID";
    private final Gson gson = new Gson();
    private final Context context = RuntimeEnvironment.getApplication();
    /** Events of the GalrinexClientImpl party, by method name, as CallActivity would get them. */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Every text message the second party receives, parsed to a JsonObject, in the order it
     * arrives.
     */
    private final BlockingQueue<JsonObject> other = new LinkedBlockingQueue<>();
    private GalrinexClientImpl client;

    @Before
    public void setUp() {
        SignalingServer.startOnce();
        RoomSignalingEvents recorder = (RoomSignalingEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomSignalingEvents.class}, (proxy, method, args) -> {
                    // Each event is stored as [method name, first argument, second argument], with
                    // null where an argument is absent. next() matches on index 0, callback()
                    // reads index 1, and the restart check reads index 2.
                    events.add(new Object[]{method.getName(), args == null ? null : args[0], args == null || args.length < 2 ? null : args[1]});
                    return null;
                });
        // a fresh client (and socket) for each test: the client is kept once per process
        GalrinexClientImpl.Companion.persistentClient(recorder, context).sendSocketLogout("");
        // This is the instance the tests drive. Calling setUp again in the middle of a test swaps
        // it for a new one.
        client = GalrinexClientImpl.Companion.persistentClient(recorder, context);
    }

    /**
     * Our socket closes too: a party left in a room with an open socket would hear of the other's
     * drop later, through the client's events, in whatever call screen this process runs then.
     */
    @After
    public void tearDown() {
        client.closeSocket();
    }

    /**
     * Events with other names are polled and dropped while waiting, so a test must ask for events
     * in the order they arrive or it loses them. The 5000 ms deadline covers the whole wait, and
     * once it has passed, poll returns null at once and the AssertionError follows.
     */
    private Object[] next(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Object[] e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (e[0].equals(name)) return e;
        }
        throw new AssertionError("no " + name);
    }

    private WebSocketMessage callback() throws InterruptedException {
        // For onCallback, the first argument is the server's reply as a WebSocketMessage.
        return (WebSocketMessage) next("onCallback")[1];
    }

    private JsonObject otherGets(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (JsonObject m; (m = other.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // Works like next(): messages of other types are dropped, and every message is
            // expected to carry a "type".
            if (m.get("type").getAsString().equals(type)) return m;
        }
        throw new AssertionError("other party got no " + type);
    }

    /** What the app's backend answers to requestToSignApiAuthToken. */
    private static String sign(String token) throws Exception {
        // HMAC-SHA256 over the token's UTF-8 bytes with the stub's key, Base64-encoded. A
        // signature over any other token is refused, as aWrongSignatureIsRefusedAndSoIsItsJoin
        // shows.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("vmcare-stub-signing-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
    }

    private static CallConnectionParameters code(String code) {
        // Only the code is set. The four empty strings include an empty push token, so the join
        // carries no "push" field.
        return new CallConnectionParameters(code, "", "", "", "");
    }

    private void authorize() throws Exception {
        // The steps run in order: request a token (call_id 1), sign the token from the first
        // callback's result, then send api_auth (call_id 2). Joins later use call_id 3.
        client.sendApiAuthRequest(1);
        String token = (String) callback().getResult();
        client.sendApiAuth(CLIENT_ID, sign(token), 2);
        assertNull(callback().getError());
    }

    /** The other party: the SDK's WebSocketClient, authorized and joined to the code. */
    private WebSocketClient otherJoins(String code) throws Exception {
        RoomSignalingEvents none = (RoomSignalingEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomSignalingEvents.class}, (proxy, method, args) -> null);
        // Room events of this party go to a proxy that ignores them, so it is observed only
        // through the raw messages collected in other.
        WebSocketClient ws = new WebSocketClient(none, text -> other.add(JsonParser.parseString(text).getAsJsonObject()), gson, context);
        ws.setApiAuthRequestParameters(1);
        // Opening the socket with the auth action sends the auth request set just above. The first
        // callback this party gets carries the token in "result".
        ws.createOkHttpClient(serverUrl(), WebSocketClient.Companion.getACTION_AUTH());
        String token = otherGets("callback").get("result").getAsString();
        ws.sendJson(WebSocketJsonParser.INSTANCE.apiAuthJson(gson, CLIENT_ID, sign(token), 2), false);
        otherGets("callback");
        ws.setCallConnectionParameters(code(code), 3);
        // A second open, now with the join action, sends the join for the parameters set on the
        // line before, and its callback is awaited below.
        ws.createOkHttpClient(serverUrl(), WebSocketClient.Companion.getACTION_JOIN());
        otherGets("callback");
        return ws;
    }

    @Test
    public void joinByCodeWaitsThenPairsAndRelaysOfferAnswerAndCandidates() throws Exception {
        authorize();
        client.joinRoom(code("5101"), 3);
        Map<?, ?> joined = (Map<?, ?>) callback().getResult();
        // The first party to join a code is told to wait, since no one else is in the room yet.
        assertEquals(true, joined.get("waiting"));
        WebSocketClient ws = otherJoins("5101");
        // When the second party joins, the server sends it callee_found with at least one ICE
        // server. The waiting client then gets onConnectedToRoom, as not the initiator and with
        // party order 2.
        assertTrue(otherGets("callee_found").get("ice_servers").getAsJsonArray().size() > 0);
        SignalingParameters params = (SignalingParameters) next("onConnectedToRoom")[1];
        assertFalse(params.getInitiator());
        assertTrue(params.isCallerJoined());
        assertEquals("sender", params.getChannel());
        assertEquals(2, params.getPartyOrder());

        ws.sendJson(WebSocketJsonParser.INSTANCE.sdpToJson(new SessionDescription(SessionDescription.Type.OFFER, "v=0 offer"), gson, "sender"), false);
        // The first party parses the raw message it was handed, in the same way as
        // ProtocolJsonTest.
        SessionDescription offer = WebSocketJsonParser.INSTANCE.parseSessionDescription((WebSocketMessage) next("onRemoteDescription")[1]);
        assertEquals(SessionDescription.Type.OFFER, offer.type);
        assertEquals("v=0 offer", offer.description);
        client.sendSdp(new SessionDescription(SessionDescription.Type.ANSWER, "v=0 answer"), "sender");
        assertEquals("answer", otherGets("new_description").getAsJsonObject("sdp").get("type").getAsString());
        client.sendLocalIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 1 127.0.0.1 9 typ host", null), "sender");
        assertEquals("candidate:1 1 udp 1 127.0.0.1 9 typ host", otherGets("new_ice_candidate").getAsJsonObject("candidate").get("candidate").getAsString());
        // The end-of-candidates marker is relayed too, and arrives at the first party as
        // onRemoteIceCandidate.
        ws.sendJson(WebSocketJsonParser.INSTANCE.localCandidateToJson(new IceCandidate(null, null, null, true), gson, "sender"), false);
        Object[] candidate = next("onRemoteIceCandidate");
        assertEquals(true, WebSocketJsonParser.INSTANCE.parseRemoteIceCandidateWrapper((WebSocketMessage) candidate[1]).getCompleted());
        // 1000 is the WebSocket normal-closure code.
        ws.closeSocketChannel(1000);
    }

    @Test
    public void aWrongSignatureIsRefusedAndSoIsItsJoin() throws Exception {
        client.sendApiAuthRequest(1);
        callback();
        client.sendApiAuth(CLIENT_ID, sign("another token"), 2);
        // A signature over the wrong token is refused as invalid credentials, and a join sent
        // after that refusal is refused in the same way.
        assertTrue(callback().getError().isInvalidCredentials());
        client.joinRoom(code("5102"), 3);
        assertTrue(callback().getError().isInvalidCredentials());
    }

    @Test
    public void anInvalidCodeDoesNotExist() throws Exception {
        authorize();
        // A code made of letters, a dash and an underscore makes the server report that it does
        // not exist, rather than answering through onCallback.
        client.joinRoom(code("no-such_code"), 3);
        next("onReservedCodeNonExist");
    }

    @Test
    public void anOlderProtocolIsOutdatedAndOneTooOldUnsupported() throws Exception {
        // The stub's version bounds are changed while it runs, and the finally block puts back 1.7
        // and 1.0 so that later tests see the defaults.
        Map<String, String> settings = SignalingServer.settings();
        try {
            settings.put("latestVersion", "1.8");
            client.sendApiAuthRequest(1);
            // With the latest version raised to 1.8, the client's version counts as outdated, yet
            // the auth request still gets a token.
            next("onOutdatedVersion");
            assertNotNull(callback().getResult());
            // A fresh client is taken before the second check. Raising the oldest version to 1.8
            // then makes the same version unsupported.
            setUp();
            settings.put("oldestVersion", "1.8");
            client.sendApiAuthRequest(1);
            next("onUnsupportedVersion");
        } finally {
            settings.put("latestVersion", "1.7");
            settings.put("oldestVersion", "1.0");
        }
    }

    @Test
    public void aDroppedSocketIsReportedAndReconnectingRestoresTheCall() throws Exception {
        authorize();
        client.joinRoom(code("5103"), 3);
        callback();
        WebSocketClient ws = otherJoins("5103");
        next("onConnectedToRoom");
        client.sendGetStatus(4);
        // The status reply's id names this party's place in the call, and the reconnect uses it.
        String id = (String) ((Map<?, ?>) callback().getResult()).get("id");

        // cancel() drops the socket abruptly, without a close handshake, so the client reports
        // onChannelError and the other party hears broken_connection with the same id.
        client.getWebSocket().cancel();
        next("onChannelError");
        // the client lets go of the dead socket just after it reports the error
        while (client.getWebSocket() != null) Thread.sleep(10);
        assertEquals(id, otherGets("broken_connection").get("id").getAsString());
        // The reconnect sends the saved id with call_id 5, and the other party is told
        // "reconnected" for that id.
        client.sendSocketReconnect(new ReconnectParameters(id, 5));
        assertNull(callback().getError());
        assertEquals(id, otherGets("reconnected").get("id").getAsString());
        // The restart handshake: the client sends restart, the other party answers with
        // restart-ready, and the client gets onRestart with false as its second argument.
        client.sendRestart("sender");
        otherGets("restart");
        ws.sendJson(WebSocketJsonParser.INSTANCE.restartReadyJson(gson, "sender"), false);
        assertEquals(false, next("onRestart")[2]);
        ws.closeSocketChannel(1000);
    }
}

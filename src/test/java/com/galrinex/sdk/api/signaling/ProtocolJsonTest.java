/*
 * Checks the JSON that WebSocketJsonParser writes for each outgoing signalling request, and what
 * it reads back from incoming messages. Outgoing cases call the parser's builders with a plain
 * Gson and compare the result with the expected text. Incoming cases first pass the raw text
 * through incoming(), which decodes it to a WebSocketMessage with Gson and fills in a missing
 * channel before the parser reads it.
 */
package com.galrinex.sdk.api.signaling;

import com.galrinex.sdk.model.connection.CallConnectionParameters;
import com.galrinex.sdk.model.connection.SignalingParameters;
import com.galrinex.sdk.model.request.IceCandidateWrapper;
import com.galrinex.sdk.model.response.WebSocketMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.webrtc.SessionDescription;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The signalling messages as the SDK writes and reads them (its own parser and Gson). */
public class ProtocolJsonTest {
    private final Gson gson = new Gson();
    private final WebSocketJsonParser parser = WebSocketJsonParser.INSTANCE;

    /**
     * Both sides are parsed to JsonElement trees before comparing, so key order and whitespace
     * don't matter, but a string that is not valid JSON fails in parseString rather than in the
     * assertion.
     */
    private static void assertJson(String expected, String actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    private WebSocketMessage incoming(String json) {
        // as GalrinexClientImpl.onMessage reads it: a message without channel is the sender's
        WebSocketMessage message = gson.fromJson(json, WebSocketMessage.class);
        // Only an absent channel is replaced, so a message that names its channel keeps it; the
        // room-parameters test relies on this default to get "sender" back.
        if (message.getChannel() == null) message.setChannel("sender");
        return message;
    }

    @Test
    public void requestsCarryTheirTypeAndFields() {
        HashMap<String, Integer> codecs = new HashMap<>();
        codecs.put("VP8", 1);
        codecs.put("H264", 0);
        // The code "AbC123" is expected in lower case as "abc123". With an empty push token no
        // "push" field is written, while the next case with token "t0" adds
        // {"type":"gcm","token":"t0"}.
        assertJson("{\"type\":\"join\",\"code\":\"abc123\",\"call_id\":7,\"videocodecs\":{\"VP8\":1,\"H264\":0}}",
                parser.joinJson(gson, new CallConnectionParameters("AbC123", "", "", "", ""), 7, codecs));
        assertJson("{\"type\":\"join\",\"code\":\"abc123\",\"call_id\":7,\"videocodecs\":{\"VP8\":1,\"H264\":0},"
                        + "\"push\":{\"type\":\"gcm\",\"token\":\"t0\"}}",
                parser.joinJson(gson, new CallConnectionParameters("AbC123", "t0", "", "", ""), 7, codecs));
        assertJson("{\"type\":\"api_auth_request\",\"call_id\":1}", parser.apiAuthRequestJson(gson, 1));
        // The signature is expected exactly as given, so characters such as "+", "/" and "=" are
        // not altered on the way out.
        assertJson("{\"type\":\"api_auth\",\"clientId\":\"c1\",\"signature\":\"s+/=\",\"call_id\":2}",
                parser.apiAuthJson(gson, "c1", "s+/=", 2));
        assertJson("{\"type\":\"new_description\",\"sdp\":{\"type\":\"offer\",\"sdp\":\"v=0\"},\"channel\":\"sender\"}",
                parser.sdpToJson(new SessionDescription(SessionDescription.Type.OFFER, "v=0"), gson, "sender"));
        // A full candidate carries no "completed" key, so its null completed flag is left out of
        // the JSON.
        assertJson("{\"type\":\"new_ice_candidate\",\"candidate\":{\"sdpMid\":\"0\",\"sdpMLineIndex\":0,\"candidate\":\"candidate:1\"},\"channel\":\"sender\"}",
                parser.localCandidateToJson(new com.galrinex.sdk.model.request.IceCandidate("0", 0, "candidate:1", null), gson, "sender"));
        // The end-of-candidates form is the reverse: with the three candidate fields null, only
        // {"completed":true} is written.
        assertJson("{\"type\":\"new_ice_candidate\",\"candidate\":{\"completed\":true},\"channel\":\"sender\"}",
                parser.localCandidateToJson(new com.galrinex.sdk.model.request.IceCandidate(null, null, null, true), gson, "sender"));
        assertJson("{\"type\":\"start_recording\",\"call_id\":4,\"layout\":\"tiled\"}", parser.startRecordingJson(gson, 4, "tiled"));
        assertJson("{\"type\":\"reconnect\",\"id\":\"p1\",\"call_id\":5}", parser.reconnectJson(gson, "p1", 5));
        assertJson("{\"type\":\"hangup\",\"call_id\":6}", parser.hangupJson(gson, 6));
        // Mute state and chat messages carry neither a call_id nor a channel.
        assertJson("{\"type\":\"set_mute_state\",\"muted\":true}", parser.setMuteStateJson(gson, true));
        assertJson("{\"type\":\"restart\",\"channel\":\"sender\"}", parser.restartJson(gson, "sender"));
        assertJson("{\"type\":\"message\",\"message\":\"hi\"}", parser.chatMessageToJson("hi", gson));
    }

    @Test
    public void roomParametersTakeDefaultsForAbsentFields() {
        // The message gives only a STUN url and partyOrder. The missing username is expected to
        // read as "" and the missing protocol version as "1.0", and the "url" key lands in the
        // server's uri field.
        SignalingParameters params = parser.parseRoomParameters(incoming(
                "{\"type\":\"callee_found\",\"ice_servers\":[{\"url\":\"stun:127.0.0.1:3478\"}],\"partyOrder\":2}"),
                true, "ws://x", false);
        assertEquals("sender", params.getChannel());
        assertEquals("stun:127.0.0.1:3478", params.getIceServers().get(0).uri);
        assertEquals("", params.getIceServers().get(0).username);
        assertEquals("1.0", params.getProtocolVersion());
        assertEquals(2, params.getPartyOrder());
        // The initiator flag is asserted true for this call, whose second argument is true.
        assertTrue(params.getInitiator());
    }

    @Test
    public void remoteDescriptionsAndCandidatesAreRead() {
        SessionDescription sdp = parser.parseSessionDescription(incoming(
                "{\"type\":\"new_description\",\"sdp\":{\"type\":\"answer\",\"sdp\":\"v=0\\r\\n\"}}"));
        assertEquals(SessionDescription.Type.ANSWER, sdp.type);
        assertEquals("v=0\r\n", sdp.description);

        IceCandidateWrapper candidate = parser.parseRemoteIceCandidateWrapper(incoming(
                "{\"type\":\"new_ice_candidate\",\"candidate\":{\"sdpMid\":\"1\",\"candidate\":\"candidate:9 1 udp 1 127.0.0.1 5000 typ host\"}}"));
        // The candidate has no sdpMLineIndex, and it reads as 0.
        assertEquals(0, candidate.getIceCandidate().sdpMLineIndex);
        assertEquals("1", candidate.getIceCandidate().sdpMid);

        IceCandidateWrapper end = parser.parseRemoteIceCandidateWrapper(incoming(
                "{\"type\":\"new_ice_candidate\",\"candidate\":{\"completed\":true}}"));
        // A completed-only candidate comes back with Boolean.TRUE as its completed flag.
        assertEquals(Boolean.TRUE, end.getCompleted());
    }
}

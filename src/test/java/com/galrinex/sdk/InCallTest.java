/*
 * Runs whole calls end to end: each test starts the call screen through the SDK's Builder as an
 * app would, against the signaling server that setUp starts once, and plays the other side with a
 * Peer. A Peer is its own WebSocket plus an org.webrtc peer connection that answers the server's
 * messages. until drives everything, moving the Rx TestScheduler, the Robolectric main looper and
 * real time together in 20 ms steps until a condition holds or 15 s pass. The listener records SDK
 * callbacks in said and ended and answers token requests with an HMAC signature. tearDown closes
 * the call screen, every Peer and the Rx hook.
 */
package com.galrinex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrinex.sdk.api.signaling.GalrinexClientImpl;
import com.galrinex.sdk.model.CallEndReason;
import com.galrinex.sdk.ui.FitRatioVideoRenderer;
import com.galrinex.sdk.ui.CallActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubs.signaling.SignalingServer;

import static android.os.Looper.getMainLooper;
import static com.galrinex.sdk.model.ConstantsKt.serverUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs inside a call, through the call screen as the app starts it, against the signaling
 * stand-in (run in a private network namespace, README). The other party is a second socket with a
 * peer connection of the org.webrtc stand-in, as the other app's call screen would have; the two
 * connect only when offer, answer and candidates really went through the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InCallTest {
    /**
     * Used by the builder, by every Peer's api_auth and by the pro-account list, so the SDK and
     * the peers authorize as the same client.
     */
    private static final String CLIENT_ID = "YOUR_GALRINEX_CLIENT_ID";
    private final Context context = RuntimeEnvironment.getApplication();
    /** Time of the SDK's Rx timers (call duration, keep-alive), moved by the test. */
    private final TestScheduler rx = new TestScheduler();
    /**
     * Callbacks written as strings such as "init 7011" or "recording true false". Tests match
     * these exact strings, so the formats here must not change without them.
     */
    private final List<String> said = new CopyOnWriteArrayList<>();
    /**
     * Every Peer made through peer() is closed in tearDown.
     */
    private final List<Peer> peers = new ArrayList<>();
    private Activity host;
    private ActivityController<CallActivity> call;
    private CallActivity activity;
    private Intent ended;
    /**
     * When true, the listener signs a changed token, so the server sees a wrong signature and
     * refuses with INVALID_CREDENTIALS.
     */
    private boolean badSignature;
    /** How far the Rx timers move each time the test lets the call run 20 ms: with the clock, unless a test hurries them. */
    private long rxStep = 20;

    private final Galrinex.EventsListener listener = new Galrinex.EventsListener() {
        // Signs the token right away and hands the signature back through authorize, as the app's
        // backend would.
        @Override public void requestToSignApiAuthToken(String token) { Galrinex.Companion.authorize(sign(badSignature ? "x" + token : token)); }
        @Override public void callInit(boolean videoCall, String code) { said.add("init " + code); }
        @Override public void callEstablished(String code) { said.add("established " + code); }
        @Override public void callEnd(Intent data, boolean isInForeground) { ended = data; }
        @Override public void recordingStateChanged(boolean us, boolean them) { said.add("recording " + us + " " + them); }
        @Override public void recordingFilename(String filename) { said.add("file " + filename); }
    };

    @Before
    public void setUp() {
        // The server is shared by all tests. Tests that change its settings or pro accounts put
        // them back in finally blocks.
        SignalingServer.startOnce();
        // Every computation scheduler becomes the test scheduler, so duration and keep-alive
        // timers only move when until or a test advances them.
        RxJavaHooks.setOnComputationScheduler(s -> rx);
        // Gives any data source media info, so the ringing tone can be prepared and played; the
        // first test checks isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        info.signatures = new Signature[] {new Signature("0a1b2c3d")};
    }

    @After
    public void tearDown() {
        closeCall();
        for (Peer peer : peers) peer.close();
        // Drains work posted while closing, before the Rx hook is reset.
        shadowOf(getMainLooper()).idle();
        // Puts back the real schedulers, so timers in later test classes run on their own.
        RxJavaHooks.reset();
    }

    /** What the app's backend answers to requestToSignApiAuthToken. */
    static String sign(String token) {
        try {
            // HMAC-SHA256 of the token's UTF-8 bytes, Base64 encoded. Peer uses the same method
            // for its api_auth, so both sides sign alike.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("vmcare-stub-signing-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeCall() {
        // Skipped once the screen has already destroyed itself, so the controller does not destroy
        // it twice.
        if (call != null && !activity.isDestroyed()) call.pause().stop().destroy();
    }

    /** Starts the call screen as the app does. */
    private void start(String code, boolean video) {
        // Tests that start several calls (endOf, the refusals test) leave no earlier screen open.
        closeCall();
        assertEquals(Galrinex.GRV_INIT_OK, new Galrinex.Builder(host).callCode(code).videoCall(video).clientId(CLIENT_ID)
                .requestCode(1).eventsListener(listener).build());
        // Launches the intent the builder started for result on the host.
        call = Robolectric.buildActivity(CallActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        activity = call.get();
    }

    /** Runs the main looper (its clock along with the real one) until the condition holds. */
    private void until(String what, BooleanSupplier condition) {
        // Real-time limit of 15 s; the error names what never happened.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what);
            // Each pass moves Rx by rxStep and the looper by 20 ms, then sleeps 20 ms of real time
            // so socket threads and the server can answer.
            rx.advanceTimeBy(rxStep, TimeUnit.MILLISECONDS);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Searches the view tree depth first for a TextView with exactly this text. isShown also needs
     * every ancestor visible, so text on a hidden chat screen does not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Waits until the preview renders frames of this width (upright): ours or the peer's. */
    private void previewShows(int width) {
        // seen is 0 at first, -1 while a listener waits, and otherwise the width of the last frame
        // reported.
        FitRatioVideoRenderer preview = (FitRatioVideoRenderer) view(R.id.video_surface_renderer);
        AtomicInteger seen = new AtomicInteger();
        until("frames " + width + " wide in the preview", () -> {
            if (seen.get() == width) return true;
            // A listener is added on the first check and again after each frame of the wrong
            // width. Example for 720: 0 becomes -1 and a listener is added; a 480 frame sets 480;
            // the next check finds 480 ≠ 720, resets to -1 and adds another; a 720 frame then ends
            // the wait.
            if (seen.getAndSet(-1) != -1) preview.addFrameListener(frame -> seen.set(frame.getWidth()), 1f);
            return false;
        });
    }

    /** Taps a call control; the controls are shown first when they hid themselves. */
    private void tap(int id) {
        // The controls fade out on their own; a tap on the call shows them, and the click waits
        // until they are fully opaque.
        if (view(R.id.actions_layout).getAlpha() != 1f) {
            view(R.id.call_frame).performClick();
            until("controls shown", () -> view(R.id.actions_layout).getAlpha() == 1f);
        }
        // performClick returns true only when a click listener is set, so this also checks the
        // control is wired.
        assertTrue(view(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    private Peer peer(String code, String authToken, boolean video) {
        Peer peer = new Peer(code, authToken, video);
        peers.add(peer);
        return peer;
    }

    private void connected(Peer peer) {
        // Needs both the SDK's own ICE flag and the peer's ICE state, since either side can
        // connect first.
        until("the call", () -> CallActivity.Companion.getIceConnected() && peer.ice == PeerConnection.IceConnectionState.CONNECTED);
    }

    @Test
    public void aDirectCodeRingsThenAVideoCallConnectsAndItsControlsReachThePeer() {
        // The owner logs in with an auth token instead of the API handshake; pong confirms the
        // login, so the direct code has an owner online before the call starts.
        Peer owner = peer("@drmehta", "token-drmehta", true);
        until("login", () -> owner.got("pong") != null);
        start("@drmehta", true);
        // The ringing tone plays while the server rings the owner.
        until("ringing", () -> activity.getMediaPlayer() != null && activity.getMediaPlayer().isPlaying());
        until("the owner rung", () -> owner.got("ring") != null);
        // The owner answers by joining its own code.
        owner.send("join", "code", "@drmehta", "call_id", 3);
        connected(owner);
        assertTrue(said.contains("init @drmehta") && said.contains("established @drmehta"));
        // The ringing tone stops once the call connects.
        assertFalse(activity.getMediaPlayer().isPlaying());
        // a video call: the peer gets our camera, the front one first
        until("our video", () -> owner.frame != null && owner.frame.rotationDegree == 270);

        tap(R.id.button_disable_microphone);
        // Muting reaches the peer as set_mute_state with muted true, and the button shows it as
        // activated.
        until("mute told", () -> owner.got("set_mute_state") != null);
        assertTrue(owner.got("set_mute_state").get("muted").getAsBoolean());
        assertTrue(view(R.id.button_disable_microphone).isActivated());

        tap(R.id.controlbar_switch_camera);
        // After the switch, frames arrive with rotation 90, which the test takes as the back
        // camera.
        until("back camera", () -> owner.frame.rotationDegree == 90);

        // layouts: the preview shows us (1280x720 upright is 720 wide) until tapped, then the peer
        // (640x480 upright); a tap on the call hides the controls, another shows them
        previewShows(720);
        assertTrue(view(R.id.video_surface_renderer_frame).performClick());
        previewShows(480);
        view(R.id.call_frame).performClick();
        // Hiding makes the controls INVISIBLE; showing them is checked by alpha, because they fade
        // back in.
        until("fullscreen", () -> view(R.id.actions_layout).getVisibility() == View.INVISIBLE);
        view(R.id.call_frame).performClick();
        until("controls", () -> view(R.id.actions_layout).getAlpha() == 1f);

        tap(R.id.button_disable_video_call);
        // Turning the camera off negotiates again: the peer's new stream has no video track, and
        // ICE has to reconnect before the call goes on.
        until("camera off", () -> owner.remote.videoTracks.isEmpty() && owner.ice == PeerConnection.IceConnectionState.CONNECTED);
        assertTrue(view(R.id.button_disable_video_call).isActivated());
        assertEquals(View.GONE, view(R.id.controlbar_switch_camera).getVisibility());
        assertFalse(view(R.id.video_surface_renderer).isShown());
        // Cleared so that only a frame arriving after the camera is back on ends the next wait.
        owner.frame = null;
        tap(R.id.button_disable_video_call);
        until("camera on", () -> owner.frame != null && owner.ice == PeerConnection.IceConnectionState.CONNECTED);
        previewShows(720);
        until("our preview", () -> view(R.id.video_surface_renderer).isShown());

        // recording is for pro accounts only: the server refuses, the app learns nobody records
        Galrinex.Companion.toggleRecording(true, Galrinex.GRV_LAYOUT_MAXIMIZED);
        until("refused", () -> said.contains("recording false false"));
        // The refused recording never reports a file name.
        assertFalse(said.stream().anyMatch(s -> s.startsWith("file")));

        rx.advanceTimeBy(3, TimeUnit.SECONDS);
        // A hangup from the peer ends the call with REMOTE_HANGUP.
        owner.send("hangup", "call_id", 9);
        until("the end", () -> ended != null);
        assertEquals(CallEndReason.REMOTE_HANGUP, ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON));
        assertEquals("@drmehta", ended.getStringExtra(Galrinex.GRV_RES_CALL_CODE));
        assertTrue(ended.getIntExtra(Galrinex.GRV_RES_CALL_DURATION, -1) >= 3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAudioCallWaitsInItsRoomThenChatsLocksAndHangsUpWithItsButton() {
        start("7011", false);
        // The screen shows the waiting text while our side is alone in room 7011.
        until("waiting", () -> text(R.id.basic_waiting_progress_text).equals(context.getString(R.string.grv_call_activity_progress_waiting_text)));
        // The peer joins with the API handshake and a camera, but we offered no video.
        Peer peer = peer("7011", null, true);
        connected(peer);
        // audio only: no camera offered, the earpiece until the speaker is chosen
        assertTrue(peer.remote.videoTracks.isEmpty());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        tap(R.id.controlbar_speaker);
        assertTrue(audio.isSpeakerphoneOn());

        // A chat message from the peer lights the unread marker until the chat is opened.
        peer.send("message", "message", "Good morning, doctor");
        until("unread chat", () -> view(R.id.button_chat_pulse).getVisibility() == View.VISIBLE);
        tap(R.id.button_chat);
        until("the message shown", () -> shows(activity.getWindow().getDecorView(), "Good morning, doctor"));
        ((TextView) view(R.id.chat_screen_message_input)).setText("Hello");
        assertTrue(view(R.id.chat_screen_send_btn).performClick());
        until("our message", () -> peer.got("message") != null);
        assertEquals("Hello", peer.got("message").get("message").getAsString());

        // the app locks the room: both sides learn it and nobody else gets in
        Galrinex.Companion.toggleRoomLock(true);
        until("locked", () -> peer.got("room_locked") != null);
        Peer third = peer("7011", null, false);
        // The third peer is turned away with busy, which shows the lock reached the server.
        until("busy", () -> third.got("busy") != null);

        tap(R.id.button_call_disconnect);
        until("the end", () -> ended != null);
        assertEquals(CallEndReason.HANGUP, ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON));
        assertEquals("7011", ended.getStringExtra(Galrinex.GRV_RES_CALL_CODE));
        // Only our own message counts as sent; the peer's message does not.
        assertEquals(1, ended.getIntExtra(Galrinex.GRV_RES_MESSAGES_SENT, -1));
        // The Intent given to callEnd is the same object set as the activity's result.
        assertSame(ended, shadowOf(activity).getResultIntent());
        until("the peer told", () -> peer.got("end") != null);
    }

    @Test
    public void recordingOnAProAccountTellsTheAppWhoRecordsInWhichLayout() {
        // Recording is offered only to pro clients, so this client is added here and removed in
        // finally.
        SignalingServer.proAccounts().add(CLIENT_ID);
        try {
            Peer peer = peer("7012", null, false);
            // A callback for call_id 3 answers the peer's join, so the room exists before we
            // start.
            until("the peer waits", () -> peer.got("callback") != null && peer.got("callback").get("call_id").getAsInt() == 3);
            start("7012", false);
            connected(peer);
            // The test waits until the call fragment knows its own channel before it asks to
            // record.
            until("our id", () -> !activity.getCallFragment().getOwnChannel$vmcare().isEmpty());
            assertEquals(View.VISIBLE, view(R.id.controlbar_recording_holder_wrapper).getVisibility());

            Galrinex.Companion.toggleRecording(true, Galrinex.GRV_LAYOUT_TILED);
            until("recording", () -> said.contains("recording true false"));
            // The file name is the code, two numbers and the layout: for example
            // 7012_..._tiled.mp4 for a tiled recording.
            assertTrue(said.stream().anyMatch(s -> s.matches("file 7012_\\d+_\\d+_tiled\\.mp4")));
            assertEquals(View.VISIBLE, view(R.id.call_recording_indicator).getVisibility());
            // The peer starts its own recording in the focusing layout, so both flags become true.
            peer.send("start_recording", "call_id", 4, "layout", "focusing");
            until("both record", () -> said.contains("recording true true"));
            // The recording control stops only our recording; the peer keeps recording.
            tap(R.id.controlbar_recording_holder_wrapper);
            until("we stopped", () -> said.contains("recording false true"));
        } finally {
            SignalingServer.proAccounts().remove(CLIENT_ID);
        }
    }

    @Test
    public void whenNobodyAnswersTheCallerLeavesAMessage() {
        start("7013", true);
        until("waiting", () -> text(R.id.basic_waiting_progress_text).equals(context.getString(R.string.grv_call_activity_progress_waiting_text)));
        tap(R.id.button_call_disconnect);
        // A hangup while nobody has answered opens the leave-message form instead of ending the
        // call.
        until("the form", () -> view(R.id.leave_message) != null);
        assertEquals(context.getString(R.string.grv_leave_message_no_answer, context.getString(R.string.grv_leave_message_callee)),
                text(R.id.leave_message_title));
        ((TextView) view(R.id.leave_message_contact)).setText("patient@example.org");
        ((TextView) view(R.id.leave_message_text)).setText("Please call me back");
        view(R.id.leave_message_send).performClick();
        until("the end", () -> ended != null);
        // The result names the code the message was left for, and the reason is still HANGUP.
        assertEquals("7013", ended.getStringExtra(Galrinex.GRV_RES_LEFT_MESSAGE_TO));
        assertEquals(CallEndReason.HANGUP, ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON));
    }

    @Test
    public void aDroppedSocketIsReconnectedAndTheCallGoesOn() {
        Peer peer = peer("7014", null, false);
        until("the peer waits", () -> peer.got("callback") != null && peer.got("callback").get("call_id").getAsInt() == 3);
        start("7014", false);
        connected(peer);
        until("our id", () -> !activity.getCallFragment().getOwnChannel$vmcare().isEmpty());

        // Cancels the SDK's socket without a close handshake, as a dropped network would.
        GalrinexClientImpl.Companion.getWebSocketClient$vmcare().getWebSocket().cancel();
        until("reconnecting shown", () -> view(R.id.call_reconnection_warning_holder).getVisibility() == View.VISIBLE
                && text(R.id.call_reconnection_warning).equals(context.getString(R.string.grv_local_reconnecting)));
        // The server tells the peer our side broke off.
        assertNotNull(peer.got("broken_connection"));
        until("reconnected", () -> peer.got("reconnected") != null
                && view(R.id.call_reconnection_warning_holder).getVisibility() == View.INVISIBLE);
        peer.send("message", "message", "Still there?");
        until("chat again", () -> view(R.id.button_chat_pulse).getVisibility() == View.VISIBLE);
        // The drop and reconnect never ended the call.
        assertNull(ended);
    }

    @Test
    public void keepAlivePingsHoldTheSocketOpenPastTheServersIdleTimeout() {
        // The server drops a socket idle for 1 s.
        SignalingServer.settings().put("idleSeconds", "1");
        try {
            // Each 20 ms step moves the keep-alive timer 5 s, so pings go out well within the idle
            // timeout.
            rxStep = 5000;
            start("7015", true);
            until("waiting", () -> text(R.id.basic_waiting_progress_text).equals(context.getString(R.string.grv_call_activity_progress_waiting_text)));
            long end = System.currentTimeMillis() + 3000;
            // Three seconds of real time, three times the idle timeout; a call still open
            // afterwards shows the pings kept the socket alive.
            until("3 s", () -> System.currentTimeMillis() > end);
            assertNull(ended);
        } finally {
            SignalingServer.settings().put("idleSeconds", "60");
        }
    }

    @Test
    public void anOutdatedProtocolIsWarnedOfAndUpdateOpensTheStoreAnUnsupportedOneEndsTheCall() {
        Map<String, String> settings = SignalingServer.settings();
        // With a newer latest version on the server, the SDK warns in a dialog; its positive
        // button ends the call and opens the store page of the host package.
        settings.put("latestVersion", "1.8");
        try {
            start("7016", true);
            until("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until("the end", () -> ended != null);
            assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

            ended = null;
            // With the oldest supported version raised to 1.8, the call ends at once with
            // OUTDATED_PROTOCOL and no dialog.
            settings.put("oldestVersion", "1.8");
            start("7017", true);
            until("the end", () -> ended != null);
            assertEquals(CallEndReason.OUTDATED_PROTOCOL, ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON));
        } finally {
            // Puts back the server's versions for later tests.
            settings.put("latestVersion", "1.7");
            settings.put("oldestVersion", "1.0");
        }
    }

    @Test
    public void refusalsEndTheCallWithTheirReason() {
        badSignature = true;
        assertEquals(CallEndReason.INVALID_CREDENTIALS, endOf("7018"));
        badSignature = false;
        assertEquals(CallEndReason.NONEXISTENT_CODE, endOf("@nobody"));
        // Two peers with the same code fill the room, so the call started next finds the line
        // busy.
        Peer a = peer("7019", null, false), b = peer("7019", null, false);
        until("a full room", () -> a.ice == PeerConnection.IceConnectionState.CONNECTED);
        assertEquals(CallEndReason.LINE_BUSY, endOf("7019"));
        // a direct code whose owner is offline: a message may be left, or not
        start("@asha", true);
        until("the form", () -> view(R.id.leave_message) != null);
        // An owner who is offline gets the unavailable title instead of the no-answer one.
        assertEquals(context.getString(R.string.grv_leave_message_unavailable, context.getString(R.string.grv_leave_message_callee)),
                text(R.id.leave_message_title));
        view(R.id.leave_message_close).performClick();
        until("the end", () -> ended != null);
        // Closing the form without sending ends the call with UNREACHABLE.
        assertEquals(CallEndReason.UNREACHABLE, ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON));
    }

    private CallEndReason endOf(String code) {
        // Cleared before and after, so each caller's wait needs a new result and later tests start
        // clean.
        ended = null;
        start(code, true);
        until("the end", () -> ended != null);
        CallEndReason reason = (CallEndReason) ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON);
        ended = null;
        return reason;
    }

    /**
     * The other party: its own socket to the stand-in (API-authorized, or logged in as the owner of
     * a direct code) and a peer connection with its own microphone and camera.
     */
    final class Peer extends WebSocketListener implements PeerConnection.Observer, SdpObserver {
        /**
         * Every parsed server message in order of arrival; got scans it from the newest.
         */
        final List<JsonObject> messages = new CopyOnWriteArrayList<>();
        final String code;
        final PeerConnectionFactory factory;
        final MediaStream stream;
        final VideoCapturer camera;
        final WebSocket ws;
        /**
         * Replaced whenever a negotiation starts over.
         */
        volatile PeerConnection pc;
        volatile PeerConnection.IceConnectionState ice;
        /** Our stream as the peer receives it, and the last frame of our camera. */
        volatile MediaStream remote;
        volatile VideoRenderer.I420Frame frame;

        Peer(String code, String authToken, boolean video) {
            this.code = code;
            // Both factory and connection come from the library's initialized factory. The audio
            // track is always added; a camera capturing 640x480 at 30 fps only when video is asked
            // for.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
            factory = new PeerConnectionFactory(new PeerConnectionFactory.Options());
            stream = factory.createLocalMediaStream("PEER");
            stream.addTrack(factory.createAudioTrack("PEERa0", factory.createAudioSource(new MediaConstraints())));
            Camera1Enumerator cameras = new Camera1Enumerator(false);
            // The first camera the enumerator lists.
            camera = video ? cameras.createCapturer(cameras.getDeviceNames()[0], null) : null;
            if (camera != null) {
                stream.addTrack(factory.createVideoTrack("PEERv0", factory.createVideoSource(camera)));
                camera.startCapture(640, 480, 30);
            }
            // This object listens to its own socket, so server messages reach onMessage.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(serverUrl()).build(), this);
            // With a token it logs in and pings; without one it starts the API handshake with
            // call_id 1, which onMessage carries on.
            if (authToken != null) {
                send("login", "authToken", authToken);
                send("ping", "id", 1);
            } else {
                send("api_auth_request", "call_id", 1);
            }
        }

        /**
         * fields are name/value pairs. A JsonObject value is nested, Numbers and Booleans keep
         * their type, and any other value is cast to String.
         */
        void send(String type, Object... fields) {
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] instanceof JsonObject) m.add((String) fields[i], (JsonObject) fields[i + 1]);
                else if (fields[i + 1] instanceof Number) m.addProperty((String) fields[i], (Number) fields[i + 1]);
                else if (fields[i + 1] instanceof Boolean) m.addProperty((String) fields[i], (Boolean) fields[i + 1]);
                else m.addProperty((String) fields[i], (String) fields[i + 1]);
            }
            ws.send(m.toString());
        }

        /** The last message of a type the peer got, or null. */
        JsonObject got(String type) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).get("type").getAsString().equals(type)) return messages.get(i);
            }
            return null;
        }

        /**
         * Hangs up first so the server frees the room, then closes the socket with the normal code
         * 1000 and releases the media objects, the factory last.
         */
        void close() {
            send("hangup", "call_id", 99);
            ws.close(1000, "Closing channel");
            if (pc != null) pc.dispose();
            if (camera != null) camera.dispose();
            factory.dispose();
        }

        /**
         * Every negotiation starts on a fresh connection with no ICE servers, carrying this peer's
         * stream.
         */
        private void newPeerConnection() {
            if (pc != null) pc.dispose();
            pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new MediaConstraints(), this);
            pc.addStream(stream);
        }

        private void offer() {
            MediaConstraints constraints = new MediaConstraints();
            // Asks for video even when this peer has no camera, so the SDK's video can still
            // arrive.
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            pc.createOffer(this, constraints);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            messages.add(m);
            switch (m.get("type").getAsString()) {
                case "callback":
                    // The handshake runs in steps by call_id: reply 1 carries the token to sign,
                    // reply 2 accepts the credentials and leads to the join, reply 3 answers the
                    // join.
                    int id = m.get("call_id").getAsInt();
                    if (id == 1) send("api_auth", "clientId", CLIENT_ID, "signature", sign(m.get("result").getAsString()), "call_id", 2);
                    if (id == 2 && code != null) send("join", "code", code, "call_id", 3);
                    break;
                // When the server matches this peer with the SDK, or the SDK is ready to restart,
                // this side makes the offer.
                case "callee_found":
                case "restart_ready":
                    newPeerConnection();
                    offer();
                    break;
                // Here the SDK makes the offer; this side only gets a connection ready for it.
                case "caller_joined":
                    newPeerConnection();
                    break;
                // Starting over: this side makes a new connection and tells the SDK to offer
                // again.
                case "restart":
                    newPeerConnection();
                    send("restart_ready", "channel", "sender");
                    break;
                case "new_description":
                    JsonObject sdp = m.getAsJsonObject("sdp");
                    pc.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.fromCanonicalForm(
                            sdp.get("type").getAsString()), sdp.get("sdp").getAsString()));
                    break;
                case "new_ice_candidate":
                    JsonObject c = m.getAsJsonObject("candidate");
                    // Entries without a candidate field are skipped.
                    if (c.has("candidate")) pc.addIceCandidate(new IceCandidate(c.get("sdpMid").getAsString(),
                            c.get("sdpMLineIndex").getAsInt(), c.get("candidate").getAsString()));
                    break;
                default:
            }
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // Used for both the offer and the answer; the description goes out on the sender
            // channel.
            pc.setLocalDescription(this, sdp);
            JsonObject description = new JsonObject();
            description.addProperty("type", sdp.type.canonicalForm());
            description.addProperty("sdp", sdp.description);
            send("new_description", "sdp", description, "channel", "sender");
        }

        @Override
        public void onSetSuccess() {
            // Answers only after a remote offer, so setting our own description or a remote answer
            // starts nothing more.
            if (pc.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) pc.createAnswer(this, new MediaConstraints());
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            JsonObject c = new JsonObject();
            c.addProperty("sdpMid", candidate.sdpMid);
            c.addProperty("sdpMLineIndex", candidate.sdpMLineIndex);
            c.addProperty("candidate", candidate.sdp);
            send("new_ice_candidate", "candidate", c, "channel", "sender");
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            ice = state;
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Keeps the SDK's stream; its first video track feeds frame, which tests read for
            // rotation and for the camera coming back.
            remote = stream;
            if (!stream.videoTracks.isEmpty()) stream.videoTracks.get(0).addRenderer(new VideoRenderer(f -> frame = f));
        }

        /**
         * Negotiation errors throw instead of being ignored.
         */
        @Override public void onCreateFailure(String error) { throw new AssertionError(error); }
        @Override public void onSetFailure(String error) { throw new AssertionError(error); }
        @Override public void onSignalingChange(PeerConnection.SignalingState state) { }
        @Override public void onIceConnectionReceivingChange(boolean receiving) { }
        @Override public void onIceGatheringChange(PeerConnection.IceGatheringState state) { }
        @Override public void onIceCandidatesRemoved(IceCandidate[] candidates) { }
        @Override public void onRemoveStream(MediaStream stream) { }
        @Override public void onDataChannel(DataChannel channel) { }
        @Override public void onRenegotiationNeeded() { }
        @Override public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) { }
        @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) { }
    }
}

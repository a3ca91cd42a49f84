/*
 * Starts the call screen through the SDK's Builder under Robolectric and checks the rules build
 * applies before starting anything. setUp makes a fresh host Activity and gives its package one
 * signature, so every builder call starts from the same host. The first test takes the intent that
 * build started, launches CallActivity from it and checks its layout, then ends the call through
 * the companion and reads the result the listener saved in ended. tearDown takes any launched call
 * screen through its lifecycle and drains the main looper, so posted work does not run into the
 * next test.
 */
package com.galrinex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrinex.sdk.fragments.CallFragment;
import com.galrinex.sdk.model.CallEndReason;
import com.galrinex.sdk.ui.CallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The call screen as the app starts it, and the rules Galrinex.Builder checks first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallScreenTest {

    /**
     * The plain Activity every builder starts from; started intents are read back from its shadow.
     */
    private Activity host;
    /**
     * Result Intent handed to callEnd, or null until a call has ended.
     */
    private Intent ended;
    /**
     * Set only by the test that launches the call screen, so tearDown skips it in the others.
     */
    private ActivityController<CallActivity> call;

    /**
     * Only callEnd records anything; the other callbacks are empty. A listener must still be set,
     * because build without one throws, as the second test shows.
     */
    private final Galrinex.EventsListener listener = new Galrinex.EventsListener() {
        @Override public void requestToSignApiAuthToken(String token) { }
        @Override public void callInit(boolean videoCall, String code) { }
        @Override public void callEstablished(String code) { }
        @Override public void callEnd(Intent data, boolean isInForeground) { ended = data; }
        @Override public void recordingStateChanged(boolean us, boolean them) { }
        @Override public void recordingFilename(String filename) { }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Fills in the host package's signatures through Robolectric's mutable package info before
        // any builder runs.
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        info.signatures = new Signature[] {new Signature("0a1b2c3d")};
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy undo the setup() lifecycle of the launched call screen.
        if (call != null) call.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every build goes through here as a video call with the listener set, so each test only
     * varies the code and the client id it wants to check.
     */
    private Galrinex.Builder builder(String code, String clientId) {
        return new Galrinex.Builder(host).callCode(code).videoCall(true).clientId(clientId).eventsListener(listener);
    }

    @Test
    public void buildOpensTheCallScreenWithItsLayoutAndEndCallReturnsTheResult() {
        Bundle extras = new Bundle();
        extras.putBoolean(Galrinex.GRV_EXTRA_DISABLE_CHAT, false);
        assertEquals(Galrinex.GRV_INIT_OK, builder(" 1234 ", "client").requestCode(1).otherExtras(extras).build());

        // Read as started for result, because a request code was given.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1234", started.getStringExtra(Galrinex.GRV_RES_CALL_CODE));

        // setup() creates, starts and resumes the screen; idling then runs the work it posted
        // before any view is looked up.
        call = Robolectric.buildActivity(CallActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        CallActivity activity = call.get();
        assertNotNull(activity.findViewById(R.id.call_frame));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_call_disconnect).getVisibility());
        assertNotNull(activity.findViewById(R.id.video_surface_renderer));
        TextView waiting = activity.findViewById(R.id.basic_waiting_progress_text);
        assertEquals(activity.getString(R.string.grv_call_activity_connecting_text), waiting.getText().toString());

        // the app ends the call (unless the socket found no server first): the result carries the
        // code and a CallEndReason, which the app's parseCallExtras casts and switches on
        Galrinex.Companion.endCall();
        ShadowLooper.idleMainLooper();
        // Set by the listener's callEnd, so the result reached the app's callback and not only
        // setResult.
        assertNotNull(ended);
        assertTrue(ended.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON) instanceof CallEndReason);
        assertEquals("1234", ended.getStringExtra(Galrinex.GRV_RES_CALL_CODE));
        // The call never connected, so no seconds were counted and the duration is 0, not the
        // default of -1.
        assertEquals(0, ended.getIntExtra(Galrinex.GRV_RES_CALL_DURATION, -1));
        assertTrue(activity.isFinishing());
        // Once the call is over, toggleAudio returns null.
        assertNull(Galrinex.Companion.toggleAudio(false));
    }

    @Test
    public void buildRejectsMissingCredentialsAndBadCodes() {
        // A client id made only of spaces counts as missing, not as invalid.
        assertEquals(Galrinex.GRV_INIT_MISSING_CLIENT_ID, builder("1234", "  ").build());
        assertEquals(Galrinex.GRV_INIT_MISSING_CALL_CODE, builder("", "client").build());
        // A hyphen makes a non-empty code invalid.
        assertEquals(Galrinex.GRV_INIT_INVALID_CALL_CODE, builder("12-34", "client").build());
        // None of the refused builds started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        try {
            // A missing listener throws instead of returning an init code.
            new Galrinex.Builder(host).callCode("1234").clientId("client").build();
            fail("no events listener");
        } catch (IllegalArgumentException expected) {
        }
        // One leading @ before the code is allowed, but a doubled @ or an @ alone is not.
        assertTrue(Galrinex.Companion.isCodeValid("@abc1"));
        assertTrue(!Galrinex.Companion.isCodeValid("@@abc1"));
        assertTrue(!Galrinex.Companion.isCodeValid("@"));
    }

    @Test
    public void theOlderProtocolVersionComparesItsPartsAsNumbers() {
        // nothing in the SDK calls it yet, so it is asked directly
        CallFragment fragment = new CallFragment();
        // Parts are compared as numbers: 10 > 9, so "1.10" is newer and "1.9" comes back in either
        // order. A string compare would pick "1.10".
        assertEquals("1.9", fragment.getOlderProtocolVersion("1.10", "1.9"));
        assertEquals("1.9", fragment.getOlderProtocolVersion("1.9", "1.10"));
        assertEquals("1.2", fragment.getOlderProtocolVersion("1.2", "1.3"));
    }
}

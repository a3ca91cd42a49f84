/*
 * Drives the app's first screens under Robolectric. A splash activity is built, and its permission
 * request is answered by reading the request intent the shadow recorded and sending back a result
 * intent. The main looper is then advanced past the splash delay, and the next started activity is
 * checked. The helpers answer, start and nextScreen share this pattern. answer must run before the
 * looper is advanced, because no screen follows until every permission is granted. nextScreen
 * skips intents with no component, which are permission requests rather than screens. The intro
 * test calls start() three times, so what one start leaves stored decides where the next one
 * leads.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.utils.VMCareSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash asks for the permissions, then leads to the intro pages on a first run;
 * their sign-in image leads on, and later starts skip them.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Drains tasks still queued on the main looper after each test, so work posted by a test's
     * last action runs within that test.
     */
    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Answers the splash's permission request, as the system's permission screen does. */
    static void answer(Activity splash, int result) {
        Intent request = null;
        // Reads every intent the splash has started so far and keeps the last permission request,
        // so after a denial the repeated request is the one answered.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // no screen follows before every permission is granted
            assertNull(started.getComponent());
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                request = started;
            }
        }
        // Sends back exactly the permission names that were asked for, with one result per name; a
        // request for three permissions gets a three-element array with every entry set to result.
        // If the splash started no request, request is still null and the test stops here with an
        // exception.
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // receiveResult delivers this to the splash as the result of the recorded request; grant
        // or denial travels in the results extra, not in the result code.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The screen a start leads to once every permission is granted and the splash delay passed. */
    private static Intent start() {
        // setup() runs create, start, post-create, resume and visible, so the splash has already
        // made its permission request by the time answer reads it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        // Three seconds of simulated time pass the splash delay; idleFor runs only the tasks due
        // within that span and does not wait in real time.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextScreen(splash);
    }

    /** The next activity started, past the permission requests (intents of the system's screen). */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            // An intent without a component is an implicit one, such as the permission request,
            // and is skipped; null means nothing more was started and is returned as is.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void firstStartAsksForEveryPermissionUntilAllAreGrantedThenShowsTheIntro() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow records the arguments of requestPermissions; assertArrayEquals also checks
        // order, so the request must ask for the whole PERMISSION list in that order.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(VMCareSettings.PERMISSION, first.requestedPermissions);

        answer(splash, PackageManager.PERMISSION_DENIED);
        // Five seconds, longer than the three used after a grant, gives the splash time to ask
        // again after the denial; assertNotSame proves that a new request was recorded.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // asked again
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertArrayEquals(VMCareSettings.PERMISSION, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        answer(splash, PackageManager.PERMISSION_GRANTED);
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the grant, and with no saved login, the first screen started is the intro pages.
        assertEquals(LandingPagesActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void introShowsThreePagesItsSignInLeadsOnAndLaterStartsSkipIt() {
        // The intro is launched with the intent start() returned, so it receives whatever extras
        // the splash put on it.
        LandingPagesActivity intro = Robolectric.buildActivity(LandingPagesActivity.class, start()).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] titles = {intro.getString(R.string.landing_1_title), intro.getString(R.string.landing_2_title), intro.getString(R.string.landing_3_title)};
        // Each page is made current and the looper idled so that its fragment and view exist;
        // exactly one view on that fragment must show that page's title.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            ArrayList<View> title = new ArrayList<>();
            ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView().findViewsWithText(title, titles[page], View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, title.size());
        }

        // The sign-in image is driven by a raw ACTION_UP event at (0, 0) with time 0 rather than
        // by performClick.
        intro.findViewById(R.id.iv_sign_in).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Talk_Visit_Doc_Activity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A later start with no saved login skips the intro and leads straight to the
        // talk-or-visit screen.
        assertEquals(Talk_Visit_Doc_Activity.class.getName(), start().getComponent().getClassName());
        // Once a login is stored, a start leads to the dashboard instead.
        VMCareSettings.saveLoginDetails("u1", "jwt", "Patient", "p@mail.example", "Ravi", "Kumar", "", 0, "secret1", "900");
        assertEquals(DashboardActivity.class.getName(), start().getComponent().getClassName());
    }
}

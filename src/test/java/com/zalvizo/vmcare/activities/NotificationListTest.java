/*
 * Opens the notification list from the dashboard as a doctor and as a patient. It checks the rows,
 * deleting one, clearing all, the read flags on the server, and where the footer leads.
 * slowNetwork holds back background requests by blocking inside a replacement log stream until the
 * network latch is released. This lets the test see the toolbar before any data has arrived. JUnit
 * creates a new instance per test, so each test gets a fresh latch; the after-method counts it
 * down, so no request thread is left blocked. onServer reads the notifications straight from the
 * API to compare the screen with the server's state.
 */
package com.zalvizo.vmcare.activities;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.models.SignInResponse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification list opened from home: the list (marked read on the server once shown),
 * delete one, clear all; and where its footer leads.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
        // A null stream stops Robolectric printing log lines, so later lines no longer reach the
        // blocking printer.
        ShadowLog.stream = null;
        network.countDown();
    }

    private static List<NotificationResponse.Data> onServer(SignInResponse.Data user) throws Exception {
        return ((NotificationResponse) ok(api -> api.callUserNotifications(user.getUserID(), user.getJWT()))).getData();
    }

    /**
     * A network slower than the first frame, as on a phone: requests wait (at the app's
     * interceptor, which logs each one) until let through.
     */
    private final CountDownLatch network = new CountDownLatch(1);

    private void slowNetwork() {
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // Only lines logged off the main thread and mentioning the network check wait;
                // blocking the main thread would stall the looper the test itself drives.
                if (Looper.myLooper() != Looper.getMainLooper() && line.contains("Network available")) {
                    try {
                        network.await();
                    } catch (InterruptedException e) {
                        // println cannot throw checked exceptions, so an interrupted wait is
                        // rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    private static Notification_List_Activity open(SignInResponse.Data user) throws Exception {
        DashboardActivity home = home(user.getuseremail(), "secret1");
        shadowOf(home).clickMenuItem(R.id.action_notification);
        return next(home, Notification_List_Activity.class);
    }

    @Test
    public void doctorReadsDeletesOneAndClearsAll() throws Exception {
        SignInResponse.Data doctor = doctor("Mysore");
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        AppointmentCancel cancel = new AppointmentCancel();
        // A patient booking and then cancelling gives the doctor two notifications, and the first
        // one on the server starts unread.
        cancel.setAppointmentId(book(patient, doctor, practiceOf("Mysore")));
        ok(api -> api.callCancelAppointment(cancel, patient.getJWT()));
        assertFalse(onServer(doctor).get(0).getRead());

        DashboardActivity home = home(doctor.getuseremail(), "secret1");
        // The slowdown is armed only after home is ready, so the requests it holds are the list
        // screen's.
        slowNetwork();
        shadowOf(home).clickMenuItem(R.id.action_notification);
        Notification_List_Activity list = next(home, Notification_List_Activity.class);
        // the first frame shows the menu before the list has come: nothing to clear yet
        MenuItem clearAll = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear_all);
        assertFalse(clearAll.isVisible());
        // Releasing the latch lets the held requests through.
        network.countDown();
        RecyclerView rows = list.findViewById(R.id.rv_spec);
        // Two rows: one for the booking and one for the cancellation.
        await(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
        // the spinner ends with the answer to "mark read"
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Showing the list has marked both notifications read on the server.
        assertTrue(onServer(doctor).get(0).getRead() && onServer(doctor).get(1).getRead());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_message)).getText().toString().startsWith("Ravi Test cancelled the appointment"));
        // The item is looked up again after the data has come; clear-all is visible only once
        // there is something to clear.
        clearAll = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear_all);
        assertTrue(clearAll.isVisible());

        // Deleting the cancellation row removes it on the server too, leaving only the booking
        // notification.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        await(() -> rows.getChildCount() == 1);
        assertEquals(1, onServer(doctor).size());
        assertTrue(onServer(doctor).get(0).getMessage().startsWith("Ravi Test booked"));

        // Clear-all empties both the screen and the server, shows the empty text and hides the
        // item again.
        shadowOf(list).clickMenuItem(R.id.action_clear_all);
        TextView none = list.findViewById(R.id.tv_no_records);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No records found", none.getText().toString());
        assertTrue(onServer(doctor).isEmpty());
        assertFalse(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear_all).isVisible());
    }

    @Test
    public void footerLeadsWhereItsCodeSays() throws Exception {
        Notification_List_Activity list = open(signUp("Doctor", "Mina"));
        TextView none = list.findViewById(R.id.tv_no_records);
        await(() -> none.getVisibility() == View.VISIBLE);
        // the profile request is the patient's only: a doctor gets no endless spinner
        list.findViewById(R.id.ll_footer_profile).performClick();
        // getLatestDialog can be null if no dialog was ever shown, so the check accepts either no
        // dialog or one that is no longer showing.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown != null && shown.isShowing());
        // For a doctor, the footer leads home, to the doctor's appointment list and to document
        // upload.
        list.findViewById(R.id.ll_footer_home).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.ll_footer_calendar).performClick();
        assertEquals(Doctor_Appointment_History_Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.ll_footer_emr).performClick();
        assertEquals(EMR_Docs_Upload_Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        Notification_List_Activity patients = open(signUp("Patient", "Neel"));
        TextView empty = patients.findViewById(R.id.tv_no_records);
        await(() -> empty.getVisibility() == View.VISIBLE);
        // A patient's profile footer starts its screen only after a server answer, hence the wait;
        // the calendar leads to the patient's appointment history.
        patients.findViewById(R.id.ll_footer_profile).performClick();
        await(() -> shadowOf(patients).peekNextStartedActivity() != null);
        assertEquals(Patient_Profile_Activity.class.getName(), shadowOf(patients).getNextStartedActivity().getComponent().getClassName());
        patients.findViewById(R.id.ll_footer_calendar).performClick();
        assertEquals(Patient_Appointment_History_Activity.class.getName(), shadowOf(patients).getNextStartedActivity().getComponent().getClassName());
    }
}

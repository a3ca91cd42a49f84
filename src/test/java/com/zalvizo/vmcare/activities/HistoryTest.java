/*
 * Tests the patient's appointment and payment history screens against a backend server that is
 * started once for the class. Each test first seeds data through the API, then opens the screens
 * from the dashboard. The appointment test goes from the list to the details, through the cancel
 * dialog and back to the list, then narrows the list with the status filter. The payment test
 * checks the date-range rules and the empty result. The last test checks that a doctor tapping
 * profile on the patient payments screen is not left with a busy indicator. Helpers such as book,
 * booking, row and text come from static imports shared with the booking tests.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.SignInResponse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;
import static com.zalvizo.vmcare.activities.BookingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the backend stand-in: the patient's appointments by range and status, cancelling
 * one with remarks, and the payments of a range; run in a private network namespace (README).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void startBackend() {
        // Started once before any test in the class, because every test's API calls and screens
        // depend on the server.
        BackendServer.start();
    }

    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appointmentsByRangeAndStatusAndOneCancelledWithRemarks() throws Exception {
        SignInResponse.Data doctor = doctor("Thrissur");
        SignInResponse.Data patient = signedIn("Patient", null);
        String practice = practiceOf("Thrissur");
        book(patient, doctor, practice);
        // The second booking reuses the same patient, doctor and practice but moves the slot to
        // 07:00 AM, so the list holds two rows.
        BookAppointment early = booking(patient, doctor, practice);
        early.setSlotTime("07:00 AM");
        ok(api -> api.callbookAppointment(early, patient.getJWT()));

        // today to 30 days on, every status, newest first
        Activity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // started() returns a controller rather than the bare activity, so the history screen can
        // later be paused and resumed.
        home.findViewById(R.id.ll_dshbrd_appoint_hist).performClick();
        ActivityController<Patient_Appointment_History_Activity> screen = started(home, Patient_Appointment_History_Activity.class);
        Patient_Appointment_History_Activity history = screen.get();
        RecyclerView rows = history.findViewById(R.id.rv_appoint_hist);
        // The list becomes visible only once the server's answer has arrived, so the test waits
        // for that before counting rows.
        await(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("ASHA RAO", text(row(rows, 0), R.id.tv_name));
        assertEquals("OPEN", text(row(rows, 0), R.id.tv_status));
        // The reject icon on a row leads to the details screen rather than cancelling at once.
        row(rows, 0).findViewById(R.id.iv_reject).performClick();

        // the details, then cancel with remarks
        Patient_Appoint_History_Details_Activity details = next(history, Patient_Appoint_History_Details_Activity.class);
        assertEquals("ASHA RAO", text(details, R.id.et_doc_name));
        assertEquals("Thrissur", text(details, R.id.sp_city));
        // Cancelling is reached through the toolbar menu, which opens a remarks dialog.
        shadowOf(details).clickMenuItem(R.id.action_appoint_cancel);
        Dialog remarks = ShadowDialog.getLatestDialog();
        // Submitting with empty remarks is refused with an error on the remarks field; only a
        // second submit with text goes through.
        remarks.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter remarks", ((TextView) remarks.findViewById(R.id.et_remakrs)).getError().toString());
        ((TextView) remarks.findViewById(R.id.et_remakrs)).setText("Travelling that day");
        remarks.findViewById(R.id.submitButton).performClick();
        // The success snackbar follows the server's answer, and by then the dialog is closed; the
        // snackbar's action finishes the details screen.
        awaitSnackbar(details, "Appointment cancelled successfully");
        assertFalse(remarks.isShowing());
        details.findViewById(R.id.snackbar_action).performClick();
        assertTrue(details.isFinishing());

        // back on the list the row shows as cancelled, without its actions
        screen.pause().resume();
        assertEquals("CANCEL", text(row(rows, 0), R.id.tv_status));
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.iv_reject).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.iv_video_app).getVisibility());

        // the status filter: only the cancelled one
        touch(history.findViewById(R.id.sp_con_type));
        ListView statuses = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        statuses.getAdapter().getView(3, null, statuses).findViewById(R.id.ll_object).performClick();
        assertEquals("Cancelled", text(history, R.id.sp_con_type));
        // The view button reruns the query with the chosen status, and the test waits until busy()
        // clears before counting; only the cancelled row remains.
        history.findViewById(R.id.btn_view_app).performClick();
        await(() -> !busy());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("CANCEL", text(row(rows, 0), R.id.tv_status));
    }

    @Test
    public void paymentsOfTheChosenRangeWithinItsRules() throws Exception {
        SignInResponse.Data doctor = doctor("Vellore");
        book(signedIn("Patient", null), doctor, practiceOf("Vellore"));
        Activity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(R.id.ll_dshbrd_payment_hist).performClick();
        Patient_Payment_History_Activity payments = next(home, Patient_Payment_History_Activity.class);
        RecyclerView rows = payments.findViewById(R.id.rv_appoint_hist);
        TextView from = payments.findViewById(R.id.et_from_date);
        View to = payments.findViewById(R.id.et_to_date);
        View show = payments.findViewById(R.id.btn_view_app);

        // around today (the server keeps payment days in UTC): the booking just paid
        LocalDate today = LocalDate.now();
        // A range from yesterday to tomorrow keeps today's payment inside it, whatever offset lies
        // between local time and the server's UTC day.
        touch(from);
        pickDate(today.minusDays(1));
        touch(to);
        pickDate(today.plusDays(1));
        show.performClick();
        await(() -> rows.getVisibility() == View.VISIBLE);
        View row = row(rows, 0);
        assertEquals("ASHA RAO", text(row, R.id.tv_name));
        assertEquals("Rao Clinic", text(row, R.id.tv_clinic_name));
        assertEquals("\u20b9 500", text(row, R.id.tv_fee));

        // the range rules: from after to, then longer than 90 days
        touch(to);
        // Moving the to date two days back puts it before the from date, so the error is set on
        // the from field.
        pickDate(today.minusDays(2));
        show.performClick();
        assertEquals("Start date should not be greater than to date", from.getError().toString());
        touch(from);
        // From 100 days back to 2 days back spans 98 days, which exceeds the 90-day limit.
        pickDate(today.minusDays(100));
        show.performClick();
        assertEquals("Please select date range in 90 days", from.getError().toString());

        // a range without payments
        touch(from);
        // From 30 days back to 2 days back is 28 days and valid, but it leaves out today's
        // payment, so the no-records text replaces the list.
        pickDate(today.minusDays(30));
        show.performClick();
        await(() -> !busy());
        assertEquals(View.VISIBLE, payments.findViewById(R.id.tv_no_records).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void aDoctorOnThePatientPaymentsTappingProfileIsNotLeftWaiting() throws Exception {
        // Only a doctor's login is stored; the screen is opened directly, and after the looper
        // drains busy() must be false.
        signedIn("Doctor", null);
        Patient_Payment_History_Activity payments = Robolectric.buildActivity(Patient_Payment_History_Activity.class).setup().get();
        payments.findViewById(R.id.ll_footer_profile).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(busy());
    }
}

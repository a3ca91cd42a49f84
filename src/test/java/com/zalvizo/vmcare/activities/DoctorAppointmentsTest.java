/*
 * Drives a signed-in doctor's appointment history screen and patient-details screen under
 * Robolectric, against the backend server started before each test. Appointments are created and
 * confirmed through API calls, and the test then acts on them through the UI and checks the row
 * statuses that follow. The static helpers until, home, touch and click are also used by
 * CallsTest. until is the means by which asynchronous replies and layout passes reach the views:
 * it repeatedly advances the main looper's clock. Rows are found by appointment ID through the
 * adapter and scrolled into view before their buttons are used.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvizo.vmcare.Fixtures;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.DoctorAppointmentHistoryAdapter;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.BookAppointmentResponse;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.utils.VMCareSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.book;
import static com.zalvizo.vmcare.Fixtures.booking;
import static com.zalvizo.vmcare.Fixtures.doctor;
import static com.zalvizo.vmcare.Fixtures.next;
import static com.zalvizo.vmcare.Fixtures.ok;
import static com.zalvizo.vmcare.Fixtures.practiceOf;
import static com.zalvizo.vmcare.Fixtures.signUp;
import static com.zalvizo.vmcare.Fixtures.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in doctor's appointment list from the home tile (confirm, reject, close,
 * the status filter, opening the patient) and the patient's details with the close that the list
 * then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorAppointmentsTest {

    @Before
    public void setUp() {
        BackendServer.start();
    }

    @After
    public void idle() {
        // Runs any tasks still posted to the main looper once a test ends.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Works like a boolean supplier that may throw InterruptedException, so a condition can itself
     * call row(), which waits.
     */
    interface Condition {
        boolean holds() throws InterruptedException;
    }

    /** Idles the main looper until the condition holds. */
    static void until(Condition done) throws InterruptedException {
        // Checks the condition up to 1000 times. Each failed check moves the looper clock by 20
        // ms, which runs due frames and delayed posts, and sleeps 10 ms of real time so background
        // threads can deliver their replies.
        for (int i = 0; !done.holds(); i++) {
            // Fails with "timed out" on the 1001st failed check, when i reaches 1000.
            assertTrue("timed out", i < 1000);
            // frames (layout passes) and short delays run as the clock moves
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Signs in through the app's sign-in screen and opens the home screen it leads to. */
    static Activity home(SignInResponse.Data user) throws InterruptedException {
        // Signs in with the user's email and the password "secret1".
        return Fixtures.home(user.getuseremail(), "secret1");
    }

    static void touch(View view) {
        // Sends a lone ACTION_UP at (0, 0), with no preceding down event, then drains the looper
        // so that whatever the view's touch handling posted runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    static void click(View view) {
        // performClick runs the click listener at once. Draining the looper afterwards lets posted
        // work, such as a dialog or a request's callback, take effect.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the remarks into the dialog showing and submits them. */
    static void remarks(String text) {
        // Works on the most recently shown dialog, so it must be called just after the action that
        // opens the remarks dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_remakrs)).setText(text);
        click(dialog.findViewById(R.id.submitButton));
    }

    private static DoctorAppointmentHistoryAdapter adapter(RecyclerView list) {
        return (DoctorAppointmentHistoryAdapter) list.getAdapter();
    }

    /** The shown row of an appointment. */
    private static View row(RecyclerView list, String appointmentId) throws InterruptedException {
        // The same lookup as in CallsTest, for this screen's adapter type: find the position,
        // scroll to it, wait for its view holder.
        for (int i = 0; i < adapter(list).getItemCount(); i++) {
            if (adapter(list).getItem(i).getAppointmentId().equals(appointmentId)) {
                list.scrollToPosition(i);
                int position = i;
                until(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + appointmentId);
    }

    private static String status(RecyclerView list, String appointmentId) throws InterruptedException {
        return ((TextView) row(list, appointmentId).findViewById(R.id.tv_status)).getText().toString();
    }

    /**
     * Uses the fixture booking but with a chosen slot, so one patient can hold two appointments
     * with the same doctor.
     */
    private static String bookAt(SignInResponse.Data patient, SignInResponse.Data doctor, String practice, String slot) throws Exception {
        BookAppointment in = booking(patient, doctor, practice);
        in.setSlotTime(slot);
        return ((BookAppointmentResponse) ok(api -> api.callbookAppointment(in, patient.getJWT()))).getData().getAppointmentId();
    }

    @Test
    public void doctorConfirmsRejectsClosesFiltersAndOpensThePatient() throws Exception {
        SignInResponse.Data doctor = doctor("Gadag");
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        String practice = practiceOf("Gadag");
        String first = book(patient, doctor, practice);
        String second = bookAt(patient, doctor, practice, "07:00 AM");

        Activity home = home(doctor);
        click(home.findViewById(R.id.ll_dshbrd_appoint_list));
        Activity screen = next(home, Doctor_Appointment_History_Activity.class);
        RecyclerView list = screen.findViewById(R.id.rv_appoint_hist);
        until(() -> list.getAdapter() != null);
        // Both bookings are listed, and each starts as "Open" until the doctor acts on it.
        assertEquals(2, adapter(list).getItemCount());
        assertEquals("Open", status(list, first));
        assertEquals("RAVI TEST", ((TextView) row(list, first).findViewById(R.id.tv_name)).getText().toString());

        click(row(list, first).findViewById(R.id.iv_confirm));
        until(() -> status(list, first).equals("Confirmed"));
        // Once an appointment is confirmed, its row shows the close icon.
        assertEquals(View.VISIBLE, row(list, first).findViewById(R.id.iv_close_app).getVisibility());

        // the video consultation's icon opens the patient's details
        click(row(list, first).findViewById(R.id.iv_video_app));
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Patient_Appoint_Profile_Activity.class.getName(), details.getComponent().getClassName());
        assertEquals(first, ((DoctorAppointmentHistory.Data) details.getSerializableExtra("DATA")).getAppointmentId());

        click(row(list, first).findViewById(R.id.iv_close_app));
        // Closing and rejecting both ask for remarks first. The status changes only after the
        // remarks are submitted and the reply arrives.
        remarks("seen, all well");
        until(() -> status(list, first).equals("close"));
        click(row(list, second).findViewById(R.id.iv_reject));
        remarks("doctor away");
        until(() -> status(list, second).equals("cancel"));
        // A cancelled row no longer shows its confirmation controls.
        assertEquals(View.GONE, row(list, second).findViewById(R.id.ll_confirmation).getVisibility());

        // the filter: closed ones only
        touch(screen.findViewById(R.id.sp_con_type));
        ListView statuses = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        click(statuses.getAdapter().getView(4, null, statuses));
        click(screen.findViewById(R.id.btn_view_app));
        until(() -> adapter(list).getItemCount() == 1);
        assertEquals(first, adapter(list).getItem(0).getAppointmentId());
        // The filtered reply is also stored in VMCareSettings, where the closed status can be
        // read.
        assertEquals("close", VMCareSettings.getDoctorAppointmentHistory().getData().get(0).getStatus());
    }

    @Test
    public void doctorReadsThePatientsDetailsAndClosesTheAppointmentTheListThenShowsClosed() throws Exception {
        SignInResponse.Data doctor = doctor("Coonoor");
        SignInResponse.Data patient = signUp("Patient", "Mira");
        // Gson parses the unquoted keys and single quotes of this literal into a profile with a
        // name, contact number, blood group, city and one lifestyle habit.
        PatientProfile.Data profile = new Gson().fromJson("{personal:{username:{firstname:'Mira',lastname:'Das'},contactnumber:'9876543210',"
                + "bloodGroup:'B+',address:{city:'Coonoor'}},lifestyle:{smoking:'No'}}", PatientProfile.Data.class);
        ok(api -> api.callpostPatientProfile("", patient.getUserID(), patient.getJWT(), profile));
        AppointmentConfirmation confirm = new AppointmentConfirmation();
        confirm.setAppointmentId(book(patient, doctor, practiceOf("Coonoor")));
        ok(api -> api.callConfirmAppointment(confirm, doctor.getJWT()));
        String id = confirm.getAppointmentId();

        Activity home = home(doctor);
        click(home.findViewById(R.id.ll_dshbrd_appoint_list));
        // The history activity is built through a controller so that the test can pause it while
        // the details screen is open and resume it afterwards.
        ActivityController<Doctor_Appointment_History_Activity> history = Robolectric.buildActivity(
                Doctor_Appointment_History_Activity.class, shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView list = history.get().findViewById(R.id.rv_appoint_hist);
        until(() -> list.getAdapter() != null);
        click(row(list, id).findViewById(R.id.iv_video_app));
        // Paused before the details open, as the system would pause an activity covered by
        // another.
        history.pause();
        Activity details = next(history.get(), Patient_Appoint_Profile_Activity.class);
        ShadowLooper.idleMainLooper();

        EditText name = details.findViewById(R.id.et_first_name);
        assertEquals("Mira", name.getText().toString());
        // The details screen shows the patient's profile in fields that are disabled.
        assertFalse(name.isEnabled());
        assertEquals("9876543210", ((TextView) details.findViewById(R.id.et_conatct_num)).getText().toString());
        assertEquals("Coonoor", ((TextView) details.findViewById(R.id.sp_city)).getText().toString());
        assertEquals("No", ((TextView) details.findViewById(R.id.sp_habits)).getText().toString());

        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_appoint_done).isVisible());
        // Triggers the toolbar's done action directly, then submits the remarks it asks for.
        menu.performIdentifierAction(R.id.action_appoint_done, 0);
        ShadowLooper.idleMainLooper();
        remarks("follow up in a month");
        until(() -> snackbar(details) != null);
        assertEquals("Appointment closed successfully", snackbar(details));
        // The snackbar's action finishes the details screen.
        click(details.findViewById(R.id.snackbar_action));
        assertTrue(details.isFinishing());

        // Once resumed, the history screen shows the appointment as closed and hides its
        // confirmation controls.
        history.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("close", status(list, id));
        assertEquals(View.GONE, row(list, id).findViewById(R.id.ll_confirmation).getVisibility());
    }

    @Test
    public void closingWithNoStoredHistoryStillClosesTheDialogsAndShowsTheReply() throws Exception {
        SignInResponse.Data doctor = doctor("Kodaikanal");
        AppointmentConfirmation confirm = new AppointmentConfirmation();
        confirm.setAppointmentId(book(signUp("Patient", "Mira"), doctor, practiceOf("Kodaikanal")));
        ok(api -> api.callConfirmAppointment(confirm, doctor.getJWT()));
        Activity home = home(doctor);
        click(home.findViewById(R.id.ll_dshbrd_appoint_list));
        Activity history = next(home, Doctor_Appointment_History_Activity.class);
        RecyclerView list = history.findViewById(R.id.rv_appoint_hist);
        until(() -> list.getAdapter() != null);
        click(row(list, confirm.getAppointmentId()).findViewById(R.id.iv_video_app));
        Activity details = next(history, Patient_Appoint_Profile_Activity.class);
        ShadowLooper.idleMainLooper();

        // Stores null as the saved history before closing. The close still succeeds, and
        // afterwards no dialog the test has shown is still showing.
        VMCareSettings.saveDoctorAppointmentHistory(null);
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_appoint_done, 0);
        ShadowLooper.idleMainLooper();
        remarks("follow up in a month");
        until(() -> snackbar(details) != null);
        assertEquals("Appointment closed successfully", snackbar(details));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }
}

/*
 * Exercises voice and video calls between the app under Robolectric and a scripted second party,
 * with the backend and signaling servers started before each test. Each test creates users and
 * appointments through the backend API, drives the app's screens to place or receive a call, and
 * then checks two things: the socket events the other party receives and the result the call
 * screen returns. The parties and call screens a test opens are collected in two lists so that
 * tearDown can dispose of them even when an assertion fails midway. The helpers are meant to run
 * in order: a doctor available now, a booking confirmed for the current minute, the patient list
 * with the socket service connected, a row's call icon, and then the call screen built from the
 * intent that icon started.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrinex.sdk.Galrinex;
import com.galrinex.sdk.api.signaling.GalrinexClientImpl;
import com.galrinex.sdk.interfaces.RoomSignalingEvents;
import com.galrinex.sdk.model.CallEndReason;
import com.galrinex.sdk.ui.CallActivity;
import com.google.gson.Gson;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.adapters.PatientListCallAdapter;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.BookAppointmentResponse;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.PatientListResponse;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.service.InComingCallService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendServer;
import stubs.signaling.SignalingServer;

import static com.zalvizo.vmcare.Fixtures.book;
import static com.zalvizo.vmcare.Fixtures.booking;
import static com.zalvizo.vmcare.Fixtures.next;
import static com.zalvizo.vmcare.Fixtures.ok;
import static com.zalvizo.vmcare.Fixtures.practiceOf;
import static com.zalvizo.vmcare.Fixtures.signUp;
import static com.zalvizo.vmcare.Fixtures.snackbar;
import static com.zalvizo.vmcare.activities.DoctorAppointmentsTest.click;
import static com.zalvizo.vmcare.activities.DoctorAppointmentsTest.home;
import static com.zalvizo.vmcare.activities.DoctorAppointmentsTest.touch;
import static com.zalvizo.vmcare.activities.DoctorAppointmentsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The doctor calls a patient from the patient list, the patient's app rings, and
 * the end of a call, against the backend stand-in (REST and socket.io) and the signaling
 * stand-in. The app under test is one side; the other is a {@link CallParty}.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Each party made through party() is recorded here so that tearDown closes it, whether or not
     * the test body finished.
     */
    private final List<CallParty> parties = new ArrayList<>();
    /**
     * Call screens built by callScreen(); tearDown runs each through pause, stop and destroy
     * before any party is closed.
     */
    private final List<ActivityController<CallActivity>> calls = new ArrayList<>();

    @Before
    public void setUp() {
        BackendServer.start();
        SignalingServer.startOnce();
        // an installed app is signed; the SDK reads the certificate
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Gives the app's own package info a single fixed signature, so the SDK finds a
        // certificate when it reads one.
        info.signatures = new Signature[]{new Signature("0a1b2c3d")};
        // the SDK keeps its signaling client once per process: a fresh one, as a new process has
        RoomSignalingEvents none = (RoomSignalingEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RoomSignalingEvents.class}, (proxy, method, args) -> null);
        // The proxy returns null for every RoomSignalingEvents method, so the client is obtained
        // with a listener that ignores all events. Sending a logout on it clears the persistent
        // client's session before the test's own call starts.
        GalrinexClientImpl.Companion.persistentClient(none, RuntimeEnvironment.getApplication()).sendSocketLogout("");
    }

    @After
    public void tearDown() {
        // Call screens finish their activity lifecycle first, while the other side's connection is
        // still open; the parties are closed afterwards.
        for (ActivityController<CallActivity> call : calls) call.pause().stop().destroy();
        for (CallParty party : parties) party.close();
        // VMApplication.mSocket is static and outlives the test. Removing its listeners and
        // disconnecting keeps one test's handlers and connection from reaching the next.
        VMApplication.mSocket.off();
        VMApplication.mSocket.disconnect();
        // Runs whatever the teardown posted to the main looper before the next test begins.
        ShadowLooper.idleMainLooper();
        // Drops any log stream a test installed, such as the one that interrupts network threads,
        // so later tests log normally.
        ShadowLog.stream = null;
    }

    /**
     * Registers the party for teardown before handing it to the test.
     */
    private CallParty party(SignInResponse.Data user) throws Exception {
        CallParty party = new CallParty(user);
        parties.add(party);
        return party;
    }

    /** A doctor whose practice in the city is open today, with a slot at this minute. */
    private static SignInResponse.Data doctorOpenNow(String city) throws Exception {
        SignInResponse.Data doctor = signUp("Doctor", "Asha");
        // Today's weekday as three lower-case letters; for example, WEDNESDAY becomes "wed". The
        // availability entry uses this value so the practice counts as open today.
        String day = LocalDate.now().getDayOfWeek().name().substring(0, 3).toLowerCase(Locale.ROOT);
        // Gson parses the unquoted keys and single-quoted strings of this literal. The practice
        // offers both phone and video fees and has one morning slot at the current minute.
        DoctorProfile.Data data = new Gson().fromJson("{personal:{username:{firstname:'Asha',lastname:'Rao'}},"
                + "practices:[{practiceName:'Rao Clinic',address:{city:'" + city + "'},specialities:[{label:'Cardiology',value:'cardiology'}],"
                + "fees:['ct-phone','ct-video'],avaliability:[{label:'Today',value:'" + day + "',time:{morning:[{label:'Now',value:'"
                + slotNow() + "'}],afternoon:[],evening:[]}}]}]}", DoctorProfile.Data.class);
        // Posts the profile with the doctor's ID and token; the empty strings fill the call's
        // other parameters.
        ok(api -> api.callpostDoctorProfile("", "", "", "", doctor.getUserID(), doctor.getJWT(), data));
        return doctor;
    }

    private static String slotNow() {
        // Formats the current time on a 12-hour clock in the US locale; for example, 14:05 gives
        // "02:05 PM". Both the availability slot and the booking use this format, so they name the
        // same minute.
        return LocalTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
    }

    /** Books today's slot of this minute, as the payment screen does, and the doctor confirms it. */
    private static String bookedNow(SignInResponse.Data patient, SignInResponse.Data doctor, String practice, String fee) throws Exception {
        // Starts from the fixture booking, then overrides the fee, the date and the slot so that
        // the appointment falls due today at this minute.
        BookAppointment in = booking(patient, doctor, practice);
        in.setFee(fee);
        in.setAppoDate(LocalDate.now().toString());
        in.setSlotTime(slotNow());
        // Books with the patient's token, then confirms with the doctor's, returning the backend's
        // appointment ID.
        return confirmed(((BookAppointmentResponse) ok(api -> api.callbookAppointment(in, patient.getJWT()))).getData().getAppointmentId(), doctor);
    }

    /**
     * Confirms with the doctor's token and returns the ID unchanged, so bookings can be wrapped in
     * it.
     */
    private static String confirmed(String appointmentId, SignInResponse.Data doctor) throws Exception {
        AppointmentConfirmation confirm = new AppointmentConfirmation();
        confirm.setAppointmentId(appointmentId);
        ok(api -> api.callConfirmAppointment(confirm, doctor.getJWT()));
        return appointmentId;
    }

    /** Runs the socket service the home screen started, until it is connected as the user. */
    private static void socketService() throws Exception {
        // Robolectric records started services without running them. The intent the home screen
        // started is taken here and run by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InComingCallService.class.getName(), service.getComponent().getClassName());
        // Creates the service and delivers onStartCommand with flags 0 and start ID 1, as the
        // system would for a first start.
        Robolectric.buildService(InComingCallService.class, service).create().startCommand(0, 1);
        // Keeps advancing the main looper until the app's shared socket reports that it is
        // connected.
        until(() -> VMApplication.mSocket.connected());
        // the user's identity follows the connection
        Thread.sleep(500);
    }

    /**
     * RecyclerView binds view holders only for positions that have been laid out. The method
     * therefore finds the appointment's position in the adapter, scrolls to it and waits for a
     * holder there. An ID with no matching row fails the test.
     */
    private static View row(RecyclerView list, String appointmentId) throws InterruptedException {
        PatientListCallAdapter adapter = (PatientListCallAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getAppointmentId().equals(appointmentId)) {
                list.scrollToPosition(i);
                // An effectively final copy of the index, so the lambda can capture it.
                int position = i;
                until(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + appointmentId);
    }

    /** Opens the call screen the activity started, as Android would. */
    private ActivityController<CallActivity> callScreen(Intent intent) {
        // Robolectric does not launch the activities an app starts. The recorded intent is checked
        // to target CallActivity and then built and run through setup, which creates, starts and
        // resumes it.
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, intent).setup();
        // Registered for teardown, so the call screen is destroyed even if the test fails.
        calls.add(call);
        return call;
    }

    private static String shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns "" rather than null for an absent view, so waiting conditions can call equals on
        // the result directly.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Signs the doctor in and opens the patient list from the home tile, with the socket service running. */
    private static Activity patientList(SignInResponse.Data doctor) throws Exception {
        // The socket service must be connected before the list opens, because the call icons send
        // their ring over that socket.
        Activity home = home(doctor);
        socketService();
        click(home.findViewById(R.id.ll_dshbrd_upload_doc));
        Activity screen = next(home, Patient_List_Activity.class);
        RecyclerView list = screen.findViewById(R.id.rv_appoint_hist);
        // Waits until the screen has attached an adapter to the list; the row lookups rely on that
        // adapter.
        until(() -> list.getAdapter() != null);
        return screen;
    }

    @Test
    public void doctorCallsTheDuePatientWhoMissesTheCall() throws Exception {
        // Two appointments share one practice. The first is booked at the fixture's default slot
        // and only confirmed; the second is booked for this minute. The test asserts that the app
        // treats the first as not yet due.
        SignInResponse.Data doctor = doctorOpenNow("Kuttanad");
        SignInResponse.Data patient = signUp("Patient", "Mira");
        String practice = practiceOf("Kuttanad");
        String later = confirmed(book(patient, doctor, practice), doctor);
        String now = bookedNow(patient, doctor, practice, "ct-phone");
        CallParty mira = party(patient);

        Activity screen = patientList(doctor);
        RecyclerView list = screen.findViewById(R.id.rv_appoint_hist);
        // Both confirmed appointments are listed for the doctor.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Confirmed", ((TextView) row(list, now).findViewById(R.id.tv_status)).getText().toString());
        click(row(list, later).findViewById(R.id.iv_video_app));
        until(() -> snackbar(screen) != null);
        assertTrue(snackbar(screen).startsWith("Appointment is not due yet"));
        // No call screen was started for the appointment that isn't due.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a voice call: the patient's app is told, and the call screen opens with the appointment as its code
        click(row(list, now).findViewById(R.id.iv_phone_app));
        // The patient party's next "message" event is the ring. The appointment ID arrives as a
        // number, so the string ID is parsed before comparing.
        JSONObject ring = mira.next("message");
        assertEquals("pickcall", ring.getString("message"));
        assertEquals("audio", ring.getString("callType"));
        assertEquals(Integer.parseInt(now), ring.getInt("appointmentId"));
        assertEquals("Asha", ring.getJSONObject("username").getString("firstname"));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(now, started.intent.getStringExtra(Galrinex.GRV_RES_CALL_CODE));
        // The default of true means this assertion passes only when the extra is present and set
        // to false.
        assertFalse(started.intent.getBooleanExtra("galrinex.VIDEO_CALL", true));
        CallActivity call = callScreen(started.intent).get();
        // the SDK's token was signed by the app's backend and the call waits for the patient
        String waiting = call.getString(R.string.grv_call_activity_progress_waiting_text);
        // Polls until the waiting text from the SDK's own string resource is shown, which happens
        // only after the token request has succeeded.
        until(() -> shown(call, R.id.basic_waiting_progress_text).equals(waiting));

        // no answer: the doctor hangs up and leaves no message
        click(call.findViewById(R.id.button_call_disconnect));
        // With no answer, hanging up brings up a leave-message prompt. Closing that prompt
        // finishes the call screen.
        until(() -> call.findViewById(R.id.leave_message_close) != null);
        click(call.findViewById(R.id.leave_message_close));
        assertTrue(call.isFinishing());
        // After the hang-up, the patient receives a missed-call notification and then a message
        // with status code 408.
        assertTrue(mira.next("notification").getJSONObject("data").getString("message").startsWith("Missed call from Asha"));
        assertEquals(408, mira.next("message").getInt("statusCode"));
        Intent result = shadowOf(call).getResultIntent();
        assertTrue(result.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON) instanceof CallEndReason);
        // Hands the call screen's result code and intent back to the patient list, as
        // onActivityResult would be called on return.
        shadowOf(screen).receiveResult(started.intent, shadowOf(call).getResultCode(), result);
    }

    @Test
    public void thePatientAnswersTheDoctorsVideoCallAndTheDoctorThenClosesTheAppointment() throws Exception {
        SignInResponse.Data doctor = doctorOpenNow("Konark");
        SignInResponse.Data patient = signUp("Patient", "Mira");
        String id = bookedNow(patient, doctor, practiceOf("Konark"), "ct-video");
        CallParty mira = party(patient);
        Activity screen = patientList(doctor);
        RecyclerView list = screen.findViewById(R.id.rv_appoint_hist);

        click(row(list, id).findViewById(R.id.iv_video_app));
        // A video ring carries the call type "video".
        assertEquals("video", mira.next("message").getString("callType"));
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The default of false means this assertion passes only when the extra is present and
        // true.
        assertTrue(started.getBooleanExtra("galrinex.VIDEO_CALL", false));
        CallActivity call = callScreen(started).get();
        // the patient's call screen joins the call
        mira.join(id);
        mira.connected();
        until(Galrinex.Companion::isCallActive);
        // The other side's hang-up alone is enough to finish the doctor's call screen.
        mira.hangUp();
        until(call::isFinishing);
        shadowOf(screen).receiveResult(started, shadowOf(call).getResultCode(), shadowOf(call).getResultIntent());

        // Closing the only appointment hides the list and shows the empty-state text in its place.
        click(row(list, id).findViewById(R.id.iv_close_app));
        until(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_records).getVisibility());
        // the patient hears of the close, and of no missed call: the call was made
        assertTrue(mira.next("notification").getJSONObject("data").getString("message").startsWith("Asha Rao closed the appointment"));
        // The backend also returns an empty patient list for the doctor once the appointment is
        // closed.
        assertTrue(((PatientListResponse) ok(api -> api.callListofPatients(doctor.getUserID(), doctor.getJWT()))).getData().isEmpty());
    }

    @Test
    public void aSigningRefusalReachesTheSdkWhichEndsTheCall() throws Exception {
        SignInResponse.Data doctor = doctorOpenNow("Karwar");
        SignInResponse.Data patient = signUp("Patient", "Mira");
        String id = bookedNow(patient, doctor, practiceOf("Karwar"), "ct-video");
        // The list is opened without running the socket service; this case relies only on the REST
        // requests the call screen makes.
        Activity home = home(doctor);
        click(home.findViewById(R.id.ll_dshbrd_upload_doc));
        Activity screen = next(home, Patient_List_Activity.class);
        RecyclerView list = screen.findViewById(R.id.rv_appoint_hist);
        until(() -> list.getAdapter() != null);
        // the patient cancels while the list shows the appointment
        AppointmentCancel cancel = new AppointmentCancel();
        cancel.setAppointmentId(id);
        cancel.setComment("cannot make it");
        // The patient cancels through the API after the list has loaded, so the row still shows an
        // appointment the backend no longer holds as confirmed.
        ok(api -> api.callCancelAppointment(cancel, patient.getJWT()));

        callEndsUnsigned(screen, list, id, "This appointment is not confirmed");
    }

    /** Video-calls the row's patient: the SDK ends the call unsigned and the list says why. */
    private void callEndsUnsigned(Activity screen, RecyclerView list, String id, String why) throws Exception {
        click(row(list, id).findViewById(R.id.iv_video_app));
        CallActivity call = callScreen(shadowOf(screen).getNextStartedActivityForResult().intent).get();
        until(call::isFinishing);
        // The call screen finishes on its own, with INVALID_CREDENTIALS as its end reason.
        assertEquals(CallEndReason.INVALID_CREDENTIALS, shadowOf(call).getResultIntent().getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON));
        until(() -> snackbar(screen) != null);
        assertEquals(why, snackbar(screen));
    }

    @Test
    public void aSigningRequestLostOnTheNetworkEndsTheCall() throws Exception {
        SignInResponse.Data doctor = doctorOpenNow("Kollam");
        String id = bookedNow(signUp("Patient", "Mira"), doctor, practiceOf("Kollam"), "ct-video");
        Activity home = home(doctor);
        click(home.findViewById(R.id.ll_dshbrd_upload_doc));
        Activity screen = next(home, Patient_List_Activity.class);
        RecyclerView list = screen.findViewById(R.id.rv_appoint_hist);
        until(() -> list.getAdapter() != null);
        // the connection drops: the app's next request (its interceptor logs each one) fails in its I/O
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // A line containing "Network available" printed off the main thread interrupts the
                // thread that printed it, so that thread's pending request fails in its I/O. Lines
                // from the main thread are ignored, so the test thread itself is never
                // interrupted.
                if (Looper.myLooper() != Looper.getMainLooper() && line.contains("Network available")) Thread.currentThread().interrupt();
            }
        };

        callEndsUnsigned(screen, list, id, "Error while making video/audio appointment");
    }

    /** Opens the incoming-call screen the app's socket service started. */
    private static InComingCallActivity ringing() throws InterruptedException {
        // A one-element array lets the polling lambda keep the intent it took, since each call to
        // getNextStartedActivity consumes that intent.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(InComingCallActivity.class.getName(), started[0].getComponent().getClassName());
        // Builds and sets up the incoming-call screen from the recorded intent, as the system
        // would launch it.
        return Robolectric.buildActivity(InComingCallActivity.class, started[0]).setup().get();
    }

    @Test
    public void patientsAppRingsShowsTheMissedCallAndDeclinesTheNext() throws Exception {
        SignInResponse.Data doctor = doctorOpenNow("Kasauli");
        SignInResponse.Data patient = signUp("Patient", "Mira");
        String id = bookedNow(patient, doctor, practiceOf("Kasauli"), "ct-video");
        // Here the app runs as the patient, and the doctor is the scripted party sending socket
        // events.
        CallParty asha = party(doctor);
        home(patient);
        socketService();

        // A "calling" event for the appointment makes the app's socket service start the
        // incoming-call screen.
        asha.send("calling", id);
        InComingCallActivity ringing = ringing();
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.rl_call).getVisibility());
        // The caller's full name is shown in upper case.
        assertEquals("ASHA RAO", shown(ringing, R.id.tv1));
        // A "missedcall" event starts a new incoming-call screen that shows the error panel
        // instead of the call panel.
        asha.send("missedcall", id);
        InComingCallActivity missed = ringing();
        assertEquals(View.VISIBLE, missed.findViewById(R.id.rl_error).getVisibility());
        assertEquals("Missed call from Asha Rao", shown(missed, R.id.tv_error));
        click(missed.findViewById(R.id.btn_ok));
        assertTrue(missed.isFinishing());

        asha.send("calling", id);
        InComingCallActivity again = ringing();
        // Declining is triggered through a touch event rather than performClick. The caller then
        // receives status code 410 with the patient's name.
        touch(again.findViewById(R.id.ll_decline));
        assertTrue(again.isFinishing());
        JSONObject declined = asha.next("message");
        assertEquals(410, declined.getInt("statusCode"));
        assertEquals("Mira Test declined the call", declined.getString("message"));
    }

    @Test
    public void patientAnswersBothSidesConnectASecondCallIsToldBusyAndTheEndClosesTheScreens() throws Exception {
        SignInResponse.Data doctor = doctorOpenNow("Mokokchung");
        SignInResponse.Data patient = signUp("Patient", "Mira");
        String id = bookedNow(patient, doctor, practiceOf("Mokokchung"), "ct-video");
        CallParty asha = party(doctor);
        // the doctor's call screen waits in the call of the appointment's code
        asha.join(id);
        home(patient);
        socketService();

        asha.send("calling", id);
        InComingCallActivity ringing = ringing();
        // Answering starts the call screen for a result, with the appointment ID as the call code
        // and video enabled.
        touch(ringing.findViewById(R.id.ll_answer));
        Intent started = shadowOf(ringing).getNextStartedActivityForResult().intent;
        assertEquals(id, started.getStringExtra(Galrinex.GRV_RES_CALL_CODE));
        assertTrue(started.getBooleanExtra("galrinex.VIDEO_CALL", false));
        CallActivity call = callScreen(started).get();
        asha.connected();
        until(Galrinex.Companion::isCallActive);

        // A second ring during an active call is answered with status code 409 and a busy message,
        // and the first call continues.
        asha.send("calling", id);
        JSONObject busy = asha.next("message");
        assertEquals(409, busy.getInt("statusCode"));
        assertEquals("Mira Test is busy on another call", busy.getString("message"));

        // The doctor's hang-up finishes both the call screen and the incoming-call screen that
        // started it.
        asha.hangUp();
        until(call::isFinishing);
        assertTrue(ringing.isFinishing());
        Intent result = shadowOf(call).getResultIntent();
        assertEquals(id, result.getStringExtra(Galrinex.GRV_RES_CALL_CODE));
        // The result carries the call code, the duration, the count of messages sent and an end
        // reason.
        assertTrue(result.hasExtra(Galrinex.GRV_RES_CALL_DURATION) && result.hasExtra(Galrinex.GRV_RES_MESSAGES_SENT));
        assertTrue(result.getSerializableExtra(Galrinex.GRV_RES_CALL_END_REASON) instanceof CallEndReason);
        shadowOf(ringing).receiveResult(started, shadowOf(call).getResultCode(), result);
    }
}

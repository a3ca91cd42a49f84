/*
 * Signs users up and in against a backend server started once for the class, then checks what the
 * dashboard shows for each role and where its tiles, drawer rows and menu lead. The tap helper
 * clicks a view, advances the main looper by 500 ms and reduces the started intent to its bare
 * class name, so assertions compare short names. Other tests check the stored login after a logout
 * or an ended session, and the exit prompt. The last test starts the incoming-call service, uses a
 * second Socket.IO client to place a call, then waits for the notification that confirming the
 * appointment produces.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.service.InComingCallService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import io.socket.client.IO;
import io.socket.client.Socket;
import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: the patient's and the doctor's panel and drawer and where they lead; log out from the
 * drawer, a session the server ended, leaving from home; the socket service the home
 * starts, through which calls and notifications arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
        // mSocket is a static field of the application class, so without this disconnect a
        // connection opened in one test would stay open into the next.
        VMApplication.mSocket.disconnect();
    }

    /** Taps the view (a drawer row posts its move for 500 ms later) and returns the screen started. */
    private static String tap(Activity home, int id) {
        home.findViewById(id).performClick();
        // 500 ms of simulated time runs a drawer row's delayed move; tiles that start a screen at
        // once are not affected by the extra idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The class name may be relative, like ".Foo", or full; the greedy regex drops everything
        // up to the last dot, so "com.zalvizo.vmcare.activities.Search_Loc_Spec_Activity" becomes
        // "Search_Loc_Spec_Activity".
        return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void patientHomeShowsTheDrawerAndItsTilesLeadOn() throws Exception {
        SignInResponse.Data patient = signUp("Patient", "Lena");
        File picture = File.createTempFile("photo", ".png");
        // A real PNG from the server's test resources is uploaded as the profile photo, sent
        // together with the personal data just fetched, so the other fields go back unchanged.
        Files.copy(BackendServer.class.getResourceAsStream("icons/cardiology.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PatientProfile.Data personal = ((PatientProfile) ok(api -> api.callPatientProfile(patient.getUserID(), patient.getJWT()))).getData();
        ok(api -> api.callpostPatientProfile(picture.getPath(), patient.getUserID(), patient.getJWT(), personal));

        DashboardActivity home = home(patient.getuseremail(), "secret1");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_patient).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_doctor).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.item_doctor).getVisibility());
        assertEquals("Lena Test", text(home, R.id.tv_nav_username));
        // The location line shows the user's e-mail with a leading space.
        assertEquals(" " + patient.getuseremail(), text(home, R.id.tv_location));
        // Profile completion is read from the stored settings. It must match both the text (value,
        // a space and a percent sign) and the progress bar.
        int complete = VMCareSettings.getLoggedInUserProfileStatus();
        assertTrue(complete > 0);
        assertEquals(complete + " %", text(home, R.id.tv_compelete));
        assertEquals(complete, ((ProgressBar) home.findViewById(R.id.pb)).getProgress());
        ImageView photo = home.findViewById(R.id.iv_profile_picture);
        // The photo loads asynchronously; a rounded drawable appears only once the image loader
        // has shown the uploaded picture.
        await(() -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // The visit-doctor tile and the talk-to-doctor row both open the same search screen; the
        // stored navigation value, 1 for visit and 2 for talk, tells the two apart.
        assertEquals("Search_Loc_Spec_Activity", tap(home, R.id.ll_dshbrd_visit_doc));
        assertEquals(1, VMCareSettings.getNavigation());
        assertEquals("Search_Loc_Spec_Activity", tap(home, R.id.rl_talk_doc));
        assertEquals(2, VMCareSettings.getNavigation());
        assertEquals("Patient_Appointment_History_Activity", tap(home, R.id.ll_dshbrd_appoint_hist));
        assertEquals("Patient_Payment_History_Activity", tap(home, R.id.rl_pay_hist));
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_notification);
        assertEquals(Notification_List_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The profile screen is started only after a server answer, hence the wait. Its intent
        // carries the fetched profile as a Serializable DATA extra, and home finishes.
        home.findViewById(R.id.ll_my_profile).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(Patient_Profile_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Lena", ((PatientProfile) profile.getSerializableExtra("DATA")).getData().getPersonal().getUsername().getFirstname());
        assertTrue(home.isFinishing());
    }

    @Test
    public void doctorHomeShowsTheDoctorPanel() throws Exception {
        SignInResponse.Data doctor = signUp("Doctor", "Dev");
        DashboardActivity home = home(doctor.getuseremail(), "secret1");
        assertEquals(View.GONE, home.findViewById(R.id.rl_patient).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_doctor).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.item_doctor).getVisibility());
        // The panel tile and the drawer row both lead to the doctor's appointment list; the upload
        // tile leads to the patient list.
        assertEquals("Doctor_Appointment_History_Activity", tap(home, R.id.ll_dshbrd_appoint_list));
        assertEquals("Doctor_Appointment_History_Activity", tap(home, R.id.rl_appoint_list));
        assertEquals("Patient_List_Activity", tap(home, R.id.ll_dshbrd_upload_doc));

        // The doctor profile also starts asynchronously, so the test waits before reading the
        // intent.
        home.findViewById(R.id.rl_my_profile_doc).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Doctor_Profile_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerBlanksTheLoginAndTheNextSignInLeadsHome() throws Exception {
        SignInResponse.Data patient = signUp("Patient", "Omar");
        DashboardActivity home = home(patient.getuseremail(), "secret1");
        // The visit-doctor tap leaves navigation value 1 stored before the logout.
        tap(home, R.id.ll_dshbrd_visit_doc);

        home.findViewById(R.id.btn_logout).performClick();
        assertEquals("Logout..?", message(dialog()));
        // Confirming the dialog blanks the stored user id to an empty string and finishes home,
        // which opens sign-in.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", VMCareSettings.getLoggedInUserID());
        assertTrue(home.isFinishing());
        Sign_in_Activity in = next(home, Sign_in_Activity.class);
        // Visit doctor's Nav 1 no longer reads as a booking to finish
        signIn(in, patient.getuseremail(), "secret1");
        // Sign-in moves on only after a server round trip, so the test waits before reading the
        // next intent.
        await(() -> shadowOf(in).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sessionTheServerEndedSignsTheUserOut() throws Exception {
        SignInResponse.Data patient = signUp("Patient", "Zoya");
        DashboardActivity home = home(patient.getuseremail(), "secret1");
        // the stored login outlived its session on the server
        VMCareSettings.saveLoginDetails(patient.getUserID(), "ended", "Patient", patient.getuseremail(), "Zoya", "Test", "", 0, "secret1", "");

        // The profile request is sent with the token the server no longer accepts, so the
        // logged-out dialog shows instead of the profile.
        home.findViewById(R.id.ll_my_profile).performClick();
        assertEquals("Oops you have logged out..!", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", VMCareSettings.getLoggedInUserID());
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(Sign_in_Activity.class.getName(), in.getComponent().getClassName());
        // Sign-in is started with FLAG_ACTIVITY_CLEAR_TASK so that back cannot return to the
        // signed-out dashboard; the mask tests that bit alone.
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() throws Exception {
        DashboardActivity home = home(signUp("Doctor", "Ila").getuseremail(), "secret1");
        // Back shows an exit prompt: the negative button keeps home open, and the positive one
        // finishes it.
        home.onBackPressed();
        assertEquals("Do you want to exit the app?", message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeStartsTheSocketServiceThroughWhichCallsAndNotificationsArrive() throws Exception {
        SignInResponse.Data doctor = doctor("Kochi");
        SignInResponse.Data patient = signUp("Patient", "Anu");
        String appointment = book(patient, doctor, practiceOf("Kochi"));
        home(patient.getuseremail(), "secret1");
        // Building home started the service, but Robolectric does not run it, so the test builds
        // it from the same intent and delivers a start command with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InComingCallService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(InComingCallService.class, service).create().startCommand(0, 1);

        // the doctor calls from another device until the patient's socket is known to the server
        IO.Options options = new IO.Options();
        // forceNew opens a separate connection instead of sharing a manager with the app's own
        // socket, so the two clients act as different devices.
        options.forceNew = true;
        Socket doctorSocket = IO.socket(BackendServer.BASE_URL, options).connect();
        try {
            // Registers the doctor's user id on this socket before any call is sent.
            doctorSocket.emit("socketInitUserData", new JSONObject().put("userid", doctor.getUserID()));
            JSONObject calling = new JSONObject().put("status", "calling").put("appointmentId", appointment).put("callerid", doctor.getUserID());
            Intent call = null;
            // The call is resent every 50 ms, at most 100 times (about 5 seconds), because the
            // patient's socket may not be registered yet; the loop stops at the first started
            // activity.
            for (int i = 0; i < 100 && call == null; i++) {
                doctorSocket.emit("message", calling);
                Thread.sleep(50);
                call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertNotNull(call);
            assertEquals(InComingCallActivity.class.getName(), call.getComponent().getClassName());
            // The incoming-call screen receives the caller's id and first name as extras.
            assertEquals(doctor.getUserID(), call.getStringExtra("callerid"));
            assertEquals("Asha", call.getStringExtra("firstname"));
        } finally {
            doctorSocket.disconnect();
        }

        AppointmentConfirmation confirm = new AppointmentConfirmation();
        confirm.setAppointmentId(appointment);
        // Confirming as the doctor makes the server notify the patient; the test waits until the
        // app holds a stored notification list.
        ok(api -> api.callConfirmAppointment(confirm, doctor.getJWT()));
        await(() -> VMCareSettings.getUserNotifications() != null);
        assertTrue(VMCareSettings.getUserNotifications().getData().get(0).getMessage().startsWith("Asha Rao confirmed the appointment"));
    }
}

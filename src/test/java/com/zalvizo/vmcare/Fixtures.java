package com.zalvizo.vmcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvizo.vmcare.activities.DashboardActivity;
import com.zalvizo.vmcare.activities.Sign_in_Activity;
import com.zalvizo.vmcare.activities.Talk_Visit_Doc_Activity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.BookAppointmentResponse;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.SignInData;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.models.SignupData;
import com.zalvizo.vmcare.network.ApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts, practices and bookings made through the app's own ApiService against the backend
 * stand-in (started once per JVM by {@link BackendServer#start()}), for tests of any screen.
 */
public final class Fixtures {
    public static final String MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
            .format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));

    /** Records what ApiService hands on, and on which thread. */
    public static class Listener implements BusinessListener {
        public Response response;
        public String failure;
        boolean onMainThread;

        @Override
        public void onSuccess(Response response) {
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(String message) {
            failure = message;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    public interface ApiCall {
        void send(ApiService api);
    }

    /** Runs one call and returns what reached the listener, on the main thread. */
    public static Listener call(ApiCall request) throws InterruptedException {
        Listener listener = new Listener();
        request.send(new ApiService(listener, RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 1000 && listener.response == null && listener.failure == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(listener.onMainThread);
        return listener;
    }

    /** The body of a call that must reach onSuccess. */
    @SuppressWarnings("unchecked")
    public static <T> T ok(ApiCall request) throws InterruptedException {
        Listener listener = call(request);
        assertNull(listener.failure, listener.failure);
        return (T) listener.response.body();
    }

    public static String open(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    public static SignInData credentials(String email, String password) {
        SignInData in = new SignInData();
        in.setEmail(email);
        in.setPassword(password);
        return in;
    }

    /** Registers as the sign-up screens do. */
    public static String register(String type, String firstname) throws Exception {
        final SignupData in = new SignupData();
        in.setUsertype(type);
        SignupData.Username name = in.new Username();
        name.setFirstname(firstname);
        name.setLastname("Test");
        in.setUsername(name);
        long seq = System.nanoTime() % 1000000000L;
        in.setEmail("api." + type.toLowerCase() + seq + "@mail.example");
        in.setPassword("secret1");
        in.setPhonenumber("9" + seq);
        ok(api -> api.callRegister(in));
        return in.getEmail();
    }

    /** Registers, opens the mailed link and signs in. */
    public static SignInResponse.Data signUp(String type, String firstname) throws Exception {
        String email = register(type, firstname);
        open(BackendServer.lastMail(email).replaceAll(".*(http\\S+).*", "$1"));
        return ((SignInResponse) ok(api -> api.callLogin(credentials(email, "secret1")))).getData();
    }

    /** A doctor with one practice in a city of its own, open on Mondays at 07:00 and 07:30. */
    public static SignInResponse.Data doctor(String city) throws Exception {
        SignInResponse.Data doctor = signUp("Doctor", "Asha");
        DoctorProfile.Data data = new Gson().fromJson("{personal:{username:{firstname:'Asha',lastname:'Rao'},degree:'MBBS'},"
                + "practices:[{practiceName:'Rao Clinic',address:{city:'" + city + "'},specialities:[{label:'Cardiology',value:'cardiology'}],"
                + "fees:['ct-video','ct-visit'],avaliability:[{label:'Monday',value:'mon',time:{morning:[{label:'07:00',value:'07:00 AM'},"
                + "{label:'07:30',value:'07:30 AM'}],afternoon:[],evening:[]}}]}]}", DoctorProfile.Data.class);
        ok(api -> api.callpostDoctorProfile("", "", "", "", doctor.getUserID(), doctor.getJWT(), data));
        return doctor;
    }

    public static DoctorAvailabiltyResponse.Data slots(SignInResponse.Data doctor, String practiceId) throws Exception {
        // minutes from local time to UTC, as Date_Selection_Activity sends them
        String offset = String.valueOf(-TimeZone.getDefault().getRawOffset() / 60000);
        return ((DoctorAvailabiltyResponse) ok(api -> api.callDoctorAvailability(Common.getDatabaseDate(MONDAY), offset,
                doctor.getUserID(), practiceId, "cardiology"))).getData();
    }

    /** The Monday 07:30 video consultation, paid. */
    public static BookAppointment booking(SignInResponse.Data patient, SignInResponse.Data doctor, String practiceId) {
        BookAppointment in = new BookAppointment();
        in.setFee("ct-video");
        in.setDoctorId(doctor.getUserID());
        in.setPatientId(patient.getUserID());
        in.setPracticeId(practiceId);
        in.setStripeToken("tok_visa");
        in.setAppoDate(Common.getDatabaseDate(MONDAY));
        in.setSlotTime("07:30 AM");
        in.setSpecialitieLabel("Cardiology");
        return in;
    }

    /** Books it; returns the appointment id. */
    public static String book(SignInResponse.Data patient, SignInResponse.Data doctor, String practiceId) throws Exception {
        BookAppointment in = booking(patient, doctor, practiceId);
        return ((BookAppointmentResponse) ok(api -> api.callbookAppointment(in, patient.getJWT()))).getData().getAppointmentId();
    }

    public static String practiceOf(String city) throws Exception {
        return ((DoctorListResponse) ok(api -> api.callListofDoctors(city, "cardiology"))).getData().get(0).getPractice_id();
    }

    // ---------------------------------------------------------------- screens

    /** Idles the main looper until the condition holds (server replies, socket events). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for the snackbar to show this text. */
    public static void awaitSnackbar(Activity activity, String text) throws InterruptedException {
        await(() -> text.equals(snackbar(activity)));
    }

    /** The activity an activity starts (past requests of the system's screens), opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen "Login" of the signed-out start screen leads to. */
    public static Sign_in_Activity signInScreen() {
        Activity start = Robolectric.buildActivity(Talk_Visit_Doc_Activity.class).setup().get();
        start.findViewById(R.id.tv_login).performClick();
        return next(start, Sign_in_Activity.class);
    }

    /** Types the login into the sign-in screen "Login" leads to and presses Sign in; returns the screen. */
    public static Sign_in_Activity signIn(String email, String password) {
        return signIn(signInScreen(), email, password);
    }

    public static Sign_in_Activity signIn(Sign_in_Activity in, String email, String password) {
        ((EditText) in.findViewById(R.id.et_email_id)).setText(email);
        ((EditText) in.findViewById(R.id.et_password)).setText(password);
        in.findViewById(R.id.btn_sign_in).performClick();
        return in;
    }

    /** Signs in through the screens and opens the home screen it leads to. */
    public static DashboardActivity home(String email, String password) throws InterruptedException {
        Sign_in_Activity in = signIn(email, password);
        await(() -> shadowOf(in).peekNextStartedActivity() != null);
        return next(in, DashboardActivity.class);
    }

    /** The alert showing last (the app's AlertDialogs are the support library's), once one shows. */
    public static AlertDialog dialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the alert showing; its listener runs from the main looper. */
    public static void press(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

package com.zalvizo.vmcare;

import android.os.Looper;

import com.google.gson.Gson;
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}

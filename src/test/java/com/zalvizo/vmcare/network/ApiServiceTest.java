package com.zalvizo.vmcare.network;

import android.os.Looper;

import com.google.gson.Gson;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentClose;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.BookAppointmentResponse;
import com.zalvizo.vmcare.models.ClearallNotifications;
import com.zalvizo.vmcare.models.CommonSpecialitiesData;
import com.zalvizo.vmcare.models.ConsultationTypesData;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.EMRDocumentResponse;
import com.zalvizo.vmcare.models.ForgotPasswordData;
import com.zalvizo.vmcare.models.GalrinexSigner;
import com.zalvizo.vmcare.models.GalrinexSignerResponse;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.models.PatientAppointmentHistory;
import com.zalvizo.vmcare.models.PatientListResponse;
import com.zalvizo.vmcare.models.PatientPaymentHistory;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.SignInData;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.models.SignupData;
import com.zalvizo.vmcare.models.SpecialitiesData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ApiService against the backend stand-in on the server_url address (127.0.0.1:3000): run these
 * tests in a private network namespace (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private static int seq;
    private static final String MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
            .format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Records what ApiService hands on, and on which thread. */
    static class Listener implements BusinessListener {
        Response response;
        String failure;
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

    interface ApiCall {
        void send(ApiService api);
    }

    /** Runs one call and returns what reached the listener, on the main thread. */
    static Listener call(ApiCall request) throws InterruptedException {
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
    static <T> T ok(ApiCall request) throws InterruptedException {
        Listener listener = call(request);
        assertNull(listener.failure, listener.failure);
        return (T) listener.response.body();
    }

    static String open(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    static SignInData credentials(String email, String password) {
        SignInData in = new SignInData();
        in.setEmail(email);
        in.setPassword(password);
        return in;
    }

    /** Registers as the sign-up screens do. */
    static String register(String type, String firstname) throws Exception {
        final SignupData in = new SignupData();
        in.setUsertype(type);
        SignupData.Username name = in.new Username();
        name.setFirstname(firstname);
        name.setLastname("Test");
        in.setUsername(name);
        in.setEmail("api." + type.toLowerCase() + (++seq) + "@mail.example");
        in.setPassword("secret1");
        in.setPhonenumber("9000000" + seq);
        ok(api -> api.callRegister(in));
        return in.getEmail();
    }

    /** Registers, opens the mailed link and signs in. */
    static SignInResponse.Data signUp(String type, String firstname) throws Exception {
        String email = register(type, firstname);
        open(BackendServer.lastMail(email).replaceAll(".*(http\\S+).*", "$1"));
        return ((SignInResponse) ok(api -> api.callLogin(credentials(email, "secret1")))).getData();
    }

    /** A doctor with one practice in a city of its own, open on Mondays at 07:00 and 07:30. */
    static SignInResponse.Data doctor(String city) throws Exception {
        SignInResponse.Data doctor = signUp("Doctor", "Asha");
        DoctorProfile.Data data = new Gson().fromJson("{personal:{username:{firstname:'Asha',lastname:'Rao'},degree:'MBBS'},"
                + "practices:[{practiceName:'Rao Clinic',address:{city:'" + city + "'},specialities:[{label:'Cardiology',value:'cardiology'}],"
                + "fees:['ct-video','ct-visit'],avaliability:[{label:'Monday',value:'mon',time:{morning:[{label:'07:00',value:'07:00 AM'},"
                + "{label:'07:30',value:'07:30 AM'}],afternoon:[],evening:[]}}]}]}", DoctorProfile.Data.class);
        ok(api -> api.callpostDoctorProfile("", "", "", "", doctor.getUserID(), doctor.getJWT(), data));
        return doctor;
    }

    static DoctorAvailabiltyResponse.Data slots(SignInResponse.Data doctor, String practiceId) throws Exception {
        // minutes from local time to UTC, as Date_Selection_Activity sends them
        String offset = String.valueOf(-TimeZone.getDefault().getRawOffset() / 60000);
        return ((DoctorAvailabiltyResponse) ok(api -> api.callDoctorAvailability(Common.getDatabaseDate(MONDAY), offset,
                doctor.getUserID(), practiceId, "cardiology"))).getData();
    }

    /** The Monday 07:30 video consultation, paid. */
    static BookAppointment booking(SignInResponse.Data patient, SignInResponse.Data doctor, String practiceId) {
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
    static String book(SignInResponse.Data patient, SignInResponse.Data doctor, String practiceId) throws Exception {
        BookAppointment in = booking(patient, doctor, practiceId);
        return ((BookAppointmentResponse) ok(api -> api.callbookAppointment(in, patient.getJWT()))).getData().getAppointmentId();
    }

    static String practiceOf(String city) throws Exception {
        return ((DoctorListResponse) ok(api -> api.callListofDoctors(city, "cardiology"))).getData().get(0).getPractice_id();
    }

    @Test
    public void signInWaitsForTheMailedVerificationLink() throws Exception {
        String email = register("Patient", "Ravi");

        SignInResponse unverified = ok(api -> api.callLogin(credentials(email, "secret1")));
        assertEquals(602, unverified.getStatusCode());
        assertNull(unverified.getData());

        ok(api -> api.callUserVerification(email));
        open(BackendServer.lastMail(email).replaceAll(".*(http\\S+).*", "$1"));
        SignInResponse.Data data = ((SignInResponse) ok(api -> api.callLogin(credentials(email, "secret1")))).getData();
        assertEquals("Patient", data.getuserType());
        assertEquals("Ravi", data.getUsername().getfirstname());
        assertFalse(data.getJWT().isEmpty());
    }

    @Test
    public void forgottenPasswordIsReplacedByAMailedOne() throws Exception {
        SignInResponse.Data user = signUp("Patient", "Mira");
        ForgotPasswordData in = new ForgotPasswordData();
        in.setEmail(user.getuseremail());
        ok(api -> api.callForgotPassword(in));
        String password = BackendServer.lastMail(user.getuseremail()).replaceAll(".*: ", "");

        assertEquals(200, ((SignInResponse) ok(api -> api.callLogin(credentials(user.getuseremail(), password)))).getStatusCode());
        assertEquals("Invalid e-mail address or password", call(api -> api.callLogin(credentials(user.getuseremail(), "secret1"))).failure);
    }

    @Test
    public void endedSessionRefusalAndFailedRequestTakeTheirPaths() throws Exception {
        SignInResponse.Data user = signUp("Patient", "Omar");
        // 603 reaches onSuccess, where the screens sign the user out
        assertEquals(603, ((PatientProfile) ok(api -> api.callPatientProfile(user.getUserID(), "unknown"))).getStatusCode());
        // another body status goes to onFailure with the server's message
        AppointmentCancel cancel = new AppointmentCancel();
        cancel.setAppointmentId("1");
        assertEquals("Appointment not found", call(api -> api.callCancelAppointment(cancel, user.getJWT())).failure);
        // an HTTP error gets the call's own text
        assertEquals("Error while fetching patient profile", call(api -> api.callPatientProfile("", user.getJWT())).failure);
    }

    @Test
    public void lookupListsComeFromTheSeed() throws Exception {
        SpecialitiesData specialities = ok(api -> api.callSpecialities());
        assertEquals("cardiology", specialities.getSpecialities().get(1).getValue());
        CommonSpecialitiesData common = ok(api -> api.callCommonSpecialities());
        assertTrue(common.getCommonSpecialities().get(0).getIconUrl().startsWith("http://127.0.0.1:3000/"));
        ConsultationTypesData types = ok(api -> api.callConsultingTypes());
        assertEquals("video", types.getConsultationTypes().get(1).getConsultencyId());
    }

    @Test
    public void profilesComeBackWithTheirFiles() throws Exception {
        SignInResponse.Data doctor = doctor("Nashik");
        File picture = File.createTempFile("doc", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture".getBytes("UTF-8"));
        }
        String practice = practiceOf("Nashik");
        DoctorProfile.Data data = ((DoctorProfile) ok(api -> api.callDoctorProfile(doctor.getUserID(), doctor.getJWT()))).getData();
        ok(api -> api.callpostDoctorProfile(picture.getPath(), "", "", picture.getPath(), doctor.getUserID(), doctor.getJWT(), data));

        DoctorProfile.Data saved = ((DoctorProfile) ok(api -> api.callDoctorProfile(doctor.getUserID(), doctor.getJWT()))).getData();
        assertEquals("Rao Clinic", saved.getPractices().get(0).getPracticeName());
        assertEquals("mon", saved.getPractices().get(0).getAvaliability().get(0).getValue());
        assertFalse(open(saved.getVerfication_documents().getIdProof()).isEmpty());
        assertFalse(open(saved.getProfilepic()).isEmpty());
        // the app sends no practice ids: the practice keeps its own
        assertEquals(practice, practiceOf("Nashik"));

        SignInResponse.Data patient = signUp("Patient", "Lena");
        PatientProfile.Data in = new Gson().fromJson("{personal:{username:{firstname:'Lena',lastname:'K'},bloodGroup:'O+'},"
                + "medical:{allergies:{isAllergies:'yes',allergies:['dust']}},lifestyle:{smoking:'No'}}", PatientProfile.Data.class);
        ok(api -> api.callpostPatientProfile("", patient.getUserID(), patient.getJWT(), in));
        PatientProfile.Data back = ((PatientProfile) ok(api -> api.callPatientProfile(patient.getUserID(), patient.getJWT()))).getData();
        assertEquals("dust", back.getMedical().getAllergies().getAllergies().get(0));
        assertEquals("No", back.getLifestyle().getSmoking());
    }

    @Test
    public void patientFindsADoctorPicksASlotAndPays() throws Exception {
        SignInResponse.Data doctor = doctor("Indore");
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        // the speciality arrives as a label (tiles) or a value (autocomplete)
        DoctorListResponse.Data row = ((DoctorListResponse) ok(api -> api.callListofDoctors(" indore", "Cardiology"))).getData().get(0);
        assertEquals("Asha", row.getDoctorname().getFirstname());
        assertEquals("video", row.getFee().get(0).getConsultencyId());
        assertEquals(row.getPractice_id(), practiceOf("Indore"));
        assertFalse(slots(doctor, row.getPractice_id()).getAvaliability().getTime().getMorning().get(1).getBooked());

        book(patient, doctor, row.getPractice_id());
        DoctorAvailabiltyResponse.Data.Avaliability.Time time = slots(doctor, row.getPractice_id()).getAvaliability().getTime();
        assertTrue(time.getMorning().get(1).getBooked());
        assertFalse(time.getMorning().get(0).getBooked());
        assertEquals("This slot is already booked, please choose another one",
                call(api -> api.callbookAppointment(booking(patient, doctor, row.getPractice_id()), patient.getJWT())).failure);

        String today = LocalDate.now(java.time.ZoneOffset.UTC).toString();
        PatientPaymentHistory.Data paid = ((PatientPaymentHistory) ok(api -> api.callPatientPaymentHistory(patient.getUserID(),
                today, today, patient.getJWT()))).getData().get(0);
        assertEquals("Rao Clinic", paid.getPractice());
        assertEquals("500", paid.getFee().getFees());
    }

    @Test
    public void doctorConfirmsSignsTheCallAndCloses() throws Exception {
        SignInResponse.Data doctor = doctor("Surat");
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        String id = book(patient, doctor, practiceOf("Surat"));
        String from = LocalDate.now().minusDays(1).toString(), to = LocalDate.now().plusDays(8).toString();
        DoctorAppointmentHistory.Data open = ((DoctorAppointmentHistory) ok(api -> api.callDoctorAppointmentHistory(doctor.getUserID(),
                from, to, "open", doctor.getJWT()))).getData().get(0);
        assertEquals("Ravi", open.getPatientName().getFirstname());

        GalrinexSigner signer = new GalrinexSigner();
        signer.setAppointmentId(Integer.parseInt(id));
        signer.setGalrinexToken("token-from-the-sdk");
        assertEquals("This appointment is not confirmed", call(api -> api.callGalrinexSigner(signer, doctor.getJWT())).failure);

        AppointmentConfirmation confirm = new AppointmentConfirmation();
        confirm.setAppointmentId(id);
        ok(api -> api.callConfirmAppointment(confirm, doctor.getJWT()));
        PatientListResponse.Data listed = ((PatientListResponse) ok(api -> api.callListofPatients(doctor.getUserID(), doctor.getJWT()))).getData().get(0);
        assertEquals(id, listed.getAppointmentId());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("vmcare-stub-signing-key".getBytes("UTF-8"), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("token-from-the-sdk".getBytes("UTF-8"))),
                ((GalrinexSignerResponse) ok(api -> api.callGalrinexSigner(signer, patient.getJWT()))).getGalrinexKey());

        AppointmentClose close = new AppointmentClose();
        close.setAppointmentId(id);
        close.setComment("");
        ok(api -> api.callCloseAppointment(close, doctor.getJWT()));
        assertEquals("close", ((PatientAppointmentHistory) ok(api -> api.callPatientAppointmentHistory(patient.getUserID(),
                from, to, "", patient.getJWT()))).getData().get(0).getStatus());
        assertTrue(((PatientListResponse) ok(api -> api.callListofPatients(doctor.getUserID(), doctor.getJWT()))).getData().isEmpty());
    }

    @Test
    public void cancellingFreesTheSlotAndTellsTheDoctor() throws Exception {
        SignInResponse.Data doctor = doctor("Agra");
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        String practice = practiceOf("Agra");
        AppointmentCancel cancel = new AppointmentCancel();
        cancel.setAppointmentId(book(patient, doctor, practice));
        cancel.setComment("cannot come");
        ok(api -> api.callCancelAppointment(cancel, patient.getJWT()));

        assertFalse(slots(doctor, practice).getAvaliability().getTime().getMorning().get(1).getBooked());
        assertEquals("cancel", ((PatientAppointmentHistory) ok(api -> api.callPatientAppointmentHistory(patient.getUserID(),
                LocalDate.now().toString(), LocalDate.now().plusDays(8).toString(), "Cancelled", patient.getJWT()))).getData().get(0).getStatus());
        NotificationResponse notices = ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()));
        assertTrue(notices.getData().get(0).getMessage().contains("cancelled the appointment"));
    }

    @Test
    public void emrDocumentsAreUploadedListedAndDeleted() throws Exception {
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        File report = File.createTempFile("report", ".pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        ok(api -> api.callEMRDocsUpload(patient.getUserID(), report.getPath(), "pdf", patient.getJWT()));
        EMRDocumentResponse.Data doc = ((EMRDocumentResponse) ok(api -> api.callEMRDocs(patient.getUserID(), patient.getJWT()))).getData().get(0);
        assertEquals(report.getName(), doc.getOriginalname());
        assertEquals("application/pdf", doc.getFileType());
        assertEquals("%PDF-1.4", open(doc.getUrl()));

        ok(api -> api.callDeleteEMRFile(doc.get_id(), patient.getJWT()));
        assertTrue(((EMRDocumentResponse) ok(api -> api.callEMRDocs(patient.getUserID(), patient.getJWT()))).getData().isEmpty());
    }

    @Test
    public void notificationsAreReadDeletedAndCleared() throws Exception {
        SignInResponse.Data doctor = doctor("Goa");
        SignInResponse.Data patient = signUp("Patient", "Ravi");
        String practice = practiceOf("Goa");
        book(patient, doctor, practice);
        NotificationResponse.Data booked = ((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(),
                doctor.getJWT()))).getData().get(0);
        assertFalse(booked.getRead());
        assertEquals("Ravi", booked.getUsername().getFirstname());

        ClearallNotifications ids = new ClearallNotifications();
        ids.setIdentity(new ArrayList<>(Arrays.asList(booked.get_id())));
        ok(api -> api.callreadNotifications(ids, doctor.getJWT()));
        List<NotificationResponse.Data> list = ((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(),
                doctor.getJWT()))).getData();
        assertTrue(list.get(0).getRead());

        ok(api -> api.callreadsingleNotifications(booked.get_id(), doctor.getJWT()));
        assertTrue(((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()))).getData().isEmpty());

        AppointmentCancel cancel = new AppointmentCancel();
        cancel.setAppointmentId(((PatientAppointmentHistory) ok(api -> api.callPatientAppointmentHistory(patient.getUserID(),
                LocalDate.now().toString(), LocalDate.now().plusDays(8).toString(), "all", patient.getJWT()))).getData().get(0).getAppointmentId());
        ok(api -> api.callCancelAppointment(cancel, patient.getJWT()));
        NotificationResponse left = ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()));
        ids.setIdentity(Arrays.asList(left.getData().get(0).get_id()));
        ok(api -> api.callClearAllNotifications(ids, doctor.getJWT()));
        assertTrue(((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()))).getData().isEmpty());
    }
}

/*
 * Calls ApiService end to end against BackendServer, which is started once for the class,
 * following the flows the screens use. These are sign-up, verification and sign-in, password
 * reset, profiles with files, lookups, doctor search, booking, confirming and closing, cancelling,
 * EMR files and notifications. Users, doctors, practices and bookings come from the Fixtures
 * helpers. Each test signs up its own users, and each doctor test uses a different city for its
 * doctor. Failed calls are read through call(...).failure, and mails the server sends are read
 * back with lastMail to follow a link or take a password.
 */
package com.zalvizo.vmcare.network;


import com.google.gson.Gson;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentClose;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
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
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.models.SpecialitiesData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;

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
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void signInWaitsForTheMailedVerificationLink() throws Exception {
        // The account is not verified yet, so login first comes back with status 602 and no data.
        String email = register("Patient", "Ravi");

        SignInResponse unverified = ok(api -> api.callLogin(credentials(email, "secret1")));
        assertEquals(602, unverified.getStatusCode());
        assertNull(unverified.getData());

        ok(api -> api.callUserVerification(email));
        // Cuts the mail text down to its http link and opens it. Only after that does login return
        // user data.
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
        // The greedy .* drops everything up to the last colon and space, leaving the mailed
        // password.
        String password = BackendServer.lastMail(user.getuseremail()).replaceAll(".*: ", "");

        assertEquals(200, ((SignInResponse) ok(api -> api.callLogin(credentials(user.getuseremail(), password)))).getStatusCode());
        // Once the mailed password is issued, the old password no longer works.
        assertEquals("Invalid e-mail address or password", call(api -> api.callLogin(credentials(user.getuseremail(), "secret1"))).failure);
    }

    @Test
    public void endedSessionRefusalAndFailedRequestTakeTheirPaths() throws Exception {
        SignInResponse.Data user = signUp("Patient", "Omar");
        // 603 reaches onSuccess, where the screens sign the user out
        assertEquals(603, ((PatientProfile) ok(api -> api.callPatientProfile(user.getUserID(), "unknown"))).getStatusCode());
        // another body status goes to onFailure with the server's message
        AppointmentCancel cancel = new AppointmentCancel();
        // Id 1 is not an appointment this new patient has, so the call fails with the server's
        // text.
        cancel.setAppointmentId("1");
        assertEquals("Appointment not found", call(api -> api.callCancelAppointment(cancel, user.getJWT())).failure);
        // an HTTP error gets the call's own text
        assertEquals("Error while fetching patient profile", call(api -> api.callPatientProfile("", user.getJWT())).failure);
    }

    @Test
    public void lookupListsComeFromTheSeed() throws Exception {
        SpecialitiesData specialities = ok(api -> api.callSpecialities());
        // Index 1 of the seeded specialities has the value cardiology, and index 1 of the
        // consultation types has the id video. Later tests use these values.
        assertEquals("cardiology", specialities.getSpecialities().get(1).getValue());
        CommonSpecialitiesData common = ok(api -> api.callCommonSpecialities());
        // Icon URLs come back absolute, under the server's own base address.
        assertTrue(common.getCommonSpecialities().get(0).getIconUrl().startsWith("http://127.0.0.1:3000/"));
        ConsultationTypesData types = ok(api -> api.callConsultingTypes());
        assertEquals("video", types.getConsultationTypes().get(1).getConsultencyId());
    }

    @Test
    public void profilesComeBackWithTheirFiles() throws Exception {
        SignInResponse.Data doctor = doctor("Nashik");
        // One temporary file with a few bytes is uploaded as both the picture and the ID proof.
        File picture = File.createTempFile("doc", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("picture".getBytes("UTF-8"));
        }
        // The practice id is recorded before the save so it can be compared afterwards.
        String practice = practiceOf("Nashik");
        DoctorProfile.Data data = ((DoctorProfile) ok(api -> api.callDoctorProfile(doctor.getUserID(), doctor.getJWT()))).getData();
        // The same path goes in the first and fourth arguments, with empty strings for the two
        // between them. The fetched profile data is sent back as it came.
        ok(api -> api.callpostDoctorProfile(picture.getPath(), "", "", picture.getPath(), doctor.getUserID(), doctor.getJWT(), data));

        DoctorProfile.Data saved = ((DoctorProfile) ok(api -> api.callDoctorProfile(doctor.getUserID(), doctor.getJWT()))).getData();
        assertEquals("Rao Clinic", saved.getPractices().get(0).getPracticeName());
        assertEquals("mon", saved.getPractices().get(0).getAvaliability().get(0).getValue());
        // Both stored files are served back with content.
        assertFalse(open(saved.getVerfication_documents().getIdProof()).isEmpty());
        assertFalse(open(saved.getProfilepic()).isEmpty());
        // the app sends no practice ids: the practice keeps its own
        assertEquals(practice, practiceOf("Nashik"));

        SignInResponse.Data patient = signUp("Patient", "Lena");
        // Lenient Gson JSON builds a nested profile with only a few fields set.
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
        // A leading space and a lower-case city still find the doctor, and the label form of the
        // speciality matches too.
        assertEquals("Asha", row.getDoctorname().getFirstname());
        assertEquals("video", row.getFee().get(0).getConsultencyId());
        assertEquals(row.getPractice_id(), practiceOf("Indore"));
        // Morning slot 1 is free before booking; the checks after book show that book takes this
        // slot.
        assertFalse(slots(doctor, row.getPractice_id()).getAvaliability().getTime().getMorning().get(1).getBooked());

        book(patient, doctor, row.getPractice_id());
        DoctorAvailabiltyResponse.Data.Avaliability.Time time = slots(doctor, row.getPractice_id()).getAvaliability().getTime();
        assertTrue(time.getMorning().get(1).getBooked());
        assertFalse(time.getMorning().get(0).getBooked());
        // Booking the same slot a second time is refused with the server's text.
        assertEquals("This slot is already booked, please choose another one",
                call(api -> api.callbookAppointment(booking(patient, doctor, row.getPractice_id()), patient.getJWT())).failure);

        // Both ends of the range are today's date in UTC.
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
        // A window from yesterday to eight days ahead, wide enough to hold the booked appointment.
        String from = LocalDate.now().minusDays(1).toString(), to = LocalDate.now().plusDays(8).toString();
        DoctorAppointmentHistory.Data open = ((DoctorAppointmentHistory) ok(api -> api.callDoctorAppointmentHistory(doctor.getUserID(),
                from, to, "open", doctor.getJWT()))).getData().get(0);
        assertEquals("Ravi", open.getPatientName().getFirstname());

        GalrinexSigner signer = new GalrinexSigner();
        signer.setAppointmentId(Integer.parseInt(id));
        signer.setGalrinexToken("token-from-the-sdk");
        // Signing before the confirmation returns a message instead of a key, and the call itself
        // still succeeds.
        assertEquals("This appointment is not confirmed", ((GalrinexSignerResponse) ok(api -> api.callGalrinexSigner(signer, doctor.getJWT()))).getMessage());

        AppointmentConfirmation confirm = new AppointmentConfirmation();
        confirm.setAppointmentId(id);
        ok(api -> api.callConfirmAppointment(confirm, doctor.getJWT()));
        PatientListResponse.Data listed = ((PatientListResponse) ok(api -> api.callListofPatients(doctor.getUserID(), doctor.getJWT()))).getData().get(0);
        assertEquals(id, listed.getAppointmentId());
        // The expected key is computed here as the Base64 of HMAC-SHA256 over the token, so the
        // patient's signer call must return exactly that value.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("vmcare-stub-signing-key".getBytes("UTF-8"), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal("token-from-the-sdk".getBytes("UTF-8"))),
                ((GalrinexSignerResponse) ok(api -> api.callGalrinexSigner(signer, patient.getJWT()))).getGalrinexKey());

        AppointmentClose close = new AppointmentClose();
        close.setAppointmentId(id);
        // An empty comment is accepted when closing.
        close.setComment("");
        ok(api -> api.callCloseAppointment(close, doctor.getJWT()));
        assertEquals("close", ((PatientAppointmentHistory) ok(api -> api.callPatientAppointmentHistory(patient.getUserID(),
                from, to, "", patient.getJWT()))).getData().get(0).getStatus());
        // A closed appointment drops off the doctor's patient list.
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

        // Cancelling frees morning slot 1 again.
        assertFalse(slots(doctor, practice).getAvaliability().getTime().getMorning().get(1).getBooked());
        // The "Cancelled" filter returns the appointment, whose status is stored as cancel.
        assertEquals("cancel", ((PatientAppointmentHistory) ok(api -> api.callPatientAppointmentHistory(patient.getUserID(),
                LocalDate.now().toString(), LocalDate.now().plusDays(8).toString(), "Cancelled", patient.getJWT()))).getData().get(0).getStatus());
        NotificationResponse notices = ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()));
        // The newest notice for the doctor reports the cancellation.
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
        // The stored file is served back exactly as it was written.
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
        // A mutable list is set here. The clear call later reuses this same object with a new
        // list.
        ids.setIdentity(new ArrayList<>(Arrays.asList(booked.get_id())));
        ok(api -> api.callreadNotifications(ids, doctor.getJWT()));
        List<NotificationResponse.Data> list = ((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(),
                doctor.getJWT()))).getData();
        assertTrue(list.get(0).getRead());

        // After this call the doctor's list is empty, so it removes the notice, not just marks it
        // read.
        ok(api -> api.callreadsingleNotifications(booked.get_id(), doctor.getJWT()));
        assertTrue(((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()))).getData().isEmpty());

        AppointmentCancel cancel = new AppointmentCancel();
        // The "all" filter returns the booking, and cancelling it creates a new notice for the
        // doctor.
        cancel.setAppointmentId(((PatientAppointmentHistory) ok(api -> api.callPatientAppointmentHistory(patient.getUserID(),
                LocalDate.now().toString(), LocalDate.now().plusDays(8).toString(), "all", patient.getJWT()))).getData().get(0).getAppointmentId());
        ok(api -> api.callCancelAppointment(cancel, patient.getJWT()));
        NotificationResponse left = ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()));
        ids.setIdentity(Arrays.asList(left.getData().get(0).get_id()));
        // Clearing with the new notice's id empties the list.
        ok(api -> api.callClearAllNotifications(ids, doctor.getJWT()));
        assertTrue(((NotificationResponse) ok(api -> api.callUserNotifications(doctor.getUserID(), doctor.getJWT()))).getData().isEmpty());
    }
}

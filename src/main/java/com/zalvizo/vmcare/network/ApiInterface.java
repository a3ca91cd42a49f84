/*
 * Declares the app's REST endpoints for Retrofit, which generates an implementation whose methods
 * each return an unexecuted Call; nothing is sent until the caller runs execute or enqueue on it.
 * JSON endpoints set explicit Content-Type and Accept headers and send one model as the body.
 * Authenticated calls take the Authorization value as an argument on each call, and profile and
 * document uploads go as multipart forms. Paths are relative, so they resolve against the base URL
 * of the Retrofit instance that creates this interface, and each {name} segment is filled from the
 * matching @Path argument.
 */
package com.zalvizo.vmcare.network;

import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentCancelResponse;
import com.zalvizo.vmcare.models.AppointmentClose;
import com.zalvizo.vmcare.models.AppointmentCloseResponse;
import com.zalvizo.vmcare.models.AppointmentConfirmation;
import com.zalvizo.vmcare.models.AppointmentConfirmationResponse;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.BookAppointmentResponse;
import com.zalvizo.vmcare.models.ClearAllNotificationResponse;
import com.zalvizo.vmcare.models.ClearallNotifications;
import com.zalvizo.vmcare.models.CommonSpecialitiesData;
import com.zalvizo.vmcare.models.ConsultationTypesData;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.DoctorProfileResponse;
import com.zalvizo.vmcare.models.EMRDocsUploadResponse;
import com.zalvizo.vmcare.models.EMRDocumentResponse;
import com.zalvizo.vmcare.models.EMRFileDeleteResponse;
import com.zalvizo.vmcare.models.ForgotPasswordData;
import com.zalvizo.vmcare.models.ForgotPasswordResponse;
import com.zalvizo.vmcare.models.GalrinexSigner;
import com.zalvizo.vmcare.models.GalrinexSignerResponse;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.models.PatientAppointmentHistory;
import com.zalvizo.vmcare.models.PatientListResponse;
import com.zalvizo.vmcare.models.PatientPaymentHistory;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.PatientProfileResponse;
import com.zalvizo.vmcare.models.SignInData;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.models.SignupData;
import com.zalvizo.vmcare.models.SignupResponse;
import com.zalvizo.vmcare.models.SpecialitiesData;
import com.zalvizo.vmcare.models.VerificationResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for api
 */

public interface ApiInterface {


    /**
     * Register, login and forgotPassword send only a JSON body and no Authorization header.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/users/register")
    Call<SignupResponse> register(@Body SignupData signupData);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/users/login")
    Call<SignInResponse> login(@Body SignInData signInData);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/forgotpassword/")
    Call<ForgotPasswordResponse> forgotPassword(@Body ForgotPasswordData forgotPasswordData);

    /**
     * Lookup lists are fetched with no arguments and no credentials.
     */
    @GET("api/specialities/")
    Call<SpecialitiesData> callSpecialities();

    @GET("api/consultency-types/")
    Call<ConsultationTypesData> callConsultingTypes();

    /**
     * Both values are URL-encoded into the path, so getDoctorList("a b", "x") requests
     * api/find-doctor/findBycity-specialitie/a%20b/x, and a slash inside a value is encoded rather
     * than starting a new segment.
     */
    @GET("api/find-doctor/findBycity-specialitie/{city}/{spec}")
    Call<DoctorListResponse> getDoctorList(@Path("city") String city, @Path("spec") String spec);

    @POST("api/users/profile/{profile_id}")
    @Multipart
    Call<DoctorProfileResponse> postDoctorProfile(@Path("profile_id") String profile_id, @Header("Authorization") String auth_key, @Part MultipartBody.Part id_proof, @Part MultipartBody.Part reg_certificate, @Part MultipartBody.Part deg_filePart, @Part MultipartBody.Part dp_filePart, @Part("data") RequestBody data);

    /**
     * Posts to the same URL as postDoctorProfile but sends only a picture part and the data part,
     * and maps the reply to the patient model.
     */
    @POST("api/users/profile/{profile_id}")
    @Multipart
    Call<PatientProfileResponse> postPatientProfile(@Path("profile_id") String profile_id, @Header("Authorization") String auth_key, @Part MultipartBody.Part dp_file, @Part("data") RequestBody data);

    /**
     * Shares its URL with getPatientProfile, so which model the JSON is mapped to depends only on
     * which of the two methods is called.
     */
    @GET("api/users/profile/{profile_id}")
    Call<DoctorProfile> getDoctorProfile(@Path("profile_id") String profile_id, @Header("Authorization") String auth_key);

    @GET("api/users/profile/{profile_id}")
    Call<PatientProfile> getPatientProfile(@Path("profile_id") String profile_id, @Header("Authorization") String auth_key);

    /**
     * Book, confirm, cancel and close each post one JSON model together with the caller's
     * Authorization value.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/appointment/book")
    Call<BookAppointmentResponse> bookAppointment(@Body BookAppointment bookAppointment, @Header("Authorization") String auth_key);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/appointment/confirmed")
    Call<AppointmentConfirmationResponse> callConfirmation(@Body AppointmentConfirmation appointmentConfirmation, @Header("Authorization") String auth_key);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/appointment/cancel")
    Call<AppointmentCancelResponse> cancelAppointment(@Body AppointmentCancel appointmentCancel, @Header("Authorization") String auth_key);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/appointment/close")
    Call<AppointmentCloseResponse> closeAppointment(@Body AppointmentClose appointmentClose, @Header("Authorization") String auth_key);

    /**
     * All five values are required, because Retrofit rejects a null path value. Unlike the other
     * appointment lookups, this one sends no Authorization header.
     */
    @GET("api/appointment/slots/{date}/{timezoneOffset}/{doctor_id}/{pratice_id}/{spec}")
    Call<DoctorAvailabiltyResponse> getDoctorAvailabilty(@Path("date") String date, @Path("timezoneOffset") String timezoneOffset, @Path("doctor_id") String doctor_id, @Path("pratice_id") String pratice_id, @Path("spec") String spec);

    /**
     * The patient and doctor histories use the same range and status segments and differ only in
     * the id segment and the response model.
     */
    @GET("api/appointment/history/patient/{patient_id}/{from_date}/{to_date}/{status}")
    Call<PatientAppointmentHistory> getPatientAppointHistory(@Path("patient_id") String patient_id, @Path("from_date") String from_date, @Path("to_date") String to_date, @Path("status") String status, @Header("Authorization") String auth_key);

    @GET("api/appointment/history/doctor/{doctor_id}/{from_date}/{to_date}/{status}")
    Call<DoctorAppointmentHistory> getDoctorAppointHistory(@Path("doctor_id") String doctor_id, @Path("from_date") String from_date, @Path("to_date") String to_date, @Path("status") String status, @Header("Authorization") String auth_key);

    @GET("api/appointment/patient-list-bydoctor/{doctor_id}")
    Call<PatientListResponse> getPatientList(@Path("doctor_id") String doctor_id, @Header("Authorization") String auth_key);

    @GET("api/specialities/commonSpecialities/")
    Call<CommonSpecialitiesData> commonSpecialities();

    /**
     * The text part is named emrfile, while the file part carries its own name, so the server
     * receives both in one form.
     */
    @POST("api/emr-uploads/{profile_id}")
    @Multipart
    Call<EMRDocsUploadResponse> uploademrDocs(@Path("profile_id") String profile_id, @Header("Authorization") String auth_key, @Part("emrfile") RequestBody data, @Part MultipartBody.Part file_part);

    @GET("api/emr-uploads/{userId}")
    Call<EMRDocumentResponse> getEMRDocs(@Path("userId") String userId, @Header("Authorization") String auth_key);

    /**
     * Takes a file id, whereas upload and listing take a user or profile id, although all three
     * share the emr-uploads prefix.
     */
    @DELETE("api/emr-uploads/{fileId}")
    Call<EMRFileDeleteResponse> deleteEMRFile(@Path("fileId") String fileId, @Header("Authorization") String auth_key);

    @GET("api/notifications/{userId}")
    Call<NotificationResponse> getuserNotifications(@Path("userId") String userId, @Header("Authorization") String auth_key);

    /**
     * readNotifications and clearAllNotifications post the same body model and parse the same
     * reply model; they differ only in path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/notifications/unread")
    Call<ClearAllNotificationResponse> readNotifications(@Body ClearallNotifications clearNotificationsData, @Header("Authorization") String auth_key);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/notifications/clearAll")
    Call<ClearAllNotificationResponse> clearAllNotifications(@Body ClearallNotifications clearallNotifications,
                                                             @Header("Authorization") String auth_key);

    /**
     * Uses the same URL template as getuserNotifications, so the two differ only in the id
     * supplied and in the model the reply is parsed into.
     */
    @GET("api/notifications/{id}")
    Call<ClearAllNotificationResponse> clearsingleNotifications(@Path("id") String id,
                                                                @Header("Authorization") String auth_key);

    /**
     * Unlike the appointment histories, this takes no status segment.
     */
    @GET("api/appointment/paymenthistory/patient/{patient_id}/{from_date}/{to_date}")
    Call<PatientPaymentHistory> getPatientPaymentHistory(@Path("patient_id") String patient_id, @Path("from_date") String from_date, @Path("to_date") String to_date, @Header("Authorization") String auth_key);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/galrinex/signer")
    Call<GalrinexSignerResponse> callgruveoSigner(@Body GalrinexSigner galrinexSigner, @Header("Authorization") String auth_key);

    /**
     * The email is added as a URL-encoded query parameter, and the request carries no
     * Authorization header.
     */
    @GET("api/users/verfication/resend_verification_link?")
    Call<VerificationResponse> verifyUser(@Query("email") String email);

}

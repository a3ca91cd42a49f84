/*
 * Wraps backend endpoints in methods that each build a Retrofit call from the ApiInterface proxy
 * made in the constructor, enqueue it, and report the outcome to one BusinessListener. Most
 * methods log a hand-built URL, then in the callback log the HTTP code and body, test
 * isSuccessful(), and then test the statusCode inside the body against an accepted set before
 * calling onSuccess with the whole Response or onFailure with a message. Authenticated methods
 * take a bare token and pass "Bearer " plus that token to ApiInterface. The profile and document
 * upload methods first turn local file paths into multipart parts, compressing images with
 * Compressor when it succeeds. Each call returns at once and its result arrives later in the
 * callback.
 */
package com.zalvizo.vmcare.network;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zalvizo.vmcare.listeners.BusinessListener;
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
import com.google.gson.Gson;

import id.zelory.compressor.Compressor;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiService {
    /**
     * Retrofit proxy for ApiInterface, created in the constructor; every request method builds its
     * Call through it.
     */
    ApiInterface apiInterface;
    /**
     * The field initializer runs before the constructor body, so the constructor can already log
     * this object's base URL and create apiInterface from it; the other methods read it only to
     * prefix their logged URLs.
     */
    Retrofit retrofitApi = RetrofitApi.getRetrofit();
    /**
     * Receives every outcome of every request: onSuccess gets the Retrofit Response object rather
     * than just its body, and onFailure gets a message string.
     */
    private BusinessListener mainClass;
    /**
     * Read only when a Compressor is built in the two profile upload methods.
     */
    Context mContext;

    /**
     * Stores the listener and context and creates the proxy; no request is made until one of the
     * call methods runs, and the two log lines print only a marker and the base URL.
     */
    public ApiService(BusinessListener mainClass, Context mContext) {
        Log.e("BAse url", "1");
        Log.e("BAse url", retrofitApi.baseUrl().toString());
        this.apiInterface = retrofitApi.create(ApiInterface.class);
        this.mainClass = mainClass;
        this.mContext = mContext;
    }

    /**
     * Loads the speciality list without a token. Only a body statusCode of 200 counts as success,
     * e.g. HTTP 200 with statusCode 404 sends that body's message to onFailure, while HTTP 500
     * sends the fixed text below.
     */
    public void callSpecialities()
    {
        // This string is built only for the log and is never passed to the call, so editing it
        // changes nothing in the request; the real path comes from the ApiInterface declaration.
        Log.e("url", retrofitApi.baseUrl().toString()+"api/specialities");
        Call<SpecialitiesData> call = apiInterface.callSpecialities();
        Log.e("callSpecialities", retrofitApi.baseUrl().toString());
        // enqueue returns immediately and the callback fires after this method has returned, so a
        // caller cannot expect the listener to have been called by the time the method returns.
        call.enqueue(new Callback<SpecialitiesData>() {
            @Override
            public void onResponse(@NonNull Call<SpecialitiesData> call, @NonNull Response<SpecialitiesData> response) {
                // The HTTP code is logged before any branching, so successful and failed responses
                // are both recorded.
                Log.d("Response Code :", response.code() + "");
                // The parsed body is turned back into JSON only for the log; Gson writes the
                // literal null when there is no body.
                Log.d("Response json:", new Gson().toJson(response.body()));
                // isSuccessful() is true for HTTP codes 200 to 299; only in that range is the body
                // read, and its own statusCode then picks between onSuccess and the server's
                // message.
                if (response.isSuccessful() ) {
                    if(response.body().getStatusCode()==200)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                } else {
                    // Non-2xx codes such as 401 or 500 land here; the body is not read and the
                    // listener gets this fixed text instead of any server message.
                    mainClass.onFailure("Error while loading specialities");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SpecialitiesData> call, Throwable t)
            {
                // Called for transport or conversion failures such as no network or an unparsable
                // body; the stack trace goes to standard error and the listener gets the same text
                // as an HTTP error, so it cannot tell the two cases apart.
                t.printStackTrace();
                mainClass.onFailure("Error while loading specialities");
            }
        });
    }

    /**
     * Posts the sign-up data without a token and accepts only body statusCode 200 as success.
     */
    public void callRegister(SignupData input)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/users/register");
        Call<SignupResponse> call = apiInterface.register(input);
        call.enqueue(new Callback<SignupResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<SignupResponse> call, @NonNull Response<SignupResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                // An HTTP 2xx alone is not enough: the body must also carry statusCode 200,
                // otherwise its message is passed to onFailure.
                if (response.isSuccessful()) {
                    if(response.body().getStatusCode()==200)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                } else {
                    // Same text for every non-2xx code, whatever the server sent.
                    mainClass.onFailure("Error while registering user");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SignupResponse> call, Throwable t)
            {
                // String.valueOf turns a null throwable message into the text null, so the log
                // call always receives a string; only the message is logged here, not the stack
                // trace.
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while registering user");
            }
        });
    }

    /**
     * Posts the credentials without a token. Two body codes, 200 and 602, both reach onSuccess
     * with the full Response, so the listener can read getStatusCode() to tell them apart; every
     * other code goes to onFailure with the body's message.
     */
    public void callLogin(SignInData signInData)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/users/login");
        Call<SignInResponse> call = apiInterface.login(signInData);
        call.enqueue(new Callback<SignInResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<SignInResponse> call, @NonNull Response<SignInResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful()) {
                    // Example: HTTP 200 with statusCode 602 goes to onSuccess, while HTTP 200 with
                    // statusCode 401 goes to onFailure carrying that body's message.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==602)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                } else {
                    mainClass.onFailure("Error while login the app");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SignInResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while login the app");
            }
        });
    }

    /**
     * Sends the forgot-password data without a token; success needs body statusCode 200.
     */
    public void callForgotPassword(ForgotPasswordData forgotPasswordData)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/users/forgotpassword/");
        // This Gson pass is for the log only; the request body itself is serialized by whatever
        // converter the Retrofit object was built with.
        Log.d("input :", new Gson().toJson(forgotPasswordData));
        Call<ForgotPasswordResponse> call = apiInterface.forgotPassword(forgotPasswordData);
        call.enqueue(new Callback<ForgotPasswordResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<ForgotPasswordResponse> call, @NonNull Response<ForgotPasswordResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    // Any non-2xx HTTP code ends here with the fixed email-related text.
                    mainClass.onFailure("Error while sending password to email");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ForgotPasswordResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while sending password to email");
            }
        });
    }

    /**
     * Sends the verification key without a token and without logging a URL; success needs body
     * statusCode 200.
     */
    public void callUserVerification(String verificationKey)
    {
        // The key is handed to ApiInterface as given, with no trimming or check in this method.
        Call<VerificationResponse> call = apiInterface.verifyUser(verificationKey);
        call.enqueue(new Callback<VerificationResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<VerificationResponse> call, @NonNull Response<VerificationResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    // Non-2xx responses get this fixed text; the body is not consulted.
                    mainClass.onFailure("Error while sending verification to email");
                }
            }

            @Override
            public void onFailure(@NonNull Call<VerificationResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while sending verification to email");
            }
        });
    }

    /**
     * Same flow as callSpecialities for a different endpoint and body type; both use the identical
     * failure text, so the listener cannot tell by message which of the two failed.
     */
    public void callCommonSpecialities()
    {
        // No URL is logged before this call, unlike callSpecialities.
        Call<CommonSpecialitiesData> call = apiInterface.commonSpecialities();
        call.enqueue(new Callback<CommonSpecialitiesData>() {
            @Override
            public void onResponse(@NonNull Call<CommonSpecialitiesData> call, @NonNull Response<CommonSpecialitiesData> response) {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful() ) {
                    if(response.body().getStatusCode()==200)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                } else {
                    mainClass.onFailure("Error while loading specialities");
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommonSpecialitiesData> call, Throwable t)
            {
                t.printStackTrace();
                mainClass.onFailure("Error while loading specialities");
            }
        });
    }

    /**
     * Fetches the patient profile for userId. Body codes 200 and 603 both reach onSuccess; most
     * authenticated calls below accept that same pair.
     */
    public void callPatientProfile(String userId,String token)
    {
        // Callers pass the bare token and the prefix is added here, e.g. token abc becomes Bearer
        // abc; a token that already starts with Bearer would be sent with the prefix twice.
        Call<PatientProfile> call = apiInterface.getPatientProfile(userId,"Bearer "+token);
        call.enqueue(new Callback<PatientProfile>()
        {
            @Override
            public void onResponse(@NonNull Call<PatientProfile> call, @NonNull Response<PatientProfile> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    // Non-2xx codes end here without reading the body.
                    mainClass.onFailure("Error while fetching patient profile");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PatientProfile> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching patient profile");
            }
        });
    }

    /**
     * Builds a multipart request from an optional image path and the profile data, then posts it
     * with the token. An empty path sends no image part; the path must not be null, since its
     * length is read before anything else. The data goes as its own plain-text part holding its
     * Gson JSON.
     */
    public void callpostPatientProfile(String patientProfileImg, String userId, String token, PatientProfile.Data data)
    {
        Log.d("input :", new Gson().toJson(data));
        Log.d("file_name :", patientProfileImg);
        // Both parts start null; profileImage stays null unless a non-empty path is given, and
        // that value is what reaches ApiInterface.
        MultipartBody.Part profileImage=null;
        RequestBody JSON=null;
        if(patientProfileImg.length()>0)
        {
            // File only wraps the path and nothing here checks that it exists; OkHttp reads a file
            // body when the request is written, so the file must still be readable at that time.
            File imgFile = new  File(patientProfileImg);
            RequestBody profilePic=null;
            File compressedFile = null;
            try {

                // Compressor writes a reduced copy of the image and returns that file; any
                // exception here is printed and leaves compressedFile null, which sends control
                // into the fallback below.
                Compressor compressor = new Compressor(mContext);
                compressedFile = compressor.compressToFile(imgFile);
                profilePic = RequestBody.create(MediaType.parse("image/*"), compressedFile);
                // The form field name profilepic is what the server receives; the part's file name
                // is that of the compressed copy, which may differ from the original's.
                profileImage = MultipartBody.Part.createFormData("profilepic", compressedFile.getName(), profilePic);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fall back to the original image when compression failed
            if(compressedFile==null)
            {
                // The fallback keeps the same profilepic field name, so the request carries one
                // image part either way, only with the uncompressed bytes.
                profilePic = RequestBody.create(MediaType.parse("image/*"), imgFile);
                profileImage = MultipartBody.Part.createFormData("profilepic", imgFile.getName(), profilePic);
            }
        }
        // The JSON part is built after the image handling, so it is sent whether or not an image
        // part exists; text/plain is the media type of this part.
        JSON = RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(data));
        // Arguments follow ApiInterface.postPatientProfile's order: userId, header value, optional
        // image part, JSON part; that interface decides how each is placed in the request.
        Call<PatientProfileResponse> call = apiInterface.postPatientProfile(userId,"Bearer "+token,profileImage,JSON);
        call.enqueue(new Callback<PatientProfileResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<PatientProfileResponse> call, @NonNull Response<PatientProfileResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    // Same accepted pair as the profile fetch, 200 and 603.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while updating patient profile");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PatientProfileResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while updating patient profile");
            }
        });
    }

    /**
     * Doctor counterpart of callPatientProfile: same Bearer prefix, same 200 or 603 rule, its own
     * failure text.
     */
    public void callDoctorProfile(String userId,String token)
    {
        Call<DoctorProfile> call = apiInterface.getDoctorProfile(userId,"Bearer "+token);
        call.enqueue(new Callback<DoctorProfile>()
        {
            @Override
            public void onResponse(@NonNull Call<DoctorProfile> call, @NonNull Response<DoctorProfile> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    // A body code outside 200 and 603 sends the server's message to onFailure.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching doctor profile");
                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorProfile> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching doctor profile");
            }
        });
    }

    /**
     * Posts the doctor profile with up to four images, each from its own path: profile picture,
     * registration proof, qualification proof and ID proof. Each path is handled independently, so
     * any subset may be sent; an empty path leaves its part null, and none of the four paths may
     * be null because each length is read. Each image is compressed when possible and otherwise
     * sent as is, then all parts and the JSON data go out in one request.
     */
    public void callpostDoctorProfile(String profileImage, String regorationImage, String qulificationImage, String idProofImage, String userId, String token, DoctorProfile.Data data)
    {
        Log.d("input :", new Gson().toJson(data));
        // Each path is logged, empty ones included, before any file is touched.
        Log.d("file_name :", profileImage);
        Log.d("registrationProof :", regorationImage);
        Log.d("qulificationProof :", qulificationImage);
        Log.d("idProof :", idProofImage);
        // One nullable part per image; each stays null unless its path is non-empty.
        MultipartBody.Part doctorProfileImg = null;
        MultipartBody.Part doctorRegistrationImg=null;
        MultipartBody.Part qualificationImg=null;
        MultipartBody.Part idProofImg=null;
        RequestBody JSON=null;
        // The profile picture uses the same profilepic field name as the patient upload.
        if(profileImage.length()>0)
        {
            File imgFile = new  File(profileImage);
            RequestBody profilePic=null;
            File compressedFile = null;
            try {

                // A new Compressor is built for each image; a failure prints the trace and leaves
                // compressedFile null so the original file is used instead.
                Compressor compressor = new Compressor(mContext);
                compressedFile = compressor.compressToFile(imgFile);
                profilePic = RequestBody.create(MediaType.parse("image/*"), compressedFile);
                doctorProfileImg = MultipartBody.Part.createFormData("profilepic", compressedFile.getName(), profilePic);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Fallback when compression failed: the original file goes out under the same
            // profilepic field.
            if(compressedFile==null)
            {
                profilePic = RequestBody.create(MediaType.parse("image/*"), imgFile);
                doctorProfileImg = MultipartBody.Part.createFormData("profilepic", imgFile.getName(), profilePic);
            }
        }
        // Registration proof goes under the registrationProof field; profilePic here is a fresh
        // local of this block, so the four images never share a request body.
        if(regorationImage.length()>0)
        {
            File imgFile = new  File(regorationImage);
            RequestBody profilePic=null;
            File compressedFile = null;
            try {

                Compressor compressor = new Compressor(mContext);
                compressedFile = compressor.compressToFile(imgFile);
                profilePic = RequestBody.create(MediaType.parse("image/*"), compressedFile);
                doctorRegistrationImg = MultipartBody.Part.createFormData("registrationProof", compressedFile.getName(), profilePic);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Same fallback as the profile picture, keeping the registrationProof field name.
            if(compressedFile==null)
            {
                profilePic = RequestBody.create(MediaType.parse("image/*"), imgFile);
                doctorRegistrationImg = MultipartBody.Part.createFormData("registrationProof", imgFile.getName(), profilePic);
            }
        }
        // The field name qulificationProof appears in both the compressed and the fallback branch,
        // and the two strings must stay identical so either branch fills the same form field.
        if(qulificationImage.length()>0)
        {
            File imgFile = new  File(qulificationImage);
            RequestBody profilePic=null;
            File compressedFile = null;
            try {

                Compressor compressor = new Compressor(mContext);
                compressedFile = compressor.compressToFile(imgFile);
                profilePic = RequestBody.create(MediaType.parse("image/*"), compressedFile);
                qualificationImg = MultipartBody.Part.createFormData("qulificationProof", compressedFile.getName(), profilePic);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(compressedFile==null)
            {
                profilePic = RequestBody.create(MediaType.parse("image/*"), imgFile);
                qualificationImg = MultipartBody.Part.createFormData("qulificationProof", imgFile.getName(), profilePic);
            }
        }
        // ID proof goes under the idProof field and follows the same compress-then-fallback steps
        // as the other three.
        if(idProofImage.length()>0)
        {
            File imgFile = new  File(idProofImage);
            RequestBody profilePic=null;
            File compressedFile = null;
            try {

                Compressor compressor = new Compressor(mContext);
                compressedFile = compressor.compressToFile(imgFile);
                profilePic = RequestBody.create(MediaType.parse("image/*"), compressedFile);
                idProofImg = MultipartBody.Part.createFormData("idProof", compressedFile.getName(), profilePic);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(compressedFile==null)
            {
                profilePic = RequestBody.create(MediaType.parse("image/*"), imgFile);
                idProofImg = MultipartBody.Part.createFormData("idProof", imgFile.getName(), profilePic);
            }
        }
        // The data JSON is sent even when all four image parts are null, so a call with four empty
        // paths sends only the data part.
        JSON = RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(data));
        // The four image parts share one type, so swapping them would still compile; their order
        // must follow ApiInterface.postDoctorProfile's parameters: profile, registration,
        // qualification, ID, then the JSON part.
        Call<DoctorProfileResponse> call = apiInterface.postDoctorProfile(userId,"Bearer "+token,doctorProfileImg,doctorRegistrationImg,qualificationImg,idProofImg,JSON);
        call.enqueue(new Callback<DoctorProfileResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<DoctorProfileResponse> call, @NonNull Response<DoctorProfileResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while updating doctor profile");
                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorProfileResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while updating doctor profile");
            }
        });
    }

    /**
     * Looks up doctors by city and speciality without a token; both IDs are passed as given, and
     * success is body code 200 or 603.
     */
    public void callListofDoctors(String cityId, String specialityId)
    {
        // Example: city 3 and speciality 2 log as the base URL plus
        // api/find-doctor/findBycity-specialitie/3/2.
        Log.e("url", retrofitApi.baseUrl().toString()+"api/find-doctor/findBycity-specialitie/"+cityId+"/"+specialityId);
        Call<DoctorListResponse> call = apiInterface.getDoctorList(cityId,specialityId);
        call.enqueue(new Callback<DoctorListResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<DoctorListResponse> call, @NonNull Response<DoctorListResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching doctors");
                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorListResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching doctors");
            }
        });
    }

    /**
     * Asks for a doctor's slots; the five strings go to ApiInterface in the order doctor, city,
     * speciality, first date, second date, and no format is checked here, so the dates reach the
     * server exactly as the caller wrote them.
     */
    public void callDoctorAvailability(String doctorId, String cityId, String specialityId, String slotdate1, String slotDate2)
    {
        // Example: doctor 7, city 3, speciality 2 and dates d1 and d2 log as the base URL plus
        // api/appointment/slots/7/3/2/d1/d2.
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/slots/"+doctorId+"/"+cityId+"/"+specialityId+"/"+slotdate1+"/"+slotDate2);
        Call<DoctorAvailabiltyResponse> call = apiInterface.getDoctorAvailabilty(doctorId,cityId,specialityId,slotdate1,slotDate2);
        call.enqueue(new Callback<DoctorAvailabiltyResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<DoctorAvailabiltyResponse> call, @NonNull Response<DoctorAvailabiltyResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    // Non-2xx codes end here with a fixed text.
                    mainClass.onFailure("Error while fetching doctor availability");
                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorAvailabiltyResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching doctor availability");
            }
        });
    }

    /**
     * Posts the booking with the Bearer token after logging the input as JSON; 200 and 603 both
     * count as success.
     */
    public void callbookAppointment(BookAppointment input,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/book/");
        Log.d("input :", new Gson().toJson(input));
        Call<BookAppointmentResponse> call = apiInterface.bookAppointment(input,"Bearer "+token);
        call.enqueue(new Callback<BookAppointmentResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<BookAppointmentResponse> call, @NonNull Response<BookAppointmentResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    // Any other body code passes the server's message to onFailure, so the
                    // listener can show why the booking was refused.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while booking appointment");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookAppointmentResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while booking appointment");
            }
        });
    }

    /**
     * Fetches a patient's appointments between two dates, narrowed by option; all four values and
     * the token pass through unchanged, and 200 or 603 count as success.
     */
    public void callPatientAppointmentHistory(String patientId, String fromdate,String toDate,String option,String token)
    {
        // Example: patient 5, dates a and b and option x log as the base URL plus
        // api/appointment/history/patient/5/a/b/x.
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/history/patient/"+patientId+"/"+fromdate+"/"+toDate+"/"+option);
        Call<PatientAppointmentHistory> call = apiInterface.getPatientAppointHistory(patientId,fromdate,toDate,option,"Bearer "+token);
        call.enqueue(new Callback<PatientAppointmentHistory>()
        {
            @Override
            public void onResponse(@NonNull Call<PatientAppointmentHistory> call, @NonNull Response<PatientAppointmentHistory> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching appointment history");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PatientAppointmentHistory> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching appointment history");
            }
        });
    }

    /**
     * Like the appointment history call for a patient but without an option argument.
     */
    public void callPatientPaymentHistory(String patientId, String fromdate,String toDate,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/paymenthistory/patient/"+patientId+"/"+fromdate+"/"+toDate);
        Call<PatientPaymentHistory> call = apiInterface.getPatientPaymentHistory(patientId,fromdate,toDate,"Bearer "+token);
        call.enqueue(new Callback<PatientPaymentHistory>()
        {
            @Override
            public void onResponse(@NonNull Call<PatientPaymentHistory> call, @NonNull Response<PatientPaymentHistory> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching payment history");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PatientPaymentHistory> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching payment history");
            }
        });
    }

    /**
     * Doctor counterpart of callPatientAppointmentHistory; it uses the same failure text, so the
     * listener cannot tell the two apart by message.
     */
    public void callDoctorAppointmentHistory(String doctorId, String fromdate,String toDate,String option,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/history/doctor/"+doctorId+"/"+fromdate+"/"+toDate+"/"+option);
        Call<DoctorAppointmentHistory> call = apiInterface.getDoctorAppointHistory(doctorId,fromdate,toDate,option,"Bearer "+token);
        call.enqueue(new Callback<DoctorAppointmentHistory>()
        {
            @Override
            public void onResponse(@NonNull Call<DoctorAppointmentHistory> call, @NonNull Response<DoctorAppointmentHistory> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching appointment history");
                }
            }

            @Override
            public void onFailure(@NonNull Call<DoctorAppointmentHistory> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching appointment history");
            }
        });
    }

    /**
     * Posts the close request with the Bearer token after logging it as JSON; 200 and 603 count as
     * success.
     */
    public void callCloseAppointment(AppointmentClose input,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/close");
        Log.d("input :", new Gson().toJson(input));
        Call<AppointmentCloseResponse> call = apiInterface.closeAppointment(input,"Bearer "+token);
        call.enqueue(new Callback<AppointmentCloseResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<AppointmentCloseResponse> call, @NonNull Response<AppointmentCloseResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while closing appointment");
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppointmentCloseResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while closing appointment");
            }
        });
    }

    /**
     * Lists the patients for a doctor, with the Bearer token; 200 and 603 count as success.
     */
    public void callListofPatients(String doctorId, String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/patient-list-bydoctor/"+doctorId);
        Call<PatientListResponse> call = apiInterface.getPatientList(doctorId,"Bearer "+token);
        call.enqueue(new Callback<PatientListResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<PatientListResponse> call, @NonNull Response<PatientListResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching patients");
                }
            }

            @Override
            public void onFailure(@NonNull Call<PatientListResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching patients");
            }
        });
    }

    /**
     * Posts the cancellation with the Bearer token after logging it as JSON; 200 and 603 count as
     * success.
     */
    public void callCancelAppointment(AppointmentCancel input,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/cancel");
        Log.d("input :", new Gson().toJson(input));
        Call<AppointmentCancelResponse> call = apiInterface.cancelAppointment(input,"Bearer "+token);
        call.enqueue(new Callback<AppointmentCancelResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<AppointmentCancelResponse> call, @NonNull Response<AppointmentCancelResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while cancelling appointment");
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppointmentCancelResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while cancelling appointment");
            }
        });
    }

    /**
     * Loads consultation types without a token; like the speciality loaders it accepts only 200
     * and prints the stack trace on failure.
     */
    public void callConsultingTypes()
    {
        Call<ConsultationTypesData> call = apiInterface.callConsultingTypes();
        // Logged after the Call is created but before enqueue; the order has no effect on the
        // request.
        Log.e("callConsultingTypes(", retrofitApi.baseUrl().toString()+"api/consultency-types/");
        call.enqueue(new Callback<ConsultationTypesData>() {
            @Override
            public void onResponse(@NonNull Call<ConsultationTypesData> call, @NonNull Response<ConsultationTypesData> response) {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful() ) {
                    if(response.body().getStatusCode()==200)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                } else {
                    mainClass.onFailure("Error while loading consulting types");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ConsultationTypesData> call, Throwable t)
            {
                t.printStackTrace();
                mainClass.onFailure("Error while loading consulting types");
            }
        });
    }

    /**
     * Posts the confirmation with the Bearer token after logging it as JSON; 200 and 603 count as
     * success.
     */
    public void callConfirmAppointment(AppointmentConfirmation input, String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/appointment/confirm");
        Log.d("input :", new Gson().toJson(input));
        Call<AppointmentConfirmationResponse> call = apiInterface.callConfirmation(input,"Bearer "+token);
        call.enqueue(new Callback<AppointmentConfirmationResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<AppointmentConfirmationResponse> call, @NonNull Response<AppointmentConfirmationResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while confirming appointment");
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppointmentConfirmationResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while confirming appointment");
            }
        });
    }

    /**
     * Every body goes to onSuccess: the callers tell 200, 603 and refusals apart, and hand the SDK
     * an empty key on the last two.
     */
    public void callGalrinexSigner(GalrinexSigner galrinexSigner,String token)
    {
        // The request body is logged as JSON before the call is built.
        Log.e("url", retrofitApi.baseUrl().toString()+"api/galrinex/signer");
        Log.d("input :", new Gson().toJson(galrinexSigner));
        Call<GalrinexSignerResponse> call = apiInterface.callgruveoSigner(galrinexSigner,"Bearer "+token);
        call.enqueue(new Callback<GalrinexSignerResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<GalrinexSignerResponse> call, @NonNull Response<GalrinexSignerResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                // isSuccessful() is the only test here: no getStatusCode() call is made, and a 2xx
                // Response is passed on with whatever body it has, null included.
                if (response.isSuccessful())
                {
                    mainClass.onSuccess(response);
                }
                else
                {
                    // Non-2xx responses still go to onFailure with a fixed text, so the listener
                    // sees no server message for them.
                    mainClass.onFailure("Error while making video/audio appointment");
                }
            }

            @Override
            public void onFailure(@NonNull Call<GalrinexSignerResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                // Network and conversion failures give the same text as an HTTP error.
                mainClass.onFailure("Error while making video/audio appointment");
            }
        });
    }

    /**
     * Uploads one document for userId with a media type taken from docType; unlike the image
     * methods, the file is sent without compression. An empty path leaves both the body and the
     * part null.
     */
    public void callEMRDocsUpload(String userId, String pathName,String docType,String token)
    {
        Log.d("file_name :", pathName);
        Log.d("file_type :", docType);
        // The names come from the profile code; here they hold the document body and its emrfile
        // part.
        MultipartBody.Part doctorProfileImg=null;
        RequestBody profilePic=null;
        if(pathName.length()>0)
        {
            File imgFile = new  File(pathName);
            try {

                // Pick the media type from the document type
                if(docType.trim().indexOf("pdf")!=-1)
                    profilePic = RequestBody.create(MediaType.parse("application/" + "pdf"), imgFile);
                else  if(docType.trim().indexOf("doc")!=-1)
                    profilePic = RequestBody.create(MediaType.parse("application/" + "msword"), imgFile);
                else  if(docType.trim().indexOf("docx")!=-1)
                    profilePic = RequestBody.create(MediaType.parse("application/" + "msword"), imgFile);
                else  if(docType.trim().indexOf("jpg")!=-1)
                    profilePic = RequestBody.create(MediaType.parse("image/" + "*"), imgFile);
                else if(docType.trim().indexOf("jpeg")!=-1)
                    profilePic = RequestBody.create(MediaType.parse("image/" + "*"), imgFile);
                else     if(docType.trim().indexOf("png")!=-1)
                    profilePic = RequestBody.create(MediaType.parse("image/" + "*"), imgFile);
                // The part uses the field name emrfile and the file's own name, wrapping the body
                // chosen above.
                doctorProfileImg = MultipartBody.Part.createFormData("emrfile", imgFile.getName(), profilePic);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Both the raw body and the part are passed, after userId and the header value, in the
        // order ApiInterface.uploademrDocs declares; that interface decides how each is used.
        Call<EMRDocsUploadResponse> call = apiInterface.uploademrDocs(userId,"Bearer "+token,profilePic,doctorProfileImg);
        call.enqueue(new Callback<EMRDocsUploadResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<EMRDocsUploadResponse> call, @NonNull Response<EMRDocsUploadResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    // Same 200 or 603 rule as the other authenticated calls.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while uploading document");
                }
            }

            @Override
            public void onFailure(@NonNull Call<EMRDocsUploadResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while uploading document");
            }
        });
    }

    /**
     * Fetches the list of uploaded documents for userId with the Bearer token; 200 and 603 count
     * as success.
     */
    public void callEMRDocs(String userId,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/emr-uploads/"+userId);
        Call<EMRDocumentResponse> call = apiInterface.getEMRDocs(userId,"Bearer "+token);
        call.enqueue(new Callback<EMRDocumentResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<EMRDocumentResponse> call, @NonNull Response<EMRDocumentResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching documents");
                }
            }

            @Override
            public void onFailure(@NonNull Call<EMRDocumentResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching documents");
            }
        });
    }

    /**
     * Deletes a document; url is passed to ApiInterface unchanged. Example: url u1/file.pdf logs
     * as the base URL plus api/emr-uploads/u1/file.pdf.
     */
    public void callDeleteEMRFile(String url, String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/emr-uploads/"+url);
        Call<EMRFileDeleteResponse> call = apiInterface.deleteEMRFile(url,"Bearer "+token);
        call.enqueue(new Callback<EMRFileDeleteResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<EMRFileDeleteResponse> call, @NonNull Response<EMRFileDeleteResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    // Non-2xx codes end here with the fixed text.
                    mainClass.onFailure("Error while deleting documents");
                }
            }

            @Override
            public void onFailure(@NonNull Call<EMRFileDeleteResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while deleting documents");
            }
        });
    }

    /**
     * Fetches the notifications for userId with the Bearer token; 200 and 603 count as success.
     */
    public void callUserNotifications(String userId,String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/notifications/"+userId);
        Call<NotificationResponse> call = apiInterface.getuserNotifications(userId,"Bearer "+token);
        call.enqueue(new Callback<NotificationResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<NotificationResponse> call, @NonNull Response<NotificationResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while fetching notifications");
                }
            }

            @Override
            public void onFailure(@NonNull Call<NotificationResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while fetching notifications");
            }
        });
    }

    /**
     * Sends the ClearallNotifications payload with the token; ClearAllNotificationResponse is also
     * the result type of the two read calls below.
     */
    public void callClearAllNotifications(ClearallNotifications clearallNotifications, String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/notifications/clearAll");
        Log.d("input :", new Gson().toJson(clearallNotifications));
        Call<ClearAllNotificationResponse> call = apiInterface.clearAllNotifications(clearallNotifications,"Bearer "+token);
        call.enqueue(new Callback<ClearAllNotificationResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<ClearAllNotificationResponse> call, @NonNull Response<ClearAllNotificationResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    // A body code outside 200 and 603 passes the server's message to onFailure.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while clearing all notifications");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClearAllNotificationResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while clearing all notifications");
            }
        });
    }

    /**
     * Uses the same payload and response types as callClearAllNotifications but calls
     * readNotifications; the logged path is api/notifications/unread, and only the endpoint and
     * failure text differ.
     */
    public void callreadNotifications(ClearallNotifications clearallNotifications, String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/notifications/unread");
        Log.d("input :", new Gson().toJson(clearallNotifications));
        Call<ClearAllNotificationResponse> call = apiInterface.readNotifications(clearallNotifications,"Bearer "+token);
        call.enqueue(new Callback<ClearAllNotificationResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<ClearAllNotificationResponse> call, @NonNull Response<ClearAllNotificationResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while reading notifications");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClearAllNotificationResponse> call, Throwable t)
            {
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while reading notifications");
            }
        });
    }

    /**
     * Sends a single notification ID as a plain string rather than a payload object; the logged
     * path is api/notifications/clearOne.
     */
    public void callreadsingleNotifications(String notificationId, String token)
    {
        Log.e("url", retrofitApi.baseUrl().toString()+"api/notifications/clearOne");
        // Gson turns a bare String into a quoted JSON string, so an ID n1 is logged as "n1" with
        // the quotes.
        Log.d("input :", new Gson().toJson(notificationId));
        Call<ClearAllNotificationResponse> call = apiInterface.clearsingleNotifications(notificationId,"Bearer "+token);
        call.enqueue(new Callback<ClearAllNotificationResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<ClearAllNotificationResponse> call, @NonNull Response<ClearAllNotificationResponse> response)
            {
                Log.d("Response Code :", response.code() + "");
                Log.d("Response json:", new Gson().toJson(response.body()));
                if (response.isSuccessful())
                {
                    // Same 200 or 603 rule as the other notification calls.
                    if(response.body().getStatusCode()==200||response.body().getStatusCode()==603)
                        mainClass.onSuccess(response);
                    else
                        mainClass.onFailure(response.body().getMessage());
                }
                else
                {
                    mainClass.onFailure("Error while clearing notifications");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClearAllNotificationResponse> call, Throwable t)
            {
                // Only the throwable's message is logged here; the listener gets the fixed text.
                Log.e("Response code:", String.valueOf(t.getLocalizedMessage()));
                mainClass.onFailure("Error while clearing notifications");
            }
        });
    }
}

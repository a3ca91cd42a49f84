/*
 * Holds app-wide constants and wraps several SharedPreferences files, each for one kind of data:
 * login details, the selected slot, cached doctor data, appointment histories, the chosen fee,
 * notifications, navigation state and a token. getKeyValue, setKeyValue and
 * isGooglePlayServicesAvailable take a context argument. Every other accessor goes through the
 * context stored by setmContext, so that must be called first or they throw NullPointerException.
 * Model objects are saved as Gson JSON and parsed again on each read. Writes use commit, which
 * blocks the calling thread until the file is written.
 */
package com.zalvizo.vmcare.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.NotificationResponse;
import com.zalvizo.vmcare.models.PatientAppointmentHistory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;

public class VMCareSettings {

    public static final String[] PERMISSION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA,
            WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    public static final String NOTIFICATION_DATA_UPDATE = "com.zalvizo.vmcare.NOTIFICATION_COUNT";
    public static final String[] CAM_PERMISSION = {CAMERA,
            WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    public static final int time_interval = 5000;
    public static final int REQUEST_FOR_PERMISSION = 101;
    public static final String INCOMING_ACTION = "com.zalvizo.vmcare.INCOMING_CALL";
    public static final boolean GPS_SERVICE = false;
    private static final String MY_PREFERENCE = "Configuration";
    /**
     * Public and reassigned by getKeyValue and setKeyValue to the "Configuration" file on every
     * call. All other methods use local preference instances instead.
     */
    public static SharedPreferences sharedpreferences;
    /**
     * Shared by all context-less accessors and held for the life of the process. It is null until
     * setmContext runs.
     */
    private static Context mContext;

    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context mContext) {
        VMCareSettings.mContext = mContext;
    }

    /**
     * Returns 0 when the key is absent, which cannot be told apart from a stored 0.
     */
    public static int getKeyValue(Context context, String args) {
        sharedpreferences = context.getSharedPreferences(MY_PREFERENCE,
                Context.MODE_PRIVATE);
        return sharedpreferences.getInt(args, 0);

    }

    /**
     * Writes into the "Configuration" file, which none of the other accessors read.
     */
    public static void setKeyValue(Context context, String args, int value) {
        sharedpreferences = context.getSharedPreferences(MY_PREFERENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(args, value);
        editor.commit();
    }

    /**
     * Returns true only on SUCCESS. Otherwise the context is cast to Activity, so a non-Activity
     * context throws ClassCastException in that branch. When getErrorDialog returns null, false is
     * returned with no UI shown.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, (Activity) context, 0);
            if (errorDialog != null) errorDialog.show();
            return false;
        }
    }

    /**
     * All login fields go into "LoginDetails" in one commit. userID must not be null, because its
     * length is read after the write. Saving with userID "" makes getLoggedInUserID return "", and
     * InComingCallService then skips the socket init.
     */
    public static void saveLoginDetails(String userID, String jwtToken, String user_type, String user_email, String user_fname, String user_lname, String profilePic, int profileStatus, String password, String user_ph_num) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("userID", userID);
        editor.putString("jwtToken", jwtToken);
        editor.putString("user_type", user_type);
        editor.putString("user_email", user_email);
        editor.putString("user_phnum", user_ph_num);
        editor.putString("user_fname", user_fname);
        editor.putString("user_lname", user_lname);
        editor.putString("profilepic", profilePic);
        editor.putInt("profilestatus", profileStatus);
        editor.putString("password", password);
        editor.commit();
        // A log-out (blank login) also ends a booking flow, so the next sign-in leads home.
        if (userID.length() == 0) saveNavigation(0);
    }


    /**
     * Time, date and zone are saved together, but each getter returns "" independently if its key
     * is missing.
     */
    public static void saveSelectedTimeDate(String time, String date, String zone) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("SelTimeDate", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("time", time);
        editor.putString("date", date);
        editor.putString("zone", zone);
        editor.commit();
    }

    /**
     * Each cached model has its own preferences file with a key of the same name, so saving or
     * clearing one never touches the others.
     */
    public static void saveDoctorList(DoctorListResponse doctorListResponse) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("DoctorList", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(doctorListResponse);
        editor.putString("DoctorList", json);
        editor.commit();
    }

    public static void saveAvailabiltyofDoctor(DoctorAvailabiltyResponse doctorAvailabiltyResponse) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("AvailabilityDoctorList", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(doctorAvailabiltyResponse);
        editor.putString("AvailabilityDoctorList", json);
        editor.commit();
    }

    public static void saveDoctorAppointmentHistory(DoctorAppointmentHistory doctorAppointmentHistory) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("DoctorAppointmentHistory", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        // SharedPreferences treats putString(key, null) as removing the key. Saving null therefore
        // makes getDoctorAppointmentHistory return null through its contains check.
        if (doctorAppointmentHistory != null) {
            String json = gson.toJson(doctorAppointmentHistory);
            editor.putString("DoctorAppointmentHistory", json);
        } else {
            editor.putString("DoctorAppointmentHistory", null);
        }
        editor.commit();
    }

    public static void savePatientAppointmentHistory(PatientAppointmentHistory patientAppointmentHistory) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("PatientAppointmentHistory", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        if (patientAppointmentHistory != null) {
            String json = gson.toJson(patientAppointmentHistory);
            editor.putString("PatientAppointmentHistory", json);
        } else {
            editor.putString("PatientAppointmentHistory", null);
        }
        editor.commit();
    }

    /**
     * The same null-clears pattern applies, so getSelectedConsultationType returns null after
     * saveSelectedConsultationType(null).
     */
    public static void saveSelectedConsultationType(DoctorListResponse.Data.Fee fees) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("Fee", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        if (fees != null) {
            String json = gson.toJson(fees);
            editor.putString("Fee", json);
        } else {
            editor.putString("Fee", null);
        }
        editor.commit();
    }

    /**
     * InComingCallService reads this value, appends to it and saves it back for each status-608
     * notification.
     */
    public static void saveUserNotifications(NotificationResponse response) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("NotificationResponse", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        Gson gson = new Gson();
        if (response != null) {
            String json = gson.toJson(response);
            editor.putString("NotificationResponse", json);
        } else {
            editor.putString("NotificationResponse", null);
        }
        editor.commit();
    }

    /**
     * Returns null when nothing is stored. Otherwise the saved JSON is parsed into a fresh object
     * on every call, so edits to the result persist only after saveUserNotifications.
     */
    public static NotificationResponse getUserNotifications() {
        SharedPreferences preferences = getmContext().getSharedPreferences("NotificationResponse", MODE_PRIVATE);
        if (preferences.contains("NotificationResponse")) {
            NotificationResponse response = new Gson().fromJson(preferences.getString("NotificationResponse", ""), NotificationResponse.class);
            return response;
        } else {
            return null;
        }
    }

    public static DoctorListResponse.Data.Fee getSelectedConsultationType() {
        SharedPreferences preferences = getmContext().getSharedPreferences("Fee", MODE_PRIVATE);
        if (preferences.contains("Fee")) {
            DoctorListResponse.Data.Fee response = new Gson().fromJson(preferences.getString("Fee", ""), DoctorListResponse.Data.Fee.class);
            return response;
        } else {
            return null;
        }
    }

    public static PatientAppointmentHistory getPatientAppointmentHistory() {
        SharedPreferences preferences = getmContext().getSharedPreferences("PatientAppointmentHistory", MODE_PRIVATE);
        if (preferences.contains("PatientAppointmentHistory")) {
            PatientAppointmentHistory response = new Gson().fromJson(preferences.getString("PatientAppointmentHistory", ""), PatientAppointmentHistory.class);
            return response;
        } else {
            return null;
        }
    }

    public static DoctorAppointmentHistory getDoctorAppointmentHistory() {
        SharedPreferences preferences = getmContext().getSharedPreferences("DoctorAppointmentHistory", MODE_PRIVATE);
        if (preferences.contains("DoctorAppointmentHistory")) {
            DoctorAppointmentHistory response = new Gson().fromJson(preferences.getString("DoctorAppointmentHistory", ""), DoctorAppointmentHistory.class);
            return response;
        } else {
            return null;
        }
    }

    /**
     * Stored in its own "Nav" file. saveLoginDetails resets it to 0 when the user ID is blank.
     */
    public static void saveNavigation(int number) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("Nav", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("Nav", number);
        editor.commit();
    }

    /**
     * Both branches yield 0 when the key is absent, the same value as an explicitly saved 0.
     */
    public static int getNavigation() {
        SharedPreferences preferences = getmContext().getSharedPreferences("Nav", MODE_PRIVATE);
        if (preferences.contains("Nav")) {
            int response = preferences.getInt("Nav", 0);
            return response;
        } else {
            return 0;
        }
    }

    /**
     * Returns a newly parsed copy, or null if nothing was ever saved.
     */
    public static DoctorAvailabiltyResponse getAvailabiltyofDoctorList() {
        SharedPreferences preferences = getmContext().getSharedPreferences("AvailabilityDoctorList", MODE_PRIVATE);
        if (preferences.contains("AvailabilityDoctorList")) {
            DoctorAvailabiltyResponse doctorListResponse = new Gson().fromJson(preferences.getString("AvailabilityDoctorList", ""), DoctorAvailabiltyResponse.class);
            return doctorListResponse;
        } else {
            return null;
        }
    }

    public static DoctorListResponse getDoctorList() {
        SharedPreferences preferences = getmContext().getSharedPreferences("DoctorList", MODE_PRIVATE);
        if (preferences.contains("DoctorList")) {
            DoctorListResponse doctorListResponse = new Gson().fromJson(preferences.getString("DoctorList", ""), DoctorListResponse.class);
            return doctorListResponse;
        } else {
            return null;
        }
    }

    /**
     * Returns "" when no login was saved. Because null values remove the key, a present key always
     * has a non-null string.
     */
    public static String getLoggedInPassword() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("password")) {
            String pass = preferences.getString("password", null);
            return pass;
        } else {
            return "";
        }
    }

    /**
     * Returns "" when saveSelectedTimeDate was never called or was given a null time.
     */
    public static String getSelectedTime() {
        SharedPreferences preferences = getmContext().getSharedPreferences("SelTimeDate", MODE_PRIVATE);
        if (preferences.contains("time")) {
            String displayId = preferences.getString("time", null);
            return displayId;
        } else {
            return "";
        }
    }

    public static String getSelectedZone() {
        SharedPreferences preferences = getmContext().getSharedPreferences("SelTimeDate", MODE_PRIVATE);
        if (preferences.contains("zone")) {
            String displayId = preferences.getString("zone", null);
            return displayId;
        } else {
            return "";
        }
    }

    public static String getSelectedDate() {
        SharedPreferences preferences = getmContext().getSharedPreferences("SelTimeDate", MODE_PRIVATE);
        if (preferences.contains("date")) {
            String displayId = preferences.getString("date", null);
            return displayId;
        } else {
            return "";
        }
    }


    /**
     * Returns "" when nobody has logged in. A present key never holds null, so callers can call
     * length() safely, as InComingCallService does.
     */
    public static String getLoggedInUserID() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("userID")) {
            String displayId = preferences.getString("userID", null);
            return displayId;
        } else {
            return "";
        }
    }

    /**
     * Returns "" rather than null when no login has been saved.
     */
    public static String getJWTToken() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("jwtToken")) {
            String displayId = preferences.getString("jwtToken", null);
            return displayId;
        } else {
            return "";
        }
    }

    /**
     * The value is whatever user_type string was passed to saveLoginDetails, or "" if none was.
     */
    public static String getLoggedInUserType() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("user_type")) {
            String type = preferences.getString("user_type", null);
            return type;
        } else {
            return "";
        }
    }

    public static String getLoggedInUserPhnumber() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("user_phnum")) {
            String num = preferences.getString("user_phnum", null);
            return num;
        } else {
            return "";
        }
    }

    public static String getLoggedInUserEmail() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("user_email")) {
            String email = preferences.getString("user_email", null);
            return email;
        } else {
            return "";
        }
    }

    public static String getLoggedInUserFname() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("user_fname")) {
            String fname = preferences.getString("user_fname", null);
            return fname;
        } else {
            return "";
        }
    }

    public static String getLoggedInUserLname() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("user_lname")) {
            String lname = preferences.getString("user_lname", null);
            return lname;
        } else {
            return "";
        }
    }

    public static String getLoggedInUserProfilePic() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("profilepic")) {
            String pic = preferences.getString("profilepic", null);
            return pic;
        } else {
            return "";
        }
    }

    /**
     * Returns 0 when absent, the same as a saved 0.
     */
    public static int getLoggedInUserProfileStatus() {
        SharedPreferences preferences = getmContext().getSharedPreferences("LoginDetails", MODE_PRIVATE);
        if (preferences.contains("profilestatus")) {
            int status = preferences.getInt("profilestatus", 0);
            return status;
        } else {
            return 0;
        }
    }

    /**
     * Kept in its own "FireBaseToken" file, so saving login details does not overwrite it.
     */
    public static void saveFireBaseToken(String token) {
        SharedPreferences mPrefs = getmContext().getSharedPreferences("FireBaseToken", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("tokenId", token);
        editor.commit();
    }

    /**
     * Unlike the other string getters here, this returns null, not "", when the key is absent.
     */
    public static String getFireBaseToken() {
        SharedPreferences preferences = getmContext().getSharedPreferences("FireBaseToken", MODE_PRIVATE);
        if (preferences.contains("tokenId")) {
            String tokenId = preferences.getString("tokenId", null);
            return tokenId;
        } else {
            return null;
        }
    }


    /**
     * The request codes 100 to 104 differ from one another, so a single result handler can tell
     * the media sources apart. FOLDER_NAME is not final and can be reassigned at runtime.
     */
    public static class Media {

        public static final int REQUEST_CODE_FROM_GALLERY = 101;
        public static final int REQUEST_CODE_FROM_CAMERA = 102;
        public static final int PICK_FILE_REQUEST_CODE = 103;
        public static final int CROP_IMAGE = 100;
        public static final int REQUEST_ADD_VIDEO = 104;

        public static String FOLDER_NAME = "VMCare";

    }

    public static class StripeKeys {
        public static final String PUBLIC_LIVE_KEY = "YOUR_STRIPE_LIVE_PUBLISHABLE_KEY";
        public static final String PUBLIC_TEST_KEY = "YOUR_STRIPE_TEST_PUBLISHABLE_KEY";

    }
}

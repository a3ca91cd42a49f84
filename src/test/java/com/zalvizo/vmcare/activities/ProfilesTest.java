package com.zalvizo.vmcare.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvizo.vmcare.Fixtures;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.utils.LocationAddressTest;
import com.zalvizo.vmcare.utils.VMCareSettings;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14, J15, J21: the profile screens and the EMR documents, opened from the home screen of a
 * user signed in through the sign-in screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAddressTest.FixedGeocoder.class)
public class ProfilesTest {
    @BeforeClass
    public static void server() {
        BackendServer.start();
    }

    /**
     * Stands in for the phone's media store: a file scanned or offered by a picker gets a
     * content://media uri that opens the file and answers its path and name.
     */
    public static class Media extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/file/" + (files.size() - 1));
        }

        static File file(Uri uri) {
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.MediaColumns.DATA) ? file(uri).getPath() : file(uri).getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the activity starts, once the server has answered. */
    static Intent next(Activity from) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new account signed in through the sign-in screen: its home screen. */
    static DashboardActivity home(String type) throws Exception {
        SignInResponse.Data me = Fixtures.signUp(type, "Ravi");
        Sign_in_Activity signIn = Robolectric.buildActivity(Sign_in_Activity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.et_email_id)).setText(me.getuseremail());
        ((EditText) signIn.findViewById(R.id.et_password)).setText("secret1");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        return Robolectric.buildActivity(DashboardActivity.class, next(signIn)).setup().get();
    }

    static void tab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        ShadowLooper.idleMainLooper();
    }

    /** Whether the screen shows this text, in a snackbar or anywhere else. */
    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a picker field and the given row of the selection dialog it opens. */
    static void pick(View root, int field, String row) {
        root.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (row.equals(text(view, R.id.tv_title))) {
                view.findViewById(R.id.ll_object).performClick();
                return;
            }
        }
        fail(row);
    }

    /** Picks a city among the address suggestions; the phone's geocoder knows its street. */
    static void address(View root, String city, String state) throws InterruptedException {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("12");
        address.setThoroughfare("Station Road");
        address.setCountryName("India");
        address.setAdminArea(state);
        address.setLocality(city);
        address.setPostalCode("411001");
        LocationAddressTest.FixedGeocoder.addresses = Collections.singletonList(address);
        AutoCompleteTextView search = root.findViewById(R.id.et_address_line1);
        search.requestFocus();
        search.setText(city);
        await(() -> search.getAdapter().getCount() > 0);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        await(() -> city.equals(text(root, R.id.sp_city)));
    }

    /** Answers the last permission request as the system's screen does when the user allows. */
    static void allow(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted));
    }

    /** Writes a picture of the given size where an intent asked for it, and returns the intent's result. */
    static void picture(Activity activity, Intent request, Uri output, int width, int height) throws Exception {
        File file = output.getScheme().equals("content") ? Media.file(output) : new File(output.getPath());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void patientEditsTheProfileWithACameraPictureAndTheDrawerShowsIt() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        DashboardActivity home = home("Patient");
        home.findViewById(R.id.ll_my_profile).performClick();
        Patient_Profile_Activity profile = Robolectric.buildActivity(Patient_Profile_Activity.class, next(home)).setup().get();
        View personal = profile.findViewById(R.id.viewpager);
        assertEquals("Ravi", text(personal, R.id.et_first_name));
        assertFalse(personal.findViewById(R.id.et_first_name).isEnabled());

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        type(personal, R.id.et_last_name, "Menon");
        type(personal, R.id.et_dob, "04121990");
        assertEquals("04/12/1990", text(personal, R.id.et_dob));
        pick(personal, R.id.sp_gender, "Male");
        pick(personal, R.id.sp_blood_group, "B+");
        address(personal, "Pune", "Maharashtra");

        personal.findViewById(R.id.iv_profile_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        allow(profile);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(profile, camera, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        picture(profile, crop, (Uri) crop.getParcelableExtra("output"), 600, 600);
        ShadowLooper.idleMainLooper();
        assertEquals(600, ((BitmapDrawable) ((ImageView) personal.findViewById(R.id.iv_profile_pic)).getDrawable()).getBitmap().getWidth());

        tab(profile, 1);
        pick(personal, R.id.sp_allergies, "Yes");
        EditText allergy = personal.findViewById(R.id.et_allergies);
        allergy.setText("Dust");
        allergy.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tab(profile, 2);
        pick(personal, R.id.sp_habits, "I don't smoke");

        profile.findViewById(R.id.btn_sign_up).performClick();
        await(() -> shows(profile, "Profile updated successfully"));
        PatientProfile.Data saved = ((PatientProfile) Fixtures.ok(api -> api.callPatientProfile(VMCareSettings.getLoggedInUserID(),
                VMCareSettings.getJWTToken()))).getData();
        assertEquals("04/12/1990", saved.getPersonal().getDob());
        assertEquals("B+", saved.getPersonal().getBloodGroup());
        assertEquals("Pune", saved.getPersonal().getAddress().getCity());
        assertEquals("[Dust]", saved.getMedical().getAllergies().getAllergies().toString());
        assertEquals("I don't smoke", saved.getLifestyle().getSmoking());
        // the silent login stored the new name, picture and completion, which the drawer shows
        assertEquals(saved.getProfilepic(), VMCareSettings.getLoggedInUserProfilePic());
        assertTrue(Fixtures.open(saved.getProfilepic()).length() > 0);
        DashboardActivity after = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("Ravi Menon", text(after.getWindow().getDecorView(), R.id.tv_nav_username));
        assertEquals(VMCareSettings.getLoggedInUserProfileStatus() + " %", text(after.getWindow().getDecorView(), R.id.tv_compelete));
        assertTrue(VMCareSettings.getLoggedInUserProfileStatus() > 50);
        ImageView photo = after.findViewById(R.id.iv_profile_picture);
        await(() -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }
}

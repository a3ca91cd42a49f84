package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalvizo.vmcare.Fixtures;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.fragments.DoctorDocumentFragment;
import com.zalvizo.vmcare.fragments.DoctorPersonalProfileFragment;
import com.zalvizo.vmcare.fragments.DoctorPracticeFragment;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.EMRDocumentResponse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screens and the EMR documents, opened from the home screen of a
 * user signed in through the sign-in screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAddressTest.FixedGeocoder.class)
public class ProfilesTest {
    /**
     * Runs once before any test, so every test in the class talks to the server started here.
     */
    @BeforeClass
    public static void server() {
        BackendServer.start();
    }

    /**
     * Stands in for the phone's media store: a file scanned or offered by a picker gets a
     * content://media uri whose path and name it answers.
     */
    public static class Media extends ContentProvider {
        /**
         * A file's index in this list is the last segment of the uri that add() returned for it;
         * the shown code only appends, so an index stays valid once handed out.
         */
        static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/file/" + (files.size() - 1));
        }

        static File file(Uri uri) {
            return uri.getScheme().equals("file") ? new File(uri.getPath()) : files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever the method name, the file at the given path is registered and its new
            // content uri comes back under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
            // Answers one row whatever the selection; the projection must be given, since a null
            // one fails at columns.length.
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The DATA column gets the full path and any other requested column gets the bare
                // name, so asking for DATA and the display name of a uri for /tmp/a.jpg gives
                // "/tmp/a.jpg" and "a.jpg".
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
            // The remaining operations are inert: no type, no inserted uri and zero rows touched.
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
        // Runs any task still queued on the main looper once a test has finished.
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the activity starts, once the server has answered. */
    static Intent next(Activity from) throws InterruptedException {
        Intent next = null;
        // Up to 1000 rounds of 10 ms, about ten seconds; each round idles the looper so the
        // reply's callback can run and start the next screen. The result is null if nothing was
        // started in that time.
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls like next(); the last assertTrue checks once more, so a condition still unmet
        // after about ten seconds fails the test instead of returning quietly.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The account from the latest home() call; tests read its user ID and JWT for their direct API
     * checks.
     */
    static SignInResponse.Data me;

    /** A new account signed in through the sign-in screen: its home screen. */
    static DashboardActivity home(String type) throws Exception {
        // The first name is always Ravi, which the profile tests then expect in the name fields.
        me = Fixtures.signUp(type, "Ravi");
        Sign_in_Activity signIn = Robolectric.buildActivity(Sign_in_Activity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.et_email_id)).setText(me.getuseremail());
        ((EditText) signIn.findViewById(R.id.et_password)).setText("secret1");
        // The password typed just above is the one every test in both files signs in with after
        // Fixtures.signUp.
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // The dashboard is built from the very intent the sign-in screen started, so it gets the
        // same extras the app would hand it.
        return Robolectric.buildActivity(DashboardActivity.class, next(signIn)).setup().get();
    }

    static void tab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling lets the page change and any fragment work it causes finish before the test reads
        // the page's views.
        ShadowLooper.idleMainLooper();
    }

    /** Whether the screen shows this text, in a snackbar or anywhere else. */
    static boolean shows(Activity activity, String text) {
        // Idling first lets a snackbar or text change that is still queued reach the window before
        // the search.
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
        // longer message counts as shown too.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** A row of a list, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // Measuring at an exact width with unbounded height, then laying out at the measured
        // height, binds every row, including ones far down the list; without a layout pass
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        // Works for any TextView, EditText included, and returns its text as a plain String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a picker field and the given row of the selection dialog it opens. */
    static void pick(View root, int field, String row) {
        // A lone ACTION_UP touch is dispatched instead of a click, reaching the field's touch
        // handling, which opens the selection dialog.
        root.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Each row is built straight from the adapter rather than taken from the shown list, so
        // rows off screen can be matched too; the title must equal the given text exactly.
        for (int i = 0; i < list.getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (row.equals(text(view, R.id.tv_title))) {
                view.findViewById(R.id.ll_object).performClick();
                return;
            }
        }
        // No row matched, so the test fails with the missing row's text as its message.
        fail(row);
    }

    /** Picks a city among the address suggestions; the phone's geocoder knows its street. */
    static void address(View root, String city, String state) throws InterruptedException {
        // Only the city and state vary; the house number, street, country and postal code are
        // fixed, and this one address becomes the whole answer of the geocoder shadow.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("12");
        address.setThoroughfare("Station Road");
        address.setCountryName("India");
        address.setAdminArea(state);
        address.setLocality(city);
        address.setPostalCode("411001");
        LocationAddressTest.FixedGeocoder.addresses = Collections.singletonList(address);
        AutoCompleteTextView search = root.findViewById(R.id.et_address_line1);
        // Focus comes before the text so that typing the city starts the suggestion lookup.
        search.requestFocus();
        search.setText(city);
        await(() -> search.getAdapter().getCount() > 0);
        // The first suggestion is chosen by calling the click listener directly, with no views and
        // position 0.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The city field showing the city is the sign that the chosen suggestion has been applied
        // to the form.
        await(() -> city.equals(text(root, R.id.sp_city)));
    }

    /** The phone as the user leaves it: storage mounted and roomy, media store running. */
    static void phone() {
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks in all, 50000 free and 50000 available, for the external storage
        // directory, so free-space checks on it pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    static void jpeg(File file, int width, int height) throws Exception {
        // A new BufferedImage is blank, so this writes a plain image of the given size; only its
        // size and format matter to the screens.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * Takes (0) or chooses (1) a picture in the dialog shown, allows storage and camera when the
     * screen asks as the system's screen does, and crops it to a square.
     */
    static void photo(Activity activity, int option) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // The first activity started after the option was chosen, either a permission request or
        // the camera or picker itself.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // When the screen asks for runtime permissions, every permission asked for is granted and
        // the result carries a results array of zeros, zero being
        // PackageManager.PERMISSION_GRANTED; the screen then starts the camera or picker, which is
        // read next.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
            request = shadowOf(activity).getNextStartedActivity();
        }
        if (option == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The camera is expected to write to the uri given in EXTRA_OUTPUT, so an 800x600
            // picture is written to the file behind it and an empty OK result is returned.
            jpeg(Media.file((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 800, 600);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            // The picked picture is an 800x600 temp file registered with Media, returned as the
            // content uri the picker would give.
            File picked = File.createTempFile("picked", ".jpg");
            jpeg(picked, 800, 600);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Media.add(picked)));
        }
        // After either source the screen asks for a crop; writing a 600x600 picture to the crop
        // output gives it the square result.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        jpeg(Media.file((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 600, 600);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Idling lets the screen handle the crop result, for example showing the new picture,
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void patientEditsTheProfileWithACameraPictureAndTheDrawerShowsIt() throws Exception {
        // phone() comes before any screen opens, so the storage state and the Media provider are
        // in place when the profile reads them.
        phone();
        DashboardActivity home = home("Patient");
        home.findViewById(R.id.ll_my_profile).performClick();
        Patient_Profile_Activity profile = Robolectric.buildActivity(Patient_Profile_Activity.class, next(home)).setup().get();
        View pages = profile.findViewById(R.id.viewpager);
        assertEquals("Ravi", text(pages, R.id.et_first_name));
        // The profile opens read-only; fields stay disabled until the edit menu item is chosen.
        assertFalse(pages.findViewById(R.id.et_first_name).isEnabled());

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        type(pages, R.id.et_last_name, "Menon");
        type(pages, R.id.et_dob, "04121990");
        // Eight typed digits come back with slashes after the second and fourth digit: 04121990
        // shows as 04/12/1990.
        assertEquals("04/12/1990", text(pages, R.id.et_dob));
        pick(pages, R.id.sp_gender, "Male");
        pick(pages, R.id.sp_blood_group, "B+");
        address(pages, "Pune", "Maharashtra");

        ImageView picture = pages.findViewById(R.id.iv_profile_pic);
        // The placeholder is kept to check that the cropped picture replaces it.
        Drawable placeholder = picture.getDrawable();
        picture.performClick();
        photo(profile, 0);
        assertNotSame(placeholder, picture.getDrawable());

        tab(profile, 1);
        pick(pages, R.id.sp_allergies, "Yes");
        EditText allergy = pages.findViewById(R.id.et_allergies);
        allergy.setText("Dust");
        // Done on the keyboard commits the typed allergy; after the screen is recreated the chip
        // grid is expected to hold exactly this one entry.
        allergy.onEditorAction(EditorInfo.IME_ACTION_DONE);
        tab(profile, 2);
        pick(pages, R.id.sp_habits, "I don't smoke");

        // This button saves the whole profile on this screen.
        profile.findViewById(R.id.btn_sign_up).performClick();
        await(() -> shows(profile, "Profile updated successfully"));
        // Reads the profile back as the app would, with the user ID and token the sign-in stored
        // in VMCareSettings.
        PatientProfile.Data saved = ((PatientProfile) Fixtures.ok(api -> api.callPatientProfile(VMCareSettings.getLoggedInUserID(),
                VMCareSettings.getJWTToken()))).getData();
        assertEquals("04/12/1990", saved.getPersonal().getDob());
        assertEquals("B+", saved.getPersonal().getBloodGroup());
        assertEquals("Pune", saved.getPersonal().getAddress().getCity());
        // One allergy, Dust, so the list prints as [Dust].
        assertEquals("[Dust]", saved.getMedical().getAllergies().getAllergies().toString());
        assertEquals("I don't smoke", saved.getLifestyle().getSmoking());
        // the silent login stored the new name, picture and completion, which the drawer shows
        assertEquals(saved.getProfilepic(), VMCareSettings.getLoggedInUserProfilePic());
        assertTrue(Fixtures.open(saved.getProfilepic()).length() > 0);
        // Built without an intent, this dashboard can only draw the drawer from what
        // VMCareSettings stored.
        DashboardActivity after = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("Ravi Menon", text(after.getWindow().getDecorView(), R.id.tv_nav_username));
        // The completion label is the stored number followed by " %", for example 60 shows as "60
        // %".
        assertEquals(VMCareSettings.getLoggedInUserProfileStatus() + " %", text(after.getWindow().getDecorView(), R.id.tv_compelete));
        assertTrue(VMCareSettings.getLoggedInUserProfileStatus() > 50);
        ImageView photo = after.findViewById(R.id.iv_profile_picture);
        // The picture is loaded off the main thread, so the test waits until the loader has
        // displayed it as a rounded drawable.
        await(() -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        // the stored profile opens again, and a turn of the phone keeps its chips once and its pickers working
        after.findViewById(R.id.ll_my_profile).performClick();
        ActivityController<Patient_Profile_Activity> again = Robolectric.buildActivity(Patient_Profile_Activity.class, next(after)).setup();
        assertEquals("B+", text(again.get().findViewById(R.id.viewpager), R.id.sp_blood_group));
        // recreate() tears the activity down and builds it again, as a rotation does.
        again.recreate();
        View turned = again.get().findViewById(R.id.viewpager);
        assertEquals(1, ((RecyclerView) turned.findViewById(R.id.grid_allergies)).getAdapter().getItemCount());
        shadowOf(again.get()).clickMenuItem(R.id.action_edit);
        tab(again.get(), 1);
        // Answering No to allergies has to hide the chip grid, as the next line checks.
        pick(turned, R.id.sp_allergies, "No");
        assertEquals(View.GONE, turned.findViewById(R.id.grid_allergies).getVisibility());
    }

    @Test
    public void doctorEditsProfilePracticeAndDocumentsAndTheSearchFindsThePractice() throws Exception {
        phone();
        DashboardActivity home = home("Doctor");
        home.findViewById(R.id.ll_my_profile_doc).performClick();
        Doctor_Profile_Activity profile = Robolectric.buildActivity(Doctor_Profile_Activity.class, next(home)).setup().get();
        // The three fragments are reached through their static getInstance(), so their views can
        // be read whichever tab is showing.
        View personal = DoctorPersonalProfileFragment.getInstance().getView();
        View practice = DoctorPracticeFragment.getInstance().getView();
        View docs = DoctorDocumentFragment.getInstance().getView();
        RecyclerView types = practice.findViewById(R.id.rv_consul);
        // The consultation types arrive from the server, so the list has no adapter until the
        // reply is handled.
        await(() -> types.getAdapter() != null);
        assertEquals("Ravi", text(personal, R.id.et_first_name));

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        pick(personal, R.id.sp_gender, "Female");
        type(personal, R.id.et_doc_degree, "MBBS, MD");
        // Experience is chosen from a picker list even though the field's id begins with et_.
        pick(personal, R.id.et_doc_exp, "12");
        address(personal, "Nagpur", "Maharashtra");
        personal.findViewById(R.id.iv_profile_pic).performClick();
        // Option 1 chooses an existing picture instead of taking one.
        photo(profile, 1);

        tab(profile, 1);
        type(practice, R.id.et_clinic_name, "Rao Heart Care");
        type(practice, R.id.et_ph_num, "0712000000");
        pick(practice, R.id.sp_specialties, "Cardiology");
        // The specialties dialog allows several choices and applies them only on confirm; the
        // field then shows a count such as "1 Selected".
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("1 Selected", text(practice, R.id.sp_specialties));
        address(practice, "Nagpur", "Maharashtra");
        // Row 0 of the availability list is ticked, then the third morning slot inside it, which
        // later comes back as the first saved morning slot.
        View monday = row(practice.findViewById(R.id.rv_avail), 0);
        monday.findViewById(R.id.chk_terms).performClick();
        row(monday.findViewById(R.id.rv_mor), 2).findViewById(R.id.rl_row_item).performClick();
        // The second consultation type is ticked; the search result later lists its fee under
        // ct-video.
        row(types, 1).findViewById(R.id.chk_terms).performClick();

        tab(profile, 2);
        // With the camera permission denied, the document screen asks for it, so photo() takes its
        // grant branch for the registration proof.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(VMCareSettings.CAM_PERMISSION);
        docs.findViewById(R.id.rl_reg_proof_action).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        photo(profile, 1);
        // an ID proof photo given up in the camera leaves no document behind
        docs.findViewById(R.id.rl_photo_proof_action).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The camera returns RESULT_CANCELED with no data, as when the user backs out of it.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The registration proof chosen just before stays shown.
        assertEquals(View.VISIBLE, docs.findViewById(R.id.rl_reg_proof_image).getVisibility());

        profile.findViewById(R.id.btn_sign_up).performClick();
        await(() -> shows(profile, "Profile updated successfully"));
        // Read back with the account's own ID and token from me.
        DoctorProfile.Data saved = ((DoctorProfile) Fixtures.ok(api -> api.callDoctorProfile(me.getUserID(), me.getJWT()))).getData();
        assertEquals("12", saved.getPersonal().getExperience());
        assertTrue(Fixtures.open(saved.getVerfication_documents().getRegistrationProof()).length() > 0);
        assertEquals(null, saved.getVerfication_documents().getIdProof());
        assertTrue(Fixtures.open(saved.getProfilepic()).length() > 0);
        // the search and the slots find the practice as saved
        DoctorListResponse.Data found = null;
        // Keeps the last search result whose doctor ID is this account's; if none matches, found
        // stays null and the next line throws.
        for (DoctorListResponse.Data d : ((DoctorListResponse) Fixtures.ok(api -> api.callListofDoctors("Nagpur", "cardiology"))).getData()) {
            found = d.getDoctor_id().equals(me.getUserID()) ? d : found;
        }
        assertEquals("Rao Heart Care", found.getPracticeName());
        assertEquals("ct-video", found.getFee().get(0).get_id());
        // The slots are fetched for the practice ID the search returned.
        DoctorAvailabiltyResponse.Data.Avaliability.Time.Morning slot = Fixtures.slots(me, found.getPractice_id()).getAvaliability().getTime().getMorning().get(0);
        assertEquals("08:00 AM", slot.getValue());
        assertFalse(slot.getBooked());

        // and the profile opens again as saved
        DashboardActivity after = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        after.findViewById(R.id.ll_my_profile_doc).performClick();
        Robolectric.buildActivity(Doctor_Profile_Activity.class, next(after)).setup();
        // getInstance() is called again because the new profile screen made new fragments.
        View stored = DoctorPracticeFragment.getInstance().getView();
        await(() -> ((RecyclerView) stored.findViewById(R.id.rv_consul)).getAdapter() != null);
        assertEquals("Rao Heart Care", text(stored, R.id.et_clinic_name));
        assertTrue(((CheckBox) row(stored.findViewById(R.id.rv_avail), 0).findViewById(R.id.chk_terms)).isChecked());
        assertTrue(((CheckBox) row(stored.findViewById(R.id.rv_consul), 1).findViewById(R.id.chk_terms)).isChecked());
        assertEquals(View.VISIBLE, DoctorDocumentFragment.getInstance().getView().findViewById(R.id.rl_reg_proof_image).getVisibility());
    }

    @Test
    public void doctorProfileWithAFirstNameOnlyOpens() throws Exception {
        DashboardActivity home = home("Doctor");
        // Gson reads this lenient JSON, with unquoted names and single quotes, into a profile that
        // has only a lower-case first name.
        DoctorProfile.Data data = new Gson().fromJson("{personal:{username:{firstname:'ravi'}}}", DoctorProfile.Data.class);
        // The four empty strings fill the call's leading arguments; only the ID, the token and the
        // data matter here.
        Fixtures.ok(api -> api.callpostDoctorProfile("", "", "", "", me.getUserID(), me.getJWT(), data));
        home.findViewById(R.id.ll_my_profile_doc).performClick();
        Robolectric.buildActivity(Doctor_Profile_Activity.class, next(home)).setup();
        // The screen opens with every other part of the profile missing and shows the name
        // capitalised.
        assertEquals("Ravi", text(DoctorPersonalProfileFragment.getInstance().getView(), R.id.tv_name));
    }

    @Test
    public void patientUploadsOpensAndDeletesADocument() throws Exception {
        phone();
        DashboardActivity home = home("Patient");
        home.findViewById(R.id.ll_my_profile).performClick();
        Patient_Profile_Activity profile = Robolectric.buildActivity(Patient_Profile_Activity.class, next(home)).setup().get();
        // The EMR screen opens from the profile's footer.
        profile.findViewById(R.id.ll_footer_emr).performClick();
        EMR_Docs_Upload_Activity emr = Robolectric.buildActivity(EMR_Docs_Upload_Activity.class, next(profile)).setup().get();
        // With no documents yet, the empty-list label shows once the server has answered.
        await(() -> emr.findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);

        shadowOf(emr).clickMenuItem(R.id.action_upload);
        Intent chooser = shadowOf(emr).getNextStartedActivity();
        // The upload starts a chooser whose wrapped EXTRA_INTENT is the real GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The temp file is made only to find the temp directory; the report itself gets a fixed
        // name there.
        File report = new File(File.createTempFile("picked", "").getParentFile(), "blood-test.pdf");
        Files.write(report.toPath(), "%PDF-1.4 haemoglobin 14".getBytes("UTF-8"));
        Uri picked = Media.add(report);
        // The content resolver shadow returns the report's bytes when the app opens the uri, while
        // its name comes from the Media query.
        shadowOf(emr.getContentResolver()).registerInputStream(picked, new FileInputStream(report));
        shadowOf(emr).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        RecyclerView list = emr.findViewById(R.id.rv_emr_docs);
        await(() -> list.getVisibility() == View.VISIBLE);
        View doc = row(list, 0);
        // The title is the file name the Media query gave for the picked uri.
        assertEquals("blood-test.pdf", text(doc, R.id.tv_title));

        doc.findViewById(R.id.rl_emr).performClick();
        Intent open = shadowOf(emr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewed uri is a link the backend serves, and it returns the uploaded bytes
        // unchanged.
        assertEquals("%PDF-1.4 haemoglobin 14", Fixtures.open(open.getDataString()));

        doc.findViewById(R.id.iv_emr_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> emr.findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);
        assertTrue(((EMRDocumentResponse) Fixtures.ok(api -> api.callEMRDocs(me.getUserID(), me.getJWT()))).getData().isEmpty());
        // Once deleted, the same link answers Not found.
        assertEquals("Not found", Fixtures.open(open.getDataString()));
    }

    static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        // No error set gives null, otherwise the error as a String.
        return error == null ? null : error.toString();
    }

    @Test
    public void patientSaveStopsAtTheFirstFieldMissingOrInvalidAndShowsItsTab() throws Exception {
        DashboardActivity home = home("Patient");
        home.findViewById(R.id.ll_my_profile).performClick();
        Patient_Profile_Activity profile = Robolectric.buildActivity(Patient_Profile_Activity.class, next(home)).setup().get();
        ViewPager pages = profile.findViewById(R.id.viewpager);
        View save = profile.findViewById(R.id.btn_sign_up);
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        tab(profile, 2);
        save.performClick();
        // Saving from the third tab jumps back to page 0, the one holding the first field that
        // fails.
        assertEquals(0, pages.getCurrentItem());
        assertEquals("Please enter date of birth", error(pages, R.id.et_dob));
        // Only four digits make an invalid date, checked once gender is also filled.
        type(pages, R.id.et_dob, "0412");
        pick(pages, R.id.sp_gender, "Female");
        save.performClick();
        assertEquals("Please enter valid date of birth", error(pages, R.id.et_dob));
        type(pages, R.id.et_dob, "04121990");
        save.performClick();
        // The street address is the next field checked; address() below fills it.
        assertEquals("Please enter street address", error(pages, R.id.et_address_line2));
        address(pages, "Pune", "Maharashtra");
        // A lone space counts as no contact number.
        type(pages, R.id.et_conatct_num, " ");
        save.performClick();
        assertEquals("Please enter contact number", error(pages, R.id.et_conatct_num));
        type(pages, R.id.et_conatct_num, "9812345678");

        // allergies answered yes need one at least; a no empties them, and a later yes shows none
        tab(profile, 1);
        pick(pages, R.id.sp_allergies, "Yes");
        EditText allergy = pages.findViewById(R.id.et_allergies);
        allergy.setText("Dust");
        allergy.onEditorAction(EditorInfo.IME_ACTION_DONE);
        pick(pages, R.id.sp_allergies, "No");
        pick(pages, R.id.sp_allergies, "Yes");
        RecyclerView chips = pages.findViewById(R.id.grid_allergies);
        assertTrue(chips.getAdapter() == null || chips.getAdapter().getItemCount() == 0);
        // The save starts from page 0, so the jump to page 1 shows that the failing field's tab is
        // brought into view.
        tab(profile, 0);
        save.performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Please enter allergies", error(pages, R.id.et_allergies));
        // nothing was sent
        assertEquals(null, ((PatientProfile) Fixtures.ok(api -> api.callPatientProfile(me.getUserID(), me.getJWT()))).getData().getPersonal().getDob());
    }

    @Test
    public void doctorSaveStopsAtTheFirstFieldMissingOfPersonalThenPractice() throws Exception {
        DashboardActivity home = home("Doctor");
        home.findViewById(R.id.ll_my_profile_doc).performClick();
        Doctor_Profile_Activity profile = Robolectric.buildActivity(Doctor_Profile_Activity.class, next(home)).setup().get();
        ViewPager pages = profile.findViewById(R.id.viewpager);
        View personal = DoctorPersonalProfileFragment.getInstance().getView();
        View practice = DoctorPracticeFragment.getInstance().getView();
        View save = profile.findViewById(R.id.btn_sign_up);
        // The consultation types load from the server; the test waits for them before editing.
        await(() -> ((RecyclerView) practice.findViewById(R.id.rv_consul)).getAdapter() != null);
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        save.performClick();
        // A missing gender is reported as a message on screen, not as a field error.
        assertTrue(shows(profile, "Please select gender"));
        pick(personal, R.id.sp_gender, "Male");
        save.performClick();
        assertEquals("Please enter degree", error(personal, R.id.et_doc_degree));
        type(personal, R.id.et_doc_degree, "MBBS");
        pick(personal, R.id.et_doc_exp, "3");
        address(personal, "Pune", "Maharashtra");
        save.performClick();
        // Once the personal tab passes, saving moves to page 1, where the clinic name is the first
        // missing field.
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Please enter clinic name", error(practice, R.id.et_clinic_name));
        type(practice, R.id.et_clinic_name, "City Clinic");
        save.performClick();
        // Missing specialities are reported on screen rather than on the field.
        assertTrue(shows(profile, "Please select specialities"));
        pick(practice, R.id.sp_specialties, "Dermatology");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        type(practice, R.id.et_ph_num, "0202000000");
        address(practice, "Pune", "Maharashtra");
        save.performClick();
        assertTrue(shows(profile, "Please select consultation type"));
        // With the consultation type still missing, no practice was saved.
        assertTrue(((DoctorProfile) Fixtures.ok(api -> api.callDoctorProfile(me.getUserID(), me.getJWT()))).getData().getPractices().isEmpty());
    }
}

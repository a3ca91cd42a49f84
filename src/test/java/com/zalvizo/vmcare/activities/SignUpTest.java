/*
 * Drives the sign-up screen in Robolectric against BackendServer, which is started once for the
 * class, using a geocoder shadow whose answer is set before every test. Each test opens the screen
 * by clicking the sign-up link on the start activity. It then fills the patient or doctor form
 * through small helpers that type text, pick a row from a dialog list or take the first address
 * suggestion. Sign-up is pressed after each gap to check the validation messages in order, until
 * the server's reply appears in a snackbar. Mails the server sends are read back with lastMail to
 * confirm that an account was created.
 */
package com.zalvizo.vmcare.activities;

import android.app.Activity;
import android.location.Address;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.fragments.DoctorSignUpFragment;
import com.zalvizo.vmcare.fragments.PatientSignUpFragment;
import com.zalvizo.vmcare.utils.LocationAddressTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user registers as a patient or as a doctor from the sign-up screen of the signed-out
 * start screen; the server's message shows and its OK leads to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationAddressTest.FixedGeocoder.class)
public class SignUpTest {

    @BeforeClass
    public static void startBackend() {
        // Started once, before any activity is built, so every test's requests and mails go to the
        // same server.
        BackendServer.start();
    }

    /** The device's geocoder: every place picked lies in Pune. */
    @Before
    public void placesLieInPune() {
        // Set before each test because the list is a static field on FixedGeocoder that outlives a
        // single test. The locality and admin area here are the values the form's city and state
        // fields are later expected to show.
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("12");
        address.setThoroughfare("FC Road");
        address.setCountryName("India");
        address.setAdminArea("Maharashtra");
        address.setLocality("Pune");
        address.setPostalCode("411004");
        LocationAddressTest.FixedGeocoder.addresses = Collections.singletonList(address);
    }

    @After
    public void idle() {
        // Runs work still queued on the main looper, so tasks posted by one test do not run inside
        // the next.
        ShadowLooper.idleMainLooper();
    }

    private static Sign_up_Activity signUpScreen() {
        // setup() takes the start activity through create, start and resume, so its views exist
        // and the click can start the sign-up activity that next() returns.
        Activity start = Robolectric.buildActivity(Talk_Visit_Doc_Activity.class).setup().get();
        start.findViewById(R.id.tv_signup).performClick();
        return next(start, Sign_up_Activity.class);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Opens a picker field's list and taps the row with this text. */
    private static void pick(View form, int id, String value) {
        // A lone ACTION_UP event at the origin is dispatched instead of a click. The list dialog
        // this opens is then found as the latest dialog.
        form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Compares each row's toString() with the wanted text, and the first match wins, so with
        // duplicate labels the earliest row is taken.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(value)) {
                // The row view is built from the adapter without a recycled view, and the click
                // goes to its inner ll_object layout.
                list.getAdapter().getView(i, null, list).findViewById(R.id.ll_object).performClick();
                return;
            }
        }
        // When no row matches, the test fails with the value it looked for as the message.
        throw new AssertionError(value);
    }

    /** Types into the address field and takes the first place suggested; the rest fills itself. */
    private static void pickAddress(View form, String typed) throws InterruptedException {
        AutoCompleteTextView line1 = form.findViewById(R.id.et_address_line1);
        // Focused before the text is set, as a user's typing would be. The first wait lasts until
        // the adapter holds at least one suggestion.
        line1.requestFocus();
        line1.setText(typed);
        await(() -> line1.getAdapter().getCount() > 0);
        // Calls the field's item-click listener directly for position 0, with null parent and
        // view. City and the other fields fill in later, hence the second wait.
        line1.getOnItemClickListener().onItemClick(null, null, 0, 0);
        EditText city = form.findViewById(R.id.sp_city);
        // A non-empty city is taken as the sign that the fields filled from the picked place,
        // state among them, are ready.
        await(() -> city.getText().length() > 0);
    }

    private static String error(View form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        // Returns null when the field has no error, so assertNull can show that a field was
        // accepted. Otherwise the error is turned into a String for assertEquals.
        return error == null ? null : error.toString();
    }

    private static String email(String who) {
        // Appends the nanosecond clock modulo one billion (up to nine digits), so separate calls
        // get different addresses in practice, e.g. "meera" plus 123456789 before the domain.
        return who + System.nanoTime() % 1000000000L + "@mail.example";
    }

    @Test
    public void patientRegistersAfterTheFormIsComplete() throws Exception {
        Sign_up_Activity screen = signUpScreen();
        View form = PatientSignUpFragment.getInstance().getView();
        View signUp = screen.findViewById(R.id.btn_sign_up);

        // On an empty form the first error is on the first name, so the checks run from the top of
        // the form down.
        signUp.performClick();
        assertEquals("Please enter first name", error(form, R.id.et_first_name));
        type(form, R.id.et_first_name, "Meera");
        type(form, R.id.et_last_name, "Joshi");
        pick(form, R.id.sp_gender, "Female");
        pick(form, R.id.sp_martial, "Single");
        type(form, R.id.et_occupation, "Teacher");
        signUp.performClick();
        assertEquals("Please enter date of birth", error(form, R.id.et_dob));
        // Only digits are typed; the field adds the slashes itself.
        type(form, R.id.et_dob, "03141990");
        assertEquals("03/14/1990", ((EditText) form.findViewById(R.id.et_dob)).getText().toString());
        pickAddress(form, "Pun");
        assertEquals("Maharashtra", ((EditText) form.findViewById(R.id.sp_state)).getText().toString());
        // A value without @ gets past the earlier fields but is refused as an e-mail.
        type(form, R.id.et_email_id, "meera.mail.example");
        signUp.performClick();
        assertEquals("Please enter valid email id", error(form, R.id.et_email_id));
        String email = email("meera");
        type(form, R.id.et_email_id, email);
        type(form, R.id.et_conatct_num, "9876501234");
        type(form, R.id.et_password, "secret1");
        // With different passwords, the error lands on the confirm field, not on the first
        // password.
        type(form, R.id.et_con_password, "secret2");
        signUp.performClick();
        assertEquals("Passwords should match", error(form, R.id.et_con_password));

        type(form, R.id.et_con_password, "secret1");
        signUp.performClick();
        // The message repeats the submitted address, and a mail sent to that address proves the
        // account was created.
        awaitSnackbar(screen, "Registered successfully. Please verify your e-mail address with the link sent to " + email);
        assertNotNull(BackendServer.lastMail(email));
        // OK leads on to sign-in
        screen.findViewById(R.id.snackbar_action).performClick();
        // The snackbar's OK finishes the sign-up screen, and the activity it starts must be
        // sign-in.
        assertTrue(screen.isFinishing());
        next(screen, Sign_in_Activity.class);
    }

    @Test
    public void addressSuggestionsStillComeAfterTheScreenPausesAndResumes() throws Exception {
        // Pauses and resumes before any input, to show that suggestions survive the lifecycle
        // change.
        Robolectric.buildActivity(Sign_up_Activity.class).setup().pause().resume();
        // the Places client connects again in the background while the user looks at the form
        Thread.sleep(500);
        // Runs the callbacks the reconnect posted before the form is used.
        ShadowLooper.idleMainLooper();
        View form = PatientSignUpFragment.getInstance().getView();
        pickAddress(form, "Pun");
        // The city comes from the address set in placesLieInPune.
        assertEquals("Pune", ((EditText) form.findViewById(R.id.sp_city)).getText().toString());
    }

    /** The doctor page, filled in up to the experience the first try leaves out. */
    private static Sign_up_Activity doctorForm(String email) throws InterruptedException {
        Sign_up_Activity screen = signUpScreen();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        View form = DoctorSignUpFragment.getInstance().getView();
        type(form, R.id.et_doc_fname, "Arjun");
        type(form, R.id.et_doc_lname, "Rao");
        pick(form, R.id.sp_doc_gender, "Male");
        type(form, R.id.et_doc_degree, "MBBS");
        pickAddress(form, "Pun");
        type(form, R.id.et_email_id, email);
        type(form, R.id.et_conatct_num, "9876505678");
        type(form, R.id.et_password, "secret1");
        type(form, R.id.et_con_password, "secret1");
        // Years of experience is the one field left empty, so a first press of sign-up stops on
        // it. The screen is returned so the caller can click.
        return screen;
    }

    @Test
    public void doctorRegistersOnceWithAnEmail() throws Exception {
        String email = email("arjun");
        Sign_up_Activity screen = doctorForm(email);
        View form = DoctorSignUpFragment.getInstance().getView();
        screen.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter years of experience", error(form, R.id.et_doc_exp));
        // Experience is a picker field, so it is set with pick and not type.
        pick(form, R.id.et_doc_exp, "12");
        // an empty street address is refused too, and nothing is sent
        type(form, R.id.et_address_line2, "");
        screen.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Please enter street address", error(form, R.id.et_address_line2));
        // No mail for this address means the refused form sent nothing.
        assertNull(BackendServer.lastMail(email));
        // Filling the street address again makes the form complete.
        type(form, R.id.et_address_line2, "12 FC Road");
        screen.findViewById(R.id.btn_sign_up).performClick();
        awaitSnackbar(screen, "Registered successfully. Please verify your e-mail address with the link sent to " + email);

        // the same e-mail again: the server refuses it and the form stays
        Sign_up_Activity again = doctorForm(email);
        // The experience is picked again because doctorForm always leaves it empty.
        pick(DoctorSignUpFragment.getInstance().getView(), R.id.et_doc_exp, "12");
        again.findViewById(R.id.btn_sign_up).performClick();
        awaitSnackbar(again, "An account with this e-mail address already exists");
        // On this refusal the screen stays open, unlike a success, where OK finishes it.
        assertFalse(again.isFinishing());
    }
}

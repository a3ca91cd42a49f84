/*
 * Drives the booking screens end to end under Robolectric against the backend server, which is
 * started once for the whole class. Each test builds a first activity, follows the intents it
 * starts through started or next, and works the views with helpers that click, type, lay out lists
 * and answer dialogs, idling the main looper after each step so posted work runs. State shared
 * between steps and tests lives in statics: the FixedGeocoder address list set by geocoderAnswers,
 * the login saved in VMCareSettings, and the payment library's paymentsAccepted flag, which tests
 * set true only inside try/finally so the next test finds it false. Answers that arrive
 * asynchronously are waited for through await and awaitSnackbar.
 */
package com.zalvizo.vmcare.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.utils.LocationAddressTest.FixedGeocoder;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the backend stand-in: find a doctor (typed city or current location, speciality
 * from the autocomplete or the grid), choose one, pick a date and slot, sign in, pay and book.
 * The geocoder is the test's FixedGeocoder; run in a private network namespace (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedGeocoder.class)
public class BookingTest {
    /**
     * Parsed with the MM-dd-yyyy pattern of the MONDAY fixture, the same text the first test
     * expects tv_select_date to show, so the day set in the picker and the day checked in the
     * field are the same.
     */
    static final LocalDate NEXT_MONDAY = LocalDate.parse(MONDAY, DateTimeFormatter.ofPattern("MM-dd-yyyy"));

    /**
     * One server serves every test of the class; it must be up before any activity sends a
     * request.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void idle() {
        // Runs what the test left posted on the main looper, so it runs before the test ends
        // rather than inside the next one.
        ShadowLooper.idleMainLooper();
    }

    /** The screen the activity started last, opened as Android would. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) throws InterruptedException {
        // peekNextStartedActivity does not consume the intent; the wait ends once any start was
        // recorded, and the next line then takes it off the queue.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checking the class name here makes a wrong navigation fail with the two names, before
        // buildActivity tries to open the intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible; the controller is
        // returned so a caller can drive further lifecycle steps, as
        // citySuggestionsStillComeAfterTheDoctorList does.
        return Robolectric.buildActivity(screen, next).setup();
    }

    static void touch(View view) {
        // A single ACTION_UP at (0,0) with times and meta state 0, sent without any ACTION_DOWN,
        // reaches the view's touch handling; the looper is then idled so what the handler posted
        // runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Types into the field until it suggests (the Places client connects in the background). */
    static void suggest(AutoCompleteTextView field, String typed) throws InterruptedException {
        // True only when the first suggestion starts with the typed text ignoring case, so "jaip"
        // accepts "Jaipur".
        BooleanSupplier found = () -> field.getAdapter() != null && field.getAdapter().getCount() > 0
                && field.getAdapter().getItem(0).toString().toLowerCase(Locale.ROOT).startsWith(typed.toLowerCase(Locale.ROOT));
        // Types at least once (i == 0), then retypes every 50 ms while no matching suggestion
        // shows, at most 200 times, about ten seconds; setting the text again starts a new
        // filtering round.
        for (int i = 0; i < 200 && (i == 0 || !found.getAsBoolean()); i++) {
            field.setText(typed);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // After the loop runs out, this turns the missing suggestion into a test failure instead
        // of a later null or wrong pick.
        assertTrue(found.getAsBoolean());
    }

    /** Types into the field and takes the first suggestion from its drop-down. */
    static void pick(AutoCompleteTextView field, String typed) throws InterruptedException {
        suggest(field, typed);
        // The drop-down is shown and the looper idled first so its list exists when row 0 is
        // selected; performCompletion then takes the selected row as a tap on it would.
        field.showDropDown();
        ShadowLooper.idleMainLooper();
        field.setListSelection(0);
        field.performCompletion();
    }

    /** Item i of a list, laid out. */
    static View row(RecyclerView list, int i) {
        // Measured with 0 specs (unspecified), then laid out at 1000 by 2000 pixels, so the
        // RecyclerView creates its child views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // getChildAt counts laid-out children, not adapter positions: only rows that fit in the
        // 2000 pixels exist, and any other index gives null.
        return list.getChildAt(i);
    }

    /** Sets the picker of the latest date dialog to the day and presses OK. */
    static void pickDate(LocalDate day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // Children 2, 1 and 0 of this picker are the year, month and day spinners; the month is
        // zero-based, so March (3) is passed as 2.
        picker.onValueChange((NumberPicker) picker.getChildAt(2), 0, day.getYear());
        picker.onValueChange((NumberPicker) picker.getChildAt(1), 0, day.getMonthValue() - 1);
        picker.onValueChange((NumberPicker) picker.getChildAt(0), 0, day.getDayOfMonth());
        // Pressing OK is what hands the chosen date to the dialog's listener; the looper idle lets
        // the screen react.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void geocoderAnswers(String city) {
        // With null the geocoder finds nothing, which is how a test makes the current location
        // unresolvable.
        if (city == null) {
            FixedGeocoder.addresses = Collections.emptyList();
            return;
        }
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("1");
        address.setThoroughfare("Main Road");
        address.setCountryName("India");
        address.setAdminArea("Kerala");
        // The locality is the field the tests compare with the city field after a current-location
        // lookup.
        address.setLocality(city);
        address.setPostalCode("682001");
        FixedGeocoder.addresses = Collections.singletonList(address);
    }

    /** Signs a new account in, saved as the sign-in screen saves it. */
    static SignInResponse.Data signedIn(String type, String jwt) throws Exception {
        SignInResponse.Data me = signUp(type, "Ravi");
        VMCareSettings.setmContext(RuntimeEnvironment.getApplication());
        // A null jwt keeps the token the sign-up returned; any other value is saved in its place,
        // which lets a test sign in with a session the server does not know.
        VMCareSettings.saveLoginDetails(me.getUserID(), jwt == null ? me.getJWT() : jwt, me.getuserType(), me.getuseremail(),
                me.getUsername().getfirstname(), me.getUsername().getLastname(), me.getprofilepic(), me.getprofilestatus(), "secret1", me.getUserPhoneNumber());
        return me;
    }

    static void paymentsAccepted(boolean accepted) throws Exception {
        // The static field is reached by reflection; the first test shows payments declined while
        // it is false and accepted once it is true.
        Field field = Class.forName("com.stripe.android.Stripe").getDeclaredField("paymentsAccepted");
        field.setAccessible(true);
        field.set(null, accepted);
    }

    static void payByCard(Payment_Activity pay) {
        pay.findViewById(R.id.btn_make_payment).performClick();
        // The card form is the dialog the payment button opened, so it is the latest dialog right
        // after the click.
        Dialog card = ShadowDialog.getLatestDialog();
        ((TextView) card.findViewById(R.id.et_card_number)).setText("4242424242424242");
        ((TextView) card.findViewById(R.id.et_card_expiry)).setText("12/34");
        ((TextView) card.findViewById(R.id.et_card_cvc)).setText("123");
        card.findViewById(R.id.submitButton).performClick();
    }

    /** The view of the slot page showing. */
    static View page(Date_Selection_Activity dates) {
        ViewPager pager = dates.findViewById(R.id.viewpager);
        // instantiateItem gives the fragment of the current page, whose view holds the morning and
        // afternoon slot lists the tests inspect.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static boolean busy() {
        // Only the latest dialog is checked: tests wait on !busy to know a request finished, so a
        // progress dialog behind a newer dialog does not count.
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    static Search_Loc_Spec_Activity searchFromHome() throws InterruptedException {
        // Starts at the dashboard's visit-a-doctor entry and waits until the speciality grid has
        // its adapter, the sign that the search screen finished loading.
        Activity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(R.id.ll_dshbrd_visit_doc).performClick();
        Search_Loc_Spec_Activity search = next(home, Search_Loc_Spec_Activity.class);
        await(() -> ((RecyclerView) search.findViewById(R.id.rv_spec)).getAdapter() != null);
        // Both location permissions are granted up front so a later current-location tap goes
        // straight to the location request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return search;
    }

    static void arriveAt(LocationManager manager, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The shadow hands this fix to the manager's registered listeners, as a GPS update would.
        shadowOf(manager).simulateLocation(here);
    }

    @Test
    public void newUserTypesACityPicksADoctorAndASlotThenSignsInPaysAndBooks() throws Exception {
        SignInResponse.Data doctor = doctor("Jaipur");
        Activity start = Robolectric.buildActivity(Talk_Visit_Doc_Activity.class).setup().get();
        start.findViewById(R.id.iv_book_appoint).performClick();

        // a city from the Places suggestions, its locality from the geocoder, a speciality
        Search_Loc_Spec_Activity search = next(start, Search_Loc_Spec_Activity.class);
        await(() -> ((RecyclerView) search.findViewById(R.id.rv_spec)).getAdapter() != null);
        geocoderAnswers("Jaipur");
        AutoCompleteTextView city = search.findViewById(R.id.et_search_city);
        // Lowercase "jaip" still matches, as suggest compares without case.
        pick(city, "jaip");
        AutoCompleteTextView speciality = search.findViewById(R.id.et_search_spec);
        // The speciality field takes focus after the city is chosen; waiting for that keeps the
        // city check from running too early.
        await(speciality::hasFocus);
        assertEquals("Jaipur", city.getText().toString());
        pick(speciality, "Cardio");

        // the doctor with the consultation types offered; video chosen
        Doc_List_Activity list = started(search, Doc_List_Activity.class).get();
        // Row 0 is the one doctor created for Jaipur; its icons show the consultation types that
        // doctor offers.
        View doctorRow = row((RecyclerView) list.findViewById(R.id.rv_doc_list), 0);
        assertEquals("ASHA RAO", text(doctorRow, R.id.tv_doc_name));
        assertEquals(View.VISIBLE, doctorRow.findViewById(R.id.iv_video_app).getVisibility());
        assertEquals(View.VISIBLE, doctorRow.findViewById(R.id.iv_personal_visit).getVisibility());
        assertEquals(View.GONE, doctorRow.findViewById(R.id.iv_phone_app).getVisibility());
        doctorRow.findViewById(R.id.iv_video_app).performClick();

        // the date picker moves to Monday, whose morning slots the server computed
        Date_Selection_Activity dates = started(list, Date_Selection_Activity.class).get();
        assertEquals("\u20b9500", text(dates, R.id.tv_fee));
        touch(dates.findViewById(R.id.tv_select_date));
        pickDate(NEXT_MONDAY);
        // All three must hold: the field shows Monday, no progress dialog remains, and the morning
        // section of the current page is visible.
        await(() -> MONDAY.equals(text(dates, R.id.tv_select_date)) && !busy()
                && page(dates).findViewById(R.id.rl_morning).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(dates).findViewById(R.id.rl_afternoon).getVisibility());
        // Row 1 of the morning list is the 07:30 slot; the same index is checked as booked at the
        // end.
        View slot = row((RecyclerView) page(dates).findViewById(R.id.rv_mor), 1);
        assertEquals("07:30", text(slot, R.id.tv_time));
        slot.findViewById(R.id.rl_row_item).performClick();

        // signed out: sign in, and the booking goes on to payment (Nav 1)
        Sign_in_Activity signIn = next(dates, Sign_in_Activity.class);
        // Navigation 1 records that sign-in must continue the booking to payment.
        assertEquals(1, VMCareSettings.getNavigation());
        String email = register("Patient", "Ravi");
        // replaceAll reduces the last mail sent to the new address to the link in it, which is
        // opened to confirm the account before signing in.
        open(BackendServer.lastMail(email).replaceAll(".*(http\\S+).*", "$1"));
        signIn(signIn, email, "secret1");

        // declined while unpaid; once paid, booked
        Payment_Activity pay = started(signIn, Payment_Activity.class).get();
        assertEquals("ASHA RAO", text(pay, R.id.tv_doc_name));
        // Expected as day, short English month and year, then the slot time and the zone
        // abbreviation the server reports for the doctor's Jaipur practice.
        assertEquals(NEXT_MONDAY.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)) + ", 07:30 AM "
                + slots(doctor, practiceOf("Jaipur")).getZoneabbr(), text(pay, R.id.tv_appoint_date_time));
        assertEquals("\u20b9500", text(pay, R.id.tv_fee));
        payByCard(pay);
        awaitSnackbar(pay, "Your card ending in 4242 was declined.");
        assertEquals(View.GONE, pay.findViewById(R.id.rl_payment_conf).getVisibility());
        paymentsAccepted(true);
        // The flag is reset in finally so a failing wait here leaves later tests declining
        // payments as they expect.
        try {
            payByCard(pay);
            await(() -> pay.findViewById(R.id.rl_payment_conf).getVisibility() == View.VISIBLE);
        } finally {
            paymentsAccepted(false);
        }
        assertTrue(text(pay, R.id.tv_appoint_id).matches("Appointment ID : \\d+"));
        // Index 1 of the server's morning slots is the slot tapped above, now marked booked.
        assertTrue(slots(doctor, practiceOf("Jaipur")).getAvaliability().getTime().getMorning().get(1).getBooked());
        pay.findViewById(R.id.btn_dashbrd).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentLocationFillsTheCityAndTheCommonSpecialityGridSearchesIt() throws Exception {
        doctor("Alappuzha");
        signedIn("Patient", null);
        Search_Loc_Spec_Activity search = searchFromHome();
        geocoderAnswers("Alappuzha");
        touch(search.findViewById(R.id.rl_loc));
        // The coordinates only feed the location update; the city comes from geocoderAnswers.
        arriveAt((LocationManager) search.getSystemService(Context.LOCATION_SERVICE), 9.49, 76.33);
        await(() -> !busy());
        assertEquals("Alappuzha", text(search, R.id.et_search_city));

        RecyclerView grid = search.findViewById(R.id.rv_spec);
        // A speciality with no doctor shows a snackbar and starts no screen, checked by the null
        // below.
        row(grid, 5).performClick(); // Dentistry: nobody
        awaitSnackbar(search, "No doctors found in your region");
        assertNull(shadowOf(search).getNextStartedActivity());
        row(grid, 1).performClick(); // Cardiology
        Doc_List_Activity list = started(search, Doc_List_Activity.class).get();
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_doc_list)).getAdapter().getItemCount());
    }

    @Test
    public void currentLocationFailuresEndTheWaitAndLocationTurnedOnGoesOn() throws Exception {
        signedIn("Patient", null);
        Search_Loc_Spec_Activity search = searchFromHome();
        LocationManager manager = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        View current = search.findViewById(R.id.rl_loc);

        // no address for the place
        geocoderAnswers(null);
        touch(current);
        arriveAt(manager, 9.49, 76.33);
        awaitSnackbar(search, "Unable to fetch current location");
        assertFalse(busy());
        assertEquals("", text(search, R.id.et_search_city));

        // location turned off: the system's settings are offered; declined, then turned on
        geocoderAnswers("Alappuzha");
        // With GPS off, tapping asks the system to turn location on; 101 is the request code the
        // screen uses for that.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        touch(current);
        assertEquals(101, shadowOf(search).getLastIntentSenderRequest().requestCode);
        shadowOf(search).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
        assertFalse(busy());
        // Tapped again while still off, then the provider is enabled and the settings result
        // reported as OK, so the screen goes on to request the location.
        touch(current);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(search).callOnActivityResult(101, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        arriveAt(manager, 9.49, 76.33);
        await(() -> !busy());
        assertEquals("Alappuzha", text(search, R.id.et_search_city));

        // no location provider at all
        shadowOf(manager).removeProvider(LocationManager.GPS_PROVIDER);
        shadowOf(manager).removeProvider(LocationManager.NETWORK_PROVIDER);
        touch(current);
        assertFalse(busy());
    }

    @Test
    public void citySuggestionsStillComeAfterTheDoctorList() throws Exception {
        Activity start = Robolectric.buildActivity(Talk_Visit_Doc_Activity.class).setup().get();
        start.findViewById(R.id.iv_book_appoint).performClick();
        ActivityController<Search_Loc_Spec_Activity> search = started(start, Search_Loc_Spec_Activity.class);
        // Twice paused and stopped, then restarted and resumed, as leaving for the doctor list and
        // coming back does.
        for (int i = 0; i < 2; i++) { // away to the doctor list and back
            search.pause().stop();
            ShadowLooper.idleMainLooper();
            search.restart().start().resume();
            ShadowLooper.idleMainLooper();
        }
        AutoCompleteTextView city = search.get().findViewById(R.id.et_search_city);
        suggest(city, "Pun");
        assertEquals("Pune", city.getAdapter().getItem(0).toString());
    }

    @Test
    public void signedInVisitSlotGoesStraightToPaymentAndAnEndedSessionSignsOut() throws Exception {
        doctor("Madurai");
        SignInResponse.Data patient = signedIn("Patient", null);
        // The doctor list is fetched from the server and saved, so Doc_List_Activity built
        // directly shows it without a search.
        VMCareSettings.saveDoctorList(ok(api -> api.callListofDoctors("Madurai", "cardiology")));

        // the visit type; day tabs and arrows
        Doc_List_Activity list = Robolectric.buildActivity(Doc_List_Activity.class).setup().get();
        row((RecyclerView) list.findViewById(R.id.rv_doc_list), 0).findViewById(R.id.iv_personal_visit).performClick();
        Date_Selection_Activity dates = started(list, Date_Selection_Activity.class).get();
        assertEquals(View.VISIBLE, dates.findViewById(R.id.iv_personal_visit).getVisibility());
        // The visit type has no fee shown, unlike the video consultation of the first test.
        assertEquals("", text(dates, R.id.tv_fee));
        TabLayout tabs = dates.findViewById(R.id.tabs);
        int monday = 0;
        // Tabs carry their day as a tag in the MONDAY format; the loop stops at the tag equal to
        // MONDAY.
        while (!MONDAY.equals(tabs.getTabAt(monday).getTag())) {
            monday++;
        }
        tabs.getTabAt(monday).select();
        await(() -> !busy() && page(dates).findViewById(R.id.rl_morning).getVisibility() == View.VISIBLE);
        // a profile request that fails (an id not the session's): the day arrows still show the day
        VMCareSettings.saveLoginDetails("someone", patient.getJWT(), "Patient", patient.getuseremail(), "Ravi", "Test", "", 0, "secret1", "");
        dates.findViewById(R.id.ll_footer_profile).performClick();
        awaitSnackbar(dates, "You are not allowed to do this");
        // The right arrow moves one page to the day after Monday, which has no slots.
        touch(dates.findViewById(R.id.iv_right));
        await(() -> !busy() && page(dates).findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE);
        assertEquals(monday + 1, ((ViewPager) dates.findViewById(R.id.viewpager)).getCurrentItem());
        touch(dates.findViewById(R.id.iv_left));
        await(() -> !busy() && page(dates).findViewById(R.id.rl_morning).getVisibility() == View.VISIBLE);
        row((RecyclerView) page(dates).findViewById(R.id.rv_mor), 0).findViewById(R.id.rl_row_item).performClick();

        // paying with a session the server no longer knows: 603 signs out
        Payment_Activity pay = next(dates, Payment_Activity.class);
        // A token the server does not know; the payment request answers 603, which signs the user
        // out.
        VMCareSettings.saveLoginDetails(patient.getUserID(), "ended", "Patient", patient.getuseremail(), "Ravi", "Test", "", 0, "secret1", "");
        paymentsAccepted(true);
        try {
            payByCard(pay);
            assertEquals("Oops you have logged out..!", message(dialog()));
        } finally {
            paymentsAccepted(false);
        }
        // Confirming the dialog clears the saved user id and opens sign-in, checked next.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", VMCareSettings.getLoggedInUserID());
        assertEquals(Sign_in_Activity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, pay.findViewById(R.id.rl_payment_conf).getVisibility());
    }
}

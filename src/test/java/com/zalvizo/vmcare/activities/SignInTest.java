/*
 * Tests the signed-out screens against the backend server: signing in, resending the verification
 * link and mailing a forgotten password. Accounts and most steps come from the Fixtures helpers
 * imported statically, such as signUp, register, signIn, awaitSnackbar, dialog, press, open, next
 * and home. Each test checks the field errors, the snackbar and dialog texts, the started intents
 * and, after a sign-in, the login stored in VMCareSettings.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.utils.VMCareSettings;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.backend.BackendServer;

import static com.zalvizo.vmcare.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in (the stored login, home, the booking flow), the verification link again for an
 * unverified account (602), a forgotten password, from the signed-out start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so every test here talks to the server started here.
        BackendServer.start();
    }

    @After
    public void idle() {
        // Runs any task still queued on the main looper once a test has finished.
        ShadowLooper.idleMainLooper();
    }

    private static String error(Sign_in_Activity screen, int id) {
        // String.valueOf turns a missing error into the text "null", so a field with no error
        // compares as "null".
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    @Test
    public void signInChecksTheFieldsThenStoresTheLoginAndOpensHome() throws Exception {
        SignInResponse.Data user = signUp("Patient", "Kavya");
        // Each wrong field is caught on screen before anything is sent: an empty email, then one
        // with no @ and domain, then an empty password.
        assertEquals("Please enter email id", error(signIn("", "secret1"), R.id.et_email_id));
        assertEquals("Please enter valid email id", error(signIn("kavya.mail", "secret1"), R.id.et_email_id));
        assertEquals("Please enter password", error(signIn(user.getuseremail(), ""), R.id.et_password));
        Sign_in_Activity wrong = signIn(user.getuseremail(), "secret9");
        awaitSnackbar(wrong, "Invalid e-mail address or password");

        Sign_in_Activity in = signIn(user.getuseremail(), "secret1");
        // peek waits without taking the intent off the queue; get on the next line takes it.
        await(() -> shadowOf(in).peekNextStartedActivity() != null);
        Intent home = shadowOf(in).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so home starts a fresh task without
        // the sign-in screen behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals(user.getUserID(), VMCareSettings.getLoggedInUserID());
        assertEquals("Patient", VMCareSettings.getLoggedInUserType());
        assertEquals("Kavya", VMCareSettings.getLoggedInUserFname());
        // The plain password is stored along with the user's ID, type and first name.
        assertEquals("secret1", VMCareSettings.getLoggedInPassword());
    }

    @Test
    public void bookingFlowSendsAPatientOnToPaymentAndRefusesADoctor() throws Exception {
        SignInResponse.Data patient = signUp("Patient", "Ishaan");
        SignInResponse.Data doctor = signUp("Doctor", "Nila");
        // a slot picked while signed out opens sign-in with Nav 1
        Sign_in_Activity in = Robolectric.buildActivity(Sign_in_Activity.class).setup().get();
        // The navigation value is saved after the screen is built but before sign-in, and sends
        // the signed-in patient on to payment rather than home.
        VMCareSettings.saveNavigation(1);
        signIn(in, patient.getuseremail(), "secret1");
        await(() -> shadowOf(in).peekNextStartedActivity() != null);
        assertEquals(Payment_Activity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());

        Sign_in_Activity refused = signIn(Robolectric.buildActivity(Sign_in_Activity.class).setup().get(), doctor.getuseremail(), "secret1");
        awaitSnackbar(refused, "You are signed up as doctor so you cant book an appointment");
        // The snackbar's action closes the refused screen and then starts the dashboard.
        refused.findViewById(R.id.snackbar_action).performClick();
        assertTrue(refused.isFinishing());
        next(refused, DashboardActivity.class);
    }

    @Test
    public void unverifiedAccountGetsTheVerificationLinkAgain() throws Exception {
        String email = register("Patient", "Tara");
        Sign_in_Activity in = signIn(email, "secret1");
        assertEquals("Your account is not verified... Click on verify to send verification to your mail..", message(dialog()));
        // The last mail before the button is pressed, to compare with the one sent after it.
        String first = BackendServer.lastMail(email);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitSnackbar(in, "A verification link has been sent to " + email);
        String link = BackendServer.lastMail(email);
        assertTrue(link != first);

        open(link.replaceAll(".*(http\\S+).*", "$1"));
        // Signing in and reaching home shows that opening the link verified the account.
        home(email, "secret1");
    }

    @Test
    public void forgottenPasswordIsMailedAndSignsIn() throws Exception {
        SignInResponse.Data user = signUp("Doctor", "Farid");
        Sign_in_Activity in = signInScreen();
        // A lone ACTION_UP touch reaches the link's touch handling, which opens the
        // forgotten-password screen.
        in.findViewById(R.id.tv_forgot_password).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Forgot_Pswrd_Activity forgot = next(in, Forgot_Pswrd_Activity.class);
        EditText email = forgot.findViewById(R.id.et_email_id);
        forgot.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please enter email id", String.valueOf(email.getError()));
        // Prefixing the real address gives an email no account has.
        email.setText("nobody" + user.getuseremail());
        forgot.findViewById(R.id.btn_sign_in).performClick();
        awaitSnackbar(forgot, "No account found with this e-mail address");

        email.setText(user.getuseremail());
        forgot.findViewById(R.id.btn_sign_in).performClick();
        awaitSnackbar(forgot, "A new password has been sent to " + user.getuseremail());
        forgot.findViewById(R.id.snackbar_action).performClick();
        assertTrue(forgot.isFinishing());
        next(forgot, Sign_in_Activity.class);

        // The greedy .* drops everything up to the last ": ", so "Your new password is: Ab12"
        // leaves "Ab12".
        String password = BackendServer.lastMail(user.getuseremail()).replaceAll(".*: ", "");
        // The doctor's home shows its doctor section once signed in with the mailed password.
        assertEquals(View.VISIBLE, home(user.getuseremail(), password).findViewById(R.id.rl_doctor).getVisibility());
    }
}

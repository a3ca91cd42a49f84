/*
 * Pays for and books one appointment using only values stored in VMCareSettings, with nothing read
 * from the intent. LoadData must run first, because callbookAppointment later reuses the
 * availability and fee fields it sets. A booking runs in this order: showPaymentDialog checks the
 * card form, makePayment asks the payment library for a token, and callbookAppointment sends the
 * booking through ApiService. Replies arrive in onSuccess or onFailure, and hit_index tells a
 * booking reply from a profile reply. One progress dialog stays up from tokenizing until the
 * booking reply, and every outcome dismisses it.
 */
package com.zalvizo.vmcare.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.stripe.android.Card;
import com.stripe.android.Stripe;
import com.stripe.android.Token;
import com.stripe.android.TokenCallback;
import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.BookAppointment;
import com.zalvizo.vmcare.models.BookAppointmentResponse;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Pays for and books the slot picked on the date selection screen. The doctor header, fee and
 * type icon come from the stored availability and consultation type, the date and time from the
 * stored selection. "Make payment" asks for a card, turns it into a card token and books the
 * appointment with that token; the confirmation panel then shows the server message and the new
 * appointment id.
 */
public class Payment_Activity extends VMBaseActivity implements BusinessListener, View.OnClickListener {

    /**
     * Views used from initViews on with no null checks, so they must be assigned before it runs.
     */
    ImageView iv_profile_pic;
    TextView tv_doc_name;
    TextView tv_degree;
    TextView tv_specialty;
    TextView tv_hos_name;
    TextView tv_address;
    TextView tv_appoint_date_time;
    Button btn_make_payment;
    Button btn_dashbrd;
    TextView tv_message;
    TextView tv_appoint_id;
    RelativeLayout rl_payment_conf;
    TextView tv_fee;
    RelativeLayout rl_main;
    ImageView iv_phone_app;
    ImageView iv_video_app;
    ImageView iv_personal_visit;
    LinearLayout ll_consul_types;
    View footer;
    LinearLayout ll_footer_calendar;
    LinearLayout ll_footer_profile;
    LinearLayout ll_footer_home;
    LinearLayout ll_footer_emr;
    LinearLayout ll_footer_help;

    /**
     * Built with this activity as listener, so booking and profile replies both arrive in
     * onSuccess or onFailure.
     */
    ApiService apiService;
    /**
     * Set in LoadData and read again by callbookAppointment, which needs its data to be non-null.
     */
    DoctorAvailabiltyResponse doctorAvailabiltyResponse;
    /**
     * Set only when a consultation type is stored; callbookAppointment sends its id as the fee.
     */
    DoctorListResponse.Data.Fee fees;
    /**
     * Rebuilt on each showPaymentDialog call; onSuccess and onFailure check it for null because a
     * profile reply can arrive before any card dialog exists.
     */
    Dialog paymentdialog;
    // 1 marks a pending profile request, anything else the booking
    int hit_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        initViews();
    }

    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The title is drawn in the bold asset font by a span that covers the whole title text.
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.payment));
        SS.setSpan(new CustomTypefaceSpan("", boldFont), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        apiService = new ApiService(this, this);

        // The footer is shown only when a logged-in user id is stored.
        if (VMCareSettings.getLoggedInUserID().length() > 0) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }

        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                    Intent i = new Intent(Payment_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                } else {
                    // Any user that is not a doctor, including one with no stored type, goes to
                    // the patient history.
                    Intent i = new Intent(Payment_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDashboard();
            }
        });
        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isNetworkAvailable(Payment_Activity.this)) {
                    callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        ll_footer_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Payment_Activity.this, EMR_Docs_Upload_Activity.class);
                startActivity(i);
                finish();
            }
        });
        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_make_payment.setOnClickListener(this);
        btn_dashbrd.setOnClickListener(this);
        LoadData();
    }

    /**
     * Fills the doctor header, the consultation type with its fee and the chosen date and time.
     */
    public void LoadData() {
        doctorAvailabiltyResponse = VMCareSettings.getAvailabiltyofDoctorList();
        // With no stored availability or no data, the doctor header keeps its layout defaults.
        DoctorAvailabiltyResponse.Data data = doctorAvailabiltyResponse == null ? null : doctorAvailabiltyResponse.getData();
        if (data != null) {
            DoctorAvailabiltyResponse.Data.Doctorname doctorname = data.getDoctorname();
            String name = "";
            // Both names give "first last", one name gives just that name, and neither gives an
            // empty string; the result is shown in upper case.
            if (doctorname.getFirstname() != null && doctorname.getFirstname().length() > 0 && doctorname.getLastname() != null && doctorname.getLastname().length() > 0) {
                name = doctorname.getFirstname() + " " + doctorname.getLastname();
            } else if (doctorname.getFirstname() != null && doctorname.getFirstname().length() > 0 && (doctorname.getLastname() == null || doctorname.getLastname().length() == 0)) {
                name = doctorname.getFirstname();
            } else if ((doctorname.getFirstname() == null || doctorname.getFirstname().length() == 0) && doctorname.getLastname() != null && doctorname.getLastname().length() > 0) {
                name = doctorname.getLastname();
            }
            tv_doc_name.setText(name.toUpperCase());
            tv_degree.setText(data.getDegree());
            tv_hos_name.setText(data.getPracticeName());
            List<DoctorAvailabiltyResponse.Data.Specialities> specialities = data.getSpecialities();
            // Only the first specialty's label is shown; an empty list clears the field.
            if (specialities.size() > 0) {
                tv_specialty.setText(specialities.get(0).getLabel());
            } else {
                tv_specialty.setText("");
            }

            DoctorAvailabiltyResponse.Data.Address address = data.getAddress();
            String add = "";
            // Missing parts are skipped; with all three parts the text reads "city,\nstate,
            // country".
            if (address.getCity() != null && address.getCity().length() > 0) {
                add = address.getCity() + ",\n";
            }
            if (address.getState() != null && address.getState().length() > 0) {
                add = add + address.getState() + ", ";
            }
            if (address.getCountry() != null && address.getCountry().length() > 0) {
                add = add + address.getCountry();
            }
            tv_address.setText(add);
            // Adds 5dp of line spacing, converted to pixels for this display, with a multiplier of
            // 1.
            tv_address.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()), (float) 1.0);

            imageLoader.displayImage(data.getProfilepic(), iv_profile_pic, options);
        }

        if (VMCareSettings.getSelectedConsultationType() != null) {
            ll_consul_types.setVisibility(View.VISIBLE);
            fees = VMCareSettings.getSelectedConsultationType();
            // The stored type is trimmed, lower-cased and searched for "phone", then "video", then
            // "visit"; the first match picks the icon, and a type with none of these shows no icon
            // and leaves the fee untouched.
            if (fees.getConsType().trim().toLowerCase().indexOf("phone") != -1) {
                iv_phone_app.setImageResource(R.drawable.phone_appoint);
                iv_phone_app.setVisibility(View.VISIBLE);
                tv_fee.setVisibility(View.VISIBLE);
                // The currency symbol is joined straight to the amount with no space.
                tv_fee.setText(fees.getCurrencysymbol() + fees.getFees());
            } else if (fees.getConsType().trim().toLowerCase().indexOf("video") != -1) {
                iv_video_app.setImageResource(R.drawable.video_appoint);
                iv_video_app.setVisibility(View.VISIBLE);
                tv_fee.setVisibility(View.VISIBLE);
                tv_fee.setText(fees.getCurrencysymbol() + fees.getFees());
            } else if (fees.getConsType().trim().toLowerCase().indexOf("visit") != -1) {
                iv_personal_visit.setImageResource(R.drawable.visist_appoint);
                iv_personal_visit.setVisibility(View.VISIBLE);
                tv_fee.setVisibility(View.VISIBLE);
                // A visit shows its icon with an empty fee text.
                tv_fee.setText("");
            }
        } else {
            ll_consul_types.setVisibility(View.GONE);
        }

        // The stored date is Date.toString() text, shown as "17 Dec 2024, 10:30 AM IST".
        String date = VMCareSettings.getSelectedDate();
        // An empty stored date leaves the date and time field as laid out.
        if (date.length() > 0) {
            tv_appoint_date_time.setText(Common.getDate(date) + " " + Common.getMonth(date) + " " + Common.getYear(date) + ", "
                    + VMCareSettings.getSelectedTime() + " " + VMCareSettings.getSelectedZone());
        }
    }

    /**
     * The chosen day as "MM-dd-yyyy", built like the date tabs' tags.
     */
    private String getSelectedDay() {
        String date = VMCareSettings.getSelectedDate();
        // Pads a one-digit day, so "5" becomes "05", before building the month-day-year string.
        String day = Common.getDate(date);
        if (day.length() == 1) {
            day = "0" + day;
        }
        return Common.getMonthIndex(Common.getMonth(date)) + "-" + day + "-" + Common.getYear(date);
    }

    /**
     * Asks for the card in a dialog; a valid form is turned into a card token.
     */
    public void showPaymentDialog() {
        // Each call builds a new card dialog, which back and outside taps cannot close; only the
        // back icon cancels it.
        paymentdialog = new Dialog(this);
        paymentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_card_payment, null);
        paymentdialog.setContentView(root);
        paymentdialog.setCanceledOnTouchOutside(false);
        paymentdialog.setCancelable(false);

        final EditText et_card_number = paymentdialog.findViewById(R.id.et_card_number);
        final EditText et_card_expiry = paymentdialog.findViewById(R.id.et_card_expiry);
        final EditText et_card_cvc = paymentdialog.findViewById(R.id.et_card_cvc);
        Button submitButton = paymentdialog.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String expiry = et_card_expiry.getText().toString().trim();
                // The card number and CVC are only checked for being non-empty before the form
                // goes to the payment library.
                if (et_card_number.getText().toString().trim().length() == 0) {
                    et_card_number.setError("Please enter card number");
                    et_card_number.requestFocus();
                } else if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) {
                    et_card_expiry.setError("Please enter expiry date as MM/YY");
                    et_card_expiry.requestFocus();
                } else if (et_card_cvc.getText().toString().trim().length() == 0) {
                    et_card_cvc.setError("Please enter CVC");
                    et_card_cvc.requestFocus();
                } else if (Common.isNetworkAvailable(Payment_Activity.this)) {
                    // The pattern guarantees digits on both sides of the slash, so the parses
                    // cannot fail; "09/31" gives month 9 and year 2000 + 31 = 2031.
                    Card card = new Card(et_card_number.getText().toString().trim(), Integer.parseInt(expiry.substring(0, 2)),
                            2000 + Integer.parseInt(expiry.substring(3)), et_card_cvc.getText().toString().trim());
                    makePayment(card);
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        ImageView iv_payment_back = paymentdialog.findViewById(R.id.iv_payment_back);
        iv_payment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentdialog.cancel();
            }
        });
        paymentdialog.show();
    }

    /**
     * A declined card closes the dialog and the screen shows why; a token books the appointment.
     */
    public void makePayment(Card card) {
        // This progress dialog stays up through tokenizing and booking; it is dismissed in onError
        // here, or later in onSuccess or onFailure.
        Common.showProgressDialog(this);
        new Stripe(this, VMCareSettings.StripeKeys.PUBLIC_TEST_KEY).createToken(card, new TokenCallback() {
            @Override
            public void onError(Exception error) {
                Common.dismissDialog();
                // A token error closes the card dialog, so the user must open it again to retry.
                paymentdialog.dismiss();
                SnackBarHelper.showSnackBar(rl_main, error.getMessage());
            }

            @Override
            public void onSuccess(Token token) {
                // No progress dialog is dismissed here, because the booking request continues
                // under the same one.
                callbookAppointment(token.getId());
            }
        });
    }

    public void callbookAppointment(String stripeToken) {
        // Needs LoadData to have stored a non-null availability and a selected consultation type.
        DoctorAvailabiltyResponse.Data data = doctorAvailabiltyResponse.getData();
        BookAppointment bookAppointment = new BookAppointment();
        bookAppointment.setPatientId(VMCareSettings.getLoggedInUserID());
        bookAppointment.setDoctorId(data.getDoctor_id());
        bookAppointment.setPracticeId(data.getPractice_id());
        if (data.getSpecialities().size() > 0) {
            bookAppointment.setSpecialitieLabel(data.getSpecialities().get(0).getLabel());
        }
        // The fee is sent as the fee entry's id, not as its amount.
        bookAppointment.setFee(fees.get_id());
        String day = getSelectedDay();
        // appoDate is the "MM-dd-yyyy" day converted by Common.getDatabaseDate.
        bookAppointment.setAppoDate(Common.getDatabaseDate(day));
        bookAppointment.setSlotTime(VMCareSettings.getSelectedTime());
        try {
            // The slot's time on this device, as ISO-8601 with its offset.
            Date at = new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US).parse(day + " " + VMCareSettings.getSelectedTime().trim().toUpperCase());
            // Z writes the offset as "+0530", and the replace inserts a colon; for example
            // "01-02-2030" at "10:30 am" in a +05:30 zone becomes "2030-01-02T10:30:00.000+05:30".
            bookAppointment.setAppointmentDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(at).replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2"));
        } catch (Exception e) {
            // Any parse failure falls back to the date alone, with no time.
            bookAppointment.setAppointmentDate(Common.getDatabaseDate(day));
        }
        bookAppointment.setStripeToken(stripeToken);
        // Set just before sending so the reply is read as a booking.
        hit_index = 2;
        apiService.callbookAppointment(bookAppointment, VMCareSettings.getJWTToken());
    }

    public void callPatientProfile(String user_id, String token, String usertype) {
        // Only patients get a request; for any other type nothing is sent and no progress dialog
        // is shown.
        if (usertype.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(this);
            hit_index = 1;
            apiService.callPatientProfile(user_id, token);
        }
    }

    public void goToDashboard() {
        Intent i = new Intent(Payment_Activity.this, DashboardActivity.class);
        // Clearing the task leaves the dashboard as the only activity in the stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    public void showLoggedOut() {
        // Not cancelable, so the only way out is OK, which clears the saved login fields, starts
        // sign-in in a fresh task and disconnects the shared socket.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Alert..!")
                .setMessage("Oops you have logged out..!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                        Intent i = new Intent(Payment_Activity.this, Sign_in_Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        VMApplication.mSocket.disconnect();
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_make_payment) {
            showPaymentDialog();
        } else if (v == btn_dashbrd) {
            goToDashboard();
        }
    }

    @Override
    public void onSuccess(Response response) {
        // The progress dialog is closed before the body is cast by the request type that hit_index
        // records.
        Common.dismissDialog();
        if (hit_index == 1) {
            PatientProfile patientProfile = (PatientProfile) response.body();
            // A 603 status code is taken as a logged-out session.
            if (patientProfile.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                Intent i = new Intent(this, Patient_Profile_Activity.class);
                Bundle b = new Bundle();
                b.putSerializable("DATA", patientProfile);
                i.putExtras(b);
                startActivity(i);
                finish();
            }
        } else {
            BookAppointmentResponse bookResponse = (BookAppointmentResponse) response.body();
            // The card dialog is closed before the status check, so it goes away whether or not
            // the session is still valid.
            if (paymentdialog != null) {
                paymentdialog.dismiss();
            }
            if (bookResponse.getStatusCode() == 603) {
                showLoggedOut();
            } else {
                // Booked: the payment button gives way to the confirmation panel.
                btn_make_payment.setVisibility(View.GONE);
                rl_payment_conf.setVisibility(View.VISIBLE);
                tv_message.setText(bookResponse.getMessage());
                // With no data in the reply, the label is shown with an empty id.
                tv_appoint_id.setText("Appointment ID : " + (bookResponse.getData() == null ? "" : bookResponse.getData().getAppointmentId()));
            }
        }
    }

    @Override
    public void onFailure(String message) {
        Common.dismissDialog();
        // Closes the card dialog whichever request failed, so retrying a payment means opening the
        // form again.
        if (paymentdialog != null) {
            paymentdialog.dismiss();
        }
        SnackBarHelper.showSnackBar(rl_main, message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen just as back does.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

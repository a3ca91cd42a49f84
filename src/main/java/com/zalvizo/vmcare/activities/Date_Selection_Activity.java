/*
 * Shows a doctor's header details and a 30-day strip of date tabs, each tab paired with an
 * AppointmentTimeFragment page, and fetches that doctor's slots for whichever day becomes current.
 * initViews fills the header from the availability stored in VMCareSettings, sets the date
 * picker's bounds and wires the arrows and footer; LoadData then builds the days, pages and tabs,
 * whose tags hold "MM-dd-yyyy" strings. Swiping, the arrows and the picker all set move_count,
 * clear the stored availability and call callDoctorAvailability. onSuccess and onFailure store the
 * result, or null, and reattach the fragment at move_count so it reads it again. hit_index records
 * which request the next callback answers.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.PagerAdapter;
import com.zalvizo.vmcare.fragments.AppointmentTimeFragment;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentDate;
import com.zalvizo.vmcare.models.DoctorAvailabiltyResponse;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * Receives picker results through onDateSet and request results through onSuccess and onFailure;
 * both request kinds share those two callbacks, so hit_index has to be set before each call.
 */
public class Date_Selection_Activity extends VMBaseActivity implements
        DatePickerDialog.OnDateSetListener, BusinessListener {

    Toolbar toolbar;
    TabLayout tabs;
    View footer;
    LinearLayout ll_consul_types;
    RelativeLayout rl_main;
    LinearLayout ll_footer_calendar, ll_footer_home, ll_footer_profile, ll_footer_emr, ll_footer_help;

    ImageView iv_profile_pic, iv_left, iv_right, iv_personal_visit, iv_phone_app, iv_video_app;
    TextView tv_doc_name, tv_degree, tv_specialty, tv_hos_name, tv_address, tv_fee;
    ViewPager viewpager;
    PagerAdapter adapter;
    /**
     * The consultation type chosen earlier, read from VMCareSettings; it stays null when none is
     * stored.
     */
    public DoctorListResponse.Data.Fee fees;
    /**
     * Snapshot read once in initViews. The doctor id, practice id, zone and specialities for every
     * later request come from this object, not from the newer responses saved in onSuccess.
     */
    DoctorAvailabiltyResponse doctorAvailabiltyResponse;
    TextView tv_select_date;
    /**
     * The "MM-dd-yyyy" pattern used for the date label and the picker bounds; tab tags follow the
     * same layout.
     */
    SimpleDateFormat simpleDateFormat;
    ApiService apiService;

    /**
     * One entry per day starting today; index i matches pager page i and tab i.
     */
    List<AppointmentDate> doctorList;
    /**
     * Index of the page whose slots were last requested, kept within 0 to doctorList.size() - 1;
     * the callbacks refresh the fragment at this index.
     */
    int move_count = 0;

    /**
     * 0 while an availability request is pending, 1 for a profile request; any value other than 1
     * or 2 is handled as availability in the callbacks.
     */
    int hit_index = 0;

    String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_selection);
        // Binding has to come before initViews, which reads the view fields.
        ButterKnife.bind(this);
        initViews();
    }

    public void initViews() {

        // Created first because the listeners below and LoadData lead to requests through it.
        apiService = new ApiService(this, this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();


        // Setting the Text with custom typeface
        String bold_text_typeface = getResources().getString(R.string.bold_text_typeface);
        Typeface font_awesome_regular = Typeface.createFromAsset(getAssets(),
                "fonts/" + bold_text_typeface);
        // The span covers the whole title, from 0 to its length.
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.appoint_date));
        SS.setSpan(new CustomTypefaceSpan("", font_awesome_regular), 0, SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // The footer is shown only when the stored navigation mode is 2.
        if (VMCareSettings.getNavigation() == 2) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }

        // Expects a stored availability object, since getData() is called on it directly; a null
        // data block only skips the header.
        doctorAvailabiltyResponse = VMCareSettings.getAvailabiltyofDoctorList();
        DoctorAvailabiltyResponse.Data data = doctorAvailabiltyResponse.getData();
        if (data != null) {
            DoctorAvailabiltyResponse.Data.Doctorname doctorname = data.getDoctorname();
            String name = "";
            // Joins the names with a space when both are non-empty; if only one is non-empty it is
            // used alone, and if neither is, the name stays "".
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
            // Only the label of the first speciality is shown; an empty list clears the text.
            if (specialities.size() > 0) {
                tv_specialty.setText(specialities.get(0).getLabel());
            } else {
                tv_specialty.setText("");
            }

            DoctorAvailabiltyResponse.Data.Address address = data.getAddress();
            String add = "";
            // Builds "City,\nState, Country" from the non-empty parts, so a missing city makes the
            // text start with the state.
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
            // Adds 5dp of extra spacing, converted to pixels for the screen density, with a
            // multiplier of 1.0.
            tv_address.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()), (float) 1.0);

            imageLoader.displayImage(data.getProfilepic(),
                    iv_profile_pic, options);
        }

        if (VMCareSettings.getSelectedConsultationType() != null) {
            ll_consul_types.setVisibility(View.VISIBLE);

            fees = VMCareSettings.getSelectedConsultationType();

            // The type is matched by substring in lower case, in the order phone, video, visit,
            // and the first match wins. A visit shows the fee view with empty text. A type
            // matching none leaves every icon hidden while the types row is still visible.
            if (fees.getConsType().trim().toLowerCase().indexOf("phone") != -1) {
                iv_phone_app.setImageResource(R.drawable.phone_appoint);
                iv_phone_app.setVisibility(View.VISIBLE);
                tv_fee.setVisibility(View.VISIBLE);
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
                tv_fee.setText("");
            }

        } else {
            ll_consul_types.setVisibility(View.GONE);
        }


        simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        // The label starts at today's date.
        tv_select_date.setText(simpleDateFormat.format(new Date()));

        // Allow selecting a date up to 30 days ahead
        long txDueLong = new Date().getTime();
        // 24*60*60 is 86,400 as an int; the long literal 1000l turns the rest into long math, so
        // 86,400,000 * 30 = 2,592,000,000 does not overflow int's 2,147,483,647.
        txDueLong = txDueLong + (24 * 60 * 60 * 1000l * 30);

        String maxdate = simpleDateFormat.format(txDueLong);
        Log.e("maxdate", maxdate);

        // Splitting gives [MM, dd, yyyy]. The upper bound is today plus 30 days, while the tabs
        // run from today to today plus 29.
        final String date_max[] = maxdate.split("\\-");
        Log.e("maxdate len", date_max.length + "");


        // The lower bound is taken from the label now, which is today. It is captured once, so
        // later label changes do not move it.
        final String date_min[] = tv_select_date.getText().toString().split("\\-");
        Log.e("mindate", tv_select_date.getText().toString());
        Log.e("mindate len", date_min.length + "");


        tv_select_date.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The picker opens on ACTION_UP. Returning true consumes every touch event on the label.
        tv_select_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v == tv_select_date) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Arguments go in year, month, day order: index 2, then 0, then 1 of each
                        // split array.
                        showDate(Integer.parseInt(date_min[2]), Integer.parseInt(date_min[0]), Integer.parseInt(date_min[1]), Integer.parseInt(date_max[2]), Integer.parseInt(date_max[0]), Integer.parseInt(date_max[1]), R.style.NumberPickerStyle);
                    }
                }

                return true;
            }
        });

        iv_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == iv_left) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Steps back one day and stops at 0, so a tap on the first tab requests
                        // the same day again.
                        move_count--;
                        if (move_count < 0) {
                            move_count = 0;
                        }

                        tag = (String) tabs.getTabAt(move_count).getTag();
                        // The stored availability is cleared before each request, and the new
                        // result replaces it in the callbacks.
                        VMCareSettings.saveAvailabiltyofDoctor(null);
                        callDoctorAvailability(Common.getDatabaseDate(tag), doctorAvailabiltyResponse.getData().getDoctor_id(), doctorAvailabiltyResponse.getData().getPractice_id(), getFirstSpecialityValue());
                    }
                }
                return true;
            }
        });

        iv_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == iv_right) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        move_count++;
                        // Stops at the last index, 29 for 30 days.
                        if (move_count >= doctorList.size()) {
                            move_count = doctorList.size() - 1;
                        }
                        tag = (String) tabs.getTabAt(move_count).getTag();
                        VMCareSettings.saveAvailabiltyofDoctor(null);
                        callDoctorAvailability(Common.getDatabaseDate(tag), doctorAvailabiltyResponse.getData().getDoctor_id(), doctorAvailabiltyResponse.getData().getPractice_id(), getFirstSpecialityValue());
                    }

                }
                return true;
            }
        });


        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Doctors go to the doctor history screen; every other user type, including a
                // missing one, goes to the patient history screen.
                if (VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim()
                        .equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {

                    Intent goToNext1 = new Intent(Date_Selection_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(goToNext1);
                    finish();

                } else {
                    Intent goToNext = new Intent(Date_Selection_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(goToNext);
                    finish();
                }

            }
        });

        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToNext;

                goToNext = new Intent(Date_Selection_Activity.this, DashboardActivity.class);

                // The clear-task flags make the dashboard the only activity left in the task.
                goToNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goToNext);
                finish();

            }
        });


        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The profile request is made only when a network is available; otherwise a
                // snackbar is shown in rl_main.
                if (Common.isNetworkAvailable(Date_Selection_Activity.this)) {
                    callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });

        ll_footer_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToNext;

                goToNext = new Intent(Date_Selection_Activity.this, EMR_Docs_Upload_Activity.class);

                startActivity(goToNext);
                finish();
            }
        });

        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Runs last because it needs doctorAvailabiltyResponse for each page's zone and fills the
        // tabs that the listeners above read.
        LoadData();
    }


    public void callPatientProfile(String user_id, String token, String usertype) {
        // Only patient users start a request. For any other type nothing happens, and no progress
        // dialog is shown. Setting hit_index to 1 sends the reply to the profile branch.
        if (usertype.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(Date_Selection_Activity.this);
            hit_index = 1;
            apiService.callPatientProfile(user_id, token);
        }
    }

    /**
     * Returns the value, not the label, of the first speciality, or "" when the list is empty;
     * this is the speciality parameter of every availability request.
     */
    private String getFirstSpecialityValue() {
        List<DoctorAvailabiltyResponse.Data.Specialities> specialities = doctorAvailabiltyResponse.getData().getSpecialities();
        return specialities.size() > 0 ? specialities.get(0).getValue() : "";
    }

    /**
     * The order matters: pages are built first, setupWithViewPager then makes one tab per page,
     * and setupTabIcons needs those tabs to exist.
     */
    public void LoadData() {

        doctorList = new ArrayList<>();

        for (int i = 0; i < 30; i++) {
            AppointmentDate doctor = new AppointmentDate();
            Long milisec = System.currentTimeMillis();
            // Day i is now plus i times 86,400,000 ms; the 24L keeps the product a long.
            milisec = milisec + (i * (1000 * 60 * 60 * 24L));
            Date date = new Date(milisec);
            // Kept as Date.toString() text, which the Common helpers read back for the tab labels
            // and tags.
            doctor.setDate(date.toString());

            doctorList.add(doctor);
        }


        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);
        setupTabIcons();

    }

    /**
     * Adds one fragment per day with its DATE string and the doctor's ZONE abbreviation. Titles
     * are empty because each tab gets a custom view.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter = new PagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < doctorList.size(); i++) {

            Bundle bundle = new Bundle();
            bundle.putString("DATE", doctorList.get(i).getDate());
            bundle.putString("ZONE", doctorAvailabiltyResponse.getData().getZoneabbr());
            adapter.addFrag(AppointmentTimeFragment.newInstance(bundle), "");
        }

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Runs repeatedly during a swipe. It keeps the date label tracking the visible
                // page even before a page is settled.
                String tag = (String) tabs.getTabAt(position).getTag();
                tv_select_date.setText(tag);

            }

            @Override
            public void onPageSelected(int position) {

                // The page whose slots are asked for, refreshed when they arrive.
                move_count = position;
                String tag = (String) tabs.getTabAt(position).getTag();
                // When offline, only a snackbar is shown, and the page keeps whatever its fragment
                // last showed.
                if (Common.isNetworkAvailable(Date_Selection_Activity.this)) {
                    VMCareSettings.saveAvailabiltyofDoctor(null);
                    callDoctorAvailability(Common.getDatabaseDate(tag), doctorAvailabiltyResponse.getData().getDoctor_id(), doctorAvailabiltyResponse.getData().getPractice_id(), getFirstSpecialityValue());
                } else {
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Shows a progress dialog and sets hit_index to 0 so the reply goes to the availability
     * branch. It then sends the device's standard offset in minutes with the sign flipped.
     * getRawOffset leaves out daylight saving. For example, +5:30 is 19,800,000 ms, which gives
     * 330 and is sent as "-330"; -5:00 gives -300 and is sent as "300"; zero becomes "-0".
     */
    public void callDoctorAvailability(String datadate, String doctor_id, String practice_id, String speciality) {
        Common.showProgressDialog(Date_Selection_Activity.this);
        hit_index = 0;

        TimeZone tz = TimeZone.getDefault();
        String timezone = String.valueOf((tz.getRawOffset() / (1000 * 60)));
        Log.e("timezone", timezone);

        if (timezone.indexOf("-") != -1) {
            timezone = timezone.substring(timezone.indexOf("-") + 1);
        } else {
            timezone = "-" + timezone;
        }

        apiService.callDoctorAvailability(datadate, timezone, doctor_id, practice_id, speciality);
    }

    /**
     * Builds each tab's custom view from the day's text and sets its tag to month index, two-digit
     * day and year. The tag must equal the "MM-dd-yyyy" strings compared in onDateSet and be
     * accepted by Common.getDatabaseDate.
     */
    private void setupTabIcons() {

        for (int i = 0; i < doctorList.size(); i++) {

            AppointmentDate doctor = doctorList.get(i);
            Log.e("Date", doctor.getDate());
            View customView = LayoutInflater.from(this).inflate(R.layout.item_list_date, null);
            TextView tv_date = (TextView) customView.findViewById(R.id.tv_date);
            tv_date.setText(Common.getDate(doctor.getDate()));
            TextView tv_day = (TextView) customView.findViewById(R.id.tv_day);
            tv_day.setText(Common.getDay(doctor.getDate()));
            TextView tv_mont = (TextView) customView.findViewById(R.id.tv_month);
            tv_mont.setText(Common.getMonth(doctor.getDate()));

            tabs.getTabAt(i).setCustomView(customView);
            String tv_date_string=tv_date.getText().toString();
            // A one-digit day is padded, so "5" becomes "05".
            if(tv_date_string.length()==1)
            {
                tv_date_string="0"+tv_date_string;
            }
            tabs.getTabAt(i).setTag(Common.getMonthIndex(tv_mont.getText().toString()) + "-" + tv_date_string + "-" + Common.getYear(doctor.getDate()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen; the call still goes on to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Callers pass months from 1 to 12, while the picker counts from 0, so each month is lowered
     * by one. The default date is the same as the lower bound.
     */
    public void showDate(int year, int monthOfYear, int dayOfMonth, int year_max, int monthOfYear_max, int dayOfMonth_max, int spinnerTheme) {

        new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .spinnerTheme(spinnerTheme)
                .defaultDate(year, monthOfYear - 1, dayOfMonth)
                .minDate(year, monthOfYear - 1, dayOfMonth)
                .maxDate(year_max, monthOfYear_max - 1, dayOfMonth_max)
                .build()
                .show();

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear arrives counted from 0, as the picker gives it.
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        tv_select_date.setText(simpleDateFormat.format(calendar.getTime()));
        int basic_index = 0;
        // Looks for the tab whose tag equals the chosen date. For example, month index 2 and day 7
        // give "03-07-" plus the year. A date with no tab, such as today plus 30, which the upper
        // bound allows, leaves index 0.
        for (int i = 0; i < doctorList.size(); i++) {
            String tag = (String) tabs.getTabAt(i).getTag();
            String monthofyear_basic = String.valueOf((monthOfYear + 1));
            if (monthofyear_basic.length() == 1) {
                monthofyear_basic = "0" + monthofyear_basic;
            }

            String dayofmonth = String.valueOf(dayOfMonth);
            if (dayofmonth.length() == 1) {
                dayofmonth = "0" + dayofmonth;
            }

            if (tag.trim().equalsIgnoreCase(monthofyear_basic + "-" + dayofmonth + "-" + year)) {
                basic_index = i;
                break;
            }

        }
        move_count = basic_index;
        // The pager is not moved here; onSuccess and onFailure move it to move_count once the
        // reply arrives.
        String tag_ = (String) tabs.getTabAt(move_count).getTag();
        if (Common.isNetworkAvailable(Date_Selection_Activity.this)) {
            VMCareSettings.saveAvailabiltyofDoctor(null);
            callDoctorAvailability(Common.getDatabaseDate((String) tag_), doctorAvailabiltyResponse.getData().getDoctor_id(), doctorAvailabiltyResponse.getData().getPractice_id(), getFirstSpecialityValue());
        } else {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
        }

    }

    @Override
    public void onSuccess(Response response) {
        // The progress dialog is closed before either kind of reply is handled.
        Common.dismissDialog();
        if (response != null) {
            if (hit_index == 1) {
                PatientProfile patientProfile = (PatientProfile) response.body();
                // Status 603 is handled as a closed session: the dialog clears the stored login,
                // starts sign-in as a new task and disconnects the socket.
                if (patientProfile.getStatusCode() == 603) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle).setTitle("Alert..!").setMessage("Oops you have logged out..!").
                            setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    Intent goToNext = new Intent(Date_Selection_Activity.this, Sign_in_Activity.class);
                                    goToNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(goToNext);
                                    VMApplication.mSocket.disconnect();

                                }
                            }).show();
                } else {
                    // Any other status opens the profile screen with the PatientProfile as
                    // serializable "DATA" and closes this one.
                    Intent goToNext = new Intent(Date_Selection_Activity.this, Patient_Profile_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DATA", patientProfile);
                    goToNext.putExtras(bundle);
                    startActivity(goToNext);
                    finish();
                }
            } else {
                // This local variable shadows the field, so the field keeps the snapshot from
                // initViews.
                DoctorAvailabiltyResponse doctorAvailabiltyResponse = (DoctorAvailabiltyResponse) response.body();
                if (doctorAvailabiltyResponse.getStatusCode() == 603) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle("Alert..!").setMessage("Oops you have logged out..!").
                            setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    Intent goToNext = new Intent(Date_Selection_Activity.this, Sign_in_Activity.class);
                                    goToNext.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(goToNext);
                                    VMApplication.mSocket.disconnect();
                                    dialog.cancel();
                                }
                            }).show();
                } else if (doctorAvailabiltyResponse.getStatusCode() == 200) {
                    // Detaching and reattaching rebuilds the fragment's view so it reads the
                    // stored availability again. When move_count differs from the shown page,
                    // setCurrentItem fires onPageSelected, which requests the same day again; that
                    // second reply finds the page already current, so the cycle stops.
                    VMCareSettings.saveAvailabiltyofDoctor(doctorAvailabiltyResponse);
                    getSupportFragmentManager().beginTransaction().detach(adapter.getItem(move_count)).attach(adapter.getItem(move_count)).commit();
                    viewpager.setCurrentItem(move_count);

                } else {
                    // Any status other than 200 or 603 stores null and refreshes the page in the
                    // same way.
                    VMCareSettings.saveAvailabiltyofDoctor(null);
                    getSupportFragmentManager().beginTransaction().detach(adapter.getItem(move_count)).attach(adapter.getItem(move_count)).commit();
                    viewpager.setCurrentItem(move_count);
                }
            }
        } else {
            // With no response, a profile request shows a snackbar, while an availability request
            // is handled like an empty result.
            if (hit_index == 1 || hit_index == 2) {
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching profile");
            } else {
                VMCareSettings.saveAvailabiltyofDoctor(null);
                getSupportFragmentManager().beginTransaction().detach(adapter.getItem(move_count)).attach(adapter.getItem(move_count)).commit();
                viewpager.setCurrentItem(move_count);
            }
        }

    }

    @Override
    public void onFailure(String failureReason) {
        Common.dismissDialog();
        // Profile failures show the reason in a snackbar. Availability failures clear the stored
        // slots and refresh the current page, as in onSuccess.
        if (hit_index == 1 || hit_index == 2) {
            SnackBarHelper.showSnackBar(rl_main, failureReason);
        } else {
            VMCareSettings.saveAvailabiltyofDoctor(null);
            getSupportFragmentManager().beginTransaction().detach(adapter.getItem(move_count)).attach(adapter.getItem(move_count)).commit();
            viewpager.setCurrentItem(move_count);
        }

    }
}

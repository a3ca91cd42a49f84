/*
 * Lets a user pick a city and a speciality, then asks the server for doctors matching that pair.
 * On creation it fills the speciality dropdown from a first request, then chains a second request
 * for the common specialities shown in a three-column grid. Picking from either, with a city
 * filled in, sends the doctor search. The city can be typed, come from a Google Places suggestion,
 * or come from the device location; the last two are reverse-geocoded through GeocoderHandler.
 * Every ApiService answer lands in onSuccess, which reads hit_index to tell which request it
 * belongs to, so each request method sets hit_index before sending.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMApplication;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.CommonSpecialitiesAdapter;
import com.zalvizo.vmcare.adapters.PlaceArrayAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.CommonSpecialitiesData;
import com.zalvizo.vmcare.models.DoctorListResponse;
import com.zalvizo.vmcare.models.PatientProfile;
import com.zalvizo.vmcare.models.SpecialitiesData;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.presenter.GpsPresenter;
import com.zalvizo.vmcare.utils.LocationAddress;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the listener for ApiService results, GPS updates, speciality dropdown picks, grid row
 * picks and Google API client connection events, so all of them arrive as methods on this one
 * object.
 */
public class Search_Loc_Spec_Activity extends VMBaseActivity implements BusinessListener, AppView,
       AdapterView.OnItemClickListener , GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Built in initViews from this activity; every request method below sends through it.
     */
    ApiService apiService;
    @BindView(R.id.footer) View footer;
    @BindView(R.id.ll_footer_calendar) LinearLayout ll_footer_calendar;
    @BindView(R.id.ll_footer_home) LinearLayout ll_footer_home;
    @BindView(R.id.ll_footer_profile) LinearLayout ll_footer_profile;
    @BindView(R.id.ll_footer_emr) LinearLayout ll_footer_emr;
    @BindView(R.id.ll_footer_help) LinearLayout ll_footer_help;
    /**
     * Full speciality records from the last load; callSpecialities and its response replace the
     * list rather than append to it.
     */
    List<SpecialitiesData.Specialities> specialitiesList = new ArrayList<>();
    @BindView(R.id.et_search_city) AutoCompleteTextView et_search_city;
    @BindView(R.id.et_search_spec) AutoCompleteTextView et_search_spec;
    @BindView(R.id.input_layout_password) TextInputLayout input_layout_password;
    @BindView(R.id.tv_current_location) TextView tv_current_location;
    @BindView(R.id.iv_location) ImageView iv_location;
    @BindView(R.id.rl_loc) RelativeLayout rl_loc;
    @BindView(R.id.rv_spec) RecyclerView rv_spec;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.rl_main) RelativeLayout rl_main;
    /**
     * Labels of specialitiesList, kept parallel to specialitiesIDListString: index i of one
     * matches index i of the other, and onItemClick relies on that to turn a picked label into its
     * value.
     */
    List<String> specialitiesListString = new ArrayList<>();
    List<String> specialitiesIDListString = new ArrayList<>();
    /**
     * Items behind the grid; onSelect indexes into it by the tapped position, so it must be the
     * same list that was given to the adapter.
     */
    List<CommonSpecialitiesData.CommonSpecialities> commonSpecialitiesList = new ArrayList<>();
    /**
     * Names the request being awaited, so onSuccess knows how to cast the body: 1 specialities, 2
     * common specialities, 3 doctor list, 4 patient profile. A response is read by whatever value
     * this holds when it arrives.
     */
    int hit_index = 0;
    /**
     * City from the last reverse-geocoding lookup; it is emptied when the lookup fails.
     */
    String city = "";
    /**
     * Client id handed to enableAutoManage.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Southwest and northeast corners of the area given to PlaceArrayAdapter together with the
     * city suggestions.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Starts and stops device location updates; fixes come back through gpsLocation.
     */
    GpsPresenter mGpsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_loc_spec);
        // Binding must run before initViews, because initViews uses the @BindView fields.
        ButterKnife.bind(this);
        initViews();
    }

    public void initViews(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        // Bold font loaded from assets by the file name stored in a string resource, then applied
        // to the title through CustomTypefaceSpan.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.search_title));
        // The span runs from 0 to the title's length, so every character gets the font.
        SS.setSpan(new CustomTypefaceSpan("", font), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ab.setTitle(SS);
        mGpsPresenter = new GpsPresenter(this, this);
        ab.setDisplayHomeAsUpEnabled(true);
        apiService = new ApiService(this,this);
        // Places client tied to this activity's lifecycle by enableAutoManage; its connection
        // events reach onConnected, onConnectionSuspended and onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
        // Picking a city suggestion starts the place-details lookup in mAutocompleteClickListener.
        et_search_city.setOnItemClickListener(mAutocompleteClickListener);
        // The adapter starts with a null client; onConnected hands it the client once Places is
        // connected.
        mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, null);
        et_search_city.setAdapter(mPlaceArrayAdapter);

        et_search_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the "enter city" error set by onItemClick or onSelect as soon as the
                // field holds any text.
                if(et_search_city.getText().toString().length() > 0){
                    et_search_city.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only a finger lift on the location row acts, and returning true consumes every touch
        // event on it.
        rl_loc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == rl_loc && event.getAction() == MotionEvent.ACTION_UP) {
                    tv_current_location.setTextColor(Color.parseColor("#005a7f"));
                    iv_location.setImageResource(R.drawable.location_sel);
                    // Highlights the row and starts GPS behind a progress dialog, which
                    // GeocoderHandler or onActivityResult closes later; without Play services the
                    // highlight is undone at once.
                    if(VMCareSettings.isGooglePlayServicesAvailable(Search_Loc_Spec_Activity.this))
                    {
                        Common.showProgressDialog(Search_Loc_Spec_Activity.this);
                        mGpsPresenter.startGpsService(5000);
                    }
                    else{
                        tv_current_location.setTextColor(Color.parseColor("#ffffff"));
                        iv_location.setImageResource(R.drawable.location_unsel);
                        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Google Play service not available");
                    }
                }
                return true;
            }
        });

        // The footer shows only when a logged-in user id is stored.
        if(VMCareSettings.getLoggedInUserID().length() > 0){
            footer.setVisibility(View.VISIBLE);
        }
        else{
            footer.setVisibility(View.GONE);
        }

        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Doctors go to their appointment history; any other type, including a null type,
                // goes to the patient history.
                if(VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)){
                    Intent intent = new Intent(Search_Loc_Spec_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Intent intent = new Intent(Search_Loc_Spec_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search_Loc_Spec_Activity.this, DashboardActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, leaving the dashboard
                // as the only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is fetched first; the hit_index 4 response opens the profile screen.
                if(Common.isNetworkAvailable(Search_Loc_Spec_Activity.this)){
                    callPatientProfile(VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), VMCareSettings.getLoggedInUserType());
                }
                else{
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }
            }
        });
        ll_footer_emr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search_Loc_Spec_Activity.this, EMR_Docs_Upload_Activity.class);
                startActivity(intent);
                finish();
            }
        });
        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Starts the chained load: callSpecialities, then callCommonSpecialities from its
        // response.
        if(Common.isNetworkAvailable(Search_Loc_Spec_Activity.this)){
            callSpecialities();
        }
        else{
            SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
        }

        // Picks in the speciality dropdown go to onItemClick; onSuccess sets this listener again
        // once the adapter is in place.
        et_search_spec.setOnItemClickListener(this);

    }

    /**
     * Sends the request only for patients; any other type does nothing and opens no dialog.
     * userType must not be null, because trim is called on it.
     */
    public void callPatientProfile(String userID, String jwtToken, String userType) {
        if (userType.trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            Common.showProgressDialog(this);
            hit_index = 4;
            apiService.callPatientProfile(userID, jwtToken);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopAutoManage detaches the client from the lifecycle before the explicit disconnect.
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connected again on return, as onPause disconnected it; connecting twice does nothing.
        mGoogleApiClient.connect();
    }

    /**
     * 101 answers the location settings GpsServiceBusiness offered: turned on, the location is
     * asked for again; else the wait ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                mGpsPresenter.startGpsService(5000);
            } else {
                Common.dismissDialog();
            }
        }
    }

    /**
     * Handles a tap on a city suggestion: looks up the chosen place by its id through the Places
     * client, and mUpdatePlaceDetailsCallback turns the result into a city.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
          = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            Log.i("", "Selected: " + item.description);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i("", "Fetching details for ID: " + item.placeId);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Search_Loc_Spec_Activity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Search_Loc_Spec_Activity.this.finish();
    }

    /**
     * First step of the load chain; clears the speciality lists so no stale entries remain while
     * the request runs.
     */
    public void callSpecialities(){
        hit_index = 1;
        specialitiesList = new ArrayList<>();
        specialitiesListString = new ArrayList<>();
        specialitiesIDListString = new ArrayList<>();
        // The progress dialog opened here stays up through the chained common-specialities
        // request. The hit_index 2 branches dismiss it, or hit_index 1 when that request cannot be sent.
        Common.showProgressDialog(Search_Loc_Spec_Activity.this);
        apiService.callSpecialities();

    }

    /**
     * Second step of the chain, called from the hit_index 1 branches of onSuccess; it opens no
     * dialog of its own.
     */
    public void callCommonSpecialities(){
        hit_index = 2;
        commonSpecialitiesList = new ArrayList<>();
        apiService.callCommonSpecialities();
    }

    /**
     * Sends the city and speciality as given; the caller decides whether the speciality is a value
     * or a label.
     */
    public void callListOfDoctors(String city, String speciality) {
        hit_index = 3;
        Common.showProgressDialog(Search_Loc_Spec_Activity.this);
        apiService.callListofDoctors(city,speciality);
    }

    @Override
    public void onSuccess(Response eventinfo) {

        // A null response is reported in the else branch below, with a message chosen by
        // hit_index.
        if(eventinfo != null) {

            if (hit_index == 1) {
                // Builds both parallel lists in one pass so their indices stay aligned; the label
                // at index 2 and its value at index 2 come from the same record.
                specialitiesList = ((SpecialitiesData)eventinfo.body()).getSpecialities();
                specialitiesListString = new ArrayList<>();
                specialitiesIDListString = new ArrayList<>();
                for (int i = 0; i < specialitiesList.size(); i++) {
                    specialitiesListString.add(specialitiesList.get(i).getLabel());
                    specialitiesIDListString.add(specialitiesList.get(i).getValue());
                }
                ArrayAdapter categoryAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, specialitiesListString);
                et_search_spec.setAdapter(categoryAdapter);
                // Suggestions appear after one typed character.
                et_search_spec.setThreshold(1);
                et_search_spec.setOnItemClickListener(this);
                // Checks the network again before sending the second request of the chain.
                if(Common.isNetworkAvailable(Search_Loc_Spec_Activity.this)){
                    callCommonSpecialities();
                }
                else{
                    Common.dismissDialog();
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                }

            }
            else if (hit_index == 2) {
                Common.dismissDialog();
                commonSpecialitiesList = ((CommonSpecialitiesData)eventinfo.body()).getCommonSpecialities();
                // Three columns; with seven items that makes three rows, the last holding one
                // item.
                GridLayoutManager llm = new GridLayoutManager(getApplicationContext(), 3);
                rv_spec.setLayoutManager(llm);
                CommonSpecialitiesAdapter adapter = new CommonSpecialitiesAdapter(this,commonSpecialitiesList);
                // Grid taps reach onSelect(int) on this activity.
                adapter.setOnRowItemSelectedListener(this);
                rv_spec.setAdapter(adapter);
            }
            else if(hit_index == 3){
                final DoctorListResponse resp = (DoctorListResponse)eventinfo.body();

                // Status 603 is handled as a lapsed login: stored login details are blanked, the
                // sign-in screen replaces the whole task, and the shared socket is disconnected.
                if (resp.getStatusCode() == 603) {

                    Common.dismissDialog();
                    new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    Intent it = new Intent(Search_Loc_Spec_Activity.this, Sign_in_Activity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(it);
                                    VMApplication.mSocket.disconnect();
                                    dialog.cancel();
                                }
                            }).show();


                }
                else if(resp.getStatusCode() == 200){
                    Common.dismissDialog();
                    // An empty list keeps the user on this screen with a message; otherwise the
                    // doctor list screen opens and the response is stored through VMCareSettings.
                    if(resp.getData().size() == 0){
                        SnackBarHelper.showSnackBar(rl_main, "No doctors found in your region");
                    }
                    else{
                        goToScreen(Doc_List_Activity.class);
                        VMCareSettings.saveDoctorList(resp);
                    }
                }
                else{
                    Common.dismissDialog();
                    SnackBarHelper.showSnackBar(rl_main, "Error in fetching doctors");
                }
            }
            else if (hit_index == 4) {
                Common.dismissDialog();
                PatientProfile resp = (PatientProfile) eventinfo.body();
                // Same lapsed-login handling as for the doctor list; here the dialog was already
                // dismissed above.
                if (resp.getStatusCode() == 603) {
                    new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    Intent intent = new Intent(Search_Loc_Spec_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    VMApplication.mSocket.disconnect();
                                }
                            }).show();

                } else {
                    // Any status other than 603 opens the profile screen with the response passed
                    // as a serializable extra under "DATA", and this screen then closes.
                    Intent it = new Intent(Search_Loc_Spec_Activity.this, Patient_Profile_Activity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("DATA", resp);
                    it.putExtras(b);
                    startActivity(it);
                    finish();
                }
            }
        }
        else{

            if (hit_index == 1) {
                SnackBarHelper.showSnackBar(rl_main, "Error in loading specialities");
                // When the specialities fail, the chain still moves on to the common specialities,
                // without the network check the success path makes.
                callCommonSpecialities();
            }
            else if (hit_index == 2) {
                Common.dismissDialog();
                SnackBarHelper.showSnackBar(rl_main, "Error in loading common specialities");
            }
            else if (hit_index == 3) {
                Common.dismissDialog();
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching doctors");
            }
            else if (hit_index == 4) {
                Common.dismissDialog();
                SnackBarHelper.showSnackBar(rl_main, "Error in fetching profile");
            }

        }
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onFailure(String message) {
        // Closes the dialog and shows the message whichever request was running; hit_index is not
        // checked.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, message);
    }

    @Override
    public void gpsLocation(Location location) {
        // A null location is ignored and GPS keeps running; the first real fix stops GPS and is
        // reverse-geocoded, with the answer posted to a new GeocoderHandler.
        if (location != null) {
            mGpsPresenter.stopGpsService();
            LocationAddress.getAddressFromLocation(location.getLatitude(), location.getLongitude(), this, new GeocoderHandler(), 1);
        }
    }

    @Override
    public void gpsServiceStatus(String status) {

    }

    /**
     * Receives reverse-geocoding results on the thread that created it. It writes the city into
     * the city field, resets the location row and closes the progress dialog. Both the GPS path
     * and the place-suggestion path use it.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            String locationAddress = "";
            // Only a message with what == 1 carries the address in its "address" bundle entry. Any
            // other message is the failed lookup, "1".
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = "1";
            }

            // On failure the city is emptied, so the setText below clears the city field.
            if (locationAddress.trim().equalsIgnoreCase("1")) {
                city = "";
                tv_current_location.setTextColor(Color.parseColor("#000000"));
                iv_location.setImageResource(R.drawable.location_unsel);
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch current location");

            }
            else {
                // Splits the address on newlines, keeping trailing empty lines (limit -1), and
                // takes the fourth line as the city. An address with the five lines street, area,
                // region, city, country gives city. The address therefore needs at least four
                // lines.
                String[] address = locationAddress.split("\\\n", -1);
                city = address[3];
            }

            // Runs on success and failure alike: fills the city field, moves focus to the
            // speciality field, stops GPS again and closes the dialog.
            et_search_city.setText(city);
            et_search_spec.requestFocus();
            et_search_spec.requestFocusFromTouch();
            tv_current_location.setTextColor(Color.parseColor("#ffffff"));
            iv_location.setImageResource(R.drawable.location_unsel);
            mGpsPresenter.stopGpsService();
            Log.e("city",city);
            Common.dismissDialog();
        }
    }


    /**
     * A pick in the speciality dropdown. A city is required first; the error set here is cleared
     * by the city field's TextWatcher.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (et_search_city.getText().toString().length() == 0) {
            et_search_city.requestFocusFromTouch();
            et_search_city.requestFocus();
            et_search_city.setError("Please enter city to fetch doctors");
        }
        else {

            String selectedSpeciality = et_search_spec.getText().toString();
            // Turns the shown label into its value through the parallel lists; text not found in
            // the list is sent exactly as typed.
            if(specialitiesListString.indexOf(selectedSpeciality) != -1) {
                selectedSpeciality = specialitiesIDListString.get(specialitiesListString.indexOf(selectedSpeciality));
            }

            if(Common.isNetworkAvailable(Search_Loc_Spec_Activity.this)){
                callListOfDoctors(et_search_city.getText().toString().trim(), selectedSpeciality);
            }
            else{
                SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
            }
        }
    }

    /**
     * A grid pick: the same city check, but the speciality is sent as the item's label, not as a
     * value.
     */
    @Override
    public void onSelect(int position) {
        if (et_search_city.getText().toString().length() == 0) {
            et_search_city.requestFocusFromTouch();
            et_search_city.requestFocus();
            et_search_city.setError("Please enter city to fetch doctors");
        }
        else {
            if(Common.isNetworkAvailable(Search_Loc_Spec_Activity.this)){
                callListOfDoctors(et_search_city.getText().toString().trim(), commonSpecialitiesList.get(position).getLabel());
            }
            else{
                SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
            }
        }
    }

    @Override
    public void onSelect(Object object, int position) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Suggestions use the client only while connected; on suspension the adapter is handed
        // null.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.e("", "Google Places API connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e("", "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("", "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());
        // Shows the error code to the user as well as writing it to the log.
        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());
    }

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On a failed query the buffer is released and nothing else happens, leaving the city
            // field unchanged.
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // Selecting the first object buffer.
            final Place place = places.get(0);
            places.getAttributions();
            Log.e("", place.getLatLng().toString());
            Log.e("", place.getLocale().toString());
            Log.e("", place.getName().toString());

            // The coordinate is read before release, because data from the buffer is not used
            // after it is released.
            LatLng coordinate = place.getLatLng();
            places.release();

            // The place's coordinates are reverse-geocoded, so the city field ends up holding the
            // fourth address line rather than the suggestion text.
            LocationAddress.getAddressFromLocation(coordinate.latitude, coordinate.longitude, Search_Loc_Spec_Activity.this, new GeocoderHandler(), 1);


        }
    };
}

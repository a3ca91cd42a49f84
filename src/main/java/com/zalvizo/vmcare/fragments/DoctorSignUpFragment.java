/*
 * Runs a doctor sign-up form. Typing in the first address line shows Google Places suggestions.
 * Picking one fetches the place, saves its coordinates in lat and lon, and asks LocationAddress to
 * geocode them. The result comes back to a GeocoderHandler as newline-separated text that fills
 * street, country, state, city and postal code. Gender and years of experience are picked from a
 * list dialog, and notifySpinnerData writes the pick into the field that nav_index names. validate
 * checks the fields in a fixed order, setSignupData copies them into a SignupData, and getInstance
 * hands the fragment to callers through a static reference.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.MultiSelectSpinnerAdapter;
import com.zalvizo.vmcare.adapters.PlaceArrayAdapter;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.models.SignupData;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.LocationAddress;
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
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the failure and connection listener of its own GoogleApiClient, so the Places adapter
 * only gets a client once the connection is up.
 */
public class DoctorSignUpFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Id under which enableAutoManage registers the client with the activity. Two auto-managed
     * clients in one activity need different ids.
     */
    private static final int GOOGLE_API_CLIENT_ID = 2;
    /**
     * Fixed bounds handed to PlaceArrayAdapter with a null filter to scope autocomplete queries.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    /**
     * Set in onViewCreated and cleared in onDestroy. It is null before any view exists and after
     * the last fragment is destroyed.
     */
    private static DoctorSignUpFragment instance = null;
    RelativeLayout rl_doc_personal_info;
    EditText et_doc_fname;
    EditText et_doc_lname;
    EditText sp_doc_gender;
    EditText et_doc_degree;
    EditText et_doc_exp;
    RelativeLayout rl_address_info;
    AutoCompleteTextView et_address_line1;
    EditText et_address_line2;
    EditText sp_country;
    EditText sp_state;
    EditText sp_city;
    EditText et_postal_code;
    RelativeLayout rl_account_info;
    EditText et_email_id;
    EditText et_conatct_num;
    EditText et_password;
    EditText et_con_password;
    RelativeLayout rl_main;
    Dialog dialog;
    /**
     * Both lists are replaced by LoadGender and LoadExpereince on every tap, not appended to.
     */
    List<String> genderList = new ArrayList<>();
    List<String> expListString = new ArrayList<>();
    /**
     * Adapter of the dialog most recently shown, replaced by each showSelectionDialog call.
     */
    MultiSelectSpinnerAdapter dataAdapter;
    /**
     * nav_index is set just before a dialog opens (7 gender, 10 experience) and read by
     * notifySpinnerData to route the picked value.
     */
    int nav_index = 0, hit_index = 0;
    /**
     * Filled only when a selected place has coordinates. setSignupData sends them as they are, so
     * they stay empty strings if no place was ever picked.
     */
    String lat = "", lon = "";
    ApiService apiService;
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private Calendar cal;
    private int day;
    private int month;
    private int year;

    /* This call back is set for places auto completed listener.  */

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the suggestion at the tapped row. Its placeId drives the detail request
            // below.
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            // Clears the derived fields while the request is pending, so values from an earlier
            // place don't stay on screen.
            sp_city.setText("");
            sp_country.setText("");
            sp_state.setText("");
            Log.i("", "Selected: " + item.description);

            /* Fetches the details of the selected place */

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The callback runs later, when the details arrive; this method returns at once.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i("", "Fetching details for ID: " + item.placeId);
        }
    };

    /**
     * Handles the details for one placeId: clears the derived fields, stores coordinates, starts
     * reverse geocoding and writes the full address into the first line.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the buffer is still released, and the fields cleared by the click
            // listener stay empty.
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Selecting the first object buffer.
            final Place place = places.get(0);
            places.getAttributions();

            Log.e("", place.getLatLng().toString());
            Log.e("", place.getLocale().toString());
            Log.e("", place.getName().toString());
            // Clears every derived field so that only GeocoderHandler fills them for this place.
            et_address_line2.setText("");
            sp_country.setText("");
            sp_state.setText("");
            sp_city.setText("");
            et_postal_code.setText("");
            LatLng latLang = place.getLatLng();
            if (latLang != null) {
                lat = String.valueOf(latLang.latitude);
                lon = String.valueOf(latLang.longitude);
            }
            // The GeocoderHandler is created here and binds to the looper of the thread running
            // this callback, so the geocoding result is handled on that thread.
            LocationAddress.getAddressFromLocation(latLang.latitude, latLang.longitude, getActivity(), new GeocoderHandler(), 1);
            // Writes the place's address into the first line. Its text watcher clears fields only
            // on empty text, so this write leaves the other fields alone.
            et_address_line1.setText(Html.fromHtml(place.getAddress() + ""));
            // Releases the buffer once place is no longer read.
            places.release();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes. onCreateView and onViewCreated still run
        // again, so the views, the client and the static instance are set up anew.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_signup, container, false);
        // Fills the view fields by id through DoctorSignUpFragment_ViewBinding. A missing or
        // wrongly typed view makes this throw.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Points at the fragment whose view was created last, for getInstance. onDestroy clears
        // it.
        instance = DoctorSignUpFragment.this;
        // Suggestions start after two typed characters.
        et_address_line1.setThreshold(2);
        // A new client is built each time the view is created. enableAutoManage ties it to the
        // activity and sends failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
        et_address_line1.setOnItemClickListener(mAutocompleteClickListener);
        // The adapter has no client until onConnected passes one in.
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, null);
        et_address_line1.setAdapter(mPlaceArrayAdapter);
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);  //0-11 (0: Jan... 11: Dec)
        year = cal.get(Calendar.YEAR);
        // Capitalises the first letter of each sentence while typing a name.
        et_doc_fname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        et_doc_fname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops the error that validate set as soon as the field has any text.
                if (et_doc_fname.getText().toString().length() > 0) {
                    et_doc_fname.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_doc_lname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        et_doc_lname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_doc_lname.getText().toString().length() > 0) {
                    et_doc_lname.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_doc_degree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_doc_degree.getText().toString().length() > 0) {
                    et_doc_degree.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_address_line1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the first line wipes every field derived from the selected place.
                // GeocoderHandler relies on this when it clears the line on failure.
                if (et_address_line1.getText().toString().length() == 0) {
                    et_address_line2.setText("");
                    sp_country.setText("");
                    sp_state.setText("");
                    sp_city.setText("");
                    et_postal_code.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returns true for every event, so the field never takes normal touch input. The dialog
        // opens only on ACTION_UP, so one tap gives one dialog.
        sp_doc_gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_doc_gender && event.getAction() == MotionEvent.ACTION_UP) {
                    // Tag that notifySpinnerData maps to the gender field.
                    nav_index = 7;
                    LoadGender();
                    showSelectionDialog(getResources().getString(R.string.signup_sel_gender), genderList, nav_index);
                }
                return true;
            }
        });
        et_doc_exp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == et_doc_exp && event.getAction() == MotionEvent.ACTION_UP) {
                    // Tag that notifySpinnerData maps to the experience field.
                    nav_index = 10;
                    LoadExpereince();
                    showSelectionDialog("No.of Years of Experience", expListString, nav_index);
                }
                return true;
            }
        });
    }

    /**
     * Builds a fresh list "1" to "50", 50 entries, as strings for the dialog adapter.
     */
    public void LoadExpereince() {
        expListString = new ArrayList<String>();
        for (int i = 1; i <= 50; i++) {
            expListString.add(String.valueOf(i));
        }
    }

    /**
     * Builds a fresh two-item list each call, so repeated taps don't duplicate entries.
     */
    public void LoadGender() {
        genderList = new ArrayList<String>();
        genderList.add("Male");
        genderList.add("Female");
    }

    //Builds the sign up data from the form fields
    public SignupData setSignupData() {
        // Copies the raw, untrimmed text and checks nothing, so validate is what guards the
        // values. The street address comes from the second address line, and the first line is not
        // copied.
        SignupData signupData = new SignupData();
        signupData.setUsertype("Doctor");
        // Username, Address and location are inner classes, so each is created through its outer
        // instance.
        SignupData.Username username = signupData.new Username();
        username.setFirstname(et_doc_fname.getText().toString());
        username.setLastname(et_doc_lname.getText().toString());
        signupData.setUsername(username);
        signupData.setGender(sp_doc_gender.getText().toString());
        signupData.setExperience(et_doc_exp.getText().toString());
        signupData.setEmail(et_email_id.getText().toString());
        signupData.setPassword(et_password.getText().toString());
        signupData.setPhonenumber(et_conatct_num.getText().toString());
        SignupData.Address signupAddress = signupData.new Address();
        signupAddress.setStreetaddress(et_address_line2.getText().toString());
        signupAddress.setCountry(sp_country.getText().toString());
        signupAddress.setState(sp_state.getText().toString());
        signupAddress.setCity(sp_city.getText().toString());
        signupAddress.setPincode(et_postal_code.getText().toString());
        SignupData.Address.location location = signupAddress.new location();
        location.setlatitude(lat);
        location.setlongitude(lon);
        signupAddress.setLocation(location);
        signupData.setAddress(signupAddress);
        return signupData;
    }

    //Returns the most recently created instance of this fragment
    public static DoctorSignUpFragment getInstance() {
        // Returns null if no view was created yet or if that fragment has been destroyed.
        return instance;
    }

    /**
     * Checks fields top to bottom and stops at the first failure, showing an error, focusing that
     * field and returning false. It returns true only if every check passes. Example: first name
     * "Ann" with last name "  " trims to length 0, so the last-name error shows and false is
     * returned.
     */
    public boolean validate() {
        boolean isValidated = false;
        if (et_doc_fname.getText().toString().trim().length() == 0) {
            et_doc_fname.setError("Please enter first name");
            et_doc_fname.requestFocusFromTouch();
            et_doc_fname.requestFocus();
        } else if (et_doc_lname.getText().toString().trim().length() == 0) {
            et_doc_lname.setError("Please enter last name");
            et_doc_lname.requestFocusFromTouch();
            et_doc_lname.requestFocus();
        } else if (sp_doc_gender.getText().toString().trim().length() == 0) {
            // Gender, country, state and city report through a snackbar on rl_main instead of an
            // inline error.
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select gender");
            sp_doc_gender.requestFocusFromTouch();
            sp_doc_gender.requestFocus();
        } else if (et_doc_exp.getText().toString().trim().length() == 0) {
            et_doc_exp.setError("Please enter years of experience");
            et_doc_exp.requestFocusFromTouch();
            et_doc_exp.requestFocus();
        } else if (et_address_line1.getText().toString().trim().length() == 0) {
            et_address_line1.setError("Please enter area");
            et_address_line1.requestFocusFromTouch();
            et_address_line1.requestFocus();
        } else if (et_address_line2.getText().toString().trim().length() == 0) {
            et_address_line2.setError("Please enter street address");
            et_address_line2.requestFocusFromTouch();
            et_address_line2.requestFocus();
        } else if (sp_country.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select country");
            sp_country.requestFocusFromTouch();
            sp_country.requestFocus();
        } else if (sp_state.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select state");
            sp_state.requestFocusFromTouch();
            sp_state.requestFocus();
        } else if (sp_city.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select city");
            sp_city.requestFocusFromTouch();
            sp_city.requestFocus();
        } else if (et_email_id.getText().toString().trim().length() == 0) {
            et_email_id.setError("Please enter email id");
            et_email_id.requestFocusFromTouch();
            et_email_id.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email_id.getText().toString().trim()).matches()) {
            et_email_id.setError("Please enter valid email id");
            et_email_id.requestFocusFromTouch();
            et_email_id.requestFocus();
        } else if (et_conatct_num.getText().toString().trim().length() == 0) {
            et_conatct_num.setError("Please enter contact number");
            et_conatct_num.requestFocusFromTouch();
            et_conatct_num.requestFocus();
        } else if (et_password.getText().toString().trim().length() == 0) {
            et_password.setError("Please enter password");
            et_password.requestFocusFromTouch();
            et_password.requestFocus();
        } else if (et_con_password.getText().toString().trim().length() == 0) {
            et_con_password.setError("Please enter confirm password");
            et_con_password.requestFocusFromTouch();
            et_con_password.requestFocus();
        } else if (!et_password.getText().toString().equals(et_con_password.getText().toString())) {
            et_con_password.setError("Passwords should match");
            et_con_password.requestFocusFromTouch();
            et_con_password.requestFocus();
        } else
            isValidated = true;
        return isValidated;
    }

    /**
     * Stores the dialog in a field so notifySpinnerData can dismiss it. The footer is hidden, and
     * a tap outside or back closes the dialog with the field unchanged.
     */
    public void showSelectionDialog(String title, final List<?> list, int type) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.show_selection_alert, null);
        dialog.setContentView(rootView);
        TextView tv_logout_header = (TextView) dialog.findViewById(R.id.tv_logout_header);
        ListView listview = (ListView) dialog.findViewById(R.id.listView);
        LinearLayout ll_footer = (LinearLayout) dialog.findViewById(R.id.footer);
        ll_footer.setVisibility(View.GONE);
        tv_logout_header.setText(title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The list shown is the one passed in. The selection is read by whatever the adapter
        // reports back through notifySpinnerData.
        dataAdapter = new MultiSelectSpinnerAdapter(getActivity(), list);
        listview.setAdapter(dataAdapter);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopAutoManage drops the activity's registration for GOOGLE_API_CLIENT_ID, so the next
        // client built in onViewCreated can use the id again. onResume reconnects.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so a newer fragment's
        // reference survives.
        if (instance == this) {
            instance = null;
        }
    }

    //Receives the value picked in the selection dialog and sets it on the matching field
    public void notifySpinnerData(String message) {
        // Needs a dialog from showSelectionDialog. Any nav_index other than 7 or 10 only dismisses
        // it.
        dialog.dismiss();
        if (nav_index == 7)
            sp_doc_gender.setText(message);
        else if (nav_index == 10)
            et_doc_exp.setText(message);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Autocomplete queries can only run once the adapter holds a connected client.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.e("", "Google Places API connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A null client stops the adapter from querying while the connection is suspended.
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e("", "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("", "Google Places API connection failed with error code: " + connectionResult.getErrorCode());
        // Shows the numeric error code to the user as well as logging it.
        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Google Places API connection failed with error code:" + connectionResult.getErrorCode());
    }

    /* Receives the address details fetched for the lat lon values */

    private class GeocoderHandler extends Handler {
        /**
         * Turns the geocoder's message into field values, or into a failure shown to the user.
         */
        @Override
        public void handleMessage(Message message) {
            String locations = "";
            // Only a message with what 1 carries text, under the key "address". Any other what is
            // handled as empty.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locations = bundle.getString("address");
                    break;
                default:
                    locations = "";
            }
            // The text "1" is handled like an empty result. Clearing the first address line makes
            // its watcher wipe the derived fields.
            if (locations.trim().equalsIgnoreCase("1")) {
                et_address_line1.setText("");
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
            } else {
                if (locations.length() > 0) {
                    // Splits on newlines, and the limit -1 keeps trailing empty parts. Parts are
                    // read as street, country, state, city, postal code: "A St\nX\nY\nZ\n" gives 5
                    // parts with an empty postal code.
                    String[] array = locations.split("\\\n", -1);
                    et_address_line2.setText(array[0]);
                    sp_country.setText(array[1]);
                    sp_state.setText(array[2]);
                    sp_city.setText(array[3]);
                    et_postal_code.setText(array[4]);
                } else {
                    et_address_line1.setText("");
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
                }
            }
        }
    }
}

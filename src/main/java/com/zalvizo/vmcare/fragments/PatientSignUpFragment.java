/*
 * Builds the patient sign-up form and turns it into a SignupData. Address handling matches the
 * hospital page. A tapped place suggestion is fetched through a GoogleApiClient, its coordinates
 * go to lat and lon, and GeocoderHandler spreads LocationAddress's reply over the street, country,
 * state, city and postal code fields. Gender and marital status come from a selection dialog
 * without a footer; nav_index records which one is open, so notifySpinnerData writes the picked
 * value to the right field. twDOB reshapes the date of birth as digits are typed. The activity
 * reaches the page through getInstance, calls validate, then setSignupData.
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
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.models.SignupData;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The patient page of the sign-up screen: name, gender, marital status, occupation, date of birth
 * (typed as MM/DD/YYYY), an address picked from place suggestions, and the account fields. The
 * activity validates it and sends what setSignupData builds.
 */
public class PatientSignUpFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    // The doctor page of the same activity auto-manages its client under 2.
    private static final int GOOGLE_API_CLIENT_ID = 3;
    /**
     * Handed to PlaceArrayAdapter as its bounds in onViewCreated.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    /**
     * Holds the page whose view was created last; onDestroy clears it only if it still points at
     * the fragment being destroyed.
     */
    private static PatientSignUpFragment instance = null;
    RelativeLayout rl_patient_personal_info;
    EditText et_first_name;
    EditText et_last_name;
    EditText sp_gender;
    EditText sp_martial;
    EditText et_occupation;
    EditText et_dob;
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
     * Rebuilt by LoadGender on each tap, so the dialog always shows exactly the two entries.
     */
    List<String> genderList = new ArrayList<>();
    List<String> martialstatusList = new ArrayList<>();
    /**
     * Adapter of the most recent selection dialog, replaced on each showSelectionDialog call.
     */
    MultiSelectSpinnerAdapter dataAdapter;
    /**
     * 0 until a dialog opens, then 7 for gender or 8 for marital status; notifySpinnerData uses it
     * to choose the field to fill.
     */
    int nav_index = 0;
    /**
     * Coordinates of the last picked place as strings. They stay empty until a place with
     * coordinates arrives.
     */
    String lat = "", lon = "";
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;

    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            // Clears the region fields at once, so a previous place's values don't stay visible
            // while the new lookup runs.
            sp_city.setText("");
            sp_country.setText("");
            sp_state.setText("");
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * On success takes the first returned place. On failure it only logs the status and leaves the
     * form as it was.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " + places.getStatus().toString());
                // Released on both paths, since a PlaceBuffer holds resources until it is
                // released.
                places.release();
                return;
            }
            final Place place = places.get(0);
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
            // The reverse lookup's answer arrives in a new GeocoderHandler, which fills the
            // derived fields.
            LocationAddress.getAddressFromLocation(latLang.latitude, latLang.longitude, getActivity(), new GeocoderHandler(), 1);
            // Set last. When this text is non-empty, the first line's watcher does not clear the
            // fields the handler is about to fill.
            et_address_line1.setText(Html.fromHtml(place.getAddress() + ""));
            places.release();
        }
    };

    /**
     * Keeps the date of birth in the MM/DD/YYYY shape while digits are typed, as the profile's
     * date of birth field does.
     */
    private TextWatcher twDOB = new TextWatcher() {
        // The text this watcher last wrote. Comparing against it stops the setText below from
        // reformatting its own output in an endless loop.
        private String current = "";
        // Placeholder letters that fill the positions not yet typed.
        private String mmddyyyy = "MMDDYYYY";
        // Reused to find the number of days in the typed month and year.
        private Calendar cal = Calendar.getInstance();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Keeps only digits (and dots) from the new text and from the last written text,
                // so slashes and placeholder letters drop out.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");
                int cl = clean.length();
                // The cursor goes after the typed digits plus one for each slash they pass. Two
                // digits give 2 + 1 = 3, just after the first slash; four give 4 + 2 = 6; eight
                // give 10, the end.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                // The same digits as before mean only a slash or letter was deleted, so the cursor
                // steps back one instead of moving forward.
                if (clean.equals(cleanC)) sel--;
                if (clean.length() < 8) {
                    // With fewer than eight digits the rest is padded from the mask: typing 1 then
                    // 2 gives 12DDYYYY, shown as 12/DD/YYYY.
                    clean = clean + mmddyyyy.substring(clean.length());
                } else {
                    // With eight digits the month is clamped to 1 to 12 and the year to 1900
                    // through the current year, and then the day to that month's length.
                    int day = Integer.parseInt(clean.substring(2, 4));
                    int mon = Integer.parseInt(clean.substring(0, 2));
                    int year = Integer.parseInt(clean.substring(4, 8));
                    int currYear = Calendar.getInstance().get(Calendar.YEAR);
                    mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                    // Day 1 is set before the month and year, so a day left over in cal, such as
                    // 31, cannot roll the calendar into the next month before getActualMaximum is
                    // read.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, mon - 1);
                    year = (year < 1900) ? 1900 : (year > currYear) ? currYear : year;
                    cal.set(Calendar.YEAR, year);
                    // Month 02 with day 30 in a non-leap year has a maximum of 28, so the day
                    // becomes 28.
                    day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                    // A day of 00 becomes 01.
                    day = day == 0 ? 1 : day;
                    // The year keeps all four digits because %02d only pads to a minimum width.
                    clean = String.format("%02d%02d%02d", mon, day, year);
                }
                // Inserts the slashes, turning eight characters into the ten-character MM/DD/YYYY
                // form.
                clean = String.format("%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));
                sel = sel < 0 ? 0 : sel;
                current = clean;
                et_dob.setText(current);
                // Keeps the cursor within the new text.
                et_dob.setSelection(sel < current.length() ? sel : current.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so lat and lon and twDOB's last
        // written text survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_signup, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored once the form views exist, so getInstance never hands out a page without fields.
        instance = PatientSignUpFragment.this;
        et_address_line1.setThreshold(2);
        // A new client is built whenever the view is created. Its id must not collide with another
        // auto-managed client of the same activity.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
        et_address_line1.setOnItemClickListener(mAutocompleteClickListener);
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, null);
        et_address_line1.setAdapter(mPlaceArrayAdapter);
        // Capitalises the first letter of each name as it is typed.
        et_first_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        et_last_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // From here on, every change to the date of birth is rewritten into the MM/DD/YYYY shape.
        et_dob.addTextChangedListener(twDOB);
        et_address_line1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty first line clears every field that came from the picked place,
                // including after GeocoderHandler empties it on failure.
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
        sp_gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_gender && event.getAction() == MotionEvent.ACTION_UP) {
                    // Records which dialog is open before it shows, so notifySpinnerData fills
                    // gender.
                    nav_index = 7;
                    LoadGender();
                    showSelectionDialog(getResources().getString(R.string.signup_sel_gender), genderList);
                }
                // Consuming the touch keeps focus and the keyboard off the field, so the value
                // only comes through the dialog.
                return true;
            }
        });
        sp_martial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_martial && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index = 8;
                    LoadMartialStatus();
                    showSelectionDialog("Select Marital Status", martialstatusList);
                }
                return true;
            }
        });
    }

    /**
     * Creates a new list on each call, so repeated taps never add duplicate entries.
     */
    public void LoadGender() {
        genderList = new ArrayList<String>();
        genderList.add("Male");
        genderList.add("Female");
    }

    public void LoadMartialStatus() {
        martialstatusList = new ArrayList<String>();
        martialstatusList.add("Married");
        martialstatusList.add("Single");
    }

    //Builds the sign up data from the form fields
    public SignupData setSignupData() {
        // Values are read from the views at call time, so the view must exist; getInstance returns
        // null until it does.
        SignupData signupData = new SignupData();
        signupData.setUsertype("Patient");
        // Username is an inner class of SignupData and is built through its enclosing object, as
        // are Address and location below.
        SignupData.Username username = signupData.new Username();
        username.setFirstname(et_first_name.getText().toString());
        username.setLastname(et_last_name.getText().toString());
        signupData.setUsername(username);
        signupData.setGender(sp_gender.getText().toString());
        signupData.setMartialstatus(sp_martial.getText().toString());
        signupData.setOccuption(et_occupation.getText().toString());
        signupData.setDob(et_dob.getText().toString());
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
        // Empty strings mean no picked place gave coordinates.
        location.setlatitude(lat);
        location.setlongitude(lon);
        signupAddress.setLocation(location);
        signupData.setAddress(signupAddress);
        return signupData;
    }

    //Returns the most recently created instance of this fragment
    public static PatientSignUpFragment getInstance() {
        // Null before any view was created and after the stored instance is destroyed.
        return instance;
    }

    /**
     * Checks fields top to bottom and stops at the first failure, marking and focusing only that
     * field. Selection-filled fields get a snackbar instead of an inline error.
     */
    public boolean validate() {
        boolean isValidated = false;
        // Trimmed checks treat input of only spaces as empty. Marital status and occupation are
        // not checked, so they may be sent empty.
        if (et_first_name.getText().toString().trim().length() == 0) {
            et_first_name.setError("Please enter first name");
            et_first_name.requestFocusFromTouch();
            et_first_name.requestFocus();
        } else if (et_last_name.getText().toString().trim().length() == 0) {
            et_last_name.setError("Please enter last name");
            et_last_name.requestFocusFromTouch();
            et_last_name.requestFocus();
        } else if (sp_gender.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select gender");
            sp_gender.requestFocusFromTouch();
            sp_gender.requestFocus();
        } else if (et_dob.getText().toString().trim().length() == 0) {
            et_dob.setError("Please enter date of birth");
            et_dob.requestFocusFromTouch();
            et_dob.requestFocus();
        } else if (!Common.checkfutureDates(et_dob.getText().toString().trim(), new SimpleDateFormat("MM/dd/yyyy").format(new Date()))) {
            et_dob.setError("Please enter valid date of birth");
            et_dob.requestFocusFromTouch();
            et_dob.requestFocus();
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
     * Opens a single-choice dialog over the given list. With the footer hidden there is no
     * Confirm, so it closes through notifySpinnerData, a back press or a touch outside.
     */
    public void showSelectionDialog(String title, final List<?> list) {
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
        dataAdapter = new MultiSelectSpinnerAdapter(getActivity(), list);
        listview.setAdapter(dataAdapter);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopAutoManage frees the id from the activity, so a later onViewCreated can register a
        // new client under it. onResume reconnects this one.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    //Receives the value picked in the selection dialog: 7 gender, 8 marital status
    public void notifySpinnerData(String message) {
        // Always closes the dialog. A nav_index other than 7 or 8 writes nothing.
        dialog.dismiss();
        if (nav_index == 7)
            sp_gender.setText(message);
        else if (nav_index == 8)
            sp_martial.setText(message);
    }

    @Override
    public void onConnected(Bundle bundle) {
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows the user the numeric code from the connection result.
        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Google Places API connection failed with error code:" + connectionResult.getErrorCode());
    }

    /* Receives the address details fetched for the lat lon values */

    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locations;
            // Any code but 1 is handled as an empty reply.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locations = bundle.getString("address");
                    break;
                default:
                    locations = "";
            }
            // No address, an empty one, or exactly "1" after trimming is treated as a failed
            // lookup.
            if (locations == null || locations.trim().equalsIgnoreCase("1") || locations.length() == 0) {
                // Emptying the first line triggers its watcher, which clears the other address
                // fields too.
                et_address_line1.setText("");
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
            } else {
                // One part per line: street, country, state, city, postal code.
                String[] array = locations.split("\\\n", -1);
                // The split uses limit -1, so trailing empty parts stay. Indexes 0 to 4 are read,
                // so the reply needs at least five lines.
                et_address_line2.setText(array[0]);
                sp_country.setText(array[1]);
                sp_state.setText(array[2]);
                sp_city.setText(array[3]);
                et_postal_code.setText(array[4]);
            }
        }
    }
}

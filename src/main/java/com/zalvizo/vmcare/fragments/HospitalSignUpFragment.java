/*
 * Builds the hospital sign-up form and turns it into a SignupData. Place suggestions on the first
 * address line go through a GoogleApiClient. Picking one fetches the place, stores its coordinates
 * in lat and lon, and asks LocationAddress for the address parts, which GeocoderHandler spreads
 * over the street, country, state, city and postal code fields. Specialities are fetched through
 * ApiService when a tap finds the list empty, then ticked in a dialog; both the Confirm count and
 * setSignupData read the ticked flags from the same list items. The activity reaches the page
 * through the static getInstance, calls validate, then setSignupData.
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
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.SignupData;
import com.zalvizo.vmcare.models.SpecialitiesData;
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
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Response;

/**
 * The hospital form of the sign-up screen: name, registration number and date, specialities
 * (several, from the server's list), an address picked from place suggestions, and the account
 * fields. The activity validates it and sends what setSignupData builds.
 */
public class HospitalSignUpFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, BusinessListener, DatePickerDialog.OnDateSetListener {

    // The patient and doctor pages of the same activity auto-manage their clients under 3 and 2.
    private static final int GOOGLE_API_CLIENT_ID = 4;
    /**
     * Handed to PlaceArrayAdapter as its bounds argument in onViewCreated; the patient page passes
     * the same pair of corners.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    /**
     * Set in onViewCreated and cleared in onDestroy, so getInstance returns null before the first
     * view exists and after this fragment is destroyed.
     */
    private static HospitalSignUpFragment instance = null;
    RelativeLayout rl_hospital_personal_info;
    EditText et_hosp_name;
    EditText et_hosp_reg_no;
    EditText et_hosp_reg_date;
    EditText sp_specialties;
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
     * Empty until the first successful specialities reply. Its items carry the ticked flags, and
     * an empty list is what makes a tap on sp_specialties fetch again.
     */
    List<SpecialitiesData.Specialities> specialitiesList = new ArrayList<>();
    /**
     * Coordinates of the last picked place as strings, sent as the address location. They stay
     * empty strings until a place with coordinates arrives, and a later pick without coordinates
     * keeps the earlier values.
     */
    String lat = "", lon = "";
    ApiService apiService;
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;

    /**
     * Runs when a suggestion is tapped. It looks up the full place by its id and hands the reply
     * to mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);
            // Clears the selection-filled fields at once, so values from an earlier place don't
            // sit beside the new choice while the lookup runs.
            sp_city.setText("");
            sp_country.setText("");
            sp_state.setText("");
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * Handles the place lookup. On success it takes the first place, clears the derived fields,
     * records the coordinates, starts the reverse lookup and writes the full address into the
     * first line.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " + places.getStatus().toString());
                // A PlaceBuffer holds resources until it is released, so it is released on this
                // failure path as well as after use.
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
            // The reverse lookup reports back through a new GeocoderHandler, whose handleMessage
            // fills the street, country, state, city and postal code.
            LocationAddress.getAddressFromLocation(latLang.latitude, latLang.longitude, getActivity(), new GeocoderHandler(), 1);
            // Written after the fields are cleared. When this text is non-empty, the first line's
            // watcher, which wipes the fields only for an empty line, leaves them for the handler
            // to fill.
            et_address_line1.setText(Html.fromHtml(place.getAddress() + ""));
            places.release();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is kept across configuration changes, so the fetched specialities,
        // their ticks and lat and lon survive a rotation; onDestroy runs only when the fragment
        // really goes away.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked so that destroying an older instance does not wipe the reference to a newer one
        // that onViewCreated has already stored.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital_signup, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored here and not in onCreate, so getInstance only hands out a page whose form views
        // exist.
        instance = HospitalSignUpFragment.this;
        // This fragment is the listener; onSuccess and onFailure below handle the specialities
        // request made from the touch listener.
        apiService = new ApiService(this, getActivity());
        // Suggestions start once two characters are typed.
        et_address_line1.setThreshold(2);
        // A new client is built each time the view is created. One activity allows only one
        // auto-managed client per id, so this id must differ from the other pages' ids.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
        et_address_line1.setOnItemClickListener(mAutocompleteClickListener);
        // The adapter starts without a client; onConnected gives it one and onConnectionSuspended
        // takes it away.
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, null);
        et_address_line1.setAdapter(mPlaceArrayAdapter);
        et_address_line1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the first line clears every field derived from the picked place. This
                // covers the user clearing it and GeocoderHandler clearing it after a failed
                // lookup.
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
        et_hosp_reg_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts, so one tap opens one picker.
                if (v == et_hosp_reg_date && event.getAction() == MotionEvent.ACTION_UP) {
                    // A registration date lies in the past: the picker ends at today.
                    Calendar today = Calendar.getInstance();
                    new SpinnerDatePickerDialogBuilder()
                            .context(getActivity())
                            .callback(HospitalSignUpFragment.this)
                            .spinnerTheme(R.style.NumberPickerStyle)
                            .defaultDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                            .maxDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                            .build()
                            .show();
                }
                // Returning true consumes the touch, so the field never takes focus or shows a
                // keyboard; the date can only come from the picker.
                return true;
            }
        });
        sp_specialties.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The list is fetched on the first tap; the dialog opens when it arrives.
                if (v == sp_specialties && event.getAction() == MotionEvent.ACTION_UP) {
                    // An empty list means nothing has been fetched yet. If the server returns an
                    // empty list, every tap fetches again.
                    if (specialitiesList.size() == 0) {
                        // The progress dialog shown here is closed in onSuccess or onFailure.
                        Common.showProgressDialog(getActivity());
                        apiService.callSpecialities();
                    } else {
                        showSelectionDialog("Specialities", specialitiesList);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as GregorianCalendar expects, and the MM pattern adds one
        // back: month 0, day 5 is written as 01/05 followed by the year.
        et_hosp_reg_date.setText(new SimpleDateFormat("MM/dd/yyyy").format(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));
    }

    //Builds the sign up data from the form fields
    public SignupData setSignupData() {
        // Every value is read from the views at call time, so the view must exist; getInstance
        // returns null until it does.
        SignupData signupData = new SignupData();
        signupData.setUsertype("Hospital");
        signupData.setHospitalname(et_hosp_name.getText().toString());
        signupData.setRegistrationno(et_hosp_reg_no.getText().toString());
        signupData.setRegistrationdate(et_hosp_reg_date.getText().toString());
        // Specialities are sent as the value of each ticked item. They are read from the flags on
        // specialitiesList, not from the "N Selected" text in sp_specialties.
        List<String> specialities = new ArrayList<>();
        for (SpecialitiesData.Specialities speciality : specialitiesList) {
            if (speciality.isIs_Selected()) {
                specialities.add(speciality.getValue());
            }
        }
        signupData.setSpecialities(specialities);
        signupData.setEmail(et_email_id.getText().toString());
        signupData.setPassword(et_password.getText().toString());
        signupData.setPhonenumber(et_conatct_num.getText().toString());
        // Address and its location are inner classes, so each one is created through its enclosing
        // object.
        SignupData.Address signupAddress = signupData.new Address();
        signupAddress.setStreetaddress(et_address_line2.getText().toString());
        signupAddress.setCountry(sp_country.getText().toString());
        signupAddress.setState(sp_state.getText().toString());
        signupAddress.setCity(sp_city.getText().toString());
        signupAddress.setPincode(et_postal_code.getText().toString());
        SignupData.Address.location location = signupAddress.new location();
        // Empty strings here mean that no picked place supplied coordinates.
        location.setlatitude(lat);
        location.setlongitude(lon);
        signupAddress.setLocation(location);
        signupData.setAddress(signupAddress);
        return signupData;
    }

    //Returns the most recently created instance of this fragment
    public static HospitalSignUpFragment getInstance() {
        // Null before any view was created and after the stored instance is destroyed.
        return instance;
    }

    /**
     * Checks fields top to bottom and stops at the first failure, marking and focusing only that
     * field. Selection-filled fields get a snackbar instead of an inline error.
     */
    public boolean validate() {
        boolean isValidated = false;
        // Trimming makes a field of only spaces count as empty.
        if (et_hosp_name.getText().toString().trim().length() == 0) {
            et_hosp_name.setError("Please enter hospital name");
            et_hosp_name.requestFocusFromTouch();
            et_hosp_name.requestFocus();
        } else if (et_hosp_reg_no.getText().toString().trim().length() == 0) {
            et_hosp_reg_no.setError("Please enter registration number");
            et_hosp_reg_no.requestFocusFromTouch();
            et_hosp_reg_no.requestFocus();
        } else if (et_hosp_reg_date.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select registration date");
            et_hosp_reg_date.requestFocusFromTouch();
            et_hosp_reg_date.requestFocus();
        } else if (sp_specialties.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select specialities");
            sp_specialties.requestFocusFromTouch();
            sp_specialties.requestFocus();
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
     * Multi-select over the specialities; Confirm shows how many are ticked.
     */
    public void showSelectionDialog(String title, List<?> listdata) {
        // Each call builds a new dialog and overwrites the field that Confirm and Cancel dismiss.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.show_selection_alert, null);
        dialog.setContentView(rootView);
        TextView tv_logout_header = (TextView) dialog.findViewById(R.id.tv_logout_header);
        tv_logout_header.setText(title);
        ListView listview = (ListView) dialog.findViewById(R.id.listView);
        LinearLayout ll_footer = (LinearLayout) dialog.findViewById(R.id.footer);
        // The footer holds Confirm and Cancel; the patient page hides it for its single choices.
        ll_footer.setVisibility(View.VISIBLE);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                // Counts over specialitiesList, not listdata. Both callers pass that same list, so
                // the count matches the rows shown.
                for (int i = 0; i < specialitiesList.size(); i++) {
                    if (specialitiesList.get(i).isIs_Selected()) {
                        count = count + 1;
                    }
                }
                if (count == 0) {
                    // With nothing ticked the text is emptied, so validate rejects the field and
                    // the hint returns. Two ticked items show as "2 Selected".
                    sp_specialties.setText("");
                    sp_specialties.setHint(getResources().getString(R.string.signup_hosp_spec));
                } else {
                    sp_specialties.setText(count + " Selected");
                }
                dialog.dismiss();
            }
        });
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; it neither resets the flags nor changes the field
                // text.
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The adapter is given the list object itself, and Confirm and setSignupData read the
        // selection flags from those same items.
        listview.setAdapter(new MultiSelectSpinnerAdapter(getActivity(), listdata));
        dialog.show();
    }

    @Override
    public void onSuccess(Response response) {
        Common.dismissDialog();
        // Replaces the list with the server's, which drops any earlier ticks, and opens the dialog
        // straight away.
        specialitiesList = ((SpecialitiesData) response.body()).getSpecialities();
        showSelectionDialog("Specialities", specialitiesList);
    }

    @Override
    public void onFailure(String message) {
        // Closes the progress dialog from the tap. The list stays empty, so the next tap tries the
        // request again.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects the client that onPause disconnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopAutoManage releases the id from the activity, so a later onViewCreated can build a
        // client under the same id without a clash. disconnect ends the connection, and onResume
        // reopens it.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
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
        // Shows the numeric error code from the connection result.
        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Google Places API connection failed with error code:" + connectionResult.getErrorCode());
    }

    /* Receives the address details fetched for the lat lon values */

    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locations;
            // Only what 1 carries the address bundle; any other code is treated as an empty reply.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locations = bundle.getString("address");
                    break;
                default:
                    locations = "";
            }
            // A missing reply, an empty one, or one that is exactly "1" after trimming counts as a
            // failed lookup.
            if (locations == null || locations.trim().equalsIgnoreCase("1") || locations.length() == 0) {
                // Clearing the first line fires its watcher, which also clears the street,
                // country, state, city and postal code.
                et_address_line1.setText("");
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
            } else {
                // One part per line: street, country, state, city, postal code.
                String[] array = locations.split("\\\n", -1);
                // The split uses limit -1, which keeps trailing empty parts, so a reply whose last
                // line is empty still has an empty fifth element. Indexes 0 to 4 are read, so the
                // reply needs at least five lines.
                et_address_line2.setText(array[0]);
                sp_country.setText(array[1]);
                sp_state.setText(array[2]);
                sp_city.setText(array[3]);
                et_postal_code.setText(array[4]);
            }
        }
    }
}

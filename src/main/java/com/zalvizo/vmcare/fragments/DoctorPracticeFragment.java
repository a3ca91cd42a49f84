/*
 * Displays and collects one medical practice of a doctor: clinic name, phone, specialities, an
 * address filled from Google Places autocomplete plus reverse geocoding, weekly time slots and
 * consultation types. initViews sets up the views and the Places client, builds the seven-day slot
 * grid in dayVec, and starts a chained load in which hit_index tells onSuccess which response has
 * arrived: specialities first, then consultation types, then setData. setData marks matching
 * entries in specialitiesList, consultationTypesList and dayVec from the DoctorProfile stored
 * under "DATA" in the arguments, disables the inputs and binds both RecyclerViews with mode 2;
 * enableFields rebinds them with mode 1 and re-enables the user-entered fields. validate checks
 * the form field by field, and setPraticeData turns the same shared lists, lat and lon into a
 * one-element practices list.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.DoctorConsultationTypeAdapter;
import com.zalvizo.vmcare.adapters.DoctorPraticeTimeAdapter;
import com.zalvizo.vmcare.adapters.MultiSelectSpinnerAdapter;
import com.zalvizo.vmcare.adapters.PlaceArrayAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.ConsultationTypesData;
import com.zalvizo.vmcare.models.Day;
import com.zalvizo.vmcare.models.DoctorProfile;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as its own Places connection listener and as the BusinessListener passed to ApiService, so
 * network results for both request types come back to onSuccess and onFailure here.
 */
public class DoctorPracticeFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, BusinessListener {
  @BindView(R.id.et_address_line1)
  AutoCompleteTextView et_address_line1;
  @BindView(R.id.et_address_line2)
  EditText et_address_line2;
  @BindView(R.id.et_postal_code)
  EditText et_postal_code;
  TextInputLayout input_address_line2, input_address_line3, input_address_line4, input_address_line5, input_postal;
  private GoogleApiClient mGoogleApiClient;
  private PlaceArrayAdapter mPlaceArrayAdapter;
  /**
   * Client id passed to enableAutoManage; it has to be unique among auto-managed clients in the
   * same activity.
   */
  private static final int GOOGLE_API_CLIENT_ID = 1;
  /**
   * Rectangle given to PlaceArrayAdapter as the autocomplete bounds for address suggestions.
   */
  private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
    new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
  @BindView(R.id.rl_main)
  RelativeLayout rl_main;
  /**
   * Most recent selection dialog; each call to showSelectionDialog replaces it, and the confirm
   * and cancel handlers dismiss whatever it holds at that moment.
   */
  Dialog dialog;
  @BindView(R.id.et_clinic_name)
  EditText et_clinic_name;
  @BindView(R.id.et_ph_num)
  EditText et_ph_num;
  @BindView(R.id.sp_city)
  EditText sp_city;
  @BindView(R.id.sp_state)
  EditText sp_state;
  @BindView(R.id.sp_country)
  EditText sp_country;
  @BindView(R.id.sp_specialties)
  EditText sp_spec;
  MultiSelectSpinnerAdapter dataAdapter;
  /**
   * Seven Day entries, Monday to Sunday, built by LoadDays; setData sets selection flags on them,
   * the availability adapter gets this same list, and setPraticeData reads the flags back from it.
   */
  public List<Day> dayVec = new ArrayList<>();
  DoctorConsultationTypeAdapter consultationTypeAdapter;
  View view5, view7, view8, view18;
  DoctorPraticeTimeAdapter doctorPraticeTimeAdapter;
  @BindView(R.id.rv_avail)
  RecyclerView rv_avail;
  @BindView(R.id.rv_consul)
  RecyclerView rv_consul;
  ApiService apiService;
  /**
   * Starts empty and is replaced by each specialities response; an empty list is what makes a tap
   * on the specialities field trigger a new request.
   */
  List<SpecialitiesData.Specialities> specialitiesList = new ArrayList<>();
  List<ConsultationTypesData.ConsultationTypes> consultationTypesList = new ArrayList<>();
  /**
   * Tells onSuccess which request its Response belongs to: 4 is the first specialities load from
   * initViews, 5 is a reload started by tapping the field, and 6 is the consultation types load.
   */
  int hit_index = 0;
  /**
   * Static handle to the fragment whose views were last initialised, returned by getInstance.
   */
  private static DoctorPracticeFragment instance = null;
  /**
   * Latitude and longitude as strings, filled from a picked place or from the saved profile; they
   * stay "" when neither has set them and are copied as-is into the outgoing location.
   */
  String lat = "";
  String lon = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doctor_practice_profile, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  public static DoctorPracticeFragment getInstance() {
    return instance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained instance: the fragment object and its fields survive activity recreation, while
    // onCreateView and onViewCreated still run again for the new view.
    setRetainInstance(true);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the static handle only when it still points at this object, so a newer fragment that
    // has since set instance is not wiped.
    if (instance == this) {
      instance = null;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  public void initViews() {
    // Sets the static handle here, after the view exists, so callers of getInstance reach a
    // fragment whose bound views are usable.
    instance = this;
    // ApiService reports back through this fragment as BusinessListener, which is why onSuccess
    // has to branch on hit_index.
    apiService = new ApiService(this, getActivity());
    et_clinic_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    et_clinic_name.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removes the error that validate put on the field as soon as it holds at least one
        // character.
        if (et_clinic_name.getText().toString().length() > 0) {
          et_clinic_name.setError(null);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    et_ph_num.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (et_ph_num.getText().toString().length() > 0) {
          et_ph_num.setError(null);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    et_address_line2.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (et_address_line2.getText().toString().length() > 0) {
          et_address_line2.setError(null);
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
    sp_spec.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The field is never typed into: returning true consumes every touch, and only a finger
        // lift opens the picker or loads data.
        if (v == sp_spec) {
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // With no specialities loaded yet, for example after an earlier load failed, tapping
            // fetches them with hit_index 5, and onSuccess then opens the dialog itself.
            if (specialitiesList.size() == 0) {
              hit_index = 5;
              callSpecialities();
            } else {
              showSelectionDialog("Specialities", specialitiesList);
            }
          }
        }
        return true;
      }
    });
    //GOOGLE PLACE METHOD
    et_address_line1.setThreshold(2);
    // Places client tied to the activity through enableAutoManage; connection results come to
    // onConnected, onConnectionSuspended and onConnectionFailed below.
    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
      .addApi(Places.GEO_DATA_API)
      .enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, this)
      .addConnectionCallbacks(this)
      .build();
    mGoogleApiClient.connect();
    // Choosing a suggestion starts the place details lookup in mAutocompleteClickListener.
    et_address_line1.setOnItemClickListener(mAutocompleteClickListener);
    // The adapter is created without a client; onConnected supplies it once the connection is up.
    mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, BOUNDS_MOUNTAIN_VIEW, null);
    et_address_line1.setAdapter(mPlaceArrayAdapter);
    // LoadDays builds the whole grid, each day with its own slot lists.
    LoadDays();
    LoadMorningTime();
    LoadAfternoonTime();
    LoadEveningTime();
    // Begins the chain 4 to 6 to setData; the progress dialog opened by callSpecialities stays up
    // until the consultation types response or a failure closes it.
    hit_index = 4;
    callSpecialities();
  }

  //SHOW SELECT ALERT
  public void showSelectionDialog(String title, List<?> listdata) {
    dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    LayoutInflater factory = LayoutInflater.from(getActivity());
    final View deleteDialogView = factory.inflate(R.layout.show_selection_alert, null);
    dialog.setContentView(deleteDialogView);
    TextView textView = (TextView) dialog.findViewById(R.id.tv_logout_header);
    textView.setText(title);
    ListView listView = (ListView) dialog.findViewById(R.id.listView);
    LinearLayout ll_foot = (LinearLayout) dialog.findViewById(R.id.footer);
    ll_foot.setVisibility(View.VISIBLE);
    TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
    tv_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int count = 0;
        for (int i = 0; i < specialitiesList.size(); i++) {
          if (specialitiesList.get(i).isIs_Selected()) {
            count = count + 1;
          }
        }
        if (count == 0)
        {
          // Empty text is what validate treats as "no specialities chosen", so the zero case must
          // clear the text and must not write "0 Selected".
          sp_spec.setText("");
          sp_spec.setHint(getResources().getString(R.string.signup_hosp_spec));
        } else {
          sp_spec.setText(count + " Selected");
        }
        dialog.dismiss();
      }
    });
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    // The adapter is built over the list that was passed in, so the selection flags it shows are
    // the ones confirm later counts when that list is specialitiesList.
    dataAdapter = new MultiSelectSpinnerAdapter(getActivity(), listdata);
    listView.setAdapter(dataAdapter);
    TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Replaces dayVec with seven new days, each holding its own newly built morning, afternoon and
   * evening slot lists, so marking a slot on one day never marks it on another.
   */
  public void LoadDays() {
    dayVec = new ArrayList<Day>();
    Day d1 = new Day();
    d1.setLabel("Monday");
    // Short day value such as "mon" is the key setData compares, ignoring case, with the
    // availability values of a saved practice, and it is copied unchanged into the outgoing
    // availability.
    d1.setValue("mon");
    d1.setSelected(false);
    List<Day.Morning> mon_morn = LoadMorningTime();
    d1.setMornings(mon_morn);
    List<Day.Afternoon> mon_af = LoadAfternoonTime();
    d1.setAfternoons(mon_af);
    List<Day.Evening> mon_eve = LoadEveningTime();
    d1.setEvenings(mon_eve);
    dayVec.add(d1);
    Day d2 = new Day();
    d2.setLabel("Tuesday");
    d2.setValue("tue");
    d2.setSelected(false);
    List<Day.Morning> tue_morn = LoadMorningTime();
    d2.setMornings(tue_morn);
    List<Day.Afternoon> tue_af = LoadAfternoonTime();
    d2.setAfternoons(tue_af);
    List<Day.Evening> tue_eve = LoadEveningTime();
    d2.setEvenings(tue_eve);
    dayVec.add(d2);
    Day d3 = new Day();
    d3.setLabel("Wednesday");
    d3.setValue("wed");
    d3.setSelected(false);
    List<Day.Morning> wed_morn = LoadMorningTime();
    d3.setMornings(wed_morn);
    List<Day.Afternoon> wed_af = LoadAfternoonTime();
    d3.setAfternoons(wed_af);
    List<Day.Evening> wed_eve = LoadEveningTime();
    d3.setEvenings(wed_eve);
    dayVec.add(d3);
    Day d4 = new Day();
    d4.setLabel("Thursday");
    d4.setValue("thu");
    d4.setSelected(false);
    List<Day.Morning> thu_morn = LoadMorningTime();
    d4.setMornings(thu_morn);
    List<Day.Afternoon> thu_af = LoadAfternoonTime();
    d4.setAfternoons(thu_af);
    List<Day.Evening> thu_eve = LoadEveningTime();
    d4.setEvenings(thu_eve);
    dayVec.add(d4);
    Day d5 = new Day();
    d5.setLabel("Friday");
    d5.setValue("fri");
    d5.setSelected(false);
    List<Day.Morning> fri_morn = LoadMorningTime();
    d5.setMornings(fri_morn);
    List<Day.Afternoon> fri_af = LoadAfternoonTime();
    d5.setAfternoons(fri_af);
    List<Day.Evening> fri_eve = LoadEveningTime();
    d5.setEvenings(fri_eve);
    dayVec.add(d5);
    Day d6 = new Day();
    d6.setLabel("Saturday");
    d6.setValue("sat");
    d6.setSelected(false);
    List<Day.Morning> sat_morn = LoadMorningTime();
    d6.setMornings(sat_morn);
    List<Day.Afternoon> sat_af = LoadAfternoonTime();
    d6.setAfternoons(sat_af);
    List<Day.Evening> sat_eve = LoadEveningTime();
    d6.setEvenings(sat_eve);
    dayVec.add(d6);
    Day d7 = new Day();
    d7.setLabel("Sunday");
    d7.setValue("sun");
    d7.setSelected(false);
    List<Day.Morning> sun_morn = LoadMorningTime();
    d7.setMornings(sun_morn);
    List<Day.Afternoon> sun_af = LoadAfternoonTime();
    d7.setAfternoons(sun_af);
    List<Day.Evening> sun_eve = LoadEveningTime();
    d7.setEvenings(sun_eve);
    dayVec.add(d7);
  }

  /**
   * Ten half-hour morning slots from 07:00 to 11:30; the value adds the AM suffix and is the
   * string compared in setData and sent, while the label is the shorter display text.
   */
  public List<Day.Morning> LoadMorningTime() {
    List<Day.Morning> times = new ArrayList<>();
    // Morning is an inner class of Day, so a throwaway Day is needed as the enclosing instance for
    // each slot.
    Day day = new Day();
    Day.Morning d = day.new Morning();
    d.setLabel("07:00");
    d.setValue("07:00 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("07:30");
    d.setValue("07:30 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("08:00");
    d.setValue("08:00 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("08:30");
    d.setValue("08:30 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("09:00");
    d.setValue("09:00 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("09:30");
    d.setValue("09:30 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("10:00");
    d.setValue("10:00 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("10:30");
    d.setValue("10:30 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("11:00");
    d.setValue("11:00 AM");
    d.setSelected(false);
    times.add(d);
    d = day.new Morning();
    d.setLabel("11:30");
    d.setValue("11:30 AM");
    d.setSelected(false);
    times.add(d);
    return times;
  }

  /**
   * Eight afternoon slots, 12:00 through 03:30, each with a PM value.
   */
  public List<Day.Afternoon> LoadAfternoonTime() {
    List<Day.Afternoon> times = new ArrayList<>();
    Day day = new Day();
    Day.Afternoon d = day.new Afternoon();
    d.setLabel("12:00");
    d.setValue("12:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("12:30");
    d.setValue("12:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("01:00");
    d.setValue("01:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("01:30");
    d.setValue("01:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("02:00");
    d.setValue("02:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("02:30");
    d.setValue("02:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("03:00");
    d.setValue("03:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Afternoon();
    d.setLabel("03:30");
    d.setValue("03:30 PM");
    d.setSelected(false);
    times.add(d);
    return times;
  }

  /**
   * Thirteen evening slots, 04:00 through 10:00. The labels 07:00 to 10:00 also occur among the
   * mornings, so slots have to be matched by value, such as "07:00 PM" against "07:00 AM", and not
   * by label.
   */
  public List<Day.Evening> LoadEveningTime() {
    List<Day.Evening> times = new ArrayList<>();
    Day day = new Day();
    Day.Evening d = day.new Evening();
    d.setLabel("04:00");
    d.setValue("04:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("04:30");
    d.setValue("04:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("05:00");
    d.setValue("05:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("05:30");
    d.setValue("05:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("06:00");
    d.setValue("06:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("06:30");
    d.setValue("06:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("07:00");
    d.setValue("07:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("07:30");
    d.setValue("07:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("08:00");
    d.setValue("08:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("08:30");
    d.setValue("08:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("09:00");
    d.setValue("09:00 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("09:30");
    d.setValue("09:30 PM");
    d.setSelected(false);
    times.add(d);
    d = day.new Evening();
    d.setLabel("10:00");
    d.setValue("10:00 PM");
    d.setSelected(false);
    times.add(d);
    return times;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the activity from managing the client and disconnects it; after that, onResume
    // connects it by hand each time the fragment comes back.
    mGoogleApiClient.stopAutoManage(getActivity());
    mGoogleApiClient.disconnect();
  }

  @Override
  public void onResume() {
    super.onResume();
    mGoogleApiClient.connect();
  }

  @Override
  public void onSuccess( Response response) {
    if (response != null) {
      // First step of the initial chain: keeps the specialities and requests the consultation
      // types straight away, leaving the progress dialog open.
      if (hit_index == 4) {
        specialitiesList = ((SpecialitiesData) response.body()).getSpecialities();
        hit_index = 6;
        callConsultingTypes();
      } else if (hit_index == 5) {
        // Reload started by a tap: the dialog opens on the list that has just arrived.
        specialitiesList = ((SpecialitiesData) response.body()).getSpecialities();
        Common.dismissDialog();
        showSelectionDialog("Specialities", specialitiesList);
      } else if (hit_index == 6) {
        Common.dismissDialog();
        // Every consultation type starts unselected, so after setData the only ones flagged are
        // those whose id appears in the saved fees.
        consultationTypesList = ((ConsultationTypesData) response.body()).getConsultationTypes();
        for (int j = 0; j < consultationTypesList.size(); j++) {
          ConsultationTypesData.ConsultationTypes types = consultationTypesList.get(j);
          types.setIs_Selected(false);
          consultationTypesList.set(j, types);
        }
        setData();
      }
    } else {
      Common.dismissDialog();
      // A null response has no body to read, so hit_index alone decides which error message is
      // shown.
      if (hit_index == 4 || hit_index == 5) {
        SnackBarHelper.showSnackBar(rl_main, "Error in loading specialities");
      } else {
        SnackBarHelper.showSnackBar(rl_main, "Error in loading consulting types");
      }
    }
  }

  @Override
  public void onFailure(String t) {
    // A failure at any step ends the chain: the progress dialog is closed and setData is not
    // reached.
    Common.dismissDialog();
    SnackBarHelper.showSnackBar(rl_main, t);
  }

  public void callSpecialities() {
    // Clears the list before the request, so a failed request leaves it empty and the next tap on
    // the field tries again.
    specialitiesList = new ArrayList<>();
    Common.showProgressDialog(getActivity());
    apiService.callSpecialities();
  }

  public void callConsultingTypes() {
    // No new progress dialog is opened here, because in the chain it follows callSpecialities,
    // whose dialog is still showing.
    consultationTypesList = new ArrayList<>();
    apiService.callConsultingTypes();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    // Autocomplete queries need a connected client, so the adapter only receives it now; a
    // suspended connection takes it away again below.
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
    Log.e("", "Google Places API connection failed with error code: " + connectionResult.getErrorCode());
    SnackBarHelper.showSnackBarWithoutAction(rl_main, "Google Places API connection failed with error code:" + connectionResult.getErrorCode());
  }

  //GOOGLE PLACE METHOD
  private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
      final String placeId = String.valueOf(item.placeId);
      // City, country and state are cleared at once, so stale values do not stay on screen while
      // the lookup runs.
      sp_city.setText("");
      sp_country.setText("");
      sp_state.setText("");
      Log.i("", "Selected: " + item.description);
      PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
        .getPlaceById(mGoogleApiClient, placeId);
      placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
      Log.i("", "Fetching details for ID: " + item.placeId);
    }
  };
  private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
    @Override
    public void onResult(PlaceBuffer places) {
      if (!places.getStatus().isSuccess()) {
        Log.e("", "Place query did not complete. Error: " + places.getStatus().toString());
        places.release();
        return;
      }
      final Place place = places.get(0);
      CharSequence attributions = places.getAttributions();
      Log.e("", place.getLatLng().toString());
      Log.e("", place.getLocale().toString());
      Log.e("", place.getName().toString());
      // Every derived field is wiped before geocoding, so the new place's values never mix with
      // the old ones.
      et_address_line2.setText("");
      sp_country.setText("");
      sp_state.setText("");
      sp_city.setText("");
      et_postal_code.setText("");
      LatLng ll = place.getLatLng();
      if (ll != null) {
        lon = String.valueOf(ll.longitude);
        lat = String.valueOf(ll.latitude);
      }
      // Request code 1 here matches case 1 in GeocoderHandler, the only case that reads an address
      // out of the message.
      LocationAddress.getAddressFromLocation(ll.latitude,
        ll.longitude, getActivity(),
        new GeocoderHandler(), 1);
      // Html.fromHtml turns any markup in the returned address into styled text before it goes
      // into the field.
      et_address_line1.setText(Html.fromHtml(place.getAddress() + ""));
      // The PlaceBuffer holds resources that have to be released by hand, on the success path just
      // as on the failure path above.
      places.release();
    }
  };

  private class GeocoderHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
      String address;
      switch (message.what) {
        case 1:
          Bundle bundle = message.getData();
          address = bundle.getString("address");
          break;
        default:
          address = "";
      }
      if (address.trim().equalsIgnoreCase("1")) {
        et_address_line1.setText("");
        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
      } else {
        if (address.length() > 0) {
          // The text is split on newlines with limit -1, so trailing empty parts are kept; the
          // parts are read as street, country, state, city and postal code. Example:
          // "s\nc\nst\nci\n" gives five parts, the last one "", which empties the postal code.
          String addr[] = address.split("\\\n", -1);
          et_address_line2.setText(addr[0]);
          sp_country.setText(addr[1]);
          sp_state.setText((addr[2]));
          sp_city.setText(addr[3]);
          et_postal_code.setText(addr[4]);
        } else {
          et_address_line1.setText("");
          SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
        }
      }
    }
  }

  /**
   * Edit mode: the user-entered fields are enabled, while the address parts stay disabled because
   * a picked place fills them. Both adapters are rebuilt with mode 1 over the same dayVec and
   * consultationTypesList, so the current selections carry over.
   */
  public void enableFields() {
    et_clinic_name.setEnabled(true);
    sp_spec.setEnabled(true);
    et_ph_num.setEnabled(true);
    et_address_line1.setEnabled(true);
    et_address_line2.setEnabled(false);
    sp_state.setEnabled(false);
    sp_country.setEnabled(false);
    sp_city.setEnabled(false);
    et_postal_code.setEnabled(false);
    doctorPraticeTimeAdapter = new DoctorPraticeTimeAdapter(getActivity(), dayVec, 1);
    rv_avail.setAdapter(doctorPraticeTimeAdapter);
    rv_avail.setHasFixedSize(true);
    rv_avail.setLayoutManager(new LinearLayoutManager(getActivity()));
    consultationTypeAdapter = new DoctorConsultationTypeAdapter(getActivity(), consultationTypesList, 1);
    rv_consul.setAdapter(consultationTypeAdapter);
    rv_consul.setHasFixedSize(true);
    rv_consul.setLayoutManager(new LinearLayoutManager(getActivity()));
  }

  /**
   * Fills the form from the DoctorProfile under "DATA". Must run after specialitiesList and
   * consultationTypesList are loaded, because selections are applied by matching against them;
   * onSuccess only calls it once both have arrived.
   */
  public void setData() {
    // getArguments is not null here when the fragment was made through newInstance, which always
    // attaches a bundle.
    DoctorProfile profile = (DoctorProfile) getArguments().getSerializable("DATA");
    if (profile != null && profile.getData() != null) {
      if (profile.getData().getPractices() != null) {
        List<DoctorProfile.Data.Practices> practices_temp = profile.getData().getPractices();
        //PREVIOUS PRACTICES DATA IS SET ONLY WHEN IT IS PRESENT
        if (practices_temp != null && practices_temp.size() > 0) {
          //ONLY 1ST PRACTICES DATA IS SHOWN
          DoctorProfile.Data.Practices practices = practices_temp.get(0);
          if (practices != null) {
            if (practices.getSpecialities() != null) {
              List<DoctorProfile.Data.Practices.Specialities> specialities = practices.getSpecialities();
              // Counts the saved specialities, not the matches: three saved entries give "3
              // selected" even if only two values are found in specialitiesList and flagged.
              int count = 0;
              //CHECK BY VALUE
              for (int i = 0; i < specialities.size(); i++) {
                count = count + 1;
                for (int j = 0; j < specialitiesList.size(); j++) {
                  SpecialitiesData.Specialities temp = specialitiesList.get(j);
                  // A saved speciality is trimmed and compared with each loaded value ignoring
                  // case; the first match is flagged and the inner search stops there.
                  if (specialities.get(i).getValue().trim().equalsIgnoreCase(temp.getValue())) {
                    specialitiesList.get(j).setIs_Selected(true);
                    break;
                  }
                }
              }
              if (count > 0) {
                sp_spec.setText(count + " selected");
              } else {
                sp_spec.setText("");
              }
            } else {
              sp_spec.setText("");
            }
            if (practices.getPracticeName() != null) {
              et_clinic_name.setText(practices.getPracticeName());
            } else {
              et_clinic_name.setText("");
            }

            if (practices.getPhoneNumber() != null) {
              et_ph_num.setText(practices.getPhoneNumber());
            } else {
              et_ph_num.setText("");
            }
            if (practices.getFees() != null) {
              List<String> fees = practices.getFees();
              for (int k = 0; k < fees.size(); k++) {
                for (int j = 0; j < consultationTypesList.size(); j++) {
                  ConsultationTypesData.ConsultationTypes temp = consultationTypesList.get(j);
                  // Saved fees are consultation type ids, so they are matched against get_id and
                  // not against a label.
                  if (fees.get(k).trim().equalsIgnoreCase(temp.get_id())) {
                    consultationTypesList.get(j).setIs_Selected(true);
                    break;
                  }
                }
              }
            }
            DoctorProfile.Data.Practices.Address address = practices.getAddress();
            et_address_line1.setText("");
            if (address != null) {
              if (address.getStreetaddress() != null) {
                et_address_line2.setText(address.getStreetaddress());
              } else {
                et_address_line2.setText("");
              }
              if (address.getState() != null) {
                sp_state.setText(address.getState());
              } else {
                sp_state.setText("");
              }
              if (address.getCity() != null) {
                sp_city.setText(address.getCity());
              } else {
                sp_city.setText("");
              }
              if (address.getCountry() != null) {
                sp_country.setText(address.getCountry());
              } else {
                sp_country.setText("");
              }
              if (address.getPincode() != null) {
                et_postal_code.setText(address.getPincode());
              } else {
                et_postal_code.setText("");
              }
              DoctorProfile.Data.Practices.Address.Location location = address.getLocation();
              // lat and lon change only when the saved address has a location; without one they
              // keep their earlier values, while a missing address (the else branch) resets both
              // to "".
              if (location != null) {
                Log.e("lat prat", String.valueOf(location.getLatitude()));
                Log.e("lat lon", String.valueOf(location.getLongitude()));
                if (location.getLatitude() != null) {
                  lat = location.getLatitude();
                } else {
                  lat = "";
                }
                if (location.getLongitude() != null) {
                  lon = location.getLongitude();
                } else {
                  lon = "";
                }
              }
            } else {
              et_postal_code.setText("");
              sp_country.setText("");
              sp_city.setText("");
              sp_state.setText("");
              et_address_line2.setText("");
              et_address_line1.setText("");
              lat = "";
              lon = "";
            }
            List<DoctorProfile.Data.Practices.Avaliability> availability = practices.getAvaliability();
            if (availability != null) {
              for (int i = 0; i < availability.size(); i++) {
                // Each saved availability entry flags the day whose value matches, then flags that
                // day's slots whose values match the saved mornings, afternoons and evenings.
                DoctorProfile.Data.Practices.Avaliability.Time time = availability.get(i).getTime();
                int index = 0;
                for (int j = 0; j < dayVec.size(); j++) {
                  if (availability.get(i).getValue().trim().equalsIgnoreCase(dayVec.get(j).getValue())) {
                    dayVec.get(j).setSelected(true);
                    index = j;
                    break;
                  }
                }
                if (time != null) {
                  //SET MORNINGS
                  List<DoctorProfile.Data.Practices.Avaliability.Time.Morning> mornings = time.getMorning();
                  if (mornings != null) {
                    //FOR EACH DAY WE HAVE TO CHECK MORNING TIME
                    for (int j = 0; j < mornings.size(); j++) {
                      for (int k = 0; k < dayVec.get(index).getMornings().size(); k++) {
                        Day.Morning morning = dayVec.get(index).getMornings().get(k);
                        //CHECK BY VALUE
                        if (mornings.get(j).getValue().trim().equalsIgnoreCase(morning.getValue())) {
                          dayVec.get(index).getMornings().get(k).setSelected(true);
                          break;
                        }
                      }
                    }
                  }
                  //SET AFTERNOON TIME
                  List<DoctorProfile.Data.Practices.Avaliability.Time.Afternoon> afternoons = time.getAfternoon();
                  if (afternoons != null) {
                    //FOR EACH DAY WE HAVE TO CHECK AFTERNOON TIME
                    for (int j = 0; j < afternoons.size(); j++) {
                      for (int k = 0; k < dayVec.get(index).getAfternoons().size(); k++) {
                        Day.Afternoon afternoon = dayVec.get(index).getAfternoons().get(k);
                        //CHECK BY VALUE
                        if (afternoons.get(j).getValue().trim().equalsIgnoreCase(afternoon.getValue())) {
                          dayVec.get(index).getAfternoons().get(k).setSelected(true);
                          break;
                        }
                      }
                    }
                  }
                  //SET EVENING TIME
                  List<DoctorProfile.Data.Practices.Avaliability.Time.Evening> evenings = time.getEvening();
                  if (evenings != null) {
                    //FOR EACH DAY WE HAVE TO CHECK EVENING TIME
                    for (int j = 0; j < evenings.size(); j++) {
                      for (int k = 0; k < dayVec.get(index).getEvenings().size(); k++) {
                        Day.Evening evening = dayVec.get(index).getEvenings().get(k);
                        //CHECK BY VALUE
                        if (evenings.get(j).getValue().trim().equalsIgnoreCase(evening.getValue())) {
                          dayVec.get(index).getEvenings().get(k).setSelected(true);
                          break;
                        }
                      }
                    }
                  }
                  List<Day.Morning> l1 = dayVec.get(index).getMornings();
                  List<Day.Afternoon> l2 = dayVec.get(index).getAfternoons();
                  List<Day.Evening> l3 = dayVec.get(index).getEvenings();
                  dayVec.get(index).setMornings(l1);
                  dayVec.get(index).setAfternoons(l2);
                  dayVec.get(index).setEvenings(l3);
                }
              }
            }
          }
        }
      }
      // Once a profile is present the form is shown disabled; enableFields is what turns editing
      // back on.
      et_clinic_name.setEnabled(false);
      sp_spec.setEnabled(false);
      et_ph_num.setEnabled(false);
      et_address_line1.setEnabled(false);
      et_address_line2.setEnabled(false);
      sp_state.setEnabled(false);
      sp_country.setEnabled(false);
      sp_city.setEnabled(false);
      et_postal_code.setEnabled(false);
    }
    // Both adapters are always rebuilt here with mode 2, so the lists reflect the flags set above.
    doctorPraticeTimeAdapter = new DoctorPraticeTimeAdapter(getActivity(), dayVec, 2);
    rv_avail.setAdapter(doctorPraticeTimeAdapter);
    rv_avail.setHasFixedSize(true);
    rv_avail.setLayoutManager(new LinearLayoutManager(getActivity()));
    consultationTypeAdapter = new DoctorConsultationTypeAdapter(getActivity(), consultationTypesList, 2);
    rv_consul.setAdapter(consultationTypeAdapter);
    rv_consul.setHasFixedSize(true);
    rv_consul.setLayoutManager(new LinearLayoutManager(getActivity()));
  }

  /**
   * Copies the caller's arguments into a fresh bundle, so the fragment always has non-null
   * arguments even when args is null, which setData relies on.
   */
  public static Fragment newInstance(Bundle args) {
    Bundle bundle = new Bundle();
    if (args != null) {
      bundle.putAll(args);
    }
    Fragment fragment = new DoctorPracticeFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Checks fields in a fixed order and stops at the first failure, showing an error or a snackbar
   * and moving focus there; returns true only when every check passes. Errors set on text fields
   * are cleared by the watchers in initViews once text is typed.
   */
  public boolean validate() {
    boolean flag = false;
    if (et_clinic_name.getText().toString().trim().length() == 0) {
      et_clinic_name.setError("Please enter clinic name");
      et_clinic_name.requestFocusFromTouch();
      et_clinic_name.requestFocus();
    } else if (sp_spec.getText().toString().trim().length() == 0) {
      SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select specialities");
      sp_spec.requestFocusFromTouch();
      sp_spec.requestFocus();
    } else if (et_ph_num.getText().toString().trim().length() == 0) {
      et_ph_num.setError("Please enter clinic phone number");
      et_ph_num.requestFocusFromTouch();
      et_ph_num.requestFocus();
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
    } else {
      // Counts unselected consultation types; the check fails when that equals the list size.
      // Example: with four types and one selected the count is 3, so it passes, while an empty
      // list gives 0 equal to 0 and fails.
      int count = 0;
      for (int x = 0; x < consultationTypesList.size(); x++) {
        if (!consultationTypesList.get(x).isIs_Selected()) {
          count = count + 1;
        }
      }
      if (count == consultationTypesList.size()) {
        SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select consultation type");
        rv_consul.requestFocusFromTouch();
        rv_consul.requestFocus();
      } else {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Builds a new profile tree from what is on screen and returns a list holding exactly one
   * practice. Text goes in as typed, without trimming, and lat and lon are copied even when they
   * are "".
   */
  public List<DoctorProfile.Data.Practices> setPraticeData() {
    // Data, Practices, Address and the rest are inner classes, so each one is created through its
    // enclosing instance, starting from a throwaway DoctorProfile.
    DoctorProfile profile = new DoctorProfile();
    DoctorProfile.Data data = profile.new Data();
    List<DoctorProfile.Data.Practices> practices_temp = new ArrayList<>();
    DoctorProfile.Data.Practices practices = data.new Practices();
    //FILL ALL DATA

    practices.setPracticeName(et_clinic_name.getText().toString());
    practices.setPhoneNumber(et_ph_num.getText().toString());
    //SET ADDRESS
    DoctorProfile.Data.Practices.Address address = practices.new Address();
    address.setStreetaddress(et_address_line2.getText().toString());
    address.setCity(sp_city.getText().toString());
    address.setCountry(sp_country.getText().toString());
    address.setState(sp_state.getText().toString());
    address.setPincode(et_postal_code.getText().toString());
    DoctorProfile.Data.Practices.Address.Location location = address.new Location();
    location.setLatitude(lat);
    location.setLongitude(lon);
    address.setLocation(location);
    practices.setAddress(address);
    //WE MAKE SURE THAT SPECIALITIES WILL ADD ONLY WHENEVER ITS SELECTED AND WE STORE ALL TO LOCAL LIST
    List<DoctorProfile.Data.Practices.Specialities> list_specialities = new ArrayList<>();
    // Only flagged specialities are sent, each as its label and value, in the order of
    // specialitiesList.
    for (int i = 0; i < specialitiesList.size(); i++) {
      SpecialitiesData.Specialities temp = specialitiesList.get(i);
      if (temp.isIs_Selected()) {
        DoctorProfile.Data.Practices.Specialities d1 = practices.new Specialities();
        //SET OBJECT
        d1.setLabel(temp.getLabel());
        d1.setValue(temp.getValue());
        list_specialities.add(d1);
      }
    }
    //SET SPECIALITIES DATA WITH SELECTED RECORDS
    practices.setSpecialities(list_specialities);
    //CONSULTATION TYPE
    List<String> list_consultation = new ArrayList<>();
    // Fees are sent as the ids of the selected consultation types, the same form setData reads
    // them back in.
    for (int i = 0; i < consultationTypesList.size(); i++) {
      ConsultationTypesData.ConsultationTypes temp = consultationTypesList.get(i);
      if (temp.isIs_Selected()) {
        list_consultation.add(temp.get_id());
      }
    }
    practices.setFees(list_consultation);
    //SET AVALIABILITY DATA
    DoctorProfile.Data.Practices.Avaliability avaliability;
    List<DoctorProfile.Data.Practices.Avaliability> list_availablity = new ArrayList<>();
    // Days follow the Monday to Sunday order of dayVec. A selected day with no selected slots is
    // still sent, with empty morning, afternoon and evening lists, while unselected days are left
    // out whatever their slots say.
    for (int i = 0; i < dayVec.size(); i++) {
      Day temp = dayVec.get(i);
      if (temp.isSelected()) {
        avaliability = practices.new Avaliability();
        avaliability.setLabel(temp.getLabel());
        avaliability.setValue(temp.getValue());
        DoctorProfile.Data.Practices.Avaliability.Time time = avaliability.new Time();
        //MORNINGS
        List<DoctorProfile.Data.Practices.Avaliability.Time.Morning> morning_list = new ArrayList<>();
        for (int j = 0; j < temp.getMornings().size(); j++) {
          Day.Morning morning = temp.getMornings().get(j);
          if (morning.isSelected()) {
            DoctorProfile.Data.Practices.Avaliability.Time.Morning morning_time = time.new Morning();
            morning_time.setLabel(morning.getLabel());
            morning_time.setValue(morning.getValue());
            morning_list.add(morning_time);
          }
        }
        //MORNING LIST SET
        time.setMorning(morning_list);
        //AFTERNOONS
        List<DoctorProfile.Data.Practices.Avaliability.Time.Afternoon> afternoons_list = new ArrayList<>();
        for (int j = 0; j < temp.getAfternoons().size(); j++) {
          Day.Afternoon afternoon = temp.getAfternoons().get(j);
          if (afternoon.isSelected()) {
            DoctorProfile.Data.Practices.Avaliability.Time.Afternoon afternoon_time = time.new Afternoon();
            afternoon_time.setLabel(afternoon.getLabel());
            afternoon_time.setValue(afternoon.getValue());
            afternoons_list.add(afternoon_time);
          }
        }
        //AFTERNOON LIST SET
        time.setAfternoon(afternoons_list);
        //EVENINGS
        List<DoctorProfile.Data.Practices.Avaliability.Time.Evening> evenings_list = new ArrayList<>();
        for (int j = 0; j < temp.getEvenings().size(); j++) {
          Day.Evening evening = temp.getEvenings().get(j);
          if (evening.isSelected()) {
            DoctorProfile.Data.Practices.Avaliability.Time.Evening evening_time = time.new Evening();
            evening_time.setLabel(evening.getLabel());
            evening_time.setValue(evening.getValue());
            evenings_list.add(evening_time);
          }
        }
        //EVENING LIST SET
        time.setEvening(evenings_list);
        avaliability.setTime(time);
        list_availablity.add(avaliability);
      }
    }
    practices.setAvaliability(list_availablity);
    practices_temp.add(practices);
    return practices_temp;
  }
}

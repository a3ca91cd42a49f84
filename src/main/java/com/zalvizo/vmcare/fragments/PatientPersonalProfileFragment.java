/*
 * Shows a patient's personal profile taken from the fragment arguments, keeps it read-only until
 * enableFields is called, and collects the edited values back into a profile model. setData fills
 * the fields and the stored coordinates from the "DATA" argument, while validate and
 * setPersonalData let the hosting code check the form and take its values. Picker fields open a
 * list dialog keyed by nav_index, and notifySpinnerData writes the chosen text back into the field
 * that opened it. Address line one uses Places autocomplete; choosing a suggestion fetches the
 * place, stores its latitude and longitude, and reverse-geocodes them so that GeocoderHandler can
 * fill street, country, state, city and postal code. The profile picture flows from a chooser
 * through a permission check to the camera (request 102) or the gallery (101), then to a crop
 * (100) whose output file is decoded into a circular bitmap. A static instance, set in initViews
 * and cleared in onDestroy, lets other code reach the live fragment.
 */
package com.zalvizo.vmcare.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.adapters.MultiSelectSpinnerAdapter;
import com.zalvizo.vmcare.adapters.PlaceArrayAdapter;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.CustomBox;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.imageprocessing.GetBitmap;
import com.zalvizo.vmcare.imageprocessing.ImageLoadingUtils;
import com.zalvizo.vmcare.imageprocessing.ImageUtils;
import com.zalvizo.vmcare.models.PatientProfile;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

/**
 * The fragment is its own Places connection listener and its own click listener, and the click
 * listener handles only the profile picture.
 */
public class PatientPersonalProfileFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener {

    /**
     * The selection dialog opened most recently; notifySpinnerData dismisses it, so it must have
     * been shown before that call.
     */
    Dialog dialog;
    /**
     * These option lists are rebuilt by the Load* methods, and setData uses them to accept only
     * values that match an entry exactly.
     */
    List<String> bloodgroup = new ArrayList<>();
    List<String> martialstatusList = new ArrayList<>();
    List<String> heightList = new ArrayList<>();
    List<String> weightList = new ArrayList<>();
    /**
     * Used as the anchor view for every snackbar in this fragment.
     */
    @BindView(R.id.rl_main)
    RelativeLayout rl_main;
    @BindView(R.id.et_first_name)
    EditText et_first_name;
    @BindView(R.id.et_last_name)
    EditText et_last_name;
    @BindView(R.id.et_conatct_num)
    EditText et_conatct_num;
    @BindView(R.id.sp_blood_group)
    EditText sp_blood_group;
    @BindView(R.id.sp_martial)
    EditText sp_martial;
    @BindView(R.id.sp_height)
    EditText sp_height;
    @BindView(R.id.sp_weight)
    EditText sp_weight;
    @BindView(R.id.sp_country)
    EditText sp_country;
    @BindView(R.id.sp_state)
    EditText sp_state;
    @BindView(R.id.sp_city)
    EditText sp_city;
    @BindView(R.id.sp_gender)
    EditText sp_gender;
    TextInputLayout input_address_line2;
    @BindView(R.id.input_address_line3)
    TextInputLayout input_address_line3;
    @BindView(R.id.input_address_line4)
    TextInputLayout input_address_line4;
    @BindView(R.id.input_address_line5)
    TextInputLayout input_address_line5;
    @BindView(R.id.input_postal)
    TextInputLayout input_postal;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view7)
    View view7;
    @BindView(R.id.view8)
    View view8;
    @BindView(R.id.view18)
    View view18;
    @BindView(R.id.views44)
    View views44;
    @BindView(R.id.et_address_line1)
    AutoCompleteTextView et_address_line1;
    @BindView(R.id.et_address_line2)
    EditText et_address_line2;
    @BindView(R.id.et_postal_code)
    EditText et_postal_code;
    @BindView(R.id.et_dob)
    EditText et_dob;
    @BindView(R.id.iv_profile_pic)
    ImageView iv_profile_pic;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_ph_num)
    TextView tv_ph_num;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.et_emer_contact_numb)
    EditText et_emer_contact_numb;
    /*this is to save imageLoader */
    protected ImageLoader imageLoader;
    /**
     * Display options for the profile picture, built in initImageLoader; default_doc is shown
     * while loading, for an empty URI and on failure, and corners are rounded with radius 200.
     */
    protected DisplayImageOptions options;
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * The id passed to enableAutoManage, which allows one auto-managed client per id in an
     * activity.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * A latitude/longitude rectangle handed to PlaceArrayAdapter as the bounds for its
     * suggestions.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    /**
     * Set in initViews and cleared in onDestroy only if it still points to this object, so
     * getInstance returns null before any view is created and after destruction.
     */
    private static PatientPersonalProfileFragment instance = null;
    /**
     * Holds the camera output file URI or the picked gallery URI; onActivityResult passes it to
     * performCrop.
     */
    private Uri selectedImage;
    /**
     * Remembers the chooser's choice across the asynchronous permission request, because
     * onRequestPermissionsResult has to know whether to open the camera or the gallery.
     */
    private boolean isCamera = false;
    /**
     * The path that the crop writes to (set by getTempUri) and that case 100 decodes; it is reset
     * to "" whenever a step returns without RESULT_OK.
     */
    public String mPicturePath = "";
    private ImageLoadingUtils utils;
    private Calendar cal;
    private int day;
    private int month;
    private int year;
    /**
     * captureImage compares the tapped label with string resources, so a choice acts only when
     * these literals equal take_picture, choose_from_gallery and cancel.
     */
    private CharSequence[] mPicOptions = {
            "Take Picture",
            "Choose from Gallery",
            "Cancel"
    };
    /**
     * The server picture URL read in setData, kept public so other code can read it.
     */
    public String profileImageulr = "";
    /**
     * Adapter of the selection dialog that is currently shown; each showSelectionDialog call
     * replaces it.
     */
    MultiSelectSpinnerAdapter dataAdapter;
    List<String> genderList = new ArrayList<>();
    /**
     * Picker code: 1 blood group, 2 marital status, 3 height, 4 weight, 5 gender. Touch handlers
     * set it before opening the dialog, and notifySpinnerData reads it to choose the target field.
     */
    int nav_index = 0;
    /**
     * Coordinates kept as strings, filled by setData or by the place-details callback and written
     * into the location by setPersonalData.
     */
    String lat = "";
    String lon = "";
    /**
     * Configures the shared Universal Image Loader singleton: lowered thread priority, MD5-named
     * disk files, a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO order so the
     * newest display request is served first.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getActivity());
        configBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image URI in the memory cache.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.writeDebugLogs();

        // These options are not part of the global configuration; they are passed explicitly on
        // every displayImage call in setData.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_doc) // resource or
                // drawable
                .showImageOnFail(R.drawable.default_doc) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoaderConfiguration config = configBuilder.build();

        // Initialize UIL with configuration
        ImageLoader.getInstance().init(config);

        // Clearing both caches each time the view is set up makes displayImage fetch the picture
        // again instead of reusing a copy cached under the same URL.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();

    }
    /**
     * Copies the caller's bundle into fresh arguments, so a null bundle gives empty arguments.
     * setData later reads the serialized PatientProfile under the key "DATA".
     */
    public static Fragment newInstance(Bundle bundle) {

        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }

        PatientPersonalProfileFragment fragment = new PatientPersonalProfileFragment();
        fragment.setArguments(args);
        return fragment;

    }
    /**
     * May return null before initViews has run or after onDestroy, so callers must check the
     * result.
     */
    public static PatientPersonalProfileFragment getInstance() {
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_patient_personal_profile, container, false);
        // Binds the @BindView fields to this view; onViewCreated calls initViews after this, so
        // the listeners in initViews see bound fields.
        ButterKnife.bind(this, view);
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment object survives activity recreation, so fields such as lat, lon, nav_index
        // and mPicturePath persist while onCreateView and onViewCreated run again and rebind the
        // views.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops a destroyed fragment from clearing a newer instance that has
        // already registered itself.
        if (instance == this) {
            instance = null;
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Switches the form to edit mode. Country, city, state and postal code stay disabled because
     * they are filled from the geocoded place, not typed.
     */
    public void enableFields(){
        et_first_name.setEnabled(true);
        et_last_name.setEnabled(true);
        et_conatct_num.setEnabled(true);
        et_dob.setEnabled(true);
        sp_gender.setEnabled(true);
        sp_blood_group.setEnabled(true);
        sp_martial.setEnabled(true);
        sp_height.setEnabled(true);
        sp_weight.setEnabled(true);
        et_emer_contact_numb.setEnabled(true);
        et_address_line1.setEnabled(true);
        et_address_line2.setEnabled(true);
        sp_country.setEnabled(false);
        sp_city.setEnabled(false);
        sp_state.setEnabled(false);
        et_postal_code.setEnabled(false);
        iv_profile_pic.setEnabled(true);


    }
    public void initViews() {
        // Registering here, rather than in onCreate, means getInstance returns the fragment only
        // once its views are bound.
        instance=this;
        initImageLoader();
        cal = Calendar.getInstance();
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        utils = new ImageLoadingUtils(getActivity());
        // Sentence capitalization makes the soft keyboard start the name with a capital letter.
        et_first_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // validate sets an error on this field when it is empty; the watcher removes that error as
        // soon as any text is present.
        et_first_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_first_name.getText().toString().length() > 0) {
                    et_first_name.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_last_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        et_last_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_last_name.getText().toString().length() > 0) {
                    et_last_name.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_conatct_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_conatct_num.getText().toString().length() > 0) {
                    et_conatct_num.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // twDOB reformats whatever is typed into MM/DD/YYYY.
        et_dob.addTextChangedListener(twDOB);

        // Each picker field opens its dialog on ACTION_UP and returns true to consume every touch
        // event, so the EditText never takes typed input and its value comes only from the dialog.
        sp_blood_group.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == sp_blood_group && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The list is rebuilt before showing, and nav_index is set first so that
                    // notifySpinnerData writes the choice into this field.
                    nav_index = 1;
                    LoadBloodGroup();
                    showSelectionDialog("Blood Group", bloodgroup, nav_index);
                }
                return true;
            }
        });

        sp_martial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_martial && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index = 2;
                    LoadMartialStatus();
                    showSelectionDialog("Martial Status", martialstatusList, nav_index);
                }
                return true;
            }
        });
        sp_height.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_height && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index = 3;
                    LoadHeight();
                    showSelectionDialog("Height", heightList, nav_index);
                }
                return true;
            }
        });

        sp_weight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_weight && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index = 4;
                    LoadWeight();
                    showSelectionDialog("Weight", weightList, nav_index);
                }
                return true;
            }
        });
        sp_gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_gender && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index = 5;
                    LoadGender();
                    // Gender is the only picker whose title comes from a string resource; the
                    // other titles are literals.
                    showSelectionDialog(getResources().getString(R.string.signup_sel_gender), genderList, nav_index);
                }
                return true;
            }
        });

        et_emer_contact_numb.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (et_emer_contact_numb.getText().toString().length() > 0) {
                    et_emer_contact_numb.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //Clear the address fields when the search text is emptied
        et_address_line1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The dependent fields are blanked only when the search text becomes empty.
                // Partial edits leave them as they are until a new suggestion is chosen.
                if (et_address_line1.getText().toString().length() == 0) {
                    et_address_line2.setText("");
                    sp_country.setText("");
                    sp_state.setText("");
                    sp_city.setText("");
                    et_postal_code.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Google Place auto complete
        et_address_line1.setThreshold(2);
        //Build client
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API).enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this).build();
        mGoogleApiClient.connect();
        et_address_line1.setOnItemClickListener(mAutocompleteClickListener);
        // The bounds are passed to the adapter for its suggestion queries, and the filter argument
        // is null.
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, BOUNDS_MOUNTAIN_VIEW, null);
        et_address_line1.setAdapter(mPlaceArrayAdapter);
        iv_profile_pic.setOnClickListener(this);

        // setData runs last, after the image loader and the Places client exist, because it calls
        // displayImage and sets address text.
        setData();

    }

    /**
     * Used to get gender
     */

    public void LoadGender() {
        genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
    }

    /**
     * Fills every field from the "DATA" argument. If the profile or its data is null, nothing is
     * set and the fields stay as the layout defines them. Otherwise the form ends in read-only
     * mode.
     */
    public void setData(){
        mPicturePath = "";
        PatientProfile patientProfile = (PatientProfile)getArguments().getSerializable("DATA");
        if(patientProfile!=null){
            if(patientProfile.getData()!=null){
                if(patientProfile.getData().getProfilepic()!=null){
                    profileImageulr = patientProfile.getData().getProfilepic();
                    // The URL is only null-checked, so an empty string reaches displayImage and
                    // shows the default_doc image.
                    imageLoader.displayImage(patientProfile.getData().getProfilepic() , iv_profile_pic, options);

                }
                if(patientProfile.getData().getPersonal()!=null){
                    PatientProfile.Data.Personal personal = patientProfile.getData().getPersonal();
                    if(personal.getUsername()!=null){
                        et_first_name.setText(personal.getUsername().getFirstname());
                        et_last_name.setText(personal.getUsername().getLastname());
                        // Only the first letter of each part is uppercased and the rest is kept;
                        // for example, "john" and "doe" give "John Doe", and a lone "doe" gives
                        // "Doe".
                        String fName =personal.getUsername().getFirstname() != null ? personal.getUsername().getFirstname() : "";
                        String lName =personal.getUsername().getLastname() != null ? personal.getUsername().getLastname() : "";
                        String name = "";
                        if(fName.length()>0 && lName.length()>0){
                             name = fName.substring(0, 1).toUpperCase() + fName.substring(1)+ " " + lName.substring(0, 1).toUpperCase() + lName.substring(1);
                        }else if(fName.length()==0 && lName.length()>0){
                             name = lName.substring(0, 1).toUpperCase() + lName.substring(1);
                        }else if(fName.length()>0 && lName.length()==0){
                            name = fName.substring(0, 1).toUpperCase() + fName.substring(1);
                        }

                        tv_name.setText(name);
                    }else{
                        et_first_name.setText("");
                        et_last_name.setText("");
                        tv_name.setText("");
                    }
                    if(personal.getContactnumber()!=null){
                        et_conatct_num.setText(personal.getContactnumber());
                        tv_ph_num.setText(personal.getContactnumber());
                    }else{
                        et_conatct_num.setText("");
                        tv_ph_num.setText("");
                    }
                    // The email comes from the logged-in user's settings, not from the profile.
                    tv_email.setText(VMCareSettings.getLoggedInUserEmail());
                    if(personal.getDob()!=null){
                       // The stored date is reformatted by Common.getFormatedDate before display.
                       // Setting it also passes through twDOB, which rewrites it into the
                       // MM/DD/YYYY mask.
                       String newdob  = Common.getFormatedDate(personal.getDob());
                       et_dob.setText(newdob);
                    }else {
                        et_dob.setText("");
                    }
                    if(personal.getBloodGroup()!=null){
                        LoadBloodGroup();
                        // A stored value is shown only if it exactly equals a list entry. For
                        // example, a height stored as "5'.7''" is shown, while any other spelling
                        // leaves the field blank.
                        if(bloodgroup.indexOf(personal.getBloodGroup())!=-1){
                            sp_blood_group.setText(personal.getBloodGroup());
                        }else{
                            sp_blood_group.setText("");
                        }
                    }else{
                        sp_blood_group.setText("");
                    }
                    if(personal.getMartialstatus()!=null){
                        LoadMartialStatus();
                        if(martialstatusList.indexOf(personal.getMartialstatus())!=-1){
                            sp_martial.setText(personal.getMartialstatus());
                        }else{
                            sp_martial.setText("");
                        }
                    }else{
                        sp_martial.setText("");
                    }
                    if(personal.getHeight()!=null){
                        LoadHeight();
                        if(heightList.indexOf(personal.getHeight())!=-1){
                            sp_height.setText(personal.getHeight());
                        }else{
                            sp_height.setText("");
                        }
                    }else{
                        sp_height.setText("");
                    }
                    if(personal.getWeight()!=null){
                        LoadWeight();
                        if(weightList.indexOf(personal.getWeight())!=-1){
                            sp_weight.setText(personal.getWeight());
                        }else{
                            sp_weight.setText("");
                        }
                    }else{
                        sp_weight.setText("");
                    }
                    if(personal.getEmergenyContact()!=null){
                        et_emer_contact_numb.setText(personal.getEmergenyContact());
                    }else{
                        et_emer_contact_numb.setText("");
                    }

                    // Unlike the other pickers, gender is displayed as stored, without checking it
                    // against genderList.
                    if (personal.getGender() != null) {
                        LoadGender();
                        String gender = personal.getGender();
                        sp_gender.setText(gender);
                    }else {
                        sp_gender.setText("");
                    }

                    // Clearing line one first fires its watcher, which blanks the dependent
                    // address fields; the code below then fills them, so this order keeps the
                    // loaded values.
                    et_address_line1.setText("");
                    if(personal.getAddress()!=null){
                        PatientProfile.Data.Personal.Address address = personal.getAddress();
                        if(address.getStreetaddress()!=null){
                            et_address_line2.setText(address.getStreetaddress());
                        }else{
                            et_address_line2.setText("");
                        }
                        if(address.getState()!=null){
                            sp_state.setText(address.getState());
                        }else{
                            sp_state.setText("");
                        }
                        if(address.getCity()!=null){
                            sp_city.setText(address.getCity());
                        }else{
                            sp_city.setText("");
                        }
                        if(address.getCountry()!=null){
                            sp_country.setText(address.getCountry());
                        }else{
                            sp_country.setText("");
                        }
                        if(address.getPincode()!=null){
                            et_postal_code.setText(address.getPincode());
                        }else{
                            et_postal_code.setText("");
                        }
                        // If the location is null, lat and lon keep whatever they held before.
                        PatientProfile.Data.Personal.Address.location location = address.getLocation();
                        if(location!=null){
                            if(location.getlatitude()!=null){
                                lat =location.getlatitude();
                            }else{
                                lat = "";
                            }
                            if(location.getlongitude()!=null){
                                lon= location.getlongitude();
                            }else{
                                lon="";
                            }
                        }

                    }else{
                        et_postal_code.setText("");
                        sp_country.setText("");
                        sp_city.setText("");
                        sp_state.setText("");
                        et_address_line2.setText("");
                        et_address_line1.setText("");
                        lat ="";
                        lon="";
                    }
                    
                }
                // Every field, including the picture, is disabled here; the form stays read-only
                // until enableFields is called.
                et_first_name.setEnabled(false);
                et_last_name.setEnabled(false);
                et_conatct_num.setEnabled(false);
                et_dob.setEnabled(false);
                sp_gender.setEnabled(false);
                sp_blood_group.setEnabled(false);
                sp_martial.setEnabled(false);
                sp_height.setEnabled(false);
                sp_weight.setEnabled(false);
                et_emer_contact_numb.setEnabled(false);
                et_address_line1.setEnabled(false);
                et_address_line2.setEnabled(false);
                sp_country.setEnabled(false);
                sp_city.setEnabled(false);
                sp_state.setEnabled(false);
                et_postal_code.setEnabled(false);
                iv_profile_pic.setEnabled(false);

            }


        }
    }

    public void LoadMartialStatus() {
        martialstatusList = new ArrayList<>();
        martialstatusList.add("Married");
        martialstatusList.add("Single");
    }

    public void LoadBloodGroup() {
        bloodgroup = new ArrayList<>();
        bloodgroup.add("O+");
        bloodgroup.add("O-");
        bloodgroup.add("A+");
        bloodgroup.add("A-");
        bloodgroup.add("B+");
        bloodgroup.add("B-");
        bloodgroup.add("AB+");
        bloodgroup.add("AB-");
    }
    /**
     * Produces 9 × 12 = 108 entries from "1'.0''" to "9'.11''"; for example, i = 5 and j = 7 give
     * "5'.7''".
     */
    public void LoadHeight() {
        heightList = new ArrayList<>();
        for(int i=1;i<=9;i++){
            for(int j =0;j<=11;j++){
                heightList.add(""+i+"'."+j+"''");
            }
        }
    }
    /**
     * Produces 150 entries, "1kg(s)" to "150kg(s)".
     */
    public void LoadWeight() {
        weightList = new ArrayList<>();
        for(int i=1;i<=150;i++){
                weightList.add(""+i+"kg(s)");
        }
    }

    /**
     * Opens the chooser. Both the camera and gallery choices go through requestPermissions, which
     * launches the matching intent once permission is held.
     */
    private void captureImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Choose profile picture");
        builder.setItems(mPicOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (mPicOptions[item].equals(getString(R.string.take_picture))) {
                    isCamera = true;
                    requestPermissions();

                } else if (mPicOptions[item].equals(getString(R.string.choose_from_gallery))) {
                    isCamera = false;
                    requestPermissions();

                } else if (mPicOptions[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but the whole VMCareSettings.CAM_PERMISSION set is
     * requested with code 101. When a rationale is due, an indefinite snackbar asks first, and its
     * OK action makes the request.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(rl_main, R.string.permission_external_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The fragment's two-argument requestPermissions delivers the
                                // outcome to this fragment's onRequestPermissionsResult.
                                requestPermissions(VMCareSettings.CAM_PERMISSION,
                                        101);
                            }
                        })
                        .show();

            } else {
                requestPermissions(VMCareSettings.CAM_PERMISSION,
                        101);
            }
        } else {
            if (isCamera) {
                openCamera();
            } else {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The gallery pick uses request code 101, the same number as the permission
                // request, but its result arrives through onActivityResult.
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * Chooses a target file for the camera, records it in selectedImage and mPicturePath, and
     * starts the capture with request code 102.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        java.io.File file;
        // The photo goes to external storage only if it is mounted and has more than 50 MB free.
        // Otherwise the root directory path is used.
        Boolean chkMediaStatus = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // The file name is the folder name, an underscore and a timestamp to the second, so two
        // captures in the same second get the same name.
        String time_stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = VMCareSettings.Media.FOLDER_NAME + "_" + time_stamp + ".jpg";
        String filePath = "";

        if (chkMediaStatus) {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free space in MB is block size × available blocks / 1,048,576, with a cast to long
            // before multiplying so the product cannot overflow an int. For example, 4096 × 25,600
            // = 104,857,600 bytes gives 100 MB, which is above 50, so external storage is used.
            long megAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576;
            System.out.println("Megs :" + megAvailable);
            if (megAvailable > 50) {
                filePath = Environment.getExternalStorageDirectory().toString();

            } else {
                filePath = Environment.getRootDirectory().toString();
            }


        } else {
            filePath = Environment.getRootDirectory().toString();

        }

        file = new java.io.File(filePath + "/" + fileName);
        // This file URI is what case 102 passes to performCrop.
        selectedImage = Uri.fromFile(file);
        mPicturePath = file.getAbsolutePath().toString();
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            CustomBox.messageDialog(getActivity(), getActivity()
                    .getString(R.string.your_device_doesnt_support_camera), "Failed");
        }


    }

    /**
     * Builds a new timestamped JPEG path on external storage when it is mounted, or under the root
     * directory otherwise. As a side effect it points mPicturePath at that file, which is the file
     * the crop writes and case 100 decodes.
     */
    public Uri getTempUri() {
        java.io.File file;
        Uri imageUri = null;
        Boolean chkMediaStatus = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String time_stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = VMCareSettings.Media.FOLDER_NAME + "_" + time_stamp + ".jpg";
        String filePath = "";
        if (chkMediaStatus) {
            filePath = Environment.getExternalStorageDirectory().toString();
            file = new java.io.File(filePath + "/" + fileName);
            imageUri = Uri.fromFile(file);
            mPicturePath = file.getAbsolutePath();

        } else {
            filePath = Environment.getRootDirectory().toString();
            file = new java.io.File(filePath + "/" + fileName);
            imageUri = Uri.fromFile(file);
            mPicturePath = file.getAbsolutePath();
        }

        return imageUri;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Starts as true only when results exist, so an empty array, as when the request is
        // interrupted, counts as denied; any single denied permission also makes it false.
        boolean isPermissionEnabled = grantResults.length > 0;
        if (requestCode == 101) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    Log.d("granstresults...", String.valueOf(grantResults[i]));
                    Log.d("permission...", String.valueOf(permissions[i]));
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isPermissionEnabled = false;
                        break;
                    }

                }
            }
            if (isPermissionEnabled) {

                if (isCamera) {
                    openCamera();
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 101);
                }

            } else {

                Snackbar.make(rl_main, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Works out where a picked image lives. Legacy gallery provider URIs are rewritten to the
     * newer authority, gallery and photos provider URIs go to the GetBitmap task, and anything
     * else reads the DATA column of the first row as a file path.
     */
    private void openGallery() {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The query uses the URI as picked, before any authority rewrite below.
        Cursor cursor = getActivity().getContentResolver().query(
                selectedImage, filePathColumn, null, null, null);
        if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
            selectedImage = Uri.parse(selectedImage.toString()
                    .replace("com.android.gallery3d",
                            "com.google.android.gallery3d"));
        }
        if (cursor != null) {

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                // GetBitmap runs only if the cursor has a DISPLAY_NAME column.
                if (idx != -1) {
                    new GetBitmap(getActivity(), selectedImage).execute();
                }
            } else if (selectedImage.toString().startsWith("content://com.google.android.apps.photos.content")) {
                new GetBitmap(getActivity(), selectedImage).execute();


            } else {
                // This assumes the cursor has at least one row; the DATA column value becomes
                // mPicturePath.
                cursor.moveToFirst();
                mPicturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }

    }

    /**
     * Sends the image to the implicit CROP action with a 1:1 aspect ratio and JPEG output. The
     * result comes back as request code 100, and a device without a handler gets a message dialog.
     */
    private void performCrop(Uri uri) {
        try {


            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            // set crop properties
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            // getTempUri also resets mPicturePath to this output file, replacing any path that
            // openGallery set.
            cropIntent.putExtra("output", getTempUri());

            cropIntent.putExtra("setWallpaper", false);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, 100);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException e) {
            CustomBox.messageDialog(getActivity(),getActivity().getString(R.string.image_cropping_not_supported),"Failed");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Connecting again on resume restores the connection that onPause dropped.
        mGoogleApiClient.connect();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Auto-management is released before the disconnect, so the activity no longer manages
        // this client's connection.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }
    /**
     * Builds a new Personal from the current field text. The nested model classes are inner
     * classes, so each one is created through its enclosing instance. Empty fields become "", not
     * null; the date keeps the displayed MM/DD/YYYY form, and the picture is not included.
     */
    public PatientProfile.Data.Personal setPersonalData() {
        PatientProfile patientProfile   = new PatientProfile();
        PatientProfile.Data data = patientProfile.new Data();
        PatientProfile.Data.Personal personal = data.new Personal();
        PatientProfile.Data.Personal.Username username = personal.new Username();
        username.setFirstname(et_first_name.getText().toString());
        username.setLastname(et_last_name.getText().toString());
        personal.setUsername(username);
        PatientProfile.Data.Personal.Address address = personal.new Address();
        address.setStreetaddress(et_address_line2.getText().toString());
        address.setCity(sp_city.getText().toString());
        address.setCountry(sp_country.getText().toString());
        address.setState(sp_state.getText().toString());
        address.setPincode(et_postal_code.getText().toString());
        PatientProfile.Data.Personal.Address.location location = address.new location();
        location.setlatitude(lat);
        location.setlongitude(lon);
        address.setLocation(location);
        personal.setAddress(address);
        personal.setMartialstatus(sp_martial.getText().toString());
        personal.setDob(et_dob.getText().toString());
        personal.setContactnumber(et_conatct_num.getText().toString());
        personal.setWeight(sp_weight.getText().toString());
        personal.setHeight(sp_height.getText().toString());
        personal.setBloodGroup(sp_blood_group.getText().toString());
        personal.setGender(sp_gender.getText().toString());
        personal.setEmergenyContact(et_emer_contact_numb.getText().toString());
        return personal;
    }
    @Override
    public void onClick(View view) {

        // Only the profile picture is registered with this listener; while it is disabled, no
        // click reaches here.
        if(view==iv_profile_pic){
            captureImage();
        }
    }

    /**
     * Masks date input as MM/DD/YYYY. For example, typing "0229" gives clean "0229", pads it with
     * "YYYY" to "0229YYYY", and shows "02/29/YYYY" with the cursor at 6. A full "02292013" clamps
     * the 29th to February 2013's maximum and shows "02/28/2013".
     */
    private TextWatcher twDOB = new TextWatcher() {
        // The last text this watcher produced. Its own setText fires onTextChanged again, and this
        // equality check ends that second pass.
        private String current = "";
        // Placeholder letters used to pad unfilled positions, so the string always has eight
        // characters before slashes are added.
        private String mmddyyyy = "MMDDYYYY";
        private Calendar cal = Calendar.getInstance();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!s.toString().equals(current)) {

                // Digits and dots are kept; every other character, including the slashes, is
                // removed.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                int sel = cl;
                // The cursor moves one extra place for each slash it passes: one slash after two
                // or three digits, two after four or more.
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) sel--;

                if (clean.length() < 8) {
                    clean = clean + mmddyyyy.substring(clean.length());
                } else {
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int day = Integer.parseInt(clean.substring(2, 4));
                    int mon = Integer.parseInt(clean.substring(0, 2));
                    int year = Integer.parseInt(clean.substring(4, 8));

                    int currYear = Calendar.getInstance().get(Calendar.YEAR);

                    // Month is clamped to 1–12; for example, 15 becomes 12 and 0 becomes 1.
                    mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, mon - 1);
                    // Year is clamped between 1900 and the current year before the day check, so
                    // the day limit uses the final year.
                    year = (year < 1900) ? 1900 : (year > currYear) ? currYear : year;
                    cal.set(Calendar.YEAR, year);
                    // ^ first set year for the line below to work correctly
                    //with leap years - otherwise, date e.g. 29/02/2012
                    //would be automatically corrected to 28/02/2012

                    day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                    // A day of 00 becomes 1, so the shortest valid day is always shown.
                    day = day == 0 ? 1: day;
                    // The year is at least 1900 here, so it keeps four digits and the string stays
                    // eight characters long.
                    clean = String.format("%02d%02d%02d", mon, day, year);
                }

                clean = String.format("%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));

                // The cursor index is clamped at zero below and at the text length in
                // setSelection.
                sel = sel < 0 ? 0 : sel;
                current = clean;

                    // This setText fires the watcher again, and the match with current stops it
                    // from reformatting forever.
                    et_dob.setText(current);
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


    /**
     * Checks fields in a fixed order and stops at the first failure, showing one message and
     * focusing that field. Typed fields get an inline error, while picker and geocoded fields get
     * a snackbar. Returns true only when every check passes.
     */
    public boolean validate() {
        boolean valid = false;

        if (et_first_name.getText().toString().trim().length() == 0) {
            et_first_name.setError("Please enter first name");
            et_first_name.requestFocusFromTouch();
            et_first_name.requestFocus();
        } else if (et_last_name.getText().toString().trim().length() == 0) {
            et_last_name.setError("Please enter last name");
            et_last_name.requestFocusFromTouch();
            et_last_name.requestFocus();
        }else if (et_dob.getText().toString().trim().length() == 0) {
            et_dob.setError("Please enter date of birth");
            et_dob.requestFocusFromTouch();
            et_dob.requestFocus();
        } else if (sp_gender.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select gender");
            sp_gender.requestFocusFromTouch();
            sp_gender.requestFocus();
        } else if(!Common.checkfutureDates(et_dob.getText().toString().trim(), new SimpleDateFormat("MM/dd/yyyy").format(new Date()))) {
            et_dob.setError("Please enter valid date of birth");
            et_dob.requestFocus();
            et_dob.requestFocusFromTouch();
        }  else if (et_address_line2.getText().toString().trim().length() == 0) {
        et_address_line2.setError("Please enter street address");
        et_address_line2.requestFocusFromTouch();
        et_address_line2.requestFocus();
    }else if (sp_country.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select country");
            sp_country.requestFocusFromTouch();
            sp_country.requestFocus();
        }  else if (sp_state.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select state");
            sp_state.requestFocusFromTouch();
            sp_state.requestFocus();
        } else if (sp_city.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select city");
            sp_city.requestFocusFromTouch();
            sp_city.requestFocus();
        }else if (et_conatct_num.getText().toString().trim().length() == 0) {
            et_conatct_num.setError("Please enter contact number");
            et_conatct_num.requestFocusFromTouch();
            et_conatct_num.requestFocus();
        } else {
            valid = true;
        }

        return valid;
    }


    /**
     * When a suggestion is chosen, city, country and state are blanked and the place details are
     * requested asynchronously by place id; the result arrives in mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position comes from the list the adapter is currently showing, so the adapter
            // must still hold that item.
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(i);
            final String placeId = String.valueOf(item.placeId);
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


    /**
     * On failure the buffer is released and the fields are left untouched. On success the address
     * fields are blanked, the coordinates are stored, reverse geocoding is started, and line one
     * is set to the place's formatted address.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                // A PlaceBuffer must be released on every exit path; the success path releases it
                // at the end.
                places.release();
                return;
            }
            // Only the first place in the buffer is used.
            final Place place = places.get(0);
            places.getAttributions();
            Log.e("", place.getLatLng().toString());
            Log.e("", place.getLocale().toString());
            Log.e("", place.getName().toString());
            et_address_line2.setText("");
            sp_country.setText("");
            sp_state.setText("");
            sp_city.setText("");
            et_postal_code.setText("");
            LatLng markerLatLng = place.getLatLng();
            if(markerLatLng != null){
                // The coordinates are stored as decimal strings, which is the form setPersonalData
                // sends in the location.
                lon = String.valueOf(markerLatLng.longitude);
                lat = String.valueOf(markerLatLng.latitude);
            }
            // The reply comes later on GeocoderHandler, with what = 1 and an "address" string, and
            // that reply fills the dependent fields.
            LocationAddress.getAddressFromLocation(markerLatLng.latitude, markerLatLng.longitude, getActivity(), new GeocoderHandler(),1);
            // Setting non-empty text does not trigger line one's clearing watcher, so the fields
            // blanked above stay blank until the geocoder replies.
            et_address_line1.setText(Html.fromHtml("" + place.getAddress()));
            places.release();
        }
    };

    @Override
    public void onConnected(Bundle bundle) {
        // The adapter can query suggestions only after it receives a connected client;
        // onConnectionSuspended sets it back to null.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.e("", "Google Places API connected.");

    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e("", "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("", "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());
        // The same error code is logged and shown to the user in a snackbar.
        SnackBarHelper.showSnackBarWithoutAction(rl_main,"Google Places API connection failed with error code:" +    connectionResult.getErrorCode());
    }


    /**
     * Each call builds a new dialog with the given title and entries, hides the footer, and can be
     * dismissed by a tap outside; the chosen text comes back through notifySpinnerData.
     */
    public void showSelectionDialog(final String targetName, final List<?> entries, int index) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View promptsView = inflater.inflate(R.layout.show_selection_alert, null);
        dialog.setContentView(promptsView);
        TextView tv_logout_header = (TextView) dialog.findViewById(R.id.tv_logout_header);
        tv_logout_header.setText(targetName);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        LinearLayout footer = (LinearLayout) dialog.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // MultiSelectSpinnerAdapter renders the entries; nav_index, not this adapter, decides
        // which field receives the choice.
        dataAdapter = new MultiSelectSpinnerAdapter(getActivity(), entries);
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
     * Dismisses the current dialog, so it requires a prior showSelectionDialog call, then writes
     * the text into the field chosen by nav_index. Any nav_index other than 1–5 changes no field.
     */
    public void notifySpinnerData(String spinnerName) {
        dialog.dismiss();

        if (nav_index == 1) {
            sp_blood_group.setText(spinnerName);
        } else if (nav_index == 2) {
            sp_martial.setText(spinnerName);
        } else if (nav_index == 3) {
            sp_height.setText(spinnerName);
        } else if (nav_index == 4) {
            sp_weight.setText(spinnerName);
        } else if (nav_index == 5) {
            sp_gender.setText(spinnerName);
        }

    }



    /**
     * Drives the picture chain: 102 (camera done) and 101 (gallery pick) both lead to performCrop,
     * and 100 (crop done) decodes the cropped file into a circle. Any result other than RESULT_OK
     * clears mPicturePath.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Bitmap roundedBitmap;

        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    if(resultCode!=RESULT_CANCELED){
                        performCrop(selectedImage);
                    }else {
                        mPicturePath = "";
                    }
                }else {
                    mPicturePath ="";
                }

                break;
            case 101:

                if (resultCode == RESULT_OK) {

                    // With RESULT_OK, the returned intent carries the picked image URI, which
                    // openGallery resolves before the crop.
                    selectedImage = data.getData();
                    openGallery();

                    if(resultCode!=RESULT_CANCELED){
                        performCrop(selectedImage);}
                    else {
                        mPicturePath = "";
                    }
                }else {
                    mPicturePath ="";
                }
                break;


            case 100:
                if (resultCode == RESULT_OK) {
                    if(resultCode!=RESULT_CANCELED){
                        // mPicturePath points to the crop output set by getTempUri. The decoded
                        // bitmap is clipped to a circle and posted to the view's message queue, so
                        // it is applied on the UI thread.
                        roundedBitmap = ImageUtils.getCircleBitmap(utils.decodeBitmapFromPath(mPicturePath));
                        iv_profile_pic.post(new Runnable() {
                            @Override
                            public void run() {

                                iv_profile_pic.setImageBitmap(roundedBitmap);
                            }
                        });
                    }else {
                        mPicturePath = "";
                    }

                }else {
                    mPicturePath ="";
                }

                break;

        }

    }
    /**
     * Receives the reverse-geocoding reply. what = 1 carries an "address" string in the bundle,
     * and any other code counts as empty. "1" or an empty string means the lookup failed and
     * clears line one; otherwise the text holds newline-separated street, country, state, city and
     * postal code.
     */
    private class   GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;

            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = "";
            }

            // The failure marker is matched after trimming and ignoring case.
            if (locationAddress.trim().equalsIgnoreCase("1")) {
                et_address_line1.setText("");
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
            }
            else {
                if(locationAddress.length()>0){
                    // The pattern matches a newline, and limit -1 keeps trailing empty parts, so
                    // "street\ncountry\nstate\ncity\n" still gives five elements, the last one an
                    // empty postal code.
                    String[] addressArray = locationAddress.split("\\\n", -1);
                    et_address_line2.setText(addressArray[0]);
                    sp_country.setText(addressArray[1]);
                    sp_state.setText(addressArray[2]);
                    sp_city.setText(addressArray[3]);
                    et_postal_code.setText(addressArray[4]);
                }else{
                    et_address_line1.setText("");
                    SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
                }

            }
        }
    }


}

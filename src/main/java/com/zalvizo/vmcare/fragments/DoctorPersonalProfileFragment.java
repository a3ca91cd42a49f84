package com.zalvizo.vmcare.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.zalvizo.vmcare.helper.CustomBox;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.imageprocessing.GetBitmap;
import com.zalvizo.vmcare.imageprocessing.ImageLoadingUtils;
import com.zalvizo.vmcare.imageprocessing.ImageUtils;
import com.zalvizo.vmcare.models.DoctorProfile;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own Places connection listener and as the click listener for the profile picture.
 */
public class DoctorPersonalProfileFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        View.OnClickListener{


    MultiSelectSpinnerAdapter dataAdapter;
    List<String> genderList = new ArrayList<>();
    Dialog dialog;
    /**
     * Records which selection dialog is open, 1 for gender and 3 for experience, so
     * notifySpinnerData knows which field receives the picked value.
     */
    int nav_index = 0;
    private boolean isCamera = false;
    /**
     * Path of the picture being picked or cropped. openCamera, openGallery and getTempUri set it,
     * the crop result reads it, and every cancelled step and each setData call reset it to "".
     */
    public String mPicturePath = "";
    private CharSequence[] mPicOptions = new CharSequence[]{"Take Picture", "Choose from Gallery","Cancel"};
    /**
     * Uri handed from the camera or gallery step to performCrop: for the camera it is the file Uri
     * built in openCamera, for the gallery the Uri the picker returned.
     */
    private Uri selectedImage;
    /**
     * URL of the loaded profile picture; setData sets it only when the profile carries a non-null
     * one.
     */
    public String profileImageulr="";
    /**
     * Last instance whose views were set up. initViews stores it, and onDestroy clears it only
     * while it still points to this object, so an older instance never clears a newer one.
     */
    private static DoctorPersonalProfileFragment instance = null;
    List<String> expListString =  new ArrayList<>();
    int hit_index = 0;
    /**
     * Display options built in initImageLoader and passed to every displayImage call for the
     * profile picture.
     */
    protected DisplayImageOptions options;
    private ImageLoadingUtils utils;
    protected ImageLoader imageLoader;

    @BindView(R.id.iv_profile_pic)
    ImageView iv_profile_pic;

    @BindView(R.id.tv_name)
    TextView tv_name;

    @BindView(R.id.sp_gender)
    EditText sp_gender;

    @BindView(R.id.sp_country)
    EditText sp_country;

    @BindView(R.id.sp_state)
    EditText sp_state;

    @BindView(R.id.sp_city)
    EditText sp_city;

    @BindView(R.id.et_address_line2)
    EditText et_address_line2;

    @BindView(R.id.et_address_line1)
    AutoCompleteTextView et_address_line1;

    @BindView(R.id.et_postal_code)
    EditText et_postal_code;

    @BindView(R.id.et_first_name)
    EditText et_first_name;

    @BindView(R.id.et_doc_degree)
    EditText et_doc_degree;

    @BindView(R.id.et_doc_exp)
    EditText et_doc_exp;

    @BindView(R.id.et_conatct_num)
    EditText et_conatct_num;

    @BindView(R.id.et_last_name)
    EditText et_last_name;

    @BindView(R.id.tv_ph_num)
    TextView tv_ph_num;

    @BindView(R.id.rl_main)
    RelativeLayout rl_main;

    @BindView(R.id.input_address_line2)
    TextInputLayout input_address_line2;

    @BindView(R.id.input_postal)
    TextInputLayout input_postal;

    @BindView(R.id.input_address_line3)
    TextInputLayout input_address_line3;

    @BindView(R.id.input_address_line4)
    TextInputLayout input_address_line4;

    @BindView(R.id.tv_email)
    TextView tv_email;

    @BindView(R.id.input_address_line5)
    TextInputLayout input_address_line5;

    @BindView(R.id.view5)
    View view5;

    @BindView(R.id.view7)
    View view7;

    @BindView(R.id.view8)
    View view8;

    @BindView(R.id.view18)
    View view18;

    @BindView(R.id.view1)
    View view1;

    @BindView(R.id.views44)
    View views44;
    /**
     * Sets up the shared ImageLoader singleton and the display options for the profile picture.
     * The thread priority works out to 5 - 2 = 3, LIFO order serves the newest request first, and
     * RGB_565 uses 2 bytes per pixel instead of 4. Both caches are emptied right after init, so
     * the picture is fetched again rather than served from a copy left by an earlier visit.
     */
    public void initImageLoader() {

        final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getActivity());
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();


        // default_doc is shown while loading, for an empty URL and on failure;
        // RoundedBitmapDisplayer(200) rounds the corners with a 200-pixel radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc)
                .showImageForEmptyUri(R.drawable.default_doc)
                .showImageOnFail(R.drawable.default_doc).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        // The field is assigned after init, so the displayImage call in setData uses a configured
        // loader.
        imageLoader = ImageLoader.getInstance();
    }
    public DoctorPersonalProfileFragment(){
    }

    /**
     * Copies any given extras into a fresh Bundle, which setData later reads for a serialized
     * DoctorProfile under "DATA". Null extras give empty arguments, and setData then finds no
     * profile and changes nothing.
     */
    public static Fragment newInstance(Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        Fragment fragment = new DoctorPersonalProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DoctorPersonalProfileFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_doctor_personal_profile, container, false);
        // Binding has to happen here, before onViewCreated, because initViews uses the bound views
        // at once.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields, among them lat, lon and the picture path, across
        // configuration changes while its views are rebuilt, so onViewCreated runs initViews again
        // on the same object.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * Places client created in initViews; onPause disconnects it and onResume connects it again.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    /**
     * Bias box given to PlaceArrayAdapter for autocomplete results, from its south-west corner to
     * its north-east corner.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));

    /**
     * Runs once per created view. The order matters: the image loader has to exist before setData
     * displays the picture, and the Places client and adapter are in place before typed characters
     * can ask for suggestions.
     */
    public void initViews() {
        instance = this;
        initImageLoader();
        utils = new ImageLoadingUtils(getActivity());


        et_first_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Clears the error that validate set as soon as the field holds any text. The same pattern
        // is used for last name, contact number, degree and street address.
        et_first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (et_first_name.getText().toString().length() > 0) {

                    et_first_name.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        et_last_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        et_last_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (et_last_name.getText().toString().length() > 0) {

                    et_last_name.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        et_conatct_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (et_conatct_num.getText().toString().length() > 0) {

                    et_conatct_num.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_doc_degree.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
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

        // Returning true consumes every touch, so the EditText's own touch handling never runs and
        // gender can only come from the dialog. Acting only on ACTION_UP opens one dialog per tap.
        sp_gender.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == sp_gender && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index = 1;
                    LoadGender();
                    showSelectionDialog("Gender", genderList, nav_index);

                }
                return true;
            }

        });
        // Same pattern for experience. The list is rebuilt with the values 1 to 50 before each
        // dialog opens.
        et_doc_exp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == et_doc_exp && event.getAction() == MotionEvent.ACTION_UP) {
                    nav_index =3;
                    LoadExpereince();
                    showSelectionDialog("No.of Years of Experience",expListString,nav_index);

                }
                return true;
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

        // Suggestions start after two typed characters.
        et_address_line1.setThreshold(2);
        // enableAutoManage ties the client to the activity under id 0 and sends failures to
        // onConnectionFailed; onConnected and onConnectionSuspended receive the connection
        // callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API).enableAutoManage(getActivity(),
                GOOGLE_API_CLIENT_ID, DoctorPersonalProfileFragment.this).addConnectionCallbacks(this).build();
        mGoogleApiClient.connect();
        et_address_line1.setOnItemClickListener(mAutocompleteClickListener);
        mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, null);
        et_address_line1.setAdapter(mPlaceArrayAdapter);

        iv_profile_pic.setOnClickListener(this);

        // Setting Doctor personal profile Details into the views

        setData();
    }

    /**
     * Fills the experience choices with the strings "1" through "50". A new list replaces the old
     * one on each call, so the dialog and the membership check in setData never see duplicates.
     */
    public void LoadExpereince(){

        expListString = new ArrayList<>();


        for(int i=1;i<=50;i++){

            expListString.add(String.valueOf(i));
        }



    }

    /**
     * Unlocks the fields that setData disabled. Country, state, city and postal code stay disabled
     * and change only through the place pick and geocoding.
     */
    public void enableFields(){
        // enabling personal profile fields
        et_first_name.setEnabled(true);
        et_last_name.setEnabled(true);
        et_conatct_num.setEnabled(true);
        sp_gender.setEnabled(true);
        et_doc_degree.setEnabled(true);
        et_doc_exp.setEnabled(true);
        et_address_line2.setEnabled(true);
        et_address_line1.setEnabled(true);
        iv_profile_pic.setEnabled(true);

    }

    /**
     * Loads the profile from the "DATA" argument into the views. When the profile or its data is
     * null nothing happens, and the fields also stay enabled. Each missing value blanks its view
     * instead of keeping old text, so calling this again after edits resets the views to the
     * stored profile.
     */
    public void setData() {

        mPicturePath = "";
        DoctorProfile.Data.Personal personal;

        DoctorProfile doctorProfile = (DoctorProfile) getArguments().getSerializable("DATA");

        if(doctorProfile!=null) {


        if(doctorProfile.getData()!=null)
        {

                if (doctorProfile.getData().getProfilepic() != null) {
                    profileImageulr = doctorProfile.getData().getProfilepic();
                    // Only a non-null URL is sent to the loader; an empty one shows default_doc as
                    // the empty-URI image.
                    imageLoader.displayImage(doctorProfile.getData().getProfilepic(), iv_profile_pic, options);
                }


            if (doctorProfile.getData().getPersonal() != null) {
                personal = doctorProfile.getData().getPersonal();


                if (personal.getUsername() != null) {

                    et_first_name.setText(personal.getUsername().getFirstname());
                    et_last_name.setText(personal.getUsername().getLastname());

                    // A missing name part counts as empty.
                    // Only the first letter of each is upper-cased and the rest kept: "john" and
                    // "SMITH" give "John SMITH". Two empty parts give "".
                    String firstName = personal.getUsername().getFirstname() != null ? personal.getUsername().getFirstname() : "";
                    String lastName = personal.getUsername().getLastname() != null ? personal.getUsername().getLastname() : "";
                    String name="";
                    if(firstName.length()>0 && lastName.length()>0){
                        name = firstName.substring(0, 1).toUpperCase() + firstName.substring(1) + " " + lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
                    }else if(firstName.length()==0 && lastName.length()>0){
                        name = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
                    }else if(firstName.length()>0 && lastName.length()==0){
                        name =  firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
                    }

                    tv_name.setText(name);



                } else {
                    et_first_name.setText("");
                    et_last_name.setText("");
                    tv_name.setText("");
                }

                if (personal.getContactnumber() != null) {

                    et_conatct_num.setText(personal.getContactnumber());
                    tv_ph_num.setText(personal.getContactnumber());
                } else {
                    et_conatct_num.setText("");
                    tv_ph_num.setText("");
                }

                tv_email.setText(VMCareSettings.getLoggedInUserEmail());

                // The stored gender is shown exactly as given, even if it is neither "Male" nor
                // "Female". LoadGender only prepares the list for a later dialog.
                if (personal.getGender() != null) {

                    LoadGender();
                    String gender = personal.getGender();

                    sp_gender.setText(gender);



                }else{
                    sp_gender.setText("");
                }

                if (personal.getExperience() != null) {

                    LoadExpereince();

                    // Experience is shown only if it equals one of the strings "1" to "50": "7" is
                    // shown, while "0", "51" or "07" leave the field empty.
                    if(expListString.indexOf(personal.getExperience())!=-1){
                        et_doc_exp.setText(personal.getExperience());

                    }else{
                        et_doc_exp.setText("");
                    }

                }else{
                    et_doc_exp.setText("");
                }

                if (personal.getDegree() != null) {
                    et_doc_degree.setText(personal.getDegree());
                } else {
                    et_doc_degree.setText("");
                }
                et_address_line1.setText("");

                if (personal.getAddress() != null) {


                    DoctorProfile.Data.Personal.Address userAddress = personal.getAddress();
                    if (userAddress.getStreetaddress() != null) {
                        et_address_line2.setText(userAddress.getStreetaddress());
                    } else {
                        et_address_line2.setText("");
                    }
                    if (userAddress.getState() != null) {
                        sp_state.setText(userAddress.getState());
                    } else {
                        sp_state.setText("");
                    }
                    if (userAddress.getCity() != null) {
                        sp_city.setText(userAddress.getCity());
                    } else {
                        sp_city.setText("");
                    }
                    if (userAddress.getCountry() != null) {
                        sp_country.setText(userAddress.getCountry());
                    } else {
                        sp_country.setText("");
                    }

                    if (userAddress.getPincode() != null) {
                        et_postal_code.setText(userAddress.getPincode());
                    } else {
                        et_postal_code.setText("");
                    }
                    // When the address has no location, lat and lon keep whatever they already
                    // held, and setPersonalData returns those values.
                    DoctorProfile.Data.Personal.Address.Location location = userAddress.getLocation();
                    if (location != null) {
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
            }


            // The view starts read-only, and enableFields unlocks it. These calls sit inside the
            // data check, so with no data nothing is locked.
            et_first_name.setEnabled(false);
            et_last_name.setEnabled(false);
            et_conatct_num.setEnabled(false);
            sp_gender.setEnabled(false);
            et_doc_degree.setEnabled(false);
            et_doc_exp.setEnabled(false);
            et_address_line2.setEnabled(false);
            et_address_line1.setEnabled(false);
            sp_city.setEnabled(false);
            sp_country.setEnabled(false);
            sp_state.setEnabled(false);
            et_postal_code.setEnabled(false);
            iv_profile_pic.setEnabled(false);

        }
    }
    }

    /**
     * Two fixed choices, rebuilt on every call like the experience list.
     */
    public void LoadGender(){

        genderList = new ArrayList<>();

        genderList.add("Male");
        genderList.add("Female");


    }





    /**
     * Shows the three picture options. A tapped row acts only if its label equals the matching
     * string resource, so mPicOptions and those resources must hold the same text; with no match
     * the tap just closes the list. isCamera is set before the permission step because the
     * permission result uses it to choose between camera and gallery.
     */
    private void captureImage() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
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
     * This no-argument method overloads Fragment.requestPermissions(String[], int). The calls with
     * arguments below go to the framework method, which reports to onRequestPermissionsResult with
     * code 101. Only WRITE_EXTERNAL_STORAGE is checked; once it is granted, the camera or gallery
     * opens at once.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // After an earlier refusal, the reason shows in a Snackbar that stays until OK is
            // pressed, and only then is the request made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Showing the rationale for permission request using Snackbar
                Snackbar.make(rl_main, R.string.permission_external_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(VMCareSettings.CAM_PERMISSION,
                                101);
                    }
                }).show();

            } else {
                //Directly request for permission
                requestPermissions(VMCareSettings.CAM_PERMISSION,
                        101);
            }


        } else {

            /* User has previously accepted this permission*/
            if (isCamera) {
                openCamera();
            } else {

                // The gallery pick also uses code 101. It comes back through onActivityResult,
                // which is separate from the permission callback that uses the same number.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 101);
            }

        }
    }



    /*Let the user take media via camera*/
    public void openCamera() {

        // Builds the file name from FOLDER_NAME, an underscore and a "yyyyMMdd_HHmmss" stamp with
        // one-second resolution, so two shots in the same second get the same name. The file's Uri
        // and path are stored in selectedImage and mPicturePath before the camera starts, because
        // result 102 crops the file at that Uri.
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());


            Boolean isSDPresent = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String destinationImagePath = VMCareSettings.Media.FOLDER_NAME + "_" + timeStamp + ".jpg";
            String storageState = "";
            if (isSDPresent) {
                storageState = Environment.getExternalStorageDirectory()
                        .toString();
                android.os.StatFs stat = new android.os.StatFs(storageState);
                // Block size times available block count, divided by 1,048,576 to give MiB: 8,589,934,592
                // bytes gives 8192. Above 50 the external storage directory is used, otherwise the
                // system root directory.
                long bytesAvailable = (long) stat.getBlockSize()
                        * (long) stat.getAvailableBlocks();
                long megAvailable = bytesAvailable / 1048576;

                System.out.println("Megs :" + megAvailable);

                if (megAvailable > 50) {


                    storageState = Environment.getExternalStorageDirectory()
                            .toString();
                } else {

                    storageState = Environment.getRootDirectory().toString();
                }

            } else {

                storageState = Environment.getRootDirectory().toString();
            }

            /*Open File in Memory Location*/

            String pathame = storageState + "/" + destinationImagePath;
            File mediaFile = new File(pathame);
            selectedImage = Uri.fromFile(mediaFile);
            mPicturePath = mediaFile.getAbsolutePath().toString();

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));

            startActivityForResult(cameraIntent, 102);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // A device without a camera app shows a message dialog and the picture stays as it
            // was.
            CustomBox.messageDialog(getActivity(), getActivity().getString(R.string.your_device_doesnt_support_camera), "Failed");
        }

    }

    /**
     * Makes a fresh timestamped file path for the crop output and stores it in mPicturePath, where
     * result 100 reads it back. External storage is used when mounted and the system root
     * directory otherwise; unlike openCamera, no free-space check is made.
     */
    public Uri getTempUri() {

        String destinationImagePath;
        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        destinationImagePath = VMCareSettings.Media.FOLDER_NAME + "_" + timeStamp + ".jpg";
        String pathname = "";

        if (isSDPresent) {
            pathname = Environment.getExternalStorageDirectory() + "/" + destinationImagePath;
            File mediaFile = new File(pathname);
            Uri photoURI = Uri.fromFile(mediaFile);
            mPicturePath = mediaFile.getAbsolutePath();
            return photoURI;
        } else {
            pathname = Environment.getRootDirectory() + "/" + destinationImagePath;
        }
        File mediaFile = new File(pathname);
        Uri photoURI = Uri.fromFile(mediaFile);
        mPicturePath = mediaFile.getAbsolutePath();
        return photoURI;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the code the picture flow uses for its permission request.
        if (requestCode == 101) {
            // Starts false for an empty result, which the platform returns when the request is
            // interrupted, and ends true only if every entry is granted. {GRANTED, GRANTED} gives
            // true; {GRANTED, DENIED} stops at the second entry with false.
            boolean isPermissionsGranted = grantResults.length > 0;
            if (grantResults.length > 0) {
                //Check for each permission
                for (int i = 0; i < grantResults.length; i++) {
                    Log.d("granstresults...", String.valueOf(grantResults[i]));
                    Log.d("permission...", String.valueOf(permissions[i]));
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isPermissionsGranted = true;
                    } else {
                        isPermissionsGranted = false;
                        break;
                    }
                }
            }
            if (isPermissionsGranted) {
                /*Permissions granted*/
                if (isCamera) {
                    openCamera();
                } else {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 101);
                }

            } else {
                Snackbar.make(rl_main, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Works out a file path for the picked image. The metadata query runs on the Uri as returned,
     * before the Gallery3D rewrite below. Gallery3D and Google Photos Uris are handed to
     * GetBitmap, and any other Uri takes its path from the first cursor row. A null cursor leaves
     * mPicturePath unchanged.
     */
    private void openGallery() {

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        ContentResolver cr = getActivity().getContentResolver();
        Cursor metaCursor = cr.query(selectedImage, filePathColumn, null, null, null);

        if (selectedImage.toString().startsWith("content://com.android.gallery3d.provider")) {
            //Fix for Gallery3D URIS starts with content://com.android.gallery3d.provider
            //change content://com.android.gallery3d.provider to content://com.google.android.gallery3d
            String urlString = selectedImage.toString();
            urlString = urlString.replace("com.android.gallery3d", "com.google.android.gallery3d");
            selectedImage = Uri.parse(urlString);
        }

        if (metaCursor != null) {
            int columnIndex = metaCursor.getColumnIndex(filePathColumn[0]);

            if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
                //Content's starts with content://com.google.android.gallery3d
                //it cannot be possible to get a path too since, its internal sd
                if (metaCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1) {
                    GetBitmap getBitmap = new GetBitmap(getActivity(), selectedImage);
                    getBitmap.execute();
                }
            } else if (selectedImage.toString().startsWith("content://com.google.android.apps.photos.content")) {
                //From Google Photos
                GetBitmap getBitmap = new GetBitmap(getActivity(), selectedImage);
                getBitmap.execute();
            } else {
                metaCursor.moveToFirst();
                mPicturePath = metaCursor.getString(columnIndex);
            }

            metaCursor.close();
        }
    }

    /**
     * Performs the image crop action
     */
    private void performCrop(Uri uri) {
        try {
            //Start Crop Activity
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
            cropIntent.putExtra("setWallpaper", false);
            cropIntent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(cropIntent, 100);
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = getActivity().getString(R.string.image_cropping_not_supported);
            CustomBox.messageDialog(getActivity(), errorMessage, "Failed");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopAutoManage releases the activity's automatic handling under id 0 before
        // disconnecting, so that id is free if initViews runs again on a rebuilt view.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects on every resume, pairing with the disconnect in onPause.
        mGoogleApiClient.connect();
    }

    /**
     * When a suggestion is picked, clears city, country and state and asks the Places API for the
     * full place by its id. The answer goes to mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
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

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }


            // Only the first entry is used, since getPlaceById was asked for a single id.
            final Place place = places.get(0);
            places.getAttributions();

            Log.e("", place.getLatLng().toString());
            Log.e("", place.getLocale().toString());
            Log.e("", place.getName().toString());


            // Emptied first so that the fields stay blank if geocoding reports a failure.
            et_address_line2.setText("");
            sp_country.setText("");
            sp_state.setText("");
            sp_city.setText("");
            et_postal_code.setText("");

            LatLng latlngs = place.getLatLng();
            if (latlngs != null) {
                lon = String.valueOf(latlngs.longitude);
                lat = String.valueOf(latlngs.latitude);
            }

            LocationAddress.getAddressFromLocation(latlngs.latitude,
                    latlngs.longitude, getActivity(), new GeocoderHandler(), 1);

            et_address_line1.setText(Html.fromHtml(place.getAddress() + ""));
            places.release();
        }
    };


    /**
     * Coordinates of the chosen address as strings, filled by setData or by a picked place and
     * read by setPersonalData; "" stands for no coordinate.
     */
    String lat = "", lon = "";

    @Override
    public void onClick(View view) {
       // Only the picture is registered with this listener, and a disabled view receives no
       // clicks, so the picker opens only after enableFields.
       if (view == iv_profile_pic) {

            captureImage();

        }
    }

    /**
     * Checks the required fields in a fixed order and stops at the first empty one, which gets the
     * error or Snackbar and the focus, so only one message shows at a time. Text is trimmed, so "
     * " counts as empty. Returns true only when every check passes.
     */
    public boolean validate() {

        boolean valid = true;
        if (et_first_name.getText().toString().trim().length() == 0) {
            et_first_name.setError("Please enter first name");
            et_first_name.requestFocusFromTouch();
            et_first_name.requestFocus();
            valid = false;
            return valid;
        }

        else if (et_last_name.getText().toString().trim().length() == 0) {
            et_last_name.setError("Please enter last name");
            et_last_name.requestFocusFromTouch();
            et_last_name.requestFocus();

            valid = false;
            return valid;
        }

        else if (sp_gender.getText().toString().trim().length() == 0) {
            // Fields filled by a dialog or by geocoding report through a Snackbar rather than a
            // field error.
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select gender");
            sp_gender.requestFocusFromTouch();
            sp_gender.requestFocus();
            valid = false;
            return valid;
        }
        else if (et_doc_degree.getText().toString().trim().length() == 0) {
            et_doc_degree.setError("Please enter degree");
            et_doc_degree.requestFocusFromTouch();
            et_doc_degree.requestFocus();
            valid = false;
            return valid;
        }
        else if (et_doc_exp.getText().toString().trim().length() == 0) {
            et_doc_exp.setError("Please select doctor experience");
            et_doc_exp.requestFocusFromTouch();
            et_doc_exp.requestFocus();
            valid = false;
            return valid;
        }
        else if (et_address_line2.getText().toString().trim().length() == 0) {
            et_address_line2.setError("Please enter street address");
            et_address_line2.requestFocusFromTouch();
            et_address_line2.requestFocus();
            valid = false;
            return valid;
        }

        else if (sp_country.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select country");
            sp_country.requestFocusFromTouch();
            sp_country.requestFocus();
            valid = false;
            return valid;
        }

        else if (sp_state.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select state");
            sp_state.requestFocusFromTouch();
            sp_state.requestFocus();
            valid = false;
            return valid;
        }

        else if (sp_city.getText().toString().trim().length() == 0) {
            SnackBarHelper.showSnackBarWithoutAction(rl_main, "Please select city");
            sp_city.requestFocusFromTouch();
            sp_city.requestFocus();
            valid = false;
            return valid;
        }
        else if (et_conatct_num.getText().toString().trim().length() == 0) {
            et_conatct_num.setError("Please enter contact number");
            et_conatct_num.requestFocusFromTouch();
            et_conatct_num.requestFocus();
            valid = false;
            return valid;
        }
        return valid;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The adapter gets the client only once it is connected, and onConnectionSuspended takes
        // it away again.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.e("", "Google Places API connected.");

    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e("", "Google Places API connection suspended.");
    }

    /**
     * Reports the error code in the log and in a Snackbar. The adapter is given no client in this
     * case.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.e("", "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());

        SnackBarHelper.showSnackBarWithoutAction(rl_main,
                "Google Places API connection failed with error code:" +
                        connectionResult.getErrorCode());
    }

    /**
     * Builds a new untitled dialog on each call and keeps it in the field dialog, which
     * notifySpinnerData later dismisses. The footer is hidden, a tap outside or Back closes it,
     * and the items are shown through a MultiSelectSpinnerAdapter.
     */
    public void showSelectionDialog(String header, List<?> itemsList, int index) {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.show_selection_alert, null);
        dialog.setContentView(v);

        TextView tv_logout_header = (TextView) dialog.findViewById(R.id.tv_logout_header);
        tv_logout_header.setText(header);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        LinearLayout footer = (LinearLayout) dialog.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        dataAdapter = new MultiSelectSpinnerAdapter(getActivity(), itemsList);
        listView.setAdapter(dataAdapter);

        dialog.show();


    }

    /**
     * Requires a dialog created by showSelectionDialog, since it dismisses dialog before writing.
     * A value arriving while nav_index is neither 1 nor 3 is dropped.
     */
    public void notifySpinnerData(String data) {

        dialog.dismiss();
        if (nav_index == 1) {
            sp_gender.setText(data);
        }else if (nav_index==3) {
            et_doc_exp.setText(data);
        }


    }

    /**
     * Chains the picture steps. 101 (gallery) resolves a path and crops the picked Uri; 102
     * (camera) crops the file openCamera prepared; 100 (crop) decodes the file at mPicturePath
     * into a circle and shows it. For example, a camera shot returns 102, performCrop sets
     * mPicturePath through getTempUri, and 100 then decodes that file. Any result other than
     * RESULT_OK resets mPicturePath to "".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen image's Uri in data.
                    selectedImage = data.getData();
                    openGallery();
                    if (resultCode != Activity.RESULT_CANCELED) {
                        performCrop(selectedImage);
                    } else {
                        mPicturePath = "";
                    }
                } else {
                    mPicturePath = "";
                }
                break;
            case 102:
                // selectedImage is the file Uri stored by openCamera, because the camera writes to
                // the EXTRA_OUTPUT location it was given.
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode != Activity.RESULT_CANCELED) {
                        //Do additional work since intent has been successful
                        performCrop(selectedImage);
                    } else {
                        mPicturePath = "";
                    }
                } else {
                    mPicturePath = "";
                }
                break;

            case 100:
                if (resultCode == Activity.RESULT_OK) {

                         if (resultCode != Activity.RESULT_CANCELED) {
                            // Decoding runs on this thread; post only defers setting the bitmap
                            // until the view's message queue runs it.
                            final Bitmap bitmap = ImageUtils.getCircleBitmap(utils
                                    .decodeBitmapFromPath(mPicturePath));
                            iv_profile_pic.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_profile_pic
                                            .setImageBitmap(bitmap);
                                }
                            });
                        } else {
                            mPicturePath = "";
                        }
                } else {
                    mPicturePath = "";
                }
                break;
        }
    }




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
            } else if (address.length() > 0) {

                // The limit -1 keeps empty trailing parts, so a blank postal code still gives five
                // entries; the text must hold at least five lines for the indexes below.
                String result[] = address.split("\\\n", -1);

                et_address_line2.setText(result[0]);
                sp_country.setText(result[1]);
                sp_state.setText(result[2]);
                sp_city.setText(result[3]);
                et_postal_code.setText(result[4]);
            } else {

                et_address_line1.setText("");
                SnackBarHelper.showSnackBarWithoutAction(rl_main, "Unable to fetch location");
            }

        }
    }


    /**
     * Builds a new Personal from the current view text. The nested types are inner classes, so
     * each one is created from its outer instance. Values are taken as typed, without trimming;
     * the picture and email are not included, and lat and lon come from the fields.
     */
    public  DoctorProfile.Data.Personal setPersonalData(){

        DoctorProfile doctorProfile  = new DoctorProfile();
        DoctorProfile.Data doctorData = doctorProfile.new Data();
        DoctorProfile.Data.Personal doctorPersonalData = doctorData.new Personal();
        DoctorProfile.Data.Personal.Username username = doctorPersonalData.new Username();
        username.setFirstname(et_first_name.getText().toString());
        username.setLastname(et_last_name.getText().toString());
        doctorPersonalData.setUsername(username);

        DoctorProfile.Data.Personal.Address address = doctorPersonalData.new Address();
        address.setStreetaddress(et_address_line2.getText().toString());
        address.setCity(sp_city.getText().toString());
        address.setCountry(sp_country.getText().toString());
        address.setState(sp_state.getText().toString());
        address.setPincode(et_postal_code.getText().toString());

        DoctorProfile.Data.Personal.Address.Location location = address.new Location();
        location.setLatitude(lat);
        location.setLongitude(lon);
        address.setLocation(location);
        doctorPersonalData.setAddress(address);
        doctorPersonalData.setDegree(et_doc_degree.getText().toString());
        doctorPersonalData.setExperience(et_doc_exp.getText().toString());
        doctorPersonalData.setGender(sp_gender.getText().toString());
        doctorPersonalData.setContactnumber(et_conatct_num.getText().toString());

        return doctorPersonalData;

    }
}

/*
 * Fills a form of text fields and a rounded profile picture from a patient appointment record
 * passed in the fragment arguments. newInstance stores the arguments, and onCreateView inflates
 * and binds the layout. onViewCreated then runs initViews, which publishes the fragment as the
 * static instance, sets up the shared ImageLoader, attaches the birth-date watcher and finally
 * calls setData. The watcher is attached before setData so that the birth date written there is
 * also rewritten as MM/DD/YYYY. onDestroy clears the static instance only when it still points at
 * this fragment.
 */
package com.zalvizo.vmcare.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory;
import com.zalvizo.vmcare.models.DoctorAppointmentHistory.Data.PatientPersonalInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.Calendar;

public class PatientAppointmentPersonalProfileFragment extends Fragment {
    /**
     * Most recent fragment to run initViews, read through getInstance. It is null before any view
     * has been created and after that fragment's onDestroy.
     */
    private static PatientAppointmentPersonalProfileFragment instance;
    /**
     * URL of the picture last handed to the loader. It stays empty when the record has no picture.
     */
    public String profileImageulr = "";
    EditText et_first_name;
    EditText et_last_name;
    EditText et_conatct_num;
    EditText et_dob;
    EditText sp_blood_group;
    EditText sp_martial;
    EditText sp_height;
    EditText sp_weight;
    EditText et_emer_contact_numb;
    EditText et_address_line2;
    EditText sp_city;
    EditText sp_state;
    View view8;
    EditText et_postal_code;
    View view18;
    EditText sp_country;
    EditText sp_gender;
    RelativeLayout rl_main;
    ImageView iv_profile_pic;
    /**
     * Both are set by initImageLoader and read by setData, so setData must not run before
     * initImageLoader.
     */
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;


    /**
     * Configures the process-wide ImageLoader singleton. Loading threads run at priority 3
     * (NORM_PRIORITY 5 minus 2). The disk cache is capped at 52,428,800 bytes and uses MD5-hashed
     * file names. The newest queued request is served first.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getActivity());
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        // The default_doc drawable is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, drawn with corner radius 200, and decoded as RGB_565
        // at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_doc) // resource or drawable
                .showImageOnFail(R.drawable.default_doc) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().init(config.build());
        // Both caches are emptied on every call, so each view creation fetches the picture again
        // instead of reading it from cache.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();
    }


    /**
     * @param bundle you can pass paramter using bundle
     * @return a new fragment holding a copy of the given arguments
     */
    public static Fragment newInstance(Bundle bundle) {
        // Copies the caller's entries into a fresh Bundle. A null bundle gives empty arguments;
        // setData then finds no DATA entry and leaves the fields as the layout defines them.
        Bundle args = new Bundle();
        if (bundle != null)
            args.putAll(bundle);
        PatientAppointmentPersonalProfileFragment fragment = new PatientAppointmentPersonalProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PatientAppointmentPersonalProfileFragment getInstance() {
        return instance;
    }


    public PatientAppointmentPersonalProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_appoint_personal_profile, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across activity re-creation, so its fields survive while the
        // view is rebuilt.
        setRetainInstance(true);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a newer fragment having already replaced instance; clearing
        // unconditionally would erase that one.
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
        // Assigned only after the views are bound, so a fragment returned by getInstance has bound
        // its views at least once.
        instance = this;
        initImageLoader();

        et_dob.addTextChangedListener(twDOB);

        setData();

    }

    /**
     * this method set personal data to the respctive views
     *
     */
    public void setData() {
        // Expects the record under key DATA. A missing entry leaves every field untouched. A value
        // of another Serializable type fails the cast with ClassCastException.
        Serializable serializableTxn = (Serializable) getArguments().getSerializable("DATA");
        DoctorAppointmentHistory.Data txnHisModel = (DoctorAppointmentHistory.Data) serializableTxn;

        if (txnHisModel != null) {

            // With no picture URL the loader is not called, and the ImageView keeps whatever the
            // layout shows.
            if (null != txnHisModel.getProfilepic()) {
                profileImageulr = txnHisModel.getProfilepic();
                imageLoader.displayImage(txnHisModel.getProfilepic(), iv_profile_pic, options);
            }

            // Unlike the picture, both name fields are blanked when the record has no name, so a
            // re-filled view does not keep an earlier name.
            if (null != txnHisModel.getPatientName()) {
                et_first_name.setText(txnHisModel.getPatientName().getFirstname());
                et_last_name.setText(txnHisModel.getPatientName().getLastname());
            } else {
                et_first_name.setText("");
                et_last_name.setText("");
            }

            // If the personal-info block is absent, the contact, birth, body, gender and address
            // fields are left as they were rather than blanked.
            if (null != txnHisModel.getPatientPersonalInfo()) {
                PatientPersonalInfo patientPersonalInfo = txnHisModel.getPatientPersonalInfo();

                if (null != patientPersonalInfo.getContactnumber()) {
                    et_conatct_num.setText(patientPersonalInfo.getContactnumber());
                } else
                    et_conatct_num.setText("");

                if (null != patientPersonalInfo.getDob()) {
                    // This string becomes et_dob's text and so passes through twDOB. twDOB keeps
                    // only digits and dots, then reads the first two digits as month, the next two
                    // as day and the next four as year.
                    String newDateStr = Common.getFormatedDate(patientPersonalInfo.getDob());
                    et_dob.setText(newDateStr);
                } else
                    et_dob.setText("");

                if (null != patientPersonalInfo.getBloodGroup()) {
                    sp_blood_group.setText(patientPersonalInfo.getBloodGroup());
                } else
                    sp_blood_group.setText("");

                if (null != patientPersonalInfo.getMartialstatus()) {
                    sp_martial.setText(patientPersonalInfo.getMartialstatus());
                } else
                    sp_martial.setText("");

                if (null != patientPersonalInfo.getHeight()) {
                    sp_height.setText(patientPersonalInfo.getHeight());
                } else
                    sp_height.setText("");

                if (null != patientPersonalInfo.getWeight()) {
                    sp_weight.setText(patientPersonalInfo.getWeight());
                } else
                    sp_weight.setText("");

                if (null != patientPersonalInfo.getEmergenyContact()) {
                    et_emer_contact_numb.setText(patientPersonalInfo.getEmergenyContact());
                } else
                    et_emer_contact_numb.setText("");

                if (null != patientPersonalInfo.getGender()) {
                    String gender = patientPersonalInfo.getGender();
                    sp_gender.setText(gender);
                } else
                    sp_gender.setText("");

                // A missing address object blanks all five address fields. A present one fills or
                // blanks each part separately.
                if (null != patientPersonalInfo.getAddress()) {
                    PatientPersonalInfo.Address address = patientPersonalInfo.getAddress();

                    if (null != address.getStreetaddress()) {
                        et_address_line2.setText(address.getStreetaddress());
                    } else
                        et_address_line2.setText("");

                    if (null != address.getState()) {
                        sp_state.setText(address.getState());
                    } else
                        sp_state.setText("");

                    if (null != address.getCity()) {
                        sp_city.setText(address.getCity());
                    } else
                        sp_city.setText("");

                    if (null != address.getCountry()) {
                        sp_country.setText(address.getCountry());
                    } else
                        sp_country.setText("");

                    if (null != address.getPincode()) {
                        et_postal_code.setText(address.getPincode());
                    } else
                        et_postal_code.setText("");
                } else {
                    et_postal_code.setText("");
                    sp_country.setText("");
                    sp_city.setText("");
                    sp_state.setText("");
                    et_address_line2.setText("");
                }
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Keeps et_dob in MM/DD/YYYY form as the user types. It extracts the digits and pads missing
     * positions with the letters of MMDDYYYY. A complete eight-digit entry is clamped to a real
     * date, and the cursor is placed after the last typed digit.
     */
    private TextWatcher twDOB = new TextWatcher() {
        // Text this watcher last wrote. setText re-enters onTextChanged, and the equality test
        // against current ends that second pass at once.
        private String current = "";
        private String mmddyyyy = "MMDDYYYY";
        // Working calendar, used only to find how many days the chosen month has in the chosen
        // year.
        private Calendar cal = Calendar.getInstance();

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Keeps only digits and dots, so the slashes and placeholder letters written on
                // earlier passes are dropped. Typing 1 into an empty field gives clean 1.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                int sel = cl;
                // The cursor gets one position per digit plus one for each slash already passed.
                // For 3 digits the loop adds 1, giving 4, just after "12/3". For 8 digits it adds
                // 2, giving 10, just after the year.
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) sel--;

                // Short input is padded to eight characters. For example, clean 1 becomes 1MDDYYYY
                // and then 1M/DD/YYYY, with the cursor at 1.
                if (clean.length() < 8) {
                    clean = clean + mmddyyyy.substring(clean.length());
                } else {
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int day = Integer.parseInt(clean.substring(2, 4));
                    // Only the first eight digits are read, so an extra digit typed at the end is
                    // discarded when the text is rewritten.
                    int mon = Integer.parseInt(clean.substring(0, 2));
                    int year = Integer.parseInt(clean.substring(4, 8));

                    int yearCur = Calendar.getInstance().get(Calendar.YEAR);
                    // Month 13 to 99 becomes 12 and month 00 becomes 01. Below, a year before 1900
                    // becomes 1900 and a year after the current one becomes the current year.
                    if (mon > 12) mon = 12;
                    if (mon == 0) mon = 1;
                    // Day 1 is set first so that changing the month and year cannot roll the
                    // calendar into another month. For input 02302012 the calendar is February
                    // 2012, whose maximum is 29, so the day becomes 29 and the text becomes
                    // 02/29/2012.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, mon - 1);
                    //yearCur is current year

                    if (year < 1900)
                        year = 1900;
                    else if (year > yearCur) //yearCur is current year
                        year = yearCur;
                    cal.set(Calendar.YEAR, year);
                    // ^ first set year for the line below to work correctly
                    //with leap years - otherwise, date e.g. 29/02/2012
                    //would be automatically corrected to 28/02/2012
                    if (day > cal.getActualMaximum(Calendar.DATE)) day = cal.getActualMaximum(Calendar.DATE);
                    // Day 00 becomes 01.
                    if (day == 0) day = 1;


                    // After clamping, the year is always four digits, so %02d leaves it unchanged.
                    clean = String.format("%02d%02d%02d", mon, day, year);
                }

                // Both branches leave an eight-character string here, which is split into MM, DD
                // and YYYY.
                clean = String.format("%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));

                // sel drops to -1 when the digits are unchanged on an empty field, for example
                // when a non-digit is typed there. Here it is raised to 0, and below it is capped
                // at the text length of 10.
                sel = sel < 0 ? 0 : sel;
                // current is assigned before setText so the re-entrant call sees equal text and
                // returns immediately.
                current = clean;
                et_dob.setText(current);
                et_dob.setSelection(sel < current.length() ? sel : current.length());
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
    };


}

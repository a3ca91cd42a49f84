/*
 * Gives subclass screens a shared navigation drawer with a toolbar, a header filled from the
 * stored login, and a menu that differs for patients and doctors. onCreate sets the menu_drawer
 * layout and toolbar, configures the image loader and looks up and wires the drawer views. It then
 * writes the user's name, email, photo and profile percentage into the header, in that order
 * because each step uses fields the earlier ones set. Every click on a wired menu row or the
 * logout button arrives at one onClick switch: most rows open a screen after a 500 ms delay.
 * Logout asks for confirmation, clears the saved login, resets the task to sign-in and disconnects
 * the socket.
 */
package com.zalvizo.vmcare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.vmcare.activities.Doctor_Appointment_History_Activity;
import com.zalvizo.vmcare.activities.Patient_Appointment_History_Activity;
import com.zalvizo.vmcare.activities.Patient_Payment_History_Activity;
import com.zalvizo.vmcare.activities.Search_Loc_Spec_Activity;
import com.zalvizo.vmcare.activities.Sign_in_Activity;
import com.zalvizo.vmcare.customviews.FullDrawerLayout;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.utils.VMCareSettings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public abstract class VMCareBaseDrawerActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = VMCareBaseDrawerActivity.class.getName();

    protected abstract void initViews();

    protected abstract void bindViews();

    /**
     * Set to this activity in onCreate and used as the context for the loader configuration,
     * dialogs and intents.
     */
    Context mContext;
    public ActionBar mActionBar;
    FullDrawerLayout mDrawer;
    Toolbar toolbar;
    ActionBarDrawerToggle mDrawerToggle;
    public RelativeLayout relativeLayoutMainView;
    public LinearLayout linearLayoutUserInfo;
    public TextView textViewUserLocation;
    public ImageView imageViewNavigationProfilePicture;
    public TextView textViewNavigationUserName;
    public ViewStub activityViewStub;
    public RelativeLayout rl_header, rl_appoint_list, rl_upload_doc, rl_my_profile_doc, rl_visit_doc,
            rl_talk_doc, rl_appoint_hist, rl_pay_hist, rl_my_profile;
    ProgressBar pb;
    View viewDrawer;
    TextView tv_compelete;
    LinearLayout ll_user_info;
    /**
     * The two menu groups; setUpMenuDrawer makes exactly one of them visible, based on the stored
     * user type.
     */
    View item_patient, item_doctor;
    Button btn_logout;
    VMApplication myApplication;
    /**
     * Assigned by initImageLoader; setMenuDrawerData uses it with options, so initImageLoader must
     * run before it.
     */
    public ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below lives in this layout, so it must be set before any
        // findViewById call.
        setContentView(R.layout.menu_drawer);
        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        myApplication = (VMApplication) getApplicationContext();
        // Order matters: setMenuDrawerData needs imageLoader and options from initImageLoader, pb
        // and tv_compelete from setUpMenuDrawer, and the header views from initMenuDrawerViews.
        initImageLoader();
        setUpMenuDrawer();
        initMenuDrawerViews();
        setMenuDrawerData();
    }

    /**
     * Uses the same settings as VMBaseActivity.initImageLoader but stores the loader and options
     * in instance fields. Those settings are: thread priority 3, one cached size per image in
     * memory, MD5 disk file names, a 52,428,800 byte disk cache, newest requests served first, and
     * default_doc while loading, for empty URIs and on failure, rounded with radius 200 and
     * decoded as RGB_565 at 2 bytes per pixel.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);

        // set thread priority
        config.threadPriority(3);
        // deny to cache multiple sizes of image in memory
        config.denyCacheImageMultipleSizesInMemory();

        // set filename generator
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        // set max cache size allowed for image cache on disk
        config.diskCacheSize(50 * 1024 * 1024);
        // set order of task (FIFO or LIFO)
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // write debug logs if needed
        config.writeDebugLogs();

        // options to be applied in image downloading
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_doc)
                .showImageForEmptyUri(R.drawable.default_doc)
                .showImageOnFail(R.drawable.default_doc)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();

        // Both caches are cleared right after init, so every drawer screen that is created starts
        // with empty image caches.
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Looks up the drawer views, registers this activity as click listener for the menu rows and
     * logout button, attaches the drawer toggle, then chooses the patient or doctor menu. Rows are
     * searched inside item_doctor or item_patient so each is found within its own group.
     */
    void setUpMenuDrawer() {

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        activityViewStub = (ViewStub) findViewById(R.id.activity_main_content_stub);

        pb = (ProgressBar) findViewById(R.id.pb);
        viewDrawer = (View) findViewById(R.id.navigation);
        tv_compelete = (TextView) findViewById(R.id.tv_compelete);
        item_patient = findViewById(R.id.item_patient);
        item_doctor = findViewById(R.id.item_doctor);
        ll_user_info = (LinearLayout) findViewById(R.id.ll_user_info);
        ll_user_info.setOnClickListener(this);

        rl_appoint_list = (RelativeLayout) item_doctor.findViewById(R.id.rl_appoint_list);
        rl_appoint_list.setOnClickListener(this);
        rl_upload_doc = (RelativeLayout) item_doctor.findViewById(R.id.rl_upload_doc);
        rl_upload_doc.setOnClickListener(this);
        rl_my_profile_doc = (RelativeLayout) item_doctor.findViewById(R.id.rl_my_profile_doc);

        rl_visit_doc = (RelativeLayout) item_patient.findViewById(R.id.rl_visit_doc);
        rl_visit_doc.setOnClickListener(this);
        rl_talk_doc = (RelativeLayout) item_patient.findViewById(R.id.rl_talk_doc);
        rl_talk_doc.setOnClickListener(this);
        rl_appoint_hist = (RelativeLayout) item_patient.findViewById(R.id.rl_appoint_hist);
        rl_appoint_hist.setOnClickListener(this);
        rl_pay_hist = (RelativeLayout) item_patient.findViewById(R.id.rl_pay_hist);
        rl_pay_hist.setOnClickListener(this);
        rl_my_profile = (RelativeLayout) item_patient.findViewById(R.id.rl_my_profile);

        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        mDrawer = (FullDrawerLayout) findViewById(R.id.DrawerLayout);
        // Ties the toolbar's navigation button to the drawer; the two string resources are the
        // content descriptions for the open and close actions.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        // Registering the toggle as listener lets it follow drawer slides; syncState then matches
        // its icon to the drawer's current open or closed state.
        mDrawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // The stored type is trimmed and compared with USER_PATIENT ignoring case; any other
        // value, including a blank one, shows the doctor menu. getLoggedInUserType must not return
        // null here.
        if (VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_PATIENT)) {
            item_patient.setVisibility(View.VISIBLE);
            item_doctor.setVisibility(View.GONE);
        } else {
            item_patient.setVisibility(View.GONE);
            item_doctor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get References to views in Navigation view
     */
    void initMenuDrawerViews() {
        relativeLayoutMainView = (RelativeLayout) findViewById(R.id.rl_main_view);
        linearLayoutUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        imageViewNavigationProfilePicture = (ImageView) findViewById(R.id.iv_profile_picture);
        textViewNavigationUserName = (TextView) findViewById(R.id.tv_nav_username);
        textViewUserLocation = (TextView) findViewById(R.id.tv_location);
    }

    /**
     * Fills the drawer header from values stored in VMCareSettings. Both name parts must be
     * non-null, because their lengths are read.
     */
    public void setMenuDrawerData() {
        // A leading space is put before the email shown in the location view.
        textViewUserLocation.setText(" " + VMCareSettings.getLoggedInUserEmail());
        // Get User Full Name
        String fName = VMCareSettings.getLoggedInUserFname();
        String lName = VMCareSettings.getLoggedInUserLname();
        String userName = "";
        // Joins whichever parts are non-empty: "First" and "Last" gives "First Last", "" and
        // "Last" gives "Last", "First" and "" gives "First", and two empty parts leave userName
        // empty.
        if (fName.length() > 0 && lName.length() > 0)
            userName = fName + " " + lName;
        else if (fName.length() == 0 && lName.length() > 0)
            userName = lName;
        else if (fName.length() > 0 && lName.length() == 0)
            userName = fName;

        textViewNavigationUserName.setText(userName);
        // Display the user's profile photo if there is one
        Log.e("Profile image", VMCareSettings.getLoggedInUserProfilePic());
        // A null URL skips the call and leaves the view's current image. Any other URL goes to the
        // loader with options, which shows default_doc while loading, for an empty URI or on
        // failure.
        if (VMCareSettings.getLoggedInUserProfilePic() != null) {
            imageLoader.displayImage(VMCareSettings.getLoggedInUserProfilePic(), imageViewNavigationProfilePicture, options);
        }

        // Set profile progress
        pb.setProgress(VMCareSettings.getLoggedInUserProfileStatus());
        // The same stored percentage drives both the bar and the label: 40 sets a progress of 40
        // and the text "40 %".
        tv_compelete.setText(VMCareSettings.getLoggedInUserProfileStatus() + " %");
    }

    /**
     * Dispatches by view id; ids with no case do nothing. A new Handler is made on each click on
     * the calling thread's looper, and the navigation rows use it to start their screen 500 ms
     * later.
     */
    @Override
    public void onClick(View v) {
        Handler handler = new Handler();
        switch (v.getId()) {
            case R.id.btn_logout:
                // setCancelable(false) stops back presses and outside touches from closing the
                // dialog, so only OK or Cancel dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle);
                builder.setMessage("Logout..?").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Overwrites every stored login field with blanks and the profile status
                        // with 0, so VMCareSettings no longer holds the signed-in user's details.
                        VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                        // This class's backToScreen clears the whole task and finishes this
                        // activity, so sign-in becomes the only screen left.
                        backToScreen(Sign_in_Activity.class);
                        // As the 603 log-outs do, so the next sign-in connects the socket as the new user.
                        VMApplication.mSocket.disconnect();
                        dialog.cancel();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
                break;
            case R.id.rl_header:
                slideNavigationDrawer();
                break;
            case R.id.rl_appoint_list:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stores null as the doctor appointment history before opening that
                        // screen.
                        VMCareSettings.saveDoctorAppointmentHistory(null);
                        goToScreen(Doctor_Appointment_History_Activity.class);
                    }
                }, 500);
                break;
            case R.id.rl_visit_doc:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The visit and talk rows open the same Search_Loc_Spec_Activity; the
                        // stored navigation value (1 here, 2 below) is their only difference.
                        VMCareSettings.saveNavigation(1);
                        goToScreen(Search_Loc_Spec_Activity.class);
                    }
                }, 500);
                break;
            case R.id.rl_talk_doc:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VMCareSettings.saveNavigation(2);
                        goToScreen(Search_Loc_Spec_Activity.class);
                    }
                }, 500);
                break;
            case R.id.rl_appoint_hist:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToScreen(Patient_Appointment_History_Activity.class);
                    }
                }, 500);
                break;
            case R.id.rl_pay_hist:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToScreen(Patient_Payment_History_Activity.class);
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this activity to the application's setCurrentActivity each time it returns to the
        // foreground.
        myApplication.setCurrentActivity(this);
    }

    /**
     * Opens the navigation drawer, or closes it if it is open.
     */
    public void slideNavigationDrawer() {
        if (mDrawer.isDrawerOpen(viewDrawer)) {
            mDrawer.closeDrawer(viewDrawer);
        } else {
            mDrawer.openDrawer(viewDrawer);
        }
    }

    protected void goToScreen(Class classToGo) {
        Intent intent = new Intent(mContext, classToGo);
        startActivity(intent);
    }

    /**
     * Like goToScreen, but the start is posted 500 ms later on a Handler bound to the calling
     * thread's looper; classToGo is final so the Runnable can capture it.
     */
    protected void goToScreenFromNavigationDrawer(final Class classToGo) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, classToGo);
                startActivity(intent);
            }
        }, 500);
    }

    protected void backToScreen(Class classToGo) {
        Intent intent = new Intent(mContext, classToGo);
        // CLEAR_TASK with NEW_TASK empties the current task before the target starts, so back from
        // it cannot return here. VMBaseActivity.backToScreen uses CLEAR_TOP instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Sets the support action bar title in the bold typeface from assets/fonts, whose file name is
     * the bold_text_typeface string, and fills the bar with a parsed color. hexa must be a form
     * Color.parseColor accepts, such as "#3F51B5" or "#FF3F51B5", or it throws
     * IllegalArgumentException. It needs the support action bar that onCreate sets from the
     * toolbar.
     */
    public void setActionBar(String text, String hexa) {
        mActionBar = getSupportActionBar();
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span covers the whole title, from 0 to its length; EXCLUSIVE_INCLUSIVE means text
        // appended at the end would also take the typeface.
        builder.setSpan(new CustomTypefaceSpan("", typeFace), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mActionBar.setTitle(builder);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(hexa)));
    }
}

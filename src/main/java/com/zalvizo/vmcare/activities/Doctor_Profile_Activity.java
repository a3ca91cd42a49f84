/*
 * Shows a doctor's profile on three swipeable pages (personal, practice, documents) under custom
 * tabs, with a footer that opens other screens. The edit action unlocks the fields on every page
 * and reveals a save button. Saving validates the personal and practice pages, gathers their data
 * and the document file paths, and posts the profile through ApiService. Replies come back through
 * the BusinessListener callbacks, and hit_index tells onSuccess which request answered. A
 * successful update chains a fresh sign-in with the stored credentials so the saved login details
 * are refreshed, then shows the update message with a link to the dashboard.
 */
package com.zalvizo.vmcare.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.zalvizo.vmcare.fragments.DoctorDocumentFragment;
import com.zalvizo.vmcare.fragments.DoctorPersonalProfileFragment;
import com.zalvizo.vmcare.fragments.DoctorPracticeFragment;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.DoctorProfile;
import com.zalvizo.vmcare.models.DoctorProfileResponse;
import com.zalvizo.vmcare.models.SignInData;
import com.zalvizo.vmcare.models.SignInResponse;
import com.zalvizo.vmcare.network.ApiService;
import com.zalvizo.vmcare.utils.VMCareSettings;

import java.util.ArrayList;

import retrofit2.Response;

public class Doctor_Profile_Activity extends VMBaseActivity implements View.OnClickListener, BusinessListener {
    TabLayout tabs;
    ViewPager viewpager;
    Button btn_sign_up;
    RelativeLayout rl_main;
    /**
     * Which request is in flight: 0 before any, 1 for the profile update, 2 for the follow-up
     * sign-in. onSuccess casts the response body according to this value.
     */
    int hit_index = 0;
    /**
     * Index of the page on screen, kept by the page listener. notifySpinnerData uses it to pick
     * the fragment to forward to.
     */
    int sel_pos = 0;
    ApiService apiService;
    PagerAdapter pagerAdapter;
    LinearLayout ll_footer_calendar, ll_footer_profile, ll_footer_home, ll_footer_emr, ll_footer_help;
    /**
     * Message from the update reply, held while the chained sign-in runs and shown once that
     * sign-in answers.
     */
    String successMsg = "";
    /**
     * Tab titles. initViews fills exactly three entries before setupViewPager reads indexes 0 to
     * 2.
     */
    ArrayList<String> namesArr = new ArrayList<>();
    private Menu mainMenu;
    /**
     * Edit action, kept from onCreateOptionsMenu so it can be hidden once editing starts.
     */
    private MenuItem menuEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        ButterKnife.bind(this);
        // All view setup runs after ButterKnife.bind, because initViews uses the bound fields.
        initViews();
    }

    /**
     * Wires the footer, fills the adapter with one fragment per tab title (each built from this
     * activity's intent extras) and keeps the tab styling in step with the selected page. It must
     * run after namesArr is filled and before tabs.setupWithViewPager.
     */
    private void setupViewPager(ViewPager viewPager) {

        ll_footer_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a missing stored user type, which falls through to the
                // patient history screen.
                if (VMCareSettings.getLoggedInUserType() != null && VMCareSettings.getLoggedInUserType().trim().equalsIgnoreCase(Common.UserTypes.USER_DOCTOR)) {
                    Intent apointemntIntent = new Intent(Doctor_Profile_Activity.this, Doctor_Appointment_History_Activity.class);
                    startActivity(apointemntIntent);
                    Doctor_Profile_Activity.this.finish();
                } else {
                    Intent apointemntIntent = new Intent(Doctor_Profile_Activity.this, Patient_Appointment_History_Activity.class);
                    startActivity(apointemntIntent);
                    Doctor_Profile_Activity.this.finish();
                }
            }
        });

        ll_footer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iHome = new Intent(Doctor_Profile_Activity.this, DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so the dashboard opens as the
                // only activity.
                iHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(iHome);
                Doctor_Profile_Activity.this.finish();
            }
        });

        ll_footer_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens this same screen with the same extras and closes the current one, which
                // reloads the profile pages.
                Intent intent = new Intent(Doctor_Profile_Activity.this, Doctor_Profile_Activity.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                Doctor_Profile_Activity.this.finish();
            }
        });

        ll_footer_emr.setVisibility(View.GONE);

        ll_footer_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        Bundle bundle = getIntent().getExtras();

        // Page order must match namesArr and the indexes used elsewhere: 0 personal, 1 practice, 2
        // documents.
        pagerAdapter.addFrag(DoctorPersonalProfileFragment.newInstance(bundle), namesArr.get(0));
        pagerAdapter.addFrag(DoctorPracticeFragment.newInstance(bundle), namesArr.get(1));
        pagerAdapter.addFrag(DoctorDocumentFragment.newInstance(bundle), namesArr.get(2));
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sel_pos = position;

                // Restyles every tab. The selected tab gets the bold typeface and its indicator,
                // and the others get the regular face with the indicator hidden. For example,
                // selecting position 1 bolds Practice and clears Personal and Docs.
                for (int i = 0; i < namesArr.size(); i++) {

                    // Relies on each tab already holding the custom view set in initViews.
                    View vCustomTabview = tabs.getTabAt(i).getCustomView();
                    TextView tv_date = (TextView) vCustomTabview.findViewById(R.id.tv_date);
                    ImageView v_selected = (ImageView) vCustomTabview.findViewById(R.id.v_selected);

                    if (!(i == sel_pos)) {
                        tv_date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.text_typeface)));
                        v_selected.setVisibility(View.GONE);
                    } else {
                        tv_date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                        v_selected.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With three pages and a limit of 3, no page is dropped when off screen. All three
        // fragments therefore stay alive for edit mode and saving, which touch all of them.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Builds the tab titles, the toolbar title and the pager, then replaces each tab's default
     * look with the item_tab layout.
     */
    public void initViews() {
        namesArr = new ArrayList<>();
        namesArr.add("Personal");
        namesArr.add("Practice");
        namesArr.add("Docs");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.doctor_profile));
        // Applies the bold font over the whole title, from index 0 to its length.
        SS.setSpan(new CustomTypefaceSpan("", font), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setupViewPager(viewpager);
        // Creates the tabs from the adapter's pages. The custom-view loop below must come after
        // this call so that getTabAt(i) finds them.
        tabs.setupWithViewPager(viewpager);

        apiService = new ApiService(this, this);

        for (int i = 0; i < namesArr.size(); i++) {
            View vCustomTabview = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
            TextView tv_date = (TextView) vCustomTabview.findViewById(R.id.tv_date);
            tv_date.setText(namesArr.get(i));

            ImageView v_selected = (ImageView) vCustomTabview.findViewById(R.id.v_selected);

            tabs.getTabAt(i).setCustomView(vCustomTabview);

            // Only the first tab starts bold with its indicator, matching page 0 shown on open.
            // Later changes go through the page listener.
            if (i == 0) {
                tv_date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                v_selected.setVisibility(View.VISIBLE);
            }
        }

        btn_sign_up.setOnClickListener(this);
        // The save button stays hidden until the edit action is chosen.
        btn_sign_up.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both up and back lead to the dashboard and close this screen.
        if (item.getItemId() == android.R.id.home) {
            goToScreen(DashboardActivity.class);
            finish();
        } else if (item.getItemId() == R.id.action_edit) {
            // Hides the edit action so it cannot be picked again, unlocks the fields on all three
            // pages and shows the save button.
            menuEdit.setVisible(false);
            DoctorPersonalProfileFragment.getInstance().enableFields();
            DoctorDocumentFragment.getInstance().enableFields();
            DoctorPracticeFragment.getInstance().enableFields();
            btn_sign_up.setVisibility(View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToScreen(DashboardActivity.class);
        finish();
    }

    /**
     * Passes a spinner choice to the page on screen only when it is the personal page. The other
     * pages ignore it.
     */
    public void notifySpinnerData(String selected_item) {
        Fragment frag = pagerAdapter.getItem(sel_pos);
        if (frag instanceof DoctorPersonalProfileFragment) {
            ((DoctorPersonalProfileFragment) frag).notifySpinnerData(selected_item);
        } else if (frag instanceof DoctorDocumentFragment) {

        } else if (frag instanceof DoctorPracticeFragment) {

        }
    }


    @Override
    public void onClick(View v) {
        if (v == btn_sign_up) {
            // Validation runs personal first, then practice. The first page that fails is brought
            // on screen (0 or 1) and nothing is sent. The document page is not validated here.
            if (DoctorPersonalProfileFragment.getInstance().validate()) {
                if (DoctorPracticeFragment.getInstance().validate()) {
                    DoctorProfile signUpData = new DoctorProfile();
                    // Data is an inner class, so it is created through the outer DoctorProfile
                    // instance.
                    DoctorProfile.Data data = signUpData.new Data();
                    data.setPersonal(DoctorPersonalProfileFragment.getInstance().setPersonalData());
                    data.setPractices(DoctorPracticeFragment.getInstance().setPraticeData());
                    signUpData.setData(data);

                    // Without a network, the request is skipped and no progress dialog is shown.
                    if (Common.isNetworkAvailable(this)) {
                        callupdateProfile(signUpData.getData(), VMCareSettings.getLoggedInUserID(), VMCareSettings.getJWTToken(), DoctorPersonalProfileFragment.getInstance().mPicturePath,
                                DoctorDocumentFragment.getInstance().mPictureregPath, DoctorDocumentFragment.getInstance().mPictureqaliPath, DoctorDocumentFragment.getInstance().mPicturephotoPath);
                    } else {
                        SnackBarHelper.showSnackBarWithoutAction(rl_main, getResources().getString(R.string.no_internet_connection_available));
                    }
                } else {
                    viewpager.setCurrentItem(1);
                }
            } else {
                viewpager.setCurrentItem(0);
            }
        }
    }

    public void callupdateProfile(DoctorProfile.Data profData, String loggedInUserID, String token,
                                  String mPicturePath, String mPictureregPath, String mPictureqaliPath, String mPicturephotoPath) {
        // The progress dialog opened here stays up through the chained sign-in on success.
        // onSuccess and onFailure close it.
        Common.showProgressDialog(this);
        hit_index = 1;
        apiService.callpostDoctorProfile(mPicturePath, mPictureregPath, mPictureqaliPath, mPicturephotoPath, loggedInUserID, token, profData);
    }

    /**
     * Signs in again with the stored email and password so the fresh reply can overwrite the saved
     * login details after a profile update.
     */
    public void callLogin() {
        SignInData signInData = new SignInData();
        signInData.setEmail(VMCareSettings.getLoggedInUserEmail());
        signInData.setPassword(VMCareSettings.getLoggedInPassword());
        hit_index = 2;
        apiService.callLogin(signInData);
    }

    @Override
    public void onSuccess(Response response) {
        if (response != null) {
            if (hit_index == 1) {
                DoctorProfileResponse docProfileResponse = (DoctorProfileResponse) response.body();
                // Status 603 ends the session. A dialog that cannot be cancelled waits for OK,
                // which overwrites the saved login details with empty values and 0, opens sign-in
                // on a cleared task and disconnects the shared socket.
                if (docProfileResponse.getStatusCode() == 603) {
                    Common.dismissDialog();
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setTitle("Alert..!")
                            .setMessage("Oops you have logged out..!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VMCareSettings.saveLoginDetails("", "", "", "", "", "", "", 0, "", "");
                                    Intent intent = new Intent(Doctor_Profile_Activity.this, Sign_in_Activity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    VMApplication.mSocket.disconnect();
                                    dialog.cancel();

                                }
                            }).show();
                } else {
                    // On 200 the dialog is left open and the sign-in is chained. Its reply then
                    // shows successMsg.
                    if (docProfileResponse.getStatusCode() == 200) {
                        successMsg = docProfileResponse.getMessage();
                        callLogin();
                    } else {
                        Common.dismissDialog();
                        SnackBarHelper.showSnackBar(rl_main, docProfileResponse.getMessage());
                    }
                }
            } else if (hit_index == 2) {
                // Reached only after a successful update. The success message and dashboard link
                // appear even if this sign-in does not return 200.
                Common.dismissDialog();
                SignInResponse signInResponse = (SignInResponse) response.body();
                if (signInResponse.getStatusCode() == 200) {
                    // Saves the reply's user ID, token, type, email, name, picture, status and
                    // phone, reusing the stored password.
                    VMCareSettings.saveLoginDetails(signInResponse.getData().getUserID(), signInResponse.getData().getJWT(), signInResponse.getData().getuserType(), signInResponse.getData().getuseremail(),
                            signInResponse.getData().getUsername().getfirstname(), signInResponse.getData().getUsername().getLastname(), signInResponse.getData().getprofilepic(), signInResponse.getData().getprofilestatus(),
                            VMCareSettings.getLoggedInPassword(), signInResponse.getData().getUserPhoneNumber());
                }
                SnackBarHelper.showSnackBarWithAction(rl_main, successMsg, this, DashboardActivity.class, null, null);
            }
        } else {
            // A null response in either step shows the profile-update error.
            Common.dismissDialog();
            SnackBarHelper.showSnackBar(rl_main, "Error in updating doctor profile");
        }
    }

    @Override
    public void onFailure(String message) {
        // Covers failure of either request and closes the dialog left open by callupdateProfile.
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main, message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);

        // Keeps the edit item for onOptionsItemSelected. menuEdit stays null until this runs.
        this.mainMenu = menu;
        MenuItem item = menu.findItem(R.id.action_edit);
        this.menuEdit = item;

        return super.onCreateOptionsMenu(menu);
    }
}

/*
 * Runs the registration screen: a ViewPager holds a Patient and a Doctor sign-up fragment, with
 * custom tabs above them and one shared sign-up button. sel_pos follows the visible page, and both
 * the button and notifySpinnerData use it to choose which fragment's form to act on. A valid form
 * is turned into SignupData and sent through ApiService. The reply's message is shown with an
 * action that leads to Sign_in_Activity.
 */
package com.zalvizo.vmcare.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.CustomTypefaceSpan;
import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.adapters.PagerAdapter;
import com.zalvizo.vmcare.fragments.DoctorSignUpFragment;
import com.zalvizo.vmcare.fragments.HospitalSignUpFragment;
import com.zalvizo.vmcare.fragments.PatientSignUpFragment;
import com.zalvizo.vmcare.helper.Common;
import com.zalvizo.vmcare.helper.SnackBarHelper;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.SignupData;
import com.zalvizo.vmcare.models.SignupResponse;
import com.zalvizo.vmcare.network.ApiService;

import java.util.ArrayList;

import retrofit2.Response;

public class Sign_up_Activity extends VMBaseActivity implements View.OnClickListener, BusinessListener {

    TabLayout tabs;
    ViewPager viewpager;
    PagerAdapter pagerAdapter;
    /**
     * The tab titles. initViews refills this list before setupViewPager reads entries 0 and 1, so
     * the order of those calls matters.
     */
    ArrayList<String> namesArr = new ArrayList<>();
    /**
     * Index of the selected page. It starts at 0 to match the first page, and onPageSelected keeps
     * it up to date.
     */
    int sel_pos=0;
    Button btn_sign_up;
    RelativeLayout rl_main;
    ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);
        initViews();
    }


    /**
     * Adds the Patient fragment first and the Doctor fragment second, so page 0 is Patient and
     * page 1 is Doctor. The titles are taken from namesArr by the same indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFrag(new PatientSignUpFragment(), namesArr.get(0));
        pagerAdapter.addFrag(new DoctorSignUpFragment(), namesArr.get(1));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is restyled on each change, so exactly one tab is bold with its
                // indicator shown. For example, selecting page 1 makes the Doctor tab bold and
                // visible and sets the Patient tab to the regular font with its indicator gone.
                sel_pos = position;

                for (int i = 0; i < namesArr.size(); i++) {
                    // This relies on initViews having installed a custom view on every tab.
                    // Without it, getCustomView returns null and the findViewById calls fail.
                    View selectedView = tabs.getTabAt(i).getCustomView();

                    TextView tv = (TextView) selectedView.findViewById(R.id.tv_date);

                    ImageView selected_view = (ImageView) selectedView.findViewById(R.id.v_selected);
                    if (i != sel_pos) {

                        tv.setTypeface(Typeface.createFromAsset(getAssets(),
                                "fonts/" + getResources().getString(R.string.text_typeface)));
                        selected_view.setVisibility(View.GONE);
                    } else {
                        tv.setTypeface(Typeface.createFromAsset(getAssets(),
                                "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                        selected_view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The limit is 2 for two pages, so both fragments stay alive while the user switches
        // between them and their typed-in input is kept.
        viewPager.setOffscreenPageLimit(namesArr.size());
    }

    public void initViews() {


        namesArr = new ArrayList<>();
        namesArr.add("Patient");
        namesArr.add("Doctor");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.semi_bold_text_typeface));
        SpannableStringBuilder SS = new SpannableStringBuilder(getString(R.string.sign_up));
        SS.setSpan(new CustomTypefaceSpan("", font), 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(SS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The adapter has to be set before setupWithViewPager, because that call creates the tabs
        // from the adapter's pages. The loop below then calls getTabAt on those tabs.
        setupViewPager(viewpager);
        tabs.setupWithViewPager(viewpager);

        for (int i = 0; i < namesArr.size(); i++) {
            // Each tab gets its own inflated item_tab view with the title text. Only tab 0 is
            // bolded and marked here; the other tabs keep the layout's defaults until the first
            // page change restyles them.
            View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
            TextView tab_name = (TextView) view.findViewById(R.id.tv_date);
            tab_name.setText(namesArr.get(i));
            ImageView selected_view = (ImageView) view.findViewById(R.id.v_selected);

            tabs.getTabAt(i).setCustomView(view);
            if (i == 0) {
                tab_name.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/" + getResources().getString(R.string.bold_text_typeface)));
                selected_view.setVisibility(View.VISIBLE);
            }
        }

        btn_sign_up.setOnClickListener(this);
        // apiService is created last, after the listener is attached. A click that arrives before
        // this line would find it null.
        apiService=new ApiService(Sign_up_Activity.this,this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Forwards the chosen state name to whichever fragment sits at sel_pos, judged by its type.
     * The hospital type is matched but does nothing.
     */
    public void notifySpinnerData(String state_name) {
        Fragment fragment = pagerAdapter.getItem(sel_pos);
        if (fragment instanceof PatientSignUpFragment) {
            ((PatientSignUpFragment) fragment).notifySpinnerData(state_name);
        } else if (fragment instanceof HospitalSignUpFragment) {

        } else if (fragment instanceof DoctorSignUpFragment) {
            ((DoctorSignUpFragment) fragment).notifySpinnerData(state_name);
        }
    }

    public void callRegister(SignupData signupData){
        Common.showProgressDialog(this);
        apiService.callRegister(signupData);
    }

    @Override
    public void onSuccess(Response response) {
        // The dialog is dismissed first, so it closes on both the null and the non-null path.
        Common.dismissDialog();
        if(response!=null){
            SignupResponse signupResponse=(SignupResponse)response.body();
            // Whatever message the server returns, the snackbar's action leads to
            // Sign_in_Activity.
            SnackBarHelper.showSnackBarWithAction(rl_main,signupResponse.getMessage(),Sign_up_Activity.this, Sign_in_Activity.class, null, null);
        }else{
            SnackBarHelper.showSnackBar(rl_main,  "Error in registering user");
        }
    }

    @Override
    public void onFailure(String message) {
        Common.dismissDialog();
        SnackBarHelper.showSnackBar(rl_main,  message);
    }

    @Override
    public void onClick(View view) {
        if(view==btn_sign_up){
            // The page type decides which form is submitted. Validation and data building go
            // through each fragment class's static getInstance(), not through the fragment object
            // returned by the adapter.
            Fragment fragment = pagerAdapter.getItem(sel_pos);
            if (fragment instanceof PatientSignUpFragment) {
                if(PatientSignUpFragment.getInstance().validate()) {
                    SignupData signupData=PatientSignUpFragment.getInstance().setSignupData();
                    // Without a network the form is validated but nothing is sent, and no progress
                    // dialog is shown.
                    if(Common.isNetworkAvailable(Sign_up_Activity.this)) {
                        callRegister(signupData);
                    }else{
                        SnackBarHelper.showSnackBarWithoutAction(rl_main,getResources().getString(R.string.no_internet_connection_available));
                    }
                }
            } else if (fragment instanceof HospitalSignUpFragment) {
                if(HospitalSignUpFragment.getInstance().validate()) {
                    SignupData signupData=HospitalSignUpFragment.getInstance().setSignupData();
                    if(Common.isNetworkAvailable(Sign_up_Activity.this)) {
                        callRegister(signupData);
                    }else{
                        SnackBarHelper.showSnackBarWithoutAction(rl_main,getResources().getString(R.string.no_internet_connection_available));
                    }
                }
            } else if (fragment instanceof DoctorSignUpFragment) {
                if(DoctorSignUpFragment.getInstance().validate()) {
                    SignupData signupData=DoctorSignUpFragment.getInstance().setSignupData();
                    if(Common.isNetworkAvailable(Sign_up_Activity.this)) {
                        callRegister(signupData);
                    }else{
                        SnackBarHelper.showSnackBarWithoutAction(rl_main,getResources().getString(R.string.no_internet_connection_available));
                    }
                }
            }
        }
    }
}

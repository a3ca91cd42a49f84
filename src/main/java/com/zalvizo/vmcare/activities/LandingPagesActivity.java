/*
 * Runs a three-page intro pager with three dot indicators and a sign-in image. MyPagerAdapter
 * supplies the pages, and the page-change listener recolors the dots as the pager scrolls. Tapping
 * the image stores 1 under the "Started" key, then moves on to Talk_Visit_Doc_Activity.
 */
package com.zalvizo.vmcare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.fragments.LandingPage1;
import com.zalvizo.vmcare.fragments.LandingPage2;
import com.zalvizo.vmcare.fragments.LandingPage3;
import com.zalvizo.vmcare.utils.VMCareSettings;

public class LandingPagesActivity extends FragmentActivity {

    ViewPager view_pager;
    RelativeLayout ll_dots;
    TextView tv_round_1, tv_round_2, tv_round_3;
    ImageView iv_sign_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        // Binding must happen before initViews, because the listeners below are attached to the
        // bound views.
        ButterKnife.bind(this);
        initViews();
    }

    public void initViews() {
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(myPagerAdapter);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the index of the leftmost page on screen. Dragging from page 0
                // toward page 1 keeps dot 1 white until page 1 settles at offset 0, while dragging
                // back from page 1 makes position 0 at once. Exactly one dot is white for
                // positions 0 to 2, which are the only ones the count of 3 allows.
                if (position == 0) {
                    tv_round_1.setBackgroundResource(R.drawable.white_round_background);
                    tv_round_2.setBackgroundResource(R.drawable.gray_round_background);
                    tv_round_3.setBackgroundResource(R.drawable.gray_round_background);
                } else if (position == 1) {
                    tv_round_1.setBackgroundResource(R.drawable.gray_round_background);
                    tv_round_2.setBackgroundResource(R.drawable.white_round_background);
                    tv_round_3.setBackgroundResource(R.drawable.gray_round_background);
                } else if (position == 2) {
                    tv_round_1.setBackgroundResource(R.drawable.gray_round_background);
                    tv_round_2.setBackgroundResource(R.drawable.gray_round_background);
                    tv_round_3.setBackgroundResource(R.drawable.white_round_background);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        iv_sign_in.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for all events keeps ACTION_UP coming to this view, so the action
                // runs once per tap, on release.
                if (v == iv_sign_in && event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag is written before leaving. finish then removes the intro from the
                    // back stack, so Back from the next screen does not return here.
                    VMCareSettings.setKeyValue(LandingPagesActivity.this, "Started", 1);
                    Intent intent = new Intent(LandingPagesActivity.this, Talk_Visit_Doc_Activity.class);
                    startActivity(intent);
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter looks for an existing fragment in the manager first, so getItem
         * runs only when a position has no fragment yet.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the three cases in getItem and the three dots. Raising it alone would
            // yield null pages and no dot highlight for the new positions.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    return new LandingPage1();
                case 1:
                    return new LandingPage2();
                case 2:
                    return new LandingPage3();
            }
            // Reached only for positions outside 0 to 2, which the count of 3 rules out.
            return fragment;
        }
    }
}

/*
 * Entry screen for users without a stored login. It offers sign in, sign up, and booking an
 * appointment without an account. The view fields are filled by ButterKnife.bind through the
 * generated binding class, so initViews must run after bind, or the listeners are set on null
 * fields. The two RelativeLayout fields are bound but get no click handling here.
 */
package com.zalvizo.vmcare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvizo.vmcare.R;
import com.zalvizo.vmcare.VMBaseActivity;
import com.zalvizo.vmcare.utils.VMCareSettings;

public class Talk_Visit_Doc_Activity extends VMBaseActivity {
  TextView tv_login;
  TextView tv_signup;
  ImageView iv_book_appoint;
  RelativeLayout rl_talk_doc;
  RelativeLayout rl_visit_doc;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_visit_talk_doctor);
    ButterKnife.bind(this);
    initViews();
  }

  public void initViews() {
    tv_login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stores navigation value 0 before opening sign-in; the sign-up path below stores nothing.
        VMCareSettings.saveNavigation(0);
        goToScreen(Sign_in_Activity.class);
      }
    });
    tv_signup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Talk_Visit_Doc_Activity.this, Sign_up_Activity.class);
        startActivity(intent);
      }
    });

    iv_book_appoint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clears any previously chosen time, date and consultation type, so the search-and-book
        // flow starts with no selection.
        VMCareSettings.saveSelectedTimeDate(null, null, null);
        VMCareSettings.saveSelectedConsultationType(null);
        goToScreen(Search_Loc_Spec_Activity.class);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed already finishes a plain activity; the extra finish() call adds no
    // effect beyond that.
    super.onBackPressed();
    finish();
  }
}

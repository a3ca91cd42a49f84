/*
 * Connects the bound fields of a Patient_Profile_Activity to views under a root view by id, and
 * clears them again. The constructor fills every field, and unbind sets each one back to null.
 */
package com.zalvizo.vmcare.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Patient_Profile_Activity_ViewBinding<T extends Patient_Profile_Activity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the bindings have already
   * been released.
   */
  protected T target;

  /**
   * Each lookup fails with an exception if its id is missing under source or the view is not of
   * the stated class, so the layout must contain all nine views.
   */
  public Patient_Profile_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.btn_sign_up = Utils.findRequiredViewAsType(source, R.id.btn_sign_up, "field 'btn_sign_up'", Button.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.ll_footer_calendar = Utils.findRequiredViewAsType(source, R.id.ll_footer_calendar, "field 'll_footer_calendar'", LinearLayout.class);
    target.ll_footer_profile = Utils.findRequiredViewAsType(source, R.id.ll_footer_profile, "field 'll_footer_profile'", LinearLayout.class);
    target.ll_footer_home = Utils.findRequiredViewAsType(source, R.id.ll_footer_home, "field 'll_footer_home'", LinearLayout.class);
    target.ll_footer_emr = Utils.findRequiredViewAsType(source, R.id.ll_footer_emr, "field 'll_footer_emr'", LinearLayout.class);
    target.ll_footer_help = Utils.findRequiredViewAsType(source, R.id.ll_footer_help, "field 'll_footer_help'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws instead of clearing anything
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs = null;
    target.viewpager = null;
    target.btn_sign_up = null;
    target.rl_main = null;
    target.ll_footer_calendar = null;
    target.ll_footer_profile = null;
    target.ll_footer_home = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;

    // Dropping target last lets the next unbind call detect that the fields were already cleared.
    this.target = null;
  }
}

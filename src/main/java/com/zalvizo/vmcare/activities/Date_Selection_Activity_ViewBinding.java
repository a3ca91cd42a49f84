/*
 * Butter Knife view binding for Date_Selection_Activity. The constructor looks up each view under
 * source and writes it straight into the activity's package-visible fields, so those fields can be
 * used only after binding has run. Utils.findRequiredViewAsType fails with an error naming the
 * quoted field when a view is missing or has another type, so a layout change that drops or
 * retypes one of these ids breaks binding for the whole screen. unbind reverses the constructor
 * field by field and then drops its own reference, which makes a second call throw.
 */
package com.zalvizo.vmcare.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

/**
 * Binds the date selection screen's view fields by id (each id equals its field name) and clears
 * them again on unbind. Every view is required.
 */
public class Date_Selection_Activity_ViewBinding<T extends Date_Selection_Activity> implements Unbinder {
  /**
   * The bound activity. It is set to null once unbind has run, and that null is how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * source is the root view that every id is looked up under. Any field added here needs a
   * matching null in unbind, or the view stays referenced after unbinding.
   */
  public Date_Selection_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    // footer is found as a plain View with no cast, so a view of any type with this id satisfies
    // the lookup.
    target.footer = Utils.findRequiredView(source, R.id.footer, "field 'footer'");
    target.ll_consul_types = Utils.findRequiredViewAsType(source, R.id.ll_consul_types, "field 'll_consul_types'", LinearLayout.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.ll_footer_calendar = Utils.findRequiredViewAsType(source, R.id.ll_footer_calendar, "field 'll_footer_calendar'", LinearLayout.class);
    target.ll_footer_home = Utils.findRequiredViewAsType(source, R.id.ll_footer_home, "field 'll_footer_home'", LinearLayout.class);
    target.ll_footer_profile = Utils.findRequiredViewAsType(source, R.id.ll_footer_profile, "field 'll_footer_profile'", LinearLayout.class);
    target.ll_footer_emr = Utils.findRequiredViewAsType(source, R.id.ll_footer_emr, "field 'll_footer_emr'", LinearLayout.class);
    target.ll_footer_help = Utils.findRequiredViewAsType(source, R.id.ll_footer_help, "field 'll_footer_help'", LinearLayout.class);
    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_personal_visit = Utils.findRequiredViewAsType(source, R.id.iv_personal_visit, "field 'iv_personal_visit'", ImageView.class);
    target.iv_phone_app = Utils.findRequiredViewAsType(source, R.id.iv_phone_app, "field 'iv_phone_app'", ImageView.class);
    target.iv_video_app = Utils.findRequiredViewAsType(source, R.id.iv_video_app, "field 'iv_video_app'", ImageView.class);
    target.tv_doc_name = Utils.findRequiredViewAsType(source, R.id.tv_doc_name, "field 'tv_doc_name'", TextView.class);
    target.tv_degree = Utils.findRequiredViewAsType(source, R.id.tv_degree, "field 'tv_degree'", TextView.class);
    target.tv_specialty = Utils.findRequiredViewAsType(source, R.id.tv_specialty, "field 'tv_specialty'", TextView.class);
    target.tv_hos_name = Utils.findRequiredViewAsType(source, R.id.tv_hos_name, "field 'tv_hos_name'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tv_fee'", TextView.class);
    target.tv_select_date = Utils.findRequiredViewAsType(source, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: the target reference is cleared at the end, so any later
    // call sees null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the activity's references to the views, so they can be collected
    // even while the activity object itself is still referenced.
    target.toolbar = null;
    target.tabs = null;
    target.footer = null;
    target.ll_consul_types = null;
    target.rl_main = null;
    target.ll_footer_calendar = null;
    target.ll_footer_home = null;
    target.ll_footer_profile = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;
    target.iv_profile_pic = null;
    target.iv_left = null;
    target.iv_right = null;
    target.iv_personal_visit = null;
    target.iv_phone_app = null;
    target.iv_video_app = null;
    target.tv_doc_name = null;
    target.tv_degree = null;
    target.tv_specialty = null;
    target.tv_hos_name = null;
    target.tv_address = null;
    target.tv_fee = null;
    target.tv_select_date = null;
    target.viewpager = null;

    // Clearing the reference last marks this binding as used up.
    this.target = null;
  }
}

/*
 * Binds a Payment_Activity's fields to views under a root view by id, covering doctor and
 * appointment details, the payment buttons, the consultation-type icons and the footer bar. The
 * constructor fills every field from source, and unbind later sets each one back to null and
 * releases the target. Any later unbind call throws, because the target reference is cleared at
 * the end.
 */
package com.zalvizo.vmcare.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Payment_Activity_ViewBinding<T extends Payment_Activity> implements Unbinder {
  /**
   * Points at the activity whose fields are filled. It is null once unbind has run, and unbind
   * uses that null to reject a repeated call.
   */
  protected T target;

  /**
   * Each required lookup throws if its id is missing under source or, for typed lookups, if the
   * view is not of the requested class. The layout passed in as source must therefore contain
   * every id listed here.
   */
  public Payment_Activity_ViewBinding(T target, View source) {
    this.target = target;

    // The name field, in the third argument of each lookup, appears in the exception message when
    // that lookup fails.
    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.tv_doc_name = Utils.findRequiredViewAsType(source, R.id.tv_doc_name, "field 'tv_doc_name'", TextView.class);
    target.tv_degree = Utils.findRequiredViewAsType(source, R.id.tv_degree, "field 'tv_degree'", TextView.class);
    target.tv_specialty = Utils.findRequiredViewAsType(source, R.id.tv_specialty, "field 'tv_specialty'", TextView.class);
    target.tv_hos_name = Utils.findRequiredViewAsType(source, R.id.tv_hos_name, "field 'tv_hos_name'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_appoint_date_time = Utils.findRequiredViewAsType(source, R.id.tv_appoint_date_time, "field 'tv_appoint_date_time'", TextView.class);
    target.btn_make_payment = Utils.findRequiredViewAsType(source, R.id.btn_make_payment, "field 'btn_make_payment'", Button.class);
    target.btn_dashbrd = Utils.findRequiredViewAsType(source, R.id.btn_dashbrd, "field 'btn_dashbrd'", Button.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    target.tv_appoint_id = Utils.findRequiredViewAsType(source, R.id.tv_appoint_id, "field 'tv_appoint_id'", TextView.class);
    target.rl_payment_conf = Utils.findRequiredViewAsType(source, R.id.rl_payment_conf, "field 'rl_payment_conf'", RelativeLayout.class);
    target.tv_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tv_fee'", TextView.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.iv_phone_app = Utils.findRequiredViewAsType(source, R.id.iv_phone_app, "field 'iv_phone_app'", ImageView.class);
    target.iv_video_app = Utils.findRequiredViewAsType(source, R.id.iv_video_app, "field 'iv_video_app'", ImageView.class);
    target.iv_personal_visit = Utils.findRequiredViewAsType(source, R.id.iv_personal_visit, "field 'iv_personal_visit'", ImageView.class);
    target.ll_consul_types = Utils.findRequiredViewAsType(source, R.id.ll_consul_types, "field 'll_consul_types'", LinearLayout.class);
    // The footer is looked up without a type check and stored as a plain View, unlike every other
    // field here, which is cast to a specific widget class.
    target.footer = Utils.findRequiredView(source, R.id.footer, "field 'footer'");
    // The five footer entries are bound separately from the footer container, so each can get its
    // own click listener.
    target.ll_footer_calendar = Utils.findRequiredViewAsType(source, R.id.ll_footer_calendar, "field 'll_footer_calendar'", LinearLayout.class);
    target.ll_footer_profile = Utils.findRequiredViewAsType(source, R.id.ll_footer_profile, "field 'll_footer_profile'", LinearLayout.class);
    target.ll_footer_home = Utils.findRequiredViewAsType(source, R.id.ll_footer_home, "field 'll_footer_home'", LinearLayout.class);
    target.ll_footer_emr = Utils.findRequiredViewAsType(source, R.id.ll_footer_emr, "field 'll_footer_emr'", LinearLayout.class);
    target.ll_footer_help = Utils.findRequiredViewAsType(source, R.id.ll_footer_help, "field 'll_footer_help'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws when the bindings are already cleared, so this method clears the fields at most once
    // for each binding object.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field that the constructor set is nulled here, in the same order, so the activity
    // holds none of these views afterwards.
    target.iv_profile_pic = null;
    target.tv_doc_name = null;
    target.tv_degree = null;
    target.tv_specialty = null;
    target.tv_hos_name = null;
    target.tv_address = null;
    target.tv_appoint_date_time = null;
    target.btn_make_payment = null;
    target.btn_dashbrd = null;
    target.tv_message = null;
    target.tv_appoint_id = null;
    target.rl_payment_conf = null;
    target.tv_fee = null;
    target.rl_main = null;
    target.iv_phone_app = null;
    target.iv_video_app = null;
    target.iv_personal_visit = null;
    target.ll_consul_types = null;
    target.footer = null;
    target.ll_footer_calendar = null;
    target.ll_footer_profile = null;
    target.ll_footer_home = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;

    // Cleared last, after all the fields, so a repeated call fails the null check above.
    this.target = null;
  }
}

/*
 * Copies the twelve views the payment history activity uses from a view hierarchy into its
 * package-visible fields, and clears them again on unbind. The construction ties one instance to
 * one activity.
 */
package com.zalvizo.vmcare.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Patient_Payment_History_Activity_ViewBinding<T extends Patient_Payment_History_Activity> implements Unbinder {
  protected T target;

  /**
   * Each lookup uses findRequiredViewAsType with the field name in a description string. That
   * string names the field in the failure raised when an id is missing or the view has the wrong
   * type, so construction stops at the first bad view.
   */
  public Patient_Payment_History_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.et_from_date = Utils.findRequiredViewAsType(source, R.id.et_from_date, "field 'et_from_date'", EditText.class);
    target.et_to_date = Utils.findRequiredViewAsType(source, R.id.et_to_date, "field 'et_to_date'", EditText.class);
    target.btn_view_app = Utils.findRequiredViewAsType(source, R.id.btn_view_app, "field 'btn_view_app'", Button.class);
    target.tv_no_records = Utils.findRequiredViewAsType(source, R.id.tv_no_records, "field 'tv_no_records'", TextView.class);
    target.rv_appoint_hist = Utils.findRequiredViewAsType(source, R.id.rv_appoint_hist, "field 'rv_appoint_hist'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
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
    // target is set to null at the end of unbind, so a second call reaches this check and throws
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every bound field so the activity no longer holds references to the views after
    // unbinding.
    target.et_from_date = null;
    target.et_to_date = null;
    target.btn_view_app = null;
    target.tv_no_records = null;
    target.rv_appoint_hist = null;
    target.toolbar = null;
    target.rl_main = null;
    target.ll_footer_calendar = null;
    target.ll_footer_profile = null;
    target.ll_footer_home = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;

    this.target = null;
  }
}

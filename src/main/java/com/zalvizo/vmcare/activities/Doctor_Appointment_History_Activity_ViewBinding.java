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

/**
 * Binds the doctor history screen's views to the activity's fields. Each view is required, so the layout
 * must contain every id with the stated type.
 */
public class Doctor_Appointment_History_Activity_ViewBinding<T extends Doctor_Appointment_History_Activity> implements Unbinder {
  protected T target;

  public Doctor_Appointment_History_Activity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.et_from_date = Utils.findRequiredViewAsType(source, R.id.et_from_date, "field 'et_from_date'", EditText.class);
    target.et_to_date = Utils.findRequiredViewAsType(source, R.id.et_to_date, "field 'et_to_date'", EditText.class);
    target.btn_view_app = Utils.findRequiredViewAsType(source, R.id.btn_view_app, "field 'btn_view_app'", Button.class);
    target.tv_no_records = Utils.findRequiredViewAsType(source, R.id.tv_no_records, "field 'tv_no_records'", TextView.class);
    target.rv_appoint_hist = Utils.findRequiredViewAsType(source, R.id.rv_appoint_hist, "field 'rv_appoint_hist'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    // sp_con_type is looked up as an EditText, so the layout's view with this id must be one.
    target.sp_con_type = Utils.findRequiredViewAsType(source, R.id.sp_con_type, "field 'sp_con_type'", EditText.class);
    target.ll_footer_calendar = Utils.findRequiredViewAsType(source, R.id.ll_footer_calendar, "field 'll_footer_calendar'", LinearLayout.class);
    target.ll_footer_profile = Utils.findRequiredViewAsType(source, R.id.ll_footer_profile, "field 'll_footer_profile'", LinearLayout.class);
    target.ll_footer_home = Utils.findRequiredViewAsType(source, R.id.ll_footer_home, "field 'll_footer_home'", LinearLayout.class);
    target.ll_footer_emr = Utils.findRequiredViewAsType(source, R.id.ll_footer_emr, "field 'll_footer_emr'", LinearLayout.class);
    target.ll_footer_help = Utils.findRequiredViewAsType(source, R.id.ll_footer_help, "field 'll_footer_help'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field stops the activity from holding on to the views after the layout is torn
    // down.
    target.et_from_date = null;
    target.et_to_date = null;
    target.btn_view_app = null;
    target.tv_no_records = null;
    target.rv_appoint_hist = null;
    target.toolbar = null;
    target.rl_main = null;
    target.sp_con_type = null;
    target.ll_footer_calendar = null;
    target.ll_footer_profile = null;
    target.ll_footer_home = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;

    // Clearing target marks this binding as used, which makes the guard above fire on a repeat
    // call.
    this.target = null;
  }
}

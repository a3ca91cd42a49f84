/*
 * Connects the activity's view fields to views in the inflated layout and later disconnects them.
 * The constructor looks up each id under source and casts it to the field's type, failing when a
 * view is missing or of the wrong type. unbind clears all fourteen fields and the target
 * reference, so a second call throws instead of acting on a cleared target.
 */
package com.zalvizo.vmcare.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Patient_Appoint_History_Details_Activity_ViewBinding<T extends Patient_Appoint_History_Details_Activity> implements Unbinder {
  /**
   * Becomes null after unbind, and the guard in unbind relies on that to detect a repeat call.
   */
  protected T target;

  public Patient_Appoint_History_Details_Activity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is absent or the view cannot
    // be cast.
    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.et_doc_name = Utils.findRequiredViewAsType(source, R.id.et_doc_name, "field 'et_doc_name'", EditText.class);
    target.et_degreee = Utils.findRequiredViewAsType(source, R.id.et_degreee, "field 'et_degreee'", EditText.class);
    target.et_spec = Utils.findRequiredViewAsType(source, R.id.et_spec, "field 'et_spec'", EditText.class);
    target.et_exp = Utils.findRequiredViewAsType(source, R.id.et_exp, "field 'et_exp'", EditText.class);
    target.et_doc_contact_num = Utils.findRequiredViewAsType(source, R.id.et_doc_contact_num, "field 'et_doc_contact_num'", EditText.class);
    target.et_fee = Utils.findRequiredViewAsType(source, R.id.et_fee, "field 'et_fee'", EditText.class);
    target.et_date = Utils.findRequiredViewAsType(source, R.id.et_date, "field 'et_date'", EditText.class);
    target.et_address_line2 = Utils.findRequiredViewAsType(source, R.id.et_address_line2, "field 'et_address_line2'", EditText.class);
    // sp_city, sp_state and sp_country are looked up as EditText, which matches their declared
    // type in the activity.
    target.sp_city = Utils.findRequiredViewAsType(source, R.id.sp_city, "field 'sp_city'", EditText.class);
    target.sp_state = Utils.findRequiredViewAsType(source, R.id.sp_state, "field 'sp_state'", EditText.class);
    target.et_postal_code = Utils.findRequiredViewAsType(source, R.id.et_postal_code, "field 'et_postal_code'", EditText.class);
    target.sp_country = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'sp_country'", EditText.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping these references lets the views be collected. The activity must not use these
    // fields afterwards, since each is null.
    target.iv_profile_pic = null;
    target.et_doc_name = null;
    target.et_degreee = null;
    target.et_spec = null;
    target.et_exp = null;
    target.et_doc_contact_num = null;
    target.et_fee = null;
    target.et_date = null;
    target.et_address_line2 = null;
    target.sp_city = null;
    target.sp_state = null;
    target.et_postal_code = null;
    target.sp_country = null;
    target.rl_main = null;

    this.target = null;
  }
}

/*
 * Connects the personal-profile fragment's fields to its inflated layout. The constructor finds
 * the picture ImageView, fifteen EditText fields, two untyped views and the root RelativeLayout in
 * source, and assigns each to the fragment. unbind sets all nineteen back to null. The object
 * holds its target from construction until unbind, which may run only once.
 */
package com.zalvizo.vmcare.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class PatientAppointmentPersonalProfileFragment_ViewBinding<T extends PatientAppointmentPersonalProfileFragment> implements Unbinder {
  /**
   * Fragment whose fields are filled. It becomes null after unbind, and that null is how a
   * repeated unbind is detected.
   */
  protected T target;

  public PatientAppointmentPersonalProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Every field that setData writes must be assigned here before onViewCreated runs, since
    // setData uses them without null checks. A missing id or a wrong view type throws during
    // binding instead.
    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.et_first_name = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'et_first_name'", EditText.class);
    target.et_last_name = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'et_last_name'", EditText.class);
    target.et_conatct_num = Utils.findRequiredViewAsType(source, R.id.et_conatct_num, "field 'et_conatct_num'", EditText.class);
    target.et_dob = Utils.findRequiredViewAsType(source, R.id.et_dob, "field 'et_dob'", EditText.class);
    target.sp_blood_group = Utils.findRequiredViewAsType(source, R.id.sp_blood_group, "field 'sp_blood_group'", EditText.class);
    target.sp_martial = Utils.findRequiredViewAsType(source, R.id.sp_martial, "field 'sp_martial'", EditText.class);
    target.sp_height = Utils.findRequiredViewAsType(source, R.id.sp_height, "field 'sp_height'", EditText.class);
    target.sp_weight = Utils.findRequiredViewAsType(source, R.id.sp_weight, "field 'sp_weight'", EditText.class);
    target.et_emer_contact_numb = Utils.findRequiredViewAsType(source, R.id.et_emer_contact_numb, "field 'et_emer_contact_numb'", EditText.class);
    target.et_address_line2 = Utils.findRequiredViewAsType(source, R.id.et_address_line2, "field 'et_address_line2'", EditText.class);
    target.sp_city = Utils.findRequiredViewAsType(source, R.id.sp_city, "field 'sp_city'", EditText.class);
    target.sp_state = Utils.findRequiredViewAsType(source, R.id.sp_state, "field 'sp_state'", EditText.class);
    // view8 and view18 are looked up without a type check, so a view of any class with that id is
    // accepted.
    target.view8 = Utils.findRequiredView(source, R.id.view8, "field 'view8'");
    target.et_postal_code = Utils.findRequiredViewAsType(source, R.id.et_postal_code, "field 'et_postal_code'", EditText.class);
    target.view18 = Utils.findRequiredView(source, R.id.view18, "field 'view18'");
    target.sp_country = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'sp_country'", EditText.class);
    target.sp_gender = Utils.findRequiredViewAsType(source, R.id.sp_gender, "field 'sp_gender'", EditText.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    

    target.iv_profile_pic = null;
    target.et_first_name = null;
    target.et_last_name = null;
    target.et_conatct_num = null;
    target.et_dob = null;
    target.sp_blood_group = null;
    target.sp_martial = null;
    target.sp_height = null;
    target.sp_weight = null;
    target.et_emer_contact_numb = null;
    target.et_address_line2 = null;
    target.sp_city = null;
    target.sp_state = null;
    target.view8 = null;
    target.et_postal_code = null;
    target.view18 = null;
    target.sp_country = null;
    target.sp_gender = null;
    target.rl_main = null;

    // Clearing the reference releases the fragment and makes any later unbind call throw.
    this.target = null;
  }
}

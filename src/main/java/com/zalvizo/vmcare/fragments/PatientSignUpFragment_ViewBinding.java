/*
 * Looks up the views of a patient sign-up form inside a given root view by resource id, assigns
 * each one to the matching field of the target fragment, and later clears them. The constructor
 * binds all twenty fields at once, and unbind nulls the same twenty fields and then drops the
 * target. unbind can succeed only once per binding instance; a second call throws because the
 * target reference is already gone.
 */
package com.zalvizo.vmcare.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class PatientSignUpFragment_ViewBinding<T extends PatientSignUpFragment> implements Unbinder {
  /**
   * Stays non-null from construction until unbind; null is the marker that unbind checks to detect
   * bindings that were already cleared.
   */
  protected T target;

  /**
   * Each lookup requires the id to exist under source with a view of the given class, otherwise it
   * throws; the quoted field name appears in that error.
   */
  public PatientSignUpFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rl_patient_personal_info = Utils.findRequiredViewAsType(source, R.id.rl_patient_personal_info, "field 'rl_patient_personal_info'", RelativeLayout.class);
    target.et_first_name = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'et_first_name'", EditText.class);
    target.et_last_name = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'et_last_name'", EditText.class);
    // These sp_ fields are bound as EditText, so the layout must supply EditText views (or
    // subclasses) at these ids.
    target.sp_gender = Utils.findRequiredViewAsType(source, R.id.sp_gender, "field 'sp_gender'", EditText.class);
    target.sp_martial = Utils.findRequiredViewAsType(source, R.id.sp_martial, "field 'sp_martial'", EditText.class);
    target.et_occupation = Utils.findRequiredViewAsType(source, R.id.et_occupation, "field 'et_occupation'", EditText.class);
    target.et_dob = Utils.findRequiredViewAsType(source, R.id.et_dob, "field 'et_dob'", EditText.class);
    target.rl_address_info = Utils.findRequiredViewAsType(source, R.id.rl_address_info, "field 'rl_address_info'", RelativeLayout.class);
    target.et_address_line1 = Utils.findRequiredViewAsType(source, R.id.et_address_line1, "field 'et_address_line1'", AutoCompleteTextView.class);
    target.et_address_line2 = Utils.findRequiredViewAsType(source, R.id.et_address_line2, "field 'et_address_line2'", EditText.class);
    target.sp_country = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'sp_country'", EditText.class);
    target.sp_state = Utils.findRequiredViewAsType(source, R.id.sp_state, "field 'sp_state'", EditText.class);
    target.sp_city = Utils.findRequiredViewAsType(source, R.id.sp_city, "field 'sp_city'", EditText.class);
    target.et_postal_code = Utils.findRequiredViewAsType(source, R.id.et_postal_code, "field 'et_postal_code'", EditText.class);
    target.rl_account_info = Utils.findRequiredViewAsType(source, R.id.rl_account_info, "field 'rl_account_info'", RelativeLayout.class);
    target.et_email_id = Utils.findRequiredViewAsType(source, R.id.et_email_id, "field 'et_email_id'", EditText.class);
    target.et_conatct_num = Utils.findRequiredViewAsType(source, R.id.et_conatct_num, "field 'et_conatct_num'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    target.et_con_password = Utils.findRequiredViewAsType(source, R.id.et_con_password, "field 'et_con_password'", EditText.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the last step below sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the fragment stop holding views from a destroyed view hierarchy.
    target.rl_patient_personal_info = null;
    target.et_first_name = null;
    target.et_last_name = null;
    target.sp_gender = null;
    target.sp_martial = null;
    target.et_occupation = null;
    target.et_dob = null;
    target.rl_address_info = null;
    target.et_address_line1 = null;
    target.et_address_line2 = null;
    target.sp_country = null;
    target.sp_state = null;
    target.sp_city = null;
    target.et_postal_code = null;
    target.rl_account_info = null;
    target.et_email_id = null;
    target.et_conatct_num = null;
    target.et_password = null;
    target.et_con_password = null;
    target.rl_main = null;

    this.target = null;
  }
}

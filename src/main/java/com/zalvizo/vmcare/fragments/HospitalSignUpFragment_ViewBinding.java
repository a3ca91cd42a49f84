/*
 * Assigns the views of the hospital sign-up layout to the fragment's fields and later clears them.
 * The constructor looks up each id inside the source view, and unbind nulls every field and then
 * drops the target, so a binding is built once per view and can be unbound at most once.
 */
package com.zalvizo.vmcare.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class HospitalSignUpFragment_ViewBinding<T extends HospitalSignUpFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its marker that the bindings are
   * already cleared.
   */
  protected T target;

  public HospitalSignUpFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in the message, if the id is absent under source or the
    // view is not of the stated class. The sp_ ids must therefore be EditText views in the layout.
    target.rl_hospital_personal_info = Utils.findRequiredViewAsType(source, R.id.rl_hospital_personal_info, "field 'rl_hospital_personal_info'", RelativeLayout.class);
    target.et_hosp_name = Utils.findRequiredViewAsType(source, R.id.et_hosp_name, "field 'et_hosp_name'", EditText.class);
    target.et_hosp_reg_no = Utils.findRequiredViewAsType(source, R.id.et_hosp_reg_no, "field 'et_hosp_reg_no'", EditText.class);
    target.et_hosp_reg_date = Utils.findRequiredViewAsType(source, R.id.et_hosp_reg_date, "field 'et_hosp_reg_date'", EditText.class);
    target.sp_specialties = Utils.findRequiredViewAsType(source, R.id.sp_specialties, "field 'sp_specialties'", EditText.class);
    target.rl_address_info = Utils.findRequiredViewAsType(source, R.id.rl_address_info, "field 'rl_address_info'", RelativeLayout.class);
    // This address line is the one field that must be an AutoCompleteTextView; the second line
    // needs only an EditText.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to the old view hierarchy while the
    // fragment object itself lives on.
    target.rl_hospital_personal_info = null;
    target.et_hosp_name = null;
    target.et_hosp_reg_no = null;
    target.et_hosp_reg_date = null;
    target.sp_specialties = null;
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

    // Any later unbind now hits the guard above and throws instead of clearing a second time.
    this.target = null;
  }
}

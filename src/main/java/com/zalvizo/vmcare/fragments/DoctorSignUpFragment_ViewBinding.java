/*
 * Binds the sign-up fragment's view fields by looking up their ids in the inflated layout, and
 * nulls them again through ButterKnife's Unbinder. The constructor does all lookups at once, and
 * unbind may run only once per binding.
 */
package com.zalvizo.vmcare.fragments;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

/**
 * The fragment's fields are package-private, so the binding in the same package can write them
 * directly.
 */
public class DoctorSignUpFragment_ViewBinding<T extends DoctorSignUpFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is missing from the layout or its view has another type, and the
   * message names the field.
   */
  public DoctorSignUpFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rl_doc_personal_info = Utils.findRequiredViewAsType(source, R.id.rl_doc_personal_info, "field 'rl_doc_personal_info'", RelativeLayout.class);
    target.et_doc_fname = Utils.findRequiredViewAsType(source, R.id.et_doc_fname, "field 'et_doc_fname'", EditText.class);
    target.et_doc_lname = Utils.findRequiredViewAsType(source, R.id.et_doc_lname, "field 'et_doc_lname'", EditText.class);
    target.sp_doc_gender = Utils.findRequiredViewAsType(source, R.id.sp_doc_gender, "field 'sp_doc_gender'", EditText.class);
    target.et_doc_degree = Utils.findRequiredViewAsType(source, R.id.et_doc_degree, "field 'et_doc_degree'", EditText.class);
    target.et_doc_exp = Utils.findRequiredViewAsType(source, R.id.et_doc_exp, "field 'et_doc_exp'", EditText.class);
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
    // rl_main is the view the fragment anchors its snackbars to.
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each view lets the fragment drop its references to a destroyed view hierarchy.
    target.rl_doc_personal_info = null;
    target.et_doc_fname = null;
    target.et_doc_lname = null;
    target.sp_doc_gender = null;
    target.et_doc_degree = null;
    target.et_doc_exp = null;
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

    // Marks this binding as cleared, which is what the check at the top of unbind tests.
    this.target = null;
  }
}

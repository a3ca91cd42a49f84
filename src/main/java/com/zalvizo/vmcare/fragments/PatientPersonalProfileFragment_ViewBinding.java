/*
 * Binds the views of a patient profile layout to fields of a fragment, and later clears them. The
 * constructor finds each view by resource id inside the given root view and stores it in the
 * matching field of the target. unbind sets those same fields back to null and then drops its own
 * reference to the target. Calls must come in that order, with unbind called at most once; a
 * second call throws. The fields are written directly, so they must be visible to code in this
 * package.
 */
package com.zalvizo.vmcare.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

/**
 * The type parameter lets a subclass of the fragment be bound with the same code. The object is
 * the handle returned to the caller for the later unbind.
 */
public class PatientPersonalProfileFragment_ViewBinding<T extends PatientPersonalProfileFragment> implements Unbinder {
  /**
   * Holds the fragment being bound from construction until unbind. A null value here marks the
   * bindings as already cleared.
   */
  protected T target;

  /**
   * Every lookup is required: if an id is absent from source, or its view is not the stated class,
   * Butter Knife throws, and the quoted field name appears in the message. The source view must
   * therefore already contain the inflated profile layout.
   */
  public PatientPersonalProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.et_first_name = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'et_first_name'", EditText.class);
    // A plain lookup with no class given, so the field receives the view as a generic View with no
    // cast.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.et_last_name = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'et_last_name'", EditText.class);
    target.et_conatct_num = Utils.findRequiredViewAsType(source, R.id.et_conatct_num, "field 'et_conatct_num'", EditText.class);
    target.et_dob = Utils.findRequiredViewAsType(source, R.id.et_dob, "field 'et_dob'", EditText.class);
    // Fields with an sp_ prefix are bound as EditText like the others. Their layout views must be
    // EditText or a subclass, or the type check throws.
    target.sp_blood_group = Utils.findRequiredViewAsType(source, R.id.sp_blood_group, "field 'sp_blood_group'", EditText.class);
    target.sp_martial = Utils.findRequiredViewAsType(source, R.id.sp_martial, "field 'sp_martial'", EditText.class);
    target.sp_height = Utils.findRequiredViewAsType(source, R.id.sp_height, "field 'sp_height'", EditText.class);
    target.sp_weight = Utils.findRequiredViewAsType(source, R.id.sp_weight, "field 'sp_weight'", EditText.class);
    target.et_emer_contact_numb = Utils.findRequiredViewAsType(source, R.id.et_emer_contact_numb, "field 'et_emer_contact_numb'", EditText.class);
    // The first address line is the only AutoCompleteTextView here, so its layout view must be of
    // that class.
    target.et_address_line1 = Utils.findRequiredViewAsType(source, R.id.et_address_line1, "field 'et_address_line1'", AutoCompleteTextView.class);
    target.views44 = Utils.findRequiredView(source, R.id.views44, "field 'views44'");
    // These TextInputLayout wrappers are bound separately from the fields inside them, so the
    // wrapper and its inner field each need their own id.
    target.input_address_line2 = Utils.findRequiredViewAsType(source, R.id.input_address_line2, "field 'input_address_line2'", TextInputLayout.class);
    target.et_address_line2 = Utils.findRequiredViewAsType(source, R.id.et_address_line2, "field 'et_address_line2'", EditText.class);
    target.view7 = Utils.findRequiredView(source, R.id.view7, "field 'view7'");
    target.input_address_line3 = Utils.findRequiredViewAsType(source, R.id.input_address_line3, "field 'input_address_line3'", TextInputLayout.class);
    target.sp_city = Utils.findRequiredViewAsType(source, R.id.sp_city, "field 'sp_city'", EditText.class);
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.input_address_line4 = Utils.findRequiredViewAsType(source, R.id.input_address_line4, "field 'input_address_line4'", TextInputLayout.class);
    target.sp_state = Utils.findRequiredViewAsType(source, R.id.sp_state, "field 'sp_state'", EditText.class);
    target.view8 = Utils.findRequiredView(source, R.id.view8, "field 'view8'");
    target.input_address_line5 = Utils.findRequiredViewAsType(source, R.id.input_address_line5, "field 'input_address_line5'", TextInputLayout.class);
    target.et_postal_code = Utils.findRequiredViewAsType(source, R.id.et_postal_code, "field 'et_postal_code'", EditText.class);
    target.view18 = Utils.findRequiredView(source, R.id.view18, "field 'view18'");
    target.input_postal = Utils.findRequiredViewAsType(source, R.id.input_postal, "field 'input_postal'", TextInputLayout.class);
    target.sp_country = Utils.findRequiredViewAsType(source, R.id.sp_country, "field 'sp_country'", EditText.class);
    target.sp_gender = Utils.findRequiredViewAsType(source, R.id.sp_gender, "field 'sp_gender'", EditText.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_ph_num = Utils.findRequiredViewAsType(source, R.id.tv_ph_num, "field 'tv_ph_num'", TextView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is read into a local first and checked, so repeated unbinding fails loudly
    // instead of nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is cleared here. A field added above without a matching
    // line here would keep its view alive after unbind.
    target.iv_profile_pic = null;
    target.et_first_name = null;
    target.view1 = null;
    target.et_last_name = null;
    target.et_conatct_num = null;
    target.et_dob = null;
    target.sp_blood_group = null;
    target.sp_martial = null;
    target.sp_height = null;
    target.sp_weight = null;
    target.et_emer_contact_numb = null;
    target.et_address_line1 = null;
    target.views44 = null;
    target.input_address_line2 = null;
    target.et_address_line2 = null;
    target.view7 = null;
    target.input_address_line3 = null;
    target.sp_city = null;
    target.view5 = null;
    target.input_address_line4 = null;
    target.sp_state = null;
    target.view8 = null;
    target.input_address_line5 = null;
    target.et_postal_code = null;
    target.view18 = null;
    target.input_postal = null;
    target.sp_country = null;
    target.sp_gender = null;
    target.rl_main = null;
    target.tv_name = null;
    target.tv_ph_num = null;
    target.tv_email = null;

    // Clearing the target last arms the guard above for any later call.
    this.target = null;
  }
}

/*
 * Connects the views of one inflated layout to the fields of a DoctorPersonalProfileFragment and
 * releases them again. The constructor finds each view by resource id under the given root and
 * assigns it to the matching fragment field, in most cases cast to the field's widget class.
 * unbind then nulls each of those fields and the stored target. A binding is used once: build it
 * after the layout exists, and call unbind a single time, because a repeat call throws.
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

public class DoctorPersonalProfileFragment_ViewBinding<T extends DoctorPersonalProfileFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here shows that unbind has already run.
   */
  protected T target;

  /**
   * source must contain every id used below. A missing id, or a view of another class, makes the
   * lookup throw an IllegalStateException naming the quoted field, and fields assigned before it
   * stay set.
   */
  public DoctorPersonalProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.et_first_name = Utils.findRequiredViewAsType(source, R.id.et_first_name, "field 'et_first_name'", EditText.class);
    // view1 and the other view fields with numeric names use findRequiredView, which only checks
    // that the id exists and does no cast, so any View type in the layout is accepted.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.et_last_name = Utils.findRequiredViewAsType(source, R.id.et_last_name, "field 'et_last_name'", EditText.class);
    target.et_conatct_num = Utils.findRequiredViewAsType(source, R.id.et_conatct_num, "field 'et_conatct_num'", EditText.class);
    // sp_gender, like sp_city, sp_state and sp_country below, is requested as an EditText, so the
    // layout must hold an EditText or a subclass of it under that id.
    target.sp_gender = Utils.findRequiredViewAsType(source, R.id.sp_gender, "field 'sp_gender'", EditText.class);
    // et_address_line1 must be an AutoCompleteTextView, a narrower type than the other text inputs
    // here.
    target.et_address_line1 = Utils.findRequiredViewAsType(source, R.id.et_address_line1, "field 'et_address_line1'", AutoCompleteTextView.class);
    target.views44 = Utils.findRequiredView(source, R.id.views44, "field 'views44'");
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
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.et_doc_degree = Utils.findRequiredViewAsType(source, R.id.et_doc_degree, "field 'et_doc_degree'", EditText.class);
    target.et_doc_exp = Utils.findRequiredViewAsType(source, R.id.et_doc_exp, "field 'et_doc_exp'", EditText.class);
    // The three TextViews at the end are bound the same way; the order of lookups in this
    // constructor only decides which missing id is reported first.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_ph_num = Utils.findRequiredViewAsType(source, R.id.tv_ph_num, "field 'tv_ph_num'", TextView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds null here and throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_profile_pic = null;
    target.et_first_name = null;
    target.view1 = null;
    target.et_last_name = null;
    target.et_conatct_num = null;
    target.sp_gender = null;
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
    target.rl_main = null;
    target.et_doc_degree = null;
    target.et_doc_exp = null;
    target.tv_name = null;
    target.tv_ph_num = null;
    target.tv_email = null;

    // Cleared after the fields so the check at the top of unbind catches any later call.
    this.target = null;
  }
}

/*
 * Connects the views of one inflated layout to the fields of a DoctorPracticeFragment, including
 * two RecyclerViews, and releases them again. The constructor finds each view by resource id under
 * the root it is given and stores it on the fragment. unbind nulls the same fields and then the
 * stored target, so a repeated unbind throws. Construction must follow inflation of the layout
 * that holds all the ids.
 */
package com.zalvizo.vmcare.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class DoctorPracticeFragment_ViewBinding<T extends DoctorPracticeFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind; null means the bindings were already cleared.
   */
  protected T target;

  /**
   * An id absent from source, or bound to a view of another class, makes its lookup throw an
   * IllegalStateException whose message carries the quoted field text; fields assigned before it
   * stay set.
   */
  public DoctorPracticeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.et_clinic_name = Utils.findRequiredViewAsType(source, R.id.et_clinic_name, "field 'et_clinic_name'", EditText.class);
    target.et_ph_num = Utils.findRequiredViewAsType(source, R.id.et_ph_num, "field 'et_ph_num'", EditText.class);
    target.et_address_line1 = Utils.findRequiredViewAsType(source, R.id.et_address_line1, "field 'et_address_line1'", AutoCompleteTextView.class);
    target.input_address_line2 = Utils.findRequiredViewAsType(source, R.id.input_address_line2, "field 'input_address_line2'", TextInputLayout.class);
    target.et_address_line2 = Utils.findRequiredViewAsType(source, R.id.et_address_line2, "field 'et_address_line2'", EditText.class);
    // The view fields with numeric names are bound untyped through findRequiredView, which only
    // requires the id to exist.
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
    // sp_spec is read from the id sp_specialties, so the field name and the id differ; the quoted
    // text names the field, and that is what an error would report.
    target.sp_spec = Utils.findRequiredViewAsType(source, R.id.sp_specialties, "field 'sp_spec'", EditText.class);
    // rv_avail and rv_consul must be RecyclerViews; this binding only stores them and sets no
    // adapter or layout manager.
    target.rv_avail = Utils.findRequiredViewAsType(source, R.id.rv_avail, "field 'rv_avail'", RecyclerView.class);
    target.rv_consul = Utils.findRequiredViewAsType(source, R.id.rv_consul, "field 'rv_consul'", RecyclerView.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Reached on a repeat unbind, where target is already null, so the call throws before touching
    // any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_clinic_name = null;
    target.et_ph_num = null;
    target.et_address_line1 = null;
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
    target.sp_spec = null;
    target.rv_avail = null;
    target.rv_consul = null;
    target.rl_main = null;

    // Nulling target last is what makes the check above fail on a repeat call.
    this.target = null;
  }
}

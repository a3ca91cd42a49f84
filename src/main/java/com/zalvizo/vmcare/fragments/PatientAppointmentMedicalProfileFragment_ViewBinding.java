/*
 * Connects the medical-profile fragment's views to its inflated layout. The constructor finds six
 * EditText fields, six RecyclerView grids and the root RelativeLayout in source and assigns each
 * one to the fragment's matching field. unbind sets the same thirteen fields back to null. The
 * object keeps its target between these two calls, so unbind has to come after construction and
 * can run only once.
 */
package com.zalvizo.vmcare.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class PatientAppointmentMedicalProfileFragment_ViewBinding<T extends PatientAppointmentMedicalProfileFragment> implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets this to null, and that null marks the bindings
   * as cleared.
   */
  protected T target;

  public PatientAppointmentMedicalProfileFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // has a different type. The layout must therefore contain all thirteen ids with matching view
    // classes.
    target.sp_allergies = Utils.findRequiredViewAsType(source, R.id.sp_allergies, "field 'sp_allergies'", EditText.class);
    target.sp_medic = Utils.findRequiredViewAsType(source, R.id.sp_medic, "field 'sp_medic'", EditText.class);
    target.sp_past_medic = Utils.findRequiredViewAsType(source, R.id.sp_past_medic, "field 'sp_past_medic'", EditText.class);
    target.sp_disease = Utils.findRequiredViewAsType(source, R.id.sp_disease, "field 'sp_disease'", EditText.class);
    target.sp_injuries = Utils.findRequiredViewAsType(source, R.id.sp_injuries, "field 'sp_injuries'", EditText.class);
    target.sp_surgeries = Utils.findRequiredViewAsType(source, R.id.sp_surgeries, "field 'sp_surgeries'", EditText.class);
    target.grid_allergies = Utils.findRequiredViewAsType(source, R.id.grid_allergies, "field 'grid_allergies'", RecyclerView.class);
    target.grid_medic = Utils.findRequiredViewAsType(source, R.id.grid_medic, "field 'grid_medic'", RecyclerView.class);
    target.grid_past_medic = Utils.findRequiredViewAsType(source, R.id.grid_past_medic, "field 'grid_past_medic'", RecyclerView.class);
    target.grid_disease = Utils.findRequiredViewAsType(source, R.id.grid_disease, "field 'grid_disease'", RecyclerView.class);
    target.grid_injuries = Utils.findRequiredViewAsType(source, R.id.grid_injuries, "field 'grid_injuries'", RecyclerView.class);
    target.grid_surgeries = Utils.findRequiredViewAsType(source, R.id.grid_surgeries, "field 'grid_surgeries'", RecyclerView.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    

    target.sp_allergies = null;
    target.sp_medic = null;
    target.sp_past_medic = null;
    target.sp_disease = null;
    target.sp_injuries = null;
    target.sp_surgeries = null;
    target.grid_allergies = null;
    target.grid_medic = null;
    target.grid_past_medic = null;
    target.grid_disease = null;
    target.grid_injuries = null;
    target.grid_surgeries = null;
    target.rl_main = null;

    // Dropping the reference releases the fragment from this object and makes any later unbind
    // call fail.
    this.target = null;
  }
}

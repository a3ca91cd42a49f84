/*
 * Links PatientMedicalProfileFragment's view fields to views in the layout passed as source. These
 * are six sp_ EditTexts, and for each of the same six categories (allergies, medic, past_medic,
 * disease, injuries, surgeries) a RecyclerView grid, a TextInputLayout and an EditText, plus
 * rl_main. unbind sets all twenty-five fields back to null and drops the target, so the binding
 * can be undone only once.
 */
package com.zalvizo.vmcare.fragments;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class PatientMedicalProfileFragment_ViewBinding<T extends PatientMedicalProfileFragment> implements Unbinder {
    /**
     * The fragment whose fields are set; it becomes null after unbind, which is how a repeated
     * unbind is detected.
     */
    protected T target;

    public PatientMedicalProfileFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws an IllegalStateException when the id is missing or the view is not of
        // the requested class, with the description string naming the field; one bad id stops the
        // fields after it from being bound.
        target.sp_allergies = Utils.findRequiredViewAsType(source, R.id.sp_allergies, "field 'sp_allergies'", EditText.class);
        target.sp_medic = Utils.findRequiredViewAsType(source, R.id.sp_medic, "field 'sp_medic'", EditText.class);
        target.sp_past_medic = Utils.findRequiredViewAsType(source, R.id.sp_past_medic, "field 'sp_past_medic'", EditText.class);
        target.sp_disease = Utils.findRequiredViewAsType(source, R.id.sp_disease, "field 'sp_disease'", EditText.class);
        target.sp_injuries = Utils.findRequiredViewAsType(source, R.id.sp_injuries, "field 'sp_injuries'", EditText.class);
        target.sp_surgeries = Utils.findRequiredViewAsType(source, R.id.sp_surgeries, "field 'sp_surgeries'", EditText.class);
        // From here the fields come in groups of three per category, in the same order as the sp_
        // fields above: grid, input layout, then its EditText.
        target.grid_allergies = Utils.findRequiredViewAsType(source, R.id.grid_allergies, "field 'grid_allergies'", RecyclerView.class);
        target.input_entry_allergies = Utils.findRequiredViewAsType(source, R.id.input_entry_allergies, "field 'input_entry_allergies'", TextInputLayout.class);
        target.et_allergies = Utils.findRequiredViewAsType(source, R.id.et_allergies, "field 'et_allergies'", EditText.class);
        target.grid_medic = Utils.findRequiredViewAsType(source, R.id.grid_medic, "field 'grid_medic'", RecyclerView.class);
        target.input_entry_medic = Utils.findRequiredViewAsType(source, R.id.input_entry_medic, "field 'input_entry_medic'", TextInputLayout.class);
        target.et_medic = Utils.findRequiredViewAsType(source, R.id.et_medic, "field 'et_medic'", EditText.class);
        target.grid_past_medic = Utils.findRequiredViewAsType(source, R.id.grid_past_medic, "field 'grid_past_medic'", RecyclerView.class);
        target.input_entry_past_medic = Utils.findRequiredViewAsType(source, R.id.input_entry_past_medic, "field 'input_entry_past_medic'", TextInputLayout.class);
        target.et_past_medic = Utils.findRequiredViewAsType(source, R.id.et_past_medic, "field 'et_past_medic'", EditText.class);
        target.grid_disease = Utils.findRequiredViewAsType(source, R.id.grid_disease, "field 'grid_disease'", RecyclerView.class);
        target.input_entry_disease = Utils.findRequiredViewAsType(source, R.id.input_entry_disease, "field 'input_entry_disease'", TextInputLayout.class);
        target.et_disease = Utils.findRequiredViewAsType(source, R.id.et_disease, "field 'et_disease'", EditText.class);
        target.grid_injuries = Utils.findRequiredViewAsType(source, R.id.grid_injuries, "field 'grid_injuries'", RecyclerView.class);
        target.input_entry_injuries = Utils.findRequiredViewAsType(source, R.id.input_entry_injuries, "field 'input_entry_injuries'", TextInputLayout.class);
        target.et_injuries = Utils.findRequiredViewAsType(source, R.id.et_injuries, "field 'et_injuries'", EditText.class);
        target.grid_surgeries = Utils.findRequiredViewAsType(source, R.id.grid_surgeries, "field 'grid_surgeries'", RecyclerView.class);
        target.input_entry_surgeries = Utils.findRequiredViewAsType(source, R.id.input_entry_surgeries, "field 'input_entry_surgeries'", TextInputLayout.class);
        target.et_surgeries = Utils.findRequiredViewAsType(source, R.id.et_surgeries, "field 'et_surgeries'", EditText.class);
        // rl_main is bound last and, like the others, must exist in the layout.
        target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Reads the target into a local so that the check and the clearing below use the same
        // reference.
        T target = this.target;
        // Thrown on a second unbind, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing every field stops the fragment from holding the released views, so code that
        // uses them after unbind sees null.
        target.sp_allergies = null;
        target.sp_medic = null;
        target.sp_past_medic = null;
        target.sp_disease = null;
        target.sp_injuries = null;
        target.sp_surgeries = null;
        target.grid_allergies = null;
        target.input_entry_allergies = null;
        target.et_allergies = null;
        target.grid_medic = null;
        target.input_entry_medic = null;
        target.et_medic = null;
        target.grid_past_medic = null;
        target.input_entry_past_medic = null;
        target.et_past_medic = null;
        target.grid_disease = null;
        target.input_entry_disease = null;
        target.et_disease = null;
        target.grid_injuries = null;
        target.input_entry_injuries = null;
        target.et_injuries = null;
        target.grid_surgeries = null;
        target.input_entry_surgeries = null;
        target.et_surgeries = null;
        target.rl_main = null;

        // Marks the binding as cleared, which the null check above relies on.
        this.target = null;
    }
}

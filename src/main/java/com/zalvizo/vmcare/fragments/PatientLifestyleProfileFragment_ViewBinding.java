/*
 * Links PatientLifestyleProfileFragment's six view fields to the views with matching ids in the
 * layout passed as source, and unbind sets them back to null.
 */
package com.zalvizo.vmcare.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class PatientLifestyleProfileFragment_ViewBinding<T extends PatientLifestyleProfileFragment> implements Unbinder {
    protected T target;

    public PatientLifestyleProfileFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws an IllegalStateException naming the field if the id is absent or the
        // view has another type, so the layout must contain all six views.
        target.sp_habits = Utils.findRequiredViewAsType(source, R.id.sp_habits, "field 'sp_habits'", EditText.class);
        target.sp_alcohal = Utils.findRequiredViewAsType(source, R.id.sp_alcohal, "field 'sp_alcohal'", EditText.class);
        target.sp_activity = Utils.findRequiredViewAsType(source, R.id.sp_activity, "field 'sp_activity'", EditText.class);
        target.sp_food = Utils.findRequiredViewAsType(source, R.id.sp_food, "field 'sp_food'", EditText.class);
        target.sp_occup = Utils.findRequiredViewAsType(source, R.id.sp_occup, "field 'sp_occup'", EditText.class);
        target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call throws here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.sp_habits = null;
        target.sp_alcohal = null;
        target.sp_activity = null;
        target.sp_food = null;
        target.sp_occup = null;
        target.rl_main = null;

        this.target = null;
    }
}

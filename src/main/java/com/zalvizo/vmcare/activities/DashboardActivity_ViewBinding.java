/*
 * Binds DashboardActivity's view fields for ButterKnife. The constructor looks up each view by id
 * in the source view and assigns it to the matching package-visible field on the activity. Each
 * lookup is required, so a missing view or one of the wrong type makes binding throw. unbind nulls
 * the same fields and can run only once.
 */
package com.zalvizo.vmcare.activities;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

/**
 * T is bounded by DashboardActivity so the binding can assign to that class's fields. The fields
 * must stay non-private for these assignments to compile.
 */
public class DashboardActivity_ViewBinding<T extends DashboardActivity> implements Unbinder {
    protected T target;

    public DashboardActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted description is used only in the error thrown when the id is missing or the
        // view is not the requested class.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.nestedScrollViewMain = Utils.findRequiredViewAsType(source, R.id.sv_main, "field 'nestedScrollViewMain'", NestedScrollView.class);
        target.rl_patient = Utils.findRequiredViewAsType(source, R.id.rl_patient, "field 'rl_patient'", RelativeLayout.class);
        target.ll_dshbrd_visit_doc = Utils.findRequiredViewAsType(source, R.id.ll_dshbrd_visit_doc, "field 'll_dshbrd_visit_doc'", LinearLayout.class);
        target.ll_dshbrd_talk_doc = Utils.findRequiredViewAsType(source, R.id.ll_dshbrd_talk_doc, "field 'll_dshbrd_talk_doc'", LinearLayout.class);
        target.ll_dshbrd_appoint_hist = Utils.findRequiredViewAsType(source, R.id.ll_dshbrd_appoint_hist, "field 'll_dshbrd_appoint_hist'", LinearLayout.class);
        target.ll_dshbrd_payment_hist = Utils.findRequiredViewAsType(source, R.id.ll_dshbrd_payment_hist, "field 'll_dshbrd_payment_hist'", LinearLayout.class);
        target.rl_doctor = Utils.findRequiredViewAsType(source, R.id.rl_doctor, "field 'rl_doctor'", RelativeLayout.class);
        target.ll_dshbrd_appoint_list = Utils.findRequiredViewAsType(source, R.id.ll_dshbrd_appoint_list, "field 'll_dshbrd_appoint_list'", LinearLayout.class);
        target.ll_dshbrd_upload_doc = Utils.findRequiredViewAsType(source, R.id.ll_dshbrd_upload_doc, "field 'll_dshbrd_upload_doc'", LinearLayout.class);
        target.ll_my_profile = Utils.findRequiredViewAsType(source, R.id.ll_my_profile, "field 'll_my_profile'", LinearLayout.class);
        target.ll_my_profile_doc = Utils.findRequiredViewAsType(source, R.id.ll_my_profile_doc, "field 'll_my_profile_doc'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call throws here, because the last step below clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.swipeRefreshLayout = null;
        target.nestedScrollViewMain = null;
        target.rl_patient = null;
        target.ll_dshbrd_visit_doc = null;
        target.ll_dshbrd_talk_doc = null;
        target.ll_dshbrd_appoint_hist = null;
        target.ll_dshbrd_payment_hist = null;
        target.rl_doctor = null;
        target.ll_dshbrd_appoint_list = null;
        target.ll_dshbrd_upload_doc = null;
        target.ll_my_profile = null;
        target.ll_my_profile_doc = null;
        // Clearing target last is what lets the check above detect a repeat call.
        this.target = null;
    }
}

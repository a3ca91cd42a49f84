/*
 * Connects the fields of a Search_Loc_Spec_Activity to the views of its inflated layout, and later
 * disconnects them. The constructor looks up each view in source by resource id, casts it to the
 * field's type and stores it on target. unbind sets the same fields back to null and drops target.
 * The constructor must run before the activity reads any of these fields, and unbind may be called
 * only once.
 */
package com.zalvizo.vmcare.activities;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Search_Loc_Spec_Activity_ViewBinding<T extends Search_Loc_Spec_Activity> implements Unbinder {
  /**
   * Activity whose fields are filled in. It is set to null by unbind, and that null is how a
   * second unbind call is detected.
   */
  protected T target;

  public Search_Loc_Spec_Activity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent from source or the view is not of the given
    // class, ButterKnife throws at bind time, and the quoted field text becomes part of that error
    // message. A layout change therefore fails here instead of leaving a null field to crash
    // later.
    target.rl_loc = Utils.findRequiredViewAsType(source, R.id.rl_loc, "field 'rl_loc'", RelativeLayout.class);
    target.tv_current_location = Utils.findRequiredViewAsType(source, R.id.tv_current_location, "field 'tv_current_location'", TextView.class);
    target.iv_location = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'iv_location'", ImageView.class);
    target.input_layout_password = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'input_layout_password'", TextInputLayout.class);
    target.et_search_city = Utils.findRequiredViewAsType(source, R.id.et_search_city, "field 'et_search_city'", AutoCompleteTextView.class);
    target.et_search_spec = Utils.findRequiredViewAsType(source, R.id.et_search_spec, "field 'et_search_spec'", AutoCompleteTextView.class);
    target.rv_spec = Utils.findRequiredViewAsType(source, R.id.rv_spec, "field 'rv_spec'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // footer is stored as a plain View with no cast, so any view type under R.id.footer is
    // accepted.
    target.footer = Utils.findRequiredView(source, R.id.footer, "field 'footer'");
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.ll_footer_calendar = Utils.findRequiredViewAsType(source, R.id.ll_footer_calendar, "field 'll_footer_calendar'", LinearLayout.class);
    target.ll_footer_profile = Utils.findRequiredViewAsType(source, R.id.ll_footer_profile, "field 'll_footer_profile'", LinearLayout.class);
    target.ll_footer_home = Utils.findRequiredViewAsType(source, R.id.ll_footer_home, "field 'll_footer_home'", LinearLayout.class);
    target.ll_footer_emr = Utils.findRequiredViewAsType(source, R.id.ll_footer_emr, "field 'll_footer_emr'", LinearLayout.class);
    target.ll_footer_help = Utils.findRequiredViewAsType(source, R.id.ll_footer_help, "field 'll_footer_help'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind reaches this point with target already null and fails instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field lets the views, and the context they hold, be released while this
    // binding object is still referenced.
    target.rl_loc = null;
    target.tv_current_location = null;
    target.iv_location = null;
    target.input_layout_password = null;
    target.et_search_city = null;
    target.et_search_spec = null;
    target.rv_spec = null;
    target.toolbar = null;
    target.footer = null;
    target.rl_main = null;
    target.ll_footer_calendar = null;
    target.ll_footer_profile = null;
    target.ll_footer_home = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;

    // Clearing the reference marks this binding as spent, which the check above relies on.
    this.target = null;
  }
}

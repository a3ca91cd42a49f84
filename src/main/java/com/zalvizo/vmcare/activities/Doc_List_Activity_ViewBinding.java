/*
 * Butter Knife binding for Doc_List_Activity. The constructor fills the activity's view fields
 * from source, failing with the quoted field name if a view is missing or has the wrong type, and
 * unbind sets each field back to null. The footer is bound as a plain View, while the rest are
 * cast to their declared types, so the layout must keep those ids and types.
 */
package com.zalvizo.vmcare.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

/**
 * Binds the doctor list screen's view fields by id and clears them again on unbind. Every view is
 * required.
 */
public class Doc_List_Activity_ViewBinding<T extends Doc_List_Activity> implements Unbinder {
  /**
   * Cleared at the end of unbind, so a second unbind finds null and throws.
   */
  protected T target;

  public Doc_List_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.tv_no_records = Utils.findRequiredViewAsType(source, R.id.tv_no_records, "field 'tv_no_records'", TextView.class);
    target.rv_doc_list = Utils.findRequiredViewAsType(source, R.id.rv_doc_list, "field 'rv_doc_list'", RecyclerView.class);
    target.footer = Utils.findRequiredView(source, R.id.footer, "field 'footer'");
    target.ll_footer_calendar = Utils.findRequiredViewAsType(source, R.id.ll_footer_calendar, "field 'll_footer_calendar'", LinearLayout.class);
    target.ll_footer_profile = Utils.findRequiredViewAsType(source, R.id.ll_footer_profile, "field 'll_footer_profile'", LinearLayout.class);
    target.ll_footer_home = Utils.findRequiredViewAsType(source, R.id.ll_footer_home, "field 'll_footer_home'", LinearLayout.class);
    target.ll_footer_emr = Utils.findRequiredViewAsType(source, R.id.ll_footer_emr, "field 'll_footer_emr'", LinearLayout.class);
    target.ll_footer_help = Utils.findRequiredViewAsType(source, R.id.ll_footer_help, "field 'll_footer_help'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.rl_main = null;
    target.tv_no_records = null;
    target.rv_doc_list = null;
    target.footer = null;
    target.ll_footer_calendar = null;
    target.ll_footer_profile = null;
    target.ll_footer_home = null;
    target.ll_footer_emr = null;
    target.ll_footer_help = null;

    // Dropping the activity reference last marks this binding as used up.
    this.target = null;
  }
}

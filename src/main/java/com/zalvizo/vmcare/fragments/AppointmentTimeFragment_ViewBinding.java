/*
 * Binds the eight view fields of an AppointmentTimeFragment to views found by id in its inflated
 * layout, and clears them again on unbind. findRequiredViewAsType throws when a view is missing or
 * has another type, and the message names the field.
 */
package com.zalvizo.vmcare.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class AppointmentTimeFragment_ViewBinding<T extends AppointmentTimeFragment> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  protected T target;

  public AppointmentTimeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rl_morning = Utils.findRequiredViewAsType(source, R.id.rl_morning, "field 'rl_morning'", RelativeLayout.class);
    target.rl_afternoon = Utils.findRequiredViewAsType(source, R.id.rl_afternoon, "field 'rl_afternoon'", RelativeLayout.class);
    target.rl_evening = Utils.findRequiredViewAsType(source, R.id.rl_evening, "field 'rl_evening'", RelativeLayout.class);
    target.rv_mor = Utils.findRequiredViewAsType(source, R.id.rv_mor, "field 'rv_mor'", RecyclerView.class);
    target.rv_after = Utils.findRequiredViewAsType(source, R.id.rv_after, "field 'rv_after'", RecyclerView.class);
    target.rv_eve = Utils.findRequiredViewAsType(source, R.id.rv_eve, "field 'rv_eve'", RecyclerView.class);
    target.tv_no_records = Utils.findRequiredViewAsType(source, R.id.tv_no_records, "field 'tv_no_records'", TextView.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_morning = null;
    target.rl_afternoon = null;
    target.rl_evening = null;
    target.rv_mor = null;
    target.rv_after = null;
    target.rv_eve = null;
    target.tv_no_records = null;
    target.rl_main = null;

    // Drops the fragment reference after its fields are cleared, which enables the check above.
    this.target = null;
  }
}

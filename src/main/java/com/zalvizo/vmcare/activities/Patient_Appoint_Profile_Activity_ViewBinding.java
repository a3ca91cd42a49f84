/*
 * Generated ButterKnife binding that fills the activity's tabs, viewpager and rl_main fields from
 * the inflated layout when ButterKnife.bind runs, and sets them back to null on unbind.
 */
package com.zalvizo.vmcare.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Patient_Appoint_Profile_Activity_ViewBinding<T extends Patient_Appoint_Profile_Activity> implements Unbinder {
  protected T target;

  public Patient_Appoint_Profile_Activity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so a
    // bound field is not left null.
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs = null;
    target.viewpager = null;
    target.rl_main = null;

    this.target = null;
  }
}

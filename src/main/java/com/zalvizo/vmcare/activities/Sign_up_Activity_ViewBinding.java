/*
 * Connects the tabs, view pager, sign-up button and root layout of a Sign_up_Activity to its
 * layout, and clears them again on unbind. Each lookup is required, so a missing or mistyped view
 * throws while binding. unbind nulls the four fields and the target, and it throws on a second
 * call.
 */
package com.zalvizo.vmcare.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Sign_up_Activity_ViewBinding<T extends Sign_up_Activity> implements Unbinder {
  protected T target;

  public Sign_up_Activity_ViewBinding(T target, View source) {
    this.target = target;

    // The activity calls setupWithViewPager and getTabAt on these fields during initViews, so they
    // must be bound before that code runs.
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.btn_sign_up = Utils.findRequiredViewAsType(source, R.id.btn_sign_up, "field 'btn_sign_up'", Button.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs = null;
    target.viewpager = null;
    target.btn_sign_up = null;
    target.rl_main = null;

    // Clearing target marks the binding as spent, which the null check above relies on.
    this.target = null;
  }
}

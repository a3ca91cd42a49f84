/*
 * Looks up the landing screen's pager, dot container, three dot views and sign-in image by id and
 * assigns them to the activity's fields; unbind reverses this. The generic bound lets subclasses
 * of the activity use the same binding.
 */
package com.zalvizo.vmcare.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class LandingPagesActivity_ViewBinding<T extends LandingPagesActivity> implements Unbinder {
  protected T target;

  public LandingPagesActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or holds a different view type, so
    // such a layout change fails in onCreate at once.
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
    target.ll_dots = Utils.findRequiredViewAsType(source, R.id.ll_dots, "field 'll_dots'", RelativeLayout.class);
    target.tv_round_1 = Utils.findRequiredViewAsType(source, R.id.tv_round_1, "field 'tv_round_1'", TextView.class);
    target.tv_round_2 = Utils.findRequiredViewAsType(source, R.id.tv_round_2, "field 'tv_round_2'", TextView.class);
    target.tv_round_3 = Utils.findRequiredViewAsType(source, R.id.tv_round_3, "field 'tv_round_3'", TextView.class);
    target.iv_sign_in = Utils.findRequiredViewAsType(source, R.id.iv_sign_in, "field 'iv_sign_in'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws rather than repeating the work.
    this.target = null;

    target.view_pager = null;
    target.ll_dots = null;
    target.tv_round_1 = null;
    target.tv_round_2 = null;
    target.tv_round_3 = null;
    target.iv_sign_in = null;
  }
}

/*
 * Looks up the incoming-call screen's nine views by id in the inflated layout and stores them in
 * the activity's package-visible fields, then nulls them on unbind. This constructor runs inside
 * ButterKnife.bind(this) during onCreate, so the views are set before initViews reads them.
 */
package com.zalvizo.vmcare.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class InComingCallActivity_ViewBinding<T extends InComingCallActivity> implements Unbinder {
  protected T target;

  public InComingCallActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view has a different type. The
    // quoted field name appears in that error message.
    target.iv_landing_page_1 = Utils.findRequiredViewAsType(source, R.id.iv_landing_page_1, "field 'iv_landing_page_1'", ImageView.class);
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tv1'", TextView.class);
    target.ll_answer = Utils.findRequiredViewAsType(source, R.id.ll_answer, "field 'll_answer'", LinearLayout.class);
    target.ll_decline = Utils.findRequiredViewAsType(source, R.id.ll_decline, "field 'll_decline'", LinearLayout.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
    target.rl_call = Utils.findRequiredViewAsType(source, R.id.rl_call, "field 'rl_call'", RelativeLayout.class);
    target.rl_error = Utils.findRequiredViewAsType(source, R.id.rl_error, "field 'rl_error'", RelativeLayout.class);
    target.tv_error = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tv_error'", TextView.class);
    target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeated unbind throws instead of silently clearing nothing.
    this.target = null;

    target.iv_landing_page_1 = null;
    target.tv1 = null;
    target.ll_answer = null;
    target.ll_decline = null;
    target.rl_main = null;
    target.rl_call = null;
    target.rl_error = null;
    target.tv_error = null;
    target.btn_ok = null;
  }
}

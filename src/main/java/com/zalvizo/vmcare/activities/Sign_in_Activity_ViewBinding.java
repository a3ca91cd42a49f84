/*
 * Connects the seven view fields of a Sign_in_Activity to its layout when ButterKnife.bind runs,
 * and clears them on unbind. Each lookup is required, so a missing id or a view of the wrong type
 * throws while binding, with the quoted field name in the message. unbind nulls every field and
 * the target, and it throws if it is called a second time.
 */
package com.zalvizo.vmcare.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Sign_in_Activity_ViewBinding<T extends Sign_in_Activity> implements Unbinder {
  /**
   * Becomes null after unbind, which is what the repeat check in unbind tests.
   */
  protected T target;

  public Sign_in_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.et_email_id = Utils.findRequiredViewAsType(source, R.id.et_email_id, "field 'et_email_id'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    target.tv_forgot_password = Utils.findRequiredViewAsType(source, R.id.tv_forgot_password, "field 'tv_forgot_password'", TextView.class);
    // The activity sets its action bar from findViewById(R.id.toolbar) rather than from this
    // field, but the field is still bound here.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btn_sign_in = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btn_sign_in'", Button.class);
    target.rl_sign_up = Utils.findRequiredViewAsType(source, R.id.rl_sign_up, "field 'rl_sign_up'", RelativeLayout.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_email_id = null;
    target.et_password = null;
    target.tv_forgot_password = null;
    target.toolbar = null;
    target.btn_sign_in = null;
    target.rl_sign_up = null;
    target.rl_main = null;

    // Dropping target lets the activity be collected even if this binding object is kept.
    this.target = null;
  }
}

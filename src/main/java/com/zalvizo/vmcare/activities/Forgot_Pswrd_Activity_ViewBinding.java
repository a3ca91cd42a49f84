/*
 * Binds the password-reset screen's email field, sign-in button and root layout from an inflated
 * view into the activity's fields, and clears them again on unbind. The constructor must run
 * before any of those fields are read.
 */
package com.zalvizo.vmcare.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Forgot_Pswrd_Activity_ViewBinding<T extends Forgot_Pswrd_Activity> implements Unbinder {
  protected T target;

  public Forgot_Pswrd_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.et_email_id = Utils.findRequiredViewAsType(source, R.id.et_email_id, "field 'et_email_id'", EditText.class);
    target.btn_sign_in = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'btn_sign_in'", Button.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is cleared before the fields are nulled, a second call to unbind fails here
    // with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_email_id = null;
    target.btn_sign_in = null;
    target.rl_main = null;
  }
}

/*
 * Fills the five view fields of Talk_Visit_Doc_Activity from the inflated layout and clears them
 * again on unbind. The constructor looks up each id in the source view and checks its type.
 * ButterKnife's findRequiredViewAsType throws if an id is absent, so the layout must contain all
 * five views. The field-name strings only appear in those error messages.
 */
package com.zalvizo.vmcare.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class Talk_Visit_Doc_Activity_ViewBinding<T extends Talk_Visit_Doc_Activity> implements Unbinder {
  protected T target;

  public Talk_Visit_Doc_Activity_ViewBinding(T target, View source) {
    this.target = target;

    target.tv_login = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tv_login'", TextView.class);
    target.tv_signup = Utils.findRequiredViewAsType(source, R.id.tv_signup, "field 'tv_signup'", TextView.class);
    target.iv_book_appoint = Utils.findRequiredViewAsType(source, R.id.iv_book_appoint, "field 'iv_book_appoint'", ImageView.class);
    target.rl_talk_doc = Utils.findRequiredViewAsType(source, R.id.rl_talk_doc, "field 'rl_talk_doc'", RelativeLayout.class);
    target.rl_visit_doc = Utils.findRequiredViewAsType(source, R.id.rl_visit_doc, "field 'rl_visit_doc'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call, or one after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_login = null;
    target.tv_signup = null;
    target.iv_book_appoint = null;
    target.rl_talk_doc = null;
    target.rl_visit_doc = null;

    // Dropping the target reference lets the activity be collected while this binder object stays
    // alive.
    this.target = null;
  }
}

/*
 * Connects the views of one inflated layout to the fields of a DoctorDocumentFragment and later
 * releases them. The constructor looks up each view by resource id inside the given root view and
 * stores it on the fragment, cast to the field's class. unbind sets each of those fields, and then
 * the stored target, back to null. The two calls pair up: construct once the layout exists, then
 * unbind exactly once, since a second unbind throws.
 */
package com.zalvizo.vmcare.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvizo.vmcare.R;

public class DoctorDocumentFragment_ViewBinding<T extends DoctorDocumentFragment> implements Unbinder {
  /**
   * The fragment whose view fields this binding fills; it stays set until unbind, and a null value
   * here is what marks the bindings as already cleared.
   */
  protected T target;

  /**
   * source must be the root of a layout holding every id below. A lookup throws an
   * IllegalStateException, with the quoted field text in its message, when an id is absent or its
   * view is not of the requested class; fields assigned by earlier lines stay set in that case.
   */
  public DoctorDocumentFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The views form three groups of six, for reg, qualification and photo: a container, a label,
    // an image holder, an image, a delete icon and an action container, all in that order.
    target.rl_reg_proof = Utils.findRequiredViewAsType(source, R.id.rl_reg_proof, "field 'rl_reg_proof'", RelativeLayout.class);
    target.tv_reg_label = Utils.findRequiredViewAsType(source, R.id.tv_reg_label, "field 'tv_reg_label'", TextView.class);
    target.rl_reg_proof_image = Utils.findRequiredViewAsType(source, R.id.rl_reg_proof_image, "field 'rl_reg_proof_image'", RelativeLayout.class);
    target.iv_reg_proof_image = Utils.findRequiredViewAsType(source, R.id.iv_reg_proof_image, "field 'iv_reg_proof_image'", ImageView.class);
    target.iv_reg_delete = Utils.findRequiredViewAsType(source, R.id.iv_reg_delete, "field 'iv_reg_delete'", ImageView.class);
    target.rl_reg_proof_action = Utils.findRequiredViewAsType(source, R.id.rl_reg_proof_action, "field 'rl_reg_proof_action'", RelativeLayout.class);
    target.rl_qualification_proof = Utils.findRequiredViewAsType(source, R.id.rl_qualification_proof, "field 'rl_qualification_proof'", RelativeLayout.class);
    target.tv_quali_label = Utils.findRequiredViewAsType(source, R.id.tv_quali_label, "field 'tv_quali_label'", TextView.class);
    target.rl_qualification_proof_image = Utils.findRequiredViewAsType(source, R.id.rl_qualification_proof_image, "field 'rl_qualification_proof_image'", RelativeLayout.class);
    target.iv_qualification_proof_image = Utils.findRequiredViewAsType(source, R.id.iv_qualification_proof_image, "field 'iv_qualification_proof_image'", ImageView.class);
    target.iv_qualification_delete = Utils.findRequiredViewAsType(source, R.id.iv_qualification_delete, "field 'iv_qualification_delete'", ImageView.class);
    target.rl_qualification_proof_action = Utils.findRequiredViewAsType(source, R.id.rl_qualification_proof_action, "field 'rl_qualification_proof_action'", RelativeLayout.class);
    target.rl_photo_proof = Utils.findRequiredViewAsType(source, R.id.rl_photo_proof, "field 'rl_photo_proof'", RelativeLayout.class);
    target.tv_photo_label = Utils.findRequiredViewAsType(source, R.id.tv_photo_label, "field 'tv_photo_label'", TextView.class);
    target.rl_photo_proof_image = Utils.findRequiredViewAsType(source, R.id.rl_photo_proof_image, "field 'rl_photo_proof_image'", RelativeLayout.class);
    target.iv_photo_proof_image = Utils.findRequiredViewAsType(source, R.id.iv_photo_proof_image, "field 'iv_photo_proof_image'", ImageView.class);
    target.iv_photo_delete = Utils.findRequiredViewAsType(source, R.id.iv_photo_delete, "field 'iv_photo_delete'", ImageView.class);
    target.rl_photo_proof_action = Utils.findRequiredViewAsType(source, R.id.rl_photo_proof_action, "field 'rl_photo_proof_action'", RelativeLayout.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Copying this.target into a local and checking it makes a repeated unbind fail at once
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is cleared so the fragment no longer holds views from the
    // layout it was bound to.
    target.rl_reg_proof = null;
    target.tv_reg_label = null;
    target.rl_reg_proof_image = null;
    target.iv_reg_proof_image = null;
    target.iv_reg_delete = null;
    target.rl_reg_proof_action = null;
    target.rl_qualification_proof = null;
    target.tv_quali_label = null;
    target.rl_qualification_proof_image = null;
    target.iv_qualification_proof_image = null;
    target.iv_qualification_delete = null;
    target.rl_qualification_proof_action = null;
    target.rl_photo_proof = null;
    target.tv_photo_label = null;
    target.rl_photo_proof_image = null;
    target.iv_photo_proof_image = null;
    target.iv_photo_delete = null;
    target.rl_photo_proof_action = null;
    target.rl_main = null;

    // Dropping the target last means any later unbind sees null and throws.
    this.target = null;
  }
}

/*
 * ButterKnife binding that looks up InviteFriendActivity's two views in a given root view, assigns
 * them to its fields, and clears them again on unbind.
 */
package com.oblario.ethgift;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds InviteFriendActivity's referral code text and share button.
 */
public class InviteFriendActivity_ViewBinding implements Unbinder {
  private InviteFriendActivity target;

  public InviteFriendActivity_ViewBinding(InviteFriendActivity target, View source) {
    this.target = target;

    // Both lookups throw if the id is absent or the view has another type.
    target.txtRefCode = Utils.findRequiredViewAsType(source, R.id.txtRefCode, "field 'txtRefCode'", TextView.class);
    target.btnShareInvite = Utils.findRequiredViewAsType(source, R.id.btnShareInvite, "field 'btnShareInvite'", Button.class);
  }

  @Override
  public void unbind() {
    InviteFriendActivity target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be freed after unbinding.
    target.txtRefCode = null;
    target.btnShareInvite = null;
  }
}

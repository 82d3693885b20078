/*
 * Connects the four annotated view fields of RecentProofActivity to views found by id under a
 * source view, and clears them again. Each lookup uses findRequiredViewAsType, which fails if a
 * view is missing or has another type.
 */
package com.oblario.ethgift;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecentProofActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null afterwards marks the bindings as cleared.
   */
  private RecentProofActivity target;

  public RecentProofActivity_ViewBinding(RecentProofActivity target, View source) {
    this.target = target;

    target.proTrans = Utils.findRequiredViewAsType(source, R.id.proTrans, "field 'proTrans'", ProgressBar.class);
    target.rvTrans = Utils.findRequiredViewAsType(source, R.id.rvTrans, "field 'rvTrans'", RecyclerView.class);
    target.btnErrTrans = Utils.findRequiredViewAsType(source, R.id.btnErrTrans, "field 'btnErrTrans'", Button.class);
    target.txtMsgTrans = Utils.findRequiredViewAsType(source, R.id.txtMsgTrans, "field 'txtMsgTrans'", TextView.class);
  }

  @Override
  public void unbind() {
    RecentProofActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.proTrans = null;
    target.rvTrans = null;
    target.btnErrTrans = null;
    target.txtMsgTrans = null;
  }
}

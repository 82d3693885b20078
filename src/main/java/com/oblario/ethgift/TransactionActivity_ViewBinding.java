/*
 * Binds `TransactionActivity`'s four view fields for ButterKnife. The constructor looks up each
 * view by id in `source` and assigns it to the matching field on the target.
 * `findRequiredViewAsType` throws if a view is missing or of the wrong type, naming the field in
 * its message. `unbind` nulls those fields and drops the target.
 */
package com.oblario.ethgift;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TransactionActivity_ViewBinding implements Unbinder {
  private TransactionActivity target;

  public TransactionActivity_ViewBinding(TransactionActivity target, View source) {
    this.target = target;

    target.proTrans = Utils.findRequiredViewAsType(source, R.id.proTrans, "field 'proTrans'", ProgressBar.class);
    target.rvTrans = Utils.findRequiredViewAsType(source, R.id.rvTrans, "field 'rvTrans'", RecyclerView.class);
    target.btnErrTrans = Utils.findRequiredViewAsType(source, R.id.btnErrTrans, "field 'btnErrTrans'", Button.class);
    target.txtMsgTrans = Utils.findRequiredViewAsType(source, R.id.txtMsgTrans, "field 'txtMsgTrans'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionActivity target = this.target;
    // A second `unbind` finds `target` already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes any later `unbind` fail fast.
    this.target = null;

    target.proTrans = null;
    target.rvTrans = null;
    target.btnErrTrans = null;
    target.txtMsgTrans = null;
  }
}

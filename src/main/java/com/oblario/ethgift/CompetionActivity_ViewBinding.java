/*
 * Connects CompetionActivity's progress bar, list and ErrorMsg button to views found by id in the
 * given layout, and nulls those three fields in unbind. Each lookup throws if the view is missing
 * or of another class, and a second unbind call throws because target is already cleared.
 */
package com.oblario.ethgift;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CompetionActivity_ViewBinding implements Unbinder {
  private CompetionActivity target;

  public CompetionActivity_ViewBinding(CompetionActivity target, View source) {
    this.target = target;

    target.proCompetion = Utils.findRequiredViewAsType(source, R.id.proCompetion, "field 'proCompetion'", ProgressBar.class);
    target.rvComp = Utils.findRequiredViewAsType(source, R.id.rvComp, "field 'rvComp'", RecyclerView.class);
    target.ErrorMsg = Utils.findRequiredViewAsType(source, R.id.ErrorMsg, "field 'ErrorMsg'", Button.class);
  }

  @Override
  public void unbind() {
    CompetionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.proCompetion = null;
    target.rvComp = null;
    target.ErrorMsg = null;
  }
}

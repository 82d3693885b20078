/*
 * Connects CalcMathActivity's five view fields, the two questions, the two answer fields and the
 * answer button, to views found by id in the given layout, and releases them again. unbind nulls
 * those fields and can run only once; a second call throws because target is already cleared.
 */
package com.oblario.ethgift;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CalcMathActivity_ViewBinding implements Unbinder {
  private CalcMathActivity target;

  public CalcMathActivity_ViewBinding(CalcMathActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not the requested class.
    target.txtCalcQuestion = Utils.findRequiredViewAsType(source, R.id.txtCalcQuestion, "field 'txtCalcQuestion'", TextView.class);
    target.txtCalcUserAnswer = Utils.findRequiredViewAsType(source, R.id.txtCalcUserAnswer, "field 'txtCalcUserAnswer'", TextView.class);
    target.txtCalcQuestion2 = Utils.findRequiredViewAsType(source, R.id.txtCalcQuestion2, "field 'txtCalcQuestion2'", TextView.class);
    target.txtCalcUserAnswer2 = Utils.findRequiredViewAsType(source, R.id.txtCalcUserAnswer2, "field 'txtCalcUserAnswer2'", TextView.class);
    target.btnCalcUserPressAns = Utils.findRequiredViewAsType(source, R.id.btnCalcUserPressAns, "field 'btnCalcUserPressAns'", Button.class);
  }

  @Override
  public void unbind() {
    CalcMathActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCalcQuestion = null;
    target.txtCalcUserAnswer = null;
    target.txtCalcQuestion2 = null;
    target.txtCalcUserAnswer2 = null;
    target.btnCalcUserPressAns = null;
  }
}

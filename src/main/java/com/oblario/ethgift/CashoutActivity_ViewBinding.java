/*
 * Connects CashoutActivity's balance, minimum and fee labels, cashout button and ad view to views
 * found by id in the given layout, and releases them in unbind. The adView field takes the view
 * with id adViewCashout, so field name and id differ. unbind may run once; a second call throws.
 */
package com.oblario.ethgift;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class CashoutActivity_ViewBinding implements Unbinder {
  private CashoutActivity target;

  public CashoutActivity_ViewBinding(CashoutActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class.
    target.txtYourBalance = Utils.findRequiredViewAsType(source, R.id.txtYourBalance, "field 'txtYourBalance'", TextView.class);
    target.txtMinimum = Utils.findRequiredViewAsType(source, R.id.txtMinimum, "field 'txtMinimum'", TextView.class);
    target.txtFee = Utils.findRequiredViewAsType(source, R.id.txtFee, "field 'txtFee'", TextView.class);
    target.btnCashout = Utils.findRequiredViewAsType(source, R.id.btnCashout, "field 'btnCashout'", Button.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adViewCashout, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    CashoutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtYourBalance = null;
    target.txtMinimum = null;
    target.txtFee = null;
    target.btnCashout = null;
    target.adView = null;
  }
}

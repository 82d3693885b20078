/*
 * Connects AccountActivity's view fields to the views in an inflated layout and later releases
 * them. The constructor looks up eight views by resource id in source, checks each one's type and
 * stores it in the matching field of target; unbind sets the same eight fields to null. The
 * binding keeps target only until unbind runs, so it can be unbound once.
 */
package com.oblario.ethgift;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent from source or the view has a
    // different class, so the layout must contain all eight views.
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
    target.btnCreateNew = Utils.findRequiredViewAsType(source, R.id.btnCreateNew, "field 'btnCreateNew'", Button.class);
    target.btnInputRefCode = Utils.findRequiredViewAsType(source, R.id.btnInputRefCode, "field 'btnInputRefCode'", Button.class);
    target.txtBitAdd = Utils.findRequiredViewAsType(source, R.id.txtBitAdd, "field 'txtBitAdd'", EditText.class);
    target.txtYourDownline = Utils.findRequiredViewAsType(source, R.id.txtYourDownline, "field 'txtYourDownline'", TextView.class);
    target.main_table = Utils.findRequiredViewAsType(source, R.id.main_table, "field 'main_table'", TableLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.txtAddLabel = Utils.findRequiredViewAsType(source, R.id.txtAddLabel, "field 'txtAddLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind call hit the check above.
    this.target = null;

    target.btnSave = null;
    target.btnCreateNew = null;
    target.btnInputRefCode = null;
    target.txtBitAdd = null;
    target.txtYourDownline = null;
    target.main_table = null;
    target.spinner = null;
    target.txtAddLabel = null;
  }
}

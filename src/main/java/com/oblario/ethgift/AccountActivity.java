/*
 * Account screen that edits the shared session's userInfo and shows the user's downlines. onCreate
 * fills the address-type spinner and the address field from appState.userInfo, then starts a
 * downline load tagged refEarnCode. Saving the address and entering a referral code both write
 * into userInfo and call updateUserInfo tagged saveCode. Both requests report back through the
 * RequestCallback methods, and the code they carry decides the branch. Only a save shows a
 * blocking dialog, and onResult dismisses that dialog and shows a toast when the save result
 * arrives.
 */
package com.oblario.ethgift;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblario.callback.RequestCallback;
import com.oblario.model.Downline;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits the payout address and its type, takes a friend's referral code and lists the user's
 * downlines.
 */
public class AccountActivity extends ProgressActivity implements RequestCallback {

    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.btnCreateNew)
    Button btnCreateNew;
    @BindView(R.id.btnInputRefCode)
    Button btnInputRefCode;
    @BindView(R.id.txtBitAdd)
    EditText txtBitAdd;
    @BindView(R.id.txtYourDownline)
    TextView txtYourDownline;
    @BindView(R.id.main_table)
    TableLayout main_table;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.txtAddLabel)
    TextView txtAddLabel;
    /**
     * The session-wide loader from MainApplication. Edits go straight into its userInfo before
     * each request, so they stay in memory whatever the request returns.
     */
    private TransactionLoader appState;
    /**
     * Tags passed with each request and handed back to onResult and showProgress. onResult treats
     * any code other than refEarnCode as a save result.
     */
    private final int saveCode = 0, refEarnCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        ActionBar allActionBars = getSupportActionBar();
        if (allActionBars != null)
        {
            allActionBars.setDisplayHomeAsUpEnabled(true);// this will show back button.
            allActionBars.setIcon(R.mipmap.ic_launcher);// use the same icon of app.
            allActionBars.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));// select the color of action bar
            allActionBars.setTitle("Account");
        }
        appState = MainApplication.getSessionData();
        // A spinner position indexes this array and also R.array.address_urls in btnCreateNew, so
        // both arrays must list the types in the same order and with at least as many URLs as
        // types.
        final String[] types = getResources().getStringArray(R.array.address_types);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Keeps the label above the address field in step with the chosen type.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                txtAddLabel.setText(types[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // An empty or unknown type selects the first one.
        spinner.setSelection(Math.max(0, Arrays.asList(types).indexOf(appState.userInfo.addressType)));
        // Sets the label at once rather than waiting on the listener, so it is right from the
        // first frame.
        txtAddLabel.setText(types[spinner.getSelectedItemPosition()]);
        txtBitAdd.setText(appState.userInfo.payAddress);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is trimmed before it is stored, so an input of spaces only is saved
                // as an empty string.
                appState.userInfo.payAddress = txtBitAdd.getText().toString().trim();
                appState.userInfo.addressType = types[spinner.getSelectedItemPosition()];
                appState.updateUserInfo(AccountActivity.this, saveCode);
            }
        });
        btnCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page for the selected type by its shared position, for example
                // position 1 opens the second URL.
                String url = getResources().getStringArray(R.array.address_urls)[spinner.getSelectedItemPosition()];
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        btnInputRefCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askRefCode();
            }
        });
        // Runs in the background. Its list comes back through onResult with refEarnCode and fills
        // the table.
        appState.loadRefEarn(this, refEarnCode);
    }

    /**
     * The code is the friend's user name.
     */
    private void askRefCode() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Enter your friend's referral code")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text becomes the upline as it is typed, including an empty
                        // string. The commission is reset to 0, and the record is saved through
                        // the same saveCode path, so the user gets the same dialog and toast as a
                        // normal save.
                        appState.userInfo.upline = input.getText().toString().trim();
                        appState.setUplineCommission(0);
                        appState.updateUserInfo(AccountActivity.this, saveCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onResult(boolean success, Object result, String errorMsg, int callIdCode) {
        // On failure or a null result the old table stays. On success the table is rebuilt from
        // scratch, so a repeated load does not duplicate rows. Each downline becomes one row of
        // name, earning and registration date.
        if (callIdCode == refEarnCode) {
            if (success && result != null) {
                ArrayList<Downline> downlines = (ArrayList<Downline>) result;
                txtYourDownline.setText("Your downlines: " + downlines.size());
                main_table.removeAllViews();
                for (Downline item : downlines) {
                    TableRow row = new TableRow(this);
                    addCell(row, item.userName);
                    addCell(row, Integer.toString(item.earning));
                    addCell(row, item.regDate);
                    main_table.addView(row);
                }
            }
            return;
        }
        // On failure updateUserInfo passes its error message as result.
        dismissProgress();
        // For example, a successful save shows "Saved", a failure with an error message shows that
        // message, and a failure with no result shows "Save failed".
        String message = success ? "Saved" : (result != null ? result.toString() : "Save failed");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds one plain text cell. setPadding takes pixels, so the 8 px gap does not scale with
     * screen density.
     */
    private void addCell(TableRow row, String text) {
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setPadding(8, 8, 8, 8);
        row.addView(cell);
    }

    /**
     * Stores the dialog in the progressDialog field inherited from ProgressActivity, which the
     * save branch of onResult closes through dismissProgress.
     */
    @Override
    public void showProgress(int callIdCode) {
        // Only saving blocks the screen; the downline list loads in the background.
        if (callIdCode == saveCode) {
            progressDialog = ProgressDialog.show(this, null, "Saving...", true, false);
        }
    }
}

/*
 * Shows the user's balance, cashout minimum and fee, and sends a withdraw request when the cashout
 * button is pressed. Session state comes from the shared TransactionLoader, which loadBalance
 * fills on demand when user info or settings are missing. Pressing cashout checks the address and
 * the minimum, then requestData starts three loads whose results all come back through onResult,
 * told apart by request code. Once all three have arrived, onResult builds a claim-history summary
 * and submits it with requestWithdraw; that request's result, under calcCode, closes the dialog
 * and reports success or the error text.
 */
package com.oblario.ethgift;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblario.callback.RequestCallback;
import com.oblario.model.ClickStats;
import com.oblario.model.Downline;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CashoutActivity extends AppCompatActivity implements RequestCallback {

    @BindView(R.id.txtYourBalance)
    TextView txtYourBalance;
    @BindView(R.id.txtMinimum)
    TextView txtMinimum;
    @BindView(R.id.txtFee)
    TextView txtFee;
    @BindView(R.id.btnCashout)
    Button btnCashout;
    @BindView(R.id.adViewCashout)
    AdView adView;
    private TransactionLoader appState;
    /**
     * Request codes passed with each load and returned in onResult's req to tell results apart.
     * calcCode serves both the settings load in loadBalance and the final withdraw request.
     */
    private final int balanceCode = 1, calcCode = 0;
    private final int feeCode = 2;
    private final int minimumCode = 3;
    /**
     * Shared by loadBalance and the cashout click; each creates a new dialog here, and
     * dismissProgress closes whichever is current.
     */
    ProgressDialog progressDialog;
    /**
     * Sent with the withdraw request. It stays "None" unless a claim-history result with non-null
     * data has arrived.
     */
    private String resultSummary = "None";
    /**
     * Maps each of the three cashout request codes to whether its result has arrived.
     */
    private HashMap<Integer, Boolean> pendingRequests = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashout);
        ButterKnife.bind(this);
        ActionBar allActionBars = getSupportActionBar();
        if (allActionBars != null)
        {
            allActionBars.setDisplayHomeAsUpEnabled(true);// this will show back button.
            allActionBars.setIcon(R.mipmap.ic_launcher);// use the same icon of app.
            allActionBars.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));// select the color of action bar
            allActionBars.setTitle("Cashout");
        }
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        appState = MainApplication.getSessionData();
        // Missing user info or settings are fetched first; otherwise the cached values are shown
        // straight away.
        if (appState.userInfo == null || appState.settings == null) {
            loadBalance();
        } else {
            // The shown total includes pending referral earnings. For example, balance 500 plus
            // referralEarn 120 shows "620 Gwei".
            int allAmount = appState.userInfo.balance + appState.userInfo.referralEarn;
            txtYourBalance.setText(Integer.toString(allAmount) + " Gwei");
            txtMinimum.setText(Integer.toString(appState.settings.minCashout) + " Gwei");
            txtFee.setText(Integer.toString(appState.settings.fee)+ " Gwei");
        }
        btnCashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!appState.userInfo.hasValidAddress()) {
                    Logger.createDialog(CashoutActivity.this, "You need enter your coinbase user ID like this \"abc@mail.com\"");
                    return;
                }
                // Only balance counts towards the minimum, not referralEarn. For example, minimum
                // 1000 and balance 600 asks the user to collect 400 more.
                if (appState.userInfo.balance < appState.settings.minCashout) {
                    Logger.createDialog(CashoutActivity.this, String.format("You need collect %s Gwei to cashout", Integer.toString(appState.settings.minCashout - appState.userInfo.balance)));
                    return;
                }
                // The dialog is built here but not shown; it appears only when showProgress runs.
                progressDialog = new ProgressDialog(CashoutActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Process...");
                progressDialog.setCancelable(false);
                requestData();
                // Right after the requests start, the label drops referralEarn and shows the plain
                // balance.
                txtYourBalance.setText(Integer.toString(appState.userInfo.balance) + " Gwei");
            }
        });
    }

    /**
     * Cancels and then dismisses the current dialog; any exception from either call is swallowed,
     * so calling this with no dialog or an already closed one does nothing.
     */
    protected void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only runs the loads while user info or settings is missing. Unlike the cashout flow, it
     * shows the dialog itself right after starting both loads, since its callback's showProgress
     * does nothing.
     */
    protected void loadBalance() {
        if (appState.userInfo == null || appState.settings == null) {
            progressDialog = new ProgressDialog(CashoutActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Process...");
            progressDialog.setCancelable(false);
            // This separate callback keeps these results out of the withdraw bookkeeping in
            // onResult. Either result dismisses the dialog. UI updates are posted with
            // runOnUiThread.
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onResult(boolean state, Object data, String message, int req) {
                    dismissProgress();
                    if (req == balanceCode) {
                        CashoutActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int allAmount = appState.userInfo.balance + appState.userInfo.referralEarn;
                                txtYourBalance.setText(Integer.toString(allAmount) + " Gwei");
                            }
                        });

                    } else if (req == calcCode) {
                        CashoutActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtMinimum.setText(Integer.toString(appState.settings.minCashout) + " Gwei");
                                txtFee.setText(Integer.toString(appState.settings.fee) + " Gwei");
                            }
                        });
                    }
                }

                @Override
                public void showProgress(int timeOut) {

                }
            };
            // Settings come back under calcCode and fill the minimum and fee labels; user info
            // comes back under balanceCode and fills the balance label.
            appState.loadAppSetting(callback, CashoutActivity.this.calcCode);
            appState.loadUserInfo(callback, CashoutActivity.this.balanceCode, this);
            progressDialog.show();
        }
    }

    /**
     * Starts the three loads that must all finish before withdrawing: claim history under
     * balanceCode, user info under feeCode and referral downlines under minimumCode. Each passes
     * this activity as the callback, so results land in onResult.
     */
    protected void requestData() {
        appState.loadClaimHistory(this, CashoutActivity.this.balanceCode);
        appState.loadUserInfo(this, feeCode, getApplicationContext());
        appState.loadRefEarn(this, minimumCode);
        // Marks all three requests as outstanding. onResult flips each flag to true as its result
        // arrives.
        pendingRequests.put(balanceCode, false);
        pendingRequests.put(feeCode, false);
        pendingRequests.put(minimumCode, false);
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

    /**
     * Returns claimAmount; if reading it throws, falls back to the item's balance.
     */
    protected int getPoints(ClickStats item) {
        try {
            return item.claimAmount;
        } catch (Exception ex) {
            return item.balance;
        }
    }

    /**
     * Counts the "|"-separated entries in claimTime: "a|b|c" gives 3. Any exception, such as a
     * null claimTime, gives -1.
     */
    protected int countEntries(ClickStats item) {
        try {
            String[] segments = item.claimTime.split("\\|");
            return segments.length;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * claimTime holds "m:s" times separated by "|". Returns the mean gap in whole seconds between
     * neighbouring times. For example, "1:00|1:30|2:30" gives gaps 30 and 60, so the mean is 45.
     * Fewer than two entries, or any unparsable part, gives -1.
     */
    protected int averageInterval(ClickStats item) {
        try {
            String[] segments = item.claimTime.split("\\|");
            List<Integer> vals = new ArrayList<>();
            int total = 0;
            // Starts at 1 so each step pairs a time with the one before it; n entries give n - 1
            // gaps.
            for (int i = 1; i < segments.length; i++) {
                String segment = segments[i];
                String[] times = segment.split("\\:");
                int number = Integer.parseInt(times[0]);
                int seconds = Integer.parseInt(times[1]);
                // Minutes times 60 plus seconds, so "2:30" gives 150.
                int curSegment = number * 60 + seconds;
                segment = segments[i - 1];
                times = segment.split("\\:");
                number = Integer.parseInt(times[0]);
                seconds = Integer.parseInt(times[1]);
                int prevSegment = number * 60 + seconds;
                int interval = curSegment - prevSegment;
                // Gaps are taken as absolute values, so times in falling order give the same
                // result as rising ones.
                if (interval < 0) interval *= -1;
                vals.add(interval);
                total += interval;
            }
            // Integer division drops the fraction: gaps 30 and 45 give 37.
            return total / vals.size();
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public void onResult(boolean state, Object data, String message, int req) {
        // Results under the three cashout codes only update bookkeeping; any other code, such as
        // calcCode from requestWithdraw, is the final withdraw result.
        boolean complete = true;
        if (req == balanceCode || req == feeCode || req == minimumCode) {
            // A result counts as arrived whatever its state, so a failed load still lets the
            // withdraw go ahead once the others arrive.
            pendingRequests.put(req, true);
            if (req == balanceCode) {
                // With null data resultSummary keeps its earlier value.
                if (data != null) {
                    ArrayList<ClickStats> v = (ArrayList<ClickStats>) data;
                    // Each item appends "totalClicks,entries,avgInterval,balance,points|". An
                    // empty list leaves the summary empty.
                    resultSummary = "";
                    int totalPoint = 0;
                    int totalClick = 0;
                    for (int i = 0; i < v.size(); i++) {
                        // For example, an item with 40 clicks, claimTime "1:00|1:30|2:30", balance
                        // 0 and 12 points appends "40,3,45,0,12|".
                        int points = getPoints(v.get(i));
                        totalPoint += points;
                        int entries = countEntries(v.get(i));
                        int avgInterval = averageInterval(v.get(i));
                        totalClick += v.get(i).totalClicks;
                        resultSummary += String.format("%d,%d,%d,%d,%d|", v.get(i).totalClicks, entries, avgInterval, v.get(i).balance, points);
                    }
                    if (v.size() > 0) {
                        int lastBalance = v.get(v.size() - 1).balance;
                        // With at least one item, a header goes before the per-item text. For
                        // example, 3 items with 12 points, last balance 0 and 40 clicks give "[3,
                        // 12, 0, 40]:" and then the items.
                        resultSummary = String.format("[%d, %d, %d, %d]:", v.size(), totalPoint, lastBalance, totalClick) + resultSummary;
                    }
                }
            } else if (req == minimumCode) {
                if (data != null) {
                    ArrayList<Downline> refs = (ArrayList<Downline>) data;
                    // The downlines' earnings replace referralEarn rather than add to it.
                    appState.userInfo.referralEarn = 0;
                    for (Downline item : refs) {
                        appState.userInfo.referralEarn += item.earning;
                    }
                }
            }
            // Checks every flag; one still false means another result is outstanding and the
            // withdraw waits.
            Iterator<Boolean> elements = pendingRequests.values().iterator();
            while (elements.hasNext()) {
                if (!elements.next()) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                // Runs only once all three flags are true; its result returns to onResult under
                // calcCode.
                appState.requestWithdraw(this, calcCode, getApplicationContext(), resultSummary);
            }
        } else {
            // Reaching here means the withdraw answered, so the dialog is closed before either
            // message.
            dismissProgress();
            if (state) {
                CashoutActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.createDialog(CashoutActivity.this, "Request widthdraw successful. All request payment before sunday will be pay on sunday.");

                        // Refreshes the labels from appState, showing balance without
                        // referralEarn.
                        txtYourBalance.setText(Integer.toString(appState.userInfo.balance) + " Gwei");
                        txtMinimum.setText(Integer.toString(appState.settings.minCashout) + " Gwei");
                        txtFee.setText(Integer.toString(appState.settings.fee) + " Gwei");
                    }
                });
            } else {
                CashoutActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure data is cast to String and shown as the message.
                        Logger.createDialog(CashoutActivity.this, (String) data);
                    }
                });
            }
        }
    }

    @Override
    public void showProgress(int timeOut) {
        // Shows whichever dialog progressDialog holds at the time, the one last built by the
        // cashout click or loadBalance.
        progressDialog.show();
    }
}

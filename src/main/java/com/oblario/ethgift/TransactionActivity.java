/*
 * Shows the withdraw history in a RecyclerView. `onCreate` binds views, styles the action bar and
 * takes the shared `TransactionLoader` from `MainApplication`. It then attaches a
 * `MatchCardAdapter` over `items` and starts `loadWithdrawHistory` with this activity as the
 * `RequestCallback`. `showProgress` swaps the list and error views for the spinner. `onResult`
 * appends the results, or shows the message and retry button, and always restores the list in
 * `finally`. The retry button reruns the same load.
 */
package com.oblario.ethgift;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblario.callback.RequestCallback;
import com.oblario.model.WithdrawRequest;

import java.util.ArrayList;

public class TransactionActivity extends AppCompatActivity  implements RequestCallback {

    @BindView(R.id.proTrans)
    ProgressBar proTrans;
    @BindView(R.id.rvTrans) RecyclerView rvTrans;
    @BindView(R.id.btnErrTrans)Button btnErrTrans;
    @BindView(R.id.txtMsgTrans)TextView txtMsgTrans;

    private TransactionLoader dataLoader;
    private ArrayList<WithdrawRequest> items;
    private MatchCardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction);
        // Must follow `setContentView`, because the bound views are looked up in the inflated
        // layout; before this the fields are null.
        ButterKnife.bind(this);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));
            actionBar.setTitle("Transaction history");
        }

        dataLoader = MainApplication.getSessionData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvTrans.setLayoutManager(layoutManager);
        // The adapter is given this same list, so appending to `items` and calling
        // `notifyDataSetChanged` is how results reach the screen.
        items = new ArrayList<>();
        adapter = new MatchCardAdapter(items,TransactionActivity.this);
        rvTrans.setAdapter(adapter);
        dataLoader.loadWithdrawHistory(this);

        btnErrTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are appended to `items`, not substituted, so a retry adds to whatever is
                // already listed.
                dataLoader.loadWithdrawHistory(TransactionActivity.this);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow, enabled above, just finishes this activity before the call falls
            // through to `super`.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(boolean success, Object obj, String msg, int requestId) {
        try {
            // This is an unchecked raw cast: a non-list `obj` throws ClassCastException, and a
            // null list on success throws NullPointerException at `size()`; both land in the
            // catch.
            ArrayList<WithdrawRequest> withdrawRequests = (ArrayList) obj;

            if (success) {
                for (int i = 0; i < withdrawRequests.size(); i++) {
                    items.add(withdrawRequests.get(i));
                }
                adapter.notifyDataSetChanged();

                btnErrTrans.setVisibility(View.GONE);
            } else {
                // The message view keeps whatever text it already has, from the layout or from an
                // earlier empty result.
                txtMsgTrans.setVisibility(View.VISIBLE);
                btnErrTrans.setVisibility(View.VISIBLE);
            }

            // A failed load shows the error and the retry button instead.
            if(success && items.size() == 0) {
                // In the empty case the retry button stays hidden, because the success branch
                // above hid it.
                txtMsgTrans.setText("Transaction empty");
                txtMsgTrans.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            Logger.logException(e);

            txtMsgTrans.setVisibility(View.VISIBLE);
            btnErrTrans.setVisibility(View.VISIBLE);
        }
        finally {
            // Runs after success, failure or exception alike, so the spinner never stays visible
            // once a result arrives.
            proTrans.setVisibility(View.GONE);
            rvTrans.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void showProgress(int requestId) {
        btnErrTrans.setVisibility(View.GONE);
        txtMsgTrans.setVisibility(View.GONE);

        proTrans.setVisibility(View.VISIBLE);
        rvTrans.setVisibility(View.GONE);

    }
}

/*
 * Shows a list of completed withdraw requests fetched through the session's loader, with a
 * spinner, an empty or error message and a retry button around it. onCreate binds the views, gives
 * the RecyclerView an adapter built on the transactions list, and asks the loader for completed
 * withdraws with this activity as the callback; the retry button repeats that request.
 * showProgress switches to the loading state, and onResult appends results, sets the message and
 * button, then restores the list.
 */
package com.oblario.ethgift;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

public class RecentProofActivity extends AppCompatActivity implements RequestCallback
{

    /**
     * These four fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.proTrans)
    ProgressBar proTrans;
    @BindView(R.id.rvTrans)
    RecyclerView rvTrans;
    @BindView(R.id.btnErrTrans)
    Button btnErrTrans;
    @BindView(R.id.txtMsgTrans)
    TextView txtMsgTrans;
    private TransactionLoader loader;
    /**
     * Passed to the adapter when it is built; onResult only appends to it and never replaces it.
     */
    private ArrayList<WithdrawRequest> transactions;
    private TransactionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // Must run after setContentView, because binding looks the annotated views up in the
        // inflated layout.
        ButterKnife.bind(this);

        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));
            actionBar.setTitle("Proof history");
        }


        // Fetched before the retry listener and the first load, which both call it.
        loader=MainApplication.getSessionData();
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        rvTrans.setLayoutManager(layoutManager);
        transactions=new ArrayList<>();
        adapter=new TransactionAdapter(transactions,getApplicationContext());
        rvTrans.setAdapter(adapter);

        btnErrTrans.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reissues the same request with this activity as the callback, so its answer also
                // arrives in onResult.
                loader.loadCompletedWithdraws(RecentProofActivity.this);
            }
        });

        loader.loadCompletedWithdraws(RecentProofActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Closes the screen for the up arrow; the call still falls through to super for the
            // return value.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(boolean success,Object result,String message,int reqCode)
    {
        try
        {
            // If result is not an ArrayList this cast throws and the catch shows the error state;
            // a null result on success fails at list.size() the same way.
            ArrayList<WithdrawRequest> list = (ArrayList<WithdrawRequest>) result;
            if (success) {
                // Adds after any items already held, e.g. two earlier rows plus three returned
                // gives five.
                for (int i = 0; i < list.size(); i++) {

                    transactions.add(list.get(i));
                }
                adapter.notifyDataSetChanged();
                btnErrTrans.setVisibility(View.GONE);
            } else {
                txtMsgTrans.setVisibility(View.VISIBLE);
                btnErrTrans.setVisibility(View.VISIBLE);
            }
            // A failed load shows the error and the retry button instead.
            if (success && transactions.size()==0)
            {
                txtMsgTrans.setText("Transaction empty");
                txtMsgTrans.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            // Any exception while handling the result is logged, then shown with the same message
            // and retry button as a failed load.
            Logger.logException(e);
            txtMsgTrans.setVisibility(View.VISIBLE);
            btnErrTrans.setVisibility(View.VISIBLE);
        }
        finally
        {
            // Runs on every path and undoes showProgress: spinner hidden, list shown and
            // refreshed, even after an exception.
            proTrans.setVisibility(View.GONE);
            rvTrans.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress(int reqCode)
    {
        // Hides the message, retry button and list and shows the spinner until onResult reverses
        // it.
        btnErrTrans.setVisibility(View.GONE);
        txtMsgTrans.setVisibility(View.GONE);
        proTrans.setVisibility(View.VISIBLE);
        rvTrans.setVisibility(View.GONE);
    }

}

/*
 * Shows a ranked list of users, fetched through the shared TransactionLoader, in a RecyclerView.
 * onCreate wires an adapter to the competitions list and starts the top-50 load; onResult appends
 * the users, refreshes the adapter and hides the progress bar. The ErrorMsg button appears when
 * the list is still empty after a result and re-runs the same load when pressed.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.oblario.callback.RequestCallback;
import com.oblario.model.UserInfo;

import java.util.ArrayList;

public class CompetionActivity extends AppCompatActivity implements RequestCallback {

    @BindView(R.id.proCompetion)
    ProgressBar proCompetion;
    @BindView(R.id.rvComp)
    RecyclerView rvComp;
    @BindView(R.id.ErrorMsg)
    Button ErrorMsg;
    private RankAdapter adapter;
    private ArrayList<UserInfo> competitions;

    private TransactionLoader appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competion);
        ButterKnife.bind(this);
        ActionBar allActionBars = getSupportActionBar();
        if (allActionBars != null)
        {
            allActionBars.setDisplayHomeAsUpEnabled(true);// this will show back button.
            allActionBars.setIcon(R.mipmap.ic_launcher);// use the same icon of app.
            allActionBars.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));//select the color of action bar
            allActionBars.setTitle("Competion");
        }

        appState = MainApplication.getSessionData();
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        rvComp.setLayoutManager(manager);
        // competitions is only appended to by onResult, so it accumulates across loads.
        competitions = new ArrayList<>();
        adapter = new RankAdapter(competitions, getApplicationContext());
        rvComp.setAdapter(adapter);
        // Both this load and the retry pass request code 0; onResult does not look at req.
        appState.loadTop50Users(this, 0);
        ErrorMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               appState.loadTop50Users(CompetionActivity.this, 0);
            }
        });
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
    public void onResult(boolean state, Object data, String message, int req) {
        // data is only read when state is true; on failure the list is left as it was.
        ArrayList<UserInfo> result = (ArrayList<UserInfo>) data;
        if (state) {
            // Each returned user is appended in order; an empty successful result adds nothing and
            // so still shows the ErrorMsg button below.
            for (int i = 0; i < result.size(); i++) {
                competitions.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            ErrorMsg.setVisibility(View.GONE);
        }
        // Checks the whole list, not just this result, so a failed retry after an earlier success
        // keeps the button hidden.
        if (competitions.size() == 0) {
            ErrorMsg.setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden after every result, success or failure; showProgress makes it
        // visible again.
        proCompetion.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(int timeOut) {
        proCompetion.setVisibility(View.VISIBLE);
    }
}

/*
 * Invite screen that shows the user's referral code and shares it. The code is read once, when the
 * screen is created, from the shared session's userInfo. The same value is formatted into the
 * visible text and into the shared message through two string resources.
 */
package com.oblario.ethgift;

import android.content.Intent;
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

/**
 * Shows the user's referral code (the user name downlines are filed under) and shares an
 * invitation carrying it.
 */
public class InviteFriendActivity extends AppCompatActivity {

    @BindView(R.id.txtRefCode)
    TextView txtRefCode;
    @BindView(R.id.btnShareInvite)
    Button btnShareInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        ButterKnife.bind(this);
        ActionBar allActionBars = getSupportActionBar();
        if (allActionBars != null)
        {
            allActionBars.setDisplayHomeAsUpEnabled(true);// this will show back button.
            allActionBars.setIcon(R.mipmap.ic_launcher);// use the same icon of app.
            allActionBars.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));// select the color of action bar
            allActionBars.setTitle("Invite friends");
        }
        // Read only once here, so a user name that changes while the screen is open is not picked
        // up.
        final String code = MainApplication.getSessionData().userInfo.userName;
        txtRefCode.setText(getString(R.string.invite_code, code));
        btnShareInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain-text ACTION_SEND goes through a chooser, so the user picks which app
                // sends the invitation.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, code));
                startActivity(Intent.createChooser(share, "Invite friends"));
            }
        });
    }

    /**
     * The Up arrow closes this screen instead of navigating to a declared parent.
     */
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
}

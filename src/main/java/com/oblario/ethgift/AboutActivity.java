package com.oblario.ethgift;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Shows the about text (R.string.about_text). The main screen also opens it on first launch.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar allActionBars = getSupportActionBar();
        if (allActionBars != null)
        {
            allActionBars.setDisplayHomeAsUpEnabled(true);// this will show back button.
            allActionBars.setIcon(R.mipmap.ic_launcher);// use the same icon of app.
            allActionBars.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));// select the color of action bar
            allActionBars.setTitle("About");
        }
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
}

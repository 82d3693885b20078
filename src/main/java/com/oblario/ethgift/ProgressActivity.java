/*
 * Serves as a base activity with an optional `ProgressDialog` that subclasses assign; `onStop`
 * dismisses it so it is not left showing once the activity is no longer visible.
 */
package com.oblario.ethgift;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

public class ProgressActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;

    public void dismissProgress(){
        // Needs the null check because a subclass may never create the dialog.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        dismissProgress();
    }
}

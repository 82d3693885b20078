/*
 * Shows a modal dialog with no title from the `cusmsg_dialog` layout, putting the message in
 * `text_dialog` and wiring `btn_dialog` to dismiss it.
 */
package com.oblario.ethgift;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogHelper {
    public void show(Activity parent, String message) {
        // Final so the anonymous click listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and touches outside do not close the dialog, so the button is the only way
        // to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cusmsg_dialog);

        TextView messageView = dialog.findViewById(R.id.text_dialog);
        messageView.setText(message);

        Button okButton = dialog.findViewById(R.id.btn_dialog);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

/*
 * Shows a cancelable dialog that displays an address, with a close image that dismisses it. The
 * Dialog is built on the first show() and reused after that. Each show() re-inflates the layout,
 * rewires the close button and fills in the text. dismiss() does nothing until show() has run
 * once.
 */
package com.veltarel.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.neo.R;

public class AddressDialog {

    private Dialog dialog;
    private Activity activity;
    private String address = "";
    ImageView closeButton;

    public AddressDialog(Activity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {

        // The dialog is created only once and then kept, so repeated show() calls reuse it and
        // dismiss() has something to close.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.CustomDialogTheme);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.CustomDialogTheme;
        dialog.setContentView(R.layout.dialog_find_tune_address);
        closeButton = (ImageView) dialog.findViewById(R.id.image_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressDialog.this.dismiss();
            }
        });

        // The dialog is shown only while the activity is not finishing, but the text below is set
        // either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        TextView txtAddress = (TextView) dialog.findViewById(R.id.txt_address);
        // A null, empty or blank address shows the fallback text instead. For example, "  " trims
        // to length 0.
        if (address != null && address.trim().length() > 0) {
            txtAddress.setText(address);
        } else {
            txtAddress.setText("Address Not Found");
        }
    }
}

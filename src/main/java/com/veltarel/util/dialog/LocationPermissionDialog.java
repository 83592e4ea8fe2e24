/*
 * Asks the user to turn on location access. Turn On calls onTurnOn and then closes the dialog.
 * Cancel stores today's date as "yyyy-MM-dd" under the key "previousdate" through
 * AppUtils.saveString before closing. Touches outside the window do not dismiss it.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationPermissionDialog {

    private Context context;

    private Dialog dialog;


    public LocationPermissionDialog(Context context) {
        this.context = context;
    }


    /**
     * Needs show() to have run first, since dialog is only created there.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate = new Date();
        String today = myFormat.format(newDate);
        try {
            newDate = myFormat.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dialog == null) {
            dialog = new Dialog(context);
        }

        dialog.setContentView(R.layout.dialog_user_location_permission);

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();


        TextView cancelbutton = (TextView) dialog.findViewById(R.id.txt_cancel);
        TextView okbutton = (TextView) dialog.findViewById(R.id.txt_turn_on);

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date newDate = new Date();
                String dated = myFormat.format(newDate);
                // Only the day is stored, with no time part, and each cancel overwrites the
                // earlier value under this key.
                AppUtils.saveString(context, "previousdate", dated);
                dismiss();
            }
        });

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTurnOn();

                dismiss();
            }
        });

    }

    // Must be overridden; the base implementation throws.
    protected void onTurnOn() {
        throw null;
    }

}

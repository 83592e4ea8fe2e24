/*
 * Shows a prompt from R.layout.app_update_dialog that cannot be cancelled. Its confirm button may
 * open a URL, and its second button only closes it. show records today's date and wires both
 * buttons to dismiss, which saves that date under previous_date through AppUtils, so show must run
 * before dismiss.
 */
package com.veltarel;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateDialog {

    private String title;
    private String url;
    private Context context;
    private int noButtonMode; //0=>No change 1=> Shown 2=>hide ;
    private Dialog dialog;
    private String message;
    /**
     * Set by each show() to a zero-padded year-month-day string in the default time zone; stays
     * null until the first show().
     */
    private String todayDate;

    public UpdateDialog(Context context, int noButtonMode, String title, String message, String url) {
        this.context = context;
        this.noButtonMode = noButtonMode;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    /**
     * Stores the date of the last show() under "previous_date" as year-month-day. Call only after
     * show(), which sets dialog and todayDate.
     */
    public void dismiss() {
        AppUtils.saveString(context, "previous_date", todayDate);
        dialog.dismiss();
    }

    protected void openUrl() {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the opened viewer out of the back stack once the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app accepts the flagged intent, a plain ACTION_VIEW intent for the same URL
            // is tried before giving up.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            } catch (ActivityNotFoundException noViewer) {
                // No installed app opens the URL; the prompt still closes.
            }
        }
    }

    public void show() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = formatter.format(new Date());
        // The Dialog is built once and reused by later show() calls, while the content view and
        // listeners are set again each time.
        if (dialog == null)
            dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_update_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // These settings are applied after show(); with both false, Back and outside taps leave
        // the dialog open, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleTxt = (TextView) dialog.findViewById(R.id.txt_title);
        // The app name is the default title, and a non-blank title replaces it; a blank message
        // keeps the layout's own text.
        titleTxt.setText(context.getResources().getString(R.string.app_name));
        TextView messageTxt = (TextView) dialog.findViewById(R.id.txt_message);
        if (title != null && title.trim().length() > 0) {
            titleTxt.setText(title);
        }
        if (message != null && message.trim().length() > 0) {
            messageTxt.setText(message);
        }
        TextView yes = (TextView) dialog.findViewById(R.id.yes_action);
        TextView no = (TextView) dialog.findViewById(R.id.no_action);
        if (noButtonMode == 1) {
            no.setVisibility(View.VISIBLE);
        } else if (noButtonMode == 2) {
            no.setVisibility(View.GONE);
        }
        no.setOnClickListener(dismissListener);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or blank URL skips openUrl; the dialog is dismissed in both cases.
                if (url != null && url.trim().length() > 0)
                    openUrl();
                dismiss();
            }
        });
    }

    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

}

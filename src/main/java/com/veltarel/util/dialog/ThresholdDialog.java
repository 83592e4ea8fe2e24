/*
 * Asks for a threshold value for one labelled alert on one device and sends it. show() sizes the
 * window, fills in the unit and a "Set … Threshold" heading built from the label, and wires Save
 * and Cancel. Save, when the value field is not empty, sends the value through
 * RemoteCommands.sendAlertToggle with the bearer token, deviceId, label and a final argument of 1,
 * then closes and reports true to onClosed. Cancel reports false and closes.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.EditTextValidator;
import com.veltarel.util.RemoteCommands;

public class ThresholdDialog {

    private String firstWord;
    private String initialValue;
    private String unit;
    private String label;
    private int deviceId;

    private TextView unitView;
    private TextView saveView;
    private TextView cancelView;
    private TextView headingView;
    private EditText valueEdit;

    private Context context;
    private Dialog dialog;

    public ThresholdDialog(Context context, int deviceId, String label, String unit) {
        this.context = context;

        if (initialValue != null && initialValue.trim().length() > 0)
            this.firstWord = initialValue.split(" ")[0].trim();

        this.unit = unit;
        this.deviceId = deviceId;
        this.label = label;
    }

    private boolean isInputValid() {
        boolean isValid = true;

        isValid = isValid && EditTextValidator.validateRequired(valueEdit);

        return isValid;
    }

    /**
     * Needs show() to have created dialog.
     */
    private void close() {
        dialog.dismiss();
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
        }

        dialog.setContentView(R.layout.dialog_alert_value);

        WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Width wraps the content, so the dialog is only as wide as its layout.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        unitView = (TextView) dialog.findViewById(R.id.txt_unit);
        unitView.setText(unit);

        headingView = (TextView) dialog.findViewById(R.id.txt_heading);
        headingView.setText("Set " + AppUtils.capitalizeWords(label) + " Threshold");

        valueEdit = (EditText) dialog.findViewById(R.id.txt_value);
        if (firstWord != null)
            valueEdit.setText(firstWord);

        saveView = (TextView) dialog.findViewById(R.id.txt_save);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on every click, so the token is read from AppUtils at the moment of
                // saving.
                String auth = "Bearer " + AppUtils.getApiToken(context);

                // An invalid value keeps the dialog open, sends nothing and reports nothing.
                if (isInputValid()) {
                    RemoteCommands.sendAlertToggle(context, auth, deviceId, label, valueEdit.getText().toString(), 1);
                    // On Save the dialog is already dismissed when onClosed runs; on Cancel,
                    // onClosed runs before the dismiss.
                    close();
                    onClosed(true);
                }
            }
        });

        cancelView = (TextView) dialog.findViewById(R.id.txt_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosed(false);

                close();
            }
        });
    }

    // Must be overridden; the base implementation throws.
    protected void onClosed(boolean set) {
        throw null;
    }
}

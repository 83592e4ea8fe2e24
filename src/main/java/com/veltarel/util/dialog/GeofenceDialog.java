/*
 * Collects a name, an address and a point type (waypoint, geofence or yard) for a point of
 * interest and passes them to onSave. show() inflates the form and keeps the type field in step
 * with the checked radio button. When editing an existing poi, it copies the poi's type and text
 * into the form; otherwise it pre-fills the address with defaultAddress. Save goes ahead only when
 * both text fields pass EditTextValidator.validateRequired, then hands over the values and closes
 * the dialog.
 */
package com.veltarel.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltarel.model.PointOfInterest;
import com.veltarel.neo.R;
import com.veltarel.util.EditTextValidator;

public class GeofenceDialog {

    private Context context;
    private Dialog dialog;

    private TextView saveView;
    private TextView cancelView;
    private EditText nameInput;
    private EditText addressInput;
    private RadioGroup poiTypeGroup;

    RadioButton waypointButton;
    RadioButton geofenceButton;
    RadioButton yardButton;

    PointOfInterest poi;

    private String defaultAddress;
    /**
     * Current type string; the radio listener keeps it matched to the checked button, and onSave
     * receives its final value.
     */
    private String type = "waypoint";

    public GeofenceDialog(Context context, PointOfInterest poi, String defaultAddress) {
        this.context = context;
        this.poi = poi;
        this.defaultAddress = defaultAddress;
    }

    // Both fields are always validated so each one can show its own error.
    private boolean isValid() {
        boolean isValid = true;

        isValid = isValid && EditTextValidator.validateRequired(nameInput);
        // The validator call sits before the && so short-circuiting can never skip it, even after
        // the name has failed.
        isValid = EditTextValidator.validateRequired(addressInput) && isValid;

        return isValid;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Must run after show() has looked up the views. It picks the radio button from the type
     * field, not from the poi argument, so type must be set first; any value other than "geofence"
     * or "yard" checks waypoint.
     */
    public void fillFields(PointOfInterest poi) {
        nameInput.setText(poi.getName());
        addressInput.setText(poi.getAddress());

        if (type.equals("geofence")) {
            geofenceButton.setChecked(true);
        } else if (type.equals("yard")) {
            yardButton.setChecked(true);
        } else {
            waypointButton.setChecked(true);
        }
    }

    public void show() {

        if (dialog == null) {
            dialog = new Dialog(context);
        }

        dialog.setContentView(R.layout.dialog_custom_efence);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        poiTypeGroup = dialog.findViewById(R.id.poi_type);

        waypointButton = (RadioButton) dialog.findViewById(R.id.radioButton1);
        geofenceButton = (RadioButton) dialog.findViewById(R.id.radioButton2);
        yardButton = (RadioButton) dialog.findViewById(R.id.radioButton3);


        // Registered before fillFields runs, so the setChecked call there also passes through this
        // listener.
        poiTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButton2) {
                    type = "geofence";
                } else if (checkedId == R.id.radioButton3) {
                    type = "yard";
                } else {
                    type = "waypoint";
                }
            }
        });

        nameInput = (EditText) dialog.findViewById(R.id.txt_name);
        addressInput = (EditText) dialog.findViewById(R.id.txt_address);

        saveView = (TextView) dialog.findViewById(R.id.txt_save);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    onSave(nameInput.getText().toString(), addressInput.getText().toString(), type);

                    dismiss();
                }
            }
        });

        cancelView = (TextView) dialog.findViewById(R.id.txt_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (poi != null) {
            // Assigning type before fillFields is what lets the stored type select the matching
            // radio button.
            type = poi.getType();

            fillFields(poi);
        } else {
            addressInput.setText(defaultAddress);
        }
    }

    // Must be overridden; the base implementation throws.
    protected void onSave(String name, String address, String type) {
        throw null;
    }
}

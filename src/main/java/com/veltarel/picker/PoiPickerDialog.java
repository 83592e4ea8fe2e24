/*
 * Thin wrapper over SearchableListDialog that only renames its listener and show methods. Every
 * call goes straight to the superclass, so behaviour is the base dialog's own.
 */
package com.veltarel.picker;

import android.app.Activity;

import com.veltarel.dialog.SearchableListDialog;

import java.util.ArrayList;

/**
 * The searchable list dialog under the picker names the point-of-interest screens use:
 * onItemPicked and show().
 */
public class PoiPickerDialog extends SearchableListDialog {

    public PoiPickerDialog(Activity activity, ArrayList<String> items, String title) {
        super(activity, items, title);
    }

    public void setOnItemPickListener(final OnItemPickListener listener) {
        // The app-side listener is wrapped in the dialog package's listener type. Only the method
        // name differs: item and position pass through unchanged.
        setOnItemPickListener(new com.veltarel.dialog.OnItemPickListener() {
            @Override
            public void onItemPick(String item, int position) {
                listener.onItemPicked(item, position);
            }
        });
    }

    public void show() {
        showDialog();
    }
}

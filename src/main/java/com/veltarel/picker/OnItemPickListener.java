/*
 * Single-method callback that PoiPickerDialog calls once for each pick.
 */
package com.veltarel.picker;

/**
 * Told which entry of a PoiPickerDialog was picked: its text and its position in the full list.
 */
public interface OnItemPickListener {
    void onItemPicked(String item, int position);
}

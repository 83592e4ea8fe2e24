/*
 * A single-method callback; position indexes the unfiltered list, so a string listed twice always
 * reports its first position.
 */
package com.veltarel.dialog;

/**
 * Told which entry of a SearchableListDialog was picked: its text and its position in the full
 * list.
 */
public interface OnItemPickListener {
    void onItemPick(String item, int position);
}

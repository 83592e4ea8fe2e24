/*
 * A bottom navigation view that restyles its items right after construction. Each item gets a
 * checked/unchecked text color and the FontUtils typeface on both its small and large labels. It
 * reaches into the view tree by position: child 0 is taken as the menu view, and each item's child
 * 1 as its label layout. Only the constructor with attributes exists, so it is created the way XML
 * inflation does.
 */
package com.veltarel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.veltarel.neo.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;

public class FHBottomNavigationView extends BottomNavigationView {

    public FHBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupNavigation(context);
    }

    @SuppressLint("RestrictedApi")
    private void setupNavigation(Context context) {
        // count is read once here and reused by the second loop.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        final int count = menuView.getChildCount();
        final Typeface typeface = FontUtils.getTypeface(getContext());
        // The first pass re-applies each item's checked state inside a catch-all that logs any
        // failure. The second loop repeats the same call without that guard.
        try {
             for(int i=0; i< menuView.getChildCount();i++){
                 BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                 itemView.setChecked(itemView.getItemData().isChecked());
             }
        } catch (Throwable t) {
            Log.e("BNVHelper", "Unable to get shift mode field", t);
        }
        for (int i = 0; i < count; i++) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
            itemView.setChecked(itemView.getItemData().isChecked());
            // States pair with colors by index, and the first matching state wins. Checked items
            // get card_bg; the empty state set matches everything else, which gets
            // text_color_grey.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
            int[] colors = new int[]{
                    context.getResources().getColor(R.color.card_bg),
                    context.getResources().getColor(R.color.text_color_grey)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            itemView.setTextColor(colorStateList);
            // The item's child 1 holds the labels: child 0 is the small label and child 1 the
            // large one. Both get the typeface, so the font holds whichever label is showing.
            final BaselineLayout baselineLayout = (BaselineLayout) itemView.getChildAt(1);
            final TextView smallLabel = (TextView) baselineLayout.getChildAt(0);
            smallLabel.setTypeface(typeface);
            final TextView largeLabel = (TextView) baselineLayout.getChildAt(1);
            largeLabel.setTypeface(typeface);
        }
    }
}

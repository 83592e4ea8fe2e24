// Stand-in for SwipeMenuListView's SwipeMenuItem: SwipeMenuListView (com.baoyz.swipemenulistview:library) is not
// reached from this build, so this is a small working replacement.
// One item of a row's swipe menu. Its background, width and icon are not drawn here, so not kept.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    /**
     * The context is dropped here, whereas the library's item keeps it.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setIcon(int resId) {
    }

    public void setBackground(Drawable background) {
    }

    public void setWidth(int width) {
    }
}

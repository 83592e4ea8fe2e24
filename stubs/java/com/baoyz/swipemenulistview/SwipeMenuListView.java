// Stand-in for SwipeMenuListView: SwipeMenuListView (com.baoyz.swipemenulistview:library) is not
// reached from this build, so this is a small working replacement.
// A ListView that keeps the menu creator and the menu-item click listener. A row's swipe menu is
// built with the creator when the row's menu is used; the swipe
// gesture itself is not drawn here: performMenuItemClick(position, index) is what a tap on a menu
// item of an opened row calls, and it reports the click with the position, the menu and the index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * The direction is ignored here, whereas the library's list keeps it to decide which side a
     * row's menu opens from.
     */
    public void setSwipeDirection(int direction) {
    }

    /**
     * Clicks item index of the swipe menu of the row at position: builds the row's menu with the
     * creator and hands it to the listener. Returns the listener's answer, or false when there is
     * no listener or the menu has no item at index.
     */
    public boolean performMenuItemClick(int position, int index) {
        SwipeMenu menu = new SwipeMenu(getContext());
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
        if (mOnMenuItemClickListener == null || index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        return mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}

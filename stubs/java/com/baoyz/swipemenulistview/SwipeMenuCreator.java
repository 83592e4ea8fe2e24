// Stand-in for SwipeMenuListView's SwipeMenuCreator: SwipeMenuListView (com.baoyz.swipemenulistview:library) is not
// reached from this build, so this is a small working replacement.
// The app's creator fills each row's SwipeMenu with its items.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}

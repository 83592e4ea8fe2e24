/*
 * A FrameLayout that reports every touch event reaching it to an optional DragListener before
 * normal dispatch, so the listener sees touches that its children go on to consume.
 */
package com.veltarel.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {

    public MapWrapperLayout(Context context) {
        super(context);
    }

    private DragListener dragListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener only observes: the event still goes to the children, and the return value
        // comes from super. Passing null to setOnDragListener stops the reports.
        if (dragListener != null) {
            dragListener.onDrag(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setOnDragListener(DragListener onDragListener) {
        dragListener = onDragListener;
    }

    public interface DragListener {
        void onDrag(MotionEvent motionEvent);
    }
}

/*
 * A spinner that routes all touch handling through a GestureDetector, so that only a single tap
 * opens it through performClick. Every constructor builds the detector.
 */
package com.veltarel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {

    private GestureDetector gestureDetector;

    public CustomSpinner(Context context) {
        super(context);
        initGestureDetector();
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this.getContext(), new TapListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true for every event claims the whole gesture and skips the superclass
        // handling. So only a completed single tap-up reaches performClick.
        return true;
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {
        final CustomSpinner spinner;

        TapListener(CustomSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // performClick runs the spinner's own click handling, which opens its popup, and its
            // result reports the tap as consumed.
            return spinner.performClick();
        }
    }
}

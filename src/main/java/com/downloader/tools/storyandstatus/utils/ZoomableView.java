/*
 * An image view that scales itself with a two-finger pinch. It keeps the total zoom between 1 and
 * 5 and pivots around the gesture's focal point.
 */
package com.downloader.tools.storyandstatus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that a two-finger pinch zooms, around the fingers, from its fitted size up to five
 * times that.
 */
public class ZoomableView extends AppCompatImageView {
    private final ScaleGestureDetector detector;
    /**
     * Running zoom, kept from one gesture to the next; scaleX and scaleY are always set to this
     * value.
     */
    private float zoom = 1f;

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Example: at zoom 4, a scale factor of 1.5 gives 6, which is clamped to 5. At
                // zoom 2, a factor of 0.2 gives 0.4, which is clamped to 1.
                zoom = Math.max(1f, Math.min(zoom * gesture.getScaleFactor(), 5f));
                setPivotX(gesture.getFocusX());
                setPivotY(gesture.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true claims every touch sequence so the detector keeps getting move events;
        // super is never called, so ordinary click handling does not run.
        return true;
    }
}

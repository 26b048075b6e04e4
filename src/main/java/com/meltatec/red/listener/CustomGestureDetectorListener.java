/*
 * Adapter for GestureDetector.OnGestureListener that leaves only onFling to subclasses. Every
 * other callback does nothing and returns false where a result is required, so only fling handling
 * can report a gesture as consumed.
 */
package com.meltatec.red.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class CustomGestureDetectorListener implements GestureDetector.OnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {

    }

}

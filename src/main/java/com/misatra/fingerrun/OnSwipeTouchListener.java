/*
 * Turns raw touches into four swipe callbacks: every event goes to a GestureDetector, whose fling
 * handler picks the dominant axis and checks distance and velocity before calling an empty hook
 * that a subclass overrides. Vertical hooks also get a speed scaled from the fling velocity.
 */
package com.misatra.fingerrun;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The events are not consumed, so the view under the finger still scrolls.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With no start event, no swipe can be measured, so nothing is reported.
            if (e1 == null) return false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger displacement decides the axis, so diffX 150 and diffY 40 is horizontal;
            // equal displacements go to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both rules must hold: more than 100 px of travel and more than 100 px/s, so a
                // quick 90 px flick reports nothing.
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) onSwipeRight();
                    else onSwipeLeft();
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Speed is the vertical velocity in pixels per second over 100,000: 2000 px/s give 0.02.
                float speed = velocityY / 100000;
                if (diffY > 0) onSwipeBottom(speed);
                else onSwipeTop(speed);
            }
            return false;
        }
    }

    /**
     * These hooks do nothing until overridden; speed keeps the sign of velocityY, so it is usually
     * negative for an upward swipe.
     */
    public void onSwipeTop(float speed) {
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeBottom(float speed) {
    }
}

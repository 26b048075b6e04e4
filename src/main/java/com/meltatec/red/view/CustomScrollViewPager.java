/*
 * A ViewPager that never takes touch input, so only code changes the page.
 */
package com.meltatec.red.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The home tabs' pager: pages change by the bottom bar only, so a swipe stays with the web page.
 */
public class CustomScrollViewPager extends ViewPager {

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the children inside the page.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager itself never starts a drag.
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces an instant jump. The two-argument setCurrentItem is not overridden and can still
        // animate.
        super.setCurrentItem(item, false);
    }
}

/*
 * Replaces the button's background with a state list of two rounded shapes, one shown while
 * pressed and one otherwise. The setters change their colours in place. A plain colour background
 * from the style or layout sets both shapes to that colour at construction.
 */
package com.meltatec.red.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A rounded button whose background colour is set for its normal and pressed states.
 */
public class StateButton extends AppCompatButton {

    /**
     * Field initializers run after the superclass constructor returns, so shape() can already read
     * resources here.
     */
    private final GradientDrawable normal = shape();
    private final GradientDrawable pressed = shape();

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any other background, a drawable or none, leaves both shapes without a colour until a
        // setter sets one.
        if (getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            int color = ((android.graphics.drawable.ColorDrawable) getBackground()).getColor();
            normal.setColor(color);
            pressed.setColor(color);
        }
        StateListDrawable background = new StateListDrawable();
        // The pressed entry goes first because StateListDrawable uses the first entry that
        // matches, and the empty state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        setBackground(background);
    }

    private GradientDrawable shape() {
        GradientDrawable drawable = new GradientDrawable();
        // Eight density-independent pixels, so at density 3 the radius is 24 pixels.
        drawable.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        return drawable;
    }

    public void setNormalBackgroundColor(int color) {
        normal.setColor(color);
        invalidate();
    }

    public void setPressedBackgroundColor(int color) {
        pressed.setColor(color);
        invalidate();
    }
}

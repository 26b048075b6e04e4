/*
 * Draws three dots centred in the view and forwards clicks to a CrowView.OnItemSelectListener. The
 * static RightCorner picks white or black; every instance shares it and reads it on each draw.
 */
package com.meltatec.red.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title bar's menu button, three dots. RightCorner "changeRightCorner" draws them white for a
 * dark bar, otherwise they are black.
 */
public class RightCornerView extends View {

    /**
     * A change here appears only when each view next redraws.
     */
    public static String RightCorner = "";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RightCornerView(Context context) {
        this(context, null);
    }

    public RightCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setContentDescription("更多");
    }

    public void setOnItemSelectListener(CrowView.OnItemSelectListener listener) {
        // Replaces any earlier click listener; the listener is called without a null check.
        setOnClickListener(v -> listener.onItemSelect());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // r is a fourteenth of the smaller side, and dot centres are 3r apart. A 42 by 42 view
        // gives r 3 and centres at x 12, 21 and 30, leaving gaps of 3 pixels.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 14;
        paint.setColor("changeRightCorner".equals(RightCorner) ? Color.WHITE : Color.BLACK);
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(w / 2 + i * r * 3, h / 2, r, paint);
        }
    }
}

/*
 * Draws a back chevron sized to the view's smaller side and forwards clicks to an
 * OnItemSelectListener. Its colour comes from the static rbg, which every instance shares and
 * reads on each draw.
 */
package com.meltatec.red.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title bar's back arrow. rbg "change" draws it white for a dark bar, otherwise it is black.
 */
public class CrowView extends View {

    public interface OnItemSelectListener {
        void onItemSelect();
    }

    /**
     * A change to rbg appears only when the view next redraws.
     */
    public static String rbg = "";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CrowView(Context context) {
        this(context, null);
    }

    public CrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
        // Gives the icon-only view a spoken label for accessibility.
        setContentDescription("返回");
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        // Replaces any click listener set before; the listener is called without a null check.
        setOnClickListener(v -> listener.onItemSelect());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // size is a quarter of the smaller side and the stroke is a third of size. A 48 by 48 view
        // gives size 12, stroke 4, and points (30,12), (18,24), (30,36).
        float w = getWidth(), h = getHeight(), size = Math.min(w, h) / 4;
        paint.setColor("change".equals(rbg) ? Color.WHITE : Color.BLACK);
        paint.setStrokeWidth(size / 3);
        path.reset();
        path.moveTo(w / 2 + size / 2, h / 2 - size);
        path.lineTo(w / 2 - size / 2, h / 2);
        path.lineTo(w / 2 + size / 2, h / 2 + size);
        canvas.drawPath(path, paint);
    }
}

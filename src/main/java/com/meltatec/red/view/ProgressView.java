/*
 * Fills a bar from the left edge in proportion to progress out of 100, and redraws whenever the
 * colour or progress changes.
 */
package com.meltatec.red.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar across the top of a page showing how far it has loaded, 0 to 100.
 */
public class ProgressView extends View {

    /**
     * Draws black until setColor is called.
     */
    private final Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right edge is the width times progress over 100, so a 1080-pixel view at 45 fills to
        // 486. progress is not clamped.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}

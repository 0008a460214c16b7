/*
 * Draws a translucent white full ring, then an opaque white arc over it whose sweep is progress
 * divided by max. Both setters store their value and call invalidate, so the next onDraw uses the
 * new numbers, and the setters can be called in either order.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring that fills clockwise from the top, over a faint full ring.
 */
public class LoadingCircleView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public LoadingCircleView(Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The 3dp stroke is converted to pixels; at density 2 it is 6px.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55ffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xffffffff);
    }

    /** A max of 0 or less, as before a download reports its size, shows an empty ring. */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke stays inside the view. With a 6px
        // stroke on a 100px view, the oval runs from 3 to 97.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (max > 0) {
            // Progress above max is capped at a full ring. For example, progress 30 of max 120
            // sweeps 90 degrees.
            float sweep = 360f * Math.min(progress, max) / max;
            // Angle 0 is at three o'clock, so -90 starts the arc at the top.
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}

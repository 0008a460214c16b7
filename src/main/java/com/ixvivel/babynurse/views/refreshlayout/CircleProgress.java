/*
 * Draws a ring arc whose sweep follows a progress fraction, stroked with a sweep gradient between
 * two colors. onSizeChanged fits the drawing rectangle inside the padding, and onDraw uses that
 * rectangle as both the gradient centre and the arc bounds. setProgress redraws. startSpin and
 * stopSpin run or clear a rotation animation from resources, independent of progress.
 */
package com.ixvivel.babynurse.views.refreshlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.ixvivel.babynurse.R;
import com.ixvivel.libs.utils.DensityUtils;

/**
 * 圆形进度条
 * 
 * 
 */
public class CircleProgress extends View {

    float progress = 0.0f;
    Paint paint;
    RectF rect;
    /**
     * This holds the stroke width in dp until init converts it to pixels.
     */
    float paintWidth = 2;
    int startColor;
    int endColor;

    private Animation circleAnim;

    /**
     * The canvas is rotated by this many degrees before drawing, so the arc starts at twelve
     * o'clock instead of three.
     */
    int startPos = -90;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        circleAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        circleAnim.setInterpolator(new LinearInterpolator());
        startColor = ContextCompat.getColor(context, R.color.color_white_ffffff);
        endColor = ContextCompat.getColor(context, R.color.colorTitle);

        //初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paintWidth = DensityUtils.dip2px(context, paintWidth);
        paint.setStrokeWidth(paintWidth);
        rect = new RectF();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置画笔渐变颜色
        if (paint.getShader() == null) {
            // The shader is built once, on the first draw after onSizeChanged has set rect, so the
            // gradient is centred on the ring.
            paint.setShader(new SweepGradient(rect.centerX(), rect.centerY(), startColor, endColor));
        }

        // Example: progress 0.25 sweeps 90 degrees, a quarter ring clockwise from the top.
        float angle = 360 * progress;
        canvas.rotate(startPos, rect.centerX(), rect.centerY());
        canvas.drawArc(rect, 0, angle, false, paint);
    }

    /**
     * 重新定义绘画范围
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // The rectangle is inset by half the stroke so the stroke stays inside the view; e.g. a 4
        // px stroke in a 30 by 30 view without padding gives 2,2 to 28,28.
        rect.set(paddingLeft + paintWidth / 2, paddingTop + paintWidth / 2, w - paddingRight - paintWidth / 2, h - paddingBottom - paintWidth / 2);
    }

    public void setProgress(float progress) {
        // Values above 1 are clamped to a full ring; negative values are not clamped.
        this.progress = progress > 1.0f ? 1.0f : progress;
        invalidate();
    }

    public void startSpin() {
        startAnimation(circleAnim);
    }

    public void stopSpin() {
        clearAnimation();
    }
}

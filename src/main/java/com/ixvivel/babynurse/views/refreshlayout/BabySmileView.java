package com.ixvivel.babynurse.views.refreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.ixvivel.babynurse.R;

/**
 * 下拉刷新的笑脸
 * <p>
 * A smiling face drawn in strokes as the header is pulled. value runs from 0 to 540: the first
 * 360 draw the outline of the face from twelve o'clock clockwise, then the eyes appear and the
 * last 180 draw the smile. While refreshing the face spins. Once stopped, mRunning is false and
 * the whole face is drawn until the next pull sets mRunning again.
 */
public class BabySmileView extends View {

    /** True while the drawing follows value; false shows the whole face. */
    boolean mRunning;
    private float value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF faceRect = new RectF();
    private final RectF mouthRect = new RectF();
    private final Animation spinAnim;

    public BabySmileView(Context context) {
        this(context, null);
    }

    public BabySmileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabySmileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        paint.setColor(ContextCompat.getColor(context, R.color.colorTitle));

        spinAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnim.setDuration(1000);
        spinAnim.setRepeatCount(Animation.INFINITE);
        spinAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by half the stroke so the outline stays inside the padding.
        float half = paint.getStrokeWidth() / 2;
        faceRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                w - getPaddingRight() - half, h - getPaddingBottom() - half);
        // The mouth is a circle half the size of the face, centred on it.
        float insetX = faceRect.width() / 4;
        float insetY = faceRect.height() / 4;
        mouthRect.set(faceRect.left + insetX, faceRect.top + insetY, faceRect.right - insetX, faceRect.bottom - insetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float v = mRunning ? value : 540;

        canvas.drawArc(faceRect, -90, Math.min(v, 360), false, paint);
        if (v >= 360) {
            // Eyes: two dots in the upper half of the face.
            float eyeY = faceRect.centerY() - faceRect.height() / 8;
            float eyeDx = faceRect.width() / 6;
            float eyeRadius = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(faceRect.centerX() - eyeDx, eyeY, eyeRadius, paint);
            canvas.drawCircle(faceRect.centerX() + eyeDx, eyeY, eyeRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            // Smile: the lower arc of the mouth circle, from 150° back to 30° as v goes to 540.
            float smile = Math.min(v - 360, 180) / 180 * 120;
            canvas.drawArc(mouthRect, 150, -smile, false, paint);
        }
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    /**
     * Starts spinning the face, as it is drawn now.
     */
    public void start() {
        mRunning = true;
        startAnimation(spinAnim);
    }

    /**
     * Stops spinning and shows the whole face.
     */
    public void stop() {
        clearAnimation();
        mRunning = false;
        invalidate();
    }
}

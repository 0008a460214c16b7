package com.ixvivel.babynurse.views.customswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round white knob: the knob sits on the right
 * over the open colour when open, on the left over the close colour when closed. A tap toggles
 * it.
 */
public class CustomSwitch extends View {

    private boolean isOpen;
    private int openBackgroundColor = Color.parseColor("#4CD964");
    private int closeBackgroundColor = Color.parseColor("#D7D7D7");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnStateChangeListener listener;

    public CustomSwitch(Context context) {
        this(context, null);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(!isOpen);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content is 50dp x 30dp.
        int w = resolveSize((int) dp(50), widthMeasureSpec);
        int h = resolveSize((int) dp(30), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;

        paint.setColor(isOpen ? openBackgroundColor : closeBackgroundColor);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The knob is inset by 2dp from the track.
        float knobRadius = radius - dp(2);
        float cx = isOpen ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Sets the state and redraws. A change is reported to the listener, when one is set.
     */
    public void setState(boolean open) {
        if (isOpen == open) {
            return;
        }
        isOpen = open;
        invalidate();
        if (listener != null) {
            listener.onStateChange(this, isOpen);
        }
    }

    public void setOpenBackgroundColor(int color) {
        openBackgroundColor = color;
        invalidate();
    }

    public void setCloseBackgroundColor(int color) {
        closeBackgroundColor = color;
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChange(CustomSwitch view, boolean isOpen);
    }
}

/*
 * Forwards each size change the framework reports for this LinearLayout to one optional listener,
 * passing the new and previous width and height, so a screen can react when its available area
 * shrinks or grows.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes, for example the soft keyboard shrinking the
 * screen.
 */
public class ResizeLayout extends LinearLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layout's own handling runs before the listener hears of the change, and with no
        // listener set the change is only handled by the layout.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}

package com.ixvivel.babynurse.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs for a ViewPager, one per page titled by the adapter's getPageTitle. The row
 * scrolls sideways when the tabs don't fit, or shares the width equally when set to expand. A
 * bar under the selected tab follows the pager as it scrolls, above a thin underline across the
 * whole row, and thin dividers stand between the tabs. Setters may be called after setViewPager;
 * they restyle the tabs already made.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    /** The page the pager shows from the left edge, and how far it has moved on to the next. */
    private int scrollPosition;
    private float scrollOffset;
    private int selectedPosition;

    private boolean shouldExpand;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int dividerColor = 0x1A000000;
    private int dividerWidth;
    /** Space above and below each divider. */
    private int dividerPadding;
    /** Space left and right inside each tab, between its text and the dividers. */
    private int tabPadding;
    /** Margin left and right outside each tab. */
    private int tabMargin;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorHeight = (int) dp(3);
        underlineHeight = (int) dp(1);
        dividerWidth = (int) dp(1);
        dividerPadding = (int) dp(12);
        tabPadding = (int) dp(12);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Makes the tabs again from the pager's adapter, after its pages or titles changed.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0;
        updateTabStyles();
        // The tabs have no size until laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(scrollPosition, scrollOffset);
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.leftMargin = tabMargin;
            lp.rightMargin = tabMargin;
            tab.setLayoutParams(lp);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            } else {
                tab.setBackground(null);
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    /**
     * Scrolls so that the tab being moved to sits near the left edge, the first one at the edge.
     */
    private void scrollToTab(int position, float offset) {
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        if (position > 0 || offset > 0) {
            x -= (int) dp(52);
        }
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || scrollPosition >= count) {
            return;
        }
        int height = getHeight();

        // Indicator: under the current tab, moving towards the next one by the scroll offset.
        View current = tabsContainer.getChildAt(scrollPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (scrollOffset > 0 && scrollPosition < count - 1) {
            View next = tabsContainer.getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            float x = tab.getRight() + tabMargin;
            canvas.drawRect(x, dividerPadding, x + dividerWidth, height - dividerPadding, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        setDividerColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setDividerPaddingLeftRight(int paddingPx) {
        tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTabMarginLeftRight(int marginPx) {
        tabMargin = marginPx;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        textColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        tabBackgroundResId = resId;
        updateTabStyles();
    }
}

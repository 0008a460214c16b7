/*
 * Styles a single-line tab title whose text colour comes from a selector and whose bottom compound
 * drawable acts as an underline. setText prepares two line drawables, one as wide as the measured
 * text and one of zero width. setSelected then swaps the bottom drawable between them and keeps
 * the left, top and right drawables as they are.
 */
package com.ixvivel.babynurse.ui.home.articlefragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixvivel.babynurse.R;

public class ArticleTextView extends AppCompatTextView {

    public ArticleTextView(Context context) {
        this(context, null);
    }

    public ArticleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyle();
    }


    /**
     * Runs from the three-argument constructor, so every instance gets the selector colours, 16 sp
     * text and a single line.
     */
    private void initStyle() {
        ColorStateList csl = ContextCompat.getColorStateList(getContext(), R.color.article_tab_selector);
        setTextColor(csl);
        setTextSize(16);
        setSingleLine();
    }
    Drawable selectedDrawable;
    Drawable normalDrawable;
    /**
     * The bottom slot (index 3) is replaced on every selection change; before any non-empty text
     * is set, both drawables are still null.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // setCompoundDrawables draws each drawable using its own bounds, which is why setText
            // sets explicit bounds on both lines.
            setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1],getCompoundDrawables()[2], selectedDrawable);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1],getCompoundDrawables()[2], normalDrawable);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Empty or null text leaves the drawables as they were, because there is no width to
        // measure.
        if (TextUtils.isEmpty(text)) return;
        // An existing bottom drawable is reused as the selected line; otherwise the selected line
        // is loaded and sized to the text's painted width.
        selectedDrawable = getCompoundDrawables()[3];
        if (selectedDrawable == null) {
            selectedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_tab_line_selected);
            selectedDrawable.setBounds(0, 0, (int) getPaint().measureText(text.toString()), selectedDrawable.getIntrinsicHeight());
        }
        // The normal line is created only once, with zero width but its drawable's intrinsic
        // height.
        if (normalDrawable == null) {
            normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_tab_line_normal);
            normalDrawable.setBounds(0, 0, 0, normalDrawable.getIntrinsicHeight());
        }
    }
}

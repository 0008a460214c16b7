/*
 * Builds a title bar on demand. Each add or set call creates its view the first time, keeps it in
 * a field, shows it again if it was hidden and updates its image or text, then returns this so
 * calls chain. ivLeft sits at the left edge with ivLeft2 after it, the title fills the whole bar
 * centred, and right images and texts go into a LinearLayout aligned right, each newly created one
 * inserted before the existing ones. A listener given to setClick is attached only to views
 * created after that call. The remove calls detach views and null their fields so the next add
 * builds them afresh.
 */
package com.ixvivel.babynurse.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.R;

/**
 * 此类为公共组件：标题栏，可自定义左面图标，右面图标一个或两个，右面文字
 */
public class TitleView extends RelativeLayout {

    private Context context;
    private ImageView ivRight;
    private ImageView ivRight2;
    private TextView tvRight;
    private TextView tvRight2;
    private ImageView ivLeft;
    private ImageView ivLeft2;
    /**
     * Holds the four right items; the first right add creates it, and removeRight keeps it even
     * after emptying it.
     */
    private LinearLayout llRightParent;
    private TextView tvTitle;
    /**
     * Given to every left and right item created after setClick; the title never gets it.
     */
    private OnClickListener listener;
    // 默认标题字体大小
    private int defaultTitleSize = 20;
    // 默认字体颜色--白色
    private int defaultTextColor = Color.WHITE;
    // 默认标题文字的最大长度
    private int defaultTitleMaxLength = 10;
    // 默认头部左边返回按钮
    private int defaultTitleBack = R.drawable.ic_title_back;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No child views are made here, so the bar starts empty until an add or set call. The
     * elevation of 5 is in pixels and is applied only from Lollipop, where setElevation exists.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 加一个阴影
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(5);
        }
        this.context = context;
    }

    /**
     * Every right-item add calls this first: it creates the right-aligned row once, with x15
     * padding on its right, and makes the row visible again if addCustomRight hid it.
     */
    private void addRightParent() {
        if (llRightParent == null) {
            llRightParent = new LinearLayout(context);
            RelativeLayout.LayoutParams lpRightParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lpRightParent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llRightParent.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.x15), 0);
            llRightParent.setOrientation(LinearLayout.HORIZONTAL);
            addView(llRightParent, lpRightParent);
        }
        if (llRightParent.getVisibility() == View.GONE) {
            llRightParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the title once as a single-line TextView that fills the whole bar and is centred, so
     * it stays in the middle whatever sits on the left or right. Its length cap is
     * defaultTitleMaxLength until setTitleMaxLength replaces the filter.
     */
    private void addTitle() {
        if (tvTitle == null) {
            tvTitle = new TextView(context);
            RelativeLayout.LayoutParams lpTvTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            tvTitle.setTextSize(defaultTitleSize);
            tvTitle.setTextColor(defaultTextColor);
            tvTitle.setGravity(Gravity.CENTER);
            // The filter runs when text is set, so a 12-character title passed to setTitle shows
            // only its first 10 characters.
            tvTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(defaultTitleMaxLength)});
            tvTitle.setId(R.id.title_tv_text);
            tvTitle.setSingleLine();
            addView(tvTitle, lpTvTitle);
        }
        if (tvTitle.getVisibility() == View.GONE) {
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加关闭按钮
     *
     * @return
     */
    public TitleView addClose() {
        // Puts the close image in the second left slot, next to ivLeft; it gets the listener only
        // if setClick ran before ivLeft2 was first created.
        return addLeftImg2(R.drawable.ic_title_close);
    }

    /**
     * 添加自定义控件到左边
     *
     * @param view
     * @return
     */
    public TitleView addCustomLeft(View view) {
        // Hides ivLeft rather than removing it, so a later addLeftImg shows it again. The custom
        // view keeps its own layout params, or gets the layout's defaults, which place it at the
        // top-left.
        if (ivLeft != null) {
            ivLeft.setVisibility(View.GONE);
        }
        addView(view);
        return this;
    }


    /**
     * 添加自定义控件到右边
     *
     * @param view
     * @return
     */
    public TitleView addCustomRight(View view) {
        // Hides the whole right row, every right image and text included, until the next right add
        // makes the row visible again.
        if (llRightParent != null) {
            llRightParent.setVisibility(View.GONE);
        }
        // A view without layout params of its own goes to the right edge, as the right items do.
        if (view.getLayoutParams() == null) {
            RelativeLayout.LayoutParams lpCustomRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lpCustomRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(lpCustomRight);
        }
        addView(view);
        return this;
    }

    /**
     * 标题
     *
     * @param titleView 自定义--将屏幕填充
     * @return
     */
    public TitleView addCustomTitle(View titleView) {
        // Hides the built-in title; setTitle or setTitleMaxLength show it again through addTitle.
        // Because the custom view is added last, it is drawn over the children added before it.
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }
        addView(titleView);
        return this;
    }

    /**
     * 添加左面图标--默认设置单击事件
     *
     * @return
     */
    public TitleView addLeftImg() {
        return addLeftImg(defaultTitleBack);
    }

    /**
     * 添加左面图标--默认设置单击事件
     *
     * @param res 图片资源
     * @return
     */
    public TitleView addLeftImg(int res) {
        // Creates ivLeft once at the bar's left edge with the id title_iv_left, which ivLeft2 is
        // placed after; later calls only show it again and swap the image.
        if (ivLeft == null) {
            ivLeft = new ImageView(context);
            RelativeLayout.LayoutParams lpIvLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ivLeft.setBackgroundResource(R.drawable.bg_title_btn_click);
            // The x10 padding on the left and x30 on the right make the view, and so its touch
            // area, wider than the image.
            ivLeft.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x10), 0, context.getResources().getDimensionPixelSize(R.dimen.x30), 0);
            ivLeft.setId(R.id.title_iv_left);
            if (listener != null) {
                ivLeft.setOnClickListener(listener);
            }
            addView(ivLeft, lpIvLeft);
        }
        if (ivLeft.getVisibility() == View.GONE) {
            ivLeft.setVisibility(View.VISIBLE);
        }
        ivLeft.setImageResource(res);
        return this;
    }

    /**
     * 添加左面图标--默认设置单击事件
     *
     * @param res 图片资源
     * @return
     */
    public TitleView addLeftImg2(int res) {
        // ivLeft2 is positioned only by its RIGHT_OF rule on title_iv_left, so it follows ivLeft;
        // unlike ivLeft, it gets no padding.
        if (ivLeft2 == null) {
            ivLeft2 = new ImageView(context);
            RelativeLayout.LayoutParams lpIvLeft2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ivLeft2.setBackgroundResource(R.drawable.bg_title_btn_click);
            ivLeft2.setId(R.id.title_iv_left2);
            lpIvLeft2.addRule(RelativeLayout.RIGHT_OF, R.id.title_iv_left);
            if (listener != null) {
                ivLeft2.setOnClickListener(listener);
            }
            addView(ivLeft2, lpIvLeft2);
        }
        if (ivLeft2.getVisibility() == View.GONE) {
            ivLeft2.setVisibility(View.VISIBLE);
        }
        ivLeft2.setImageResource(res);
        return this;
    }

    /**
     * 添加右面图标
     *
     * @param res 图片资源
     * @return
     */
    public TitleView addRightImg(int res) {
        // Each right item is inserted at index 0 when it is created, so the one created last sits
        // leftmost: addRightText followed by addRightImg gives the image, then the text, from left
        // to right.
        addRightParent();
        if (ivRight == null) {
            ivRight = new ImageView(context);
            RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ivRight.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x15), 0, context.getResources().getDimensionPixelSize(R.dimen.x15), 0);
            ivRight.setBackgroundResource(R.drawable.bg_title_btn_click);
            ivRight.setId(R.id.title_iv_right);
            if (listener != null) {
                ivRight.setOnClickListener(listener);
            }
            llRightParent.addView(ivRight, 0, lpRight);
        }
        if (ivRight.getVisibility() == View.GONE) {
            ivRight.setVisibility(View.VISIBLE);
        }
        ivRight.setImageResource(res);
        return this;
    }

    /**
     * 添加右面图标2
     *
     * @param res 图片资源
     * @return
     */
    public TitleView addRightImg2(int res) {
        // Works like addRightImg with its own view and id; calling addRightImg and then
        // addRightImg2 puts ivRight2 to the left of ivRight.
        addRightParent();
        if (ivRight2 == null) {
            ivRight2 = new ImageView(context);
            RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ivRight2.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x15), 0, context.getResources().getDimensionPixelSize(R.dimen.x15), 0);
            ivRight2.setBackgroundResource(R.drawable.bg_title_btn_click);
            ivRight2.setId(R.id.title_iv_right2);
            if (listener != null) {
                ivRight2.setOnClickListener(listener);
            }
            llRightParent.addView(ivRight2, 0, lpRight);
        }
        if (ivRight2.getVisibility() == View.GONE) {
            ivRight2.setVisibility(View.VISIBLE);
        }
        ivRight2.setImageResource(res);
        return this;
    }

    /**
     * 添加右面文字
     *
     * @param textId 文字的id
     * @return
     */
    public TitleView addRightText(int textId) {
        return addRightText(context.getResources().getString(textId));
    }

    /**
     * 添加右面文字
     *
     * @param text 文字
     * @return
     */
    public TitleView addRightText(CharSequence text) {
        // The label is created once and inserted at the start of the row like the other right
        // items; each call replaces its text.
        addRightParent();
        if (tvRight == null) {
            tvRight = new TextView(context);
            RelativeLayout.LayoutParams lpTvRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            tvRight.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x15), 0, context.getResources().getDimensionPixelSize(R.dimen.x15), 0);
            tvRight.setTextSize(16);
            tvRight.setTextColor(defaultTextColor);
            tvRight.setGravity(Gravity.CENTER_VERTICAL);
            // At most 4 characters are kept from each text set, so a six-character label shows
            // only its first four.
            tvRight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            tvRight.setSingleLine();
            tvRight.setBackgroundResource(R.drawable.bg_title_btn_click);
            if (listener != null) {
                tvRight.setOnClickListener(listener);
            }
            tvRight.setId(R.id.title_tv_right);
            llRightParent.addView(tvRight, 0, lpTvRight);
        }
        if (tvRight.getVisibility() == View.GONE) {
            tvRight.setVisibility(View.VISIBLE);
        }
        tvRight.setText(text);
        return this;
    }

    /**
     * 添加右面文字2
     *
     * @param textId 文字的id
     * @return
     */
    public TitleView addRightText2(int textId) {
        return addRightText2(context.getResources().getString(textId));
    }

    /**
     * 添加右面文字2
     *
     * @param text 文字
     * @return
     */
    public TitleView addRightText2(CharSequence text) {
        // Mirrors addRightText for a second label with the id title_tv_right2; it also keeps at
        // most 4 characters.
        addRightParent();
        if (tvRight2 == null) {
            tvRight2 = new TextView(context);
            RelativeLayout.LayoutParams lpTvRight2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            tvRight2.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x15), 0, context.getResources().getDimensionPixelSize(R.dimen.x15), 0);
            tvRight2.setTextSize(16);
            tvRight2.setTextColor(defaultTextColor);
            tvRight2.setGravity(Gravity.CENTER_VERTICAL);
            tvRight2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            tvRight2.setSingleLine();
            tvRight2.setBackgroundResource(R.drawable.bg_title_btn_click);
            if (listener != null) {
                tvRight2.setOnClickListener(listener);
            }
            tvRight2.setId(R.id.title_tv_right2);
            llRightParent.addView(tvRight2, 0, lpTvRight2);
        }
        if (tvRight2.getVisibility() == View.GONE) {
            tvRight2.setVisibility(View.VISIBLE);
        }
        tvRight2.setText(text);
        return this;
    }

    /**
     * These getters return null until the matching add call has run, and again after the matching
     * remove call.
     */
    public ImageView getIvLeft() {
        return ivLeft;
    }

    public ImageView getIvLeft2() {
        return ivLeft2;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public ImageView getIvRight2() {
        return ivRight2;
    }

    /**
     * Null until the first right item is added; after removeRight it remains and may be empty.
     */
    public LinearLayout getLlRightParent() {
        return llRightParent;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public TextView getTvRight2() {
        return tvRight2;
    }

    /**
     * Null until setTitle or setTitleMaxLength runs, and again after removeTitle.
     */
    public TextView getTvTitle() {
        return tvTitle;
    }

    /**
     * 取消左2
     *
     * @return
     */
    public TitleView hideLeft2() {
        // Only hides ivLeft2, which keeps its listener, so addLeftImg2 or addClose brings the same
        // view back.
        if (ivLeft2 != null && ivLeft2.getVisibility() == View.VISIBLE) {
            ivLeft2.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Detaches ivLeft and nulls the field, so the next addLeftImg builds a new view that picks up
     * the current listener; until then, ivLeft2's rule has no view with title_iv_left to follow.
     */
    public TitleView removeLeft() {
        if (ivLeft != null) {
            removeView(ivLeft);
        }
        ivLeft = null;
        return this;
    }


    /**
     * Detaches ivLeft2 and nulls it, so the next addLeftImg2 or addClose creates a fresh one.
     */
    public TitleView removeLeft2() {
        if (ivLeft2 != null) {
            removeView(ivLeft2);
        }
        ivLeft2 = null;
        return this;
    }


    /**
     * Removes the four right items from the row and nulls their fields but keeps the row itself,
     * which later right adds reuse. Views from addCustomRight are direct children of the bar and
     * stay.
     */
    public TitleView removeRight() {
        if (llRightParent != null) {
            if (tvRight != null) {
                llRightParent.removeView(tvRight);
                tvRight = null;
            }
            if (tvRight2 != null) {
                llRightParent.removeView(tvRight2);
                tvRight2 = null;
            }
            if (ivRight != null) {
                llRightParent.removeView(ivRight);
                ivRight = null;
            }
            if (ivRight2 != null) {
                llRightParent.removeView(ivRight2);
                ivRight2 = null;
            }
        }
        return this;
    }

    /**
     * Removes the built-in title and nulls it, so a later setTitle recreates it with the default
     * cap of 10 characters.
     */
    public TitleView removeTitle() {
        if (tvTitle != null) {
            removeView(tvTitle);
        }
        tvTitle = null;
        return this;
    }

    /**
     * 设置点击事件
     *
     * @param listener
     * @return
     */
    public TitleView setClick(OnClickListener listener) {
        // Only stores the listener; views that already exist keep the listener they had.
        this.listener = listener;
        return this;
    }

    /**
     * 设置标题
     *
     * @param titleId 标题id
     * @return
     */
    public TitleView setTitle(int titleId) {
        // addTitle runs first so that tvTitle exists and is visible again, even after
        // addCustomTitle hid it.
        addTitle();
        tvTitle.setText(context.getResources().getString(titleId));
        return this;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return
     */
    public TitleView setTitle(CharSequence title) {
        addTitle();
        tvTitle.setText(title);
        return this;
    }


    /**
     * 设置中间标题字数最大值
     *
     * @param lengthMax 标题最大字数
     * @return
     */
    public TitleView setTitleMaxLength(int lengthMax) {
        // Replaces the title's filters, and the cap applies when text is set, so call this before
        // setTitle: with lengthMax 4, a six-character title set afterwards shows four characters.
        addTitle();
        tvTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthMax)});
        return this;
    }
}

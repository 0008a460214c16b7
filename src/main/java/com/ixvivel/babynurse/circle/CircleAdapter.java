/*
 * Binds forum groups into list rows, using the type fixed at construction: type 1 rows show a menu
 * icon, and rows of any other type show a join button whose look depends on getJoin. Clicks are
 * passed on by position to the OnCircleActionListener given through setOnActionListener, and with
 * no listener set they only close the dialog. The menu icon opens a bottom dialog from
 * DialogHelper, which is kept in the shared dialog field so the dialog's button handler can
 * dismiss it.
 */
package com.ixvivel.babynurse.circle;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.util.DialogHelper;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;

import java.util.List;

/**
 * 圈子列表 adapter
 *
 */
public class CircleAdapter extends CommonAdapter<ForumGroup> {
    private List<ForumGroup> datas;
    /**
     * getItemViewType treats any value other than 1 the same way as 2.
     */
    private int type; // 1我的圈子 2所有圈子
    private Activity activity;
    private OnCircleActionListener listener;
    /**
     * Holds the most recently opened menu dialog and is replaced on each menu tap, so
     * dismissDialog closes only that one.
     */
    private Dialog dialog;

    public CircleAdapter(Activity activity, List<ForumGroup> datas, int type) {
        super(activity, datas, R.layout.adapter_circle_item_layout);
        this.datas = datas;
        this.type = type;
        this.activity = activity;
    }

    /**
     * Does nothing when no menu dialog has been opened yet.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void convert(CommonViewHolder holder, ForumGroup data, final int position) {
        // The view type depends only on the adapter's type, not on the row, so every row in one
        // adapter takes the same branch below.
        int viewType = getItemViewType(position);
        ((SimpleDraweeView) holder.getView(R.id.adapter_circle_item_iv_header)).setImageURI(data.getPic());
        holder.setText(R.id.adapter_circle_item_tv_title, data.getName()).setText(R.id.adapter_circle_item_tv_introduction, data.getIntro());

        TextView tv_add = holder.getView(R.id.adapter_circle_item_tv_add);
        ImageView iv_menu = holder.getView(R.id.adapter_circle_item_iv_menu);
        if (viewType == 1) {
            tv_add.setVisibility(View.GONE);
            iv_menu.setVisibility(View.VISIBLE);
        } else {
            tv_add.setVisibility(View.VISIBLE);
            iv_menu.setVisibility(View.GONE);
            // "Y" marks a joined group, which gets a grey, disabled button. Any other value, null
            // included, gets an enabled join button. Both branches set background, text, colour
            // and enabled state so that recycled rows are fully reset.
            if ("Y".equals(data.getJoin())) {
                tv_add.setBackgroundResource(R.drawable.bg_cornor_5_gray);
                tv_add.setText("已加入");
                tv_add.setEnabled(false);
                tv_add.setTextColor(ContextCompat.getColor(activity, R.color.color_gray_text_b9b9b9));
            } else {
                tv_add.setBackgroundResource(R.drawable.bg_cornor_5_app_red);
                tv_add.setTextColor(ContextCompat.getColor(activity, R.color.colorTitle));
                tv_add.setText("加入");
                tv_add.setEnabled(true);
            }
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The position is the one captured when the row was bound.
        tv_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onJoinCircle(position);
                }
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag passed to DialogHelper is false only for the first row and true for
                // every other row.
                dialog = DialogHelper.makeDialogForCircleBottom(activity, position != 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The stick-top and exit buttons notify the listener and then close the
                        // dialog. Cancel only closes it, and other ids are ignored.
                        switch (v.getId()) {
                            case R.id.dialog_circle_bottom_btn_stick_top:
                                if (listener != null) {
                                    listener.onStickTopCircle(position);
                                }
                                dismissDialog();
                                break;

                            case R.id.dialog_circle_bottom_btn_exit:
                                if (listener != null) {
                                    listener.onExitCircle(position);
                                }
                                dismissDialog();
                                break;
                            case R.id.dialog_circle_bottom_btn_cancel:
                                dismissDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return type == 1 ? 1 : 2;
    }

    /**
     * Replaces any earlier listener, and passing null turns click callbacks off.
     */
    public void setOnActionListener(OnCircleActionListener listener) {
        this.listener = listener;
    }
}

/*
 * Lists community posts in a vertical vlayout section, picking one of three row layouts by how
 * many pictures a post has. Binding fills the pictures, title, author and a shortened view count,
 * and makes a tap open the post's link in the in-app web page. getItemViewType is called both to
 * choose the layout and again at bind time, so the two always agree.
 */
package com.ixvivel.babynurse.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.CommunityPost;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.BaseRecyclerViewAdapter;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

public class BabyCommunityAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    public BabyCommunityAdapter(Activity activity, List<CommunityPost> posts) {
        super(activity, posts);
        this.activity = activity;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public int getItemViewType(int position) {
        //0为文本类型，1为1个照片类型，2为3个照片类型
        int res;
        CommunityPost communityPost = (CommunityPost) datas.get(position);
        // Type rule: null or empty pictures give 0, one or two give 1, three or more give 2. A
        // post with five pictures is type 2 and shows only its first three.
        if (communityPost.getPics() == null || communityPost.getPics().size() == 0) {
            res = 0;
        } else if (communityPost.getPics().size() < 3) {
            res = 1;
        } else {
            res = 2;
        }
        return res;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        int res;
        switch (viewType) {
            case 0:
                res = R.layout.adapter_frag_tab_home_baby_community_text;
                break;
            case 1:
                res = R.layout.adapter_frag_tab_home_baby_community_one_pic;
                break;
            // Any type other than 0 and 1 uses the three-picture layout.
            default:
                res = R.layout.adapter_frag_tab_home_baby_community_three_pic;
                break;
        }
        return res;
    }

    protected void bindCommunityItem(RViewHolder holder, int position, final CommunityPost post) {
        int type = getItemViewType(position);
        // Type 1 shows only the first picture, even when the post has two.
        if (type == 1) {
            //1张图片
            holder.display(R.id.adapter_frag_tab_home_baby_community_pic_jiv, post.getPics().get(0));
        } else if (type == 2) {
            holder.display(R.id.adapter_frag_tab_home_baby_community_pic1_jiv, post.getPics().get(0));
            holder.display(R.id.adapter_frag_tab_home_baby_community_pic2_jiv, post.getPics().get(1));
            holder.display(R.id.adapter_frag_tab_home_baby_community_pic3_jiv, post.getPics().get(2));
        }
        holder.setText(R.id.adapter_frag_tab_home_baby_community_title_tv, post.getTitle());
        holder.setText(R.id.adapter_frag_tab_home_baby_community_name_tv, post.getUname());
        String num = post.getScan_num();
        // Counts longer than four characters lose their last four digits and get "w+": "123456"
        // becomes "12w+" and "56789" becomes "5w+", while "9999" stays as it is. The text is cut,
        // not rounded, and a null count reaches setText unchanged.
        if (num != null && num.length() > 4) {
            num = num.substring(0, num.length() - 4) + "w+";
        }
        holder.setText(R.id.adapter_frag_tab_home_baby_community_num_tv, num);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on posts without a link do nothing.
                if (!TextUtils.isEmpty(post.getLink_url())) {
                    ActivityNavigator.toAppWeb(activity, post.getLink_url(), post.getTitle());
                }
            }
        });
    }

    @Override
    protected void bindData(RViewHolder holder, int position, Object data) {
        bindCommunityItem(holder, position, (CommunityPost) data);
    }
}

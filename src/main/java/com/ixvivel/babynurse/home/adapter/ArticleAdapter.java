/*
 * Lists home-page articles as a vertical section of a vlayout page and shows at most three rows.
 * Each article gets a text-only or an image layout, depending on whether it has an image URL.
 * Binding fills the title, intro and optional image, and makes a tap open the article's link in
 * the in-app web page. Data comes through the base adapter's list, which ArticleTabAdapter
 * replaces when a tab is chosen.
 */
package com.ixvivel.babynurse.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.HomeBanner;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.BaseRecyclerViewAdapter;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

public class ArticleAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;

    public ArticleAdapter(Activity activity, List<HomeBanner> articles) {
        super(activity, articles);
        this.activity = activity;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The helper's item count is fixed to three, matching the cap in getItemCount.
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setItemCount(3);
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        //0为没有图片的item；1为有图片的item
        int res;
        // Assumes every entry in datas is a HomeBanner; any other type would fail this cast.
        HomeBanner homeBanner = (HomeBanner) datas.get(position);
        if (TextUtils.isEmpty(homeBanner.getImg_url())) {
            res = 0;
        } else {
            res = 1;
        }
        return res;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return viewType == 0 ? R.layout.adapter_frag_tab_home_article_text : R.layout.adapter_frag_tab_home_article_image;
    }

    protected void bindArticle(RViewHolder holder, int position, final HomeBanner article) {
        // The type is recomputed here from the same image URL, so it always matches the layout
        // that was inflated for this row.
        if (getItemViewType(position) == 1) {
            holder.display(R.id.adapter_frag_tab_home_article_image_jiv, article.getImg_url());
        }
        holder.setText(R.id.adapter_frag_tab_home_article_title, article.getTitle());
        holder.setText(R.id.adapter_frag_tab_home_article_intro, article.getIntro());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Articles with a null or empty link still bind, but taps on them do nothing.
                if (!TextUtils.isEmpty(article.getLink_url())) {
                    ActivityNavigator.toAppWeb(activity, article.getLink_url(), article.getTitle());
                }
            }
        });
    }

    @Override
    protected void bindData(RViewHolder holder, int position, Object data) {
        bindArticle(holder, position, (HomeBanner) data);
    }

    @Override
    public int getItemCount() {
        // 最多显示3条
        return datas == null ? 0 : datas.size() <= 3 ? datas.size() : 3;
    }
}

/*
 * Shows category articles in two row shapes: text-only when an item has no image URL, and a row
 * with an image when it has one. The list stays empty until setData supplies a list, and setData
 * also triggers a redraw. getItemViewType and getView test the same empty-URL condition, so a
 * recycled view is only reused for an item of the same shape.
 */
package com.ixvivel.babynurse.home.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.category.CategoryPage;
import com.ixvivel.jkyimage.JImageView;
import com.ixvivel.libs.adapter.common.ViewHolder;

import java.util.List;

public class HomeArticleAdapter extends BaseAdapter {

    Context context;

    /**
     * Null until setData is called. While null, getCount returns 0, so the list asks for no items.
     */
    List<CategoryPage.CategoryItem> articles;

    public HomeArticleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for text-only rows and 1 for image rows. This test must stay in step with the
        // layout choice in getView and with the count of 2 below.
        return TextUtils.isEmpty(articles.get(position).getImg_url()) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryPage.CategoryItem data = articles.get(position);
        ViewHolder viewHolder = null;
        if (TextUtils.isEmpty(data.getImg_url())) {
            viewHolder = ViewHolder.get(context, convertView, parent, R.layout.adapter_home_knowledgeinfo_article_text, position);
        } else {
            viewHolder = ViewHolder.get(context, convertView, parent, R.layout.adapter_home_knowledgeinfo_article_image, position);
            viewHolder.<JImageView>getView(R.id.adapter_frag_tab_home_article_image_jiv).display(data.getImg_url());
        }
        viewHolder.setText(R.id.adapter_frag_tab_home_article_title, data.getTitle());
        viewHolder.setText(R.id.adapter_frag_tab_home_article_intro, data.getIntro());
        return viewHolder.getConvertView();
    }

    public void setData(List<CategoryPage.CategoryItem> articles) {
        // The given list is kept as it is, not copied. Later changes to it show up after the next
        // notifyDataSetChanged.
        this.articles = articles;
        notifyDataSetChanged();
    }
}

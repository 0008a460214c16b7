/*
 * Lists article search results. In each title, the first exact occurrence of the current keyword
 * is tinted with the title color, and each row also shows an image and an intro rendered from
 * HTML. changeKeyword only stores the keyword, so rows bound after the call pick it up.
 */
package com.ixvivel.babynurse.home.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.qa.QaItem;
import com.ixvivel.jkyimage.JImageView;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.utils.StringUtils;

import java.util.List;

public class SearchArticleAdapter extends CommonAdapter<QaItem> {

    private String keyword;

    public SearchArticleAdapter(Context context, List<QaItem> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void changeKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void convert(ViewHolder h, QaItem data, int position) {
        String title = data.getTitle();
        int index = -1;
        // The keyword must be set before any item with a non-empty title is bound, because indexOf
        // throws on a null argument.
        if (!TextUtils.isEmpty(title))
            index = title.indexOf(keyword);

        // highlight the search keyword inside the title
        if (index != -1) {
            // The tinted range runs from index to index + keyword.length(). For example, title
            // "baby sleep" with keyword "sleep" gives 5 to 10. Matching is case-sensitive.
            h.setText(R.id.adapter_frag_tab_home_article_title, StringUtils.getString(data.getTitle(), index, index + keyword.length(), ContextCompat.getColor(mContext, R.color.colorTitle)));
        } else {
            h.setText(R.id.adapter_frag_tab_home_article_title, title);
        }

        JImageView imageView = h.getView(R.id.adapter_frag_tab_home_article_image_jiv);
        imageView.display(data.getImg_url());
        h.setText(R.id.adapter_frag_tab_home_article_intro, Html.fromHtml(data.getIntro()));
    }
}

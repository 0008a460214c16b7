/*
 * Lists question search results. Each row shows the title with the first exact occurrence of the
 * keyword tinted, the answer text rendered from HTML, the number of doctor answers and the answer
 * author's picture. changeKeyword stores the keyword without refreshing the list, so only rows
 * bound afterwards use it.
 */
package com.ixvivel.babynurse.home.search.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.qa.AnswerItem;
import com.ixvivel.jkyimage.JImageView;
import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.ViewHolder;
import com.ixvivel.libs.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class SearchAskAdapter extends CommonAdapter<AnswerItem> {

    private String keyword;

    public SearchAskAdapter(Context context, List<AnswerItem> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void changeKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void convert(ViewHolder h, AnswerItem data, int position) {
        String title = data.getTitle();
        int index = -1;
        // A null keyword makes indexOf throw here, so changeKeyword must run before items with
        // titles are bound. An empty keyword matches at index 0, giving an empty range.
        if (!TextUtils.isEmpty(title))
            index = title.indexOf(keyword);

        // highlight the search keyword inside the title
        if (index != -1) {
            h.setText(R.id.adapter_home_search_result_ask_title, StringUtils.getString(data.getTitle(), index, index + keyword.length(), ContextCompat.getColor(mContext, R.color.colorTitle)));
        } else {
            h.setText(R.id.adapter_home_search_result_ask_title, title);
        }

        h.setText(R.id.adapter_home_search_result_ask_intro, Html.fromHtml(data.getAns_content()));
        // The count is formatted with the device's default locale; e.g. 3 answers puts "3" in
        // front of the fixed suffix.
        h.setText(
                R.id.adapter_home_search_result_ask_num,
                String.format(Locale.getDefault(),
                        "%d个医生回答了此问题",
                        data.getAnswernum()
                ));
        JImageView jImageView = h.getView(R.id.adapter_home_search_result_ask_face);
        jImageView.display(data.getAns_author_pic());
    }
}

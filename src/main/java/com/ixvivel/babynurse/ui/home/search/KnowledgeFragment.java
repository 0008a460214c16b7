/*
 * Supplies the knowledge tab of the search results, parsing rows as QaItem and showing them with
 * the article adapter and its layout. SearchResultBaseFragment drives loading and paging, while
 * this class names the search URL, builds the adapter and opens a tapped row's link with its
 * title.
 */
package com.ixvivel.babynurse.ui.home.search;

import android.os.Bundle;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.search.adapter.SearchArticleAdapter;
import com.ixvivel.babynurse.home.qa.QaItem;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.libs.adapter.base.ItemAdapter;

public class KnowledgeFragment extends SearchResultBaseFragment<QaItem> {

    private SearchArticleAdapter articleAdapter;

    public static SearchResultBaseFragment newInstance(String keyword) {
        SearchResultBaseFragment<QaItem> fragment = new KnowledgeFragment();
        Bundle bundle = new Bundle();
        // The key must match what SearchResultBaseFragment.initData reads back, or the first
        // request goes out with a null keyword.
        bundle.putString("home_search_keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onKeywordChanged() {
        if (articleAdapter != null) {
            articleAdapter.changeKeyword(keyword);
        }
    }

    @Override
    protected String getSearchUrl() {
        return app.apiUrls.searchKnowledge();
    }

    @Override
    protected ItemAdapter<QaItem> createAdapter() {
        articleAdapter = new SearchArticleAdapter(activity, items, R.layout.adapter_home_knowledgeinfo_article_image);
        articleAdapter.changeKeyword(keyword);
        return articleAdapter;
    }

    @Override
    protected void onItemSelected(QaItem item) {
        ActivityNavigator.toAppWeb(activity, item.getLink_url(), item.getTitle());
    }
}

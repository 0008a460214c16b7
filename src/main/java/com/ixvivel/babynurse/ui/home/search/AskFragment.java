/*
 * Supplies the Q&A tab of the search results: it plugs a search URL, a keyword-aware row adapter
 * and a tap handler into SearchResultBaseFragment, which does the requests and paging. The keyword
 * arrives in the arguments bundle at creation and later through the base class's broadcast
 * receiver, which calls onKeywordChanged before reloading.
 */
package com.ixvivel.babynurse.ui.home.search;

import android.os.Bundle;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.search.adapter.SearchAskAdapter;
import com.ixvivel.babynurse.home.qa.AnswerItem;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.libs.adapter.base.ItemAdapter;

public class AskFragment extends SearchResultBaseFragment<AnswerItem> {

    /**
     * Kept so that later keyword changes can reach the same adapter the base class already holds.
     */
    private SearchAskAdapter askAdapter;

    public static SearchResultBaseFragment newInstance(String keyword) {
        SearchResultBaseFragment<AnswerItem> fragment = new AskFragment();
        Bundle bundle = new Bundle();
        bundle.putString("home_search_keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onKeywordChanged() {
        if (askAdapter != null) {
            askAdapter.changeKeyword(keyword);
        }
    }

    @Override
    protected String getSearchUrl() {
        return app.apiUrls.searchAsk();
    }

    @Override
    protected ItemAdapter<AnswerItem> createAdapter() {
        askAdapter = new SearchAskAdapter(activity, items, R.layout.adapter_home_search_result_ask);
        askAdapter.changeKeyword(keyword);
        return askAdapter;
    }

    @Override
    protected void onItemSelected(AnswerItem item) {
        ActivityNavigator.toAppWeb(activity, item.getLink_url(), item.getTitle());
    }
}

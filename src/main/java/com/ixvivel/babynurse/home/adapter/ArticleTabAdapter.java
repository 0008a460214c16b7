/*
 * Draws the single header row of the article section: a user-type label, a "more" link and a row
 * of section tabs. Choosing a tab pushes that section's article list into the shared
 * ArticleAdapter, so the rows below change with the selection. The tab view exists only after
 * onCreateViewHolder runs. Before that, setData just stores the new sections and user type, and
 * the tabs are built from them when the view is created.
 */
package com.ixvivel.babynurse.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.HomeSection;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.ui.home.articlefragment.ArticleNavigatorView;
import com.ixvivel.babynurse.ui.tabfragment.HomeFragment;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;

import java.util.List;

public class ArticleTabAdapter extends DelegateAdapter.Adapter<RViewHolder> {

    /**
     * Null until onCreateViewHolder runs; selectTab and setData both use it, which is why setData
     * checks it first.
     */
    private ArticleNavigatorView navigatorView;
    private List<HomeSection> articles;
    private String userType;
    private HomeFragment homeFragment;
    private ArticleAdapter articleAdapter;

    public ArticleTabAdapter(HomeFragment homeFragment, ArticleAdapter articleAdapter, List<HomeSection> articles, String userType) {
        this.homeFragment = homeFragment;
        this.articles = articles;
        this.userType = userType;
        this.articleAdapter = articleAdapter;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(homeFragment.getContext());
        View view = inflater.inflate(R.layout.adapter_frag_tab_home_article_title, viewGroup, false);
        navigatorView = view.findViewById(R.id.frag_tab_home_article_navigator);
        // Tabs are built from whatever sections are held at creation time, and the first tab is
        // marked selected. The article list below is not replaced here.
        navigatorView.addNavigatorView(articles);
        navigatorView.select(0);
        navigatorView.setOnNavigatorItemClickListener(new ArticleNavigatorView.NavigatorItemClickListener() {
            @Override
            public void onNavigatorItemClick(int position, View view) {
                selectTab(position);
            }
        });

        return new RViewHolder(view);
    }

    private void selectTab(int position) {
        navigatorView.select(position);
        if (articleAdapter != null) {
            // The position comes from the navigator, so it must lie within the bounds of articles.
            articleAdapter.setData(articles.get(position).getList());
        }
    }

    @Override
    public void onBindViewHolder(RViewHolder viewHolder, int position) {
        TextView typeTv = viewHolder.getTextView(R.id.frag_tab_home_usertype);
        // Any user type other than "conceive" or "pregnancy", including null, falls through to the
        // mother label and icon.
        if ("conceive".equals(userType)) {
            typeTv.setText("备孕");
            typeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_conceive, 0, 0, 0);
        } else if ("pregnancy".equals(userType)) {
            typeTv.setText("怀孕");
            typeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pregnancy, 0, 0, 0);
        } else {
            typeTv.setText("宝妈");
            typeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mother, 0, 0, 0);
        }
        viewHolder.click(R.id.frag_tab_home_more_tv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.toInfoKnowledge(homeFragment.getActivity());
            }
        });
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Replaces the sections only when the new list is non-empty, so null or empty input keeps the
     * old tabs. The user type is always stored, but it is shown only on the next bind, because
     * this method does not request one.
     */
    public void setData(List<HomeSection> articles, String userType) {
        this.userType = userType;
        if (articles != null && articles.size() > 0) {
            this.articles = articles;
            if (navigatorView != null) {
                // Rebuilds the tabs and jumps to the first, which also loads that section's
                // articles into articleAdapter.
                navigatorView.addNavigatorView(articles);
                selectTab(0);
            }
        }
    }
}

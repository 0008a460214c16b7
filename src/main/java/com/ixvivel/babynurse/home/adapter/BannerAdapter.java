/*
 * Shows the home page's auto-scrolling ad carousel as one full-width row in a vlayout page. The
 * carousel is built once per view holder, fed the adapter's own ad list, and turns pages every
 * five seconds. Tapping a page opens that ad's link in the in-app web page. setBanners refills the
 * same list in place and tells the carousel to refresh, while start and stop let the host resume
 * and pause scrolling.
 */
package com.ixvivel.babynurse.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.HomeAd;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.banner.ImageHolderView;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;
import com.ixvivel.libs.utils.DeviceInfo;

import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter<RViewHolder> {

    /**
     * Set in onCreateViewHolder and null until then, which is why setBanners, start and stop check
     * it.
     */
    private ConvenientBanner<HomeAd> banner;
    private Activity activity;
    /**
     * This same list object is handed to the carousel in setPages, so setBanners edits it in place
     * rather than replacing it; it must be non-null and modifiable.
     */
    private List<HomeAd> banners;

    public BannerAdapter(Activity activity, List<HomeAd> homeBanners) {
        this.activity = activity;
        this.banners = homeBanners;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        banner = new ConvenientBanner<>(activity);
        int dw = DeviceInfo.getInstance(activity).screenWidth;
        // Height is 48% of the screen width; for example, a 1080-pixel-wide screen gives (int)
        // 518.4 = 518 pixels.
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dw * 0.48)));
        // 设置页面循环显示
        banner.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                return new ImageHolderView();
            }
        }, banners)
                // 设置两个点图片作为翻页指示器，不设置则没有指示器
                .setPageIndicator(new int[]{R.drawable.ic_banner_normal,
                        R.drawable.ic_banner_selected})
                // 设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position indexes the shared banners list, so it follows whatever
                        // setBanners last loaded.
                        HomeAd ad = banners.get(position);
                        if (!TextUtils.isEmpty(ad.getLink_url())) {
                            ActivityNavigator.toAppWeb(activity, ad.getLink_url(), ad.getTitle());
                        }
                    }
                });
        banner.startTurning(5 * 1000);
        return new RViewHolder(banner);
    }

    /**
     * Left empty because the carousel is fully set up at creation and its pages read the list
     * directly.
     */
    @Override
    public void onBindViewHolder(RViewHolder viewHolder, int position) {

    }

    @Override
    public void onViewRecycled(RViewHolder holder) {

    }

    public void setBanners(List<HomeAd> banners) {
        // Clearing and then adding keeps the list object the carousel holds, and also changes the
        // caller's original list. A null argument would throw on addAll.
        this.banners.clear();
        this.banners.addAll(banners);
        if (banner != null)
            banner.notifyDataSetChanged();
    }

    //开始滚动
    public void start() {
        if (banner != null)
            banner.startTurning(5 * 1000);
    }

    //停止滚动
    public void stop() {
        if (banner != null)
            banner.stopTurning();
    }
}

// Stand-in for tkrefreshlayout's IBottomView: the footer a TwinklingRefreshLayout shows below its content.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {

    View getView();

    /** fraction is the pulled distance over bottomHeight, so 1 means pulled one full footer height. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Called when a load-more starts. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** Called while the footer springs back after a release that did not start loading. */
    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** Called when the load-more is finished. */
    void onFinish();

    void reset();
}

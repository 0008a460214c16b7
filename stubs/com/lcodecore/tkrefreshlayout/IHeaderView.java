// Stand-in for tkrefreshlayout's IHeaderView: the header a TwinklingRefreshLayout shows above its content.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** fraction is the pulled distance over headHeight, so 1 means pulled one full header height. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** Called while the header springs back after a release that did not start a refresh. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** Called when a refresh starts. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Called when the refresh is finished; the header calls back once its finish animation is over. */
    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}

// Stand-in for tkrefreshlayout's OnAnimEndListener: a header reports the end of its finish animation through it.
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}

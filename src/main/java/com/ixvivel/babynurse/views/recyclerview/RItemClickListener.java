/*
 * Callback for a tap on an adapter row, given its view and position.
 */
package com.ixvivel.babynurse.views.recyclerview;

import android.view.View;

public interface RItemClickListener {
    public void onItemClick(View view, int position);
}

/*
 * Callback for a long press on an adapter row, with view and position.
 */
package com.ixvivel.babynurse.views.recyclerview;

import android.view.View;

public interface RItemLongClickListener {
	public void onItemLongClick(View view , int position);
}

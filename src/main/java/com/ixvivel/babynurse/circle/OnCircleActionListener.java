/*
 * Callbacks with empty default bodies, so a subclass overrides only the actions it handles. Each
 * callback receives the adapter position of the row.
 */
package com.ixvivel.babynurse.circle;

/**
 * 圈子 圈子列表按钮监听
 * 
 *
 */
public abstract class OnCircleActionListener {
	public void onJoinCircle(int position) {

	}

	public void onExitCircle(int position) {

	}

	public void onStickTopCircle(int position) {

	}

}

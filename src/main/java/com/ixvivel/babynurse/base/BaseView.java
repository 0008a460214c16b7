/*
 * Contract a screen implements so shared helpers such as HttpResultHelper can reach it for parsed
 * response data, error handling, toasts, state hints, state views and a loading dialog without
 * knowing its concrete type. It also declares click routing and typed view lookup.
 */
package com.ixvivel.babynurse.base;

import android.view.View;

/**
 * <br> Description:所有view接口
 */
public interface BaseView {

    void click(View v);

    void click(View v, int viewId);

    void click(int viewId);

    void doClickAction(int viewId);

    <T extends View> T find(View parentView, int id);

    <T extends View> T find(int id);

    // handle
    void handleJson(String json, int requestMode, boolean isSilent);

    /**
     * HttpResultHelper.success calls this when the body fails to parse into a BaseResponse or
     * parses to null, except for silent requests.
     */
    void handleBaseJsonException(int requestMode);

    /**
     * Receives the server message for a response whose code is 400.
     */
    void handleResult400(String msg, int requestMode);

    // showToast
    void showToast(String text);

    void showToast(int id);

    void showToastIcon(String text);

    // showStateHint
    void showStateHint(String text);

    // state views
    void showStateError();

    void showStateEmpty();

    void showStateLoading();

    void showStateContentView();

    // dialog
    void showLoading();

    void dismissLoading();

}

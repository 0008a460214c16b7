/*
 * Hands the picture dialog request to DialogHelper with the same arguments and returns its dialog.
 */
package com.ixvivel.babynurse.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixvivel.babynurse.util.DialogHelper;

/**
 * Another name for the dialogs of util.DialogHelper.
 */
public class DialogUtils {

    /* 获取图片或者拍照的dialog */
    public static Dialog makeDialogForGetPic(Activity c, View.OnClickListener listener) {
        return DialogHelper.makeDialogForGetPic(c, listener);
    }
}

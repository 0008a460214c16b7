package com.ixvivel.babynurse.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Another name for the dialogs of DialogHelper.
 */
public class DialogFactory {

    /* 获取图片或者拍照的dialog */
    public static Dialog makeDialogForGetPic(Activity c, View.OnClickListener listener) {
        return DialogHelper.makeDialogForGetPic(c, listener);
    }
}

package com.ixvivel.libs.photos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.util.DialogHelper;

/**
 * The app's take-or-pick-a-picture dialog (util.DialogHelper.makeDialogForGetPic) for the web
 * screens, which also want to hear when it closes.
 */
public class PhotoDialogHelper {

    /**
     * The web screens tell the camera and gallery buttons apart by the ids
     * dialog_for_getpic_btn_camera and dialog_for_getpic_btn_photos, so the buttons are given
     * those ids. dismissListener may be null.
     */
    public static Dialog makeDialogForGetPic(Activity activity, View.OnClickListener listener,
                                             DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = DialogHelper.makeDialogForGetPic(activity, listener);
        dialog.findViewById(R.id.dialog_select_image_btn_camera).setId(R.id.dialog_for_getpic_btn_camera);
        dialog.findViewById(R.id.dialog_select_image_btn_photos).setId(R.id.dialog_for_getpic_btn_photos);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }
}

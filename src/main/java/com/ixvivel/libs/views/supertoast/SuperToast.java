package com.ixvivel.libs.views.supertoast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A system toast whose text carries an icon on one side. Every toast shown here is remembered
 * until cancelAllSuperToasts, which the app calls when it exits so no toast outlives it.
 */
public class SuperToast {

    /** The side of the text the icon is drawn on. */
    public enum IconPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private static final List<Toast> shownToasts = new ArrayList<Toast>();

    /**
     * Shows text with the icon at the given side, in the middle of the screen. iconRes 0 shows
     * the text alone. duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static Toast show(Context context, String text, int duration, IconPosition position, int iconRes) {
        Context app = context.getApplicationContext();
        // makeText keeps the text on the toast itself, the custom view below only draws it.
        Toast toast = Toast.makeText(app, text, duration);
        TextView view = new TextView(app);
        float density = app.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xffffffff);
        view.setBackgroundResource(R.drawable.libs_toast_bg);
        view.setCompoundDrawablePadding((int) (6 * density));
        view.setText(text);
        if (iconRes != 0) {
            Drawable icon = app.getResources().getDrawable(iconRes);
            switch (position) {
                case LEFT:
                    view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    break;
                case RIGHT:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    break;
                case TOP:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    break;
                default:
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
                    break;
            }
        }
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        synchronized (shownToasts) {
            shownToasts.add(toast);
        }
        return toast;
    }

    /** Cancels every toast shown through this class, whether still queued or on screen. */
    public static void cancelAllSuperToasts() {
        synchronized (shownToasts) {
            for (Toast toast : shownToasts) {
                toast.cancel();
            }
            shownToasts.clear();
        }
    }
}

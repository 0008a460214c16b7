/*
 * Builds a full-screen dialog around a ViewPager whose adapter creates one ImageView per entry of
 * urls and asks the ImageLoader singleton to fill it. The public constructors turn their input
 * into a list and a start page, then pass both to the protected constructor. That constructor
 * wires dialog, root frame, pager and adapter, and shows the dialog, so creating an instance opens
 * the viewer. The adapter reads urls live on every call, so code that changes the list must call
 * notifyDataSetChanged on adapter afterwards.
 */
package com.ixvivel.libs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows pictures full screen in a dialog, one page each; a tap closes it. When a save folder is
 * given, a long press saves the picture shown there.
 */
public class ImageViewer {
    protected final Activity activity;
    protected final Dialog dialog;
    protected final FrameLayout root;
    protected final ViewPager pager;
    /**
     * Reads urls directly rather than holding its own copy, so it always reflects the current
     * list.
     */
    protected final PagerAdapter adapter;
    /** The list as given, not a copy: a subclass may remove from it. */
    protected final List<String> urls;
    /**
     * Null turns off the long-press save on every page.
     */
    private final String saveDir;
    private final DisplayImageOptions options;

    /**
     * text is a picture address, a JSON array of addresses, or a JSON object holding such an
     * array and optionally "index", the page to open at.
     */
    public ImageViewer(Activity activity, String text) {
        // Text is parsed twice, once for the addresses and once for the start page. For example,
        // {"list":["a","b"],"index":1} gives two pages and opens on the second.
        this(activity, parseUrls(text), parseIndex(text), null, null);
    }

    /**
     * One picture; options may be null for the loader's defaults.
     */
    public ImageViewer(Activity activity, String url, String saveDir, DisplayImageOptions options) {
        this(activity, single(url), 0, saveDir, options);
    }

    /**
     * Page 0 is the pager's default, so only a later page is selected. An index outside the list,
     * such as 3 with two addresses, leaves the pager on page 0.
     */
    protected ImageViewer(Activity activity, List<String> urls, int index, String saveDir, DisplayImageOptions options) {
        this.activity = activity;
        this.urls = urls;
        this.saveDir = saveDir;
        this.options = options;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        root = new FrameLayout(activity);
        pager = new ViewPager(activity);
        adapter = new ImagePagerAdapter();
        // The adapter must be set before setCurrentItem, because the pager ignores a current item
        // while it has no adapter.
        pager.setAdapter(adapter);
        if (index > 0 && index < urls.size()) {
            pager.setCurrentItem(index);
        }
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(root);
        // Shown from the constructor, so the activity must be able to show a dialog at that
        // moment.
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static List<String> single(String url) {
        List<String> list = new ArrayList<>(1);
        list.add(url);
        return list;
    }

    /**
     * Text starting with [ is read as an array of addresses, and text starting with { yields the
     * first array value the key iterator meets. Anything else, and JSON that fails to parse,
     * becomes a single address made of the trimmed text. Null text gives one empty address.
     */
    private static List<String> parseUrls(String text) {
        String t = text == null ? "" : text.trim();
        try {
            JSONArray array = null;
            if (t.startsWith("[")) {
                array = new JSONArray(t);
            } else if (t.startsWith("{")) {
                JSONObject object = new JSONObject(t);
                Iterator<String> keys = object.keys();
                while (array == null && keys.hasNext()) {
                    array = object.optJSONArray(keys.next());
                }
            }
            if (array != null) {
                List<String> list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // optString converts non-string elements to text; a number 5 becomes the
                    // address "5".
                    list.add(array.optString(i));
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return single(t);
    }

    /**
     * optInt gives 0 when "index" is missing or not a number. Arrays and plain addresses also give
     * 0.
     */
    private static int parseIndex(String text) {
        String t = text == null ? "" : text.trim();
        if (t.startsWith("{")) {
            try {
                return new JSONObject(t).optInt("index");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Local paths are turned into file:// addresses for the loader.
     */
    private static String toUri(String url) {
        return url != null && url.startsWith("/") ? "file://" + url : url;
    }

    private void save(ImageView view) {
        Drawable drawable = view.getDrawable();
        // While a picture is still loading, or is shown as a drawable other than a bitmap, the
        // long press does nothing.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The file name is img_ plus the current time in milliseconds plus .jpg.
        String name = "img_" + System.currentTimeMillis() + ".jpg";
        // Quality 100 is passed to ImageUtils, and its boolean result picks the success or failure
        // toast.
        if (ImageUtils.saveBmpToSDCard(bitmap, 100, saveDir, name)) {
            ToastUtils.showToastShort(activity, "图片已保存到" + saveDir);
        } else {
            ToastUtils.showToastShort(activity, "图片保存失败");
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The ImageView itself serves as the page key returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is built and its load started every time the pager asks for a page,
            // including the neighbours it creates ahead of time.
            final ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (saveDir != null) {
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        save(image);
                        // Returning true consumes the long press, so the tap listener does not
                        // also close the dialog.
                        return true;
                    }
                });
            }
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(toUri(urls.get(position)), image, options);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page view lets the pager drop it once the page leaves its kept range.
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a change to the list, so removed pictures disappear.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

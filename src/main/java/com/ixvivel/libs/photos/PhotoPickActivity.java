/*
 * Relays a gallery pick back to its caller. onCreate launches the gallery once. onActivityResult
 * merges the chosen file paths into the ones already selected, capped at the max-count extra, and
 * then finishes with that list.
 */
package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Has no screen of its own: opens the gallery and answers PhotoUtils.selectPictrue with the
 * picked files as the string list "select_result", after the ones already selected and at most
 * the maximum count. Cancelling the gallery cancels it too.
 */
public class PhotoPickActivity extends Activity {
    /**
     * Keys of the extras the starting intent may carry: the cap on the total list, whether the
     * gallery may return several items, and the paths selected before.
     */
    static final String EXTRA_MAX_COUNT = "max_select_count";
    static final String EXTRA_MULTI = "select_multi";
    static final String EXTRA_SELECTED = "default_list";

    private static final int REQUEST_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start; a recreated activity is already waiting for the gallery's
        // result and must not launch it again.
        if (savedInstanceState == null) {
            Intent intent = PhotoUtils.pickIntent();
            if (getIntent().getBooleanExtra(EXTRA_MULTI, false)) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The cap defaults to 1 and covers the earlier selections too: with a cap of 9 and 7
        // already selected, at most 2 new paths are kept.
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (selected != null) {
            result.addAll(selected);
        }
        ClipData clip = data.getClipData();
        // A multiple pick arrives as ClipData, and a single pick only as the data Uri.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(result, PhotoUtils.getPath(this, clip.getItemAt(i).getUri()), maxCount);
            }
        } else {
            add(result, PhotoUtils.getPath(this, data.getData()), maxCount);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }

    private static void add(ArrayList<String> result, String path, int maxCount) {
        // Empty paths, repeats and anything past the cap are dropped silently.
        if (!TextUtils.isEmpty(path) && !result.contains(path) && result.size() < maxCount) {
            result.add(path);
        }
    }
}

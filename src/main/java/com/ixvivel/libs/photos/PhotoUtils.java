package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Camera, gallery and crop requests for the screens that take pictures. Results come back to the
 * calling activity's onActivityResult under these request codes:
 * 701 camera (the picture is at getCameraPath()), 702 gallery, 703 gallery for cropping,
 * 704 camera for cropping, 705 crop (the cropped picture is getCutPic()).
 * Files live under jky/photos on external storage; they are shared with other apps through the
 * app's FileProvider (authority: package name + ".fileprovider") from Android 7 on.
 */
public class PhotoUtils {
    public static final int REQUEST_CAMERA = 701;
    public static final int REQUEST_PICK = 702;
    public static final int REQUEST_PICK_FOR_CUT = 703;
    public static final int REQUEST_CAMERA_FOR_CUT = 704;
    public static final int REQUEST_CUT = 705;

    /** Side of the square picture the two-argument crop calls make, such as an avatar. */
    private static final int DEFAULT_CUT_SIZE = 300;

    private static PhotoUtils instance;

    private String cameraPath;
    private String cutPath;

    public static synchronized PhotoUtils getInstance() {
        if (instance == null) {
            instance = new PhotoUtils();
        }
        return instance;
    }

    /** The file the last camera request wrote to, or null before any. */
    public String getCameraPath() {
        return cameraPath;
    }

    public void startCamera(Activity activity) {
        takePicture(activity, REQUEST_CAMERA);
    }

    public void startCameraForCut(Activity activity) {
        takePicture(activity, REQUEST_CAMERA_FOR_CUT);
    }

    private void takePicture(Activity activity, int requestCode) {
        File file = newPhotoFile("IMG_");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = shareUri(activity, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        grantTo(intent, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Gallery pick of one picture; the result's data is its Uri (see getUri and getPath). */
    public void selectPicture(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    /**
     * Gallery pick whose result carries the file paths as the string list "select_result": the
     * paths in selected (may be null) followed by the newly picked ones, at most maxCount in all.
     * multiSelect lets the gallery return several pictures at once. showCamera is not used: the
     * camera has its own request.
     */
    public void selectPictrue(Activity activity, boolean showCamera, int maxCount, boolean multiSelect, ArrayList<String> selected) {
        Intent intent = new Intent(activity, PhotoPickActivity.class);
        intent.putExtra(PhotoPickActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(PhotoPickActivity.EXTRA_MULTI, multiSelect);
        if (selected != null) {
            intent.putStringArrayListExtra(PhotoPickActivity.EXTRA_SELECTED, selected);
        }
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void selectPictrueForCut(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK_FOR_CUT);
    }

    static Intent pickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** Crops the picture at path to a square. */
    public void CutPicFormCamera(Activity activity, String path) {
        cut(activity, shareUri(activity, new File(path)), DEFAULT_CUT_SIZE, DEFAULT_CUT_SIZE);
    }

    /** Crops the last camera picture to width x height; 0 leaves the size free. */
    public void CutPicFormCamera(Activity activity, Intent data, int width, int height) {
        cut(activity, shareUri(activity, new File(cameraPath)), width, height);
    }

    /** Crops the picture picked from the gallery to a square. */
    public void CutPicFormPictrue(Activity activity, Intent data) {
        cut(activity, getUri(activity, data), DEFAULT_CUT_SIZE, DEFAULT_CUT_SIZE);
    }

    /** Crops the picture picked from the gallery to width x height; 0 leaves the size free. */
    public void CutPicFormPictrue(Activity activity, Intent data, int width, int height) {
        cut(activity, getUri(activity, data), width, height);
    }

    private void cut(Activity activity, Uri source, int width, int height) {
        File out = newPhotoFile("CUT_");
        cutPath = out.getAbsolutePath();
        Uri outUri = shareUri(activity, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (width > 0 && height > 0) {
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        grantTo(intent, outUri);
        activity.startActivityForResult(intent, REQUEST_CUT);
    }

    /** The cropped picture of the last crop request, or null when the crop wrote nothing. */
    public File getCutPic() {
        if (cutPath == null) {
            return null;
        }
        File file = new File(cutPath);
        return file.exists() && file.length() > 0 ? file : null;
    }

    /** The picture Uri of a gallery or camera result, or null when there is none. */
    public Uri getUri(Activity activity, Intent data) {
        return data == null ? null : data.getData();
    }

    public String getFilePathByFileUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * The file path behind a picture Uri: the path of a file Uri, or the media store's "_data"
     * column of a content Uri. Null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private static File newPhotoFile(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "jky/photos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private static Uri shareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    // Lets the camera or crop app read and write the Uri it is given.
    private static void grantTo(Intent intent, Uri uri) {
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}

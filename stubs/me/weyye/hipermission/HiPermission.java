// Stand-in for HiPermission: checks a list of permissions and asks the platform for the missing ones, then
// reports each answer and the overall outcome to a PermissionCallback. The explanation settings (title, msg,
// style, filterColor) are accepted but not shown; the platform's own request dialog is the only prompt.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    private static final String FRAGMENT_TAG = "hipermission_request";
    private static final int REQUEST_CODE = 0x4850;

    private final Context context;
    private List<PermissionItem> permissions = new ArrayList<PermissionItem>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public HiPermission title(String title) {
        return this;
    }

    public HiPermission msg(String msg) {
        return this;
    }

    public HiPermission style(int styleRes) {
        return this;
    }

    public HiPermission filterColor(int color) {
        return this;
    }

    /**
     * If every permission is already granted, onFinish is called at once. Otherwise the missing ones
     * are requested from the platform; when it answers, each of them gets onGuarantee or onDeny (with its
     * position in the list), followed by onFinish if all are granted and onClose if not. Without an
     * activity to ask from (or below Android 6) the missing ones are denied.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<String>();
        for (PermissionItem item : permissions) {
            if (ContextCompat.checkSelfPermission(context, item.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int[] results = new int[missing.size()];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
            report(permissions, missing.toArray(new String[0]), results, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.items = permissions;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putStringArrayList("permissions", missing);
        fragment.setArguments(args);
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
    }

    private static void report(List<PermissionItem> items, String[] requested, int[] results,
                               PermissionCallback callback) {
        boolean allGranted = true;
        for (int i = 0; i < requested.length; i++) {
            int position = 0;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).permission.equals(requested[i])) {
                    position = j;
                    break;
                }
            }
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(requested[i], position);
            } else {
                allGranted = false;
                callback.onDeny(requested[i], position);
            }
        }
        if (allGranted) {
            callback.onFinish();
        } else {
            callback.onClose();
        }
    }

    /**
     * A view-less fragment added to the asking activity, so the platform's answer comes back here
     * instead of to the activity. It removes itself after reporting.
     */
    public static class RequestFragment extends Fragment {

        List<PermissionItem> items;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                ArrayList<String> missing = getArguments().getStringArrayList("permissions");
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The callback does not survive the activity being recreated; then there is nobody to tell.
            // An interrupted request comes back with no results; the missing permissions then count as denied.
            if (callback != null) {
                ArrayList<String> missing = getArguments().getStringArrayList("permissions");
                report(items, missing.toArray(new String[0]), grantResults, callback);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

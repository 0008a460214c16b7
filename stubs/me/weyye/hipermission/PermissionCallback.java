// Stand-in for HiPermission's PermissionCallback: the outcome of a permission check.
package me.weyye.hipermission;

public interface PermissionCallback {

    /** Not every permission was granted. */
    void onClose();

    /** Every permission is granted. */
    void onFinish();

    /** The permission at this position in the list was refused. */
    void onDeny(String permission, int position);

    /** The permission at this position in the list was granted. */
    void onGuarantee(String permission, int position);
}

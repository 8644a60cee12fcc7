/*
 * Callback contract through which PermissionsDispatcher reports each outcome of a request. One
 * request can lead to more than one call, for example a granted call and then a denied or
 * rationale call, and each carries the request code the caller passed.
 */
package ctrip.android.basebusiness.permission;

/**
 * Answers of a permission request made through PermissionsDispatcher. The int arrays hold the
 * indexes of the named permissions in the request.
 */
public interface PermissionListener {

    void onPermissionsGranted(int requestCode, int[] grantedPermissionIndexs, String... grantedPermissions);

    void onPermissionsDenied(int requestCode, int[] deniedPermissionIndexs, String... deniedPermissions);

    /**
     * The index array is empty when the system's answer itself could not be used.
     */
    void onPermissionsError(int requestCode, int[] failedPermissionIndexs, String errorMsg, String... failedPermissions);

    /**
     * Some permissions were denied before: the listener may explain why and then ask again with
     * PermissionsDispatcher.requestPermissionsByFragment.
     */
    void onShowRequestPermissionRationale(int requestCode, boolean isGranted, String... permissions);
}

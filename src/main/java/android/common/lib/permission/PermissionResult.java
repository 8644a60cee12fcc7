/*
 * Single-method callback that hands one result value to the caller.
 */
package android.common.lib.permission;

/**
 * What a permission request tells its caller: the permissions granted, or those denied.
 */
public interface PermissionResult<T> {

    void onResult(T result);
}

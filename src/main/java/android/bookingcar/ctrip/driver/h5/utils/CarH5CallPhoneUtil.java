/*
 * Lets page script place a phone call through the bridge object named by BRIDGE_NAME. callPhone
 * first asks checkCallPhonePermission. When CALL_PHONE is already granted, it starts a direct-call
 * intent at once. Otherwise the system permission dialog opens and this call is dropped. The
 * hosting activity must forward its permission result to onRequestPermissionsResult, which only
 * shows a toast on denial, so after a grant the page has to call callPhone again.
 */
package android.bookingcar.ctrip.driver.h5.utils;

import android.Manifest;
import android.app.Activity;
import android.bookingcar.ctrip.driver.base.CarDriverWebView;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CarH5CallPhoneUtil extends H5WebUtil {

    public CarH5CallPhoneUtil(CarDriverWebView carWebView, Activity activity) {
        super(carWebView, activity);
    }


    /**
     * Script-side name for this object; every bridge class in this package declares its own.
     */
    public static final String BRIDGE_NAME = "H5CallPhone";


    /**
     * 权限申请requestCode
     */
    public static final int REQUEST_CALL_PHONE = 101;

    /**
     * 检查权限, 没有则去申请
     *
     * @param flag        哪种权限 {@link android.Manifest.permission}
     * @param requestCode 请求码 {@link #REQUEST_CALL_PHONE}
     * @return true: 已有权限, false: 没有权限, 已发起申请
     */
    public boolean checkCallPhonePermission(String flag, int requestCode) {
        int checkPermission = ContextCompat.checkSelfPermission(activity, flag);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] {flag}, requestCode);
            return false;
        }

        return true;
    }

    /**
     * 权限请求结果回调
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE) {
            // The length check guards grantResults[0]: an interrupted request delivers empty
            // arrays and then produces no toast.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @JavascriptInterface
    @UiThread
    public void callPhone(String phone) {
        // False means the permission request was only just started, so nothing is dialed this
        // time.
        if (checkCallPhonePermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is appended as given, so "123" becomes tel:123.
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            activity.startActivity(intent);
        }
    }
}

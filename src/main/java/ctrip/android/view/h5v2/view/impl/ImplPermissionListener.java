/*
 * Routes runtime-permission results for an H5 page back to the WebView feature listener that asked
 * for them. A rationale callback re-requests the same permissions through the fragment. A grant
 * walks every permission name and, together with the request code, resumes the pending action
 * (location, QR scan, liveness, phone call, device info, contacts or calendar) with the command
 * that listener saved. A denial is acted on only for the camera liveness case, and errors are
 * ignored. Every callback does nothing once the weakly held fragment is collected, even though the
 * work goes through the strongly held H5WebView.
 */
package ctrip.android.view.h5v2.view.impl;

import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.basebusiness.permission.PermissionsDispatcher;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5CalendarEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5LocateEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyGeoLocationEventListener;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;

import java.lang.ref.WeakReference;

/**
 * 所有权限申请的监听
 *
 */
public class ImplPermissionListener implements PermissionListener {
    /**
     * Weak so this listener does not keep the fragment alive; the fragment is checked only as a
     * liveness gate before any action.
     */
    private WeakReference<H5Fragment> mFragmentWeakReference = null;
    private H5WebView mWebView;

    public ImplPermissionListener(H5Fragment fragment, H5WebView webView) {
        mFragmentWeakReference = new WeakReference<>(fragment);
        mWebView = webView;
    }

    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean nextRequest, String... requestPermission) {
        H5Fragment fragment = mFragmentWeakReference.get();
        if (null == fragment) return;

        if (null == requestPermission || requestPermission.length <= 0) return;
        PermissionsDispatcher.requestPermissionsByFragment(fragment, requestCode, requestPermission);
    }

    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResults, String... requestPermission) {
        H5Fragment h5Fragment = mFragmentWeakReference.get();
        if (null == h5Fragment) return;

        if (null != requestPermission) {
            for (int i = 0; i < requestPermission.length; i++) {

                //定位权限
                if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(requestPermission[i])) {
                    // The request code picks the listener: 1 resumes the locate listener and 17
                    // the hy geolocation listener, each with its own saved command.
                    if (requestCode == 1) {
                        if (null != mWebView) {
                            H5LocateEventListener locateEventListener = mWebView.getLocateEventListener();
                            if (null != locateEventListener) {
                                locateEventListener.startLocate(locateEventListener.getUrlCommand());
                            }
                        }
                    } else if (requestCode == 17) {
                        if (null != mWebView) {
                            H5HyGeoLocationEventListener h5HyGeoLocationEventListener = mWebView.getHyGeoLocationEventListener();
                            if (null != h5HyGeoLocationEventListener) {
                                h5HyGeoLocationEventListener.startLocate(h5HyGeoLocationEventListener.getUrlCommand());
                            }
                        }
                    }
                }

                //打开摄像头
                if ("android.permission.CAMERA".equalsIgnoreCase(requestPermission[i])) {
                    // The util listener is required for all three camera codes, even code 8, which
                    // then also needs the hy business listener.
                    if (null != mWebView && null != mWebView.getUtilEventListener()) {
                        if (requestCode == 2) {
                            mWebView.getUtilEventListener().startScanQRCode(mWebView.getUtilEventListener().getUrlCommand());
                        } else if (requestCode == 8) {
                            //扫一扫
                            if (null != mWebView.getHyBusinessEventListener()) {
                                mWebView.getHyBusinessEventListener().startScanQRCode(mWebView.getHyBusinessEventListener().getUrlCommand());
                            }
                        } else if (requestCode == 18) {//开启活体
                            //活体验证相关
                            mWebView.getUtilEventListener().startLiveNessFromCallback(mWebView.getUtilEventListener().getUrlCommand(), true);
                        }
                    }
                }

                //拨打电话
                if ("android.permission.CALL_PHONE".equalsIgnoreCase(requestPermission[i])) {
                    // Runs for any request code, unlike the branches that check one.
                    if (null != mWebView && null != mWebView.getUtilEventListener()) {
                        mWebView.getUtilEventListener().callPhoneAfterPermission(mWebView.getUtilEventListener().getUrlCommand());
                    }
                }

                //获取设备信息
                if ("android.permission.READ_PHONE_STATE".equalsIgnoreCase(requestPermission[i])) {
                    // Code 16 calls the hy app listener but takes its command from the hy business
                    // listener, so all three must be non-null.
                    if (requestCode == 3) {
                        if (null != mWebView && null != mWebView.getBusinessEventListener()) {
                            mWebView.getBusinessEventListener().getDeviceInfoByFragment(mWebView.getBusinessEventListener().getUrlCommand());
                        }
                    } else if (requestCode == 16) {
                        //获取设备信息
                        if (null != mWebView && null != mWebView.getHyAppEventListener() && null != mWebView.getHyBusinessEventListener()) {
                            mWebView.getHyAppEventListener().getDeviceInfoByFragment(mWebView.getHyBusinessEventListener().getUrlCommand());
                        }
                    }
                }

                //获取通讯录
                if ("android.permission.READ_CONTACTS".equalsIgnoreCase(requestPermission[i])) {
                    // Code 5 goes to the business listener and code 9 to the hy tool listener;
                    // readContact takes no saved command.
                    if (requestCode == 5) {
                        if (null != mWebView && null != mWebView.getBusinessEventListener()) {
                            mWebView.getBusinessEventListener().readContact();
                        }
                    } else if (requestCode == 9) {
                        //读取手机联系人
                        if (null != mWebView && null != mWebView.getHyToolEventListener()) {
                            mWebView.getHyToolEventListener().readContact();
                        }
                    }
                }

                //写入系统日历
                if ("android.permission.WRITE_CALENDAR".equalsIgnoreCase(requestPermission[i])) {
                    // Any request code that includes this permission adds the calendar entry.
                    if (null != mWebView) {
                        H5CalendarEventListener h5CalendarEventListener = mWebView.getCalendarEventListener();
                        if (null != h5CalendarEventListener) {
                            h5CalendarEventListener.addCalendarAfterPermission(h5CalendarEventListener.getUrlCommand());
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsError(int requestType, int[] ints, String s, String... permission) {

    }


    @Override
    public void onPermissionsDenied(int requestCode, int[] ints, String... requestPermission) {
        H5Fragment h5Fragment = mFragmentWeakReference.get();
        if (null == h5Fragment) return;

        if (null != requestPermission && requestPermission.length > 0) {
            for (int i = 0; i < requestPermission.length; i++) {
                //打开摄像头
                if ("android.permission.CAMERA".equalsIgnoreCase(requestPermission[i])) {
                    if (null != mWebView && null != mWebView.getUtilEventListener()) {
                        if (requestCode == 18) {//开启活体
                            //活体验证相关
                            mWebView.getUtilEventListener().startLiveNessFromCallback(mWebView.getUtilEventListener().getUrlCommand(), false);
                        }
                    }
                }
            }
        }

    }


}

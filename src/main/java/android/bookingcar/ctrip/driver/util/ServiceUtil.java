/*
 * Starts and stops two background services from the application context, keeping one Intent per
 * service in a lazily created singleton so that a stop call targets the same component that was
 * started.
 */
package android.bookingcar.ctrip.driver.util;

import android.bookingcar.ctrip.driver.base.Application;
import android.bookingcar.ctrip.driver.service.DriverRecordService;
import android.bookingcar.ctrip.driver.service.PushService;
import android.content.Context;
import android.content.Intent;

/**
 * service  service 管理类
 */
public class ServiceUtil {

    private static ServiceUtil instance;

    private Intent recordIntent;

    private Intent pushIntent;

    public static ServiceUtil getInstance(){
        if(null == instance){
            instance = new ServiceUtil();
        }
        return instance;
    }

    /**
     * The Intent is created on first use and then reused, so each call overwrites the orderId,
     * cityName and driverId extras of the one before.
     */
    public void startRecordService(long orderId,String city,String driverId){
        LogUtil.info("wl isTest111 ===== " + (ConfigUtil.getInstance().isTest() ? "true" : "false"));
        if(recordIntent == null){
            recordIntent = new Intent(Application.getBaseApplicationContext(), DriverRecordService.class);
        }
        // With no driverId given, it falls back to the preference file user_info, key user_h5,
        // read as comma-separated fields with the driver id second: a stored a,123 yields 123,
        // while a value with one field leaves driverId as passed.
        if(StringUtil.isEmpty(driverId)){
            String user_info = StorageUtil.getInstance().getPreference("user_info", Context.MODE_PRIVATE, "user_h5");
            if(StringUtil.isEmpty(user_info)){
                //空的话就别启动服务了
                return;
            }
            String[] split = user_info.split(",");
            if(split != null && split.length > 1){
                driverId = split[1];
            }
        }
        recordIntent.putExtra("orderId", orderId);
        recordIntent.putExtra("cityName", city);
        recordIntent.putExtra("driverId", driverId);
        Application.getBaseApplicationContext().startService(recordIntent);
    }

    /**
     * 启动推送服务
     * @param account 账号
     * @param psw 密码
     */
    public void startPushService(String account,String psw) {
        // Like the record intent, this one is reused, so its account and password extras replace
        // those of any earlier call.
        if(pushIntent == null){
            pushIntent = new Intent(Application.getBaseApplicationContext(), PushService.class);
        }
        pushIntent.putExtra("account", account);
        pushIntent.putExtra("password", psw);
        Application.getBaseApplicationContext().startService(pushIntent);
    }

    public void stopRecordService(long orderId,String city){
        if(recordIntent != null){
            Application.getBaseApplicationContext().stopService(recordIntent);
        }
    }

    public void stopPushService(){
        if(pushIntent != null){
            Application.getBaseApplicationContext().stopService(pushIntent);
        }
    }


}

/*
 * Callback handed the raw, untyped response data of an order push.
 */
package android.bookingcar.ctrip.driver.ohhttp;

/**
 * 订单推送回调
 */
public interface OrderPushListener {

    void onPush(Object responseData);

}

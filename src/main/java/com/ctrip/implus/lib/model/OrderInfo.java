/*
 * Holds one order card's fields as strings plus an optional jump-session object, filled either
 * field by field through the setters or in one pass by parseJson from an org.json object.
 * parseJson reads each field under a fixed key and builds a single localized date line, preferring
 * the use date and falling back to the expiry date. Apart from the caller passing in the JSON, no
 * other state is involved.
 */
package com.ctrip.implus.lib.model;

import android.text.TextUtils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;

import org.json.JSONObject;

public class OrderInfo {
    /**
     * Starts as "1" on every instance; parseJson never reads a type from the JSON, so only
     * setOrderType changes it.
     */
    private String orderType = "1";
    private String orderID;
    private String orderTitle;
    private String orderCurrency;
    private String orderPrice;
    private String orderDate;
    private String orderDescription;
    private String orderProductNum;
    private String orderProductImgUrl;
    private String orderStatus;
    private String orderBizTypeCN;
    private String orderJumpUrl;
    private JSONObject jumpSession;

    /**
     * Returns null for a null object; otherwise a new instance in which each missing string key
     * becomes the empty string, because optString falls back to "" and never to null.
     */
    public static OrderInfo parseJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        OrderInfo order = new OrderInfo();
        order.orderID = jo.optString("orderId");
        order.orderTitle = jo.optString("title");
        order.orderCurrency = jo.optString("currency");
        order.orderPrice = jo.optString("price");
        String useDateStr = jo.optString("useDate");
        // The localized "use date" label is prefixed only when useDate is non-empty; an empty
        // useDate leaves orderDate as "" so the expiry branch below can run.
        order.orderDate = TextUtils.isEmpty(useDateStr) ? "" : SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_use_date) + useDateStr;
        // The expiry date is used only when no use date was found. For example, useDate absent and
        // expireDate "X" gives the expiry label followed by "X"; both absent leaves "".
        if (TextUtils.isEmpty(order.orderDate)) {
            String expireDateStr = jo.optString("expireDate");
            order.orderDate = TextUtils.isEmpty(expireDateStr) ? "" : SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_expir_date) + expireDateStr;
        }
        // The key is read exactly as spelled here; a JSON field spelled any other way is not
        // picked up and yields "".
        order.orderDescription = jo.optString("discription");
        order.orderProductNum = jo.optString("productNum");
        order.orderProductImgUrl = jo.optString("productUrl");
        order.orderStatus = jo.optString("status");
        order.orderBizTypeCN = jo.optString("bizTypeCN");
        order.orderJumpUrl = jo.optString("jumpUrl");
        // Unlike the string fields this can be null, since optJSONObject returns null when the key
        // is missing or is not an object.
        order.jumpSession = jo.optJSONObject("jumpSession");
        return order;
    }

    public JSONObject getJumpSession() {
        return jumpSession;
    }

    public String getOrderBizTypeCN() {
        return orderBizTypeCN;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getOrderJumpUrl() {
        return orderJumpUrl;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getOrderProductImgUrl() {
        return orderProductImgUrl;
    }

    public String getOrderProductNum() {
        return orderProductNum;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setJumpSession(JSONObject jumpSession) {
        this.jumpSession = jumpSession;
    }

    public void setOrderBizTypeCN(String orderBizTypeCN) {
        this.orderBizTypeCN = orderBizTypeCN;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setOrderJumpUrl(String orderJumpUrl) {
        this.orderJumpUrl = orderJumpUrl;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setOrderProductImgUrl(String orderProductImgUrl) {
        this.orderProductImgUrl = orderProductImgUrl;
    }

    public void setOrderProductNum(String orderProductNum) {
        this.orderProductNum = orderProductNum;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}

/*
 * Turns an order JSON object into a flat holder of display strings for an order card. parseJson is
 * the only builder in the file that reads JSON; it maps server keys onto fields and composes a
 * labelled date line, while the getters and setters only read and replace single fields
 * afterwards.
 */
package ctrip.android.imlib.nodb.sdk.implus;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderMessage {
    private String orderID;
    private String orderJumpUrl;
    private JSONObject jumpSession;
    private String orderProductImgUrl;
    private String orderTitle;
    private String orderProductNum;
    private String orderCurrency;
    private String orderPrice;
    private String orderDate;
    private String orderDescription;
    private String orderStatus;
    /**
     * parseJson never sets orderType, so it stays "1" unless setOrderType is called.
     */
    private String orderType = "1";
    private String orderBizTypeCN;

    /**
     * Returns null for a null input; otherwise every string field is filled with optString, which
     * gives an empty string when the key is absent, so these fields are non-null after parsing.
     */
    public static OrderMessage parseJson(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }
        OrderMessage orderMessage = new OrderMessage();
        orderMessage.orderID = jsonObject.optString("orderId");
        orderMessage.orderTitle = jsonObject.optString("title");
        orderMessage.orderCurrency = jsonObject.optString("currency");
        orderMessage.orderPrice = jsonObject.optString("price");
        // useDate takes priority over expireDate, and the text is prefixed with a label. Example:
        // useDate "2020-01-02" gives the use-date label plus that value and expireDate is never
        // read; with no useDate and expireDate "2020-03-04" the expiry label is used; with
        // neither, orderDate is an empty string.
        String useDate = jsonObject.optString("useDate");
        orderMessage.orderDate = TextUtils.isEmpty(useDate) ? "" : "使用日期 "+useDate;
        if (TextUtils.isEmpty(orderMessage.orderDate)) {
            String expireDate = jsonObject.optString("expireDate");
            orderMessage.orderDate = TextUtils.isEmpty(expireDate) ? "" : "过期日期 "+expireDate ;
        }
        // The JSON key is read exactly as spelled here; a payload using any other spelling leaves
        // orderDescription empty.
        orderMessage.orderDescription = jsonObject.optString("discription");
        orderMessage.orderProductNum = jsonObject.optString("productNum");
        orderMessage.orderProductImgUrl = jsonObject.optString("productUrl");
        orderMessage.orderStatus = jsonObject.optString("status");
        orderMessage.orderBizTypeCN = jsonObject.optString("bizTypeCN");
        orderMessage.orderJumpUrl = jsonObject.optString("jumpUrl");
        // optJSONObject returns null when the key is missing or is not an object, so callers of
        // getJumpSession must handle null.
        orderMessage.jumpSession = jsonObject.optJSONObject("jumpSession");
        return orderMessage;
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

/*
 * Carries the order details from a clicked order message, plus an isSelf flag.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.OrderInfo;

public class OrderMessageClickEvent {
    public OrderInfo orderDetail;
    public boolean isSelf;
    public OrderMessageClickEvent(OrderInfo orderDetail, boolean isSelf) {
        this.orderDetail = orderDetail;
        this.isSelf = isSelf;
    }
}

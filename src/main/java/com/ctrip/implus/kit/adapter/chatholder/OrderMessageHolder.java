/*
 * Renders an order card from a custom message whose JSON holds the order in an ext object, parsed
 * into OrderInfo. setData fills the card views and keeps the parsed order. A later tap on the card
 * sends that order out as an OrderMessageClickEvent, together with the side the card is on. A long
 * press goes to the popup listener provided by the base holder.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.OrderMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.OrderInfo;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessageHolder extends BaseMessageHolder<CustomMessage> {

    private View orderCard;
    private TextView orderTitle;
    private TextView orderDate;
    private TextView orderPrice;
    private TextView orderStatus;
    private TextView orderTypeBU;
    private TextView orderID;
    private ImageView orderImg;
    private ImageView orderTypeImg;

    private boolean needOrderImg = false;
    /**
     * Last value stored by setData; onClick reads it, so a tap reports whatever the most recent
     * bind stored.
     */
    private OrderInfo orderDetail;
    private CustomMessage messageContent;

    public OrderMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        orderCard = itemView.findViewById(R.id.order_layout);
        orderTitle = (TextView) itemView.findViewById(R.id.order_title);
        orderDate = (TextView) itemView.findViewById(R.id.order_date);
        orderPrice = (TextView) itemView.findViewById(R.id.order_price);
        orderStatus = (TextView) itemView.findViewById(R.id.order_status);
        orderTypeBU = (TextView) itemView.findViewById(R.id.order_type_bu);
        orderID = (TextView) itemView.findViewById(R.id.order_id);
        orderImg = (ImageView) itemView.findViewById(R.id.order_img);
        orderTypeImg = (ImageView) itemView.findViewById(R.id.order_type_img);

        orderCard.setOnClickListener(this);
        orderCard.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_order_right : R.layout.implus_recycle_item_chat_order_left;
    }

    @Override
    public void setData(Message msg, CustomMessage content, Conversation conversation, List<GroupMember> members) {
        super.setData(msg, content, conversation, members);

        messageContent = content;
        // A null content returns after the base binding and before any card view is touched, so
        // those views keep what an earlier bind put in them.
        if (content == null) return;
        String jsonString = content.getContent();
        SpannableString orderPriceSpan;

        // optJSONObject gives null when ext is absent or not an object. A JSONException ends the
        // bind before any card view changes.
        try{
            JSONObject ext = new JSONObject(jsonString).optJSONObject("ext");
            orderDetail = OrderInfo.parseJson(ext);
        }catch (JSONException je){
            je.printStackTrace();
            return;
        }
        if (orderDetail == null) return;

        // With a product image, the date line shows the localized piece count instead of the date.
        // Without one, the image is hidden and each <br /> in the date becomes a line break, e.g.
        // Mon<br />10:00 shows on two lines.
        needOrderImg = !TextUtils.isEmpty(orderDetail.getOrderProductImgUrl());
        orderTitle.setText(orderDetail.getOrderTitle());
        // Currency and price are joined with no separator, e.g. CNY and 120 give CNY120.
        orderPriceSpan = new SpannableString(orderDetail.getOrderCurrency() + orderDetail.getOrderPrice());
        if (needOrderImg) {
            orderImg.setVisibility(View.VISIBLE);
            IMImageLoaderUtil.displayImage(orderDetail.getOrderProductImgUrl(), orderImg, R.drawable.implus_image_default);
            orderDate.setText(String.format(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_total_piece), orderDetail.getOrderProductNum()));
        } else {
            orderImg.setVisibility(View.GONE);
            orderDate.setText(orderDetail.getOrderDate().replace("<br />", "\n"));
        }
        orderTypeBU.setText(orderDetail.getOrderBizTypeCN() + SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_order));
        orderID.setText(orderDetail.getOrderID());
        orderPrice.setText(orderPriceSpan);
        orderStatus.setText(orderDetail.getOrderStatus());
    }

    @Override
    public void onClick(View v) {
        // The event is posted only for taps on the card itself, and before super.onClick. It
        // carries orderDetail, which is null if OrderInfo.parseJson returned null on the last
        // bind.
        if (v != null && v.equals(orderCard)) {
            // 点击订单消息
            OrderMessageClickEvent event = new OrderMessageClickEvent(orderDetail, right);
            EventBusManager.postEvent(event);
        }
        super.onClick(v);
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // An empty fixed-size list, so this holder supplies no popup actions; adding to the result
        // would throw UnsupportedOperationException.
        return Arrays.asList();
    }
}

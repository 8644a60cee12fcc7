/*
 * Renders a livestream product card. setData parses the "ext" object of a custom message into
 * LivestreamProductInfo, then fills the title, the price, a struck-through original price, tags in
 * a flex box, and the product image. If parsing fails, every field is cleared and the tap handler
 * is removed, so a recycled row keeps nothing from its last product. Taps pass
 * productInfo.appJumpUrl to a static listener shared by every instance, or show a toast when none
 * is registered.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.model.LivestreamProductInfo;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.IMPlusFlexBoxLayout;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class LivestreamProductMessageHolder extends BaseMessageHolder<CustomMessage> {

    /**
     * Static and private, so it can only be set through setOnClickListener, and the value applies
     * to every row.
     */
    private static OnProductMessageClickListener listener;
    private final View vHolder;
    private final ImageView ivProd;
    private final IMPlusFlexBoxLayout flbTags;
    private final TextView tvTitle;
    private final TextView tvPrice;
    private final TextView tvPriceDel;

    /**
     * Null after a failed parse. The card's tap handler is removed in that case.
     */
    private LivestreamProductInfo productInfo;

    public LivestreamProductMessageHolder(Context context, boolean right) {
        super(context, right);
        vHolder = itemView.findViewById(R.id.prod_layout);
        ivProd = itemView.findViewById(R.id.prod_img);
        flbTags = itemView.findViewById(R.id.prod_tags);
        tvTitle = itemView.findViewById(R.id.prod_title);
        tvPrice = itemView.findViewById(R.id.prod_price);
        tvPriceDel = itemView.findViewById(R.id.prod_price_del);
        // Set once here because the TextView keeps its paint across binds.
        tvPriceDel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Only reachable when productInfo is non-null, because this handler is attached only after a
     * successful parse.
     */
    private void onProductCardClick(View view) {
        if (listener != null) {
            listener.onUrlClick(productInfo.appJumpUrl);
        } else {
            Toast.makeText(mContext, "需提供点击监听", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_product_right : R.layout.implus_recycle_item_chat_product_left;
    }

    @Override
    public void setData(Message message, CustomMessage data, Conversation conversation, List<GroupMember> mGroupMembers) {
        super.setData(message, data, conversation, mGroupMembers);
        // With null data, only the base binding runs.
        if (data == null) return;

        productInfo = null;
        try {
            // A null parse result or a missing "ext" throws inside the try and is caught below.
            JSONObject extJson = JSON.parseObject(data.getContent()).getJSONObject("ext");
            // A failed parse leaves productInfo null, so a recycled holder does not keep the old
            // product.
            productInfo = JSON.parseObject(extJson.toString(), LivestreamProductInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (productInfo == null) {
            vHolder.setOnClickListener(null);
            tvTitle.setText(null);
            tvPrice.setVisibility(View.GONE);
            tvPriceDel.setText(null);
            flbTags.setVisibility(View.GONE);
            ivProd.setImageResource(R.drawable.implus_image_default);
            return;
        }

        // product
        vHolder.setOnClickListener(this::onProductCardClick);

        tvTitle.setText(productInfo.productTitle);
        // Only null hides the price. An empty string still shows the view.
        if (productInfo.getPrice() == null) {
            tvPrice.setVisibility(View.GONE);
        } else {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(productInfo.getPrice());
        }

        if (productInfo.tags == null || productInfo.tags.isEmpty()) {
            flbTags.setVisibility(View.GONE);
        } else {
            // Old tags are removed first so a recycled row does not pile up tags from earlier
            // binds.
            flbTags.removeAllViews();
            flbTags.setVisibility(View.VISIBLE);
            flbTags.setMaxLines(2);

            for (String tag : productInfo.tags) {
                // Null or empty tags are skipped. If every tag is empty, the box is shown with no
                // children.
                if (TextUtils.isEmpty(tag)) continue;

                TextView tv = new TextView(mContext);
                tv.setTextColor(Color.parseColor("#0086F6"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                tv.setText(tag);
                tv.setSingleLine();
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A shrink factor of 0 keeps each single-line tag at its full text width instead
                // of squeezing it to fit.
                lp.setFlexShrink(0);
                tv.setLayoutParams(lp);

                flbTags.addView(tv);
            }
            flbTags.setMaxLines(1);
        }

        // Set on every successful bind. The visibility of this view is never changed here.
        tvPriceDel.setText(productInfo.getDelPrice());

        // The default drawable covers a missing image or one still loading.
        IMImageLoaderUtil.displayImage(productInfo.productImg, ivProd, R.drawable.implus_image_default);
    }

    @Nullable
    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return null;
    }

    public interface OnProductMessageClickListener {
        void onUrlClick(@Nullable String url);
    }

    /**
     * Replaces the listener for every instance. Passing null brings back the toast.
     */
    public static void setOnClickListener(OnProductMessageClickListener listener) {
        LivestreamProductMessageHolder.listener = listener;
    }
}

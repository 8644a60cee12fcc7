/*
 * Holds a live-stream product card's fields and formats its prices for display.
 */
package com.ctrip.implus.kit.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.util.List;

public class LivestreamProductInfo {
    public String productid;

    public String scenceId;

    public String productImg;

    public String productTitle;

    public List<String> tags;

    public String currency;

    public String amount;

    public String amountUnit;

    public String h5JumpUrl;

    public String pcJumpUrl;

    public String appJumpUrl;

    public String channelType;

    public String buType;

    public String replaceSender;

    public String delAmount;

    /**
     * Returns delAmount only when currency and amount are both set, so it is withheld unless a
     * current price exists; otherwise returns null.
     */
    public String getDelPrice() {
        if ( !TextUtils.isEmpty(currency) && !TextUtils.isEmpty(amount)) {
            return delAmount;
        }
        return null;
    }

    /**
     * Returns null unless currency and amount are both set. With currency "$", amount "20" and
     * unit "pcs" the text is "$20 pcs", and the span sets characters 3 to 7, the space and the
     * unit, to 12 dip. An empty unit adds nothing and no span.
     */
    public Spannable getPrice() {
        Spannable spannablePrice = null;
        if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(amount)) {
            String unit = amountUnit;
            if (TextUtils.isEmpty(amountUnit)) {
                unit = "";
            } else {
                unit = " " + unit;
            }
            spannablePrice = new SpannableStringBuilder(currency + amount + unit);
            if (!TextUtils.isEmpty(unit)) {
                spannablePrice.setSpan(new AbsoluteSizeSpan(12, true), (currency + amount).length(), (currency + amount + unit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannablePrice;
    }
}

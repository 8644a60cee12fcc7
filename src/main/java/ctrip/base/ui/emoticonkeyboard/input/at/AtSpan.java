/*
 * Marks one inserted mention: its text is "@", the user's name and a trailing space, shown in this
 * span's color and carrying the AtUserInfo it was built from.
 */
package ctrip.base.ui.emoticonkeyboard.input.at;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * @功能描述：输入框中插入的@用户信息
 */
public class AtSpan extends ForegroundColorSpan {

    private String mSpanText;
    private final AtUserInfo userInfo;

    public AtSpan(AtUserInfo user) {
        super(Color.parseColor("#0086F6"));
        this.userInfo = user;
    }

    public static String genarateAtSpanText(AtUserInfo atUser) {
        return "@" + atUser.name + " ";
    }

    public static Spannable newSpannable(AtUserInfo atUser) {
        Spannable spannable = new SpannableString(genarateAtSpanText(atUser));
        // Exclusive at both ends, so text typed right before or after the mention does not join
        // the span.
        spannable.setSpan(new AtSpan(atUser), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public String getSpanText() {
        // Built on first call and cached, so a later change to userInfo.name does not change it.
        if (mSpanText == null) {
            mSpanText = genarateAtSpanText(userInfo);
        }
        return mSpanText;
    }

    public AtUserInfo getUserInfo() {
        return userInfo;
    }
}

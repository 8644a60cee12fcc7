/*
 * Turns one HtmlTextUpdate into styled text. The HTML is parsed with every image replaced by a
 * grey box of the given size, and each link span is swapped for a clickable span that reports its
 * url to JS and takes the configured colour; then size, colour and line limit are applied. Only
 * when shown is true does the view take link taps and measure itself with the shadow node's sizes
 * and modes, sending the resulting line count and height in dp.
 */
package ctrip.android.reactnative.views.htmltext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.yoga.YogaMeasureMode;

import ctrip.foundation.util.DeviceUtil;

/**
 * The view of a "CRNHtmlText": HTML text with the font size and colours JS configures; images
 * show as placeholders of the configured size. On the shown view (not the one made to measure) a
 * tapped link sends onUrlClick with its url, and each new text sends onTextLayout with its line
 * count and height, measured first with the sizes and modes the shadow node measured with.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public void setHtml(WrapContentShadowNode.HtmlTextUpdate update, boolean shown) {
        final float density = getResources().getDisplayMetrics().density;
        // Sizes arrive in dp and are turned into pixels; zero or less leaves a 0 by 0 box, so
        // images take no room.
        final int imageWidth = update.imageWidth > 0 ? DeviceUtil.getPixelFromDip(update.imageWidth) : 0;
        final int imageHeight = update.imageHeight > 0 ? DeviceUtil.getPixelFromDip(update.imageHeight) : 0;
        Spanned spanned = Html.fromHtml(update.html == null ? "" : update.html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable placeholder = new ColorDrawable(Color.LTGRAY);
                placeholder.setBounds(0, 0, imageWidth, imageHeight);
                return placeholder;
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // A colour set for this exact url wins over the shared link colour; an empty result
            // keeps the default link colour that super.updateDrawState applies.
            String color = update.hrefFontColors != null && update.hrefFontColors.containsKey(span.getURL())
                    ? update.hrefFontColors.get(span.getURL()) : update.hrefFontColor;
            final Integer linkColor = TextUtils.isEmpty(color) ? null : Color.parseColor(color);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WritableMap event = Arguments.createMap();
                    event.putString("url", span.getURL());
                    sendEvent("onUrlClick", event);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (linkColor != null) ds.setColor(linkColor);
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            text.removeSpan(span);
        }
        // Each style is set only when given; otherwise the value from an earlier update stays.
        if (update.fontSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_DIP, update.fontSize);
        if (!TextUtils.isEmpty(update.fontColor)) setTextColor(Color.parseColor(update.fontColor));
        // Text beyond maxLines is cut with an ellipsis at the end of the last line.
        if (update.maxLines > 0) {
            setMaxLines(update.maxLines);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        setText(text);
        if (shown) {
            // Without a movement method a ClickableSpan never receives the tap.
            setMovementMethod(LinkMovementMethod.getInstance());
            measure(MeasureSpec.makeMeasureSpec((int) update.fatherWidth, specMode(update.widthMode)),
                    MeasureSpec.makeMeasureSpec((int) update.fatherHeight, specMode(update.heightMode)));
            WritableMap event = Arguments.createMap();
            event.putInt("lineCount", getLineCount());
            // Measured pixels back to dp, e.g. 150 px at density 3 gives 50.
            event.putDouble("height", getMeasuredHeight() / density);
            sendEvent("onTextLayout", event);
        }
    }

    private static int specMode(YogaMeasureMode mode) {
        // Undefined and any other yoga mode become UNSPECIFIED, under which the size passed is not
        // a limit.
        return mode == YogaMeasureMode.EXACTLY ? MeasureSpec.EXACTLY : mode == YogaMeasureMode.AT_MOST ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED;
    }

    private void sendEvent(String name, WritableMap event) {
        // Events are dropped outside a React context; getId() is the React tag that JS addresses
        // the view by.
        if (getContext() instanceof ReactContext) {
            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, event);
        }
    }
}

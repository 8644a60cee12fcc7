/*
 * Turns chat text into a SpannableString with tappable spans: web addresses first, and runs of
 * digits that look like phone numbers only when no web address was found. Each span carries its
 * target with a url: or tel: prefix, which its click handler strips. A web span opens the H5 page
 * through URLHandler, and a phone span opens a confirm dialog that starts the dialer. getBaseURL
 * picks the H5 host for the current environment.
 */
package com.ctrip.implus.kit.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes web links and phone numbers in chat text tappable: a link opens in the H5 container, a
 * number offers a call.
 */
public class URLUtils {

    private static final Pattern WEB = Pattern.compile("([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ ]*");
    /**
     * Five or more digits in a row count as a phone number, so 123456 matches and 1234 does not.
     */
    private static final Pattern TEL = Pattern.compile("\\d{5}(\\d)*");
    private static final int LINK_COLOR = Color.parseColor("#167ffa");

    /** The H5 base the relative links of cards resolve against, by environment. */
    public static String getBaseURL() {
        // FAT and UAT get their own test hosts; every other environment gets the production host.
        IMPlusEnv env = IMPlusEnvUtils.getEnvType();
        if (env == IMPlusEnv.FAT) return "http://m.fws.internal.example";
        if (env == IMPlusEnv.UAT) return "http://m.uat.internal.example";
        return "https://m.travel.example";
    }

    /** The text with its web links (or, with none, its phone numbers) as tappable spans. */
    public static SpannableString processHttpOrTelURLView(String text) {
        if (text == null) text = "";
        SpannableString s = new SpannableString(text);
        // Phone numbers are searched for only while this stays false, so the digits inside a URL
        // never get a second span.
        boolean isWeb = false;
        Matcher web = WEB.matcher(text);
        while (web.find()) {
            isWeb = true;
            // The span covers exactly the match, and the url: prefix marks it for HttpURLSpan to
            // strip.
            s.setSpan(new HttpURLSpan("url:" + web.group(), LINK_COLOR), web.start(), web.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!isWeb) {
            Matcher tel = TEL.matcher(text);
            while (tel.find()) {
                s.setSpan(new TelURLSpan("tel:" + tel.group(), LINK_COLOR), tel.start(), tel.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    public static void changeHttpOrTelURLView(TextView view, String text, boolean right) {
        // LinkMovementMethod makes the spans respond to taps; without it they would only be drawn
        // in the link colour.
        view.setText(processHttpOrTelURLView(text));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Asks whether to call the number, and opens the dialer with it. */
    public static void creatTelDialog(final Context context, final String number) {
        // Accepts the number with or without the tel: prefix that TelURLSpan passes in, so
        // tel:123456 is shown as 123456.
        final String tel = number == null ? "" : number.replaceFirst("^tel:", "");
        new AlertDialog.Builder(context)
                .setMessage(tel)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    // NEW_TASK lets the dialer start from a context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .show();
    }

    public static class HttpURLSpan extends ClickableSpan {
        private final String url;
        private final int color;

        public HttpURLSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            String link = url.replaceFirst("^url:", "");
            if (!link.toLowerCase().startsWith("http")) link = "http://" + link;
            URLHandler.getInstance().openH5Url(widget.getContext(), link, "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            // The link colour is used without an underline, the same for both span kinds.
            ds.setUnderlineText(false);
        }
    }

    public static class TelURLSpan extends ClickableSpan {
        private final String tel;
        private final int color;

        public TelURLSpan(String tel, int color) {
            this.tel = tel;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // The span keeps the tel: prefix, and creatTelDialog removes it.
            creatTelDialog(widget.getContext(), tel);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}

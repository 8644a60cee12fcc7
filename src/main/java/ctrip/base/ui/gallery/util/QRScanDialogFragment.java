/*
 * Shows a scanned QR code's content in a frameless dialog with jump, copy and cancel buttons.
 * Callers set the type and code with setDialogType and setQrCode before show, because onCreateView
 * reads both when it builds the view. In URI mode the code is loaded into a WebView so that
 * loading progress, failure or the page title appears above it. In plain mode the title and jump
 * button are hidden and the text is clipped to two lines. Every button tap dismisses the dialog by
 * removing it by tag.
 */
package ctrip.base.ui.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 扫码的dialog，单独处理
 */

public class QRScanDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Tag used both to add the dialog in show and to find and remove it in dismiss.
     */
    public static final String FRAGMENT_TAG = QRScanDialogFragment.class.getName();
    WebView webview;
    TextView titleBar;
    TextView titleTV;
    TextView contentTV;
    Button jumpBtn;
    Button copyBtn;
    Button cancelBtn;
    Bundle argsBundle;

    public static final String DIALOG_TYPE_URI = "dialog_type_uri";
    public static final String DIALOG_TYPE_PLAIN = "dialog_type_plain";
    /**
     * Defaults to URI mode; a value matching neither constant leaves the layout's own visibility
     * and button text.
     */
    String dialogType = DIALOG_TYPE_URI; // 是uri还是plain text


    public static final String EXTRA_QRCODE_CONTENT = "extra_qrcode_content";
    /**
     * The raw scanned text. It is shown in the content view, copied, loaded as a URL in URI mode
     * and passed to UriUtis.jump.
     */
    String qrcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ThemeHolo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.myctrip_qrscan_jump_dialog_v2, null);
        webview = contentView.findViewById(R.id.webview);
        titleBar = contentView.findViewById(R.id.title_bar);
        titleTV = contentView.findViewById(R.id.title_tv);
        contentTV = contentView.findViewById(R.id.content_tv);
        jumpBtn = contentView.findViewById(R.id.jump_btn);
        copyBtn = contentView.findViewById(R.id.copy_btn);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        jumpBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        titleBar.setText(String.format("二维码内容"));


        // URI mode shows the title line and jump button, and starts loading the link to fill in
        // the title.
        if (DIALOG_TYPE_URI.equals(dialogType)) {
            titleTV.setVisibility(View.VISIBLE);
            jumpBtn.setVisibility(View.VISIBLE);
            copyBtn.setText("复制链接");
            readTitle();
        } else if (DIALOG_TYPE_PLAIN.equals(dialogType)) {
            titleTV.setVisibility(View.GONE);
            jumpBtn.setVisibility(View.GONE);
            copyBtn.setText("复制内容");
            contentTV.setSingleLine(false);
            contentTV.setMaxLines(2);
            contentTV.setEllipsize(TextUtils.TruncateAt.END);
        }
        // A code starting with a slash gets the jump button even in plain mode, since UriUtis.jump
        // opens such paths through openUrl.
        if (!StringUtil.isEmpty(qrcode)) {
            if (qrcode.startsWith("/")) {
                jumpBtn.setVisibility(View.VISIBLE);
            }
        }

        contentTV.setText(qrcode);
        return contentView;
    }

    /**
     * Loads qrcode in the WebView only to report status in titleTV. It shows loading text on
     * start, then the page title (or a placeholder if the title is empty), or a failure text on a
     * load or SSL error.
     */
    private void readTitle() {
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                String titleStr = TextUtils.isEmpty(title) ? "暂无内容" : title;
                titleTV.setText(titleStr);
                if (TextUtils.isEmpty(title)) {

                }

            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow redirects itself, so the title shown is
                // that of the final page.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                titleTV.setText("链接内容读取中...");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                titleTV.setText("链接内容读取失败");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                titleTV.setText("链接内容读取失败");
                // The SSL error is passed to the shared handler with false, and the title reports
                // failure in either case.
                ComponentApiProvideUtil.handleWebViewSSLError(handler, false);
            }
        });

        webview.loadUrl(qrcode); // must be url

    }

    public void show(FragmentManager fragmentManager) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, FRAGMENT_TAG);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment by tag through the exchange controller rather than through the
     * DialogFragment default.
     */
    @Override
    public void dismiss() {
        FragmentManager fm = getFragmentManager();
        CtripFragmentExchangeController.removeFragment(fm, FRAGMENT_TAG);
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public String getDialogType() {
        return dialogType;
    }

    /**
     * Jump opens the code through UriUtis.jump and copy puts it on the clipboard. Cancel does
     * nothing more, and all three then close the dialog.
     */
    @Override
    public void onClick(View view) {
        if (view == jumpBtn) {
            //jump first
            UriUtis.jump(getActivity(), qrcode);
        } else if (view == copyBtn) {
            //clip
            clip();
        }
        dismiss();
    }

    private void clip() {
        // Uses the text ClipboardManager to store the code as plain text; the fragment must still
        // be attached for getActivity to return an activity.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(qrcode);
    }

    public void setQrCode(String code) {
        this.qrcode = code;
    }
}

/*
 * Modal dialog that shows the privacy-agreement text and two buttons, with one phrase turned into
 * a link that opens the policy page through a VIEW intent. The button listeners are stored by
 * setters and only read at click time, so they may be set before or after show(). An unset
 * listener makes its button do nothing. The dialog never dismisses itself; what a click does is
 * entirely up to the caller's listeners.
 */
package android.bookingcar.ctrip.driver.privacy;

import android.app.Dialog;
import android.bookingcar.ctrip.driver.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;

public class CTBootPermissionDialog extends Dialog {
    /**
     * Opened by LoggableSpan when the highlighted policy phrase in the agreement text is tapped.
     */
    public static final String PRIVACY_POLICY_URL = "https://m.travel.example/webapp/cars/isdvbk/#/zcbprivacypolicy?hideHead=1";
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;
    private String agreementText = "感谢您使用租车宝！\n我们非常重视您的个人信息和隐私保护。依据最新法律要求，我们更新了《隐私政策》。\n为向您提供更好的租车管理服务，在使用我们的产品前，请您阅读完整版《隐私政策》的所有条款，包括：\n1、为向您提供包括订单管理、任务管理、车辆管理在内的基本功能，我们可能会基于具体业务场景收集您的个人信息；\n2、我们会基于您的授权来为您提供更好的租车服务，这些授权包括定位（为方便您的订单管理）、设备信息\n（为保障账户、交易安全及补偿GPS信号不佳时的定位数据，获取包括IMEI, IMSI在内的设备标识符）、存储空间（减少重复加载，节省您的流量),您有权拒绝或取消这些授权；\n3、我们会基于先进的技术和管理措施保护您个人信息的安全；\n4、未经您的同意，我们不会将您的个人信息共享给第三方；\n5、为向您提供更好的租车管理服务，您同意提供及时、详尽及准确的个人资料；\n6、您在享用租车管理服务的同时，授权并同意接受租车宝向您的电子邮件、手机、通信地址等发送商业信息，包括不限于最新的租车宝产品信息、促销信息等。若您选择不接受租车宝提供的各类信息服务，您可以按照租车宝提供的相应设置拒绝该类信息服务.";

    public CTBootPermissionDialog(@NonNull Context context) {
        super(context);
        // Back-key cancel and outside taps are both disabled, so the user can only leave through
        // one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setNegativeClickListener(View.OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }

    public void setPositiveClickListener(View.OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show, and a dim amount
            // of 0.7 darkens what lies behind the dialog by 70 percent.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.7F);
        }
        CtripStatusBarUtil.setTranslucentStatusForDialog(this);
        setContentView(R.layout.common_boot_permission_dialog);


        int serveIndex = agreementText.indexOf("《服务协议》");

        // indexOf finds only the first occurrence, so only the first policy phrase becomes a link;
        // the text must contain the phrase, since -1 would make setSpan throw.
        int policyIndex = agreementText.indexOf("《隐私政策》");

        TextView textView = (TextView) findViewById(R.id.common_boot_permission_content_tv);
        // LinkMovementMethod is required for taps to reach the ClickableSpan; without it the
        // phrase would only be recoloured.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString spannableString = new SpannableString(agreementText);
        // The end offset adds 6, the length of the phrase including its two bracket marks, so the
        // whole bracketed phrase is clickable.
        spannableString.setSpan(new LoggableSpan(getContext(), PRIVACY_POLICY_URL), policyIndex, policyIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        findViewById(R.id.common_boot_permission_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding at click time means a listener set after show() is still used; with
                // no listener the tap is ignored.
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                }
            }
        });

        findViewById(R.id.common_boot_permission_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(v);
                }
            }
        });
    }


    /**
     * Clickable span that opens its URL with a generic VIEW intent through the context it was
     * given.
     */
    static class LoggableSpan extends ClickableSpan {
        private Context context;
        private String url;

        LoggableSpan(Context c, String u) {
            context = c;
            url = u;
        }

        /**
         * 文案的点击事件
         */
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Started from the dialog's context; if no installed app can handle the URL,
            // startActivity throws ActivityNotFoundException.
            context.startActivity(intent);
        }

        /**
         * 设置文案的颜色，是否有下划线
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the default link colour with a fixed orange and turns off the underline
            // that super.updateDrawState turns on.
            ds.setColor(Color.parseColor("#FF6600"));
            ds.setUnderlineText(false);
        }
    }
}

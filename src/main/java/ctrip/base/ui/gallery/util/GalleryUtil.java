/*
 * Static helpers for the image browser: decoding Base64 images, flattening transparency onto
 * white, querying the GPU's maximum texture size, measuring a thumbnail's screen position, posting
 * click messages through CtripEventCenter, and routing scanned QR codes. QR routing first
 * classifies the code with UriUtis. For normal-scan codes it appends Base64 client info. It then
 * either jumps directly through UriUtis or shows a QRScanDialogFragment when the target is an
 * external link or not a link at all. The three string constants are the message keys that click
 * events are published under.
 */
package ctrip.base.ui.gallery.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.util.H5Util;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.ThumbImgPosition;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryUtil {
    /**
     * 图片大师的点击监听事件(包括点击图片和点击描述)
     */
    public static final String DESCRIPTION_CLICK_MESSAGE_KEY = "ct_image_browser_description_text_click";
    /**
     * 图片大师的点击监听事件(包括点击顶部标题)
     */
    public static final String IMAGE_BROWSER_TITLE_CLICK_KEY = "ct_image_browser_title_text_click";

    /**
     * 图片大师的点击监听事件(包括点击跳转)
     */
    public static final String RIGHT_CUSTOM_BUTTON_CLICK = "ct_image_browser_right_custom_button_click";

    /**
     * Returns null for an empty input or when decoding throws; BitmapFactory also yields null for
     * bytes that are not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将png格式的透明图片(bitmap)转化成RGB格式的图片
     */
    public static Bitmap convertBitmap(Bitmap bit) {
        // Works on a mutable ARGB_8888 copy, so the input bitmap itself is not drawn on.
        Bitmap bit2 = bit.copy(Bitmap.Config.ARGB_8888, true);
        try {
            Canvas canvas = new Canvas(bit2);
            // Painting white first and then drawing the original on top turns transparent pixels
            // white, while opaque pixels keep their color.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bit, 0, 0, null);
            return bit2;
        } catch (Exception e) {
            // If drawing fails, the original bitmap, still transparent, is returned instead.
            return bit;
        }
    }

    /**
     * Reads GL_MAX_TEXTURE_SIZE directly, which relies on a GL context already being current on
     * the calling thread.
     */
    private static int getOpenglRenderLimitBelowLollipop() {
        int renderLimit[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, renderLimit, 0);
        return renderLimit[0];
    }


    /**
     * Builds its own temporary EGL setup to read the limit. A 64x64 pbuffer surface and an OpenGL
     * ES 1 context are made current and the size is queried. Everything is then released and the
     * display terminated before returning.
     */
    private static int getOpenglRenderLimitEqualAboveLollipop() {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl10.eglInitialize(display, version);
        int[] totalConfigurations = new int[1];
        // Asks for an RGB, level 0, pbuffer-capable config; only the first match is used.
        int[] configurationsSpec = new int[]{
                EGL10.EGL_COLOR_BUFFER_TYPE,
                EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL,
                0,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] conf = new EGLConfig[1];
        egl10.eglChooseConfig(display, configurationsSpec, conf, 1, totalConfigurations);
        int numbOfConfig = totalConfigurations[0];
        EGLConfig configuration = conf[0];
        int surfaceAttr[] = {EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};
        EGLSurface surface = egl10.eglCreatePbufferSurface(display, configuration, surfaceAttr);
        int contextSpec[] = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};
        EGLContext context = egl10.eglCreateContext(display, configuration, EGL10.EGL_NO_CONTEXT, contextSpec);
        egl10.eglMakeCurrent(display, surface, surface, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // Unbinding before destroying the surface and context, and then terminating, leaves no EGL
        // binding on this thread.
        egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroySurface(display, surface);
        egl10.eglDestroyContext(display, context);
        egl10.eglTerminate(display);
        return maxSize[0];
    }

    /**
     * Returns the largest texture dimension the device reports, using the EGL probe on Lollipop
     * and later, and logs it. Any exception or a zero result falls back to 4096. For example, a
     * device reporting 8192 returns 8192, while a failed probe returns 4096.
     */
    public static int getOpenglRenderLimitValue() {
        int rendersize = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rendersize = getOpenglRenderLimitEqualAboveLollipop();
            } else {
                rendersize = getOpenglRenderLimitBelowLollipop();
            }
            Map<String, Object> logMap = new HashMap<>();
            logMap.put("maxsize", rendersize);
            UBTLogUtil.logDevTrace("o_gallery_renderlimit", logMap);
        } catch (Exception e) {
            rendersize = 0;
        }
        if (rendersize == 0) {
            rendersize = 4096;
        }
        return rendersize;
    }

    /**
     * Captures where a thumbnail view sits on screen and its size, plus the pixel size of its
     * cached small image. If smallUrl is empty or its bitmap is not in the loader cache, the real
     * width and height stay 0. A null view or item yields a default ThumbImgPosition.
     */
    public static ThumbImgPosition getThumbImgPosition(View vthumb, ImageItem mItem) {
        if (vthumb != null && mItem != null) {
            int[] lp = new int[2];
            vthumb.getLocationOnScreen(lp);
            Bitmap bmp = null;
            if (StringUtil.isNotEmpty(mItem.smallUrl)) {
                bmp = CtripImageLoader.getInstance().getBitmapFromCache(mItem.smallUrl);
            }
            int relHeight = 0;
            int relWidth = 0;
            if (bmp != null) {
                relWidth = bmp.getWidth();
                relHeight = bmp.getHeight();
            }

            ThumbImgPosition pos = new ThumbImgPosition();
            pos.leftX = lp[0];
            pos.leftY = lp[1];
            pos.widght = vthumb.getWidth();
            pos.height = vthumb.getHeight();
            pos.relHeight = relHeight;
            pos.relwidght = relWidth;
            return pos;
        } else {
            return new ThumbImgPosition();
        }
    }

    /**
     * 跳轉
     */
    public static void jumpFromQRcode(Activity context, String qrcode) {
        // The type is computed from the code as scanned, before any query string is appended
        // below, and it drives the switch later.
        UriUtis.UriType uriType = UriUtis.obtainUriTypeFromQrcode(qrcode);
        boolean tempIsNormalCode = false;
        try {
            // The code is lowercased only for this check; the code passed on keeps its original
            // case. Any exception here, such as a URI with no path, leaves the flag false.
            String lowerQrcode = qrcode.toLowerCase();
            tempIsNormalCode = (uriType == UriUtis.UriType.INNER || StringUtil.isCtripURL(lowerQrcode))
                    && Uri.parse(lowerQrcode).getPath().contains("/qr/scan/normal");
        } catch (Exception e) {
        }
        if (tempIsNormalCode) {
            JSONObject json = new JSONObject();
            try {
                json.put("buildId", Package.getPackageBuildID());
                json.put("versionCode", ComponentApiProvideUtil.getGrayReleaseVersion());
                json.put("versionName", H5Util.getAppVersion(context));
                json.put("cid", ClientID.getClientID());
                json.put("auth", ComponentApiProvideUtil.getUserAuth());
                // Normal-scan codes carry client details to the target. The build id, gray release
                // version, app version, client id and user auth go into JSON, which is
                // Base64-encoded and appended after a question mark.
                qrcode += ("?" + Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (uriType) {
            case INNER:
                String innerHttpQrcode = qrcode;
                // An INNER code that is not already a ctrip scheme URL was classified through its
                // app_open_url parameter, so that parameter is Base64-decoded to get the scheme
                // URL. If the parameter is missing or cannot be decoded, the code is used
                // unchanged.
                if (!qrcode.startsWith("ctrip://")) {
                    HashMap<String, String> map = CtripURLUtil.getValueMap(Uri.parse(qrcode));
                    String baseStr = map.get("app_open_url");

                    try {
                        byte[] bs = Base64.decode(baseStr, Base64.DEFAULT);
                        String schemeStr = new String(bs, "UTF-8");
                        innerHttpQrcode = schemeStr;
                    } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {

                    }
                }
                UriUtis.jump4SchemeCtrip(innerHttpQrcode);
                break;
            case EXTERNAL_HTTP:
                // External web links are not opened directly; they appear in a dialog that loads
                // the page title and offers jump, copy and cancel.
                showJumpDialog(context, qrcode, QRScanDialogFragment.DIALOG_TYPE_URI);
                break;
            case INNER_HTTP:
                UriUtis.jump4SchemeHTTP(context, qrcode);
                break;
            case CRN:
                UriUtis.jump4CRN(context, qrcode);
                break;
            case ILLEGAL:
                // 扫码其它类型，先弹dialog
                if (qrcode.startsWith("ctrip-ubt://")) {
                    //处理ubt业务标识信息
                    UBTMobileAgent.getInstance().processURL(qrcode);
                } else {
                    // Other content is shown as plain text, where the dialog offers copying
                    // instead of a jump.
                    showJumpDialog(context, qrcode, QRScanDialogFragment.DIALOG_TYPE_PLAIN);
                }
            default:
                break;
        }
    }

    /**
     * 发送图片点击消息
     */
    public static void sendGalleryDetailClickMsg(String actName, int mfirstprotal, ImageItem item, String pageId) {
        // A null item sends nothing. mfirstprotal is sent as currentIndex, and pageId is added
        // only when it is non-empty.
        if (item == null) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("currentIndex", mfirstprotal);
            json.put("imageDescription", item.description);
            json.put("name", item.name);
            json.put("url", item.largeUrl);
            if(!TextUtils.isEmpty(pageId)){
                json.put("pageId",pageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the message is still sent with whatever fields were added before the
        // failure.
        CtripEventCenter.getInstance().sendMessage(actName, json);
    }

    /**
     * The dialog is shown only when the activity is a FragmentActivity, since it needs that
     * activity's support fragment manager; otherwise nothing appears.
     */
    private static void showJumpDialog(Activity context, String qrcode, String dialogType) {
        QRScanDialogFragment dialog = new QRScanDialogFragment();
        dialog.setDialogType(dialogType);
        dialog.setQrCode(qrcode);
        if (context instanceof FragmentActivity){
            dialog.show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }
}

/*
 * Applies a named style filter to a bitmap on the CPU through a native filter object, either on a
 * background thread with a callback or on the caller's thread. The native object is created once
 * in the constructor. Each getFilterBitmap call runs createInstance, setStyle, setParam and
 * process, then destroyInstance in finally, so every call sets up and tears down its own instance.
 * destroy releases the object and nulls the field. Failures are sent to a dev trace and yield a
 * null bitmap.
 */
package ctrip.business.pic.edit.filter;

import android.graphics.Bitmap;

import com.sensetime.stmobile.STMobileFilterNative;

import ctrip.business.pic.edit.imagesedit.ICTMultipleImagesEdit;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesCompressUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于cpu的滤镜功能
 */
public class CTCpuFilter {

    //进行操作的bitmap的格式
    private static final int IN_FORMAT = 4;
    //进行处理的bitmap的格式
    private static final int OUT_FORMAT = 6;

    private static final String TAG = "ctcpufilter";

    private STMobileFilterNative stMobileFilterNative;


    public CTCpuFilter() {
        // Any Throwable is caught, so a failed construction leaves the field null and is reported
        // instead of propagating. Later getFilterBitmap calls then throw inside their try and
        // return null.
        try{
            stMobileFilterNative = new STMobileFilterNative();
        }catch (Throwable e){
            Map error_message = new HashMap<>();
            error_message.put("new_stMobileFilterNative_error", e.toString());
            UBTLogUtil.logDevTrace("o_bbz_filter_error", error_message);
        }

    }

    /**
     * 在子线程中根据传入的bitmap或图片路径获得一份处理后的bitmap，通过callback返回
     */
    public void asynProduceFilter(final ICTMultipleImagesEdit ictMultipleImagesEdit, final Object original,
                                  final String imagefilterStyle, final float strength, final FilterProduceCallback callback) {

        // The callback is invoked from this background thread, not the UI thread.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Bitmap originalBitmap = null;
                // original may be a ready Bitmap or a file path. Any other type leaves
                // originalBitmap null, and getFilterBitmap then logs the resulting exception and
                // returns null.
                if (original instanceof Bitmap) {
                    originalBitmap = (Bitmap) original;
                } else if (original instanceof String) {
                    originalBitmap = getBitmapByConfig(ictMultipleImagesEdit, (String) original);
                }

                Bitmap bitmap = getFilterBitmap(originalBitmap, imagefilterStyle, strength);
                // The callback receives both the source bitmap and the filtered one; the filtered
                // one is null on failure.
                if (callback != null) {
                    callback.callback(originalBitmap, bitmap);
                }
            }
        });
    }

    public void destroy() {
        if (stMobileFilterNative != null) {
            stMobileFilterNative.destroyInstance();
            stMobileFilterNative = null;
        }
    }

    /**
     * 在当前线程直接处理滤镜
     */
    public Bitmap syncProduceFilter(final Bitmap original, final String imagefilterStyle, final float strength) {
        return getFilterBitmap(original, imagefilterStyle, strength);
    }

    /**
     * 按配置中的宽高比范围加载压缩后的图片
     */
    public Bitmap getBitmapByConfig(final ICTMultipleImagesEdit ictMultipleImagesEdit, final String path) {
        // ictMultipleImagesEdit must be non-null. Without a config, both ratio bounds stay 0 and
        // are passed to the compress utility as they are.
        CTMultipleImagesEditConfig imagesEditConfig = ictMultipleImagesEdit.getImagesEditConfig();
        float minAsp = 0;
        float maxAsp = 0;
        if (imagesEditConfig != null) {
            minAsp = (imagesEditConfig.getMinAspectRatio());
            maxAsp = (imagesEditConfig.getMaxAspectRatio());
        }
        Bitmap bitmap = MultipleImagesCompressUtil.getBitmap(path, minAsp, maxAsp);
        return bitmap;
    }

    public Bitmap getFilterBitmap(Bitmap original, String imagefilterStyle, float strength) {
        // Width and height are declared outside the try so the error report can include them. They
        // stay 0 if the failure happens before they are read.
        int i = 0, j = 0;
        try {
            stMobileFilterNative.createInstance();
            // Negative strength is raised to 0; no upper bound is applied here.
            if (strength < 0) {
                strength = 0;
            }
            i = original.getWidth();
            j = original.getHeight();
            byte[] byteArray = CTFilterUtil.getBGRAFromBitmap(original);
            // The output buffer is the input length times IN_FORMAT. For example, a 40,000-byte
            // input gets a 160,000-byte output buffer.
            byte[] retArry = new byte[byteArray.length * IN_FORMAT];
            stMobileFilterNative.setStyle(imagefilterStyle);
            stMobileFilterNative.setParam(0, strength);
            int ret = stMobileFilterNative.process(byteArray, IN_FORMAT, i, j, retArry, OUT_FORMAT);
            // Only a return of 0 produces a bitmap. Any other code is logged, and the method falls
            // through to return null.
            if (ret == 0) {
                return CTFilterUtil.getBitmapFromRGBA(retArry, i, j);
            } else {
                LogUtil.d("ret = " + ret);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Map error_message = new HashMap<>();
            error_message.put("e_Message", i+":"+j+"，"+e.getMessage());
            error_message.put("e_Class", e.getClass());
            error_message.put("e_StackTrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
            UBTLogUtil.logDevTrace("o_bbz_filter_error", error_message);
        } finally {
            // Runs on success and failure alike, so each call releases the instance it created.
            // The null check covers a failed constructor or an earlier destroy.
            if (stMobileFilterNative != null) {
                stMobileFilterNative.destroyInstance();
            }
        }
        return null;
    }

    public interface FilterProduceCallback {
        public void callback(Bitmap orginalBitmpa, Bitmap bitmap);
    }

}

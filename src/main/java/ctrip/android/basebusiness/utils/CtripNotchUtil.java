/*
 * Reports the display cutout safe insets of an activity's window through a callback listener. On
 * Android P and later it posts work to the decor view, reads the root WindowInsets' DisplayCutout
 * by reflection, and calls either onNotchScreenCheckResult with the four safe insets or
 * onNotchScreenNotExist when no cutout is found. A null activity or an older SDK is reported at
 * once through onNotchScreenCheckException with a NotchScreenCheckException value. Reflection
 * failures are only printed, and then no listener method is called.
 */
package ctrip.android.basebusiness.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import ctrip.foundation.FoundationContextHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 全面屏适配util
 * 主要用于处理异性屏问题
 */
public class CtripNotchUtil {

    /**
     * 检测全面屏
     */
    public static void checkNotchScreen(final Activity activity, NotchScreenCheckListener listener) {
        // A null activity is reported only when a listener was supplied; either way the method
        // does nothing more.
        if (activity == null) {
            if (listener != null) {
                listener.onNotchScreenCheckException(NotchScreenCheckException.ARGUMENTS_EMPTY);
            }
            return;
        }

        // Below P the check is not attempted, and the listener gets SDK_VERSION_NOT_SUPPORTED
        // synchronously, before this method returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = activity.getWindow().getDecorView();
            // Posting defers the work to the view's UI thread queue, so the insets are read once
            // the view is attached and not during this call; every result on this branch therefore
            // arrives asynchronously.
            decorView.post(new Runnable() {
                @Override
                @TargetApi(23)
                public void run() {
                    try {
                        Method getDisplayCutoutMethod = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
                        Object displayCutoutObj = null;
                        // getRootWindowInsets gives null for a view that is not attached;
                        // displayCutoutObj then stays null, and the else branch reports no notch.
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if (getDisplayCutoutMethod != null && rootWindowInsets != null) {
                            displayCutoutObj = getDisplayCutoutMethod.invoke(rootWindowInsets);
                        }

                        // DisplayCutout is loaded by name through the application context's class
                        // loader, so FoundationContextHolder must already hold a context when this
                        // runs.
                        final ClassLoader classLoader = FoundationContextHolder.getContext().getClassLoader();
                        Class displayCutoutClazz = classLoader.loadClass("android.view.DisplayCutout");
                        //如果不存在刘海区域约束，getBoundingRects方法是有可能返回为空的。
                        Method getBoundingRectsMethod = displayCutoutClazz.getDeclaredMethod("getBoundingRects");
                        if (getBoundingRectsMethod != null && displayCutoutObj != null) {

                            // A null or empty list of bounding rects is treated the same as having
                            // no cutout.
                            List rects = (List) getBoundingRectsMethod.invoke(displayCutoutObj);
                            if (rects != null && rects.size() != 0) {

                                Method method = displayCutoutClazz.getDeclaredMethod("getSafeInsetLeft");
                                // invoke returns a boxed Integer, which this cast unboxes.
                                int insetLeft = (int) method.invoke(displayCutoutObj);
                                Method method2 = displayCutoutClazz.getDeclaredMethod("getSafeInsetRight");
                                int insetRight = (int) method2.invoke(displayCutoutObj);
                                Method method3 = displayCutoutClazz.getDeclaredMethod("getSafeInsetTop");
                                int insetTop = (int) method3.invoke(displayCutoutObj);
                                Method method4 = displayCutoutClazz.getDeclaredMethod("getSafeInsetBottom");
                                int insetBottom = (int) method4.invoke(displayCutoutObj);

                                // Each value is how far content must stay from that screen edge to
                                // clear the cutout; a top notch could give, for example, left 0,
                                // right 0, top 80, bottom 0.
                                NotchScreenCheckResult result = new NotchScreenCheckResult(
                                        insetLeft, insetRight, insetTop, insetBottom);
                                listener.onNotchScreenCheckResult(result);
                            } else {
                                //不存在异形区域
                                listener.onNotchScreenNotExist();
                            }
                        } else {
                            //不存在异形区域
                            listener.onNotchScreenNotExist();
                        }
                    } catch (NoSuchMethodException e) {
                        // Each reflection failure is only printed, so the listener hears nothing
                        // in that case.
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            listener.onNotchScreenCheckException(NotchScreenCheckException.SDK_VERSION_NOT_SUPPORTED);
        }
    }

    /**
     * 检测刘海时可能发生的异常
     */
    public enum NotchScreenCheckException {
        /**
         * //当前平台不支持，需要Android P以上(包含Android P)
         */
        SDK_VERSION_NOT_SUPPORTED("sdk_version_not_supported"),
        /**
         * //传入参数为空
         */
        ARGUMENTS_EMPTY("arguments_empty");

        /**
         * Holds the code string given to each constant, for example "arguments_empty" for
         * ARGUMENTS_EMPTY.
         */
        private String exceptionCode;

        NotchScreenCheckException(String exception) {
            this.exceptionCode = exception;
        }
    }

    /**
     * 全面屏检测监听
     */
    public interface NotchScreenCheckListener {
        /**
         * 检测失败
         */
        void onNotchScreenCheckException(NotchScreenCheckException exception);

        /**
         * 检测成功，存在刘海区域
         */
        void onNotchScreenCheckResult(NotchScreenCheckResult result);

        /**
         * 检测成功，不存在刘海区域
         */
        void onNotchScreenNotExist();
    }

    /**
     * 全面屏检测结果
     */
    public static class NotchScreenCheckResult {
        /**
         * 刘海的左边距离
         */
        private int safeInsetLeft;
        /**
         * 刘海的右边距离
         */
        private int safeInsetRight;
        /**
         * 刘海的top距离
         */
        private int safeInsetTop;
        /**
         * 刘海的bottom距离
         */
        private int safeInsetBottom;

        /**
         * Values are stored as given, in left, right, top, bottom order, the same order in which
         * the cutout getters are called above.
         */
        public NotchScreenCheckResult(int left, int right, int top, int bottom) {
            this.safeInsetLeft = left;
            this.safeInsetRight = right;
            this.safeInsetTop = top;
            this.safeInsetBottom = bottom;
        }

        public int getSafeInsetBottom() {
            return safeInsetBottom;
        }

        public int getSafeInsetLeft() {
            return safeInsetLeft;
        }

        public int getSafeInsetRight() {
            return safeInsetRight;
        }

        public int getSafeInsetTop() {
            return safeInsetTop;
        }

    }
}

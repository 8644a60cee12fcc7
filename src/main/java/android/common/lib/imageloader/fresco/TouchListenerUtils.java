/*
 * Reads the OnTouchListener currently set on a View, which has no public getter for it, by
 * reaching into its private listener holder through reflection.
 */
package android.common.lib.imageloader.fresco;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TouchListenerUtils {

    /**
     * Calls the non-public View.getListenerInfo, then reads its mOnTouchListener field; returns
     * null when no listener is set, and also when any step throws, after printing the stack trace.
     */
    public static View.OnTouchListener getOnTouchListener(View view) {
        Method getListenerInfo = null;
        try {
            getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            Field mOnTouchListener = listenerInfo.getClass().getDeclaredField("mOnTouchListener");
            mOnTouchListener.setAccessible(true);
            return (View.OnTouchListener) mOnTouchListener.get(listenerInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

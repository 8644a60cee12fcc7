package ctrip.android.basebusiness.ui.refresh.pullrefreshlayout;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

/**
 * Small stateless helpers for the pull layouts: scroll checks for the target view, dp conversion,
 * and screen height.
 */
public final class PullRefreshUtils {

    public static boolean canChildScrollDown(View mTarget) {
        // A null target counts as unable to scroll, so callers treat it as already at its end.
        if (mTarget == null) {
            return false;
        }
        // ListView is checked through ListViewCompat, which also works on older API levels. A
        // direction of 1 asks about content further down.
        if (mTarget instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) mTarget, 1);
        }
        return mTarget.canScrollVertically(1);
    }


    public static boolean canChildScrollUp(View target) {
        if (target == null) {
            return false;
        }
        if (target instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) target, -1);
        }
        return target.canScrollVertically(-1);
    }

    /**
     * The parameter is a dp value, not a density. The result is truncated, so 10 dp at density 1.5
     * gives 15 px.
     */
    public static int dipToPx(Context context, float density){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density,context.getResources().getDisplayMetrics());
    }

    /**
     * 获取屏幕分辨率的高度
     *
     * @param context Context
     * @return 整型值
     */
    static int getWindowHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, dm stays unfilled and the height comes back as 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }
}

/*
 * Static helpers that put fragments into containers, work the back stack, fake back-key presses
 * and build a full-screen container view. setContentView creates a FrameLayout whose id comes from
 * getRandomId, and that id is what the fragment helpers take as a container id. addFragment stacks
 * fragments by hiding the one already in the container and recording a back-stack entry. load
 * replaces fragments without an entry, and removeTopFragment pops the newest entry. Every
 * transaction here commits with commitAllowingStateLoss, so a call made after the host saved its
 * state does not throw, but the change may be lost on restore.
 */
package ctrip.business.pic.support;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import java.lang.reflect.Field;

/**
 * Fragment工具类
 *
 */
public class FragmentUtil {

    /**
     * Init one fragment with animations
     *
     * @param fragmentManager for fragment
     * @param fragment for init
     * @param containerViewId container view id
     * @param fragmentTag fragment tag
     * @param enterAnim animations
     * @param exitAnim animations
     * @param popEnterAnim animations
     * @param popExitAnim animations
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerViewId, String fragmentTag, int enterAnim, int exitAnim,
            int popEnterAnim, int popExitAnim) {
        // Negative animation ids are clamped to 0, which FragmentTransaction treats as no
        // animation for that slot; e.g. passing -1 for enterAnim makes the new fragment appear
        // without animation.
        if (enterAnim < 0) {
            enterAnim = 0;
        }
        if (exitAnim < 0) {
            exitAnim = 0;
        }
        if (popEnterAnim < 0) {
            popEnterAnim = 0;
        }
        if (popExitAnim < 0) {
            popExitAnim = 0;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);

        // The fragment now in the container is hidden, not removed, so popping the entry added
        // below shows it again with its state intact.
        Fragment currentFragment = fragmentManager.findFragmentById(containerViewId);
        if (currentFragment != null) {
            // A covered fragment that listens for back-stack changes is registered here, so it is
            // notified when this new entry is later popped and it becomes visible again.
            if (currentFragment instanceof FragmentManager.OnBackStackChangedListener) {
                fragmentManager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) currentFragment);
            }
            transaction.hide(currentFragment);
        }
        transaction.add(containerViewId, fragment, fragmentTag);
        // The entry name equals the fragment tag, so callers can pop back to it by that name.
        transaction.addToBackStack(fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * do activity's backKeyPress
     * 
     * @param activity
     */
    public static void doBackKeyPress(Activity activity) {
        // Only an ACTION_DOWN event is built; the activity's onKeyDown decides what back means,
        // e.g. GSBaseActivity first asks its fragments.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * fetch fragment's activity and do activity's backKeyPress
     * 
     * @param fragment
     */
    public static void doBackKeyPress(Fragment fragment) {
        // The fragment must be attached; a detached fragment has no activity and the call fails on
        // null.
        doBackKeyPress(fragment.getActivity());
    }

    /**
     * 随机获取FrameLayout的int ID
     * 
     * @return
     */
    public static int getRandomId() {
        // Math.random() is in [0, 1), so the id falls in 0..999999; e.g. 0.4213376 gives 421337.
        double rand = Math.random();
        int rtn = (int) (rand * 1000000);
        return rtn;
    }
    
    /**
     *  获取通知栏高度
     * */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimen id by reflection, then
            // resolves it to pixels through the context's resources; any failure on the way is
            // printed and the method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field h = c.getField("status_bar_height");
            int x = Integer.parseInt(h.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 初始化fragment并添加到指定容器，使用固定的动画，传入的动画参数不生效
     * 
     * @param fragmentManager
     * @param targetFragment
     * @param TAG
     * @param containerId
     * @param enterAnim
     * @param exitAnim
     * @param popEnterAnim
     * @param popExitAnim
     */
    public static void initFragmentWithAnim(FragmentManager fragmentManager, Fragment targetFragment, String TAG, int containerId, int enterAnim, int exitAnim,
            int popEnterAnim, int popExitAnim) {
        FragmentTransaction tx = fragmentManager.beginTransaction();
        int enter = android.R.anim.slide_in_left, exit = android.R.anim.slide_out_right, popIn = android.R.anim.slide_in_left, popOut = android.R.anim.slide_out_right;
        // The same slide pair is used for enter and pop, so entry and back navigation animate
        // alike; this transaction is not put on the back stack.
        tx.setCustomAnimations(enter, exit, popIn, popOut);
        tx.add(containerId, targetFragment, TAG);
        tx.commitAllowingStateLoss();
    }

    /**
     * 加载指定Fragment，并添加到Activity
     * 
     * @param activity
     * @param fragmentId
     * @param fg
     */
    public static void load(FragmentActivity activity, int fragmentId, Fragment fg) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // replace drops every fragment in the container, and with no back-stack entry the back key
        // will not bring them back.
        fragmentTransaction.replace(fragmentId, fg);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 移除回退栈最上层的Fragment
     */
    public static void removeTopFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        // Popping with an empty back stack is skipped; popBackStackImmediate runs the pop
        // synchronously, and an exception it throws, for instance once state is saved, is printed
        // and swallowed.
        if (backStackEntryCount != 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 初始化container View,设置为Activity的ContentView，随机分配资源ID
     * 
     * @param activity
     * @return 资源ID
     */
    public static int setContentView(Activity activity) {
        // The FrameLayout fills the window and becomes the whole content view; its returned id is
        // the container id for later fragment transactions.
        int viewId = getRandomId();
        FrameLayout loadView = new FrameLayout(activity);
        loadView.setId(viewId);
        activity.setContentView(loadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return viewId;
    }

}

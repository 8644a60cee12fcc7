/*
 * Abstract base fragment for GSBaseActivity hosts. It keeps the inflater and root view from
 * onCreateView, and forwards progress-dialog, popup, input-method and finish calls to the host by
 * casting getActivity() to GSBaseActivity. Those forwarding methods therefore need the fragment
 * attached to a GSBaseActivity. onBack answers false by default, so GSBaseActivity's back walk
 * passes over it unless a subclass overrides it. onStart calls initData after the base start, and
 * onHiddenChanged logs a page action when the fragment is shown again.
 */
package ctrip.business.pic.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.base.component.CtripServiceFragment;
import ctrip.business.pic.album.ui.base.OnBackFragmentListener;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.UBTLogUtil;

import java.util.List;

public abstract class GSBaseFragment extends CtripServiceFragment implements OnBackFragmentListener {
    /**
     * Set to the runtime class's simple name in onCreateView; empty until the first view is
     * created.
     */
    protected String CLASS_NAME = ""; // for trace

    private LayoutInflater layoutInflater;

    /**
     * Root view from the last initView call; it is passed back into initView when the view is
     * created again, and is null the first time.
     */
    protected View _rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLASS_NAME = getClass().getSimpleName();

        layoutInflater = inflater;
        // The default initView returns null, so a subclass that does not override it shows no
        // view.
        _rootView = initView(_rootView, container, savedInstanceState);
        return _rootView;
    }

    protected boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final String packageName = getActivity().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only if a process named like the package has foreground importance; e.g. a
            // matching process with background importance gives false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** 点击back的处理逻辑，返回true 代表处理掉，上层不需要再处理这个back。否则返回false 代表不处理这个back。 **/
    @Override
    public boolean onBack() {
        return false;
    }

    /** 开始初始化工作，在onStart时调用。 **/
    @Deprecated
    public void initData() {

    }

    /**
     * The host must be a GSBaseActivity, since getActivity() is cast to it.
     */
    public void finishCurrentActivity() {
        ((GSBaseActivity) getActivity()).finishCurrentActivity();
    }

    @Deprecated
    public View initView(View rootView, ViewGroup container, Bundle savedInstanceState) {


        return null;
    }



    public String getCtripString(int resId) {
        // Reads from the application context, so it also works while the fragment is detached.
        return FoundationContextHolder.getContext().getString(resId);
    }

    public String getCtripString(int resId, Object... formatArgs) {
        return FoundationContextHolder.getContext().getString(resId, formatArgs);
    }

    /**
     * @param backable
     *            Process窗口的back键控制，true为可以生效，false为无法生效
     * @param bussinessCode
     *            业务类型，区别窗口
     * @param cancleable
     *            点击弹窗以外区域是否关闭该弹窗
     * @param spaceable
     *            弹窗背后区域点击是否可以关闭该弹窗
     * @param dialogContext
     *            显示文字
     * @param listener
     *            返回键监听
     * */
    public void showProcessView(boolean backable, String bussinessCode, boolean cancleable, boolean spaceable, String dialogContext, android.view.View.OnClickListener listener) {

        ((GSBaseActivity) getActivity()).showProcessView(backable, bussinessCode, cancleable, spaceable, dialogContext, listener);
        

    }

    /**
     * @param backable
     *            Process窗口的back键控制，true为可以生效，false为无法生效
     * @param bussinessCode
     *            业务类型，区别窗口
     * @param cancleable
     *            点击弹窗以外区域是否关闭该弹窗
     * @param bussinesscancelable
     *            业务可以直接返回
     * @param spaceable
     *            弹窗背后区域点击是否可以关闭该弹窗
     * @param dialogContext
     *            显示文字
     * @param listener
     *            返回键监听
     * */
    public void showProcessView(boolean backable, String bussinessCode, boolean cancleable, boolean bussinesscancelable, boolean spaceable, String dialogContext, android.view.View.OnClickListener listener) {

        ((GSBaseActivity) getActivity()).showProcessView(backable, bussinessCode, cancleable, bussinesscancelable, spaceable, dialogContext, listener);
    }

    /** 隐藏当前显示的Process窗口 */
    public void removeProcessView() {

        // Skipped when there is no host or the host is finishing, so no dialog is dismissed on a
        // closing activity.
        if ((GSBaseActivity) getActivity() != null && !((GSBaseActivity) getActivity()).isFinishing()) {
            ((GSBaseActivity) getActivity()).removeProcessView();
        }
    }

    /**
     * @param layoutParams
     *            弹出view的布局参数
     * */

    public void addChildDialogView(View view, boolean backable, boolean spaceable, ViewGroup.LayoutParams layoutParams) {

        ((GSBaseActivity) getActivity()).addChildDialogView(view, backable, spaceable, layoutParams);

    }

    /**
     * 移除当前Activity最上层的fragment
     * */
    public void removeTopFragment() {
        // Pops the host's back stack through FragmentUtil; the fragment must be attached.
        FragmentUtil.removeTopFragment(getActivity());
    }

    protected void sendKeyBackEvent() {
        Activity activity = getActivity();
        // A CtripBaseActivity host gets onBackPressed, which in GSBaseActivity first asks the
        // fragments. Any other host gets a synthetic KEYCODE_BACK down event. A null activity
        // fails both checks, and nothing happens.
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).onBackPressed();
            return;
        }
        if (activity instanceof Activity) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }

    }



    public void cancleOtherSender(String KEY_TAG, String excludeTag) {

        // Delegates to the inherited cancelOtherSession with the same two tags.
        cancelOtherSession(KEY_TAG, excludeTag);
    }

    public void excuteActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity().getApplicationContext(), cls);
        // The request code -1 is negative, which on Android means no result is delivered back, so
        // this acts as a plain activity start.
        startActivityForResult(intent, -1);

    }

    /**
     * 隐藏输入法DailogWindow。
     * 
     * @param views
     *            所有支持IBinder类型的View
     * */
    public void hideInputMethodWindows(Object... views) {

        ((GSBaseActivity) getActivity()).hideInputMethodWindows(views);

    }

    /** Fragment重新显示时记录页面埋点 **/
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Logs the "PageCode" action each time the fragment is shown again, before the base
            // class handles the change.
            UBTLogUtil.logAction("PageCode", null);
        }
        super.onHiddenChanged(hidden);
    }

    protected LayoutInflater layoutInflater() {
        return layoutInflater;
    }

    @Override
    public void onStart() {

        super.onStart();

        // initData runs on every onStart, not only the first, and after the base onStart.
        initData();

    }

}

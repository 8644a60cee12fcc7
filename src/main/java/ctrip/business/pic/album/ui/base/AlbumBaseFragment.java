/*
 * Abstract base fragment for album screens that passes progress dialogs and finishing to its host,
 * which must be an AlbumBaseActivity. onCreateView records the class's simple name and the
 * inflater, then returns whatever initView builds, storing it in _rootView. onStart calls initData
 * each time the fragment starts, not just once. onBack returns false, so by default the host's
 * Back handling walks past this fragment.
 */
package ctrip.business.pic.album.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.base.component.CtripServiceFragment;

import java.util.List;

public abstract class AlbumBaseFragment extends CtripServiceFragment implements OnBackFragmentListener{
    protected View _rootView = null;
    protected String CLASS_NAME = "";
    private LayoutInflater layoutInflater;

    public void cancleOtherSender(String businessTag, String tagCancelOther) {
        cancelOtherSession(businessTag, tagCancelOther);
    }

    public void finishCurrentActivity() {
        // The cast throws ClassCastException if the host is not an AlbumBaseActivity.
        if(getActivity() != null) {
            ((AlbumBaseActivity)getActivity()).finishCurrentActivity();
        }
    }


    @Deprecated
    public void initData() {
    }


    @Deprecated
    public View initView(View rootView, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Reports whether a running process named like this package is at foreground importance. It
     * needs an attached activity, because getActivity() is used without a null check.
     */
    protected boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) (getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE));
        String packageName = getActivity().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // No process list from ActivityManager counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    protected LayoutInflater layoutInflater() {
        return layoutInflater;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CLASS_NAME = getClass().getSimpleName();
        layoutInflater = inflater;
        // The default initView returns null, so a subclass must override it to give the fragment a
        // view.
        return _rootView = initView(_rootView, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background, so initData must be safe to
        // repeat.
        initData();
    }

    public void removeProcessView() {
        // Skipped when detached or when the host is finishing; the host then pops its newest
        // dialog.
        if(getActivity() != null && !getActivity().isFinishing()) {
            ((AlbumBaseActivity)getActivity()).removeProcessView();
        }
    }

    protected void sendKeyBackEvent() {
        Activity activity = getActivity();
        // A CtripBaseActivity host gets onBackPressed directly; any other host gets a synthesized
        // BACK key-down.
        if (activity instanceof CtripBaseActivity) {
            ((CtripBaseActivity) activity).onBackPressed();
        } else if (activity instanceof Activity) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    /***
     * 显示加载框，交由所在的AlbumBaseActivity处理
     **/
    public void showProcessView(boolean backCanceled, String bussinessCode,
                                boolean cancelable, boolean bussinessCancelable, boolean spaceCanceled, String processText, View.OnClickListener cancleListener) {
        // Forwards to the host's seven-argument overload, only while attached and not finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            ((AlbumBaseActivity) getActivity()).showProcessView(backCanceled, bussinessCode, cancelable,
                    bussinessCancelable, spaceCanceled, processText, cancleListener);
        }
    }

}

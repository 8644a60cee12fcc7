/*
 * Base activity that adds progress dialogs, popup views and fragment-aware back handling on top of
 * CtripBaseActivity. Every showProcessView overload ends in one of two builders. Each builder
 * makes a CtripProcessDialogFragmentV2, adds it without a container and pushes it on a stack.
 * removeProcessView dismisses and pops the newest one, so shows and removes pair up in
 * last-in-first-out order. Back presses reach onBackPressed and onKeyDown, and both first ask the
 * visible fragments from the top down through triggeredFragmentOnBackKeyPressed before the default
 * handling runs. onActivityResult forwards every result to ActivityStarter.
 */
package ctrip.business.pic.support;

import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.base.component.dialog.CtripBaseDialogFragment;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripProcessDialogFragmentV2;
import ctrip.business.pic.album.ui.base.OnBackFragmentListener;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.component.dialog.ViewInDialogFragment;
import ctrip.common.util.CheckDoubleClick;
import ctrip.foundation.FoundationContextHolder;

import java.util.List;
import java.util.Stack;

public class GSBaseActivity extends CtripBaseActivity{


    /**
     * Stack of progress dialogs still shown, newest on top; each show pushes one and each
     * removeProcessView call pops one.
     */
    private Stack<CtripProcessDialogFragmentV2> mProcessDialogFragments = new Stack<CtripProcessDialogFragmentV2>();//存放process窗，不一定只有一个

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView runs once per creation, after the base setup, and is empty here, so subclasses
        // put their view setup in it.
        initView();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * 关闭当前的show的CtripProcessDialogFragmentV2
     * */
    public void removeProcessView() {

        // With no dialog shown this does nothing; otherwise the newest dialog is dismissed and
        // dropped, e.g. after two shows, two calls close both, newest first.
        if (mProcessDialogFragments != null && !mProcessDialogFragments.isEmpty()) {
            mProcessDialogFragments.peek().dismiss();
            mProcessDialogFragments.pop();

        }

    }
    
    /**
     * 初始化view及其他一次性工作
     * */
    public void initView() {

    }

    /** 移除栈顶的fragment */
    public void removeTopFragment() {
        FragmentUtil.removeTopFragment(this);

    }

    /**
     * 初始化窗口，初始化Fragment，并添加
     * 
     * @param fragment
     *            要添加到Activity中的fragment引用（本地作用域变量也可以）
     * 
     */
    public void initFragment(GSBaseFragment fragment) {
        // The random-id FrameLayout becomes the whole content view before the fragment is handed
        // to the controller, with the fragment's class name as its tag.
        FragmentUtil.setContentView(this);
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, fragment.getClass().getName());

    }

    /**
     * @param backable
     *            Process窗口的back键控制，true为可以生效，false为无法生效
     * @param mBussinessCode
     *            业务类型，区别窗口
     * @param cancleable
     *            可以点击空白处取消
     * @param spaceable
     *            参数为false则无背景区域，可以点击下方和空白处触发返回键
     * @param dialogContext
     *            显示文字
     * @param listener
     *            返回键监听
     * */
    public void showProcessView(boolean backable, String mBussinessCode, boolean cancleable, boolean spaceable, String dialogContext, android.view.View.OnClickListener listener) {

        // Delegates with a null second listener to the seven-argument overload, which leaves
        // bussinesscancelable unset on the model.
        this.showProcessView(backable, mBussinessCode, cancleable, spaceable, dialogContext, null, listener);
    }
    
    /**
     * @param backable
     *            Process窗口的back键控制，true为可以生效，false为无法生效
     * @param mBussinessCode
     *            业务类型，区别窗口
     * @param cancleable
     *            可以点击空白处取消
     * @param bussinesscancelable
     *            业务可以直接返回,是否展示进度条的点击进行中图标，直接返回
     * @param spaceable
     *            参数为false则无背景区域，可以点击下方和空白处触发返回键
     * @param dialogContext
     *            显示文字
     * @param listener
     *            返回键监听
     * */
    public void showProcessView(boolean backable, String mBussinessCode, boolean cancleable, boolean bussinesscancelable, boolean spaceable, String dialogContext,
        android.view.View.OnClickListener listener) {

        // Delegates with a null second listener to the eight-argument overload, which also sets
        // bussinesscancelable.
        this.showProcessView(backable, mBussinessCode, cancleable, bussinesscancelable, spaceable, dialogContext, null, listener);

    }
    
    /**
     * @param backable
     *            Process窗口的back键控制，true为可以生效，false为无法生效
     * @param mBussinessCode
     *            业务类型，区别窗口
     * @param cancleable
     *            可以点击空白处取消
     * @param spaceable
     *            参数为false则无背景区域，可以点击下方和空白处触发返回键
     * @param dialogContext
     *            显示文字
     * @param newListener
     *            未使用
     * @param listener
     *            返回键监听，同时作为取消按钮的监听
     * */
    public void showProcessView(boolean backable, String mBussinessCode, boolean cancleable, boolean spaceable, String dialogContext, android.view.View.OnClickListener newListener,
            android.view.View.OnClickListener listener) {

        Bundle bundle = new Bundle();

        // The model builder is stored in the bundle under the key the dialog fragment is created
        // from; listener also becomes the model's cancel listener.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder mDialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "");
        mDialogExchangeModel.setBackable(backable).setSpaceable(spaceable)
                .setDialogContext(dialogContext).setCompatibilityCancelListener(listener);

        bundle.putSerializable("CtripHDBaseDialogFragment", mDialogExchangeModel);

        CtripProcessDialogFragmentV2 mProcessDialog = CtripProcessDialogFragmentV2.getInstance(bundle);
        mProcessDialog.setCancelable(cancleable);
        // cancleable sets the DialogFragment's own cancelable flag, separate from the backable and
        // spaceable flags carried in the model.
        mProcessDialog.mBussinessCode = mBussinessCode;

        if (listener != null) {
            // The single-button callback calls listener with a null View, so the listener must not
            // rely on its argument.
            mProcessDialog.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {

                @Override
                public void onSingleBtnClick(String txtContent) {
                    listener.onClick(null);
                }
            });
        }
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        // Added without a container id, so the dialog fragment shows in its own window; the same
        // tag is used by every progress dialog.
        fm.add(mProcessDialog, "CtripProcessDialog");

        fm.commitAllowingStateLoss();

        // Pushed so that the matching removeProcessView call dismisses this dialog before any
        // shown earlier.
        mProcessDialogFragments.push(mProcessDialog);

    }

    
    
    /**
     * @param backable
     *            Process窗口的back键控制，true为可以生效，false为无法生效
     * @param mBussinessCode
     *            业务类型，区别窗口
     * @param cancleable
     *            可以点击空白处取消
     * @param bussinesscancelable
     *            业务可以直接返回
     * @param spaceable
     *            参数为false则无背景区域，可以点击下方和空白处触发返回键
     * @param dialogContext
     *            显示文字
     * @param newListener
     *            未使用
     * @param listener
     *            返回键监听，同时作为取消按钮的监听
     * */
    public void showProcessView(boolean backable, String mBussinessCode, boolean cancleable, boolean bussinesscancelable, boolean spaceable, String dialogContext,
            android.view.View.OnClickListener newListener, android.view.View.OnClickListener listener) {

        Bundle bundle = new Bundle();

        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder mDialogExchangeModel = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "");
        // Same as the seven-argument builder, except that bussinesscancelable is also set on the
        // model.
        mDialogExchangeModel.setBackable(backable).setSpaceable(spaceable).setBussinessCancleable(bussinesscancelable)
                .setDialogContext(dialogContext).setCompatibilityCancelListener(listener);

        bundle.putSerializable("CtripHDBaseDialogFragment", mDialogExchangeModel);

        CtripProcessDialogFragmentV2 mProcessDialog = CtripProcessDialogFragmentV2.getInstance(bundle);
        mProcessDialog.setCancelable(cancleable);
        mProcessDialog.mBussinessCode = mBussinessCode;

        if (listener != null) {
            mProcessDialog.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {

                @Override
                public void onSingleBtnClick(String txtContent) {
                    listener.onClick(null);
                }
            });
        }
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();

        fm.add(mProcessDialog, "CtripProcessDialog");

        fm.commitAllowingStateLoss();

        mProcessDialogFragments.push(mProcessDialog);

    }

    /*删除最顶部的子view*/
    public void removeTopChild() {

    }


    /**
     * @param layoutParams
     *            弹出view的布局参数
     * */

    public void addChildDialogView(View view, boolean backable, boolean spaceable, ViewGroup.LayoutParams layoutParams) {
        // backable is passed as the fragment's cancelable flag and spaceable as its spaceable
        // flag; the view is set as the dialog's content together with the load_layout_dail_btn id.
        CtripBaseDialogFragment fragment = new CtripBaseDialogFragment();
        fragment.setCancleable(backable);
        fragment.setSpaceable(spaceable);
        fragment.setCtripContextView(view, R.id.load_layout_dail_btn);// 设置主体View内容
        view.setLayoutParams(layoutParams);// 可以定制弹出窗口的布局

        // A view that implements ViewInDialogFragment is handed its dialog fragment, so it can
        // reach the fragment that hosts it.
        if (view instanceof ViewInDialogFragment) {
            ((ViewInDialogFragment) view).setBaseDialogFragment(fragment);
        }

        // Fade animations are used for show and pop; the fragment has no tag and no container, so
        // it cannot later be found by tag or id.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).add(fragment, null)
                .commitAllowingStateLoss();
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the base handling, each result goes to ActivityStarter whatever its request code.
        ctrip.business.pic.support.ActivityStarter.onActivityResult(requestCode, resultCode, data);
    }
    
    protected boolean isImageLoaderStop() {
        return true;
    }

    /**
     * 返回按钮事件先交给子Fragment处理，子Fragment需要实现OnBackFragmentListener
     * */
    @Override
    public void onBackPressed() {
        // Fragments get the back press first; only when none consumes it does the inherited
        // handling run.
        if (triggeredFragmentOnBackKeyPressed()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * 从栈顶开始询问可见的Fragment是否处理返回事件，有处理则返回true
     * **/
    protected boolean triggeredFragmentOnBackKeyPressed() {
        // Walks the controller's fragment list from its end, treating the last fragment as the
        // top.
        List<Fragment> fragments = CtripFragmentExchangeController.getAllFragments(this);
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }

        for (int i = fragments.size() - 1; i >= 0; i--) { // start from the top of stack.
            Fragment fragment = fragments.get(i);
            // The walk stops at the first hidden fragment instead of skipping it; e.g. with [A
            // visible, B hidden, C visible], C is asked, and if it declines, the result is false
            // and A is never asked.
            if (!fragment.isVisible()) {
                return false;
            }
            // Fragments that do not implement OnBackFragmentListener are passed over and the walk
            // goes on to the one below.
            if (fragment instanceof OnBackFragmentListener) {
                OnBackFragmentListener back = (OnBackFragmentListener) fragment;
                if (back.onBack()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fragment 关于返回按钮的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key press that CheckDoubleClick counts as too fast is consumed for every key code,
        // before back handling is considered.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to fragments here as well, for key events that arrive through
            // onKeyDown, such as those built by FragmentUtil.doBackKeyPress.
            if (triggeredFragmentOnBackKeyPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 散落各处的输入法，采用此方法关闭即可。
     * 
     * @param views
     *            所有支持IBinder类型的View
     * */
    public void hideInputMethodWindows(Object... views) {
        // Uses the application context from FoundationContextHolder; null entries are skipped, and
        // every other entry must be a View, since it is cast before its window token is read.
        InputMethodManager inputMethodManager = (InputMethodManager) FoundationContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        for (Object v : views) {
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(((View) v).getWindowToken(), 0);
            }
        }
    }

}

/*
 * Base activity for album screens. It keeps a stack of progress dialogs and lets visible fragments
 * handle Back before the default behaviour. Each showProcessView variant builds a PROGRESS dialog
 * model, wraps it in a CtripProcessDialogFragmentV2, adds that fragment with
 * commitAllowingStateLoss and pushes it. removeProcessView dismisses and pops the top entry, so
 * shows and removes pair up in last-in, first-out order. onBackPressed and onKeyDown both ask
 * triggeredFragmentOnBackKeyPressed first. onCreate calls the overridable initView hook after the
 * platform setup.
 */
package ctrip.business.pic.album.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripProcessDialogFragmentV2;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.common.util.CheckDoubleClick;
import ctrip.foundation.FoundationContextHolder;

import java.util.List;
import java.util.Stack;

public class AlbumBaseActivity extends CtripBaseActivity {



    /**
     * Progress dialogs currently shown through this activity, newest on top. Only showProcessView
     * pushes and removeProcessView pops.
     */
    private Stack<CtripProcessDialogFragmentV2> mProcessDialogFragments = new Stack<>();



    /**
     * Each non-null argument is cast to View and its window's soft keyboard is hidden. A non-View
     * argument throws ClassCastException. The InputMethodManager comes from the application
     * context held by FoundationContextHolder.
     */
    public void hideInputMethodWindows(Object... obj) {
        InputMethodManager inputMethodManager = (InputMethodManager) FoundationContextHolder.getContext().getSystemService(INPUT_METHOD_SERVICE);
        for(Object a : obj) {
            if (a == null) continue;
            inputMethodManager.hideSoftInputFromWindow(((View)a).getWindowToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A visible fragment that consumes Back stops the activity's own handling.
        if(triggeredFragmentOnBackKeyPressed()) {
            return;
        }
        super.onBackPressed();
    }

    protected boolean isImageLoaderStop() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses can set content and find views in initView.
        initView();

    }

    public void initView() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so a key repeated within CheckDoubleClick's fast-click
        // window is dropped before any Back handling.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed by a fragment, the Back key goes no further; otherwise the default
            // onKeyDown handles it.
            if (triggeredFragmentOnBackKeyPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void removeProcessView() {
        // An empty stack makes this a no-op. Otherwise the newest dialog is dismissed and then
        // removed from the stack.
        if (mProcessDialogFragments != null
                && !mProcessDialogFragments.isEmpty()) {
            mProcessDialogFragments.peek().dismiss();
            mProcessDialogFragments.pop();
        }
    }



    public void showProcessView(boolean backCanceled, String bussinessCode,
                                boolean cancelable, boolean spaceCanceled, String processText, View.OnClickListener cancelListener) {
        // Delegates with a null click listener. That listener is not used by the full variant
        // either.
        showProcessView(backCanceled, bussinessCode, cancelable, spaceCanceled, processText, null, cancelListener);
    }

    /**
     * 显示页面阻塞请求的加载框
     * @param backCanceled 是否允许物理键返回 取消进度条
     * @param cancelable
     * @param spaceCanceled 是否允许点击屏幕后,进度条消失
     */
    public void showProcessView(boolean backCanceled, String bussinessCode,
                                boolean cancelable, boolean spaceCanceled, String processText,
                                View.OnClickListener listener, final View.OnClickListener cancelListener) {
        Bundle bundleArgs = new Bundle();

        // The dialog type is PROGRESS; the empty string is passed as the builder's second
        // argument.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "");
        builder.setBackable(backCanceled)
                .setSpaceable(spaceCanceled)
                .setDialogContext(processText)
                .setCompatibilityCancelListener(cancelListener);
        // The serialized builder travels to the dialog fragment in its arguments bundle through
        // getInstance.
        bundleArgs.putSerializable("CtripHDBaseDialogFragment", builder);
        CtripProcessDialogFragmentV2 fragment = CtripProcessDialogFragmentV2.getInstance(bundleArgs);
        fragment.setCancelable(cancelable);
        fragment.mBussinessCode = bussinessCode;
        // With a cancel listener, the dialog's single-button callback is routed to it too, and it
        // is called with a null View.
        if(cancelListener != null) {
            fragment.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String jump) {
                    cancelListener.onClick(null);
                }
            });
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(fragment, "CtripProcessDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved; such an add may then be lost if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // Pushed right after commit, so removeProcessView can find it even before the asynchronous
        // transaction has attached it.
        mProcessDialogFragments.push(fragment);
    }

    /**
     * Variant that also carries bussinessCancelable into the dialog model; delegates with a null
     * click listener.
     */
    public void showProcessView(boolean backCanceled, String bussinessCode,
                                boolean cancelable, boolean bussinessCancelable, boolean spaceCanceled, String processText, View.OnClickListener cancelListener) {
        showProcessView(backCanceled, bussinessCode, cancelable, bussinessCancelable, spaceCanceled, processText, null, cancelListener);
    }

    public void showProcessView(boolean backCanceled, String bussinessCode,
                                boolean cancelable, boolean bussinessCancelable, boolean spaceCanceled, String processText,
                                View.OnClickListener listener, final View.OnClickListener cancelListener) {
        Bundle bundleArgs = new Bundle();

        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, "");
        // Same as the variant without bussinessCancelable, plus setBussinessCancleable on the
        // model.
        builder.setBackable(backCanceled)
                .setSpaceable(spaceCanceled)
                .setBussinessCancleable(bussinessCancelable)
                .setDialogContext(processText)
                .setCompatibilityCancelListener(cancelListener);
        bundleArgs.putSerializable("CtripHDBaseDialogFragment", builder);
        CtripProcessDialogFragmentV2 fragment = CtripProcessDialogFragmentV2.getInstance(bundleArgs);
        fragment.setCancelable(cancelable);
        fragment.mBussinessCode = bussinessCode;
        if(cancelListener != null) {
            fragment.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
                @Override
                public void onSingleBtnClick(String jump) {
                    cancelListener.onClick(null);
                }
            });
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(fragment, "CtripProcessDialog");
        fragmentTransaction.commitAllowingStateLoss();
        mProcessDialogFragments.push(fragment);
    }

    /**
     * Walks fragments from last to first. The first hidden fragment ends the walk with false, so
     * fragments before it are never asked. Example: for [A visible, B hidden], B is checked first
     * and false is returned without calling A.onBack().
     */
    protected boolean triggeredFragmentOnBackKeyPressed() {
        List<Fragment> fragments = CtripFragmentExchangeController.getAllFragments(this);
        if(fragments == null || fragments.isEmpty()) {
            return false;
        }
        for (int i = fragments.size() - 1; i >= 0 ; i--) {
            Fragment f = fragments.get(i);
            if(!f.isVisible()) {
                return false;
            }
            if(f instanceof OnBackFragmentListener) {
                // A listener returning true has consumed Back; false lets the walk continue to the
                // next earlier fragment.
                boolean result = ((OnBackFragmentListener) f).onBack();
                if(result) {
                    return true;
                }
            }
        }
        return false;
    }
}

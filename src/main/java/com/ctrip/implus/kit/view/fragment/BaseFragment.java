/*
 * Base class for the kit's fragments, providing view lookup, toolbar and loading-layout helpers, a
 * shared progress dialog, and page-view logging. initToolbar fills the toolbar fields from the
 * fragment's view and initLoadingLayout fills loadingLayout. The helpers that use these fields
 * return without effect while they are null. A page is logged on resume while visible and again
 * when an unhidden fragment is shown, but only if the subclass returns a non-empty page code.
 * Adding and removing fragments goes through FragmentExChangeManager; when the host activity
 * implements BackHandlerInterface, that activity is also told which fragment is current and
 * handles dismissal.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.BackHandlerInterface;
import com.ctrip.implus.kit.manager.FragmentExChangeManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.Map;

public class BaseFragment extends Fragment {
    /**
     * Filled by initToolbar from iv_unread_count; it stays null if the layout has no such view.
     */
    protected TextView unreadCountView;

    /**
     * Tag shared by both showProgressDialog overloads; dismissProgressDialog uses it to look the
     * dialog up again.
     */
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    protected LoadingLayout loadingLayout;

    protected ImageView back;
    protected TextView title;

    protected LinearLayout menuView;


    /**
     * findviewbyid
     *
     * @param id id
     */
    public <T extends View> T $(View view, @IdRes int id) {
        // Returns null for a null view, for example getView() before the view exists. The lookups
        // in initToolbar and initLoadingLayout therefore need their results null-checked.
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置Fragment 是否隐藏
     * when use dismissFragment use show、hide、remove、add  Fragment will call onHiddenChanged method
     * hidden true = hide Fragment
     * hidden false = show Fragment
     *
     * @param hidden 是否隐藏
     */

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onResume skips logging while hidden, so a fragment that becomes visible again through
        // show() is logged here instead.
        if (!hidden) {
            actionLogPage();
        }
    }

    /**
     * 是当前Fragment隐藏的时候被调用的
     */

    public void onHide() {
        L.d("enter onHide method, class name = " + this.getClass().getName());
    }

    /**
     * show代表当前Fragment正在前端（用户可见）的时候被调用（区别于onResume）
     */

    public void onShow() {
        L.d("enter onShow method, class name = " + this.getClass().getName());
    }

    /**
     * 生成日志记录的标识
     */
    public String generateTag() {
        return this.getClass().getName();
    }

    /**
     * 添加Fragment
     *
     * @param fragment
     */
    public void addFragment(BaseFragment fragment) {
        // Requires the fragment to be attached, because getActivity() is used directly. This
        // fragment is passed as the container.
        FragmentExChangeManager.addFragmentWithAnimation(getActivity().getSupportFragmentManager(), fragment, this, true, true);
    }

    /**
     * 添加Fragment
     *
     * @param fragment
     */

    protected void addFragmentWithBottomInAnim(BaseFragment fragment, BaseFragment container) {
        // Same call as addFragment(fragment, container), except that the final flag is false.
        FragmentExChangeManager.addFragmentWithAnimation(getActivity().getSupportFragmentManager(), fragment, container, true, false);
    }

    /**
     * 添加Fragment
     *
     * @param fragment
     * @param container
     */
    protected void addFragment(BaseFragment fragment, BaseFragment container) {
        FragmentExChangeManager.addFragmentWithAnimation(getActivity().getSupportFragmentManager(), fragment, container, true, true);
    }


    /**
     * showProgressDialog without attached
     *
     * @param message message
     */
    public void showProgressDialog(final String message) {
        DialogModel.DialogModelBuilder modelBuilder = new DialogModel.DialogModelBuilder(DialogType.PROGRESS, PROGRESS_DIALOG_TAG);
        // An empty or null message leaves the builder's default dialog text in place.
        if (!TextUtils.isEmpty(message)) {
            modelBuilder.setDialogContext(message);
        }
        DialogModel dialogModel = modelBuilder.creat();
        // The dialog is tied to this fragment; the overload below ties it to the fragment the
        // caller passes in.
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), dialogModel, null, this, null);
    }

    /**
     * 公共的还有progress
     *
     * @param message
     */

    public void showProgressDialog(final String message, Fragment fragment) {
        DialogModel.DialogModelBuilder modelBuilder = new DialogModel.DialogModelBuilder(DialogType.PROGRESS, PROGRESS_DIALOG_TAG);
        if (!TextUtils.isEmpty(message)) {
            modelBuilder.setDialogContext(message);
        }
        DialogModel dialogModel = modelBuilder.creat();
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), dialogModel, null, fragment, null);
    }

    /**
     * dimiss progress
     */
    public void dismissProgressDialog() {
        // A detached fragment has no activity to search, so nothing is dismissed.
        if (getActivity() == null) return;
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        // The isRemoving check avoids a second removal of a dialog that is already being removed.
        if (fragment != null && !fragment.isRemoving()) {
            FragmentExChangeManager.removeFragment(fragment.getFragmentManager(), fragment);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering as the current fragment lets a BackHandlerInterface activity direct its back
        // handling to this fragment.
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).setCurrentFragment(this);
        }
    }

    /**
     * dismissSelf
     */
    public boolean dismissSelf() {
        // Returns false only when the fragment is detached: a null activity fails the instanceof
        // test and then hits the null check. In every other case the removal is requested and true
        // is returned.
        if (getActivity() instanceof BackHandlerInterface) {
            ((BackHandlerInterface) getActivity()).removeCurrentFragment(this, true);
        } else {
            if (getActivity() == null) return false;
            FragmentExChangeManager.removeFragment(getActivity().getSupportFragmentManager(), this);
        }
        return true;
    }

    /**
     * BackPressed
     *
     * @return when dismissSelf return true
     */
    public boolean onBackPressed() {
        // The toolbar back icon also calls this method, so a subclass that overrides it changes
        // both the system back behaviour and the icon.
        return dismissSelf();

    }

    /**
     * log 页面打点
     */
    private void actionLogPage() {

        String pageCode = generatePageCode();
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }
        // generatePageInfo may return null, and the default implementation does.
        LogTraceUtils.logCustomEvent(pageCode, generatePageInfo());
    }

    /**
     * 获取当前fragment的页面代码，所有子类重写此方法进行分页，然后在对应的onresume方法中调用
     */
    protected String generatePageCode() {
        // An empty code makes actionLogPage return early, so subclasses that do not override this
        // method are never logged.
        return "";
    }

    /**
     * 获取页面打点信息，子类根据需要重写
     */
    protected Map<String, Object> generatePageInfo() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is hidden but resumes along with its activity is not logged until
        // onHiddenChanged reports it as shown.
        if (!isHidden()) {
            actionLogPage();
        }
    }


    protected boolean isInitSuccess(Context context) {
        // Only reports the client's initialized flag. The false branch logs an error and performs
        // no initialization.
        boolean isInitSuccess = IMPlusClient.getInstance().isInitialized();
        if (isInitSuccess) {
            return true;
        } else {
            L.e("implus sdk not init, init again");
        }
        return false;
    }

    public void addMenuView(View view) {
        if (view != null && menuView != null) {
            menuView.addView(view);
        }
    }


    public void updateTitle(String title) {
        if (this.title != null && !TextUtils.isEmpty(title)) {
            this.title.setText(title);
        }
    }

    @Override
    public Context getContext() {
        // When the fragment is not attached, this falls back to the ContextHolder context, so
        // string lookups made through getContext() still get a context.
        if (super.getContext() != null) {
            return super.getContext();
        }
        return ContextHolder.getContext();
    }


    /**
     * initToolbar
     *
     * @param titles      string
     * @param showBackIcn show back button
     */
    protected void initToolbar(String titles, boolean showBackIcn) {

        // Must run after the view exists, for example in onActivityCreated. Otherwise getView() is
        // null and every toolbar field stays null.
        back = $(getView(), R.id.iv_back);
        if (back != null) {
            if (showBackIcn) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through onBackPressed, so subclass overrides apply to the toolbar
                        // icon too.
                        onBackPressed();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }
        }
        title = $(getView(), R.id.tv_title);
        if (title != null) {
            title.setText(titles);
        }

        menuView = $(getView(), R.id.ll_menu_content);
        unreadCountView = $(getView(), R.id.iv_unread_count);
    }

    protected void initLoadingLayout(@IdRes int id) {
        // Passing 0 selects the default R.id.ll_loading.
        if (id == 0) {
            id = R.id.ll_loading;
        }
        loadingLayout = $(getView(), id);
    }

    protected void hideLoadingLayout() {

        if (loadingLayout == null) return;
        {
            // Acts only while the layout is visible, so repeated calls are harmless.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.hideLoading();
                loadingLayout.hideError();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void showLoadingLayoutLoading() {
        if (loadingLayout == null) return;
        {
            if (loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Any earlier error is cleared before the spinner is shown, so the two states never
            // appear together.
            loadingLayout.hideError();
            loadingLayout.showLoading();
        }
    }


    protected void showLoadingLayoutNoData() {
        // Both no-data overloads pass error type 2 to showLoadingLayoutError.
        showLoadingLayoutError(2);
    }


    protected void showLoadingLayoutNoData(String hint) {
        showLoadingLayoutError(2, hint);
    }

    protected void showLoadingLayoutError(int errorType) {
        showLoadingLayoutError(errorType, null);
    }

    /**
     * @param errorType error type
     * @param hint      error hint string
     */
    protected void showLoadingLayoutError(int errorType, String hint) {
        if (loadingLayout == null) return;
        {
            if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            loadingLayout.hideLoading();
            // A null or empty hint uses the single-argument showError, which leaves the text to
            // the layout for that error type.
            if (TextUtils.isEmpty(hint)) {
                loadingLayout.showError(errorType);
            } else {
                loadingLayout.showError(errorType, hint);
            }
        }
    }
}

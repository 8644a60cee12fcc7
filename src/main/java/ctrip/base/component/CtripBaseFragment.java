/*
 * Base fragment that ties a screen into page logging, UI watching and the shared activity-result
 * routing. onCreate restores view data from the arguments or saved state and takes a pageview id,
 * which page and trace logs then carry as "PVSpecify". Page views are logged on resume while
 * visible and whenever the fragment is shown again. They are ended on pause unless disabled, and
 * just before each such re-show log. Subclasses plug in through generatePageCode, generatePageInfo
 * and onSaveUserRecord. Launched activities get the stack's window animation, and results go to
 * CtripActivityResultManager before the default handler.
 */
package ctrip.base.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.CTUIWatchCustomInterface;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel;
import ctrip.android.basebusiness.utils.Tick;
import ctrip.base.component.dialog.CtripBaseDialogFragmentV2;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.business.sotp.CtripBussinessExchangeModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripBaseFragment extends Fragment implements CTUIWatchCustomInterface {
    public static final String COMMON_BUSSINESS_ERROR_DIALOG = "error dialog";
    public static final String COMMON_BUSSINESS_ERROR_DIALOG_WITH_CALL = "error dialog with call";
    public static final String COMMON_NO_NETWORK_DIALOG = "error dialog no network";
    public static final String CTRIP_BASE_EXCHANGEMODEL = "CtripBaseExchangeModel";
    public static final String CTRIP_BUSSINESS_EXCHANGEMODEL = "CtripBussinessExchangeModel";
    public static final int DIALOG_REQUEST_CODE = 4097;
    public static final int LOGIN_REQUEST_CODE = 4098;
    /**
     * Static, so every instance shares one description; it is sent with the page log when a hidden
     * fragment is shown.
     */
    public static String PageDescription = "";
    public CtripPageExchangeModel mBaseExchangeModel;
    protected CtripBaseActivity mCtripBaseActivity;
    public CtripBussinessExchangeModel mCtripBussinessExchangeModel;
    protected Bundle mExtraData;
    /**
     * Stays "" unless generatePageCode returns a non-empty code in onCreate; an empty code
     * suppresses the resume page log.
     */
    protected String PageCode = "";
    /**
     * Set once the activity-driven save has run and reset on every resume, so
     * saveUserRecordFromActivity saves at most once per resume.
     */
    private boolean bIsUserRecordSaved = false;
    /**
     * When true, onPause leaves the current page view open.
     */
    protected boolean disableAutoEndPage = false;
    protected CacheBean mViewData;
    /**
     * Set in onCreate from the log config; 0 before that.
     */
    protected int pageviewIdentify = 0;

    /**
     * Skips logging when the page code is empty. Otherwise it sends the code with
     * generatePageInfo's map, which is null unless overridden, and the pageview id.
     */
    private void actionLogPage() {
        String pageCode = getPageCode();
        Map<String, Object> pageInfo = generatePageInfo();
        if (!StringUtil.isEmpty(pageCode)) {
            BaseUIConfig.getBaseUILogConfig().logPage(pageCode, pageInfo, getUBTOptionsMap());
        }
    }

    public static CtripBaseFragment getInstance(Bundle bundle) {
        CtripBaseFragment baseFragment = new CtripBaseFragment();
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    /**
     * Builds a new map on each call; pageviewIdentify 7 gives {PVSpecify="7"}.
     */
    private Map<String, String> getUBTOptionsMap() {
        Map<String, String> map = new HashMap();
        map.put("PVSpecify", this.pageviewIdentify + "");
        return map;
    }

    private void overrideWindowAnim(Intent intent) {
        ActivityStack.overrideWindowAnim(intent, getActivity());
    }

    public void dismissSelf() {
        CtripFragmentExchangeController.removeFragment(getFragmentManager(), this);
    }

    public String getPageCode() {
        return this.PageCode;
    }

    public String getTagName() {
        return getClass().getName();
    }

    public void goBack() {
        try {
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the activity's user record first, then goes home with index 0; does nothing outside a
     * CtripBaseActivity.
     */
    public void goHome(int showMoreBtnIndex) {
        if (getActivity() != null && (getActivity() instanceof CtripBaseActivity)) {
            ((CtripBaseActivity) getActivity()).saveUserRecord();
            ((CtripBaseActivity) getActivity()).goHome(0);
        }
    }

    public void logTrace(String key, Object value) {
        logTrace(key, value, getUBTOptionsMap());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A host that is not a CtripBaseActivity fails the cast, which is only logged, leaving
            // mCtripBaseActivity null.
            this.mCtripBaseActivity = (CtripBaseActivity) getActivity();
        } catch (Exception e) {
            LogUtil.e("not instance of CtripBaseActivity*****" + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager sees the result first; default fragment handling runs only when it reports
        // false.
        if (!CtripActivityResultManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page code and view data are resolved before super.onCreate; the pageview id and
        // UI-watch registration come after it.
        String code = generatePageCode();
        if (!TextUtils.isEmpty(code)) {
            this.PageCode = code;
        }
        if (getArguments() != null) {
            if (getArguments().getParcelable("CtripBaseExchangeModel") != null) {
                CtripPageExchangeModel sendModel = (CtripPageExchangeModel) getArguments().getParcelable("CtripBaseExchangeModel");
                if (sendModel != null) {
                    this.mBaseExchangeModel = sendModel;
                    LogUtil.e("CtripBaseFragment onCreate" + this.mBaseExchangeModel.key + this.mBaseExchangeModel.getViewData());
                    // View data carried in the model wins; otherwise it is built from the key.
                    if (sendModel.getViewData() != null) {
                        this.mViewData = sendModel.getViewData();
                    } else {
                        String key = sendModel.key;
                        if (!StringUtil.emptyOrNull(key)) {
                            // For a key like "list#com.example.ListCacheBean", the text after the
                            // first '#' is loaded as a class and created with its no-arg
                            // constructor, but only if it extends CacheBean. The model is given
                            // mViewData either way, and load failures are printed and leave
                            // mViewData null.
                            if (key.indexOf("#") >= 0) {
                                try {
                                    Class cls = CacheBean.class;
                                    Class loadClass = Class.forName(key.substring(key.indexOf("#") + 1));
                                    if (cls.isAssignableFrom(loadClass)) {
                                        this.mViewData = (CacheBean) loadClass.newInstance();
                                    }
                                    sendModel.setViewData(this.mViewData);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (java.lang.InstantiationException e2) {
                                    e2.printStackTrace();
                                } catch (IllegalAccessException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // The business model is rebuilt from its builder, and its extra bundle becomes
            // mExtraData.
            if (getArguments().getParcelable("CtripBussinessExchangeModel") != null) {
                CtripBussinessExchangeModel.BussinessSendModelBuilder sendBussinessModel = (CtripBussinessExchangeModel.BussinessSendModelBuilder) getArguments().getParcelable("CtripBussinessExchangeModel");
                if (sendBussinessModel != null) {
                    this.mCtripBussinessExchangeModel = sendBussinessModel.create();
                    if (this.mCtripBussinessExchangeModel != null) {
                        this.mExtraData = this.mCtripBussinessExchangeModel.getExtraBundle();
                    }
                }
            }
        }
        // Saved state holding non-null view data replaces what the arguments gave, because
        // onSaveInstanceState stores the latest mViewData under the same key.
        if (savedInstanceState != null) {
            CtripPageExchangeModel savedModel = (CtripPageExchangeModel) savedInstanceState.getParcelable("CtripBaseExchangeModel");
            if (savedModel != null && savedModel.getViewData() != null) {
                this.mViewData = savedModel.getViewData();
            }
        }
        super.onCreate(savedInstanceState);
        // Each creation gets a new pageview id, which every later log call uses.
        this.pageviewIdentify = BaseUIConfig.getBaseUILogConfig().createPageviewIdentify();
        CTUIWatch.getInstance().onHostCreated(getActivity(), this, getClass().getName(), true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CTUIWatch.getInstance().onHostDestory(getActivity(), this, getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtil.endPageView();
            Map<String, Object> pageInfo = new HashMap();
            pageInfo.put("Description", PageDescription);
            BaseUIConfig.getBaseUILogConfig().logPage(this.PageCode, pageInfo, getUBTOptionsMap());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.disableAutoEndPage) {
            LogUtil.endPageView();
        }
        // onPause always calls onSaveUserRecord, regardless of bIsUserRecordSaved.
        try {
            onSaveUserRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Map<String, String> pageMap;
        Tick.start("BaseFragment_onResume");
        // Hidden fragments are not logged here; onHiddenChanged logs them when they are shown.
        if (!isHidden()) {
            actionLogPage();
        }
        this.bIsUserRecordSaved = false;
        // Two Tick starts are matched by two ends, wrapping the base work and super.onResume.
        Tick.start("Fragment_onResume");
        super.onResume();
        Tick.end();
        Tick.end();
        WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry(getActivity());
        UBTMobileAgent mobileAgent = UBTMobileAgent.getInstance();
        pageMap = mobileAgent.getCurrentPage();
        // Tags the UI watch entry with the page id UBT holds as current, if it has one.
        if (pageMap != null && !TextUtils.isEmpty((CharSequence) pageMap.get("page"))) {
            watchEntry.setPageId(pageMap.get("page"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only mViewData is saved; onCreate reads it back under the same key.
        if (outState != null) {
            CtripPageExchangeModel exchangeModel = new CtripPageExchangeModel();
            exchangeModel.setViewData(this.mViewData);
            outState.putParcelable("CtripBaseExchangeModel", exchangeModel);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook for subclasses; the base returns whether the activity-driven save has already run.
     */
    public boolean onSaveUserRecord() {
        return this.bIsUserRecordSaved;
    }

    @Override
    public void onStop() {
        super.onStop();
        CTUIWatch.getInstance().onHostStop(getActivity(), this, getClass().getName());
    }

    public void saveUserRecordFromActivity() {
        // Marks the save done even if it throws, so later calls before the next resume do nothing.
        if (!this.bIsUserRecordSaved) {
            try {
                onSaveUserRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.bIsUserRecordSaved = true;
        }
    }

    public CtripBaseDialogFragmentV2 showDialogFragment(CtripDialogExchangeModel dialogExchangeModel) {
        return CtripDialogManager.showDialogFragment(getFragmentManager(), dialogExchangeModel, this, getActivity());
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        // The stack's window animation is applied after the launch.
        overrideWindowAnim(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overrideWindowAnim(intent);
    }

    public void logTrace(String key, Object value, Map<String, String> extraTag) {
        // A null tag map falls back to the pageview-id map.
        if (extraTag == null) {
            extraTag = getUBTOptionsMap();
        }
        BaseUIConfig.getBaseUILogConfig().logTrace(key, value, extraTag);
    }

    @Override
    public boolean enableAutoUIWatch() {
        return true;
    }

    /**
     * Subclass hook; an empty result keeps the current PageCode.
     */
    protected String generatePageCode() {
        return "";
    }

    /**
     * Subclass hook for extra page-log fields; null by default.
     */
    protected Map<String, Object> generatePageInfo() {
        return null;
    }

    /**
     * The base returns false for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

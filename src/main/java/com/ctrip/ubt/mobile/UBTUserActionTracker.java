/*
 * Records each user touch on an activity. The after hook receives every dispatched MotionEvent: it
 * stores the ACTION_DOWN point, and on ACTION_UP it hands the decor view, a copy of the event and
 * the start/end coordinates to an AsyncTask. The task labels the gesture as Click, EdgeDrag or
 * Scroll. For clicks it also searches the view tree for the touched view and builds an XPath-like
 * path from class names, sibling indices, custom labels, titles and dip coordinates. It then sends
 * an "action" event with the path, page and gesture data, saves a flow entry, stamps the sensor
 * click time and forwards the path and clicked view class to the business manager. The touch
 * fields are instance state shared across calls to after, so a DOWN must come before its UP for
 * the start point to be correct.
 */
package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.fx.ubt.missile.client.MethodWrapper;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.FlowInfo;
import com.ctrip.ubt.mobile.common.IRecordCaseListener;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.metric.worm.SensorCheck;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 记载用户操作动作日志
 */
public class UBTUserActionTracker implements MethodWrapper {
    private static final String tag = "UBTUserActionTracker";
    /**
     * 定义用户事件追踪的view层级最高范围
     */
    public static final String userActionPrefixPath = "//APP_ANDROID_VIEW/PhoneWindow";
    /**
     * Maximum length of custom labels and titles; longer strings are cut to their first 60
     * characters, so a 75-character tag keeps only characters 0 to 59.
     */
    private static final int tagKeyValueLength = 60;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. They persist between calls, so an UP without
     * a DOWN on this instance pairs with an older start point, or with 0,0 if no DOWN has arrived
     * yet.
     */
    private float startTouchX = 0;
    private float startTouchY = 0;
    private float touchX = 0;
    private float touchY = 0;

    /**
     * Wall-clock time in ms of the last forwarded UP, used to drop repeated UPs that arrive within
     * 5 ms.
     */
    private long latestTS = 0;

    /**
     * Expects instance to be an Activity and args[0] to be the MotionEvent. A cast failure or a
     * missing argument is caught by the outer Throwable handler and only logged.
     */
    @Override
    public void after(Map<String, Object> map, Object retVal, Object instance, Object... args) {
        try {
            final Activity activity = (Activity) instance;

            WeakReference<Activity> curActReference = new WeakReference<Activity>((Activity)instance);
            if (null == activity || null == curActReference.get()) {
                LogCatUtil.d(tag, "Activity is null, so break.");
                return;
            }

            final MotionEvent rawMotionEvent = (MotionEvent) args[0];
            // A copy is taken because the task reads the event later on another thread, after the
            // framework may have reused the original.
            final MotionEvent motionEvent = MotionEvent.obtain(rawMotionEvent);

            int eventAction = motionEvent.getActionMasked();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN: {
                    //保存初始点
                    startTouchX = Float.valueOf(motionEvent.getRawX());
                    startTouchY = Float.valueOf(motionEvent.getRawY());
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // 避免activity中dispatchTouchEvent方法遍历子视图时会多次调用到相同的ACT_UP事件。
                    touchX = Float.valueOf(motionEvent.getRawX());
                    touchY = Float.valueOf(motionEvent.getRawY());
                    // Example: an UP forwarded at t=1000 sets latestTS to about 1000, so a second
                    // UP at 1003 is skipped (3 < 5) while one at 1005 is processed. latestTS is
                    // set only after the task has been scheduled.
                    if (System.currentTimeMillis() - latestTS >= 5L) {
                        // Order is startX, startY, endX, endY; addV2ActionTrackerData and
                        // doInBackground read indexes 0 to 3 in that order.
                        float[] touchArray = new float[]{startTouchX, startTouchY, touchX, touchY};
                        ubtUserActionTracker(activity.getWindow().getDecorView(), motionEvent, touchArray);
                        latestTS = System.currentTimeMillis();
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(tag,e.getLocalizedMessage(), e);
        }
    }

    @Override
    public Map<String, Object> before(Object instance, Object... args) {
        LogCatUtil.i(tag, "invoke before method.");
        return null;
    }

    /**
     * Creates a new task for every UP, because an AsyncTask instance can be executed only once;
     * scheduling errors are logged and not rethrown.
     */
    public void ubtUserActionTracker(View decorView, MotionEvent motionEvent, float[] touchArray) {
        try {
            TrackerTask task = new TrackerTask();
            TrackerModle modle = new TrackerModle(decorView, motionEvent, touchArray);
            // 启动AsyncTask执行数据采集
            TaskUtils.executeAsyncTask(task, new TrackerModle[]{modle});
        } catch (Throwable e) {
            LogCatUtil.e(tag, SystemUtil.getStackTrace(e));
        }
    }

    /**
     * One node of the clicked-view path. viewIndex is 1 plus the child's position when its parent
     * has more than one child, and 0 otherwise; the path, title and label are filled only on the
     * result returned by getClickXPath.
     */
    private static class ViewInfo {
        public String viewPath = "";
        public String viewTitle = "";
        public String viewcustomLabel = "";
        public View view;
        public int viewIndex;

        public ViewInfo(View v, int i) {
            view = v;
            viewIndex = i;
        }

        public ViewInfo(View v, int i, String path) {
            view = v;
            viewIndex = i;
            viewPath = path;
        }
    }

    /**
     * Carries the decor view, the copied event and the touch array from the UI thread into
     * doInBackground.
     */
    private static class TrackerModle {
        private MotionEvent event;
        private View view;
        private float[] touchArray;

        public MotionEvent getMotionEvent() {
            return event;
        }

        public float[] getTouchArray() {
            return touchArray;
        }

        public View getView() {
            return view;
        }

        private TrackerModle(View decorView, MotionEvent motionEvent, float[] touchs) {
            this.view = decorView;
            this.event = motionEvent;
            this.touchArray = touchs;
        }
    }

    private static class TrackerTask extends AsyncTask<TrackerModle, Void, Boolean> {

        /**
         * Labels the gesture from the touch array. Movement under 5 px on both axes is Click;
         * otherwise a start x within 25 px of either screen edge is EdgeDrag; anything else is
         * Scroll. Example: (100,200)→(103,202) gives Click, and (10,300)→(200,300) gives EdgeDrag.
         * A null map or an array shorter than 4 returns the map unchanged.
         */
        private Map<String, Object> addV2ActionTrackerData(Map<String, Object> map, float[] touchArray) {
            if (null != map && null != touchArray && touchArray.length >= 4) {
                try {
                    String action = "";
                    // 判断为Click
                    if ((Math.abs(touchArray[2] - touchArray[0]) < 5) && (Math.abs(touchArray[3] - touchArray[1]) < 5)) {
                        action = "Click";
                    } else if (touchArray[0] <= 25 || touchArray[0] >= SystemInfoMetric.getScreenWidth() - 25) {
                        action = "EdgeDrag";
                    } else {
                        action = "Scroll";
                    }
                    map.put("version", 2);
                    map.put("baseType", action);
                    map.put("actionType", action);
                    map.put("screenWidth", SystemInfoMetric.getScreenWidth());
                    map.put("touchBeginX", touchArray[0]);
                    map.put("touchBeginY", touchArray[1]);
                    map.put("touchEndX", touchArray[2]);
                    map.put("touchEndY", touchArray[3]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return map;
        }

        /**
         * Breadth-first walk from the decor view; removing from the front makes the list a FIFO
         * queue. It returns the parent of the first view whose id is android.R.id.content, or null
         * if no such view exists.
         */
        private View filterUnuseView(final View decorView) {
            List<View> subViews = new ArrayList<>();
            subViews.add(decorView);

            while (!subViews.isEmpty()) {
                View v = subViews.remove(0);
                if (v instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) v;
                    for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
                        View view = viewGroup.getChildAt(i);
                        if (view.getId() == android.R.id.content) {
                            return (View) view.getParent();
                        } else {
                            subViews.add(view);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * React Native classes, matched by package prefix, read the RN tag key; all other views
         * read the native key. A key id of 0 or a missing tag yields "". The tag is converted with
         * String.valueOf and trimmed to 60 characters.
         */
        private String getClickViewCustomTag(View currentView){
            String clickTag = "";

            if (currentView == null) return clickTag;

            // react native view
            if(null != currentView && currentView.getClass().getName().startsWith("com.facebook.react")){
                int actionKeyID = UBTInitiator.getInstance().getUBTActionTagKeyIdRN();
                if(0 != actionKeyID && null != currentView.getTag(actionKeyID)){
                    clickTag = String.valueOf(currentView.getTag(actionKeyID));
                    if(null != clickTag && clickTag.length() > 0 && clickTag.length()> tagKeyValueLength){
                        clickTag = clickTag.substring(0, tagKeyValueLength);
                    }
                }
            }
            else{
                int actionKeyID = UBTInitiator.getInstance().getUBTActionTagKeyId();
                if(0 != actionKeyID && null != currentView.getTag(actionKeyID)){
                    clickTag = String.valueOf(currentView.getTag(actionKeyID));
                    if(null != clickTag && clickTag.length() > 0 && clickTag.length()> tagKeyValueLength){
                        clickTag = clickTag.substring(0, tagKeyValueLength);
                    }
                }
            }

            return clickTag;
        }

        /**
         * When the event is not ACTION_UP, or when the touch misses the root view, it returns an
         * info holding only the prefix path and a null view.
         */
        private ViewInfo getClickXPath(final View v, final MotionEvent event) {
            StringBuilder targetPath = new StringBuilder();
            targetPath.append(UBTUserActionTracker.userActionPrefixPath);
            ViewInfo info = new ViewInfo(null, 0, targetPath.toString());
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final int xOnScreen = (int) event.getRawX();
                    final int yOnScreen = (int) event.getRawY();
                    View view = filterUnuseView(v);

                    if (null == view) {
                        LogCatUtil.e(tag, "Can't find the content view, so using decorView instead!");
                        view = v;
                    }

                    // "/DecorView" is added only when the search starts below the decor view; when
                    // it starts at the decor view, that view's own class name heads the stack
                    // instead.
                    if (view != v) {
                        targetPath.append("/DecorView");
                    }
                    final Stack<ViewInfo> leafViewList =
                            searchClickView(view, event,
                                    new Stack<ViewInfo>(), 0);

                    if (null != leafViewList) {
                        // The top of the stack is the deepest node the search kept, which may not
                        // be clickable if no descendant matched.
                        View currentView = leafViewList.peek().view;

                        targetPath.append(stackViewInfoToString(leafViewList));
                        info.view = currentView;
                        info.viewTitle = getViewTitle(currentView);
                        info.viewcustomLabel = getClickViewCustomTag(currentView);


                        if (null != currentView) {
                            if(event.getAction() == MotionEvent.ACTION_UP) {
                                // rx/ry are offsets inside the clicked view. Example: a touch at
                                // x=500 px on a view whose left edge is 420 px gives rx=80 px,
                                // which is then converted to dip like the other values.
                                int[] screenLocation = new int[2];
                                currentView.getLocationOnScreen(screenLocation);
                                int realX = xOnScreen - screenLocation[0];
                                int realY = yOnScreen - screenLocation[1];
                                targetPath.append(StringUtil.formatToUSString("[@x=%d][@y=%d][@rx=%d][@ry=%d]",
                                        PxDipUtil.formatPxToDip(xOnScreen),
                                        PxDipUtil.formatPxToDip(yOnScreen),
                                        PxDipUtil.formatPxToDip(realX),
                                        PxDipUtil.formatPxToDip(realY)));


                                // 如果有录制监听器则获取现场
                                IRecordCaseListener listener = RecordCaseManager.getInstance().getRecordCaseListener();
                                // The recorder receives the view and the full path, including
                                // coordinates, before that path is stored in info.
                                if (listener != null) {
                                    listener.startNativeRecord(currentView, targetPath.toString());
                                }
                            }
                        }
                        info.viewPath =  targetPath.toString();
                    }
                }
            } catch (Throwable e) {
                LogCatUtil.e(tag, e.getMessage());
            }
            return info;
        }

        /**
         * Reads the "page" entry of the agent's current page map and returns "" when there is no
         * map.
         */
        private String getPage() {
            String page = "";
            Map<String, String> pageMap = UBTMobileAgent.getInstance().getCurrentPage();
            if (null != pageMap) {
                String pageKey = "page";
                page = pageMap.get(pageKey);
            }
            return page;
        }

        /**
         * Hit test in raw screen coordinates. It rejects INVISIBLE or GONE views, and edges count
         * as inside. Example: a view at (100,200) with width 50 contains x=150 but not x=151. Any
         * exception counts as a miss.
         */
        private boolean isInView(final View v, final MotionEvent ev) {
            try {
                if (null == v || v.getVisibility() == View.INVISIBLE || v.getVisibility() == View.GONE) {
                    return false;
                }

                float x = ev.getRawX();
                float y = ev.getRawY();

                int[] xy = new int[2];
                v.getLocationOnScreen(xy);

                int left = xy[0];
                int right = left + v.getWidth();
                if (x < left || x > right) {
                    return false;
                }

                int top = xy[1];
                int bottom = top + v.getHeight();
                if (y < top || y > bottom) {
                    return false;
                }

            } catch (Throwable e) {
                LogCatUtil.e(tag,e.getMessage());
                return false;
            }
            return true;
        }

        /**
         * Depth-first hit search that shares one stack. A view under the touch is pushed; a view
         * that is not returns null.
         */
        private Stack<ViewInfo> searchClickView(final View v,
                                                final MotionEvent event, final Stack<ViewInfo> stack,
                                                int idx) {
            if (null == v) {
                return null;
            }

            if (isInView(v, event)) {
                stack.push(new ViewInfo(v, idx));
                if (v instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) v;
                    int count = viewGroup.getChildCount();
                    idx = 0;
                    // Children are scanned from the last index down to the first, so the child
                    // drawn on top is tried first.
                    for (int i = count - 1; i >= 0; --i) {
                        View chidView = viewGroup.getChildAt(i);
                        // Example: in a parent with 3 children, the child at position 2 gets idx 3
                        // and appears as "[3]"; an only child keeps idx 0 and gets no index
                        // suffix.
                        if (count > 1) {
                            idx = viewGroup.indexOfChild(chidView) + 1;
                        }
                        Stack<ViewInfo> leafViewList = searchClickView(chidView, event, stack, idx);
                        if (leafViewList != null) {
                            final ViewInfo viewInfo = leafViewList.peek();
                            if (null != viewInfo) {
                                // Stops at the first branch whose top node is clickable, has a
                                // click listener, or is any TextView (Button and EditText
                                // included), and returns the stack with that node on top.
                                if ((viewInfo.view.hasOnClickListeners() || viewInfo.view.isClickable())
                                        // 对于TextView/Button，没有click属性，仍需要采集
                                        || (viewInfo.view instanceof TextView)) {
                                    return stack;
                                }
                                // rn view 的节点保留
                                if (!viewInfo.view.getClass().getName().startsWith("com.facebook.react")) {
                                    // 否则不满足，就把节点去掉
                                    stack.pop();
                                }
                            }
                        }
                    }
                    return stack;
                }
                return stack;
            }
            return null;
        }

        private String stackViewInfoToString(final Stack<ViewInfo> stack) {
            StringBuilder pathstr = new StringBuilder();
            if (stack != null) {
                Iterator<ViewInfo> iterator = stack.iterator();
                while (iterator.hasNext()) {
                    ViewInfo info = iterator.next();
                    pathstr.append("/");
                    pathstr.append(info.view.getClass().getSimpleName());
                    int index = info.viewIndex;
                    if (info.viewIndex != 0) {
                        pathstr.append(StringUtil.formatToUSString("[%d]", index));
                    }
                    String clickTag = getClickViewCustomTag(info.view);
                    if (!TextUtils.isEmpty(clickTag)) {
                        pathstr.append(String.format("[@customLabel=\"%s\"]", clickTag));
                    }
                    String title = getViewTitle(info.view);
                    if (!TextUtils.isEmpty(title)) {
                        pathstr.append(String.format("[@title=\"%s\"]", title));
                    }
                }
            }
            return pathstr.toString();
        }

        //获取View的title
        public String getViewTitle(final View v) {
            if (null == v) return "";

            String title = "";
            if (v instanceof EditText) {
                title = String.valueOf(((EditText) v).getHint());
            } else if (v instanceof TextView || v instanceof Button) {
                title = String.valueOf(((TextView) v).getText());
            }

            if(null != title && title.length() > 0 && title.length() > tagKeyValueLength ){
                title = title.substring(0,tagKeyValueLength);
            }

            return  title;
        }

        /**
         * Returns TRUE early when there is no parameter or when action tracking is switched off;
         * an exception during collection returns FALSE.
         */
        @Override
        protected Boolean doInBackground(TrackerModle... params) {
            Boolean ret = Boolean.TRUE;
            try {
                if (params.length < 1) {
                    // 参数不够，拒绝继续后面的采集过程
                    return true;
                }

                if (!DispatcherContext.getInstance().switchActionTrack()) {
                    return Boolean.TRUE;
                }

                View decorView = params[0].getView();
                MotionEvent motionEvent = params[0].getMotionEvent();
                float[] touchArray = params[0].getTouchArray();

                Map<String, Object> map = new HashMap<>(20);

                ViewInfo leafViewInfo = null;

                String path = "";
                // The view path is resolved only for clicks, using the same under-5 px test as
                // addV2ActionTrackerData, so scrolls and edge drags send an empty path with no
                // title or label.
                if (null != touchArray && touchArray.length >= 4 &&
                        ((Math.abs(touchArray[2] - touchArray[0]) < 5) && (Math.abs(touchArray[3] - touchArray[1]) < 5))) {
                    leafViewInfo = getClickXPath(decorView, motionEvent);
                    path = leafViewInfo.viewPath;
                }

                if (null != leafViewInfo) {
                    if (!TextUtils.isEmpty(leafViewInfo.viewTitle)) {
                        map.put("title", leafViewInfo.viewTitle);
                    }

                    if (!TextUtils.isEmpty(leafViewInfo.viewcustomLabel)) {
                        // The same custom label is sent under both customLabel and dataId.
                        map.put("customLabel", leafViewInfo.viewcustomLabel);
                        map.put("dataId", leafViewInfo.viewcustomLabel);
                    }
                }

                map.put("path", path);
                map.put("page", getPage());

                // The source is inferred from root view class names in the path: React roots give
                // "crn", H5WebView gives "hybrid", and otherwise no log_from is set.
                if (path.contains("/ReactRootView") || path.contains("/RNGestureHandlerEnabledRootView")) {
                    map.put("log_from", "crn");
                } else if (path.contains("/H5WebView")) {
                    map.put("log_from", "hybrid");
                }

                // 添加操作类型和触摸坐标
                map = addV2ActionTrackerData(map, touchArray);

                LogCatUtil.d(tag, map.toString());

                // 触摸事件自动采集的数据类型为auto
                UBTMobileAgent.getInstance().sendEvent("action", "", "auto", map);

                // The flow entry is the integer raw end point, for example "(540,1200)".
                FlowInfo.getInstance().saveFlowInfo("actionFlow", StringUtil.formatToUSString("(%s,%s)", String.valueOf((int)motionEvent.getRawX()), String.valueOf((int)motionEvent.getRawY())));

                // sensor action tracker ts
                SensorCheck.getInstance().setClickActionTs(System.currentTimeMillis());

                // trigger click action data
                HashMap<String,String> clickMap = new HashMap<>();
                clickMap.put("path", path);
                // clickView is "" when the touch was not a click or no view was found.
                clickMap.put("clickView",leafViewInfo != null && leafViewInfo.view!= null? leafViewInfo.view.getClass().getSimpleName() : "");
                UBTBusinessManager.getInstance().triggerClickActionData(clickMap);

            } catch (Exception e) {
                ret = Boolean.FALSE;
                LogCatUtil.e(tag, e.getMessage(), e);
            }

            return ret;
        }
    }

}

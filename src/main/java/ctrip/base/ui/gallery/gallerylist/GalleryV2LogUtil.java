/*
 * Static helpers that build and send tracking events for the gallery list page through
 * CCLogUtil.logTrace, plus one developer trace through UBTLogUtil. Callers can start from
 * getLogBase, which puts the set's business channel under "biztype", and pass that map into the
 * show, click, back and call methods, which copy it into each event. Tab show events go out once
 * per tab, tagged with level "first" or "secondary" and the tab name.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.text.TextUtils;

import ctrip.base.commoncomponent.util.CCLogUtil;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabItemModel;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryV2LogUtil {
    /**
     * Returns null when setInfo is null or its page id is empty, so callers never receive an empty
     * string.
     */
    public static String getPageCode(GalleryV2SetInfo setInfo){
        if(setInfo != null && !TextUtils.isEmpty(setInfo.getPageId())) {
            return setInfo.getPageId();
        }
        return null;
    }

    /**
     * Returns a new mutable map on every call; it is empty when setInfo is null.
     */
    public static Map getLogBase(GalleryV2SetInfo setInfo){
        Map<String, Object> logBase = new HashMap<>();
        if (setInfo != null) {
            logBase.put("biztype",setInfo.getBuChanel());
        }
        return logBase;
    }

    /**
     * logMap is copied in after the label keys, so any "labelLevel" or "labelName" entry in it
     * overrides them.
     */
    private static void tabItemShowLog(Map<String, Object> logMap,String level,String tabName){
        Map<String, Object> showMap = new HashMap<>();
        showMap.put("labelLevel", level);
        showMap.put("labelName", tabName);
        showMap.putAll(logMap);
        CCLogUtil.logTrace("c_platform_medialist_tab", showMap);
    }

    /**
     * A null or empty list sends no events.
     */
    public static void firstTabListShowLog(Map<String, Object> logMap,List<SlideTabItemModel> tabList){
        if (tabList == null) {return;}

        for(SlideTabItemModel item : tabList){
            tabItemShowLog(logMap,"first",item.firstTabName);
        }
    }

    public static void secondaryTabListShowLog(Map<String, Object> logMap,List<String> tabList){
        if (tabList == null) {return;}
        for(String item : tabList){
            tabItemShowLog(logMap,"secondary",item);
        }
    }

    /**
     * Uses the same keys as the show event but a different trace key; as there, logMap entries
     * override the label keys.
     */
    public static void tabClickLog(Map<String, Object> logMap,String level,String tabName){
        Map<String, Object> showMap = new HashMap<>();
        showMap.put("labelLevel", level);
        showMap.put("labelName", tabName);
        showMap.putAll(logMap);
        CCLogUtil.logTrace("o_platform_medialist_tab", showMap);
    }

    /**
     * The label is classB at level "secondary" when classB is non-empty, otherwise classA at level
     * "first".
     */
    public static void itemClickLog(Map<String, Object> logBase,GalleryV2ImageItem item){
        if (item == null) {return;}
        Map<String, Object> logMap = new HashMap<>();
        if (!TextUtils.isEmpty(item.getClassB())) {
            logMap.put("labelName",item.getClassB());
            logMap.put("labelLevel","secondary");
        } else {
            logMap.put("labelName",item.getClassA());
            logMap.put("labelLevel","first");
        }
        // The type is "pic", "video" or "VR" according to the image type; any other type, null
        // included, leaves it null.
        String type = null;
        if (item.getImageType() == GalleryV2ImageItem.GalleryImageType.TYPE_PHOTO) {
            type = "pic";
        }
        if (item.getImageType() == GalleryV2ImageItem.GalleryImageType.TYPE_VIDEO) {
            type = "video";
        }
        if (item.getImageType() == GalleryV2ImageItem.GalleryImageType.TYPE_VR) {
            type = "VR";
        }
        logMap.put("type",type);
        // Base entries are added last, so a base key with the same name overrides the label or
        // type set above.
        logMap.putAll(logBase);
        CCLogUtil.logTrace("c_platform_medialist_action", logMap);
    }

    public static void backClickLog(Map<String, Object> logMap){
        CCLogUtil.logTrace("c_platform_medialist_back", logMap);
    }

    public static void callLog(Map<String, Object> logMap){
        CCLogUtil.logTrace("o_platform_medialist_call", logMap);
    }

    /**
     * Message, cause, class and stack trace are collected only for a non-null exception;
     * from_function is always recorded, so a null exception still produces an event.
     */
    public static void logStartError(Exception e,String fromFunction){
        Map<String, Object> logMap = new HashMap<>();
        if (e != null) {
            logMap.put("e_Message",e.getMessage());
            logMap.put("e_Cause",e.getCause());
            logMap.put("e_Class",e.getClass());
            logMap.put("e_StackTrace", ThreadUtils.getStackTraceString(e.getStackTrace()));
        }
        logMap.put("from_function",fromFunction);
        UBTLogUtil.logDevTrace("o_album_task_error", logMap);
    }
}

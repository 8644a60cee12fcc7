/*
 * Lets objects register callbacks under string tags and broadcasts a JSON payload to every
 * callback registered under a matching tag. Registrations are kept per servant object as a set of
 * MessageModel entries. Because MessageModel equality uses only the tag, a servant holds at most
 * one callback per tag. Every map access synchronizes on the map. sendMessage first collects the
 * matching callbacks and then invokes them on the caller's thread while still holding that lock,
 * so other threads that register or send wait until the callbacks return.
 */
package ctrip.android.basebusiness.eventbus;

import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 事件中心，按标签注册回调并分发消息
 */
public class CtripEventCenter {
    private static CtripEventCenter mCtripMessageCenter;
    /**
     * Keys are compared with the servant's own equals and hashCode, and each servant stays
     * referenced until unregister or unregisterAll removes it.
     */
    private final HashMap<Object, HashSet<MessageModel>> mContinerMap;

    private CtripEventCenter() {
        mContinerMap = new HashMap<Object, HashSet<MessageModel>>();
    }

    public static CtripEventCenter getInstance() {
        if (mCtripMessageCenter == null) {
            mCtripMessageCenter = new CtripEventCenter();
        }

        return mCtripMessageCenter;
    }

    public boolean register(final Object servant, String tagName, OnInvokeResponseCallback callback) {
        if (servant == null) {
            return false;
        }

        if (StringUtil.emptyOrNull(tagName)) {
            return false;
        }

        if (callback == null) {
            return false;
        }

        synchronized (mContinerMap) {
            HashSet<MessageModel> set = mContinerMap.get(servant);
            if (set == null) {
                set = new HashSet<MessageModel>();
            }

            MessageModel model = new MessageModel();
            model.mTagName = tagName;
            model.mResponseCallback = callback;
            // HashSet.add keeps an existing equal element, so registering a tag the servant
            // already has leaves the first callback in place.
            set.add(model);
            // The put is needed when the set was just created; for an existing set it stores the
            // same set again.
            mContinerMap.put(servant, set);
            return true;
        }
    }

    public boolean sendMessage(String tagName, JSONObject jsonValue) {
        if (StringUtil.isEmpty(tagName)) {
            return false;
        }

        synchronized (mContinerMap) {
            List<OnInvokeResponseCallback> list = null;
            // Matches from every servant are gathered first, so a tag registered by three servants
            // fires three callbacks.
            Iterator<Object> iter = mContinerMap.keySet().iterator();
            while (iter.hasNext()) {
                Object servant = iter.next();
                HashSet<MessageModel> set = mContinerMap.get(servant);
                if (set != null) {
                    Iterator<MessageModel> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        MessageModel messageModel = iterator.next();
                        if (messageModel != null && tagName.equals(messageModel.mTagName)) {
                        	if (list == null) {
                        		list = new ArrayList<OnInvokeResponseCallback>();
                        	}
                        	list.add(messageModel.mResponseCallback);
                        }
                    }
                }
            }

            if (list != null && !list.isEmpty()) {
            	Iterator<OnInvokeResponseCallback> calllbackIterator = list.iterator();
            	while (calllbackIterator.hasNext()) {
            		OnInvokeResponseCallback callback = calllbackIterator.next();
            		// Callbacks run on the caller's thread with the lock held; a callback that
            		// registers or unregisters on the same thread re-enters the lock and does not
            		// disturb this loop, since it walks the separate list.
            		callback.invokeResponseCallback(tagName, jsonValue);
            	}

            	list.clear(); 	
            }
        }

        // True means only that the tag was non-empty, even if no callback matched.
        return true;
    }

    public void unregister(Object servant, String tagName) {
        if (servant == null) {
            return;
        }

        if (StringUtil.emptyOrNull(tagName)) {
            return;
        }

        synchronized (mContinerMap) {
            if (mContinerMap.containsKey(servant)) {
                HashSet<MessageModel> set = mContinerMap.get(servant);
                if (set != null) {
                    // A probe holding only the tag is enough, because equals and hashCode ignore
                    // the callback.
                    MessageModel messageModel = new MessageModel();
                    messageModel.mTagName = tagName;
                    set.remove(messageModel);
                }

                // A servant whose last tag is removed is dropped from the map entirely.
                if (set == null || set.isEmpty()) {
                    mContinerMap.remove(servant);
                }
            }
        }
    }

    public void unregisterAll(Object servant) {
        if (servant == null) {
            return;
        }

        synchronized (mContinerMap) {
            mContinerMap.remove(servant);
        }
    }

    private static class MessageModel {
        public String mTagName;
        public OnInvokeResponseCallback mResponseCallback;

        @Override
        public boolean equals(Object o) {
            if (o instanceof MessageModel) {
                if (mTagName != null && mTagName.equals(((MessageModel) o).mTagName)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            // register rejects empty tags, so stored models always have a tag; the identity
            // fallback only affects models built without one.
            if (mTagName == null) {
                return super.hashCode();
            }

            return mTagName.hashCode();
        }
    }

    public static interface OnInvokeResponseCallback {
        public void invokeResponseCallback(String tagName, JSONObject responseValue);
    }
}

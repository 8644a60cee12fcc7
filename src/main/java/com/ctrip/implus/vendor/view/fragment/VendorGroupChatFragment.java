/*
 * Builds VendorGroupChatFragment instances whose arguments Bundle describes which group chat to
 * open. Each factory stores an integer PARAM_TYPE from 1 to 5 that names the case, followed by the
 * string or Parcelable entries that case uses. The literal key strings and type numbers are the
 * only link to the code that reads them, so changing one here breaks that link. Use these
 * factories rather than the constructor so the arguments are set before the fragment is attached.
 */
package com.ctrip.implus.vendor.view.fragment;

import android.os.Bundle;

import com.ctrip.implus.kit.view.fragment.GroupChatFragment;
import com.ctrip.implus.lib.model.Conversation;

public class VendorGroupChatFragment extends GroupChatFragment{

    /**
     * Type 1 carries a whole Conversation as a Parcelable under the CONVERSATION key.
     */
    public static VendorGroupChatFragment newInstance(Conversation conversation) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 1);
        bundle.putParcelable("CONVERSATION", conversation);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 2 carries only an id, stored under the PARTNER_ID key even though the parameter is a
     * conversation id.
     */
    public static VendorGroupChatFragment newInstance(String conversationId) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 2);
        bundle.putString("PARTNER_ID", conversationId);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 3 stores ten strings as given, nulls included; appOrderId goes under orderNo and
     * extendMessage under extParams, so several keys differ from the parameter names.
     */
    public static VendorGroupChatFragment newInstanceB2C(String vendorRefId, String customerUid, String sessionId, String serviceType, String threadId, String groupId, String helloScript, String role, String appOrderId, String extendMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 3);
        bundle.putString("vendorRefId", vendorRefId);
        bundle.putString("customerUid", customerUid);
        bundle.putString("sessionId", sessionId);
        bundle.putString("serviceType", serviceType);
        bundle.putString("threadId", threadId);
        bundle.putString("groupId", groupId);
        bundle.putString("helloScript", helloScript);
        bundle.putString("role", role);
        bundle.putString("orderNo", appOrderId);
        bundle.putString("extParams", extendMessage);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 4 shares vendorRefId, serviceType, threadId, orderNo and extParams with type 3 and adds
     * groupTitle and pageCode, with no customer, session, group id, greeting or role.
     */
    public static VendorGroupChatFragment newInstanceB2O(String vendorRefId, String serviceType, String threadId, String appOrderId, String groupTitle, String pageCode, String extendMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 4);
        bundle.putString("vendorRefId", vendorRefId);
        bundle.putString("groupTitle", groupTitle);
        bundle.putString("serviceType", serviceType);
        bundle.putString("threadId", threadId);
        bundle.putString("orderNo", appOrderId);
        bundle.putString("pageCode", pageCode);
        bundle.putString("extParams", extendMessage);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 5 matches type 4 except that role takes the place of orderNo.
     */
    public static VendorGroupChatFragment newInstanceB2B(String vendorRefId, String serviceType, String threadId, String role, String groupTitle, String pageCode, String extendMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 5);
        bundle.putString("vendorRefId", vendorRefId);
        bundle.putString("groupTitle", groupTitle);
        bundle.putString("serviceType", serviceType);
        bundle.putString("threadId", threadId);
        bundle.putString("role", role);
        bundle.putString("pageCode", pageCode);
        bundle.putString("extParams", extendMessage);
        VendorGroupChatFragment fragment = new VendorGroupChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}

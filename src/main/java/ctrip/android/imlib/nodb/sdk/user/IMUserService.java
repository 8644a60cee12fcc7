package ctrip.android.imlib.nodb.sdk.user;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.db.entity.UserInfo;
import ctrip.android.imlib.nodb.sdk.listener.IMContactInfoListener;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;

/**
 * Ctrip User Service
 *
 */
public interface IMUserService {

    /**
     * Query current user Info
     *
     * @return Current IM User Info
     */
    IMUserInfo userInfo(String data);

    /**
     * Update current user info
     */
    void updateUserInfo(IMUserInfo user,boolean isCancel, IMResultCallBack<IMUserInfo> callBack);

    /**
     * Fetch new data for specified IM Users
     *
     * @param userIds   to be updated User Ids
     */
    void fetchUserInfos(String userIds, IMResultCallBack<IMUserInfo> callBack);

    /**
     * add listener when IM Contact Info updated
     */
    void addContactInfoListener(IMContactInfoListener listener, String tab);

    /**
     * remove listener when IM Contact Info updated
     */
    void removeContactInfoListener(IMContactInfoListener listener, String tab);

    /**
     * fetch new data from server for specified ImContactInfo
     *
     * @param contactIds User Ids
     */
    void fetchContactsInfo(final String contactIds, final IMResultCallBack<UserInfo> callBack);

    /**
     * notify server to update specified avatar and nickName
     */
    void updateContactsInfo(String uid, String memoName, String memoNote, IMResultCallBack<Object> callBack);

    /**
     * notify server to mute contact
     */
    void muteUser(String contactId, boolean mute, IMResultCallBack callBack);
}

/*
 * Manages user and contact data for the IM layer. Network methods post parameters to a URL from
 * IMUrlConfig through IMHttpClientManager, parse the JSON reply, write the result into the
 * user-info and conversation stores, and answer through an IMResultCallBack. Contact changes go
 * out as IMContactInfoEvent posts on the default EventBus; onEvent receives them and forwards them
 * to listeners held in a static map keyed by string. doOnStart must run before events are
 * delivered, since it registers with EventBus and creates a fresh listener map; reset unregisters
 * and empties that map. userInfo reads local data only and builds a fallback record when none is
 * stored.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.UserInfo;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.event.IMContactInfoEvent;
import ctrip.android.imlib.nodb.sdk.listener.IMContactInfoListener;
import ctrip.android.imlib.nodb.sdk.login.IMLoginInfo;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMUserInfo;
import ctrip.android.imlib.nodb.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.nodb.sdk.user.IMUserService;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class IMUserManager  extends IMManager implements IMUserService{

    private IMLogger logger = IMLogger.getLogger(IMUserManager.class);
    /**
     * Listeners keyed by the key given to addContactInfoListener, with "default_key" used for
     * empty keys. Being static, it is shared across every instance, and adding a second listener
     * under an existing key replaces the first.
     */
    private static Map<String,IMContactInfoListener> imContactInfoListenerMap;
    /**
     * Eagerly created single instance that instance() returns.
     */
    private static IMUserManager inst = new IMUserManager();

    public static IMUserManager instance() {
        return inst;
    }

    /**
     * Creates the map lazily so that adding works before doOnStart, but doOnStart later replaces
     * the map, so listeners added before it are lost; register after start.
     */
    @Override
    public void addContactInfoListener(IMContactInfoListener listener, String key) {
        if(listener == null) return;
        if (TextUtils.isEmpty(key)) {
            key = "default_key";
        }
        if (imContactInfoListenerMap == null) {
            imContactInfoListenerMap = new HashMap<String,IMContactInfoListener>();
        }
        imContactInfoListenerMap.put(key,listener);
    }

    /**
     * The isRegistered guard is needed because EventBus throws when the same subscriber registers
     * twice, which would happen if start runs again without reset.
     */
    @Override
    public void doOnStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imContactInfoListenerMap = new HashMap<String,IMContactInfoListener>();
    }

    /**
     * Posts uid to the contact URL with a timeout argument of 30000. On SUCCESS with a "contacts"
     * object, it builds a ContactInfo from that object and attaches it to the stored UserInfo, or
     * to a new one seeded from the contact's uid, nick and avatar. It saves the record and returns
     * it. A successful reply with no "contacts" object, or any failed or null reply, yields FAILED
     * with the transport exception.
     */
    @Override
    public void fetchContactsInfo(String uid, final IMResultCallBack<UserInfo> callBack) {
        String url = IMUrlConfig.getContactUrl();
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);

        IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                if(errorCode == ErrorCode.SUCCESS && jsonObject != null) {
                    JSONObject contactInfoJson = jsonObject.optJSONObject("contacts");
                    if(contactInfoJson == null) {
                        if(callBack != null) {
                            callBack.onResult(ErrorCode.FAILED,null,e);
                        }
                        return;
                    }
                    // The lookup uses the requested uid, while a newly built UserInfo takes its ID
                    // from the reply's "uid" field, so the two can differ if the server answers
                    // with another ID.
                    UserInfo mUserInfo = CTChatUserInfoDbStore.instance().userInfoForID(uid);
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setContactId(contactInfoJson.optString("uid"));
                    contactInfo.setNickName(contactInfoJson.optString("nickName"));
                    contactInfo.setAvatar(contactInfoJson.optString("avatar"));
                    contactInfo.setMemoName(contactInfoJson.optString("memoName"));
                    contactInfo.setMemoNote(contactInfoJson.optString("memoNote"));
                    contactInfo.setGender(contactInfoJson.optString("gender"));
                    contactInfo.setOrig(contactInfoJson.optString("orig"));
                    // Location comes only from socialInfo.residenceCity. When socialInfo is
                    // absent, the location is left unset rather than cleared.
                    JSONObject socialInfo = contactInfoJson.optJSONObject("socialInfo");
                    if(socialInfo != null) {
                        contactInfo.setLocation(socialInfo.optString("residenceCity",""));
                    }
                    JSONArray jsonArray = contactInfoJson.optJSONArray("tags");
                    if(jsonArray != null) {
                        // Tags are stored as the raw JSON array text, for example ["a","b"], not
                        // parsed into a list.
                        contactInfo.setTags(jsonArray.toString());
                    }
                    if(mUserInfo == null) {
                        mUserInfo = new UserInfo();
                        mUserInfo.setAvatar(contactInfo.getAvatar());
                        mUserInfo.setUserID(contactInfo.getContactId());
                        mUserInfo.setNickName(contactInfo.getNickName());
                    }
                    // The contact info is replaced on every fetch, including on an existing
                    // record, while that record's own nick and avatar stay untouched.
                    mUserInfo.setContactInfo(contactInfo);
                    CTChatUserInfoDbStore.instance().insertUserInfo(mUserInfo);
                    if(callBack != null) {
                        callBack.onResult(ErrorCode.SUCCESS,mUserInfo,null);
                    }
                } else {
                    if(callBack != null) {
                        callBack.onResult(ErrorCode.FAILED,null,e);
                    }
                }
            }
        }, 30000);
    }

    /**
     * Answers up to twice. The first answer comes at once with the local userInfo(userId), which
     * may be null before login. The second comes after requestPartnerInfo has refreshed the
     * stores; userInfo is read again so the answer carries the server's nick and avatar. The
     * second answer is SUCCESS whenever a local record can be built, even if the network call
     * failed, because requestPartnerInfo calls back on its failure paths too.
     */
    @Override
    public void fetchUserInfos(final String userId, final IMResultCallBack<IMUserInfo> resultCallBack) {
        // An empty ID gets EXCEPTION, and no request is sent.
        if(TextUtils.isEmpty(userId)) {
            if(resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION,null,null);
                return;
            }
            return ;
        }
        IMUserInfo mUserInfo = userInfo(userId);
        if(resultCallBack != null) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS,mUserInfo,null);
        }
        IMUserManager.requestPartnerInfo("chat", userId, new IMResultCallBack<Object>() {
            @Override
            public void onResult(ErrorCode errorCode, Object o, Exception e) {
                IMUserInfo mUserInfo = userInfo(userId);
                if(mUserInfo != null) {
                    if(resultCallBack != null) {
                        resultCallBack.onResult(ErrorCode.SUCCESS,mUserInfo,null);
                    }
                } else {
                    if(resultCallBack != null) {
                        resultCallBack.onResult(ErrorCode.FAILED,null,null);
                    }
                }
            }
        });
    }

    /**
     * Sends the mute to the server through IMConversationManager with type "chat". Only after that
     * succeeds does it store the block flag locally, report SUCCESS, and fire a conversation
     * change event, in that order. On failure nothing local changes.
     */
    @Override
    public void muteUser(final String userId, final boolean isMute, final IMResultCallBack resultCallBack) {
        if(TextUtils.isEmpty(userId)) {
            if(resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION,null,null);
                return;
            }
            return ;
        }
        IMConversationManager.instance().muteConversation(userId, "chat", isMute, new IMResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object o, Exception e) {
                if(errorCode == ErrorCode.SUCCESS) {
                    CTChatConversationDbStore.instance().updateBlockForConversationId(userId,isMute);
                    if(resultCallBack != null) {
                        resultCallBack.onResult(ErrorCode.SUCCESS,null,null);
                    }
                    // Re-reads the conversation and sets the block flag on the returned object
                    // again, so that listeners of the change event see the new mute state.
                    IMConversation imConversation = CTChatConversationDbStore.instance().conversationInfo(userId,true);
                    imConversation.setIsBlock(isMute);
                    ArrayList<IMConversation> conversationArrayList = new ArrayList<IMConversation>();
                    conversationArrayList.add(imConversation);
                    IMConversationManager.instance().triggerConversationChangeEvent(conversationArrayList);
                } else {
                    if(resultCallBack != null) {
                        resultCallBack.onResult(ErrorCode.FAILED,null,e);
                    }
                }

            }
        });
    }

    /**
     * Posts type and partnerJid to the user-info URL. It returns without calling back when appId
     * is null or partnerJid is empty. On a successful reply it copies a non-empty avatar and name
     * into the existing conversation and the stored user record, or into a new IMUserInfo that it
     * creates and saves. The callback gets SUCCESS with the conversation only when one existed;
     * otherwise it gets FAILED, even though the user record was still written.
     */
    private static void requestPartnerInfo(String appId, final String partnerJid, final
    IMResultCallBack<Object> callBack) {
        if (appId == null || TextUtils.isEmpty(partnerJid)) {
            return;
        }
        String requestUrl = IMUrlConfig.getUserInfoUrl();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", appId);
        params.put("partnerJid", partnerJid);

        IMHttpClientManager.instance().asyncPostRequest(requestUrl, params, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                if(errorCode == ErrorCode.SUCCESS && jsonObject != null) {
                    String partnerAvatar = jsonObject.optString("avatar","");
                    String partnerNick = jsonObject.optString("name","");
                    // A missing isBlock defaults to true, so a reply without the field marks an
                    // existing conversation as blocked.
                    boolean isBlock = jsonObject.optBoolean("isBlock",true);
                    IMConversation imConversation = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                    if(imConversation != null) {
                        // The optString default is "", and the isEmpty checks ensure that a reply
                        // lacking avatar or name never blanks out values already stored.
                        if (!TextUtils.isEmpty(partnerAvatar)) {
                            imConversation.setAvatarUrl(partnerAvatar);
                        }
                        if (!TextUtils.isEmpty(partnerNick)) {
                            imConversation.setTitle(partnerNick);
                        }
                        imConversation.setIsBlock(isBlock);

                        CTChatConversationDbStore.instance().insertConversation(imConversation);
                    }
                    IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(partnerJid);
                    if(userInfo == null) {
                       userInfo = new IMUserInfo();
                        userInfo.setUserID(partnerJid);
                    }
                    if (!TextUtils.isEmpty(partnerNick)) {
                        userInfo.setNick(partnerNick);
                    }
                    if (!TextUtils.isEmpty(partnerAvatar)) {
                        userInfo.setPortraitUrl(partnerAvatar);
                    }
                    CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);

                    if (imConversation != null) {

                        if(callBack != null) {
                            callBack.onResult(ErrorCode.SUCCESS,imConversation,new MessageBuilderException("requestPartnerInfo-Success-"));
                        }

                    } else {
                        if(callBack != null) {
                            callBack.onResult(ErrorCode.FAILED,null,new MessageBuilderException("requestPartnerInfo-onFailure-"));
                        }
                    }
                } else {
                    if(callBack != null) {
                        callBack.onResult(ErrorCode.FAILED,null,e);
                    }
                }
            }
        },30000);


    }

    /**
     * Routes a CONTACT_INFO_UPDATE to up to three listeners: the one under the contact's ID, the
     * one under "default_key", and the one under "chat_list_key". The ID is taken only when the
     * event carries exactly one contact. With two contacts the ID stays "", which never matches,
     * because addContactInfoListener turns empty keys into "default_key". Those two contacts
     * therefore reach only the default and chat-list listeners.
     */
    @Subscribe
    public void onEvent(IMContactInfoEvent imContactInfoEvent) {
        List<ContactInfo> contactInfoList = imContactInfoEvent.getContactInfoList();
        CopyOnWriteArrayList<ContactInfo> contactInfoCopyOnWriteArrayList = null;
        String contactInfoUID = "";
        // Each listener receives this copy-on-write copy rather than the event's list, so
        // iterating it is unaffected by later changes to either list.
        if(contactInfoList != null) contactInfoCopyOnWriteArrayList= new CopyOnWriteArrayList<>(contactInfoList);
        if(contactInfoCopyOnWriteArrayList.size() == 1) {
            contactInfoUID = contactInfoCopyOnWriteArrayList.get(0).getContactId();
        }
        switch (imContactInfoEvent.getEvent()) {
            case CONTACT_INFO_UPDATE:
                if(imContactInfoListenerMap.containsKey(contactInfoUID)){
                    IMContactInfoListener imContactInfoListener = imContactInfoListenerMap.get(contactInfoUID);
                    imContactInfoListener.onContactInfoUpdate(contactInfoCopyOnWriteArrayList);
                }
                if(imContactInfoListenerMap.containsKey("default_key")){
                    IMContactInfoListener imContactInfoListener = imContactInfoListenerMap.get("default_key");
                    imContactInfoListener.onContactInfoUpdate(contactInfoCopyOnWriteArrayList);
                }
                if(imContactInfoListenerMap.containsKey("chat_list_key")){
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    IMContactInfoListener imContactInfoListener = imContactInfoListenerMap.get("chat_list_key");
                    imContactInfoListener.onContactInfoUpdate(contactInfoCopyOnWriteArrayList);
                }
                break;
        }
    }

    /**
     * Removes whatever listener is stored under the key; the listener argument is only checked for
     * null, not compared with the stored listener.
     */
    @Override
    public void removeContactInfoListener(IMContactInfoListener listener, String key) {
        if(listener == null) return;
        if (TextUtils.isEmpty(key)) {
            key = "default_key";
        }
        if (imContactInfoListenerMap != null && imContactInfoListenerMap.containsKey(key)) {
            imContactInfoListenerMap.remove(key);
        }
    }

    /**
     * Reverses doOnStart: EventBus delivery stops and the shared map is emptied. The map object is
     * kept, so listeners added after reset are kept too, though they get no events until doOnStart
     * registers again.
     */
    @Override
    public void reset() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(imContactInfoListenerMap != null) {
            imContactInfoListenerMap.clear();
        }
    }

    /**
     * Wraps one contact in an update event. Because the event carries a single contact, onEvent
     * can also route it to the listener keyed by that contact's ID. A null contact or an empty ID
     * is dropped without posting.
     */
    public void triggerContactInfoUpdateEvent(ContactInfo mcontactInfo) {
        if(mcontactInfo == null || TextUtils.isEmpty(mcontactInfo.getContactId())) return;
        List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        contactInfoList.add(mcontactInfo);
        IMContactInfoEvent imContactInfoEvent = new IMContactInfoEvent(IMContactInfoEvent.Event.CONTACT_INFO_UPDATE, contactInfoList);
        EventBus.getDefault().post(imContactInfoEvent);
        logger.d("post triggerContactInfoUpdateEvent and contactid = " + mcontactInfo.getContactId()+"，"+
                " username = " + mcontactInfo.getNickName()+"，"+" memonme = " + mcontactInfo.getMemoName());
    }

    /**
     * Sends a memo name and note for uid. On success it copies them into the stored UserInfo,
     * creating its ContactInfo if needed. It then retitles the conversation and posts a contact
     * update event before reporting SUCCESS. When no UserInfo is stored,
     * triggerContactInfoUpdateEvent gets null and posts nothing.
     */
    @Override
    public void updateContactsInfo(final String uid, final String memoName, final String memoNote, final IMResultCallBack<Object> callBack) {
        String url = IMUrlConfig.updateContactUrl();
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("memoName",memoName);
        params.put("memoNote",memoNote);

        IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                if(errorCode == ErrorCode.SUCCESS && jsonObject != null) {
                    UserInfo mUserInfo = CTChatUserInfoDbStore.instance().userInfoForID(uid);
                    if (mUserInfo != null) {
                        //update UserInfo in db
                        if (mUserInfo.getContactInfo() == null) {
                            mUserInfo.setContactInfo(new ContactInfo());
                        }
                        mUserInfo.getContactInfo().setMemoName(memoName);
                        mUserInfo.getContactInfo().setMemoNote(memoNote);

                        CTChatUserInfoDbStore.instance().insertUserInfo(mUserInfo);
                    }

                    //update conversation in db
                    IMConversation conversation = CTChatConversationDbStore.instance()
                            .conversationForId(uid);
                    if (conversation != null) {
                        if (mUserInfo != null) {
                            // The title comes from the nick name, not the new memo name; without a
                            // nick it falls back to StringUtil.encryptUID(uid).
                            conversation.setTitle(TextUtils.isEmpty(mUserInfo.getNickName()) ? (StringUtil
                                    .encryptUID(uid)) : mUserInfo.getNickName());
                        } else {
                            conversation.setTitle(StringUtil.encryptUID(uid));
                        }
                        CTChatConversationDbStore.instance().insertConversation(conversation);

                    }
                    triggerContactInfoUpdateEvent(mUserInfo != null ? mUserInfo.getContactInfo() : null);
                    if(callBack != null) {
                        callBack.onResult(ErrorCode.SUCCESS,null,e);
                    }
                } else {
                    if(callBack != null) {
                        callBack.onResult(ErrorCode.FAILED,null,e);
                    }
                }
            }
        }, 30000);
    }

    /**
     * Writes the given record to the local store only, with no network call. The result code
     * mirrors insertUserInfo's boolean, and a null record or empty ID gives EXCEPTION.
     */
    @Override
    public void updateUserInfo(IMUserInfo imUserInfo, boolean isChat, IMResultCallBack<IMUserInfo> callBack) {
        if(imUserInfo == null || TextUtils.isEmpty(imUserInfo.getUserID())) {
            if(callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION,null,null);
            }
            return;
        }
        boolean isSuccess = CTChatUserInfoDbStore.instance().insertUserInfo(imUserInfo);
        if(isSuccess) {
            if(callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS,null,null);
            }
        } else {
            if(callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED,null,null);
            }
        }
    }

    /**
     * Returns null for an empty ID, or before the SDK is initialised and a user is logged in.
     * Otherwise it returns the stored record, or else builds one that is not saved. For the
     * current account it copies nick and avatar from the login info. For others it copies them
     * from the conversation with that ID, if one exists; failing both, only the ID is set.
     */
    @Override
    public IMUserInfo userInfo(String userID) {
        if (TextUtils.isEmpty(userID)) {
            return null;
        }
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return null;
        }

        IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(userID);

        if (userInfo == null) {
            userInfo = new IMUserInfo();
            userInfo.setUserID(userID);

            String currentAccount = IMLoginManager.instance().currentAccount();
            IMLoginInfo currentLoginInfo  = IMLoginManager.instance().currentLoginInfo();

            // The comparison ignores case, so an ID "Abc" counts as the current account "abc" and
            // gets the login nick and avatar.
            if (StringUtil.equalsIgnoreCase(userID, currentAccount)) {
                userInfo.setNick(currentLoginInfo.getNickName());
                userInfo.setPortraitUrl(currentLoginInfo.getAvatar());
                return userInfo;
            }

            IMConversation conversation = CTChatConversationDbStore.instance()
                    .conversationForId(userID);
            if (conversation != null) {
                userInfo.setNick(conversation.getDisplayTitle());
                userInfo.setPortraitUrl(conversation.getAvatarUrl());
            }
        }

        return userInfo;
    }
}

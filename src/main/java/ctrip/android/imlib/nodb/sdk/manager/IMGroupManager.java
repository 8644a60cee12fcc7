/*
 * Keeps group data for the chat SDK in step between the server and the local stores, and answers
 * group queries from those stores. A shared singleton posts HTTP requests for group settings,
 * paged member lists, quitting and nickname changes. The asynchronous replies are parsed into
 * GroupInfo, IMGroupMember and ContactInfo rows and saved through the db stores. Public methods
 * check their input and the SDK init and login state, then start these requests. They report
 * through IMResultCallBack, often falling back to locally stored rows when the network call fails.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack.ErrorCode;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupMember;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.group.IMGroupService;
import ctrip.android.imlib.nodb.sdk.model.IMConversation;
import ctrip.android.imlib.nodb.sdk.model.IMGroupInfo;
import ctrip.android.imlib.nodb.sdk.model.IMGroupMember;
import ctrip.android.imlib.nodb.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.nodb.sdk.utils.ThreadUtil;
import ctrip.android.imlib.nodb.sdk.utils.XmppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-group state of its own: every read goes to the db stores, and every write happens
 * inside an HTTP reply handler.
 */
public class IMGroupManager extends IMManager implements IMGroupService {
  /**
   * Created eagerly when the class loads, so instance() never returns null and every caller shares
   * the same logger and stores.
   */
  private static IMGroupManager inst = new IMGroupManager();
  private IMLogger logger = IMLogger.getLogger(IMGroupManager.class);

  /**
   * The start and reset hooks are empty because this manager caches nothing that would need
   * loading or clearing.
   */
  @Override
  public void doOnStart() {
  }

  @Override
  public void reset() {
  }

  public static IMGroupManager instance() {
    return inst;
  }

  /**
   * Fetches the group info, the current user's group settings and the group members
   * from the server and stores them locally.
   */
  private static void getGroupSettingInfo(final String gid, final int size,
                                         final IMResultCallBack result) {
    // An empty id fails at once with EXCEPTION and no request is sent; a null callback is allowed
    // here and everywhere below.
    if (TextUtils.isEmpty(gid)) {
      if (result != null) {
        result.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }
    String url = IMUrlConfig.getGroupSettingInfoURL();
    HashMap<String, Object> params = new HashMap<>();
    params.put("partnerId", gid);
    params.put("chatType", "groupchat");
    // The size value goes straight into the request: fetchGroupInfo sends 0 and
    // fetchGroupSettingInfos sends the caller's personNum.
    params.put("size", size);

    IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
      @Override
      public void onResult(ErrorCode errorCode, JSONObject datas, Exception var3) {
        // Only a SUCCESS code with a body is parsed; any other outcome is passed on as FAILED with
        // the transport exception.
        if (errorCode == ErrorCode.SUCCESS && datas != null) {
          try {
            JSONObject groupInfo = datas.optJSONObject("groupInfo");
            JSONObject partnerSetting = datas.optJSONObject("partnerSetting");
            JSONArray groupMembers = datas.optJSONArray("groupMembers");

            // Reuses the stored row when there is one, so the insert below overwrites the existing
            // record for this group rather than adding a second one.
            GroupInfo info = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(gid);
            if (info == null) {
              info = new GroupInfo();
            }

            info.setConversationID(gid);
            info.setGroupName(groupInfo.optString("name"));
            // An empty or missing gType is stored as "0", so the group type column is never left
            // empty.
            if (!TextUtils.isEmpty(groupInfo.optString("gType"))){
              String gType = groupInfo.getString("gType");
              info.setGroupType(gType);
            } else {
              info.setGroupType("0");
            }
            info.setMemberCount(groupInfo.optInt("memberNum"));
            info.setGroupAvatar(groupInfo.optString("avatar"));
            info.setSummary(groupInfo.optString("summary"));
            info.setBulletin(groupInfo.optString("bulletinText"));
            info.setBulletinTitle(groupInfo.optString("bulletinTitle"));

            // The server's extension object is kept as JSON text in the extend column, with the
            // business type and push flag merged into it under "butype" and "msg_block".
            JSONObject extendJson = groupInfo.optJSONObject("extPropertys");
            String buType = groupInfo.optString("buType");
            if (!TextUtils.isEmpty(buType)) {
              extendJson.put("butype", buType);
            }
            // msg_block keeps the raw text of isPush, while the isPush column below keeps 1 or 0.
            // For example, a value of true is stored as "true" in extend and as 1 in the column; a
            // missing value becomes "" and 0.
            extendJson.put("msg_block", groupInfo.optString("isPush"));
            info.setExtend(extendJson.toString());

            boolean isPush = groupInfo.optBoolean("isPush", false);
            info.setIsPush(isPush ? 1 : 0);
            CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(info);

            // the current user's own settings in this group
            String userId = IMLoginManager.instance().currentAccount();
            IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, userId);
            if (member == null) {
              member = new IMGroupMember();
              member.setGroupId(gid);
              member.setUserId(userId);
            }
            member.setNick(partnerSetting.optString("nickName"));
            member.setMsgBlock(partnerSetting.optInt("isBlock"));
            CTChatGroupMemberDbStore.instance().insertGroupMember(member);

            // Each member listed in the reply is merged into its stored row, or into a new row
            // with a fresh ContactInfo, and saved before being added to the list.
            ArrayList<IMGroupMember> membersArray = new ArrayList<>();
            int count = groupMembers.length();
            for (int i = 0; i < count; i++) {
              JSONObject memSOA = groupMembers.getJSONObject(i);
              String u = memSOA.optString("userJid");
              // This replaces the member variable used above; the current user's row has already
              // been saved by then.
              member = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, u);
              ContactInfo contactInfo = null;
              if (member == null) {
                member = new IMGroupMember();
                contactInfo = new ContactInfo();
                contactInfo.setContactId(u);
              } else {
                contactInfo = member.getContactInfo();
              }
              member.setUserId(u);
              member.setGroupId(gid);
              member.setPortraitUrl(memSOA.optString("avatar"));
              member.setUserRole(memSOA.optInt("role"));
              member.setUserJoinTime(memSOA.optString("createAt"));
              member.setNick(memSOA.optString("nickName"));
              member.setUserWeight(memSOA.optInt("sortNo"));
              // Every member in this reply is marked with kick state 1; isInGroup treats only 2 as
              // having left the group.
              member.setKickState(1);
              // The username value fills both the member's user name and the contact's nickname,
              // defaulting to "" when it is absent.
              member.setUserName(memSOA.optString("username", ""));

              contactInfo.setMemoName(memSOA.optString("memoName"));
              contactInfo.setMemoNote(memSOA.optString("memoNote"));
              contactInfo.setAvatar(memSOA.optString("avatar"));
              contactInfo.setNickName(memSOA.optString("username", ""));
              member.setContactInfo(contactInfo);
              CTChatGroupMemberDbStore.instance().insertGroupMember(member);
              membersArray.add(member);
            }

            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("groupInfo", info);
            resultMap.put("membersArray", membersArray);

            if (result != null) {
              // Callers receive only the GroupInfo; the saved members can be read back from the
              // member store.
              result.onResult(ErrorCode.SUCCESS, info, null);
            }
          } catch (Exception e) {
            // Any parse or store error, including a missing groupInfo, partnerSetting or
            // groupMembers section, is reported as EXCEPTION with the cause. Rows already saved
            // before the error stay saved.
            if (result != null) {
              result.onResult(ErrorCode.EXCEPTION, null, e);
            }
          }

        } else {
          if (result != null) {
            result.onResult(ErrorCode.FAILED, null, var3);
          }
        }
      }
    }, 15000);
  }

  /**
   * Converts one member object from the paged members reply into a GroupMember entity and saves
   * it. Any exception thrown here stops the calling loop.
   */
  private static void saveGrouMemberDBSOA(JSONObject memberSOAJson, String gid) throws Exception {

    String userName = memberSOAJson.optString("userJid", "");
    // The stored user id is the one XmppUtil parses out of the userJid, not the raw jid, and the
    // stored row is looked up with that parsed id.
    String userId = XmppUtil.parseGroupChatSender(userName);

    IMGroupMember localMember = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, userId);
    ContactInfo contactInfo = null;
    // An existing ContactInfo is reused so that contact fields this reply doesn't carry keep their
    // stored values.
    if (localMember != null && localMember.getContactInfo() != null) {
      contactInfo = localMember.getContactInfo();
    }

    GroupMember member = new GroupMember();
    member.setConversationID(gid);
    member.setUserId(userId);
    member.setUserName(memberSOAJson.optString("ctripName", ""));
    member.setNickName(memberSOAJson.optString("nickName", ""));
    member.setUserAvatar(memberSOAJson.optString("avatar", ""));
    // getBoolean throws if isBlock is missing or is not a boolean, and the member is then not
    // saved.
    member.setShield(memberSOAJson.getBoolean("isBlock") ? 1 : 0);
    String roleStr = memberSOAJson.optString("role");
    // The role is read as a string and parsed, with an empty value treated as "0". For example,
    // "3" gives 3; a non-numeric value throws NumberFormatException.
    member.setUserRole(Integer.parseInt(TextUtils.isEmpty(roleStr) ? "0" : roleStr));
    member.setUserWeight(memberSOAJson.optInt("sortNo"));
    // If the reply has no status field, the member gets kick state 1.
    member.setKickState(memberSOAJson.optInt("status", 1));
    member.setChatBg("");
    member.setExtend("");

    // getJSONObject throws when extPropertys is absent, so the null check below only guards the
    // success path. When the object is present, its title (default "0") replaces the role set
    // above.
    JSONObject extendJson = memberSOAJson.getJSONObject("extPropertys");
    if (extendJson != null) {
      String title = extendJson.optString("title", "0");
      member.setUserRole(Integer.parseInt(title));
    }

    if (memberSOAJson.has("createAt")) {
      // The join time is stored as the decimal text of the long value; for example, 12345 becomes
      // "12345".
      member.setUserJoinTime("" + memberSOAJson.optLong("createAt", 0));
    }

    if (contactInfo == null) {
      contactInfo = new ContactInfo();
    }
    contactInfo.setMemoName(memberSOAJson.optString("memoName"));
    contactInfo.setMemoNote(memberSOAJson.optString("memoNote"));
    contactInfo.setAvatar(memberSOAJson.optString("avatar"));
    contactInfo.setNickName(memberSOAJson.optString("ctripName", ""));
    contactInfo.setGender(memberSOAJson.optString("gender", ""));

    member.setContactInfo(contactInfo);
    CTChatGroupMemberDbStore.instance().insertGroupMemberWithEntity(member);
  }

  /**
   * Saves one page of member objects in order. The first exception is printed and ends the loop,
   * so members after the failing one in that page are not saved. A null array saves nothing.
   */
  private static void saveGroupMemberAndUserInfo(Context context, JSONArray datas, String gid) {

    if (datas != null) {
      try {
        int

                count = datas.length();
        for (int i = 0; i < count; i++) {
          JSONObject memSOA = datas.getJSONObject(i);
          saveGrouMemberDBSOA(memSOA, gid);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Asks the server to remove the current user from the group. Only a reply whose status.code is 0
   * counts as SUCCESS; a transport failure also gives FAILED, with no exception passed on.
   */
  private static void sendQuitGroup(final String gid, final IMResultCallBack callBack) {
    String url = IMUrlConfig.getQuitGroupUrl();
    HashMap<String, Object> params = new HashMap<>();
    params.put("groupId", gid);
    IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
      @Override
      public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception var3) {
        if (errorCode == ErrorCode.SUCCESS && jsonObject != null) {
          JSONObject status = jsonObject.optJSONObject("status");

          // A reply with no status or a nonzero code is reported as FAILED.
          if (callBack != null && status != null && status.optInt("code", -1) == 0) {
            callBack.onResult(ErrorCode.SUCCESS, null, null);
          } else if (callBack != null) {
            callBack.onResult(ErrorCode.FAILED, null, null);
          }
        } else {
          if (callBack != null) {
            callBack.onResult(ErrorCode.FAILED, null, null);
          }
        }
      }
    }, 15000);
  }

  /**
   * Sends only the gid and the new nick; the userId argument is not put into the request.
   */
  private static void updateGroupMemberNick(String groupId, String userId, String nick, IMResultCallBack callBack) {

    String url = IMUrlConfig.getSetMyNickNameInGroupUrl();
    HashMap<String, Object> params = new HashMap<>();
    params.put("gid", groupId);
    params.put("nick", nick);
    IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
      @Override
      public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception var3) {

        // Success is judged from the transport code alone; the reply body is not inspected.
        if (errorCode == ErrorCode.SUCCESS) {
          if (callBack != null) {
            callBack.onResult(ErrorCode.SUCCESS, null, null);
          }
        } else {
          if (callBack != null) {
            callBack.onResult(ErrorCode.FAILED, null, var3);
          }
        }
      }
    }, 15000);
  }

  /**
   * Downloads the member list page by page, saving each page, and calls the callback once, after
   * the last page or on the first failed page. The callback never receives the member list: it
   * always gets null data, so callers read the store instead.
   */
  private void updateGroupMembers(final String gid, boolean isNotify, final int pageNo, final int pageSize, final IMResultCallBack<ArrayList<IMGroupMember>> callBack) {
    // An empty id, a page number below 1 or a negative size returns without a request and without
    // calling the callback.
    if (TextUtils.isEmpty(gid) || pageNo < 1 || pageSize < 0) {
      return;
    }

    String url = IMUrlConfig.getGroupMembersUrl();
    HashMap<String, Object> params = new HashMap<>();
    params.put("groupJid", gid);
    // The paging parameters are built with fastjson's JSONObject and nested inside the request
    // map, while the reply is parsed with org.json.
    com.alibaba.fastjson.JSONObject pagingSOA = new com.alibaba.fastjson.JSONObject();
    pagingSOA.put("pageIndex", pageNo);
    pagingSOA.put("pageSize", pageSize);
    params.put("paging", pagingSOA);
    IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
      @Override
      public void onResult(ErrorCode errorCode, JSONObject datas, Exception var3) {
        if (errorCode == ErrorCode.SUCCESS && datas != null) {
          // A SUCCESS reply without pageResult throws inside this handler instead of reporting a
          // result.
          JSONObject pageResult = datas.optJSONObject("pageResult");

          int pageCount = pageResult.optInt("pageCount", 0);
          int totalCount = pageResult.optInt("totalCount", 0);
          JSONArray members = datas.optJSONArray("members");

          Context context = IMSDK.getContext();

          saveGroupMemberAndUserInfo(context, members, gid);

          // load the following pages; the callback is only reported once the last page is stored
          if (pageCount > 1 && pageNo < pageCount) {
            updateGroupMembers(gid, false, pageNo + 1, 100, callBack);
          }

          // With pageCount 0 or 1, the first page already satisfies this check, so SUCCESS is
          // reported after a single request.
          if (pageNo >= pageCount) {
            if (callBack != null) {
              callBack.onResult(ErrorCode.SUCCESS, null, null);
            }
          }

        } else {
          if (callBack != null) {
            callBack.onResult(ErrorCode.FAILED, null, null);
          }
        }
      }
    }, 15000);
  }

  @Override
  public List<IMGroupMember> allMembersInGroup(String gid, boolean isNotify) {
    List<IMGroupMember> members = CTChatGroupMemberDbStore.instance().activityMembersForGroupId(gid, -1);
    return members;
  }

  @Override
  public void fetchGroupActiveMembers(final String gid, final int pageSize, final IMResultCallBack<ArrayList<IMGroupMember>> callBack) {
    // With an empty id, this method throws IllegalArgumentException when there is no callback; the
    // sibling methods return silently instead.
    if (TextUtils.isEmpty(gid)) {
      if (callBack == null) {
        throw new IllegalArgumentException("params is invalid and callBack is null");
      } else {
        callBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("params is invalid"));
      }
      return;
    }

    if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
      callBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("not init or not login"));
      return;
    }

    // Refreshes all pages and then reports SUCCESS with the stored active members, limited by
    // pageSize. The download's outcome is ignored, so after a network failure the previously
    // stored rows are returned.
    updateGroupMembers(gid, false, 1, 100, new IMResultCallBack<ArrayList<IMGroupMember>>() {
      @Override
      public void onResult(ErrorCode errorCode, ArrayList<IMGroupMember> objects, Exception var3) {
        ArrayList<IMGroupMember> members = (ArrayList<IMGroupMember>) CTChatGroupMemberDbStore.instance().activityMembersForGroupId(gid, pageSize);
        if (callBack != null) {
          callBack.onResult(ErrorCode.SUCCESS, members, null);
        }
      }
    });
  }

  @Override
  public void fetchGroupExistedMembers(final String gid, final IMResultCallBack<ArrayList<IMGroupMember>> callBack) {
    if (TextUtils.isEmpty(gid)) {
      if (callBack != null) {
        callBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("params is invalid"));
      }
      return;
    }

    if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
      if (callBack != null) {
        callBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("not init or not login"));
      }
      return;
    }

    // The caller's callback goes straight to the paged download, so it gets SUCCESS or FAILED with
    // null data once the last page or a failed page is reached.
    updateGroupMembers(gid, false, 1, 100, callBack);
  }

  @Override
  public void fetchGroupInfo(final String gid, final IMResultCallBack<IMGroupInfo> resultCallBack) {
    if (TextUtils.isEmpty(gid)) {
      if (resultCallBack != null) {
        resultCallBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    // Size 0 is sent for a plain info fetch. On failure, the stored record is returned as SUCCESS
    // when one exists.
    getGroupSettingInfo(gid, 0, new IMResultCallBack() {
      @Override
      public void onResult(ErrorCode errorCode, Object o, Exception e) {
        if (errorCode == ErrorCode.SUCCESS && o != null) {
          if (resultCallBack != null) {
            resultCallBack.onResult(ErrorCode.SUCCESS, (IMGroupInfo) o, null);
          }
        } else {
          IMGroupInfo info = CTChatGroupInfoDbStore.instance().recordForGroupId(gid);
          if (info != null) {
            if (resultCallBack != null) {
              resultCallBack.onResult(ErrorCode.SUCCESS, info, null);
              // With no callback, the return is never reached, and control falls through to the
              // FAILED branch, which also does nothing without a callback.
              return;
            }
          }

          if (resultCallBack != null) {
            resultCallBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("getGroupInfo error"));
          }
        }
      }
    });
  }

  @Override
  public void fetchGroupSettingInfos(final String gid, final int personNum, final IMResultCallBack<IMGroupInfo> resultCallBack) {
    if (TextUtils.isEmpty(gid)) {
      if (resultCallBack != null) {
        resultCallBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }
    // Same flow as fetchGroupInfo, except that personNum is passed through as the request size.
    getGroupSettingInfo(gid, personNum, new IMResultCallBack() {
      @Override
      public void onResult(ErrorCode errorCode, Object o, Exception e) {
        if (errorCode == ErrorCode.SUCCESS && o != null) {
          if (resultCallBack != null) {
            resultCallBack.onResult(ErrorCode.SUCCESS, (IMGroupInfo) o, null);
          }
        } else {
          IMGroupInfo info = CTChatGroupInfoDbStore.instance().recordForGroupId(gid);
          if (info != null) {
            if (resultCallBack != null) {
              resultCallBack.onResult(ErrorCode.SUCCESS, info, null);
              return;
            }
          }

          if (resultCallBack != null) {
            resultCallBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("getGroupInfo error"));
          }
        }
      }
    });
  }

  @Override
  public IMGroupInfo groupInfoById(String groupId) {
    // Returns null, and does not query the store, until the SDK is initialised and a user is
    // logged in.
    if (TextUtils.isEmpty(groupId) || !IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
      return null;
    }

    return CTChatGroupInfoDbStore.instance().recordForGroupId(groupId);
  }

  @Override
  public IMGroupMember groupMember(String u, String gid) {
    if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(u) || !IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
      return null;
    }
    return CTChatGroupMemberDbStore.instance().getGrogupMember(gid, u);
  }

  @Override
  public boolean isInGroup(String gid, String u) {
    if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(u)) {
      return false;
    }
    IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, u);
    if (member == null || member.getKickState() == 2) {
      return false;
    }

    return true;
  }

  @Override
  public void fetchGroupMember(String u, String gid, IMResultCallBack<IMGroupMember> resultCallBack) {
    if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(u)) {
      if (resultCallBack != null) {
        resultCallBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
      if (resultCallBack != null) {
        resultCallBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    // A stored row is answered straight from the store. Only when it is missing are all member
    // pages downloaded and the store checked again.
    IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, u);
    if (member != null) {
      if (resultCallBack != null) {
        // The SUCCESS result carries a MessageBuilderException whose message is "success", so
        // callers must check the error code and not a non-null exception.
        resultCallBack.onResult(ErrorCode.SUCCESS, member, new MessageBuilderException("success"));
      }
    } else {
      updateGroupMembers(gid, false, 1, 100,new IMResultCallBack<ArrayList<IMGroupMember>>(){

        @Override
        public void onResult(ErrorCode errorCode, ArrayList<IMGroupMember> objects, Exception var3) {
          if(errorCode==ErrorCode.SUCCESS){
            IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, u);
            if (member != null) {
              if (resultCallBack != null) {
                resultCallBack.onResult(ErrorCode.SUCCESS, member, new MessageBuilderException("success"));
              }
            }else {
              if (resultCallBack != null) {
                // The download worked but the user is not among the saved members, so the result
                // is FAILED with no exception.
                resultCallBack.onResult(ErrorCode.FAILED, null, null);
              }
            }
          }else {
            if (resultCallBack != null) {
              resultCallBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException("service failed"));
            }
          }
        }
      });
        }
  }

  @Override
  public void muteGroup(final String gid, final boolean isMute, final IMResultCallBack callBack) {
    if (TextUtils.isEmpty(gid)) {
      if (callBack != null) {
        callBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    // The server-side mute goes through the conversation manager as a "groupchat" conversation;
    // local state changes only after it succeeds.
    IMConversationManager.instance().muteConversation(gid, "groupchat", isMute, new IMResultCallBack() {
      @Override
      public void onResult(ErrorCode errorCode, Object o, Exception var3) {

        if (errorCode == ErrorCode.SUCCESS) {
          // The stored block flag is updated before the callback runs. After the callback, the
          // conversation is reloaded, given the new flag and broadcast as a one-item change event.
          CTChatConversationDbStore.instance().updateBlockForConversationId(gid, isMute);
          if (callBack != null) {
            callBack.onResult(ErrorCode.SUCCESS, null, null);
          }
          IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(gid,true);
          conversation.setIsBlock(isMute);
          ArrayList<IMConversation>  list = new ArrayList<>();
          list.add(conversation);
          IMConversationManager.instance().triggerConversationChangeEvent(list);
        } else {
          if (callBack != null) {
            callBack.onResult(ErrorCode.FAILED, null, var3);
          }
        }
      }
    });
  }

  @Override
  public void quitGroup(final String gid, final IMResultCallBack result) {
    if (TextUtils.isEmpty(gid)) {
      if (result != null) {
        result.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
      if (result != null) {
        result.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    // The quit request is started from a ThreadUtil worker, so the callback and the remove event
    // come from the HTTP reply handler and not from the calling thread.
    ThreadUtil.threadWork(new Runnable() {
      @Override
      public void run() {
        sendQuitGroup(gid, new IMResultCallBack() {
          @Override
          public void onResult(ErrorCode errorCode, Object o, Exception var3) {
            if (errorCode == ErrorCode.SUCCESS) {
              // After the server accepts the quit, messages, group info and the current user's
              // member row are deleted first. The result then depends only on whether the
              // conversation row is deleted.
              CTChatMessageDbStore.instance().deleteAllMessagesForConversation(gid);
              CTChatGroupInfoDbStore.instance().deleteInfoForGroupId(gid);
              String userId = IMLoginManager.instance().currentAccount();
              CTChatGroupMemberDbStore.instance().deleteMemberForGroupId(gid, userId);
              if (CTChatConversationDbStore.instance().deleteConversationForId(gid)) {
                if (result != null) {
                  result.onResult(ErrorCode.SUCCESS, null, null);
                }

                // Listeners get the remove event after the callback, with the same SUCCESS or
                // FAILED code the caller received.
                IMConversationManager.instance().triggerConversationRemoveEvent(gid, ErrorCode.SUCCESS);
              } else {
                if (result != null) {
                  result.onResult(ErrorCode.FAILED, null, new MessageBuilderException("delete local conversation fail"));
                }

                IMConversationManager.instance().triggerConversationRemoveEvent(gid, ErrorCode.FAILED);
              }
            } else {
              if (result != null) {
                result.onResult(ErrorCode.FAILED, null, new MessageBuilderException("quit group fail"));
              }

              IMConversationManager.instance().triggerConversationRemoveEvent(gid, ErrorCode.FAILED);
            }
          }
        });
      }
    });

  }

  @Override
  public void updateMyNickNameInGroup(String u, String nick, String gid, IMResultCallBack callBack) {
    // Only u and nick are checked. gid is passed on unchecked, and u is not sent: the request
    // carries just the gid and the nick.
    if (TextUtils.isEmpty(u)) {
      if (callBack != null) {
        callBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    if (TextUtils.isEmpty(nick)) {
      if (callBack != null) {
        callBack.onResult(ErrorCode.EXCEPTION, null, null);
      }
      return;
    }

    updateGroupMemberNick(gid, "", nick, callBack);
  }
}

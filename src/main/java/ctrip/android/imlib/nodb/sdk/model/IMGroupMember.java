/*
 * Represents one member of a group chat: user id, nick, portrait, role, join time, weight and
 * several per-member int settings, plus an attached ContactInfo used only for display.
 * getDisPlayPersonName chooses what to show from the memo name, the nick and the user id, in that
 * order. The CREATOR and writeToParcel share a fixed field order, and neither contactInfo nor
 * userName is part of the Parcel, so both are null after a round trip.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

public class IMGroupMember implements Parcelable {

	/**
	 * Builds a fresh member and assigns fields directly, in the exact order writeToParcel writes
	 * them; a mismatch would shift every later value into the wrong field.
	 */
	public static final Parcelable.Creator<IMGroupMember> CREATOR = new Parcelable.Creator<IMGroupMember>() {
		public IMGroupMember createFromParcel(Parcel in) {
			IMGroupMember result = new IMGroupMember();
			result.userId = in.readString();
			result.nick = in.readString();
			result.portraitUrl = in.readString();
			result.groupId = in.readString();
			result.msgBlock = in.readInt();
			result.showMemberName = in.readInt();
			result.isTop = in.readInt();
			result.chatBackGround = in.readString();
			result.kickState = in.readInt();
			result.userRole = in.readInt();
			result.userJoinTime = in.readString();
			result.userWeight = in.readInt();
			result.extend = in.readString();

			return result;
		}

		public IMGroupMember[] newArray(int size) {
			return new IMGroupMember[size];
		}
	};
	/**
	 * 冗余字段，不参与持久化等操作
	 */
	private transient ContactInfo contactInfo;
	private String chatBackGround; //聊天背景

	private String extend;
	private String groupId;

	private int isTop;
	private int kickState;
	private int msgBlock;
	private int showMemberName;

	private String userId;
	private String userJoinTime;
	private String userName;
	private int userRole;
	private int userWeight;
	private String nick;
	private String portraitUrl;

	public String getChatBackGround() {
		return chatBackGround;
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	/**
	 * Falls back in three steps: a non-empty memo name from the attached ContactInfo, then a
	 * non-empty nick, then StringUtil.encryptUID applied to userId. With no contact info and nick
	 * "abc", "abc" is returned; with both empty, the userId-derived value is returned.
	 */
	public String getDisPlayPersonName() {
		if (contactInfo != null) {
			String memoName = contactInfo.getMemoName();
			if (!TextUtils.isEmpty(memoName)) {
				return memoName;
			}
		}

		if (!TextUtils.isEmpty(nick)) {
			return nick;
		}

		return StringUtil.encryptUID(userId);
	}

	public String getExtend() {
		return extend;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getIsTop() {
		return isTop;
	}

	public int getKickState() {
		return kickState;
	}

	public int getMsgBlock() {
		return msgBlock;
	}

	public String getNick() {
		return nick;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public int getShowMemberName() {
		return showMemberName;
	}

	public void setShowMemberName(int showMemberName) {
		this.showMemberName = showMemberName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserJoinTime() {
		return userJoinTime;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserRole() {
		return userRole;
	}

	public int getUserWeight() {
		return userWeight;
	}

	public void setChatBackGround(String chatBackGround) {
		this.chatBackGround = chatBackGround;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public void setKickState(int kickState) {
		this.kickState = kickState;
	}

	public void setMsgBlock(int msgBlock) {
		this.msgBlock = msgBlock;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserJoinTime(String userJoinTime) {
		this.userJoinTime = userJoinTime;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public void setUserWeight(int userWeight) {
		this.userWeight = userWeight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding a field means appending a write here and a read at the same position in CREATOR,
	 * using the matching string or int method.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(nick);
		dest.writeString(portraitUrl);
		dest.writeString(groupId);
		dest.writeInt(msgBlock);
		dest.writeInt(showMemberName);
		dest.writeInt(isTop);
		dest.writeString(chatBackGround);
		dest.writeInt(kickState);
		dest.writeInt(userRole);
		dest.writeString(userJoinTime);
		dest.writeInt(userWeight);
		dest.writeString(extend);
	}
}

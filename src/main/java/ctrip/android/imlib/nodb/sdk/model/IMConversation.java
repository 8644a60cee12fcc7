/*
 * Models one conversation between an owner and a partner, with timing, unread, block and sync
 * fields plus optional thread info and a latest message. Identity rests on partnerId alone: equals
 * compares it ignoring case and hashCode is computed from it, so collections treat conversations
 * with the same partner as one. compareTo puts two message_center conversations at the top and
 * orders the rest newest first by lastActivityTime. getDisplayTitle consults the contact store to
 * prefer a memo name, and the object travels as a Parcelable whose write and read order must
 * match.
 */
package ctrip.android.imlib.nodb.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.nodb.sdk.db.store.IMContactInfoDbStore;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

public class IMConversation implements Parcelable, Comparable<IMConversation>, Cloneable {

	public static final Parcelable.Creator<IMConversation> CREATOR = new Parcelable.Creator<IMConversation>() {
		public IMConversation createFromParcel(Parcel in) {
			return new IMConversation(in);
		}

		public IMConversation[] newArray(int size) {
			return new IMConversation[size];
		}
	};
	/**
	 * Local row id, the only long field and the first value written to the Parcel.
	 */
	private long id;
	private String ownerId;
	private String partnerId;
	private String type;
	private String title;
	private String avatarUrl;
	private String createTime;
	private String lastActivityTime;
	private boolean isBlock;
	private int unReadCount;
	private int bizType;
	private String updateAt;
	private String msgSyncAt;
	private String msgIdSyncAt;
	private String lastServerMsgId;
	private String topAtTime;

	private IMThreadInfo messageThreadInfo;
	private IMMessage chatMessage;

	public static Parcelable.Creator<IMConversation> getCreator() {
		return CREATOR;
	}

	/**
	 * Only partnerId decides equality, compared ignoring case, so conversations with partner ids
	 * "Abc" and "abc" are equal even if title, type or counts differ; a non-conversation argument
	 * falls back to Object identity.
	 */
	@Override
	public boolean equals(Object o) {

		if (o instanceof IMConversation) {
			IMConversation con = (IMConversation) o;
			if (this.getPartnerId().equalsIgnoreCase(con.getPartnerId())) {
				return true;
			} else {
				return false;
			}
		}
		return super.equals(o);

	}

	/**
	 * Keyed on partnerId, the same field equals uses, so every other field is ignored for hashing.
	 */
	@Override
	public int hashCode() {
		return StringUtil.hashCodeIgnoreCase(partnerId);
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getBizType() {
		return bizType;
	}

	public IMMessage getChatMessage() {
		return chatMessage;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * For conversations whose type is "chat" (matched ignoring case), looks up the partner's
	 * ContactInfo in IMContactInfoDbStore and returns its memo name when non-empty. Any other
	 * type, a missing contact or an empty memo name falls back to title. The store is queried on
	 * every call.
	 */
	public String getDisplayTitle() {

		IMConversation conversation = this;
		if (conversation.getType().equalsIgnoreCase("chat")) {
			ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(conversation.getPartnerId());
			if (contactInfo != null) {
				String memoName = contactInfo.getMemoName();
				if (!TextUtils.isEmpty(memoName)) {
					return memoName;
				}
			}
		}
		return title;

	}

	public long getId() {
		return id;
	}

	public boolean getIsBlock() {
		return isBlock;
	}

	public String getLastActivityTime() {
		return lastActivityTime;
	}

	public String getLastServerMsgId() {
		return lastServerMsgId;
	}

	public IMThreadInfo getMessageThreadInfo() {
		return messageThreadInfo;
	}

	public String getMsgIdSyncAt() {
		return msgIdSyncAt;
	}

	public String getMsgSyncAt() {
		return msgSyncAt;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getTitle() {
		return title;
	}

	public String getTopAtTime() {
		return topAtTime;
	}

	public String getType() {
		return type;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}

	public void setChatMessage(IMMessage chatMessage) {
		this.chatMessage = chatMessage;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsBlock(boolean isBlock) {
		this.isBlock = isBlock;
	}

	public void setLastActivityTime(String lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	public void setLastServerMsgId(String lastServerMsgId) {
		this.lastServerMsgId = lastServerMsgId;
	}

	public void setMessageThreadInfo(IMThreadInfo messageThreadInfo) {
		this.messageThreadInfo = messageThreadInfo;
	}

	public void setMsgIdSyncAt(String msgIdSyncAt) {
		this.msgIdSyncAt = msgIdSyncAt;
	}

	public void setMsgSyncAt(String msgSyncAt) {
		this.msgSyncAt = msgSyncAt;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopAtTime(String topAtTime) {
		this.topAtTime = topAtTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must mirror the Parcel constructor; isBlock goes out as 1 or 0, and the
	 * nested thread info and message are written as Parcelables.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(ownerId);
		dest.writeString(partnerId);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(avatarUrl);
		dest.writeString(createTime);
		dest.writeString(lastActivityTime);
		dest.writeInt(isBlock ? 1 : 0);
		dest.writeInt(unReadCount);
		dest.writeInt(bizType);
		dest.writeString(updateAt);
		dest.writeString(msgSyncAt);
		dest.writeString(msgIdSyncAt);
		dest.writeString(lastServerMsgId);
		dest.writeString(topAtTime);
		dest.writeParcelable(messageThreadInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(chatMessage, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	/**
	 * Reads in the same order writeToParcel wrote. Any int other than 1 yields isBlock false, and
	 * each nested object is loaded with its own class's loader so its CREATOR can be found.
	 */
	private IMConversation(Parcel source) {
		id = source.readLong();
		ownerId = source.readString();
		partnerId = source.readString();
		type = source.readString();
		title = source.readString();
		avatarUrl = source.readString();
		createTime = source.readString();
		lastActivityTime = source.readString();
		isBlock = (source.readInt() == 1);
		unReadCount = source.readInt();
		bizType = source.readInt();
		updateAt = source.readString();
		msgSyncAt = source.readString();
		msgIdSyncAt = source.readString();
		lastServerMsgId = source.readString();
		topAtTime = source.readString();
		messageThreadInfo = source.readParcelable(IMThreadInfo.class.getClassLoader());
		chatMessage = source.readParcelable(IMMessage.class.getClassLoader());
	}

	public IMConversation() {
	}

	/**
	 * Shallow copy via Object.clone, so messageThreadInfo and chatMessage are shared with the
	 * original rather than duplicated. If super.clone throws, the trace is printed and null is
	 * returned.
	 */
	@Override
	public IMConversation clone() throws CloneNotSupportedException {

		IMConversation conversation = null;
		try {
			conversation = (IMConversation) super.clone();

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return conversation;
	}

	/**
	 * Sorts descending by lastActivityTime converted with StringUtil.toLong: for times 200 and
	 * 100, the 200 conversation gets -1 and comes first. message_center conversations with
	 * partnerId "3" or "5" come ahead of all others regardless of time, and between those two the
	 * newer one wins; equal times give 0.
	 */
	@Override
	public int compareTo(IMConversation another) {
		long first = StringUtil.toLong(this.lastActivityTime);
		long second = StringUtil.toLong(another.lastActivityTime);

		/*message_center 的 3、5 会话排在其他会话前面，二者之间按最后活动时间排序*/
		if ("message_center".equals(this.type) && "3".equals(this.partnerId)) {
			// The other side is not one of the pinned pair, so this pinned conversation sorts
			// first.
			if (!"message_center".equals(another.type) || (!"5".equals(another.partnerId) && !"3".equals(another.partnerId))) {
				return -1;
			} else if (first < second) {
				return 1;
			} else if (first > second) {
				return -1;
			}
			// Equal times between pinned conversations compare as equal.
			return 0;
		} else if ("message_center".equals(this.type) && "5".equals(this.partnerId)) {
			if (!"message_center".equals(another.type) || (!"3".equals(another.partnerId) && !"5".equals(another.partnerId))) {
				return -1;
			} else if (first < second) {
				return 1;
			} else if (first > second) {
				return -1;
			}
			return 0;
		} else if ("message_center".equals(another.type) && "3".equals(another.partnerId)) {
			if ("message_center".equals(this.type) && "5".equals(this.partnerId)) {
				if (first < second) {
					return 1;
				} else if (first > second) {
					return -1;
				}
			}

			return 1;
		} else if ("message_center".equals(another.type) && "5".equals(another.partnerId)) {
			if ("message_center".equals(this.type) && "3".equals(this.partnerId)) {
				if (first < second) {
					return 1;
				} else if (first > second) {
					return -1;
				}
			}
			return 1;
		}
		// Neither side is pinned, so plain newest-first order applies.
		if (first < second) {
			return 1;
		} else if (first > second) {
			return -1;
		}

		return 0;
	}
}

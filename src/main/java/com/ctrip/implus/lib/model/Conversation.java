/*
 * Models one chat conversation as a mutable record that Android can pass between components
 * through a Parcel. writeToParcel and the Parcel constructor handle every field in one fixed
 * order. equals and hashCode rest on partnerId alone, compared without regard to case, while
 * compareTo orders conversations by lastActiveTime with the most recent first. The ext field holds
 * JSON object text: getCurrentServiceRole, getRelationOrderId and getVendorRole parse it on every
 * call, and appendRelationOrderId rewrites it. The setters for partnerId, ownerId and venAgentId
 * lowercase their input before storing it.
 */
package com.ctrip.implus.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

import ctrip.android.imlib.nodb.sdk.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Conversation implements Cloneable, Parcelable, Comparable<Conversation> {
    private long id;
    private String conversationId;
    private String conversationKey;
    private String threadId;
    private String sessionId;
    private String skillGroupCode;
    private String refId;
    /**
     * Lowercased by setPartnerId. It is the only field equals and hashCode look at, so two
     * conversations with the same partner collapse into one entry when used as HashSet elements or
     * HashMap keys.
     */
    private String partnerId;
    private String ownerId;
    private String customerUid;
    private String venAgentId;
    private String ctripAgentId;
    private ConversationType type;
    private ConversationDirection direction;
    private String title;
    private String avatarUrl;
    private ConversationChannel channel;
    private long createTime;
    private long firstMsgTime;                  //最早会话时间
    private long lastMsgTime;
    /**
     * The sole sort key of compareTo; a larger value sorts earlier.
     */
    private long lastActiveTime;
    private String lastMsgContent;
    /**
     * Travels through the Parcel as a nested Parcelable, and clone shares it with the original
     * instead of copying it.
     */
    private Message lastMsg;
    private int unReadCount;
    private boolean isBlock;                   //消息免打扰
    private boolean isTop;
    private long topTime;
    private ConversationStatus status;
    private String bizType;
    private boolean isOwner;
    private String sensitiveWords;
    private boolean customerInGroup;            //是否在群内
    private boolean inGroup;
    private AgentState agentState;
    private int star;
    /**
     * JSON object text. getCurrentServiceRole, getRelationOrderId and getVendorRole read it, and
     * appendRelationOrderId rewrites it. If it is not a parseable JSON object, the readers fall
     * back to their defaults.
     */
    private String ext;
    private int extraInt1;
    private int extraInt2;
    private int extraInt3;
    private String extraStr1;
    private String extraStr2;
    private String extraStr3;
    private String remark;

    /**
     * 属于映射数据模型，内部不做赋值操作
     **/
    private String displayName;

    /**
     * 属于映射数据模型，内部不做赋值操作
     **/
    private String displayUid;

    /**
     * 属于映射数据模型，内部不做赋值操作
     **/
    private String searchMatchUserName;

    /**
     * Crosses the Parcel as a string made by LanguageInfo.serialLanguageInfo and rebuilt by
     * LanguageInfo.obtainLanguageInfo.
     */
    private LanguageInfo languageInfo;

    /**
     * 属于映射数据模型，内部不做赋值操作
     **/
    private String displayAvatar;

    /**
     * Crosses the Parcel as a string made by StartChatExtInfo.serialStartChatExtInfo and rebuilt
     * by StartChatExtInfo.obtainStartChatExtInfo.
     */
    private StartChatExtInfo startChatExtInfo;

    /**
     * 在ext的json对象中添加relationOrderId字段并覆盖原来的ext字段，ext为空时不做处理
     *
     * @param relationOrderId 关联订单id
     */
    public void appendRelationOrderId(String relationOrderId) {
        // A parse failure is caught and printed, and ext stays as it was. For example, ext {"a":1}
        // with "9" becomes JSON text holding both a and relationOrderId "9"; an existing
        // relationOrderId is replaced. The (Object) cast selects the put(String, Object) overload.
        if (!TextUtils.isEmpty(this.ext)) {
            try {
                JSONObject extJsonObject = new JSONObject(ext);
                extJsonObject.put("relationOrderId", (Object) relationOrderId);
                this.setExt(extJsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Equality depends only on partnerId, compared case-insensitively. When this partnerId is null
     * it falls back to identity, and it returns false when only the other's is null. hashCode
     * matches this rule.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Conversation) {
            Conversation conversation = (Conversation) other;
            if (this.getPartnerId() == null) {
                return this == conversation;
            }
            return this.getPartnerId().equalsIgnoreCase(conversation.getPartnerId());
        }

        // A non-Conversation argument falls through to Object.equals, which compares identity and
        // is therefore false here.
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        String id = this.getPartnerId();
        // This must stay in step with the case-insensitive rule in equals. If only one of the two
        // changes how case is treated, equal conversations can land in different hash buckets and
        // HashMap or HashSet lookups miss them.
        return id == null ? super.hashCode() : StringUtil.hashCodeIgnoreCase(id);
    }

    public AgentState getAgentState() {
        return agentState;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBizType() {
        return bizType;
    }

    public ConversationChannel getChannel() {
        return channel;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCtripAgentId() {
        return ctripAgentId;
    }

    /**
     * Parses ext afresh on each call and returns currentConversationRole. It returns 0 when ext is
     * empty, is not valid JSON, lacks the key, or holds a value getInt cannot turn into an int.
     * For example, {"currentConversationRole":2} gives 2, while {"currentConversationRole":"x"}
     * throws inside, is caught, and gives 0.
     */
    public int getCurrentServiceRole() {
        int role = 0;

        if (!TextUtils.isEmpty(this.ext)) {
            try {
                JSONObject extJsonObject = new JSONObject(ext);
                if (extJsonObject.has("currentConversationRole")) {
                    role = extJsonObject.getInt("currentConversationRole");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return role;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public ConversationDirection getDirection() {
        return direction;
    }

    public String getDisplayAvatar() {
        return displayAvatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayUid() {
        return displayUid;
    }

    public String getExt() {
        return ext;
    }

    public int getExtraInt1() {
        return extraInt1;
    }

    public int getExtraInt2() {
        return extraInt2;
    }

    public int getExtraInt3() {
        return extraInt3;
    }

    public String getExtraStr1() {
        return extraStr1;
    }

    public String getExtraStr2() {
        return extraStr2;
    }

    public String getExtraStr3() {
        return extraStr3;
    }

    public long getFirstMsgTime() {
        return firstMsgTime;
    }

    public long getId() {
        return id;
    }

    public LanguageInfo getLanguageInfo() {
        return languageInfo;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public Message getLastMsg() {
        return lastMsg;
    }

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getRefId() {
        return refId;
    }

    /**
     * Uses the same parse as getCurrentServiceRole but returns null when ext is empty or malformed
     * or lacks relationOrderId. Android's getString coerces a non-string value, so
     * {"relationOrderId":123} yields "123".
     */
    public String getRelationOrderId() {
        if (!TextUtils.isEmpty(this.ext)) {
            try {
                JSONObject extJsonObject = new JSONObject(ext);
                if (extJsonObject.has("relationOrderId")) {
                    return extJsonObject.getString("relationOrderId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getRemark() {
        return remark;
    }

    public String getSearchMatchUserName() {
        return searchMatchUserName;
    }

    public String getSensitiveWords() {
        return sensitiveWords;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSkillGroupCode() {
        return skillGroupCode;
    }

    public int getStar() {
        return star;
    }

    public StartChatExtInfo getStartChatExtInfo() {
        return startChatExtInfo;
    }

    public ConversationStatus getStatus() {
        return status;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getTitle() {
        return title;
    }

    public long getTopTime() {
        return topTime;
    }

    public ConversationType getType() {
        return type;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getVenAgentId() {
        return venAgentId;
    }

    /**
     * Reads vendorRole from ext in the same way, returning null for an empty or malformed ext or a
     * missing key.
     */
    public String getVendorRole() {
        if (!TextUtils.isEmpty(this.ext)) {
            try {
                JSONObject extJsonObject = new JSONObject(ext);
                if (extJsonObject.has("vendorRole")) {
                    return extJsonObject.getString("vendorRole");
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public boolean isCustomerInGroup() {
        return customerInGroup;
    }

    public boolean isInGroup() {
        return inGroup;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public void setChannel(ConversationChannel channel) {
        this.channel = channel;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCtripAgentId(String ctripAgentId) {
        this.ctripAgentId = ctripAgentId;
    }

    public void setCustomerInGroup(boolean customerInGroup) {
        this.customerInGroup = customerInGroup;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setDirection(ConversationDirection direction) {
        this.direction = direction;
    }

    public void setDisplayAvatar(String displayAvatar) {
        this.displayAvatar = displayAvatar;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayUid(String displayUid) {
        this.displayUid = displayUid;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setExtraInt1(int extraInt1) {
        this.extraInt1 = extraInt1;
    }

    public void setExtraInt2(int extraInt2) {
        this.extraInt2 = extraInt2;
    }

    public void setExtraInt3(int extraInt3) {
        this.extraInt3 = extraInt3;
    }

    public void setExtraStr1(String extraStr1) {
        this.extraStr1 = extraStr1;
    }

    public void setExtraStr2(String extraStr2) {
        this.extraStr2 = extraStr2;
    }

    public void setExtraStr3(String extraStr3) {
        this.extraStr3 = extraStr3;
    }

    public void setFirstMsgTime(long firstMsgTime) {
        this.firstMsgTime = firstMsgTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public void setLanguageInfo(LanguageInfo languageInfo) {
        this.languageInfo = languageInfo;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLastMsg(Message lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgContent(String lastMsgContent) {
        this.lastMsgContent = lastMsgContent;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    /**
     * Normalized through StringUtils.toLowerCase, as partnerId and venAgentId are.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = StringUtils.toLowerCase(ownerId);
    }

    /**
     * This normalization is what lets partnerId serve as the lowercase key behind equals. The
     * Parcel constructor assigns the field directly and keeps whatever string was written.
     */
    public void setPartnerId(String partnerId) {
        this.partnerId = StringUtils.toLowerCase(partnerId);
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSearchMatchUserName(String searchMatchUserName) {
        this.searchMatchUserName = searchMatchUserName;
    }

    public void setSensitiveWords(String sensitiveWords) {
        this.sensitiveWords = sensitiveWords;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSkillGroupCode(String skillGroupCode) {
        this.skillGroupCode = skillGroupCode;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStartChatExtInfo(StartChatExtInfo startChatExtInfo) {
        this.startChatExtInfo = startChatExtInfo;
    }

    public void setStatus(ConversationStatus status) {
        this.status = status;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setType(ConversationType type) {
        this.type = type;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setVenAgentId(String venAgentId) {
        this.venAgentId = StringUtils.toLowerCase(venAgentId);
    }

    @Override
    public String toString() {
        return "Conversation{" +
                "id=" + id +
                ", conversationId='" + conversationId + '\'' +
                ", conversationKey='" + conversationKey + '\'' +
                ", threadId='" + threadId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", skillGroupCode='" + skillGroupCode + '\'' +
                ", refId='" + refId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", customerUid='" + customerUid + '\'' +
                ", venAgentId='" + venAgentId + '\'' +
                ", ctripAgentId='" + ctripAgentId + '\'' +
                ", type=" + type +
                ", direction=" + direction +
                ", title='" + title + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", channel=" + channel +
                ", createTime=" + createTime +
                ", firstMsgTime=" + firstMsgTime +
                ", lastMsgTime=" + lastMsgTime +
                ", lastActiveTime=" + lastActiveTime +
                ", lastMsgContent='" + lastMsgContent + '\'' +
                ", lastMsg=" + lastMsg +
                ", unReadCount=" + unReadCount +
                ", isBlock=" + isBlock +
                ", isTop=" + isTop +
                ", topTime=" + topTime +
                ", status=" + status +
                ", bizType='" + bizType + '\'' +
                ", isOwner=" + isOwner +
                ", sensitiveWords='" + sensitiveWords + '\'' +
                ", customerInGroup=" + customerInGroup +
                ", inGroup=" + inGroup +
                ", star=" + star +
                ", extraInt1=" + extraInt1 +
                ", extraInt2=" + extraInt2 +
                ", extraInt3=" + extraInt3 +
                ", extraStr1='" + extraStr1 + '\'' +
                ", extraStr2='" + extraStr2 + '\'' +
                ", extraStr3='" + extraStr3 + '\'' +
                ", ext='" + ext + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    //Parcelable
    public Conversation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read and corrupts the
     * object. Fields are assigned directly, so the lowercasing setters are not applied.
     */
    protected Conversation(Parcel in) {
        this.id = in.readLong();
        this.conversationId = in.readString();
        this.conversationKey = in.readString();
        this.threadId = in.readString();
        this.sessionId = in.readString();
        this.skillGroupCode = in.readString();
        this.refId = in.readString();
        this.partnerId = in.readString();
        this.ownerId = in.readString();
        this.customerUid = in.readString();
        this.venAgentId = in.readString();
        this.ctripAgentId = in.readString();
        // Enums arrive as int codes and are mapped back by fromValue or fromType; what each code
        // becomes is decided inside those enums.
        this.type = ConversationType.fromValue(in.readInt());
        this.direction = ConversationDirection.fromType(in.readInt());
        this.title = in.readString();
        this.avatarUrl = in.readString();
        this.channel = ConversationChannel.fromValue(in.readInt());
        this.createTime = in.readLong();
        this.firstMsgTime = in.readLong();
        this.lastMsgTime = in.readLong();
        this.lastActiveTime = in.readLong();
        this.lastMsgContent = in.readString();
        // Message's class loader is passed so the class of the nested Parcelable can be found
        // while unparcelling.
        this.lastMsg = in.readParcelable(Message.class.getClassLoader());
        this.unReadCount = in.readInt();
        // Booleans travel as ints: exactly 1 reads as true, and any other value reads as false.
        this.isBlock = in.readInt() == 1;
        this.isTop = in.readInt() == 1;
        this.topTime = in.readLong();
        this.status = ConversationStatus.fromValue(in.readInt());
        this.bizType = in.readString();
        this.isOwner = in.readInt() == 1;
        this.sensitiveWords = in.readString();
        this.customerInGroup = in.readInt() == 1;
        this.inGroup = in.readInt() == 1;
        this.agentState = AgentState.fromType(in.readInt());
        this.star = in.readInt();
        this.ext = in.readString();
        this.extraInt1 = in.readInt();
        this.extraInt2 = in.readInt();
        this.extraInt3 = in.readInt();
        this.extraStr1 = in.readString();
        this.extraStr2 = in.readString();
        this.extraStr3 = in.readString();
        this.remark = in.readString();
        this.displayName = in.readString();
        this.displayUid = in.readString();
        this.searchMatchUserName = in.readString();
        this.languageInfo = LanguageInfo.obtainLanguageInfo(in.readString());
        this.displayAvatar = in.readString();
        this.startChatExtInfo = StartChatExtInfo.obtainStartChatExtInfo(in.readString());
    }

    /**
     * Android looks up this public static field by name to rebuild Conversation objects and arrays
     * from a Parcel.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.conversationId);
        dest.writeString(this.conversationKey);
        dest.writeString(this.threadId);
        dest.writeString(this.sessionId);
        dest.writeString(this.skillGroupCode);
        dest.writeString(this.refId);
        dest.writeString(this.partnerId);
        dest.writeString(this.ownerId);
        dest.writeString(this.customerUid);
        dest.writeString(this.venAgentId);
        dest.writeString(this.ctripAgentId);
        // Null enums are written as fixed codes (type 0, direction 2, channel 3, status 2). A null
        // field therefore comes back as whatever those codes map to, not as null.
        dest.writeInt(this.type == null ? 0 : this.type.getValue());
        dest.writeInt(this.direction == null ? 2 : this.direction.getType());
        dest.writeString(this.title);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.channel == null ? 3 : this.channel.getValue());
        dest.writeLong(this.createTime);
        dest.writeLong(this.firstMsgTime);
        dest.writeLong(this.lastMsgTime);
        dest.writeLong(this.lastActiveTime);
        dest.writeString(this.lastMsgContent);
        // The flag is passed on to the message's writeToParcel. A null lastMsg is written by
        // writeParcelable as a null marker and read back as null.
        dest.writeParcelable(this.lastMsg, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(this.unReadCount);
        dest.writeInt(this.isBlock ? 1 : 0);
        dest.writeInt(this.isTop ? 1 : 0);
        dest.writeLong(this.topTime);
        dest.writeInt(this.status == null ? 2 : this.status.getValue());
        dest.writeString(this.bizType);
        dest.writeInt(this.isOwner ? 1 : 0);
        dest.writeString(this.sensitiveWords);
        dest.writeInt(this.customerInGroup ? 1 : 0);
        dest.writeInt(this.inGroup ? 1 : 0);
        // A null agentState is written as OFF_WORK's type, so it returns from the parcel as the
        // state AgentState.fromType gives for that code.
        dest.writeInt((this.agentState == null ? AgentState.OFF_WORK : this.agentState).getType());
        dest.writeInt(this.star);
        dest.writeString(this.ext);
        dest.writeInt(this.extraInt1);
        dest.writeInt(this.extraInt2);
        dest.writeInt(this.extraInt3);
        dest.writeString(this.extraStr1);
        dest.writeString(this.extraStr2);
        dest.writeString(this.extraStr3);
        dest.writeString(this.remark);
        dest.writeString(displayName);
        dest.writeString(this.displayUid);
        dest.writeString(this.searchMatchUserName);
        dest.writeString(LanguageInfo.serialLanguageInfo(this.languageInfo));
        dest.writeString(this.displayAvatar);
        dest.writeString(StartChatExtInfo.serialStartChatExtInfo(this.startChatExtInfo));
    }

    @Override
    public Conversation clone() throws CloneNotSupportedException {
        Conversation clone;
        try {
            // Object.clone makes a shallow copy: each field value is copied as-is, so lastMsg,
            // languageInfo and startChatExtInfo refer to the same objects in both the clone and
            // the original.
            clone = (Conversation) super.clone();
        } catch (Exception e) {
            // Java's precise rethrow lets this catch of Exception compile under the throws clause,
            // because only CloneNotSupportedException or unchecked exceptions can reach it. They
            // are rethrown unchanged.
            throw e;
        }

        return clone;
    }

    @Override
    public int compareTo(Conversation o) {
        // Orders by lastActiveTime, descending. With a at 200 and b at 100, a.compareTo(b) is -1,
        // so a sorts first. It ignores partnerId, so it returns 0 for different conversations with
        // equal times, and a TreeSet would keep only one of them.
        if (this.lastActiveTime < o.lastActiveTime) {
            return 1;
        } else if (this.lastActiveTime > o.lastActiveTime) {
            return -1;
        } else {
            return 0;
        }
    }
}

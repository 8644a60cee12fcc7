/*
 * Holds one member's profile and per-conversation settings as plain fields with a getter and
 * setter for each. The constructor fills 15 of the 16 fields, and contactInfo is left out, so that
 * reference is null until setContactInfo is called. Flag-like values such as shield, isTop,
 * isShowName and kickState are stored as ints rather than booleans, and this class never checks
 * their values.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

public class GroupMember {

    /**
     * Boxed Long; it is null when the member is built with the no-arg constructor.
     */
    private Long id;
    /**  会话ID  */
    private String conversationID;
    /**  群成员昵称  */
    private String nickName;
    /**  是否展示群成员昵称  */
    private int isShowName;
    /**  群消息免打扰状态  */
    private int shield;
    /**  群消息置顶状态  */
    private int isTop;
    /**  聊天背景  */
    private String chatBg;
    /**  踢除状态  */
    private int kickState;
    /**  群成员ID  */
    private String userId;
    /**  群成员userName  */
    private String userName;
    /**  群成员头像  */
    private String userAvatar;
    /**  群角色  */
    private int userRole;
    /**  群成员入群时间  */
    private String userJoinTime;
    /**  群成员权重  */
    private int userWeight;
    /**  扩展字段  */
    private String extend;
    /**
     * Not a constructor parameter, so a member built either way starts with this null; only
     * setContactInfo fills it.
     */
    private ContactInfo contactInfo;

    /**
     * Arguments follow the declaration order of the first 15 fields; several ints (isShowName,
     * shield, isTop) and several Strings (userId, userName, userAvatar) are adjacent, so swapping
     * neighbours compiles silently.
     */
    public GroupMember(Long id,String conversationID,String nickName,int isShowName,int shield,int isTop,String chatBg,int kickState,String userId,String userName,String userAvatar,int userRole,String userJoinTime,int userWeight,String extend) {
        this.id = id;
        this.conversationID = conversationID;
        this.nickName = nickName;
        this.isShowName = isShowName;
        this.shield = shield;
        this.isTop = isTop;
        this.chatBg = chatBg;
        this.kickState = kickState;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userRole = userRole;
        this.userJoinTime = userJoinTime;
        this.userWeight = userWeight;
        this.extend = extend;
    }

    /**
     * Leaves every reference null and every int 0, which also means userRole and userWeight read
     * as 0.
     */
    public GroupMember() {
    }

    public String getChatBg() {
        return chatBg;
    }

    /**
     * Returns the stored reference directly, or null if setContactInfo was never called.
     */
    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getExtend() {
        return extend;
    }

    public Long getId() {
        return id;
    }

    public int getIsShowName() {
        return isShowName;
    }

    public int getIsTop() {
        return isTop;
    }

    /**
     * Returns the raw int as stored; this class attaches no meaning to particular values.
     */
    public int getKickState() {
        return kickState;
    }

    public String getNickName() {
        return nickName;
    }

    public int getShield() {
        return shield;
    }

    public String getUserAvatar() {
        return userAvatar;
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

    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    /**
     * Stores the reference itself, so later changes made to that ContactInfo object are visible
     * through this member.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsShowName(int isShowName) {
        this.isShowName = isShowName;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setShield(int shield) {
        this.shield = shield;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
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

    /**
     * No bounds check, so negative or very large weights are kept as given.
     */
    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }
}

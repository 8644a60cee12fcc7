/*
 * Gives each of the seven DAOs its own copy of the DaoConfig that DaoMaster registered, with an
 * identity scope of the requested type. The constructor clones each config, initializes its scope,
 * builds the DAO bound to this session and registers it by entity class. The getters return those
 * same DAO instances for the whole life of the session, and clear empties every identity scope at
 * once.
 */
package com.ctrip.implus.lib.database.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig agentDaoConfig;
    private final DaoConfig commonFastReplyDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig syncFlagDaoConfig;

    private final AgentDao agentDao;
    private final CommonFastReplyDao commonFastReplyDao;
    private final ContactDao contactDao;
    private final ConversationDao conversationDao;
    private final GroupMemberDao groupMemberDao;
    private final MessageDao messageDao;
    private final SyncFlagDao syncFlagDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so its identity scope is not shared with
        // other sessions built from the same map; if a class was not registered in DaoMaster, get
        // returns null and the clone call throws NullPointerException.
        agentDaoConfig = daoConfigMap.get(AgentDao.class).clone();
        agentDaoConfig.initIdentityScope(type);

        commonFastReplyDaoConfig = daoConfigMap.get(CommonFastReplyDao.class).clone();
        commonFastReplyDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        syncFlagDaoConfig = daoConfigMap.get(SyncFlagDao.class).clone();
        syncFlagDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each receives this session
        // as its owner.
        agentDao = new AgentDao(agentDaoConfig, this);
        commonFastReplyDao = new CommonFastReplyDao(commonFastReplyDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        syncFlagDao = new SyncFlagDao(syncFlagDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic entity methods can find
        // the right DAO for an object.
        registerDao(Agent.class, agentDao);
        registerDao(CommonFastReply.class, commonFastReplyDao);
        registerDao(Contact.class, contactDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(Message.class, messageDao);
        registerDao(SyncFlag.class, syncFlagDao);
    }

    public AgentDao getAgentDao() {
        return agentDao;
    }

    public CommonFastReplyDao getCommonFastReplyDao() {
        return commonFastReplyDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    /**
     * Empties the cache of every scope; objects already returned stay valid, but a later load of
     * the same key reads the row again instead of reusing the cached object.
     */
    public void clear() {
        agentDaoConfig.clearIdentityScope();
        commonFastReplyDaoConfig.clearIdentityScope();
        contactDaoConfig.clearIdentityScope();
        conversationDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        syncFlagDaoConfig.clearIdentityScope();
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public SyncFlagDao getSyncFlagDao() {
        return syncFlagDao;
    }

}

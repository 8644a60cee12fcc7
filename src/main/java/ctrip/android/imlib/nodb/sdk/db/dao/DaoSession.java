/*
 * Holds one instance of each of the eight DAOs for a single session, all bound to the same
 * Database. The constructor takes the config map built by DaoMaster and clones each DAO's config.
 * It gives each clone an identity scope of the requested type and registers the DAO under its
 * entity class, so the session's entity-level calls can find it. The getters then return those
 * same instances for the life of the session.
 */
package ctrip.android.imlib.nodb.sdk.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.nodb.sdk.db.entity.Conversation;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.GroupMember;
import ctrip.android.imlib.nodb.sdk.db.entity.Message;
import ctrip.android.imlib.nodb.sdk.db.entity.Thread;
import ctrip.android.imlib.nodb.sdk.db.entity.UserInfo;
import ctrip.android.imlib.nodb.sdk.db.entity.SyncFlag;
import ctrip.android.imlib.nodb.sdk.db.entity.ContactInfo;

/**
 * The chat database's DAOs for one session, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Created once in the constructor and never replaced, so every getter call in a session
     * returns the same DAO with the same identity scope.
     */
    private final ConversationDao conversationDao;
    private final GroupInfoDao groupInfoDao;
    private final GroupMemberDao groupMemberDao;
    private final MessageDao messageDao;
    private final ThreadDao threadDao;
    private final UserInfoDao userInfoDao;
    private final SyncFlagDao syncFlagDao;
    private final ContactInfoDao contactInfoDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes. A missing entry makes get
     * return null, and the following clone call throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning gives this session its own config and therefore its own identity scope. Without
        // it, sessions made from the same DaoMaster would share cached entities.
        DaoConfig conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        // With IdentityScopeType.Session, loading the same key twice returns one object; with
        // None, each load builds a new one.
        conversationDaoConfig.initIdentityScope(type);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        // Maps the entity class to its DAO, so session-level calls that take an entity are routed
        // to the right table.
        registerDao(Conversation.class, conversationDao);
        DaoConfig groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        registerDao(GroupInfo.class, groupInfoDao);
        DaoConfig groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        registerDao(GroupMember.class, groupMemberDao);
        DaoConfig messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);
        messageDao = new MessageDao(messageDaoConfig, this);
        registerDao(Message.class, messageDao);
        DaoConfig threadDaoConfig = daoConfigMap.get(ThreadDao.class).clone();
        threadDaoConfig.initIdentityScope(type);
        threadDao = new ThreadDao(threadDaoConfig, this);
        // Thread here is the imported entity class, not java.lang.Thread, because the single-type
        // import shadows it in this file.
        registerDao(Thread.class, threadDao);
        DaoConfig userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        registerDao(UserInfo.class, userInfoDao);
        DaoConfig syncFlagDaoConfig = daoConfigMap.get(SyncFlagDao.class).clone();
        syncFlagDaoConfig.initIdentityScope(type);
        syncFlagDao = new SyncFlagDao(syncFlagDaoConfig, this);
        registerDao(SyncFlag.class, syncFlagDao);
        DaoConfig contactInfoDaoConfig = daoConfigMap.get(ContactInfoDao.class).clone();
        contactInfoDaoConfig.initIdentityScope(type);
        contactInfoDao = new ContactInfoDao(contactInfoDaoConfig, this);
        registerDao(ContactInfo.class, contactInfoDao);
    }

    /**
     * Returns the instance built in the constructor, never a new DAO.
     */
    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ThreadDao getThreadDao() {
        return threadDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public SyncFlagDao getSyncFlagDao() {
        return syncFlagDao;
    }

    public ContactInfoDao getContactInfoDao() {
        return contactInfoDao;
    }

}

/*
 * Stores and reads chat contacts in a greenDAO table, converting between the app's Contact model
 * and the Contact database entity. Lookups pass the id through StringUtils.toLowerCase first, and
 * the entity stores the id the same way, so rows are found by that form of the contact id.
 * insertContact is the central upsert: insertContactFromConversation and
 * insertContactFromGroupMember build a model and hand it to insertContact, which merges into an
 * existing single row through updateContact. Reads use getReadSession and writes use
 * getWriteSession from BaseRecord, and the class is used as a lazily created singleton.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.database.model.Contact;
import com.ctrip.implus.lib.database.model.ContactDao;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ContactType;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 联系人
 */
public class ContactRecord extends BaseRecord {
    private static ContactRecord instance;

    private ContactRecord() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the instance is never
     * reset afterwards.
     */
    public synchronized static ContactRecord getInstance() {
        if (instance == null) {
            instance = new ContactRecord();
        }
        return instance;
    }

    /**
     * 将 contact_model 转成 contact_entity
     *
     * @param contact
     * @return
     */
    public Contact toContactEntity(com.ctrip.implus.lib.model.Contact contact) {
        // Returns null for null input. Type falls back to ContactType.CUSTOMER and status to
        // AgentState.OFF_WORK when the model leaves them null, so these two columns always get a
        // value from an enum.
        if (contact != null) {
            Contact entity = new Contact();
            // Stored in the same case form that every query in this class uses for the id, so
            // later lookups find this row.
            entity.setContactId(StringUtils.toLowerCase(contact.getContactId()));
            entity.setType((contact.getType() == null ? ContactType.CUSTOMER : contact.getType()).getValue());
            entity.setName(contact.getName());
            entity.setNick(contact.getNick());
            entity.setAvatar(contact.getAvatar());
            entity.setBirthday(contact.getBirthday());
            entity.setStatus((contact.getAgentState() == null ? AgentState.OFF_WORK : contact.getAgentState()).getType());
            entity.setRemark(contact.getRemarkName());
            return entity;
        }
        return null;
    }

    /**
     * 将 contact_entity 转成 contact_model
     *
     * @param contact
     * @return
     */
    public com.ctrip.implus.lib.model.Contact toContactModel(Contact contact) {
        // Reverse of toContactEntity: the id is copied as stored, and the numeric type and status
        // columns are decoded back through ContactType.fromValue and AgentState.fromType.
        if (contact != null) {
            com.ctrip.implus.lib.model.Contact Contact = new com.ctrip.implus.lib.model.Contact();
            Contact.setContactId(contact.getContactId());
            Contact.setType(ContactType.fromValue(contact.getType()));
            Contact.setName(contact.getName());
            Contact.setNick(contact.getNick());
            Contact.setAvatar(contact.getAvatar());
            Contact.setBirthday(contact.getBirthday());
            Contact.setAgentState(AgentState.fromType(contact.getStatus()));
            Contact.setRemarkName(contact.getRemark());
            return Contact;
        }
        return null;
    }

    /**
     * 插入联系人数据
     *
     * @return
     */
    public long insertContact(com.ctrip.implus.lib.model.Contact contact) {
        L.d("enter insertContact method");
        // Stays -1 on invalid input, on an exception, and also when an existing row is updated;
        // only the two insert branches set it to the row id returned by the DAO insert.
        long result = -1;
        if (contact != null && !TextUtils.isEmpty(contact.getContactId())) {
            try {
                // The lookup lowercases the id, and the entity stores the id in lower case as well,
                // so the same contact always matches here.
                List<Contact> list = getWriteSession().getContactDao().queryBuilder().where(ContactDao.Properties.Contact_id.eq(StringUtils.toLowerCase(contact.getContactId()))).list();
                // Three cases by row count: none inserts, exactly one merges, more than one is
                // collapsed into a single fresh row.
                if (CollectionUtils.isEmpty(list)) {
                    //没有记录，直接保存
                    Contact contactEntity = toContactEntity(contact);
                    result = getWriteSession().getContactDao().insert(contactEntity);
                } else if (list.size() == 1) {//有一条记录，正常情况
                    //执行更新
                    updateContact(contact, list.get(0));
                } else {
                    //大于1条记录
                    //删除多余数据
                    getWriteSession().getContactDao().deleteInTx(list);
                    //执行插入
                    Contact contactEntity = toContactEntity(contact);
                    result = getWriteSession().getContactDao().insert(contactEntity);
                }
                L.d("exit insertContact method; result = " + result);
            } catch (Exception e) {
                // Exceptions are logged and swallowed, so the caller only sees the -1 result.
                L.e(e.getMessage());
                L.exception(e);
            }
        } else {
            L.w("insertContact; param is null");
        }
        return result;
    }

    /**
     * 初始化会话时插入联系人数据
     *
     * @return
     */
    public long insertContactFromConversation(Conversation conversation) {
        L.d("enter insertContact method");
        long result = -1;
        // Group conversations are skipped; for other types the partner id is used as the contact
        // id.
        if (conversation != null && conversation.getType() != ConversationType.GROUP && !TextUtils.isEmpty(conversation.getPartnerId())) {
            try {
                List<Contact> list = getWriteSession().getContactDao().queryBuilder().where(ContactDao.Properties.Contact_id.eq(StringUtils.toLowerCase(conversation.getPartnerId()))).list();
                // A contact is only created when none exists yet; an existing one is left
                // unchanged and -1 is returned. The new model carries the id, the avatar and the
                // conversation title as name, and insertContact fills type and status defaults
                // through toContactEntity.
                if (CollectionUtils.isEmpty(list)) {
                    //没有记录，直接保存
                    com.ctrip.implus.lib.model.Contact Contact = new com.ctrip.implus.lib.model.Contact();
                    Contact.setContactId(conversation.getPartnerId());
                    Contact.setAvatar(conversation.getAvatarUrl());
                    Contact.setName(conversation.getTitle());
                    result = insertContact(Contact);
                }
            } catch (Exception e) {
                L.exception(e);
            }
        } else {
            L.w("insertContact; param is null");
        }
        return result;
    }

    /**
     * 根据群成员插入联系人数据
     *
     * @return
     */
    public long insertContactFromGroupMember(GroupMember groupMember) {
        L.d("enter insertContact method");
        long result = -1;
        // Copies user id, avatar, name, nick and remark into a contact model; insertContact then
        // merges it into any existing row instead of adding a duplicate.
        if (groupMember != null && !TextUtils.isEmpty(groupMember.getUserId())) {
            com.ctrip.implus.lib.model.Contact contact = new com.ctrip.implus.lib.model.Contact();
            contact.setContactId(groupMember.getUserId());
            contact.setAvatar(groupMember.getUserAvatar());
            contact.setName(groupMember.getUserName());
            contact.setNick(groupMember.getUserNickName());
            contact.setRemarkName(groupMember.getRemarkName());
            result = insertContact(contact);
        } else {
            L.w("insertContact; param is null");
        }

        return result;
    }

    /**
     * 根据联系人ID 查询联系人数据
     *
     * @return
     */
    public com.ctrip.implus.lib.model.Contact getContact(String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return null;
        }
        // Brought to the same case form as the stored ids, so callers may pass the id in any case.
        contactId = StringUtils.toLowerCase(contactId);
        QueryBuilder<Contact> queryBuilder = getReadSession().getContactDao().queryBuilder();
        queryBuilder.where(ContactDao.Properties.Contact_id.eq(contactId));
        // limit(1) keeps unique() from failing when duplicate rows exist; with no row unique()
        // yields null, which toContactModel turns into null. There is no try/catch here, so
        // database errors reach the caller.
        queryBuilder.limit(1);
        Contact contact = queryBuilder.unique();

        return toContactModel(contact);
    }

    /**
     * 根据联系人ID 更新联系人数据
     *
     * @param contact
     * @param contactEntity
     * @return
     */
    public boolean updateContact(com.ctrip.implus.lib.model.Contact contact, Contact contactEntity) {
        // Both the model and the entity must carry an id; otherwise nothing is written and false
        // is returned.
        if (contact == null || TextUtils.isEmpty(contact.getContactId()) || contactEntity == null || TextUtils.isEmpty(contactEntity.getContactId())) {
            return false;
        }
        try {
            // Name, nick, avatar, birthday, type and status are only overwritten when the model
            // supplies a non-empty or non-null value, so a partial model keeps the stored data.
            if (!TextUtils.isEmpty(contact.getName())) {
                contactEntity.setName(contact.getName());
            }
            if (!TextUtils.isEmpty(contact.getNick())) {
                contactEntity.setNick(contact.getNick());
            }
            if (!TextUtils.isEmpty(contact.getAvatar())) {
                contactEntity.setAvatar(contact.getAvatar());
            }
            // The remark is copied unconditionally, so a null or empty remark in the model clears
            // the stored one.
            contactEntity.setRemark(contact.getRemarkName());
            if (!TextUtils.isEmpty(contact.getBirthday())) {
                contactEntity.setBirthday(contact.getBirthday());
            }
            if (contact.getType() != null) {
                contactEntity.setType(contact.getType().getValue());
            }
            if (contact.getAgentState() != null) {
                contactEntity.setStatus(contact.getAgentState().getType());
            }
            // The entity still holds the primary key of the row it was loaded from, so the update
            // writes back to that row.
            getWriteSession().getContactDao().update(contactEntity);
            return true;
        } catch (Exception e) {
            L.exception(e);
        }

        return false;
    }

    /**
     * 根据联系人ID 更新联系人备注
     *
     * @param orgContactId   联系人ID
     * @param remarkName        备注
     * @return
     */
    public boolean updateRemarkName(final String orgContactId, final String remarkName) {
        if (TextUtils.isEmpty(orgContactId)) {
            return false;
        }
        try {
            // Rows are found through the read session and written through the write session; the
            // DAO update matches each entity by its key.
            String contactId = StringUtils.toLowerCase(orgContactId);
            List<Contact> contacts = getReadSession().getContactDao().queryBuilder().where(ContactDao.Properties.Contact_id.eq(contactId)).list();
            if (CollectionUtils.isEmpty(contacts)) {
                return false;
            }
            // A single row is updated directly; duplicates are all given the same remark and
            // written in one transaction by updateInTx. A null remarkName clears the remark.
            if (contacts.size() == 1) {
                Contact contact = contacts.get(0);
                if (contact != null) {
                    contact.setRemark(remarkName);
                    getWriteSession().getContactDao().update(contact);
                }
            } else {
                for (Contact contact : contacts) {
                    if (contact != null) {
                        contact.setRemark(remarkName);
                    }
                }
                getWriteSession().getContactDao().updateInTx(contacts);
            }
            return true;
        } catch (Exception e) {
            L.exception(e);
        }

        return false;
    }

    /**
     * 根据联系人ID 更新联系人名称和头像
     *
     * @param userNickName
     * @param userAvatar
     * @param orgContactId   联系人ID
     * @return
     */
    public boolean updateNameAndAvatar(final String userNickName, final String userAvatar, final String orgContactId) {
        if (TextUtils.isEmpty(orgContactId)) {
            return false;
        }
        try {
            String contactId = StringUtils.toLowerCase(orgContactId);
            // Same lookup and single-or-batch write pattern as updateRemarkName; false means no
            // row exists for the id or an exception occurred.
            List<Contact> contacts = getReadSession().getContactDao().queryBuilder().where(ContactDao.Properties.Contact_id.eq(contactId)).list();
            if (CollectionUtils.isEmpty(contacts)) {
                return false;
            }
            if (contacts.size() == 1) {
                Contact contact = contacts.get(0);
                if (contact != null) {
                    // The nick name argument goes into the name column, not the nick column. An
                    // empty value leaves the stored name or avatar untouched, yet the row is still
                    // written when both are empty.
                    if (!TextUtils.isEmpty(userNickName)) {
                        contact.setName(userNickName);
                    }
                    if (!TextUtils.isEmpty(userAvatar)) {
                        contact.setAvatar(userAvatar);
                    }
                    getWriteSession().getContactDao().update(contact);
                }
            } else {
                for (Contact contact : contacts) {
                    if (contact != null) {
                        if (!TextUtils.isEmpty(userNickName)) {
                            contact.setName(userNickName);
                        }
                        if (!TextUtils.isEmpty(userAvatar)) {
                            contact.setAvatar(userAvatar);
                        }
                    }
                }
                getWriteSession().getContactDao().updateInTx(contacts);
            }
            return true;
        } catch (Exception e) {
            L.exception(e);
        }

        return false;
    }
}

/*
 * Exercises the conversation, contact and message stores against a fresh Android SQLite database
 * for each test, run under Robolectric. Each test writes rows through the singleton records and
 * reads them back through the same records. What gets checked is the store's observable rules:
 * partner ids match regardless of case, unread counts are summed by type, pages run newest first
 * below a start time, and a read mark needs a usable id.
 */
package com.ctrip.implus.lib.database.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ctrip.implus.lib.database.DatabaseManager;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The local conversation store the lists and the unread badge read: one row a partner (ids case
 * aside), unread counts by type, pages by last activity, status and type filters, the read marks of messages,
 * and the agent states of contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationRecordTest {

    /**
     * The record is a process-wide singleton kept across tests, so each test is kept apart only by
     * the database opened before it.
     */
    private final ConversationRecord record = ConversationRecord.getInstance();

    @Before
    public void openDatabase() {
        // The nanoTime suffix gives each test its own database name, so rows inserted by one test
        // are not seen by the next.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication(), "implus_test_" + System.nanoTime());
    }

    /**
     * Fills only the fields the queries sort and filter on, plus a title built from the partner
     * id, for example title-a.
     */
    private static Conversation conversation(String partnerId, ConversationType type, ConversationStatus status, long lastActive) {
        Conversation c = new Conversation();
        c.setPartnerId(partnerId);
        c.setType(type);
        c.setStatus(status);
        c.setLastActiveTime(lastActive);
        c.setTitle("title-" + partnerId);
        return c;
    }

    @Test
    public void onePartnerIsOneRowAndUnreadCountsAddUpByType() {
        // "G1" and "g1" differ only in case, so the second insert lands on the same row: the list
        // holds two rows, not three, and that row now carries the later activity time 200.
        record.insertConversation(conversation("G1", ConversationType.GROUP, ConversationStatus.OPEN, 100));
        record.insertConversation(conversation("g1", ConversationType.GROUP, ConversationStatus.OPEN, 200));
        record.insertConversation(conversation("s1", ConversationType.SINGLE, ConversationStatus.OPEN, 150));
        assertEquals(2, record.listConversations(0, 20, null, null).size());
        assertEquals(200, record.findConversation("G1").getLastActiveTime());

        // Counts add onto that one row whichever case is used, giving 2 + 1 = 3 for the group.
        // updateUnreadCount sets s1 to 4, so all types together (a null type) give 3 + 4 = 7.
        record.addUnreadCount("g1", 2);
        record.addUnreadCount("G1", 1);
        record.updateUnreadCount("s1", 4);
        assertEquals(3, record.getUnreadCount(ConversationType.GROUP));
        assertEquals(7, record.getUnreadCount(null));
        // An unknown partner gets no row: the add reports false and nothing is found afterwards.
        assertFalse(record.addUnreadCount("nobody", 1));
        assertNull(record.findConversation("nobody"));
    }

    @Test
    public void pagesRunByLastActivityAndFilterByTypeAndStatus() {
        // The times make the newest-first order d 400, a 300, b 200, c 100, with d the only group
        // and b the only finished one.
        record.insertConversation(conversation("a", ConversationType.SINGLE, ConversationStatus.OPEN, 300));
        record.insertConversation(conversation("b", ConversationType.SINGLE, ConversationStatus.FINISH, 200));
        record.insertConversation(conversation("c", ConversationType.SINGLE, ConversationStatus.OPEN, 100));
        record.insertConversation(conversation("d", ConversationType.GROUP, ConversationStatus.OPEN, 400));

        // A zero start time sets no bound here, so the open single conversations come newest
        // first: a at 300, then c at 100, skipping the finished b.
        List<Conversation> open = record.listConversations(0, 20, ConversationType.SINGLE, ConversationStatus.OPEN);
        assertEquals(2, open.size());
        assertEquals("a", open.get(0).getPartnerId());
        assertEquals("c", open.get(1).getPartnerId());

        // With 250 as the start, only rows older than it qualify, so a at 300 drops out and the
        // single conversations left are b at 200, then c at 100.
        List<Conversation> next = record.listConversations(250, 20, ConversationType.SINGLE, null);
        assertEquals("b", next.get(0).getPartnerId());
        assertEquals(2, next.size());

        // Once a is finished, the open ones are c and d; listing by status spans both types, hence
        // 2.
        record.updateStatus(ConversationStatus.FINISH, "a", 500);
        assertEquals(ConversationStatus.FINISH, record.findConversation("a").getStatus());
        assertEquals(2, record.listConversationsByStatus(0, 20, ConversationStatus.OPEN).size());

        // A time older than the stored one does not move the conversation back: c stays at 100,
        // not 50.
        record.updateLastMsgTime(50, "c");
        assertEquals(100, record.findConversation("c").getLastActiveTime());
        // deleteByType removes the group row d, leaving no group conversations.
        record.deleteByType(ConversationType.GROUP);
        assertTrue(record.listConversations(0, 20, ConversationType.GROUP, null).isEmpty());
    }

    @Test
    public void aContactsAgentStateComesBackFromTheStore() {
        // Both states round-trip through the contact store, each under its own contact id built
        // from the state.
        for (AgentState state : new AgentState[]{AgentState.LOGOUT, AgentState.NO_DISTURB}) {
            Contact contact = new Contact();
            contact.setContactId("agent-" + state);
            contact.setAgentState(state);
            ContactRecord.getInstance().insertContact(contact);
            assertEquals(state, ContactRecord.getInstance().getContact("agent-" + state).getAgentState());
        }
    }

    @Test
    public void markingAMessageWithoutIdsReadLeavesTheOthersUnread() {
        // The message store is a separate shared singleton working in the same test database.
        MessageRecord messages = MessageRecord.getSharedInstance();
        for (String id : new String[]{"m1", "m2"}) {
            Message message = new Message();
            message.setPartnerId("s1");
            message.setLocalId(id);
            message.setMessageId(id);
            message.setMessageDirection(MessageDirection.RECEIVE);
            // Both messages are received and unread for partner s1, so the unread count starts at
            // 2.
            message.setReadStatus(MessageReadStatus.UNREAD);
            message.setContent(TextMessage.obtain("hello " + id));
            messages.insertMessage(message);
        }
        assertEquals(2, messages.getUnReadCount("s1"));
        // an unsent message has no usable ids yet
        assertFalse(messages.updateReadStatus(MessageReadStatus.READ, "-1", "-1"));
        assertEquals(2, messages.getUnReadCount("s1"));
        // Passing null for the first id and the message id for the second marks only m1, which
        // drops the count to 1 while m2 stays unread.
        assertTrue(messages.updateReadStatus(MessageReadStatus.READ, null, "m1"));
        assertEquals(1, messages.getUnReadCount("s1"));
    }
}

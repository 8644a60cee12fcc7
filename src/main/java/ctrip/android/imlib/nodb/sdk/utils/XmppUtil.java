/*
 * Builds and splits XMPP address strings of the form name@domain/resource, taking the domain and
 * host from IMXmppConfig, and looks up group member nicknames in the local group member store.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import android.content.Context;

import ctrip.android.imlib.nodb.sdk.config.IMXmppConfig;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.nodb.sdk.model.IMGroupMember;

public class XmppUtil {
    public static String buildJid(String jid) {
        return jid + "@" + IMXmppConfig.getXmppDomain();
    }

    /**
     * Group addresses use the muc. subdomain of the XMPP host, so g1 becomes g1@muc.<host>.
     */
    public static String getGroupId(String groupJid) {
        return groupJid + "@muc." + IMXmppConfig.getXmppHost();
    }

    public static String getGroupMessageSenderId(String groupJid, String name) {
        return getGroupId(groupJid) + "/" + name;
    }

    /**
     * Returns an empty string when the store has no member with that nick in the group.
     */
    public static String getNickNameUserGroupNoUid(Context context, String nick, String groupJID) {
        IMGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupJID, nick);
        return groupMember != null ? groupMember.getNick() : "";
    }

    /**
     * A jid with no @, or with @ at index 0, gets the domain appended. Otherwise any resource
     * after the last slash is cut, so a@d/phone becomes a@d.
     */
    public static String parseBareJid(String jid) {
        if (jid == null)
            return null;
        if (jid.lastIndexOf("@") <= 0) {
            return jid + "@" + IMXmppConfig.getXmppDomain();
        }
        jid = jid.substring(0, jid.lastIndexOf("/") > 0 ? jid.lastIndexOf("/") : jid.length());
        return jid;
    }

    /**
     * Text before the last @, or the whole string when there is no @ or it sits at index 0.
     */
    public static String parseBareName(String jid) {
        if (jid == null) {
            return null;
        }
        int atIndex = jid.lastIndexOf("@");
        if (atIndex <= 0) {
            return jid;
        }
        return jid.substring(0, atIndex);
    }

    public static String parseGroupChatSender(String from) {
        if (from == null)
            return null;
        int slashIndex = from.lastIndexOf("/");
        if (slashIndex > 0) {
            from = from.substring(slashIndex + 1, from.length());
        }
        return from;
    }

    public static String parseGroupId(String groupJid) {
        return parseBareName(groupJid);
    }
}

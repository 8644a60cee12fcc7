/*
 * Keeps an in-memory, sorted list of group conversations and pushes it to an attached list view,
 * either whole or narrowed to one star value. Pages of 20 come from the conversation service and
 * are merged into allConversations under its lock, and each merge re-sorts the list and calls
 * refreshView. Newly seen conversations trigger a contact lookup that fills in titles and avatars.
 * A once-a-second background loop polls agent states for agent-direction conversations. A
 * broadcast receiver, registered in onCreateView and unregistered in onDestroyView, reloads the
 * first page on demand.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.GroupConListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadPoolHandler;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupConListPresenter extends MVPBasePresenter<GroupConListContract.IGroupConListView> implements GroupConListContract.IGroupConListPresenter {

    /**
     * Reloads from the newest page in mode 1, which replaces the list but keeps any star filter.
     * It holds the presenter directly and stays registered until onDestroyView unregisters it.
     */
    static class ReloadConListReceiver extends BroadcastReceiver {
        GroupConListPresenter presenter;

        public ReloadConListReceiver(GroupConListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                presenter.loadConversations(1);
            }
        }
    }

    /**
     * Key under which ThreadPoolHandler keeps the single-thread executor for the polling loop;
     * stopAgentSync releases the same key.
     */
    private static final String SYNC_AGENT_STATUS_TASK = "sync_agent_status_task";
    /**
     * Loop condition of the polling task. It starts true, so startAgentStatusTask can run without
     * resumeAgentSync, and setting it false ends the loop at its next check.
     */
    private boolean syncing = true;
    /**
     * The full list, kept sorted by Conversation's natural order and used as the lock for merges
     * and contact updates. Merges overwrite an equal entry rather than add a second one.
     */
    private List<Conversation> allConversations = new ArrayList<Conversation>();
    /**
     * Filtered copy of allConversations for the current starFilter, rebuilt from scratch each time
     * it is shown.
     */
    private List<Conversation> starredConversations = new ArrayList<Conversation>();
    /**
     * Star value to filter by, where 0 means unfiltered. loadConversationsWithStar sets it and
     * only loadConversations mode 0 resets it.
     */
    private int starFilter;
    /**
     * Ticks left until the next agent-state poll. The loop decrements it once a second, so setting
     * it to 1 makes the next tick poll.
     */
    private int syncCountdown = 0;

    /**
     * Upserts incoming conversations: an equal entry is overwritten at its index, otherwise the
     * item is appended. With clear set, the old list is dropped first, so a reload replaces the
     * list instead of adding to it. Sorting and refreshing happen even when the input is null or
     * empty.
     */
    private void mergeConversations(List<Conversation> conversations, boolean clear, int refreshType) {
        synchronized (allConversations) {
            if (clear) {
                allConversations.clear();
            }
            if (conversations != null && conversations.size() > 0) {
                for (Conversation conversation : conversations) {
                    if (allConversations.contains(conversation)) {
                        int index = allConversations.indexOf(conversation);
                        allConversations.set(index, conversation);
                    } else {
                        allConversations.add(conversation);
                    }
                }
            }
            Collections.sort(allConversations);
            refreshView(refreshType);
        }
    }

    /**
     * Collects the contact ids not yet known locally and fetches them in one request. The id
     * depends on direction: customer uid for B2C/C2B, agent id for B2O/O2B, extraStr3 for B2B;
     * other directions are skipped. Empty ids, ids already queued and ids that getContact already
     * returns are left out. Example: B2C uids a, a, b with b cached queue just [a].
     */
    private void fetchMissingContacts(List<Conversation> conversations) {
        if (conversations == null || conversations.size() == 0) {
            return;
        }

        final List<String> usersNeedFetch = new ArrayList<>();
        final List<String> agentsNeedFetch = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation == null) {
                continue;
            }
            if (conversation.getDirection() == ConversationDirection.B2C || conversation.getDirection() == ConversationDirection.C2B) {
                String uid = conversation.getCustomerUid();
                if (TextUtils.isEmpty(uid) || usersNeedFetch.contains(uid) ||
                        IMPlusClient.getService(IMPlusContactService.class).getContact(uid) != null) {
                    continue;
                } else {
                    usersNeedFetch.add(conversation.getCustomerUid());
                }
            } else if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.O2B) {
                String uid = conversation.getCtripAgentId();
                if (TextUtils.isEmpty(uid) || agentsNeedFetch.contains(uid) ||
                        IMPlusClient.getService(IMPlusContactService.class).getContact(uid) != null) {
                    continue;
                } else {
                    agentsNeedFetch.add(uid);
                }
            } else if (conversation.getDirection() == ConversationDirection.B2B) {
                String uid = conversation.getExtraStr3();
                if (TextUtils.isEmpty(uid) || usersNeedFetch.contains(uid) ||
                        IMPlusClient.getService(IMPlusContactService.class).getContact(uid) != null) {
                    continue;
                } else {
                    usersNeedFetch.add(uid);
                }
            }
        }

        // User ids go first, then agent ids, and no request is made when nothing is missing.
        if (usersNeedFetch.size() > 0 || agentsNeedFetch.size() > 0) {
            List<String> contactsNeedFetch = new ArrayList<>();
            contactsNeedFetch.addAll(usersNeedFetch);
            contactsNeedFetch.addAll(agentsNeedFetch);
            IMPlusClient.getService(IMPlusContactService.class).getContacts(contactsNeedFetch, new ResultCallBack<List<Contact>>() {

                @Override
                public void onResult(StatusCode code, List<Contact> contacts, String message) {
                    // A failed or empty reply leaves titles untouched and causes no refresh.
                    if (code == StatusCode.SUCCESS && contacts != null && contacts.size() > 0) {

                        // Takes the same lock as mergeConversations so title and avatar updates
                        // don't interleave with a merge on the list.
                        synchronized (allConversations) {
                            if (contacts != null && contacts.size() > 0) {
                                for (Contact contact : contacts) {
                                    if (contact == null) {
                                        continue;
                                    }
                                    for (Conversation conversation : allConversations) {
                                        if (conversation == null) {
                                            continue;
                                        }
                                        // Recomputes each conversation's contact id with the same
                                        // direction rules used when queuing, and compares it with
                                        // the reply ignoring case.
                                        String contactIdFromConv = null;
                                        if (conversation.getDirection() == ConversationDirection.B2C ||
                                                conversation.getDirection() == ConversationDirection.C2B) {
                                            contactIdFromConv = conversation.getCustomerUid();
                                        } else if (conversation.getDirection() == ConversationDirection.B2O ||
                                                conversation.getDirection() == ConversationDirection.O2B) {
                                            contactIdFromConv = conversation.getCtripAgentId();
                                        } else if (conversation.getDirection() == ConversationDirection.B2B) {
                                            contactIdFromConv = conversation.getExtraStr3();
                                        }

                                        if (StringUtils.isEqualsIgnoreCase(contact.getContactId(), contactIdFromConv)) {
                                            // The remark name wins over the nickname, and if both
                                            // are empty the title is kept. The avatar is set from
                                            // the contact in every case, even when it is empty.
                                            if (!TextUtils.isEmpty(contact.getRemarkName())) {
                                                conversation.setTitle(contact.getRemarkName());
                                            } else if (!TextUtils.isEmpty(contact.getNick())) {
                                                conversation.setTitle(contact.getNick());
                                            }
                                            conversation.setAvatarUrl(contact.getAvatar());
                                            // Every matching conversation gets the new title and
                                            // avatar.
                                        }
                                    }
                                }
                            }
                        }

                        // Refresh type 3, the same type the change listeners pass for in-place
                        // updates.
                        refreshView(3);
                    }
                }
            });
        }
    }

    /**
     * Fetches the agent state for one B2O/O2B conversation at once instead of waiting for the next
     * poll; other directions and missing agent ids are ignored. The object passed in is updated,
     * and it is the same instance that mergeConversations put into allConversations.
     */
    private void syncAgentState(final Conversation conversationUpdate) {
        if (conversationUpdate != null && !TextUtils.isEmpty(conversationUpdate.getCtripAgentId())) {
            if (conversationUpdate.getDirection() == ConversationDirection.B2O ||
                    conversationUpdate.getDirection() == ConversationDirection.O2B) {
                List<String> agentIds = new ArrayList<>();
                agentIds.add(conversationUpdate.getCtripAgentId());
                IMPlusClient.getService(IMPlusAgentService.class).getContactsByIds(agentIds, new ResultCallBack<List<Contact>>() {
                    @Override
                    public void onResult(StatusCode code, List<Contact> result, String message) {
                        // The status code isn't checked; any non-empty reply is applied, taking
                        // the first contact.
                        if (result != null && result.size() > 0) {
                            Contact agent = result.get(0);
                            conversationUpdate.setAgentState(agent.getAgentState());
                            refreshView(3);
                        }
                    }
                });
            }
        }
    }

    /**
     * With a star filter set, starredConversations is rebuilt from the full list and always shown
     * with type 2, whatever refreshType was passed. Otherwise the full list goes out with the
     * caller's type. Nothing happens while no view is attached.
     */
    private void refreshView(int refreshType) {
        if (view != null) {
            if (starFilter > 0) {
                starredConversations.clear();
                for (Conversation conversation : allConversations) {
                    if (conversation.getStar() == starFilter) {
                        starredConversations.add(conversation);
                    }
                }
                view.showConversations(starredConversations, 2);
            } else {
                view.showConversations(allConversations, refreshType);
            }
        }
    }

    /**
     * Setting the countdown to 1 makes the first loop tick poll at once, before the ten-tick
     * cadence starts.
     */
    private void resumeAgentSync() {
        syncCountdown = 1;
        syncing = true;
        startAgentStatusTask();
    }

    /**
     * Clearing syncing ends the running loop at its next check, and release then frees the
     * executor kept under the task key.
     */
    private void stopAgentSync() {
        syncing = false;
        ThreadPoolHandler.getInstance().release(SYNC_AGENT_STATUS_TASK);
    }

    /**
     * Returns at once when syncing is false, as after stopAgentSync; resumeAgentSync sets it true
     * just before calling here.
     */
    private void startAgentStatusTask() {
        if (!syncing) {
            return;
        }

        // A single thread under the fixed key runs the loop.
        ThreadPoolHandler.getInstance().generatorExecutor(SYNC_AGENT_STATUS_TASK, 1).execute(new Runnable() {
            @Override
            public void run() {
                // Ticks once a second; agent states are queried every 10 ticks
                while (syncing) {
                    // Example: after a reload sets the countdown to 1, this tick takes it to 0,
                    // polls and resets it to 10. The next nine ticks bring it down to 1, and the
                    // tenth polls again.
                    syncCountdown--;
                    if (syncCountdown <= 0) {
                        syncCountdown = 10;
                        List<String> agentIds = new ArrayList<>();
                        if (allConversations != null && allConversations.size() > 0) {
                            for (Conversation conversation : allConversations) {
                                if (conversation.getDirection() == ConversationDirection.B2O ||
                                        conversation.getDirection() == ConversationDirection.O2B) {
                                    // Only agent conversations with both an agent id and a partner
                                    // id are polled.
                                    if (!TextUtils.isEmpty(conversation.getCtripAgentId()) && !TextUtils.isEmpty(conversation.getPartnerId())) {
                                        agentIds.add(conversation.getCtripAgentId());
                                    }
                                }
                            }
                        } else {
                            L.d("sync agents status, conversation is null");
                        }

                        if (agentIds.size() > 0) {
                            IMPlusClient.getService(IMPlusAgentService.class).getContactsByIds(agentIds, new ResultCallBack<List<Contact>>() {
                                @Override
                                public void onResult(StatusCode code, List<Contact> result, String message) {
                                    if (result != null && result.size() > 0) {
                                        for (Contact contact : result) {
                                            // Every conversation whose agent id matches a returned
                                            // contact, ignoring case, takes that contact's state,
                                            // so one agent shared by several conversations updates
                                            // them all.
                                            for (Conversation conversation : allConversations) {
                                                if (conversation.getDirection() == ConversationDirection.B2O ||
                                                        conversation.getDirection() == ConversationDirection.O2B) {
                                                    if (StringUtils.isEqualsIgnoreCase(conversation.getCtripAgentId(), contact.getContactId())) {
                                                        conversation.setAgentState(contact.getAgentState());
                                                    }
                                                }
                                            }
                                        }
                                        refreshView(3);
                                    }
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt stops polling until startAgentStatusTask runs again.
                        L.exception(e);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the list becomes visible again, group unread counts are cleared and a reconnect is
        // requested.
        if (!hidden) {
            requestConversations();
            IMPlusClient.getService(IMPlusConnectionService.class).reconnect(true, null);
        }
    }

    private ReloadConListReceiver reloadReceiver;

    @Override
    public void onCreateView() {
        super.onCreateView();
        // The receiver is reused across view recreations. onDestroyView nulls it after
        // unregistering, so a fresh one is made the next time.
        if (reloadReceiver == null) {
            reloadReceiver = new ReloadConListReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ctrip.implus.broadcast.reloadconlist");
        // Registration uses the view's application context, so with no view attached the receiver
        // is created but not registered.
        if (view != null) {
            view.getAppContext().registerReceiver(reloadReceiver, filter);
        }
    }

    @Override
    public void loadConversations(int loadMode) {
        boolean clear = false;
        long startTime = 0;
        // Mode 0 resets the star filter and replaces the list from the newest page. Mode 2 pages
        // on from the lastActiveTime of the last entry in sorted order. Any other mode, such as 1
        // from the broadcast, replaces the list but keeps the filter.
        if (loadMode == 0) {
            starFilter = 0;
            clear = true;
        } else if (loadMode == 2) {
            // Mode 2 expects at least one loaded conversation; on an empty list get(-1) throws
            // IndexOutOfBoundsException.
            Conversation last = allConversations.get(allConversations.size() - 1);
            startTime = last.getLastActiveTime();
        } else {
            clear = true;
        }
        final boolean clearOld = clear;

        IMPlusClient.getService(IMPlusConversationService.class)
                .queryConversationsByType(startTime, 20, ConversationType.GROUP, null, new ResultCallBack<List<Conversation>>() {
                    @Override
                    public void onResult(StatusCode code, List<Conversation> result, String message) {

                        if (view != null) {
                            view.loadConversationComplate();
                            int refreshType = 2;
                            if (result != null && result.size() > 0) {
                                // A full page of 20 gives refresh type 1 and a shorter one gives
                                // 2, e.g. 7 results → 2.
                                refreshType = 20 == result.size() ? 1 : 2;
                                mergeConversations(result, clearOld, refreshType);
                                if (clearOld) {
                                    // After a replacing load, the countdown of 1 makes the polling
                                    // loop fetch agent states for the new list on its next tick.
                                    syncCountdown = 1;
                                }
                            } else {
                                // An empty or failed reply leaves the list as it was, even in a
                                // clearing mode, and redraws it unfiltered with type 2.
                                view.showConversations(allConversations, 2);
                            }
                        }

                        // Runs whether or not a view is attached; a null or empty result returns
                        // early there.
                        fetchMissingContacts(result);
                    }
                });
    }

    @Override
    public void loadConversationsWithStar(int star) {
        // Non-positive stars are ignored, so dropping the filter goes through
        // loadConversations(0).
        if (star <= 0) {
            return;
        }

        // The filter persists, so later refreshView calls keep showing only this star.
        starFilter = star;
        starredConversations.clear();
        for (Conversation conversation : allConversations) {
            if (conversation.getStar() == star) {
                starredConversations.add(conversation);
            }
        }
        view.showConversations(starredConversations, 2);
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        List<Conversation> singleList = new ArrayList<Conversation>();
        singleList.add(conversation);
        // Checked before the merge, because mergeConversations adds the conversation and contains
        // would then return true.
        boolean needAgentStatus = !allConversations.contains(conversation);
        mergeConversations(singleList, false, 3);
        // An immediate agent-state fetch is made only when the next poll is more than a tick away,
        // because at 1 or less the loop polls on its next tick anyway. Example: countdown 7 means
        // about 7 seconds to the poll, so the state is fetched now.
        if (needAgentStatus && syncCountdown > 1) {
            syncAgentState(conversation);
        }
        if (needAgentStatus) {
            fetchMissingContacts(singleList);
        }
    }

    @Override
    public void onConversationChanged(List<Conversation> conversations) {
        if (CollectionUtils.isEmpty(conversations)) {
            return;
        }

        // New conversations are found before merging for the same reason as in the single-item
        // overload. Unlike that overload, this one makes no immediate agent-state fetch.
        List<Conversation> newAddedConversations = new ArrayList<Conversation>();
        for(Conversation conv : conversations) {
            if (!allConversations.contains(conv)) {
                newAddedConversations.add(conv);
            }
        }
        mergeConversations(conversations, false, 3);
        fetchMissingContacts(newAddedConversations);
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the activity's application context when a view is attached, otherwise
        // with ContextHolder's context. If neither exists, the receiver stays set.
        if (reloadReceiver != null) {
            Context appContext = null;
            if (view != null) {
                appContext = view.getAttachActivity().getApplicationContext();
            }
            if (appContext == null) {
                appContext = ContextHolder.getContext();
            }
            if (appContext != null) {
                appContext.unregisterReceiver(reloadReceiver);
                reloadReceiver = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void requestConversations() {
        // Only the unread counts of group conversations are cleared; no reload starts here.
        IMPlusClient.getService(IMPlusConversationService.class).clearUnread(ConversationType.GROUP);
    }

    @Override
    public void setConversationStar(final Conversation conversation, final int status) {
        if (conversation == null) {
            return;
        }
        // The star update is issued from a background thread, and only a FAILED code is reported
        // to the user.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusConversationService.class).setConversationStatus(conversation, status, new ResultCallBack<Object>() {
                    @Override
                    public void onResult(StatusCode code, Object result, String message) {
                        final GroupConListContract.IGroupConListView currentView = view;
                        if (code == StatusCode.FAILED && currentView != null) {
                            // The result callback may run after the view is detached, so view is
                            // checked for null here.
                            ToastUtils.showShortToast(currentView.getAppContext(),
                                    SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_open_star_failed));
                        }
                    }
                });
            }
        });
    }
}

/*
 * Shows a request to rate a service agent: a title that names the agent, and three score icons
 * with localized labels. setData takes the agent's uid from the message sender, resolves a display
 * name through getNameByUid, formats it into the localized title and highlights the name with
 * ScoreDialog.getHighlightedTitle. Each icon is wired to a fixed score: 1 for bad, 2 for general
 * and 3 for good. onItemClick posts a CommentMessageClickEvent carrying the message and that score
 * on the UI thread, so whatever subscribes to that event handles the rating, not this holder.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.CommentMessageClickEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.dialog.ScoreDialog;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

//评价消息展示
public class CommentMessageHolder extends BaseNoticeMessageHolder<CustomSystemMessage> {

    private final TextView tvTitle;

    private final ImageView ivScoreBad;
    private final ImageView ivScoreGeneral;
    private final ImageView ivScoreGood;

    private final TextView tvScoreBad;
    private final TextView tvScoreGeneral;
    private final TextView tvScoreGood;

    /**
     * Views are looked up once here from itemView and reused on every later bind of this holder.
     */
    public CommentMessageHolder(Context context) {
        super(context);
        this.tvTitle = FindViewUtils.findView(itemView, R.id.tv_comment_title);
        this.ivScoreBad = FindViewUtils.findView(itemView, R.id.score_bad_img);
        this.ivScoreGeneral = FindViewUtils.findView(itemView, R.id.score_general_img);
        this.ivScoreGood = FindViewUtils.findView(itemView, R.id.score_good_img);
        this.tvScoreBad = FindViewUtils.findView(itemView, R.id.score_bad_txt);
        this.tvScoreGeneral = FindViewUtils.findView(itemView, R.id.score_general_txt);
        this.tvScoreGood = FindViewUtils.findView(itemView, R.id.score_good_txt);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_comment;
    }

    @Override
    public void setData(Message message, CustomSystemMessage customMessage, Conversation conversation, List<GroupMember> groupMembers) {
        // The sender of the comment message is treated as the service agent being rated.
        String serviceUid = message.getMessageFromId();
        String serviceName = getNameByUid(serviceUid);
        // The localized pattern receives the resolved name through String.format, and the same
        // name is then passed to getHighlightedTitle so that part of the title is highlighted.
        String titleText = String.format(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_rate_current_service), serviceName);
        Spannable title = ScoreDialog.getHighlightedTitle(titleText, serviceName);
        tvTitle.setText(title);
        // Listeners are set again on every bind, so a recycled holder posts the message that is
        // currently bound and not one from an earlier bind.
        this.ivScoreBad.setOnClickListener(view -> onBadScoreClick(message, view));
        this.ivScoreGeneral.setOnClickListener(view -> onGeneralScoreClick(message, view));
        this.ivScoreGood.setOnClickListener(view -> onGoodScoreClick(message, view));

        this.tvScoreBad.setText(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_rate_unsatisfactory));
        this.tvScoreGeneral.setText(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_rate_mediocre));
        this.tvScoreGood.setText(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_rate_satisfactory));
    }

    /**
     * Picks the name in this order: the contact's remark name, then its nick, then
     * StringUtils.encryptUID of the uid. The uid fallback is also used when the contact service
     * returns no contact, so the title always gets some text.
     */
    private String getNameByUid(String serviceUid) {
        Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(serviceUid);
        String serviceName;
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getRemarkName())) {
                serviceName = contact.getRemarkName();
            } else {
                if (!TextUtils.isEmpty(contact.getNick()))
                    serviceName = contact.getNick();
                else
                    serviceName = StringUtils.encryptUID(serviceUid);
            }
        } else {
            serviceName = StringUtils.encryptUID(serviceUid);
        }
        return serviceName;
    }

    /**
     * The view argument is not used. Only the fixed score is forwarded, and the same is true for
     * the other two handlers.
     */
    private void onBadScoreClick(Message item, View v) {
        onItemClick(item, 1);
    }

    private void onGeneralScoreClick(Message item, View v) {
        onItemClick(item, 2);
    }

    private void onGoodScoreClick(Message item, View v) {
        onItemClick(item, 3);
    }

    /**
     * Wraps the message and score (1 to 3) in an event and posts it on the UI thread.
     */
    private void onItemClick(Message item, int i) {
        CommentMessageClickEvent event = new CommentMessageClickEvent(item, i);
        EventBusManager.postEventOnUiThread(event);
    }
}

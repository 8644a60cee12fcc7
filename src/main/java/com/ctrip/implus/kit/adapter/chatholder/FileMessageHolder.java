/*
 * Shows a file message in a chat row, with the file name, a formatted size and an icon picked from
 * the file name's extension. The constructor wires two actions on the file area: a tap posts a
 * FileMessageClickEvent on the event bus, and a long press opens the shared pop window. setData
 * stores the bound message, so on a recycled row a tap reports the message bound most recently.
 * generateImg is public and static and maps an extension string to a drawable.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.FileMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

public class FileMessageHolder extends BaseMessageHolder<FileMessage> {
    private ImageView mFileTypeImg;
    private ProgressBar mFileUploading;
    private TextView mFileName;
    private TextView mFileSize;
    /**
     * Assigned in setData and read by the tap lambda when it runs, so a tap always sends the
     * current message.
     */
    private Message message;
    private String localId;

    public FileMessageHolder(Context context, boolean b) {
        super(context, b);
        // The lambda reads the message field at tap time, not at construction, so it follows each
        // rebind. The side flag b is captured once here.
        itemView.findViewById(R.id.file_layout).setOnClickListener((v) -> EventBusManager.postEvent(new FileMessageClickEvent(message, b)));

        itemView.findViewById(R.id.file_layout).setOnLongClickListener(onPopWindowLongClickListener);

        mFileName = FindViewUtils.findView(itemView, R.id.file_name);
        mFileSize = FindViewUtils.findView(itemView, R.id.file_size);
        mFileTypeImg = FindViewUtils.findView(itemView, R.id.file_type_img);
        mFileUploading = FindViewUtils.findView(itemView, R.id.file_uploading);
    }

    @Override
    protected int contentResId() {
        // The right flag from the base class picks the mirrored layout for the sending side.
        return right ? R.layout.implus_recycle_item_chat_file_right : R.layout.implus_recycle_item_chat_file_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    public void setData(Message message, FileMessage data, Conversation conversation, List<GroupMember> mGroupMembers) {
        super.setData(message, data, conversation, mGroupMembers);
        this.message = message;
        localId = message.getLocalId();
        mFileName.setText(data.getFileName());
        // FileUtil.formatFileSize turns the raw size from the message into display text.
        mFileSize.setText(FileUtil.formatFileSize(data.getFileSize()));
        // The extension comes from the file name, not from the stored file. As shown, generateImg
        // returns a drawable on every path, so the icon is replaced on every bind.
        int imgResource = generateImg(FileUtil.getFileType(data.getFileName()));
        if (imgResource != -1) {
            mFileTypeImg.setImageResource(imgResource);
        }
    }


    /**
     * Matching ignores case because the type is lowered first. For example, "DOCX" becomes "docx"
     * and gets the Word icon, and "XLS" gets the Excel icon. Null, "", or "ppt" fall through to
     * the default image.
     */
    public static int generateImg(String type) {
        if (TextUtils.isEmpty(type)) {
            return R.drawable.implus_image_default;
        } else {
            type = type.toLowerCase();
            if (TextUtils.equals(type, "doc") || TextUtils.equals(type, "docx")) {
                return R.drawable.implus_file_message_word;
            } else if (TextUtils.equals(type, "xls") || TextUtils.equals(type, "xlsx")) {
                return R.drawable.implus_file_message_excel;
            } else if (TextUtils.equals(type, "pdf")) {
                return R.drawable.implus_file_message_pdf;
            } else {
                return R.drawable.implus_image_default;
            }
        }
    }
}

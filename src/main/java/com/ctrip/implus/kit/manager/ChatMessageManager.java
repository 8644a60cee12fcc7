/*
 * Drives the long-press menu on chat messages and the actions it offers. showPopupMenu copies the
 * caller's action list and may add RECALL. It then lays the items out in a row with dividers and
 * shows them in a PopupWindow above the pressed view. Each item's click dismisses the window, then
 * acts locally (clipboard copy, audio route switch, quoting into the input bar) or posts an event
 * through EventBusManager for subscribers to carry out. The singleton keeps state across calls:
 * the open popup, the copied image or file message, the clipboard, a weak reference to the input
 * bar, and per-controller audio flags. Image saving turns a URL or local path into a new JPEG file
 * and reports the result with a toast.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.logcat.L;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ActionDeleteMessageEvent;
import com.ctrip.implus.kit.events.ActionForwardMessageEvent;
import com.ctrip.implus.kit.events.ActionRecallMessageEvent;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.listener.IAudioController;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.DensityUtils;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.chatedittext.ChatInputBar;
import com.ctrip.implus.kit.view.widget.dialog.BottomDialog;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

public class ChatMessageManager {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ChatMessageManager instance;
    /**
     * Per audio controller, a map from message content to a boolean flag. setContentFlag fills it,
     * getContentFlag reads it with false as the default, and stopAudioPlayback drops a
     * controller's whole entry.
     */
    private final ArrayMap<IAudioController, ArrayMap<MessageContent, Boolean>> contentFlags = new ArrayMap<>();
    private ClipboardManager clipboard;
    private WeakReference<ChatInputBar> inputBarRef;
    /**
     * Detached copy of the last image or file message the user copied. cacheMessage sets it and
     * clearCopiedMessage nulls it. The clearing also happens whenever the primary clip changes,
     * once getClipboard has registered its listener.
     */
    private Message copiedMessage;
    /**
     * Appended after quoted text so the reply typed next starts on its own line below a dashed
     * rule.
     */
    private static final String quoteSeparator = "\n- - - - - - - - - - - - - -\n";
    /**
     * Recall window in milliseconds: 120 * 1000 = 120000 ms, that is two minutes after the send
     * time.
     */
    private static final long recallTimeLimit = 120 * 1000;
    /**
     * The menu currently shown, together with popupLayout. Each showPopupMenu call that has
     * actions replaces both, and dismissPopup nulls both.
     */
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;

    public static ChatMessageManager getInstance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }
        return instance;
    }

    public void sendMessage(Message message, SendMessageCallBack callBack, boolean isLoginFirst) {
        // Forwards to the chat service and relays the result to callBack only when one was given.
        IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, new SendMessageCallBack() {
            @Override
            public void onSendResult(Message message, MessageSendStatus status, String errorDesc) {
                if (callBack != null) callBack.onSendResult(message, status, errorDesc);
            }
        });
    }

    public void showCustomMenu(Context context, Message message, View.OnClickListener callback) {

    }

    public void showTipDialog(Context context, String tip, View.OnClickListener confirmCallBack) {

    }

    public void sendVoipInvite(String targetId) {
        // Builds an outgoing single-conversation message with message id "-1", marked as sending
        // and already read. Its custom content is the JSON text {"type":"INIT"}.
        Message message = new Message();
        message.setPartnerId(targetId);
        message.setMessageId("-1");
        message.setMessageDirection(MessageDirection.SEND);
        message.setConversationType(ConversationType.SINGLE);
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setReadStatus(MessageReadStatus.READ);

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "INIT");
            message.setContent(CustomMessage.obtain(jsonObj.toString()));
            // The result callback only logs the status, so callers of sendVoipInvite learn nothing
            // about success or failure.
            sendWithCallback(message, false, new SendMessageCallBack() {
                @Override
                public void onSendResult(Message message, MessageSendStatus status, String errorDesc) {
                    L.e("----sendVOIPInviteMessage status" + status);
                }
            });

        } catch (Exception e) {
            L.e("error when sendVOIPInviteMessage: " + e);
            L.exception(e);
        }
    }

    public void sendWithCallback(Message message, boolean isLoginFirst,
                                 SendMessageCallBack sendCallback) {

    }

    /**
     * Callback type that receives a message together with the menu action applied to it.
     */
    public interface OnPopActionProcessed {
        void onPopActionProcessed(Message message, PopActions action);
    }

    public ChatMessageManager() {
    }

    public void setInputBar(ChatInputBar bar) {
        // A weak reference keeps the long-lived singleton from holding the input bar and its
        // screen in memory. quoteMessage checks whether it has been cleared.
        inputBarRef = new WeakReference<>(bar);
    }


    public void cacheMessage(Message message) {
        // Only image and file contents are cached. Any other content returns without touching
        // copiedMessage.
        if (!(message.getContent() instanceof ImageMessage) && !(message.getContent() instanceof FileMessage))
            return;

        // Builds a new Message with a freshly created content object whose fields are set one by
        // one, so the cached copy does not share the original's content object.
        copiedMessage = new Message();
        final Message messageRecord = copiedMessage;
        MessageContent messageContent = null;

        if (message.getContent() instanceof ImageMessage) {
            messageContent = new ImageMessage();
            ((ImageMessage) messageContent).setImagePath(((ImageMessage) message.getContent()).getImagePath());
            ((ImageMessage) messageContent).setImageUrl(((ImageMessage) message.getContent()).getImageUrl());
            ((ImageMessage) messageContent).setThumbHeight(((ImageMessage) message.getContent()).getThumbHeight());
            ((ImageMessage) messageContent).setThumbWidth(((ImageMessage) message.getContent()).getThumbWidth());
            ((ImageMessage) messageContent).setThumbPath(((ImageMessage) message.getContent()).getThumbPath());
            ((ImageMessage) messageContent).setThumbUrl(((ImageMessage) message.getContent()).getThumbUrl());
        } else if (message.getContent() instanceof FileMessage) {
            messageContent = new FileMessage();
            ((FileMessage) messageContent).setFileName(((FileMessage) message.getContent()).getFileName());
            ((FileMessage) messageContent).setExt(((FileMessage) message.getContent()).getExt());
            ((FileMessage) messageContent).setFilePath(((FileMessage) message.getContent()).getFilePath());
            ((FileMessage) messageContent).setFileSize(((FileMessage) message.getContent()).getFileSize());
            ((FileMessage) messageContent).setFileUrl(((FileMessage) message.getContent()).getFileUrl());
        }

        // Header fields are copied across. Send status and play status are not set on the copy.
        messageRecord.setMessageId(message.getMessageId());
        messageRecord.setConversationType(message.getConversationType());
        messageRecord.setContent(messageContent);
        messageRecord.setExtend(message.getExtend());
        messageRecord.setLocalId(message.getLocalId());
        messageRecord.setMessageDirection(message.getMessageDirection());
        messageRecord.setId(message.getId());
        messageRecord.setPartnerId(message.getPartnerId());
        messageRecord.setReadStatus(message.getReadStatus());
        messageRecord.setSendTime(message.getSendTime());
        messageRecord.setReceivedTime(message.getReceivedTime());

        // initClipboard runs on the UI thread. It fetches the system clipboard and puts an empty
        // plain-text clip there when none exists.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initClipboard();
            }
        });
    }


    public void showPopupMenu(final View view, final Message message, List<PopActions> intentActions, boolean needMenu) {
        // A missing view, context or message shows nothing.
        if (view == null || view.getContext() == null || message == null) return;

        if (intentActions == null) intentActions = new ArrayList<>();
        // Works on a copy so that adding RECALL never changes the caller's list.
        List<PopActions> actions = new ArrayList<>(intentActions);

        // 已发送且在时限内、对方未读的消息可撤回
        if (needMenu && message.getSendStatus() == MessageSendStatus.SENT) {
            // RECALL is added only when needMenu is true, the message is SENT, and the elapsed
            // time is at least 0 and below 120000 ms. The partner must also not have read it
            // according to MessageRecord. Sent 90000 ms ago and unread gives RECALL; 150000 ms
            // gives none. A negative age, with the send time ahead of the device clock, also gives
            // none.
            final long currentTime = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
            long realCost = currentTime - message.getSendTime();
            if (realCost >= 0 && realCost < recallTimeLimit && !MessageRecord.getSharedInstance().isMessageRead(message.getPartnerId(), message.getMessageId())) {
                actions.add(PopActions.RECALL);
            }
        }

        // With no actions, no popup is built and the previous popupWindow reference is left as it
        // was.
        if (CollectionUtils.isEmpty(actions)) {
            return;
        }

        popupLayout = (LinearLayout) View.inflate(view.getContext(), R.layout.implus_popup_message_operation, null);
        // A divider follows every item except the last. With 3 actions, i = 0 and i = 1 pass i <=
        // 1, giving item | item | item.
        for (int i = 0; i < actions.size(); i++) {
            popupLayout.addView(createActionView(view.getContext(), message, actions.get(i)));
            if (actions.size() > 1 && i <= actions.size() - 2) {
                popupLayout.addView(createDivider(view.getContext()));
            }
        }
        // Rereads the labels of the listed actions from the localization manager. The enum
        // constants hold them as shared mutable state, so every later menu sees the refreshed
        // strings.
        localizeActions(actions);

        // Measuring with unspecified specs yields the row's natural size, which then becomes the
        // window's width and height.
        popupLayout.measure(0, 0);
        popupWindow = new PopupWindow(popupLayout, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
        // Touches outside close the menu, and the background drawable is what lets a PopupWindow
        // react to those touches. Not being focusable leaves focus with the chat screen behind it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Places the menu's bottom edge 5 px above the view's top. If that would go too high, y is
        // raised to the status bar height plus (50 dp in px minus the menu height). Example:
        // status bar 60 px, 50 dp = 150 px, menu 120 px gives a minimum of 90. A view at top 100
        // gives 100 - 120 - 5 = -25, which is raised to 90.
        int y = location[1] - popupWindow.getHeight() - 5;
        // 如果菜单显示在页面外，将y轴调整至页内
        if (y < CtripStatusBarUtil.getStatusBarHeight(view.getContext()) + (DensityUtils.dp2px(view.getContext(), 50) - popupWindow.getHeight())) {
            y = CtripStatusBarUtil.getStatusBarHeight(view.getContext()) + (DensityUtils.dp2px(view.getContext(), 50) - popupWindow.getHeight());
        }

        // Centres the menu over the view: left + (view width - menu width) / 2. A view at left 40
        // and width 600 with a 300 px menu gives x = 190.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + (view.getWidth() - popupWindow.getWidth()) / 2, y);
    }

    public void stopAudioPlayback(IAudioController controller, Context context) {
        // Forgets every flag stored for this controller before stopping playback.
        contentFlags.remove(controller);
        AudioPlayManager.getInstance().stopAudio(context);
    }

    public void playAudioMessage(Message audioMessage) {
        // Marks a non-null message as playing before handing it to the chat service's
        // retryMessage.
        if (audioMessage != null) {
            audioMessage.setPlayStatus(MessagePlayStatus.PLAY);
        }
        IMPlusClient.getService(IMPlusChatService.class).retryMessage(audioMessage);
    }

    public void setContentFlag(IAudioController controller, MessageContent content, boolean flag) {
        // Creates the inner map on a controller's first flag. A repeated content key overwrites
        // the earlier value.
        if (!contentFlags.containsKey(controller)) {
            ArrayMap<MessageContent, Boolean> newMap = new ArrayMap<>();
            contentFlags.put(controller, newMap);
        }
        contentFlags.get(controller).put(content, flag);
    }

    public void resendMessage(final Message message) {
        IMPlusClient.getService(IMPlusChatService.class).deleteMessage(message);
    }

    public void dismissPopup() {
        // Closes the window if it is visible, then drops both references so isPopupShowing returns
        // false and the next menu builds fresh views.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (popupWindow != null) {
            popupWindow = null;
        }
        if (popupLayout != null) {
            popupLayout = null;
        }
    }

    /**
     * Builds one menu item: white 14 dp text with 5 dp padding, labelled with the action's current
     * name. Its click handler dispatches on the action.
     */
    private TextView createActionView(final Context context, final Message message, final PopActions action) {
        TextView item = new TextView(context);
        int padding = DensityUtils.dp2px(context, 5);
        item.setPadding(padding, padding, padding, padding);
        item.setText(action.getActionName());
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        Map<String, String> param = new HashMap<>();
        param.put("ChannelCode", "im");
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click first closes the menu. The popupWindow reference stays set until
                // dismissPopup.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (action == PopActions.COPY) {
                    copyMessageContent(context, message);
                } else if (action == PopActions.DELETE) {
                    // Delete asks for confirmation in a bottom dialog. Only the confirm listener
                    // proceeds, while the cancel button gets null.
                    BottomDialog.showNoticeDialog(v.getContext(), SharkI18NManager.getInstance().getStringById(context,
                            R.string.key_implus_delete_msg_not_in_history),
                            SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_delete),
                            SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_cancel),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleDelete(message, view);
                                }
                            });
                } else if (action == PopActions.FAVORITE) {
                    collectMessage(message);
                } else if (action == PopActions.FORWARD) {
                    postForwardEvent(message);
                } else if (action == PopActions.RECALL) {
                    // Recall is confirmed the same way. recallMessage then checks the read state
                    // again at the moment of confirming.
                    BottomDialog.showNoticeDialog(v.getContext(), SharkI18NManager.getInstance().getStringById(context,
                            R.string.key_implus_revoke_this_msg),
                            SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_confirm),
                            SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_cancel),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleRecall(message, view);
                                }
                            });
                } else if (action == PopActions.EARPIECE) {
                    // The chosen audio route is stored under "play_speaker" before the player
                    // manager switches to it. Speaker does the same with true.
                    SharedPreferencesUtils.put(context, "play_speaker", false);
                    IMPlusPlayerManager.getInstance(context).switchToEarpiece();
                } else if (action == PopActions.SPEAKER) {
                    SharedPreferencesUtils.put(context, "play_speaker", true);
                    IMPlusPlayerManager.getInstance(context).switchToSpeaker();
                } else if (action == PopActions.TRANSLATE) {
                    postTranslateEvent(message);
                } else if (action == PopActions.QUOTE) {
                    quoteMessage(message);
                }
            }

            // Confirming delete only posts an event; removing the message is up to its
            // subscribers.
            private void handleDelete(Message message, View view) {
                postDeleteEvent(message);
            }

            private void handleRecall(Message message, View view) {
                recallMessage(message);
            }
        });
        return item;
    }

    /**
     * Vertical separator between items: 1 dp wide, full row height, white, with 5 dp margins on
     * both sides.
     */
    private View createDivider(Context context) {
        View v = new View(context);
        int margin = DensityUtils.dp2px(context, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(margin, 0, margin, 0);
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    public void saveImage(String url) {
        if (url == null) return;
        // Saves into an "implus" folder under FileUtil.MEDIA_FOLDER, creating it if missing. The
        // current milliseconds in the file name give each save a new file.
        String worldPrecipitationPath = FileUtil.MEDIA_FOLDER + File.separator + "implus";
        File fileParent = new File(worldPrecipitationPath);
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        String filePath = worldPrecipitationPath + File.separator + "image_name_" + System.currentTimeMillis() + ".jpg";
        // URLs starting with "http" (which includes "https") are downloaded and paths starting
        // with "/" are copied. Anything else reports failure without creating a file.
        if (url.startsWith("http") || url.startsWith("https")) {
            downloadImage(url, filePath);
        } else if (url.startsWith("/")) {
            copyImageFile(url, filePath);
        } else {
            showSaveResult(false, filePath);
        }
    }

    private void copyImageFile(String sourceFile, String destinationFile) {
        // Any exception while opening or copying counts as failure, and the result toast is shown
        // either way.
        boolean isSuccess;
        try {
            FileInputStream inputStream = new FileInputStream(new File(sourceFile));
            FileOutputStream outputStream = new FileOutputStream(new File(destinationFile));
            isSuccess = FileUtil.copyFile(inputStream, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        showSaveResult(isSuccess, destinationFile);
    }

    private void downloadImage(final String imageUrl, final String imagePath) {
        // The bitmap is loaded through ImageLoaderManager and written from its callbacks, so the
        // result toast comes later, not when saveImage returns.
        ImageLoaderManager.getInstance().loadBitmap(imageUrl, new BitmapLoaderListener() {
            @Override
            public void onLoadingStarted(String imageUri, ImageView view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView view, Throwable failure) {
                showSaveResult(false, imagePath);
            }

            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                // Any existing file at the path is deleted first. The bitmap is then written as a
                // JPEG at quality 100, and success requires compress to return true.
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
                boolean isSuccess = false;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    if (loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        out.flush();
                        out.close();
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d(e.getMessage());
                }
                showSaveResult(isSuccess, imagePath);
            }
        });
    }

    private void showSaveResult(boolean isSuccess, String filePath) {
        if (isSuccess) {
            String fileDir = "file://" + new File(filePath).getAbsolutePath();
            ContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fileDir)));
            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_save_picture_success));
        } else {
            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_save_picture_failed));
        }
    }

    private void collectMessage(Message message) {
    }

    private void postDeleteEvent(Message message) {
        // Both the delete and forward events carry the message and its partner id and are posted
        // on the UI thread. Subscribers do the actual work.
        EventBusManager.postEventOnUiThread(new ActionDeleteMessageEvent(message, message.getPartnerId()));
    }

    private void postForwardEvent(Message message) {
        EventBusManager.postEventOnUiThread(new ActionForwardMessageEvent(message, message.getPartnerId()));
    }

    private void quoteMessage(Message message) {
        // Quotes only while the input bar is still alive and accepting input. The content must be
        // a TextMessage, since any other type throws ClassCastException at the cast.
        if (inputBarRef != null) {
            ChatInputBar messageBar = inputBarRef.get();
            if (messageBar != null && messageBar.isAvailableForInput()) {
                TextMessage content = (TextMessage) message.getContent();
                // Inserts "username: text" followed by the separator. Username "user1" and text
                // "hi" give "user1: hi" plus the dashed line.
                String quoteString = content.username + ": " + content.getText() + quoteSeparator;
                messageBar.appendInputText(quoteString);
                messageBar.doExtAreaTypeAction(1);
            }
        }

        // Logged whether or not the quote was inserted.
        LogTraceUtils.logUserMessage(message);
    }

    private void recallMessage(Message message) {
        if (message == null) return;

        // Checks the read state again at confirm time, because the partner may have read the
        // message after the menu opened. A read message only gets a failure toast.
        if (MessageRecord.getSharedInstance().isMessageRead(message.getPartnerId(), message.getMessageId())) {
            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_revoke_failed_msg_read));
            return;
        }

        EventBusManager.postEventOnUiThread(new ActionRecallMessageEvent(message, message.getPartnerId()));
    }

    private void postTranslateEvent(Message message) {
        // Posted with false as its second argument; subscribers do the translating.
        EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message, false));
    }

    private void copyMessageContent(Context context, final Message message) {
        // Clears any cached copy first, so copying text leaves copiedMessage null. Text goes to
        // the system clipboard as an unlabelled plain clip. Images and files are cached in memory
        // instead, through cacheMessage.
        if (message == null || message.getContent() == null || context == null) return;
        clearCopiedMessage();
        if (message.getContent() instanceof TextMessage) {
            String text = ((TextMessage) message.getContent()).getText();
            getClipboard(context).setPrimaryClip(ClipData.newPlainText(null, text));
        } else if (message.getContent() instanceof ImageMessage) {
            cacheMessage(message);
        } else if (message.getContent() instanceof FileMessage) {
            cacheMessage(message);
        }
    }

    /**
     * Fetches the clipboard on first use and registers one listener. From then on, any change of
     * the primary clip, including one made here, drops the cached image or file copy.
     */
    private ClipboardManager getClipboard(Context context) {
        if (clipboard == null) {
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    clearCopiedMessage();
                }
            });
        }
        return clipboard;
    }

    public boolean getContentFlag(IAudioController controller, AudioMessage content) {
        // Returns false for an unknown controller or for content with no stored flag.
        if (!contentFlags.containsKey(controller)) return false;
        Boolean result = contentFlags.get(controller).get(content);
        return result != null ? result.booleanValue() : false;
    }

    public void clearCopiedMessage() {
        copiedMessage = null;
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public Message getCopiedMessage() {
        return copiedMessage;
    }

    /***
     *  获取系统剪贴板
     */
    public void initClipboard() {
        // Replaces the clipboard field with a fresh system lookup. Failures are logged and
        // swallowed.
        try {
            clipboard = (ClipboardManager) ContextHolder.getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (null != clipboard && !clipboard.hasPrimaryClip()) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
        } catch (Exception e) {
            L.e("error when initSystemClipboard: " + e);
            L.exception(e);
        }
    }

    /**
     * Menu actions with their display labels. Each label is first resolved with a null context
     * when the enum loads.
     */
    public enum PopActions {
        COPY(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_copy)),
        DELETE(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_delete)),
        FAVORITE(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_collection)),
        FORWARD(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_forward)),
        TRANSLATE(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate)),
        LANGUAGE(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_language)),
        RECALL(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_revoke)),
        EARPIECE(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_earpiece_playback)),
        SPEAKER(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_speaker_playback)),
        QUOTE(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_quote));

        /**
         * Mutable and shared by every menu, since enum constants are single instances.
         * localizeActions rewrites it in place.
         */
        @Getter
        @Setter
        String actionName;

        PopActions(String name) {
            this.actionName = name;
        }
    }

    /**
     * 本地化弹出菜单名称
     */
    private void localizeActions(List<PopActions> actions) {
        // Actions with no branch here keep the label they received when the enum loaded.
        if (CollectionUtils.isEmpty(actions)) {
            return;
        }
        for (PopActions action : actions) {
            if (action == PopActions.COPY) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_copy));
            } else if (action == PopActions.DELETE) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_delete));
            } else if (action == PopActions.FORWARD) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_forward));
            } else if (action == PopActions.TRANSLATE) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_translate));
            } else if (action == PopActions.RECALL) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_revoke));
            } else if (action == PopActions.EARPIECE) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_earpiece_playback));
            } else if (action == PopActions.SPEAKER) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_speaker_playback));
            } else if (action == PopActions.QUOTE) {
                action.setActionName(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_quote));
            }
        }
    }
}

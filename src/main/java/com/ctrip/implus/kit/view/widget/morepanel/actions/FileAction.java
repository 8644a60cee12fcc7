/*
 * Lets the user pick an office or PDF document and send it as a file message in the current
 * conversation. The flow is a chain of callbacks. onClick asks for storage permission, and a grant
 * opens the system picker. The picked result comes back through onActivityResult, which checks the
 * file type. handleFile then checks the size and shows a confirm dialog. Proceeding asks for
 * network-state permission and may show a second confirmation based on network type before
 * sendFileMessage builds and sends the message.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.Manifest;
import android.app.Activity;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.dialog.MultiContentDialog;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.ContextHolder;
import ctrip.android.imlib.nodb.sdk.utils.NetworkUtil;
import com.ctrip.implus.lib.utils.PermissionRequestCode;

import java.util.List;

/**
 * @描述 本文件负责 文件消息发送
 */
public class FileAction extends BaseAction {
    /**
     * Compared against the permission lists passed to the grant and deny callbacks, so it must
     * match the permission string requested in onClick.
     */
    private static final String STOARGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    public FileAction() {
        super(R.mipmap.implus_chat_media_file, SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_file));
    }


    /**
     * Runs only when the granted list actually contains the storage permission; a null list or one
     * without it does nothing, so the picker opens only after that grant.
     */
    private void onStoragePermissionGranted(List<String> permissions) {
        if (permissions == null || !permissions.contains(STOARGE_PERMISSION)) {
            return;
        }
        chooseFile();
        resetChatInputBar();
    }

    private void chooseFile() {
        // 打开一个"文件选择器"
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The five document types offered by the picker; the pre-KitKat branch below joins exactly
        // five entries by index, so its loop bound must follow this array's length.
        String[] mimeTypes = {
                "application/msword",
                "application/vnd.ms-excel",
                "application/pdf",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        };
        // From KitKat on, the picker accepts a wildcard type plus a list of types in
        // EXTRA_MIME_TYPES; older versions get a single type string instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            String mimeTypesStr = "";

            // Builds "a|b|c|d|e|" from the five types; the substring then drops the final "|" to
            // give "a|b|c|d|e".
            for (int i = 0; i < 5; i++) {
                mimeTypesStr += mimeTypes[i] + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Checks that some activity can handle the intent before starting it; with no match the
        // user gets a toast instead of a failed launch.
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            // Starts the picker from the fragment so the result returns to it; onActivityResult
            // below matches the raw code 3.
            getFragment().startActivityForResult(intent, makeRequestCode(3));
        } else {
            ToastUtils.showShortToast(getActivity(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_no_app));
        }
    }

    private void handleFile(final String filePath) {
        // 检查文件大小，超过上限则提示
        final long fileSize = FileUtil.getFileSize(filePath);
        // Files larger than this byte limit are refused with a toast and nothing is sent; a file
        // of exactly the limit still passes.
        if (fileSize > 31334400L) {
            ToastUtils.showShortToast(getFragment().getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_file_size_limit_tip));
            return;
        }
        final Conversation conversation = getConversation();
        final String fileNameWithSuffix = FileUtil.getFileNameWithSuffix(filePath);
        MultiContentDialog.MultiContentModel multiContentModel = new MultiContentDialog.MultiContentModel();
        multiContentModel.isMultiLayout = true;
        multiContentModel.contentText = fileNameWithSuffix;
        multiContentModel.fileSize = fileSize;
        multiContentModel.contentType = "[" + SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_file) + "]";
        multiContentModel.okText = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_send);
        // A null conversation still yields a dialog, using empty avatar and name and treating the
        // chat as not a group.
        multiContentModel.avatar = conversation != null ? conversation.getAvatarUrl() : "";
        multiContentModel.receiverName = conversation != null ? conversation.getTitle() : "";
        multiContentModel.isGroupChat = (conversation != null && conversation.getType() == ConversationType.GROUP);
        MultiContentDialog.showActionDialog(getActivity(), multiContentModel, new MultiContentDialog.MultiDialogCallback() {
            @Override
            public void onProceed() {
                Activity activity = getActivity();
                if (activity != null) {
                    // The upload waits for the user to proceed in the dialog and for network-state
                    // permission; cancelling either dialog sends nothing.
                    PermissionRequestCode.afterNetworkStatePermission(activity, new PermissionRequestCode.AfterPermission() {
                        @Override
                        public void afterPermission() {
                            // If the network is available and its class is not 1, the user must
                            // confirm again before sending. If the network is unavailable or its
                            // class is 1, the message is sent directly.
                            if (NetworkUtil.isNetAvailable(getFragment().getContext()) && NetworkUtil.getNetworkClassByType(getFragment().getContext()) != 1) {
                                // 网络类型不为 1 时先弹窗确认再上传
                                MultiContentDialog.showNetConfirmDialog(getActivity(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_uploads_remind), new MultiContentDialog.MultiDialogCallback() {
                                    @Override
                                    public void onProceed() {
                                        sendFileMessage(fileNameWithSuffix, fileSize, filePath);
                                    }

                                    @Override
                                    public void onCanceled() {

                                    }
                                });
                            } else {
                                sendFileMessage(fileNameWithSuffix, fileSize, filePath);
                            }

                        }
                    });

                }
            }

            @Override
            public void onCanceled() {

            }
        });
    }


    /**
     * Builds the file message from the current conversation's type, partner id and biz type; a
     * MessageException is logged and the message is dropped without telling the user.
     */
    final void sendFileMessage(String fileNameWithSuffix, long fileSize, String filePath) {
        try {
            sendMessage(MessageBuilder.creatFileMessage(getConversation().getType(), getConversation().getPartnerId(), getConversation().getBizType(), fileNameWithSuffix, fileSize, filePath));
        } catch (MessageException e) {
            L.exception(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with non-null data is handled; resultCode is not checked, so a
        // cancelled picker is dropped here only because it carries no data.
        if (requestCode == 3 && data != null) {
            Uri uri = data.getData();
            //文件，可能是返回的content://类型的URI，也可能是file://类型的URI
            String filePath = FileUtil.getPathFromContentUri(getActivity(), uri);
            // The file's type is lowercased before the check, so "PDF" and "pdf" are treated
            // alike; unsupported types get a toast and go no further.
            if (FileUtil.canSendFile(FileUtil.getFileType(filePath).toLowerCase())) {
                handleFile(filePath);
            } else {
                ToastUtils.showShortToast(getActivity(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_file_type_not_support_tip));
            }
        }
    }

    @Override
    public void onClick() {
        // The storage permission request is asynchronous; the picker opens from the grant
        // callback, not from this method.
        PermissionUtils.obtainRequest(ContextHolder.getContext())
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onDenied(permissions -> {
                    // A toast is shown only when the denied list includes the storage permission.
                    if (permissions != null && permissions.contains(STOARGE_PERMISSION)) {
                        ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_permission_died));
                    }
                })
                .onGranted(this::onStoragePermissionGranted)
                .request();
        // Logs the click event whether or not permission is later granted.
        LogTraceUtils.logEvent103745();
    }
}

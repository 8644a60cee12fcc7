/*
 * Shows an image message in a chat row. setData picks the best source for the picture, sizes the
 * image view from that source's bounds, then loads it through IMImageLoaderUtil.
 * setImageHolderSize reads the bound message's content, so this.message must be set before it
 * runs. A tap posts an ImageMessageClickEvent carrying the message and the image view, for example
 * so a viewer can start from it. A long press opens the shared pop window, which offers
 * forwarding.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ImageMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.view.widget.OverlayImageView;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ImageMessageHolder extends BaseMessageHolder<ImageMessage> {
    private final OverlayImageView ivImage;
    /**
     * Set in setData and read by the tap handler and by setImageHolderSize.
     */
    private Message message;

    public ImageMessageHolder(Context context, boolean right) {
        super(context, right);
        ivImage = FindViewUtils.findView(itemView, R.id.chat_message_image);
        ivImage.setOnLongClickListener(onPopWindowLongClickListener);
        ivImage.setOnClickListener(this::onImageClick);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_image_right : R.layout.implus_recycle_item_chat_image_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    public void setData(Message message, ImageMessage data, Conversation conversation, List<GroupMember> mGroupMembers) {
        super.setData(message, data, conversation, mGroupMembers);
        // Must come before setImageHolderSize, which casts message.getContent() to ImageMessage to
        // read thumb dimensions.
        this.message = message;
        // The local image path is passed twice, once as the sender's file and once as the local
        // cache path.
        String imagePath = getImagePath(data.getImagePath(), data.getImageUrl(), data.getImagePath(), data.getThumbUrl(), message.getMessageFromId());
        // If no source is found, neither the size nor the picture is updated for this bind.
        if (!TextUtils.isEmpty(imagePath)) {
            setImageHolderSize(imagePath);
            IMImageLoaderUtil.displayImage(imagePath, ivImage, R.drawable.implus_image_default);
        }
    }

    private void onImageClick(View view) {
        EventBusManager.postEvent(new ImageMessageClickEvent(message, ivImage));
    }

    /**
     * Sources are tried in order. First, the local file, if the message was sent by the logged-in
     * user and the file exists. Second, the disk-cached copy of the original URL, for any sender.
     * Third, for the user's own messages only, the cache path, or the thumb URL when that path is
     * empty. Otherwise the thumb URL. Example: a message from another user whose original is not
     * cached returns thumbUrl. Sender ids are compared ignoring case.
     */
    private String getImagePath(String localPath, String originUrl, String localCacheUrl, String thumbUrl, String fromId) {
        String loginUserId = IMPlusAccountManager.getInstance().getUid();
        if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(fromId) && fromId.equalsIgnoreCase(loginUserId) && new File(localPath).exists()) {
            return localPath;
        }
        if (!TextUtils.isEmpty(originUrl)) {
            File originCache = IMImageLoaderUtil.getDiskCache(originUrl);
            if (originCache != null && originCache.exists()) {
                return originCache.getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(fromId) && fromId.equalsIgnoreCase(loginUserId)) {
            if (TextUtils.isEmpty(localCacheUrl)) {
                return thumbUrl;
            }
            if (new File(localCacheUrl).exists()) {
                return localCacheUrl;
            }
        }
        return thumbUrl;
    }

    /**
     * Bounds come from decoding the file. For a URL path, or when decoding returns null, the thumb
     * width and height stored in the message are used instead. ImageUtil scales the chosen bounds
     * to a display size.
     */
    private void setImageHolderSize(String path) {
        int[] imageBound = ImageUtil.decodeBound(new File(path));
        if (imageBound == null || path.startsWith("http") || path.startsWith("https")) {
            ImageMessage messageConent = (ImageMessage) message.getContent();
            imageBound = new int[]{messageConent.getThumbWidth(), messageConent.getThumbHeight()};
        }
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(imageBound[0], imageBound[1]);
        // For a URL path, ExifInterface cannot open a file. The IOException is caught and the size
        // stays unrotated.
        try {
            ExifInterface exif = new ExifInterface(path);
            int attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // 90 and 270 degree rotations swap width and height; other orientations keep the
            // decoded size.
            if (attribute == ExifInterface.ORIENTATION_ROTATE_90 || attribute == ExifInterface.ORIENTATION_ROTATE_270) {
                int tempw = imageSize.width;
                imageSize.width = imageSize.height;
                imageSize.height = tempw;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        setLayoutParams(imageSize.width, imageSize.height);
    }

    /**
     * Writes the size into the view's existing layout params. Setting them back makes the view lay
     * out again.
     */
    private void setLayoutParams(int width, int height) {
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        ivImage.setLayoutParams(lp);
    }
}

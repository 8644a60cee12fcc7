/*
 * Shows a GIF emotion message. setData first resets the image to a default drawable, then reads
 * emotionName, emotionType and emotionDes from the "ext" object of the JSON content and builds a
 * GifEmotionItemInfo from them. If the local GIF path exists and storage write permission is
 * granted, the file is shown directly. Otherwise the GIF is loaded from the item's URL. A long
 * press offers only FORWARD, and taps are passed to the base holder.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.IMGifImageView;
import com.ctrip.implus.kit.view.widget.emoji.GifEmotionItemInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description emotion message holder
 */
public class EmotionMessageHolder extends BaseMessageHolder<CustomMessage> {

    /**
     * Permission checked together with file existence before the cached GIF is read from storage.
     */
    private static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

	private IMGifImageView emotionImageView;
	private Message message;

	public EmotionMessageHolder(Context context, boolean right) {
		super(context, right);
		this.emotionImageView = FindViewUtils.findView(itemView,  R.id.chat_emoji_img);
		emotionImageView.setOnClickListener(this);
		emotionImageView.setOnLongClickListener(onPopWindowLongClickListener);
	}

	@Override
	protected int contentResId() {
		return right ? R.layout.implus_recycle_item_chat_emoji_right : R.layout.implus_recycle_item_chat_emoji_left;
	}
	
	@Override
	protected List<ChatMessageManager.PopActions> getPopActions() {
		return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
	}

	/**
	 * Adds nothing beyond the base click handling. The image view registers this holder as its
	 * click listener in the constructor.
	 */
	@Override
    public void onClick(View v) {
		super.onClick(v);
    }

	@Override
	public void setData(Message item, CustomMessage customMessage, Conversation conversation, List<GroupMember> groupMembers) {
		super.setData(item, customMessage, conversation, groupMembers);
		this.message = item;
		try {
			// The placeholder is set before any parsing, so every early return below leaves it
			// showing instead of a GIF from an earlier bind of a recycled holder.
			emotionImageView.setImageDrawable(emotionImageView.getContext().getResources().getDrawable(R.drawable.implus_image_default));
			JSONObject jsonObject = new JSONObject(customMessage.getContent());
			JSONObject arg = jsonObject.optJSONObject("ext");
			if (arg == null) return;
			String emotionName = arg.optString("emotionName");
			String emotionType = arg.optString("emotionType");
			String emotionDes = arg.optString("emotionDes");
			// Name and type are both required to locate the GIF. The description may be empty.
			if (TextUtils.isEmpty(emotionName) || TextUtils.isEmpty(emotionType)) {
				return;
			}
			GifEmotionItemInfo itemInfo = new GifEmotionItemInfo(emotionName, emotionDes, emotionType);

            boolean hasPermission = PermissionUtils.obtainChecker(mContext).hasPermission(STORAGE_PERMISSION);
            // The local file is used only when it exists and the permission is held. Missing
            // either one falls back to loading from the URL.
            if (FileUtil.isFileExist(itemInfo.getGifPath()) && hasPermission) {
                //有权限且缓存图片
                emotionImageView.showImage(itemInfo.getGifPath());
            } else {
                // otherwise load the gif from its url
                IMImageLoaderUtil.displayGifImage(itemInfo.getGifUrl(), emotionImageView);
            }
		} catch (JSONException e) {
			// Content that is not valid JSON is only printed, and the placeholder stays visible.
			e.printStackTrace();
		}
	}

	
}

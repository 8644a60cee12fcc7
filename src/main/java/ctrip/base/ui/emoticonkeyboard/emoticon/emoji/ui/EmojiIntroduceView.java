package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;

/**
 * Enlarged preview popup: a background frame with the emoji image at the top and its description
 * below, sized from a grid item so it scales with that item. showEmoticonNear fills in the
 * emoticon and sets margins that place the popup centred over the given item. The popup's bottom
 * edge lines up with the item's bottom edge.
 */
class EmojiIntroduceView extends FrameLayout {

    private EmojiImageView emojiImageView;
    private TextView descView;
    /**
     * Reused for every location lookup instead of allocating a new array on each move.
     */
    private final int[] windowLocation = new int[2];

    public EmojiIntroduceView(@NonNull Context context, View entranceView) {
        super(context);
        initView(entranceView);
    }

    private void initView(View entranceView) {
        setBackgroundResource(R.drawable.emoticon_keyboard_long_press_emoticon_bg);
        // Scales width by 116/64 and height by 244/116, so a 64 px item gives a 116 by 244 popup
        // and a 128 px item gives 232 by 488.
        int imageWidth = (int) (entranceView.getWidth() / 64.0f * 116);
        int imageHeight = imageWidth * 244 / 116;
        int imageView = EmoticonKeyboardUtils.getAdapterPx(72);
        ViewGroup.MarginLayoutParams layoutParams = new MarginLayoutParams(imageWidth, imageHeight);
        setLayoutParams(layoutParams);
        emojiImageView = new EmojiImageView(getContext());
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(imageView, imageView);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        // A top margin of (width - image size)/2 centres the 72 px image in the square at the top
        // of the popup.
        layoutParams2.topMargin = (imageWidth - imageView) / 2;
        emojiImageView.setLayoutParams(layoutParams2);
        addView(emojiImageView);
        descView = new TextView(getContext());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descView.setTextColor(Color.parseColor("#666666"));
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        // The description starts 4 adapted px below the image.
        layoutParams1.topMargin = layoutParams2.topMargin + imageView + EmoticonKeyboardUtils.getAdapterPx(4);
        descView.setLayoutParams(layoutParams1);
        addView(descView);
    }

    public void showEmoticonNear(View entranceView, Emoticon emoticon) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        emojiImageView.setEmoticon(emoticon);
        descView.setText(emoticon.desc);
        entranceView.getLocationInWindow(windowLocation);
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        // Centres the popup over the item: an item at x 200 with width 64 and a 116 px popup gives
        // left 200 - 26 = 174.
        layoutParams.leftMargin = windowLocation[0] - (layoutParams.width - entranceView.getWidth()) / 2;
        // Puts the popup's bottom level with the item's bottom by subtracting the full popup
        // height from the item's bottom in window coordinates.
        layoutParams.topMargin = windowLocation[1] + entranceView.getHeight() - layoutParams.height;
        setLayoutParams(layoutParams);
    }


}

/*
 * Lazily created singleton that shows at most one preview popup, either a classic emoji's text or
 * a GIF, centred horizontally above the pressed view and 30 px higher. popupWindow and
 * currentPressedView are shared state. Each show call first dismisses the previous popup.
 * EmotionViewPager calls dismissPopWindow when a touch ends.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.IMGifImageView;

public class EmoPopupManager {
    private PopupWindow popupWindow;
    private View currentPressedView;
    private LinearLayout popupWindowView;
    
    private static EmoPopupManager instance;
    
    private EmoPopupManager() {
        /* cannot be instantiated */
    }
    
    public static EmoPopupManager instance() {
        if (instance == null) {
            instance = new EmoPopupManager();
        }
        return instance;
    }
    
    /**
     * Closes any visible popup, then clears the selected state of the view recorded by the last
     * show and forgets it, so a stale view is never unselected twice.
     */
    public void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (instance().currentPressedView != null) {
            instance().currentPressedView.setSelected(false);
            instance().currentPressedView = null;
        }
    }
    
    /**
     * The earlier popup is dismissed even when the inputs are rejected; a null view or context, or
     * empty text, leaves nothing showing.
     */
    public void showClassicEmojiPop(View pressedView, String classicEmojiStr) {
        dismissPopWindow();
        
        if (pressedView == null || pressedView.getContext() == null || TextUtils.isEmpty(classicEmojiStr)) {
            return;
        }
        
        currentPressedView = pressedView;
        popupWindowView = (LinearLayout) View.inflate(pressedView.getContext(), R.layout.implus_popup_emoji_classic, null);
        TextView ctvEmoji = popupWindowView.findViewById(R.id.tv_classic_emoji_pop);
        ctvEmoji.setText(classicEmojiStr);
        
        // Measuring with no constraints sizes the layout to its content, so the PopupWindow gets
        // the measured width and height.
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        // Touches outside can dismiss the popup, and since it takes no focus, the grid underneath
        // keeps receiving the gesture.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        
        int[] pickLocation = new int[2];
        pressedView.getLocationOnScreen(pickLocation);
        int pickFrameWidth = pressedView.getWidth();
        // For example, a view at screen x=100 with width 80 and a popup 120 wide gives x = 100 +
        // (80 - 120) / 2 = 80, and y is the view's top minus the popup height minus 30.
        popupWindow.showAtLocation(pressedView, Gravity.NO_GRAVITY, pickLocation[0] + (pickFrameWidth - popupWindow.getWidth()) / 2, pickLocation[1] - popupWindow.getHeight() - 30);
    }
    
    /**
     * Returns false when nothing is shown (null input or a missing image view in the layout) and
     * true once the popup is displayed.
     */
    public boolean showGifEmotionPop(View pressedView, GifEmotionItemInfo gifEmotionItemInfo) {
        dismissPopWindow();
    
        if (pressedView == null || pressedView.getContext() == null || gifEmotionItemInfo == null) {
            return false;
        }
    
        popupWindowView = (LinearLayout) View.inflate(pressedView.getContext(), R.layout.implus_popup_emoji_gif, null);
        IMGifImageView imageView = (IMGifImageView) FindViewUtils.findView(popupWindowView, R.id.iv_emoji_gif_pop);
        if (imageView == null) {
            return false;
        }
        // The GIF load into the image view starts before the popup is measured and shown.
        IMFileDownloader.getInstance().loadEmotionGif(imageView, gifEmotionItemInfo);
        currentPressedView = pressedView;
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    
        int[] pickLocation = new int[2];
        pressedView.getLocationOnScreen(pickLocation);
        int pickFrameWidth = pressedView.getWidth();
        popupWindow.showAtLocation(pressedView, Gravity.NO_GRAVITY, pickLocation[0] + (pickFrameWidth - popupWindow.getWidth()) / 2, pickLocation[1] - popupWindow.getHeight() - 30);
    
        return true;
    }
    
}

/*
 * Handler for full-screen or translucent-status windows. It sizes the panel area to the keyboard
 * by changing the container's visibility and layout height rather than by altering the measure. A
 * KeyboardStatusListener on the content view's global layout reports keyboard visibility and
 * height back through setSoftInputShown and onKeyboardHeightChanged. While the keyboard is up, the
 * panel is INVISIBLE at keyboard height so it holds the space. showPanel makes it VISIBLE at its
 * original height, and when the keyboard closes over an INVISIBLE panel, the panel becomes GONE.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Solution for switching panelContainer on full screen device. The panel panelContainer height is set
 * to be EXACTLY the input method height while the keyboard is shown.
 */
class KPSwitchFSHandler extends BaseKPSwitchHandler {

    /**
     * Null until the first report after attach and reset to null on detach, so the next report
     * always notifies listeners even if it matches the old value.
     */
    private Boolean keyboardShown;
    private final int[] measuredSize = new int[2];
    private KeyboardStatusListener keyboardStatusListener;
    private ViewGroup contentView;
    /**
     * The layout height read from the container's LayoutParams at construction; showPanel restores
     * it after keyboard sizing has changed it.
     */
    private final int originalHeight;
    private Window window;

    public KPSwitchFSHandler(KPSwitchContainer container, Window window) {
        super(container);
        originalHeight = containerLayout.getLayoutParams().height;
        setWindow(window);
    }

    private void setPanelHeight(int targetHeight) {
        ViewGroup.LayoutParams lp = containerLayout.getLayoutParams();
        lp.height = targetHeight;
        containerLayout.setLayoutParams(lp);
    }

    @Override
    public void hideKeyboard() {
        if (isShowKeyboard() && window != null) {
            KPSwitchKeyboardUtils.hideKeyboard(window);
        }
    }

    @Override
    public void hidePanel() {
        // While the keyboard is shown, the panel is only holding space, so it is left alone;
        // setSoftInputShown hides it once the keyboard goes.
        if (isShowKeyboard()) {
            return;
        }
        containerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hidePanelAndKeyboard() {
        if (isShowKeyboard()) {
            hideKeyboard();
        } else if (isShowPanel()) {
            hidePanel();
        }
    }

    @Override
    public boolean isShowKeyboard() {
        return keyboardShown != null && keyboardShown;
    }

    @Override
    public boolean isShowPanel() {
        return containerLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    void setSoftInputShown(boolean showing) {
        if (keyboardShown != null && keyboardShown == showing) {
            return;
        }
        keyboardShown = showing;

        // keyboard hidden while the panel only held its place, so hide it too.
        if (!keyboardShown && containerLayout.getVisibility() == View.INVISIBLE) {
            hidePanel();
        }

        for (KPSwitchContainer.OnSoftInputChangedListener softInputChangedListener : container.mOnSoftInputChangedListener) {
            softInputChangedListener.onSoftInputShowChanged(showing);
        }
    }

    @Override
    protected void onContainerAttached() {
        super.onContainerAttached();
        if (keyboardStatusListener != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardStatusListener);
        }
    }

    @Override
    protected void onContainerDetached() {
        super.onContainerDetached();
        // Detaching resets the state to unknown and hides the panel, so after a reattach there is
        // no panel and the keyboard state is reported afresh.
        keyboardShown = null;
        containerLayout.setVisibility(View.GONE);
    }

    @Override
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredSize[0] = widthMeasureSpec;
        measuredSize[1] = resolveHeightMeasureSpec(heightMeasureSpec);
        return measuredSize;
    }

    @Override
    void onKeyboardHeightChanged(int height) {
        super.onKeyboardHeightChanged(height);
        // Resized only while the keyboard is up, when the panel is standing in for it; a panel
        // opened by showPanel keeps its original height.
        if (isShowKeyboard()) {
            setPanelHeight(keyboardHeight);
        }

        for (KPSwitchContainer.OnSoftInputChangedListener softInputChangedListener : container.mOnSoftInputChangedListener) {
            softInputChangedListener.onKeyboardHeightChange(height);
        }
    }

    @Override
    public void setWindow(Window window) {
        // The old listener is removed from the previous contentView, where it was added.
        if (keyboardStatusListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardStatusListener);
        }
        this.window = window;
        this.contentView = (ViewGroup) this.window.findViewById(android.R.id.content);
        keyboardStatusListener = new KeyboardStatusListener(this, this.window, contentView, true);
        // If the content view is not yet attached, onContainerAttached adds the listener later.
        if (contentView.isAttachedToWindow()) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardStatusListener);
        }
    }

    @Override
    public void showKeyboard(Activity activity) {
        if (isShowKeyboard()) {
            return;
        }

        KPSwitchKeyboardUtils.showKeyboard(activity);
        // INVISIBLE still takes layout space, so the panel occupies the keyboard's height while
        // drawing nothing.
        containerLayout.setVisibility(View.INVISIBLE);
        setPanelHeight(keyboardHeight);
    }

    /**
     * Request to show panel area and hide keyboard.
     *
     * <p>We will hide keyboard if it is already shown.
     *
     */
    @Override
    public void showPanel() {
        // The panel is made VISIBLE in this same call, so when the keyboard-hidden report arrives
        // later, setSoftInputShown does not find it INVISIBLE and leaves it shown.
        hideKeyboard();
        setPanelHeight(originalHeight);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request to show keyboard and panel area.
     *
     * <p>We will show keyboard if it is not already shown.
     *
     */
    @Override
    public void showKeyboard(View focusView) {
        if (isShowKeyboard()) {
            return;
        }

        KPSwitchKeyboardUtils.showKeyboard(focusView);
        containerLayout.setVisibility(View.INVISIBLE);
        setPanelHeight(keyboardHeight);
    }

}

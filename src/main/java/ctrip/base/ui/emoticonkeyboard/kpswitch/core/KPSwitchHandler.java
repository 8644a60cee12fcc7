/*
 * Handler for ordinary windows. The panel stays in the layout and is shown or collapsed purely by
 * what processOnMeasure returns: zero by zero, or an EXACTLY height from the stored keyboard
 * height. panelRequested is true while the panel should be collapsed; the show and hide calls flip
 * it and request layout. The KeyboardStatusListener reports keyboard changes through
 * setSoftInputShown and onKeyboardHeightChanged. When the content view's first child is an
 * IKPSRootViewGroup, its last height spec is also used to collapse the panel when the root has too
 * little room.
 */
package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

class KPSwitchHandler extends BaseKPSwitchHandler {

    /**
     * Starts false, so a freshly created handler measures the panel at full height until something
     * collapses it.
     */
    private boolean panelRequested;
    private Boolean keyboardShown;
    private final int[] measuredSize = new int[2];
    private KeyboardStatusListener keyboardStatusListener;
    private ViewGroup contentView;
    private Window window;

    private IKPSRootViewGroup rootView;

    public KPSwitchHandler(KPSwitchContainer container, @NonNull Window window) {
        super(container);
        setWindow(window);
    }

    /**
     * Zero means no limit is known: either there is no root view, or its last height spec was
     * UNSPECIFIED.
     */
    private int getLatestRootHeight() {
        if (rootView == null) {
            return 0;
        }

        int latestHeightMeasureSpec = rootView.getLatestHeightMeasureSpec();
        int mode = View.MeasureSpec.getMode(latestHeightMeasureSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            return 0;
        }

        return View.MeasureSpec.getSize(latestHeightMeasureSpec);
    }

    /**
     * Example: a root height of 1000, a margin of 180 and a largest overlay height of 1400 give
     * 1180 < 1400, so the root counts as squeezed and the panel collapses; with a root of 1300 the
     * sum is 1480 and it does not.
     */
    private boolean isRootHeightLimited() {
        int rootHeight = getLatestRootHeight();
        if (rootHeight == 0) {
            return false;
        }

        return rootHeight + overlayMarginPx < keyboardStatusListener.getMaxOverlayLayoutHeight();
    }

    @Override
    public void hideKeyboard() {
        if (isShowKeyboard() && window != null) {
            KPSwitchKeyboardUtils.hideKeyboard(window);
        }
    }

    @Override
    public void hidePanel() {
        // Setting the flag is enough while the keyboard is up, because setSoftInputShown already
        // collapsed the panel when the keyboard appeared; otherwise a layout pass is requested to
        // shrink it.
        panelRequested = true;
        if (!isShowKeyboard()) {
            containerLayout.requestLayout();
        }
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
        // Still counts as shown after a collapse is requested, until a layout pass has brought the
        // height to zero.
        return !panelRequested || containerLayout.getHeight() != 0;
    }

    @Override
    void setSoftInputShown(boolean showing) {
        if (keyboardShown != null && keyboardShown == showing) {
            return;
        }
        keyboardShown = showing;

        // Keyboard appeared while the panel still has height: collapse the panel.
        if (keyboardShown && containerLayout.getHeight() != 0) {
            panelRequested = true;
            containerLayout.requestLayout();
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

        if (contentView.getChildAt(0) instanceof IKPSRootViewGroup) {
            rootView = (IKPSRootViewGroup) contentView.getChildAt(0);
        }
    }

    @Override
    protected void onContainerDetached() {
        super.onContainerDetached();
        keyboardShown = null;
        // Detaching resets the keyboard state to unknown and marks the panel collapsed, so after a
        // reattach there is no panel.
        panelRequested = true;
    }

    @Override
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure to zero size when the panel is hidden or the root view has too little room.
        if (panelRequested || isRootHeightLimited()) {
            measuredSize[0] = measuredSize[1] =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        } else {
            measuredSize[0] = widthMeasureSpec;
            measuredSize[1] = resolveHeightMeasureSpec(heightMeasureSpec);
        }
        return measuredSize;
    }

    @Override
    void onKeyboardHeightChanged(int height) {
        super.onKeyboardHeightChanged(height);
        // Just request layout when panel is visible.
        if (!panelRequested) {
            containerLayout.requestLayout();
        }
        for (KPSwitchContainer.OnSoftInputChangedListener softInputChangedListener : container.mOnSoftInputChangedListener) {
            softInputChangedListener.onKeyboardHeightChange(height);
        }
    }

    @Override
    public void setWindow(@NonNull Window window) {
        if (keyboardStatusListener != null) {
            // The listener was added to the previous contentView's observer, so remove it from there.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardStatusListener);
        }
        this.window = window;
        this.contentView = (ViewGroup) this.window.findViewById(android.R.id.content);
        keyboardStatusListener = new KeyboardStatusListener(this, this.window, contentView, false);
        if (contentView.isAttachedToWindow()) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardStatusListener);


            // The root view is only looked up here when the content view is already attached;
            // otherwise onContainerAttached finds it.
            if (contentView.getChildAt(0) instanceof IKPSRootViewGroup) {
                rootView = (IKPSRootViewGroup) contentView.getChildAt(0);
            }
        }

    }

    @Override
    public void showKeyboard(Activity activity) {
        if (isShowKeyboard()) {
            return;
        }

        KPSwitchKeyboardUtils.showKeyboard(activity);
        // Only the flag is set here; the panel actually shrinks when setSoftInputShown sees the
        // keyboard appear while the panel still has height.
        panelRequested = true;
    }

    /**
     * Request to show panel area and hide keyboard.
     *
     * <p>We will hide keyboard if it is already shown.
     *
     */
    @Override
    public void showPanel() {
        panelRequested = false;
        // With the keyboard hidden and the panel at zero height, a layout pass is enough to give
        // the panel its resolved height. Otherwise the keyboard is hidden, and the cleared flag
        // lets the next measure keep the panel at full size.
        if (containerLayout.getHeight() == 0 && !isShowKeyboard()) {
            containerLayout.requestLayout();
        } else {
            hideKeyboard();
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
        panelRequested = true;
    }

}

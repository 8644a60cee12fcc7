/*
 * Root layout of the input dialog: it dismisses the owning dialog when the back key arrives before
 * the IME sees it. It also records the latest height measure spec for the keyboard-switch core to
 * read.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import ctrip.base.ui.emoticonkeyboard.kpswitch.core.IKPSRootViewGroup;

class CTInputLinearLayout extends LinearLayout implements IKPSRootViewGroup {

  private CTInputPannelDialog dialog;

  public CTInputLinearLayout(Context context, CTInputPannelDialog emoticonKeyboardDialog) {
    super(context);
    dialog = emoticonKeyboardDialog;
  }

  private int lastHeightMeasureSpec;

  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      dialog.dismiss();
      return true;
    }
    return super.dispatchKeyEventPreIme(event);
  }

  @Override
  public int getLatestHeightMeasureSpec() {
    return lastHeightMeasureSpec;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Stored before measuring so getLatestHeightMeasureSpec reports the spec of the current pass.
    lastHeightMeasureSpec = heightMeasureSpec;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

}

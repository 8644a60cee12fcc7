/*
 * Bottom menu built as a Dialog with a transparent full-screen window: a FrameLayout fills the
 * window and holds a white vertical LinearLayout pinned to the bottom. Items are kept as strings
 * and turned into rows only in show, which rebuilds every row each time, so items added between
 * showings appear at the next show. An item tap reports its index and text but leaves the dialog
 * open. The cancel row and the back key both go through Dialog.cancel and so reach the listener's
 * onCancel.
 */
package ctrip.android.basebusiness.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen: one row per added item and a cancel row. The
 * listener hears the chosen row (index in add order and its text) or the cancel.
 */
public class ActionSheet extends Dialog {

    public interface MenuListener {
        void onItemSelected(int position, String title);

        void onCancel();
    }

    private final List<String> items = new ArrayList<>();
    private final FrameLayout rootView;
    private final LinearLayout menuView;
    private MenuListener menuListener;

    public ActionSheet(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = new FrameLayout(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the menu's own background are taken by the menu and do not reach
        // the root view behind it.
        menuView.setClickable(true);
        rootView.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(rootView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Makes the root view fill the screen, so the menu, with its bottom gravity, sits at
            // the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Dialog.cancel, whether from the cancel row or the back key, triggers this listener;
        // dismiss does not.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (menuListener != null) {
                    menuListener.onCancel();
                }
            }
        });
    }

    public ActionSheet addMenuItem(String title) {
        items.add(title);
        return this;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /**
     * The full-screen view behind the menu; a tap on it is outside the menu.
     */
    public View getActionSheetRootView() {
        return rootView;
    }

    @Override
    public void show() {
        // Clears the rows from an earlier show so that rows are not added twice.
        menuView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Captured per row so that each click reports its own index; the title is read from
            // items when the click happens.
            final int position = i;
            addRow(items.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null) {
                        menuListener.onItemSelected(position, items.get(position));
                    }
                }
            });
        }
        addRow("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        super.show();
    }

    private void addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(0xFF333333);
        row.setGravity(Gravity.CENTER);
        // 14 dp turned into pixels: on a screen with density 2.0 this is 28 px on each side.
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(listener);
        menuView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Builds and shows a list dialog anchored to the bottom of the screen, with an optional title row,
 * the content rows, an optional exit row and an optional cancel row. showAlert inflates the
 * layout, fills an AlertDialogAdapter, and sends each row click to the OnItemSelectedListener with
 * the title row left out of the index, then dismisses the dialog. The adapter keeps an array of
 * row types parallel to its item list, and getView uses it to choose and recycle the layout for
 * each row.
 */
package ctrip.android.map.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.map.CTMapConfig;
import ctrip.android.map.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 从底部弹出的列表选择对话框
 */

public final class CtripAlertDialog {

    /**
     * This key looks up a localized cancel label; when the lookup returns null, the string
     * resource is kept.
     */
    private static final String KEY_CANCEL = "cancel";

    // Interface
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface OnMoreButtonClickedListener{
        void onMoreButtonClicked();
    }

    public interface OnCancelButtonClickedListener{
        void onCancelButtonClicked();
    }

    /**
     * This overload sets no cancel listener and always shows a cancel row.
     */
    public static Dialog showAlert(Context context, String title, String[] contents, String exitContent, OnItemSelectedListener listener) {
        return showAlert(context, title, contents, exitContent, listener, null, true);
    }

    public static Dialog showAlert(final Context context, final String title, final String[] contents, final String exitContent,
                                   final OnItemSelectedListener listener, final DialogInterface.OnCancelListener onCancelListener, final boolean isHaveCancel) {

        final Dialog dlg = new Dialog(context, R.style.CtripDialog_Alert);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.common_alert_dialog_menu_layout, null);

        root.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        final ListView listView = (ListView) root.findViewById(R.id.content_list);
        AlertDialogAdapter adapter;

        if (isHaveCancel) {
            String cancel = context.getString(R.string.cancel);
            // A non-null localized label replaces the resource string. An empty localized label
            // makes the adapter drop the cancel row.
            if(CTMapConfig.getMultiLanguageDesByKey(KEY_CANCEL)!=null){
            	cancel = CTMapConfig.getMultiLanguageDesByKey(KEY_CANCEL);
            }
            adapter = new AlertDialogAdapter(context, title, contents, exitContent, cancel);
        } else {
            adapter = new AlertDialogAdapter(context, title, contents, exitContent, null);
        }
        listView.setAdapter(adapter);

        // The listener is called without a null check, so callers must pass one. Exit and cancel
        // rows also reach it, after the content indexes. Example: title, 3 contents, exit and
        // cancel give positions 4 and 5, reported as 3 and 4.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 有标题时，标题占第一项，回调的位置需减一
                int num = position - 1;
                // Without a title, positions pass through unchanged. The num >= 0 test only
                // matters for position 0, which the adapter disables when a title is shown.
                if (!StringUtil.emptyOrNull(title) && num >= 0) {
                    listener.onItemSelected(num);
                    listView.requestFocus();
                } else {
                    listener.onItemSelected(position);
                    listView.requestFocus();
                }
                // The dialog is dismissed after every click, including clicks on the exit and
                // cancel rows.
                dlg.dismiss();
            }
        });

        // set the layout of the window
        Window window = dlg.getWindow();
        // The window is given the full screen width and bottom gravity, so the menu sits at the
        // bottom edge.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = -1000;
            params.width = DeviceUtil.getScreenWidth();
            params.gravity = Gravity.BOTTOM;
            dlg.onWindowAttributesChanged(params);
        }

        // Touching outside cancels the dialog, which runs onCancelListener when one was given.
        dlg.setCanceledOnTouchOutside(true);

        if (onCancelListener != null) {
            dlg.setOnCancelListener(onCancelListener);
        }

        dlg.setContentView(root, new android.view.ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        dlg.show();
        return dlg;
    }

    /**
     * Adapter that adds the title at the front, and the exit and cancel labels at the end, to the
     * content strings. It records each row's type in nItemTypes.
     */
    static class AlertDialogAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private List<String> mItems;

        private boolean bShowTitle = false;
        private boolean bShowExit = false;

        /**
         * Entries left at the array's default of 0 equal TYPE_BUTTON, so content rows need no
         * explicit assignment.
         */
        private int nItemTypes[];

        static class ViewHolder {
            TextView text;
            int type;
        }

        public static final int TYPE_BUTTON = 0;

        public static final int TYPE_TITLE = 1;

        public static final int TYPE_EXIT = 2;

        public static final int TYPE_CANCEL = 3;

        public AlertDialogAdapter(Context context, String title, String[] contents, String exitText, String cancel) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mItems = new ArrayList<String>();
            if (contents != null && contents.length > 0) {
                mItems.addAll(Arrays.asList(contents));
            }

            // The extra rows are counted first so the type array can be sized before any of them
            // is inserted.
            int count = 0;

            if (title != null && !title.equals("")) {
                ++count;
            }

            if (exitText != null && !exitText.equals("")) {
                ++count;
            }

            if (cancel != null && !cancel.equals("")) {
                ++count;
            }

            nItemTypes = new int[mItems.size() + count];

            // Inserting the title at index 0 shifts the contents to start at 1. Their type slots
            // stay 0, so they render as buttons.
            if (title != null && !title.equals("")) {
                bShowTitle = true;
                nItemTypes[0] = TYPE_TITLE;
                mItems.add(0, title);
            }

            if (exitText != null && !exitText.equals("")) {
                // The current size is used as the index before adding. Example: title plus 3
                // contents gives size 4, so exit goes to index 4, cancel to 5, and the array
                // length is 6.
                nItemTypes[mItems.size()] = TYPE_EXIT;
                mItems.add(exitText);
            }

            if (cancel != null && !cancel.equals("")) {
                nItemTypes[mItems.size()] = TYPE_CANCEL;
            	mItems.add(cancel);
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0. Click handling uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = (String) getItem(position);
            int type = nItemTypes[position];
            ViewHolder holder;

            // A recycled view is reused only when its holder's type matches this row. Otherwise
            // the layout for the row's type is inflated again, so the four layouts never mix.
            if (convertView == null || ((ViewHolder) convertView.getTag()).type != type) {
                if (type == TYPE_CANCEL) {
                    convertView = mInflater.inflate(R.layout.common_alert_dialog_menu_item_cancel, null);
                } else if (type == TYPE_BUTTON) {
                    convertView = mInflater.inflate(R.layout.common_alert_dialog_menu_item_button, null);
                } else if (type == TYPE_TITLE) {
                    convertView = mInflater.inflate(R.layout.common_alert_dialog_menu_item_title, null);
                } else if (type == TYPE_EXIT) {
                    convertView = mInflater.inflate(R.layout.common_alert_dialog_menu_item_special, null);
                }
                holder = new ViewHolder();
                // Each row layout is expected to be a ViewGroup whose first child is the TextView.
                holder.text = (TextView)(((ViewGroup)convertView).getChildAt(0));
                holder.type = type;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(text);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling the title row keeps it from producing clicks, so the click handler never
            // sees position 0 when a title is shown.
            if (bShowTitle && position == 0) {
                return false;
            }
            return super.isEnabled(position);
        }
    }

}

/*
 * Builds dialogs anchored to the bottom of the window: one menu list and two grid-based share
 * panels. The menu variant lays out rows through AlertDialogAdapter: an optional title, the normal
 * items, an optional special row and an optional cancel row. It reports clicks to
 * OnItemSelectedListener with indexes shifted so the title row is not counted. The share variants
 * bind a list of maps to grid cells with SimpleAdapter, send the more button to
 * OnMoreButtonClickedListener and report grid positions unchanged. Each method creates, configures
 * and shows its dialog before returning it, and every item click notifies the listener and then
 * dismisses the dialog.
 */
package ctrip.base.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** 
 * 对Alert加了些改变，设置title属性，分为普通、特殊、取消三种item
 *
 */
public final class CtripAlertDialog {

	public static final int COPY = 5;
	public static final int EMAIL = 4;
	public static final int SMS = 3;
	public static final int WEIBO = 2;
	public static final int WEIXIN_FRIEND = 0;
	public static final int WEIXIN_FRIEND_LINE = 1;

	/**
	 * Shortcut with no cancel listener, and with a cancel row whose text comes from
	 * R.string.cancel.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String special, OnItemSelectedListener listener) {
		return showAlert(context, title, items, special, listener, null, true);
	}
	/**
     * 显示AlertDialog，底部弹出，设置底部按钮
     * @param context
     * @param title						Title，没有这参数时为null或""，就不显示Title
     * @param items 					普通选项
     * @param special					特殊选项
     * @param listener 					OnItemSelectedListener
     * @param onCancelListener 			OnCancelListener
     * @param showCancel 				是否显示cancel,true显示，false不显示
     * @return
     */
	public static Dialog showAlert(final Context context, final String title, String[] items, String special, final OnItemSelectedListener listener, DialogInterface.OnCancelListener onCancelListener, boolean showCancel) {

		final Dialog dialog = new Dialog(context, R.style.CtripDialog_Alert);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.common_alert_dialog_menu_layout, null);
		v.setMinimumWidth(2000);
		final ListView listView = (ListView) v.findViewById(R.id.content_list);
		// With showCancel false the adapter receives a null cancel text, so no cancel row is
		// added.
		listView.setAdapter(showCancel ? new AlertDialogAdapter(context, title, items, special, context.getString(R.string.cancel)) : new AlertDialogAdapter(context, title, items, special, null));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row positions include the title row, so with a title the index is shifted down
				// by one. Example: title "Pick" and items {"A","B"}; tapping row 2 ("B") reports
				// 1. Special and cancel rows report indexes past the last item: with a title, two
				// items, a special row and a cancel row, the cancel row at position 4 reports 3.
				if (!StringUtil.emptyOrNull(title) && position - 1 >= 0) {
					listener.onItemSelected(position - 1);
					listView.requestFocus();
				} else {
					listener.onItemSelected(position);
					listView.requestFocus();
				}
				// Dismissal comes after the callback, so the listener runs while the dialog is
				// still showing.
				dialog.dismiss();
			}
		});
		// Anchors the window to the bottom edge; the changed attributes are written back through
		// onWindowAttributesChanged.
		WindowManager.LayoutParams  lp = dialog.getWindow().getAttributes();
		lp.x = 0;  //弹框位置
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		// Touching outside cancels the dialog; that reaches onCancelListener when one is given,
		// but never the item listener.
		if (onCancelListener != null) {
			dialog.setOnCancelListener(onCancelListener);
		}
		dialog.setContentView(v);
		dialog.show();

		return dialog;

	}
	/**
	 * Receives the chosen index: the item index for the menu list, or the grid position for the
	 * share panels.
	 */
	public interface OnItemSelectedListener {
		public void onItemSelected(int index);
	}
	public interface OnMoreButtonClickedListener{
		public void onMoreButtonClicked();
	}
	public interface OnCancelButtonClickedListener{
		public void onCancelButtonClicked();
	}
	/**
	 * 默认分享控件调用
	 * @param context
	 * @param listener
	 * @param dataList
	 * @return
	 */
	public static Dialog showAlert(Context context, final OnItemSelectedListener listener, OnMoreButtonClickedListener moreListener
			,ArrayList<HashMap<String,Object>> dataList,String[] fromName,int numColums) {
		final Dialog alertDialog = new Dialog(context, R.style.CtripDialog_Alert);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(
				R.layout.common_alter_dialog_share_layout,
				null);
		// View ids that SimpleAdapter fills, in this order, from the values stored under the keys
		// in fromName; fromName therefore lists the image key first and the text key second.
		final int toName[] = { R.id.item_imageView_share,
				R.id.item_textView_share };
		
		view.setMinimumWidth(2000);
		TextView closeBtn = (TextView) view.findViewById(R.id.share_cancel_btn);
		TextView moreBtn = (TextView) view.findViewById(R.id.share_more_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(moreListener!=null){
					moreListener.onMoreButtonClicked();
				}
			}
		});
		// The close button only dismisses; dismiss does not cancel, so the cancel log below is not
		// written on this path.
		if (closeBtn != null)
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (alertDialog != null) {
						alertDialog.dismiss();						
					}
				}
			});

		GridView share_GripView = (GridView) view
				.findViewById(R.id.share_gridView);
		// numColums sets how many cells fit across the grid; the order of dataList sets the order
		// of the cells.
		share_GripView.setNumColumns(numColums);
		share_GripView.setAdapter(new SimpleAdapter(context, dataList, R.layout.common_alter_share_item,
				fromName, toName));

		share_GripView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position >= 0) {
					listener.onItemSelected(position);
					share_GripView.requestFocus();						
				} else {
					listener.onItemSelected(position);
					share_GripView.requestFocus();
				}
				alertDialog.dismiss();
			}
		});
		WindowManager.LayoutParams  lp= alertDialog.getWindow().getAttributes();
		lp.x = 0;  //弹框位置
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		alertDialog.onWindowAttributesChanged(lp);
		alertDialog.setCanceledOnTouchOutside(true);
		// Fires when the dialog is cancelled by back or an outside touch, but not when the close
		// button dismisses it.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				BaseUIConfig.getBaseUILogConfig().logCode("c_share_special_cancel");		
			}
		});
		alertDialog.setContentView(view);
		alertDialog.show();
		return alertDialog;
	}
	
	/**
	 * 分享控件回调方法
	 * @param pos
	 */
	private static void onShareItemSelected(int pos){
	}
	
	/**
	 * 添加特殊分享控件功能
	 * @param context
	 * @param listener
	 * @param dataList
	 * @return
	 */
	public static Dialog showAlert(Context context, final OnItemSelectedListener listener, OnMoreButtonClickedListener moreListener
			,final OnCancelButtonClickedListener cancelListener,ArrayList<HashMap<String,Object>> dataList,String[] fromName,int numColums) {
		
		final Dialog alertDialog = new Dialog(context, R.style.CtripDialog_Alert);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(
				R.layout.common_alter_dialog_share_layout,
				null);
		final int toName[] = { R.id.item_imageView_share,
				R.id.item_textView_share };
		
		view.setMinimumWidth(2000);
		TextView closeBtn = (TextView) view.findViewById(R.id.share_cancel_btn);
		TextView moreBtn = (TextView) view.findViewById(R.id.share_more_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(moreListener!=null){
					moreListener.onMoreButtonClicked();
				}
			}
		});
		if (closeBtn != null)
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In this variant the close button logs the cancel code, dismisses the dialog
					// and then calls cancelListener, so cancelListener is required whenever the
					// layout has a close button.
					BaseUIConfig.getBaseUILogConfig().logCode("c_share_special_cancel");		
					if (alertDialog != null) {
						alertDialog.dismiss();
						cancelListener.onCancelButtonClicked();
					}
				}
			});
		
		GridView share_GripView = (GridView) view
				.findViewById(R.id.share_gridView);
		share_GripView.setNumColumns(numColums);
		share_GripView.setAdapter(new SimpleAdapter(context, dataList, R.layout.common_alter_share_item,
				fromName, toName));
		
		share_GripView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position >= 0) {
					// Runs the private share hook first, then the caller's listener.
					onShareItemSelected(position);
					listener.onItemSelected(position);
					share_GripView.requestFocus();						
				} else {
					listener.onItemSelected(position);
					share_GripView.requestFocus();
				}
				alertDialog.dismiss();
			}
		});
		WindowManager.LayoutParams  lp= alertDialog.getWindow().getAttributes();
		lp.x = 0;  //弹框位置
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		alertDialog.onWindowAttributesChanged(lp);
		// No cancel listener is set here, so an outside touch neither logs nor calls
		// cancelListener.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(view);
		alertDialog.show();
		return alertDialog;
	}
	
    /**
     * 带Title字段的AlertDialogAdapter
     */
	static class AlertDialogAdapter extends BaseAdapter {

		/**
		 * Row kinds stored in itemTypes; TYPE_BUTTON is 0, so any entry left unwritten in the
		 * array is a normal item.
		 */
		public static final int		TYPE_BUTTON	= 0;

		public static final int		TYPE_TITLE	= 1;

		public static final int		TYPE_SPECIAL = 2;
		
		public static final int		TYPE_CANCEL	= 3;
		    
		private LayoutInflater		inflater;

		private List<String>		items;

		/**
		 * Set when a title row sits at position 0; isEnabled disables that row.
		 */
		private boolean				hasTitle	= false;

		private boolean				disabledFlag = false;
		/**
		 * Row kind for each position, parallel to items.
		 */
		private int[]				itemTypes;

		public AlertDialogAdapter(Context context, String title, String[] itemArray, String special, String cancel) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = new ArrayList<String>();
			if (itemArray != null && itemArray.length > 0) {
				this.items.addAll(Arrays.asList(itemArray));
			}
			// Counts the extra rows; title, special and cancel each count only when non-null and
			// non-empty.
			int itemTypeLen = 0;
			if(title!=null&&!title.equals(""))itemTypeLen++;
			if(special!=null&&!special.equals(""))itemTypeLen++;
			if(cancel!=null&&!cancel.equals(""))itemTypeLen++;
			
			// The array is sized up front, and special and cancel are written at items.size() just
			// before each is appended. Example: title "T", items {"a","b"}, special "S" and cancel
			// "X" give length 5; T takes 0, a and b stay TYPE_BUTTON at 1 and 2, S goes at 3 and X
			// at 4.
			itemTypes = new int[items.size() + itemTypeLen];
			
			if (title != null && !title.equals("")) {
				hasTitle = true;
				itemTypes[0] = TYPE_TITLE;
				// The title is inserted at index 0 so it shows as the first row, ahead of the
				// normal items.
				this.items.add(0, title);
			}
			
			if (special != null && !special.equals("")) {
				itemTypes[this.items.size()] = TYPE_SPECIAL;
				this.items.add(special);
			}
			if (cancel != null && !cancel.equals("")) {
				itemTypes[this.items.size()] = TYPE_CANCEL;
				this.items.add(cancel);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String title = (String) getItem(position);
			int type = itemTypes[position];
			// A recycled view is reused only when its holder records the same row kind; otherwise
			// the layout for this kind is inflated, because title, item, special and cancel rows
			// use different layouts.
			if (convertView == null || ((ViewHolder) convertView.getTag()).viewType != type) {
				if (type == TYPE_CANCEL) {
					convertView =  inflater.inflate(R.layout.common_alert_dialog_menu_item_cancel, null);
				} else if (type == TYPE_BUTTON) {
					convertView = inflater.inflate(R.layout.common_alert_dialog_menu_item_button, null);
				} else if (type == TYPE_TITLE) {
					convertView = inflater.inflate(R.layout.common_alert_dialog_menu_item_title, null);
				}else if(type == TYPE_SPECIAL){
					convertView = inflater.inflate(R.layout.common_alert_dialog_menu_item_special, null);
				}
				holder = new ViewHolder();
				// Every row layout needs a ViewGroup root whose first child is the TextView.
				holder.textView = (TextView) ((ViewGroup) convertView).getChildAt(0);
				holder.viewType = type;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(title);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// The title row is never clickable; other rows follow disabledFlag and then the
			// BaseAdapter default.
			if (hasTitle && position == 0) {
				return false;
			} else {
				if (disabledFlag) {
					return false;
				} else {
					return super.isEnabled(position);
				}
			}
		}

		/**
		 * Caches the text view and the row kind it was inflated for, so getView can tell whether a
		 * recycled view fits.
		 */
		static class ViewHolder {
			TextView	textView;
			int			viewType;
		}
	}

}

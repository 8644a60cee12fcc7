/*
 * Shows a caller-built content view in a frameless DialogFragment and stores titles, texts and
 * click listeners for the dialog UI. setCtripContextView must be called before the view is
 * created. onCreateView then wraps the content in a clickable FrameLayout whose taps dismiss only
 * when bIsSpaceable is set, and wires the given button id to dismissSelf. With no content view,
 * the default DialogFragment view is used. The content view is detached from its wrapper when
 * views are destroyed, so the same view can be shown again. Showing commits with state loss
 * allowed by default, and dismiss always allows state loss.
 */
package ctrip.base.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;

public class CtripBaseDialogFragment extends DialogFragment {

	/**
	 * Caller-supplied content; it outlives each wrapper created in onCreateView.
	 */
	private View mCtripContentView ;

	protected int nTitleIconResID ;

	protected int mGravity ;

	protected String mTitleTxt ;

	protected String mContentTxt ;
	
	protected String mNegativeBtnTxt ;
	
	protected String mPositiveBtnTxt ;

	protected String mSingleBtnTxt ;
	
	protected View.OnClickListener mNegativeClickListener ;
	
	protected View.OnClickListener mPositiveClickListener ;

	protected View.OnClickListener mSingleClickListener ;
	
	protected View.OnClickListener mDismissClickLister ;

	/**
	 * Holds the cancelable flag so onCreate can apply it when it was set before creation.
	 */
	protected boolean bIsCancleable = false ;
	
	protected boolean bIsSpaceable = false ;
	
	/**
	 * Receives taps on the wrapper that no view inside the content consumes. When bIsSpaceable is
	 * set, it clears mDismissClickLister and dismisses, so a later onCancel will not call that
	 * listener.
	 */
	protected View.OnClickListener  mSpaceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if(bIsSpaceable){
				mDismissClickLister = null ;	
				CtripBaseDialogFragment.this.dismiss();
			}			
		}
	} ;
	
	/**
	 * Id of a view inside the content that closes the dialog through dismissSelf.
	 */
	private int load_layout_dail_btn_id  ;
	
	protected View.OnClickListener  dismissSelf = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mDismissClickLister = null ;			
			CtripBaseDialogFragment.this.dismiss();
		}
	} ;
	 
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the standard dialog frame, leaving the returned view hierarchy to
		// draw the whole dialog.
		this.setStyle(STYLE_NO_FRAME , R.style.ThemeHolo);
		// Applies the flag stored by setCancleable before creation; by default the dialog is not
		// cancelable.
		this.setCancelable(bIsCancleable);
		LogUtil.e("-->onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.e("-->onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.e("-->onAttach");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling by back or an outside touch reports to mDismissClickLister, passing the
		// content view as the clicked view.
		if(mDismissClickLister!=null){
			mDismissClickLister.onClick(mCtripContentView);
		}
		LogUtil.e("-->onCancel");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtil.e("-->onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
		LogUtil.e("-->onCreateView");
		if (null != mCtripContentView && null != getActivity()) {
			// A new wrapper is built each time the view is created; it is clickable so taps
			// outside the content reach mSpaceClickListener.
			FrameLayout tempFrameLayout = new FrameLayout(getActivity());
			tempFrameLayout.setClickable(true);
			tempFrameLayout.setOnClickListener(mSpaceClickListener);
			// Keeps the content's own layout params; addView needs the content to have no parent,
			// which the detach in onDestroyView provides between showings.
			tempFrameLayout.addView(mCtripContentView ,mCtripContentView.getLayoutParams());
			View dialBtn = mCtripContentView.findViewById(load_layout_dail_btn_id);
			if (null != dialBtn) {
				dialBtn.setOnClickListener(dismissSelf);
			}
			return tempFrameLayout ;
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("-->onDestroy");
		// Detaches again so the content does not stay inside a destroyed wrapper.
		if (null != mCtripContentView && null != mCtripContentView.getParent()) {
			((ViewGroup)mCtripContentView.getParent()).removeView(mCtripContentView);
		}
	}

	@Override
	public void onDestroyView() {
		// The content view is detached from its wrapper before super, so it can be attached again.
		if (null != mCtripContentView && null != mCtripContentView.getParent()) {
			((ViewGroup)mCtripContentView.getParent()).removeView(mCtripContentView);
		}
		super.onDestroyView();
		LogUtil.e("-->onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("-->onDetach");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LogUtil.e("-->onDismiss");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e("-->onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("-->onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e("-->onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e("-->onStop");
	}

	@Override
	public void dismiss() {
		// Allowing state loss lets the dialog be dismissed after the host has saved its state;
		// that dismissal is then not restored.
		super.dismissAllowingStateLoss();
		LogUtil.e("-->dismiss");			
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Defaults to allowing state loss, matching dismiss.
		return show(transaction, tag, true);
	}
	
	public int show(FragmentTransaction transaction, String tag,
			boolean allowStateLoss) {
		// Adds the fragment without a container view; the returned value is the commit identifier
		// of the transaction.
		transaction.add(this, tag) ;
		if (allowStateLoss) {
			return transaction.commitAllowingStateLoss();
		} else {
			return transaction.commit();
		}
	}
	
	/**
	 * 设置dialog Title
	 * @param title
	 */
	
	public void  setTitle(String title){
		mTitleTxt = title ;
	}
	
	public String getTitle(){
		return mTitleTxt ;
	}
	
	/**
	 * 设置title icon
	 * @param resID
	 */
	
	public void setTitleIconResID(int resID){
		nTitleIconResID = resID ;
	}
	
	public int getTitleIconResID(){
		return nTitleIconResID ;
	}
	
	
	/**
	 * 设置content text
	 * @param contentTxt
	 */
	
	public void setContentTxt(String contentTxt){
		mContentTxt = contentTxt ;
	}
	
	public String getContentTxt(){
		return mContentTxt;
	}
	
	
	public void setPositiveBtnTxt(String text){
		mPositiveBtnTxt = text ;
	}
	
	public String getPositiveBtnTxt(){
		return mPositiveBtnTxt ;		
	}
	
	
	/**
	 * 初始化 dialog 中控件
	 */
	public void setCtripContextView(View ctripView ,int load_layout_dail_btn_id){
		// Both values are read in onCreateView, so later changes take effect only at the next view
		// creation.
		this.load_layout_dail_btn_id = load_layout_dail_btn_id ;
		mCtripContentView = ctripView ;
	}
	
	public View getCtripContextView(){
		return mCtripContentView ;
	}
	
	public void  setmGravity(int gravity){
		mGravity = gravity ;	
	}
	
	public int getmGravity(){
		return mGravity ;
	}
	
	public void setNegativeBtnTxt(String text) {
		mNegativeBtnTxt = text;
	}
	public String getNegativeBtnTxt(){
		return mNegativeBtnTxt ;
	}
	
	public void setPositiveClickListener(View.OnClickListener listener) {
		mPositiveClickListener = listener ;
	}
	
	public View.OnClickListener getPositiveClickListener(){
		return mPositiveClickListener ;
	}
	public void setNegativeClickListener(View.OnClickListener listener) {
		mNegativeClickListener = listener ;
	}
	
	public View.OnClickListener getNegativeClickListener(){
		return mNegativeClickListener ;
	}
	
	public void setSingleBtnTxt(String text) {
		mSingleBtnTxt = text;
	}
	public String getSingleBtnTxt(){
		return mSingleBtnTxt ;
	}
	
	public void setSingleClickListener(View.OnClickListener listener) {
		mSingleClickListener = listener ;
	}
	
	public View.OnClickListener getSingleClickListener(){
		return mSingleClickListener ;
	}
	
	public View.OnClickListener getmDismissClickLister() {
		return mDismissClickLister;
	}

	public void setmDismissClickLister(View.OnClickListener mDismissClickLister) {
		this.mDismissClickLister = mDismissClickLister;
	}
	
	/**
	 * Also applied right away, so it works both before and after onCreate.
	 */
	public void setCancleable(boolean bIsCanle){
		this.bIsCancleable = bIsCanle ;
		this.setCancelable(bIsCanle);
	}
	
	public boolean isCancleable(){
		return bIsCancleable ;
	}
	
	/**
	 * Read on each wrapper tap, so it can be changed while the dialog is showing.
	 */
	public void setSpaceable(boolean bIsCanle){
		this.bIsSpaceable = bIsCanle ;
	}
	
	public boolean isSpaceable(){
		return bIsSpaceable ;
	}
}

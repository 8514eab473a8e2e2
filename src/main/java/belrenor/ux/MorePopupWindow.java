/*
 * Wraps a CustomPopupWindow built from top_more_bar, whose gallery, setting and about rows all
 * report to the one click listener given to the constructor. Two tip icons can be shown or hidden
 * by callers. show works as a toggle: called while the popup is open, it only dismisses it.
 * Otherwise it opens the popup and applies a ShowType that decides which rows are visible.
 */
package belrenor.ux;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import belrenor.castbox.controller.R;
import belrenor.common.Common;

public class MorePopupWindow {
	private PopupWindow mPopupWindow;
	private LinearLayout mLlSetting;
	private LinearLayout mLlAbout;
	private LinearLayout mLlGallery;
	private ImageView mIvSystem;
	private ImageView mIvAbout;

	public MorePopupWindow(Activity activity, View.OnClickListener listener) {
		mPopupWindow = new CustomPopupWindow(activity, R.layout.top_more_bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initPopup(listener);
	}
	
	public void show(Activity activity, View showOnView, ShowType type) {
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else{
			// Shifts the popup left by half the anchor width minus 9 dp. For example, width 100
			// and dip2px(activity, 1) = 3 gives -(50 - 27) = -23 px.
			mPopupWindow.showAsDropDown(showOnView, -(showOnView.getWidth()/2-Common.dip2px(activity, 1)*9), 0);
			// Row visibility is reset on every opening, after the popup is shown.
			setShowType(type);
		}
	}
	
	/**
	 * The constructor calls this. Calling it again re-binds the rows to a new listener.
	 */
	public void initPopup(View.OnClickListener listener) {
		View mView = mPopupWindow.getContentView();
		mLlGallery = (LinearLayout) mView.findViewById(R.id.linearLayout_gallery);
		mLlSetting = (LinearLayout) mView.findViewById(R.id.linearLayout_setting);
		mLlAbout = (LinearLayout) mView.findViewById(R.id.linearLayout_about);
		mIvSystem = (ImageView) mView.findViewById(R.id.imageView_system_tip);
		mIvAbout = (ImageView) mView.findViewById(R.id.imageView_about_tip);
		
		mLlGallery.setOnClickListener(listener);
		mLlSetting.setOnClickListener(listener);
		mLlAbout.setOnClickListener(listener);
	}
	
	public void setSystemTipVisibility(int visibility){
		mIvSystem.setVisibility(visibility);
	}
	
	public void setAboutTipVisibility(int visibility){
		mIvAbout.setVisibility(visibility);
	}
	
	public void setShowType(ShowType type) {
		// A null type matches no branch and leaves the rows as they were.
		if(type == ShowType.All){
			mLlGallery.setVisibility(View.VISIBLE);
			mLlSetting.setVisibility(View.VISIBLE);
			mLlAbout.setVisibility(View.VISIBLE);
		}else if(type == ShowType.NoGallery){
			mLlGallery.setVisibility(View.GONE);
			mLlSetting.setVisibility(View.VISIBLE);
			mLlAbout.setVisibility(View.VISIBLE);
		}else if(type == ShowType.NoSetting){
			mLlGallery.setVisibility(View.VISIBLE);
			mLlSetting.setVisibility(View.GONE);
			mLlAbout.setVisibility(View.VISIBLE);
		}
	}
	
	public void dismiss() {
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Each value names the row to hide; All hides none.
	 */
	public enum ShowType{		
		All, NoGallery, NoSetting;
	}
}

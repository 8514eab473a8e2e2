/*
 * Wraps a CustomPopupWindow built from top_more_controller_bar, with picture-in-picture and
 * rebroadcast rows wired to one click listener. Three show methods all toggle, dismissing the
 * popup if it is already open. show drops the popup below the anchor. showDown and showUp place it
 * centred on the anchor at absolute screen coordinates, below or above it. Those two measure the
 * content view before the popup is shown, because they need its size to position it.
 */
package belrenor.ux;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;

public class MoreView {
	private PopupWindow mPopupWindow;
	private LinearLayout mLlPicInPic;
    private LinearLayout mLlRebroadcast;

	public MoreView(Activity activity, View.OnClickListener listener) {
		mPopupWindow = new CustomPopupWindow(activity, R.layout.top_more_controller_bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initPopup(listener);
	}
	
	public void show(Activity activity, View showOnView) {
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else{
			// Same offset rule as MorePopupWindow.show: left by half the anchor width minus 9 dp.
			mPopupWindow.showAsDropDown(showOnView, -(showOnView.getWidth()/2-Common.dip2px(activity, 1)*9), 0);
		}
	}

    public void showDown(Activity activity, View showOnView) {
        if(mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }else{

            int[] location=new int[2];
            // Screen coordinates are needed because showAtLocation with LEFT|TOP positions
            // relative to the screen, not the anchor.
            showOnView.getLocationOnScreen(location);
            float centerX = location[0]+showOnView.getMeasuredWidth()/2.0f;
            // Horizontal centre and bottom edge of the anchor.
            float centerY = location[1]+showOnView.getMeasuredHeight();
            // 0 is an UNSPECIFIED MeasureSpec, so the content reports its natural size even before
            // it has been shown.
            mPopupWindow.getContentView().measure(0,0);


            // Content width plus 5 dp on each side.
            float popWidth = mPopupWindow.getContentView().getMeasuredWidth() + Common.dip2px(activity, 5)*2;
            float popHeight = mPopupWindow.getContentView().getMeasuredHeight() + Common.dip2px(activity, 19);
            float offsetY = Common.dip2px(activity, 13);
            Log.v("ccc","showOnViewLocation:"+location[0]+","+location[1]
                    +" showOnView:"+showOnView.getMeasuredWidth()+","+showOnView.getMeasuredHeight()
                    +" center:"+centerX+","+centerY
                    +" contentView:"+mPopupWindow.getContentView().getMeasuredWidth()+","+mPopupWindow.getContentView().getMeasuredHeight()
                    +" mPopupWindow:"+popWidth+","+popHeight
                    +", offsetY:"+offsetY);
            // Centres the popup under the anchor. For example, an anchor at x=200 with width 100
            // gives centerX 250; with popWidth 120, the left edge is 190.
            mPopupWindow.showAtLocation(showOnView, Gravity.LEFT|Gravity.TOP, (int)(centerX-popWidth/2), (int)(centerY));
        }
    }

    public void showUp(Activity activity, View showOnView) {
        if(mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }else{

            int[] location=new int[2];
            showOnView.getLocationOnScreen(location);
            float centerX = location[0]+showOnView.getMeasuredWidth()/2.0f;
            // The anchor's top edge.
            float centerY = location[1];
            mPopupWindow.getContentView().measure(0,0);


            float popWidth = mPopupWindow.getContentView().getMeasuredWidth() + Common.dip2px(activity, 5)*2;
            // Content height plus 19 dp.
            float popHeight = mPopupWindow.getContentView().getMeasuredHeight() + Common.dip2px(activity, 19);
            float offsetY = Common.dip2px(activity, 13);
            Log.v("ccc","showOnViewLocation:"+location[0]+","+location[1]
                    +" showOnView:"+showOnView.getMeasuredWidth()+","+showOnView.getMeasuredHeight()
                    +" center:"+centerX+","+centerY
                    +" contentView:"+mPopupWindow.getContentView().getMeasuredWidth()+","+mPopupWindow.getContentView().getMeasuredHeight()
                    +" mPopupWindow:"+popWidth+","+popHeight
                    +", offsetY:"+offsetY);
            // Places the popup above the anchor, with its bottom edge offsetY below the anchor's
            // top. For example, top 800, popHeight 200 and offsetY 26 give y = 626.
            mPopupWindow.showAtLocation(showOnView, Gravity.LEFT|Gravity.TOP, (int)(centerX-popWidth/2), (int)(centerY-popHeight+offsetY));
        }
    }
    
	/**
	 * Replaces the popup background with the given drawable resource.
	 */
	public void setBg(Activity activity, int bgId) {
		mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, bgId));
    }

    public void initPopup(View.OnClickListener listener) {
		View mView = mPopupWindow.getContentView();
		mLlPicInPic = (LinearLayout) mView.findViewById(R.id.linearLayout_PicInPic);
        mLlRebroadcast = (LinearLayout) mView.findViewById(R.id.linearLayout_rebroadcast);


        mLlPicInPic.setOnClickListener(listener);
        mLlRebroadcast.setOnClickListener(listener);
    }

    public void setStopVisibility(int visibility){
    	// Sets the pipTv label of the picture-in-picture row to R.string.picture_in_picture.
    	TextView textView = (TextView) mLlPicInPic.findViewById(R.id.pipTv);
    	textView.setText(R.string.picture_in_picture);
    }

    public void setRebroadcastVisibility(int visibility){
    	mLlRebroadcast.setVisibility(visibility);
    }

	public void dismiss() {
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}

}

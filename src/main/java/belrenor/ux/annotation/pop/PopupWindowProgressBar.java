/*
 * Shows the inflated progress-bar layout in a popup over a translucent black background, placed at
 * 0,0 in the window of the given view; show displays or re-places it, and dissmiss closes it.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import belrenor.castbox.controller.R;

public class PopupWindowProgressBar {
	private View view;
	private PopupWindow mPopupWindow = null; 
	
	/**
	 * 构造函数，view是要盖住的View，width、height是该PopupWindow的大小
	 */
	public PopupWindowProgressBar(Context context, View view, int width, int height)
	{
		this.view = view;
		
		//获取View
		LayoutInflater inflater = LayoutInflater.from(context);
		View ShowView = inflater.inflate(R.layout.anno_popupwindow_progressbar, null);
		mPopupWindow = new PopupWindow(ShowView, width, height);
		
		// The background is a width by height bitmap filled with black at alpha 0xbb.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0xbb000000);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(bmp));
	}
	
	public void show()
	{
		if(!mPopupWindow.isShowing())
		{
			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		}
		else{
			// If it is already showing, the popup moves back to 0,0, and -1 keeps its current
			// width and height.
			mPopupWindow.update(0, 0, -1, -1); 
		}
		
		mPopupWindow.getContentView();
	}
	
	public void dissmiss()
	{
		mPopupWindow.dismiss();
	}
}

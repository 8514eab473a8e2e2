/*
 * Wraps a PreCoverRectangle view in a popup with a dimmed black background, centred on screen, and
 * relays that view's packets through sigSendAnnotationData. show can emit an ANNOCMD_COVER_RECT
 * command that carries a fixed size scaled to the content area. The view's sigClose drives
 * slotdismiss, which closes the popup and emits ANNOCMD_COVER_CLOSE, while dismiss closes it
 * without sending anything. setCover forwards a new centre and extent to the view.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import belrenor.common.Common;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.SbCanvas;

public class CoverRectangleHandler
{
	private Context context;
	private PreCoverRectangle mCoverRectview;
	private Point pt;
	private SbCanvas msurfaceDraw;
	private PopupWindow mPopPreviewWindow;
	private int nNum;
	private int statusBarHeight;
	
	public belrenor.libj.SignalSlot.Signal sigSendAnnotationData = new belrenor.libj.SignalSlot.Signal(Protocol.ANNO_PACKET.class);
    public void slotSendAnnotationData(Protocol.ANNO_PACKET msg)
    {
    	sigSendAnnotationData.emit(msg);
    }
	
	public CoverRectangleHandler(SbCanvas surfaceDraw,Context context,int nwidth,int nheight)
	{
		msurfaceDraw=surfaceDraw;
		// Because this is zero, the view and popup heights equal nheight.
		statusBarHeight = 0;
		mCoverRectview=new PreCoverRectangle(context,nwidth,nheight-statusBarHeight,surfaceDraw);
		mCoverRectview.sigClose.connect(this, "slotdismiss");
		mCoverRectview.sigSendAnnotationData.connect(this, "slotSendAnnotationData");
		mPopPreviewWindow = new PopupWindow(mCoverRectview,nwidth,nheight-statusBarHeight);
			
		Paint p = new Paint(); 
		// A black bitmap is drawn through a paint with alpha 200 onto a second, transparent
		// bitmap, giving a black background at 200/255 opacity (about 78%).
		Bitmap bmp = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		p.setAlpha(200);//设置透明度
		Bitmap bmp2 = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888);
		Canvas ca2 = new Canvas(bmp2);
		ca2.drawBitmap(bmp, 0 , 0 , p);//设置背景图片 ，及透明度
        mPopPreviewWindow.setBackgroundDrawable(new BitmapDrawable(bmp2));	
		
		
	}
	private int getStatusBarHeight(Context mcontext) 
	{
		int statusBarHeight = 0; 
		try {
	        // Looks up the platform's internal status_bar_height resource id by reflection and
	        // resolves it to pixels. Any failure along the way leaves the result at 0.
	        Class<?> clazz = Class.forName("com.android.internal.R$dimen");
	        Object obj = clazz.newInstance();
	        Field field = clazz.getField("status_bar_height");
	        int temp = Integer.parseInt(field.get(obj).toString());
	        statusBarHeight = mcontext.getResources().getDimensionPixelSize(temp);
	    } catch(Exception e1) {
	    }
		return statusBarHeight;
	}

	
	public void show(boolean bNeedSendPacket)
	{
		if(mPopPreviewWindow.isShowing()==false)
		{
			// For example, a 1280×800 screen with 1200×720 content places the popup at (40, 40).
			mPopPreviewWindow.showAtLocation(msurfaceDraw, Gravity.NO_GRAVITY, (Common.s_Metric.widthPixels-AnnotationCommon.s_nAnnotationContentWidth)/2, (Common.s_Metric.heightPixels-AnnotationCommon.s_nAnnotationContentHeight)/2);
		}
		else
		{
			
			// Passing -1 for width and height keeps the current size.
			mPopPreviewWindow.update((Common.s_Metric.widthPixels-AnnotationCommon.s_nAnnotationContentWidth)/2, (Common.s_Metric.heightPixels-AnnotationCommon.s_nAnnotationContentHeight)/2, -1, -1);
		}
		if(bNeedSendPacket)
		{
	        Protocol.ANNO_PACKET packetCMDRect = new Protocol.ANNO_PACKET();
			packetCMDRect.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
			packetCMDRect.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
			packetCMDRect.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_RECT.ordinal();
			packetCMDRect.mCMDPacket.mCoverRectPacket = new Protocol.ANNO_COVER_RECT_PACKET();
		    //以展示的中心点
			int px = 32767;
			int py = 32767;
			packetCMDRect.mCMDPacket.mCoverRectPacket.mPoint = new Protocol.POINT((int)px,(int)py);
			// Expresses 600 px as a fraction of the content width on a 0–65535 scale. A content
			// width of 1200 gives 0.5 × 65535 = 32767.5, which truncates to 32767. A content width
			// of zero makes the float division infinite, and the cast then yields
			// Integer.MAX_VALUE.
			packetCMDRect.mCMDPacket.mCoverRectPacket.nWidth = (int)((600.0F/AnnotationCommon.s_nAnnotationContentWidth)*65535.0F);
			// Applies the same scaling to 400 px of height; a content height of 800 gives 32767.
			packetCMDRect.mCMDPacket.mCoverRectPacket.nHeigh = (int)((400.0F/AnnotationCommon.s_nAnnotationContentHeight)*65535.0F);
			packetCMDRect.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size()+Protocol.ANNO_COVER_RECT_PACKET.size();
			sigSendAnnotationData.emit(packetCMDRect);
			
		}
		
	}
	
	public void dismiss()
	{
		
		mPopPreviewWindow.dismiss();
	}
	/**
	 * Reached through the view's sigClose. Unlike dismiss, it also tells the signal's receiver
	 * that the cover closed.
	 */
	public void slotdismiss()
	{
		
		mPopPreviewWindow.dismiss();
		Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
		 packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		 packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		 packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_CLOSE.ordinal();
		 packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size();
		sigSendAnnotationData.emit(packet);
	}
	
	public boolean isShowing()
	{
		
		return mPopPreviewWindow.isShowing();
	}
	
	public void setCover(int xCenter , int yCenter,int xScope,int yScope)
	{
		// The cast holds because the content view is the PreCoverRectangle passed to the
		// PopupWindow in the constructor.
		PreCoverRectangle prerect = (PreCoverRectangle)mPopPreviewWindow.getContentView();
		prerect.setCover(xCenter,yCenter, xScope, yScope);
	}
	
	
}

/*
 * Applies the same pattern to a round cover. It wraps a PreCoverRound view in a dimmed popup
 * centred on screen and relays the view's packets through sigHandlerSendAnnotationData. show can
 * emit ANNOCMD_COVER_ROUND, and the view's sigClose fires slotdismiss, which sends
 * ANNOCMD_COVER_CLOSE. Unlike the point and rectangle handlers, the outgoing signal here is named
 * sigHandlerSendAnnotationData, so listeners connect to that name.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.PopupWindow;

import belrenor.common.Common;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.SbCanvas;

public class CoverRoundHandler
{
	private Context context;
	private PreCoverRound mCoverview;
	private Point pt;
	private SbCanvas msurfaceDraw;
	private PopupWindow mPopPreviewWindow;
	private int statusBarHeight;
    private int nNum;
    
	public belrenor.libj.SignalSlot.Signal sigHandlerSendAnnotationData = new belrenor.libj.SignalSlot.Signal(Protocol.ANNO_PACKET.class);
    public void slotSendAnnotationData(Protocol.ANNO_PACKET msg)
    {
    	sigHandlerSendAnnotationData.emit(msg);
    }
	
	public CoverRoundHandler(SbCanvas surfaceDraw,Context context,int nwidth,int nheight)
	{
		msurfaceDraw=surfaceDraw;
		statusBarHeight = 0;
		mCoverview=new PreCoverRound(context,nwidth,nheight,surfaceDraw);
		
		mCoverview.sigClose.connect(this,"slotdismiss");
		mCoverview.sigSendAnnotationData.connect(this, "slotSendAnnotationData");
		mPopPreviewWindow = new PopupWindow(mCoverview,nwidth,nheight);
		
		Paint p = new Paint(); 
		Bitmap bmp = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		// Alpha 200 out of 255 leaves the black layer partly see-through.
		p.setAlpha(200);//设置透明度
		Bitmap bmp2 = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888);
		Canvas ca2 = new Canvas(bmp2);
		ca2.drawBitmap(bmp, 0 , 0 , p);//设置背景图片 ，及透明度
        mPopPreviewWindow.setBackgroundDrawable(new BitmapDrawable(bmp2));	
		
	}

	public void setCover(int xCenter , int yCenter,int xScope,int yScope)
	{
		// Logs each new centre under the "<<Annotation JNI>>" tag before forwarding it to the
		// view.
		Log.w( "<<Annotation JNI>>","CoverRoundHandler    setCover  xCenter = "+ xCenter+"  yCenter ="+yCenter );
		// The cast holds because the content view is the PreCoverRound passed to the PopupWindow
		// in the constructor.
		PreCoverRound prerect = (PreCoverRound)mPopPreviewWindow.getContentView();
		prerect.setCover(xCenter,yCenter, xScope, yScope);
	}
	
	public void show(boolean bNeedSendPacket)
	{
		if(mPopPreviewWindow.isShowing()==false)
		 {
			// Centres the content area; for example, a 1920×1080 screen with 1600×900 content
			// gives (160, 90).
			mPopPreviewWindow.showAtLocation(msurfaceDraw, Gravity.NO_GRAVITY, (Common.s_Metric.widthPixels-AnnotationCommon.s_nAnnotationContentWidth)/2, (Common.s_Metric.heightPixels-AnnotationCommon.s_nAnnotationContentHeight)/2);
		}
		else
		{
			// Passing -1 for width and height keeps the current size.
			mPopPreviewWindow.update((Common.s_Metric.widthPixels-AnnotationCommon.s_nAnnotationContentWidth)/2, (Common.s_Metric.heightPixels-AnnotationCommon.s_nAnnotationContentHeight)/2, -1, -1);
		}
		if(bNeedSendPacket)
		{
			Protocol.ANNO_PACKET packetCMDRound = new Protocol.ANNO_PACKET();
			packetCMDRound.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
			packetCMDRound.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
			packetCMDRound.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_ROUND.ordinal();
			// The round command reuses the rectangle payload type, with nWidth and nHeigh carrying
			// the circle's extent. The nSize below adds that same payload's size.
			packetCMDRound.mCMDPacket.mCoverRectPacket = new Protocol.ANNO_COVER_RECT_PACKET();
		    //以展示的中心点
			int px = 32767;
			int py = 32767;
			packetCMDRound.mCMDPacket.mCoverRectPacket.mPoint = new Protocol.POINT((int)px,(int)py);
			// Expresses 200 px on a 0–65535 scale of the content width. A content width of 1600
			// gives 200/1600 × 65535 = 8191.875, which truncates to 8191.
			packetCMDRound.mCMDPacket.mCoverRectPacket.nWidth = (int)((200.0F/AnnotationCommon.s_nAnnotationContentWidth)*65535.0F);
			// Applies the same scaling to height; a content height of 900 gives 14563.33, which
			// truncates to 14563.
			packetCMDRound.mCMDPacket.mCoverRectPacket.nHeigh = (int)((200.0F/AnnotationCommon.s_nAnnotationContentHeight)*65535.0F);
			packetCMDRound.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size()+Protocol.ANNO_COVER_RECT_PACKET.size();
			sigHandlerSendAnnotationData.emit(packetCMDRound);
			
		}
		
	}
	
	/**
	 * Closes the popup without emitting any packet.
	 */
	public void dismiss()
	{
		
		mPopPreviewWindow.dismiss();
	}
	/**
	 * Connected to the view's sigClose. It closes the popup and then reports ANNOCMD_COVER_CLOSE
	 * with a header-only size.
	 */
	public void slotdismiss()
	{
		
		mPopPreviewWindow.dismiss();
		
		Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
		 packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		 packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		 packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_CLOSE.ordinal();
		 packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size();
		 sigHandlerSendAnnotationData.emit(packet);
	}
	
	public boolean isShowing()
	{
		
		return mPopPreviewWindow.isShowing();
	}


}

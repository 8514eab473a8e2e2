/*
 * Wraps a PreCoverPoint view in a popup of the given size, centred on screen, and relays that
 * view's annotation packets through its own sigSendAnnotationData. show and dismiss can also emit
 * their own commands: ANNOCMD_COVER_FOCUS when opening and ANNOCMD_COVER_CLOSE when closing. The
 * signal's receiver therefore gets packets made by the view and by the handler in one stream.
 * dismiss also resets the cover to the middle of the annotation content.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

import belrenor.common.Common;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.SbCanvas;

public class CoverPointHandler
{
	private Context context;
	private PreCoverPoint mPreCoverPoint;
	private Point pt;
	private SbCanvas msurfaceDraw;
	private PopupWindow mPopPreviewWindow;
	
	public belrenor.libj.SignalSlot.Signal sigSendAnnotationData = new belrenor.libj.SignalSlot.Signal(Protocol.ANNO_PACKET.class);
    public void slotSendAnnotationData(Protocol.ANNO_PACKET msg)
    {
    	sigSendAnnotationData.emit(msg);
    }
	
	public CoverPointHandler(SbCanvas surfaceDraw,Context context,int nwidth,int nheight)
	{
		msurfaceDraw=surfaceDraw;
		this.context=context;
		
		mPreCoverPoint=new PreCoverPoint(context,nwidth,nheight,surfaceDraw);
		mPreCoverPoint.sigSendAnnotationData.connect(this, "slotSendAnnotationData");
		mPopPreviewWindow = new PopupWindow(mPreCoverPoint,nwidth,nheight);
        
		// A newly created ARGB_8888 bitmap is fully transparent, so the popup adds no background
		// of its own.
		Bitmap bmp = Bitmap.createBitmap(nwidth, nheight, Bitmap.Config.ARGB_8888); 
        mPopPreviewWindow.setBackgroundDrawable(new BitmapDrawable(bmp));	
	}
	
	public void show(boolean bNeedSendPacket)
	{
		if(mPopPreviewWindow.isShowing()==false)
		{
			// The offsets centre the content area on screen. With a 1920×1080 screen and 1600×900
			// content, the popup is placed at (160, 90).
			mPopPreviewWindow.showAtLocation(msurfaceDraw, Gravity.NO_GRAVITY, (Common.s_Metric.widthPixels-AnnotationCommon.s_nAnnotationContentWidth)/2, (Common.s_Metric.heightPixels-AnnotationCommon.s_nAnnotationContentHeight)/2);
		}else {
			
			// Passing -1 for width and height tells update to keep the current size.
			mPopPreviewWindow.update((Common.s_Metric.widthPixels-AnnotationCommon.s_nAnnotationContentWidth)/2, (Common.s_Metric.heightPixels-AnnotationCommon.s_nAnnotationContentHeight)/2, -1, -1);
		}
		
        if(bNeedSendPacket){
	        Protocol.ANNO_PACKET packetCMDPoint = new Protocol.ANNO_PACKET();
			packetCMDPoint.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
			packetCMDPoint.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
			packetCMDPoint.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_FOCUS.ordinal();
			packetCMDPoint.mCMDPacket.mCoverFocusPacket = new Protocol.ANNO_COVER_FOCUS_PACKET();
		    //以展示的中心点
			int px = 32767;
			int py = 32767;
			packetCMDPoint.mCMDPacket.mCoverFocusPacket.mPoint = new Protocol.POINT((int)px,(int)py);
			// The size is the command header plus the focus payload, whereas the close packet in
			// dismiss carries only the header size.
			packetCMDPoint.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size()+Protocol.ANNO_COVER_FOCUS_PACKET.size();
			sigSendAnnotationData.emit(packetCMDPoint);
		}
	
	}
	
	public void dismiss(boolean bNeedSendPacket)
	{
		
		mPopPreviewWindow.dismiss();
		if(bNeedSendPacket)
		{
			Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
			 packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
			 packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
			 packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_CLOSE.ordinal();
			 packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size();
			sigSendAnnotationData.emit(packet);
			
		}
		
		// Uses integer halves of the content size; for example, 1600×900 content gives (800, 450).
		setCover(AnnotationCommon.s_nAnnotationContentWidth/2, AnnotationCommon.s_nAnnotationContentHeight/2);
	}
	
	public boolean isShowing()
	{
		
		return mPopPreviewWindow.isShowing();
	}

	public void setCover(int xCenter , int yCenter)
	{
		PreCoverPoint prerect = (PreCoverPoint)mPopPreviewWindow.getContentView();
		// The cast holds because the content view is the PreCoverPoint passed to the PopupWindow
		// in the constructor.
		prerect.setCover(xCenter, yCenter);
	}
	

}

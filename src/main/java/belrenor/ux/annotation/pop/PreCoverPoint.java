/*
 * Shows a focus marker bitmap centred on (x, y). For a teacher or in cooperation mode, each touch
 * event moves the marker under the finger, redraws it and emits an ANNOCMD_COVER_FOCUS packet with
 * the position. setCover moves the marker without emitting anything. Both hit tests return false.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import belrenor.castbox.controller.R;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.SbCanvas;

public class PreCoverPoint extends PreCover {
	public static final int WIDTH = 5;
	private Bitmap mBmpShow;
	private int nWidth;
	private int nHeight;

	public PreCoverPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreCoverPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreCoverPoint(Context context) {
		super(context);
	}

	/**
	 * The marker starts at the screen centre, using integer halves of the given size, and the
	 * drawable's size is cached for centring in onDraw.
	 */
	public PreCoverPoint(Context context, int width, int height, SbCanvas surface) {
		super(context, surface);
		nScreenWidth = width;
		nScreenHeight = height;
		nCenterX = width / 2;
		nCenterY = height / 2;
		mBmpShow = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_point_show);
		nWidth = mBmpShow.getWidth();
		nHeight = mBmpShow.getHeight();
		mBitmapBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mRectBtn = new Rect((int)nCenterX, (int)nCenterY, (int)nCenterX+MINLEN, (int)nCenterY+MINLEN);
		x = width = width / 2;
		y = height = height / 2;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Offsets by half the bitmap size so (x, y) is the marker's centre.
		canvas.drawBitmap(mBmpShow, x - (nWidth / 2), y - (nHeight / 2), mPaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Other actions, such as a second pointer, keep the last position but still redraw and
		// send a packet. The method returns true in every case, so the view keeps receiving the
		// gesture.
		if (mSurface.mRefService.mIsTeacher||mSurface.mbCooperation) {
			switch (event.getAction() & 0xff) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				x = event.getX();
				y = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				x = event.getX();
				y = event.getY();
				break;
			}
			invalidate();
			Protocol.ANNO_PACKET packetCMDPoint = new Protocol.ANNO_PACKET();
			packetCMDPoint.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
			packetCMDPoint.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
			packetCMDPoint.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_FOCUS.ordinal();
			packetCMDPoint.mCMDPacket.mCoverFocusPacket = new Protocol.ANNO_COVER_FOCUS_PACKET();
			// Position normalised to the 0..65535 range of the virtual annotation area
			int px = (int)(((x + mSurface.mnOffsetX)/mSurface.mnAnnotationVirtualWidth) * 65535.0F);
			int py = (int)(((y + mSurface.mnOffsetY)/mSurface.mnAnnotationVirtualHeight) * 65535.0F);
			packetCMDPoint.mCMDPacket.mCoverFocusPacket.mPoint = new Protocol.POINT(px, py);
			packetCMDPoint.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_COVER_FOCUS_PACKET.size();
			 sigSendAnnotationData.emit(packetCMDPoint);

		}
		return true;
	}

	@Override
	public boolean isPointInCover(float x, float y) {
		return false;
	}

	@Override
	protected boolean isPointInColseBtn(float x, float y) {
		return false;
	}

	/**
	 * Places the marker from outside the touch path, so no packet is sent.
	 */
	public void setCover (final int x, final int y){
		this.x = x;
		this.y = y;
		nCenterX = this.x;
		nCenterY = this.y;
		invalidate();
	}
}

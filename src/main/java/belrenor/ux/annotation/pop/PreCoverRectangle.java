/*
 * Provides a rectangular cover, 600 by 400 at the screen centre by default, that a teacher or
 * cooperating user can drag from inside, resize by pinching or by dragging one of four rim
 * handles, and close through a round button. onTouchEvent updates the centre and size, clamps them
 * so the rectangle and its rim stay on screen with sides of at least MINLEN, and emits an
 * ANNOCMD_COVER_RECT packet unless the gesture began on the close button. onDraw, getPointRim and
 * isPointInColseBtn each compute the rim and button positions from the same centre and size, so a
 * change to one must be matched in the others.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import belrenor.castbox.controller.R;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.SbCanvas;

@SuppressLint("DrawAllocation")
public class PreCoverRectangle extends PreCover {
	private static final int   RIMSCALE    = 3;

	private final int   RIMWIDTH   = 60;
	/**
	 * Handles are 60 thick and 150 long, centred on each side.
	 */
	private final int   RIMLENGTH  = (int)(MINLEN * RIMSCALE);

	/**
	 * Snapshot of size and centre taken when a rim pull starts. During the pull the size is
	 * rebuilt from it, and the pulled centre is kept here until it is committed on release.
	 */
	private float       nTempCenterX;
	private float       nTempCenterY;
	private float       nTempHeight;
	private float       nTempWidth;
	/**
	 * Which rim edge (TOP to RIGHT) the current touch grabbed, or NONE.
	 */
	private int         pull;
	private float       nHeight;
	private float       nWidth;
	
	public PreCoverRectangle(final Context context) {
		super(context);
	}

	public PreCoverRectangle(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreCoverRectangle(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PreCoverRectangle(final Context context, final int width, final int height, final SbCanvas surface) {
		super(context, surface);
		nScreenWidth = width;
		nScreenHeight = height;
		nCenterX = width / 2;
		nCenterY = height / 2;
		nHeight = 400;
		nWidth = 600;
		x = width / 2;
		y = height / 2;
		mBitmapBg = surface.getCurBitmapShow();
		mRectBtn = new Rect((int)nCenterX, (int)nCenterY, (int)nCenterX+MINLEN, (int)nCenterY+MINLEN);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSurface.mRefService.mIsTeacher||mSurface.mbCooperation) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					// The offset from the centre lets a drag keep the finger at the same spot
					// within the rectangle. A pull and a move cannot both start, because the
					// handles lie strictly outside the rectangle and the inside test is strict.
					nDownX = event.getX();
					nDownY = event.getY();
					nOffX = nDownX - nCenterX;
					nOffY = nDownY - nCenterY;
					pull = getPointRim(nDownX, nDownY);
					if (pull != NONE) {
						nTempHeight = nHeight;
						nTempWidth = nWidth;
						nTempCenterX = nCenterX;
						nTempCenterY = nCenterY;
					}
					isPointInCover = isPointInCover(nDownX, nDownY);
					if (isPointInCover) {
						nMode = MOVE;
					}
					isPointInColseBtn = isPointInColseBtn(nDownX, nDownY);
					break;
				}
				case MotionEvent.ACTION_UP: {
					// A gesture that began on the close button closes the cover only if it also
					// ends inside the button. It returns before clamping and sending; otherwise
					// release falls through to the pointer-up handling.
					if (isPointInColseBtn) {
						if (isPointInColseBtn(event.getX(), event.getY())) {
							cleanScreen();
						}
						return true;
					}
					//这里往下穿透
				}
				case MotionEvent.ACTION_POINTER_UP: {
					isPointInCover = false;
					nMode = NONE;
					// Commits the pulled centre kept in nTempCenterX and nTempCenterY.
					if (pull != NONE) {
						nCenterX = x = nTempCenterX;
						nCenterY = y = nTempCenterY;
						invalidate();
					}
					pull = NONE;
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					// A second finger switches to pinch zoom and abandons any rim pull.
					nMode = ZOOM;
					pull = NONE;
					oldDist = spacing(event);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (nMode == ZOOM) {
						int n = spacing(event);
						// Each side grows by half the change in finger spacing, in integer steps:
						// spacing going from 200 to 240 adds 20 to both width and height.
						nWidth += (n - oldDist) / 2;
						nHeight += (n - oldDist) / 2;
						oldDist = n;
						x = nCenterX;
						y = nCenterY;
						invalidate();
					} else if (nMode == MOVE) {
						if (isPointInCover) {
							x = event.getX() - nOffX;
							y = event.getY() - nOffY;
							nCenterX = x;
							nCenterY = y;
							invalidate();
						}
					} else if (pull != NONE) {
						// The size is reset from the snapshot and the whole offset from the down
						// point is applied, so moves do not accumulate. The centre shifts by half
						// that offset, which keeps the opposite edge fixed. For TOP with height
						// 400 and centre y 300, dragging from 95 to 75 gives height 420 and centre
						// 290, moving the top from 100 to 80 while the bottom stays at 500.
						nTempCenterX = nCenterX;
						nTempCenterY = nCenterY;
						nHeight = nTempHeight;
						nWidth = nTempWidth;
						switch (pull) {
							case TOP: {
								nHeight += nDownY - event.getY();
								nTempCenterY -= (nDownY - event.getY()) / 2.0f;
								x = nTempCenterX;
								y = nTempCenterY;
								invalidate();
								break;
							}
							case LEFT: {
								nWidth += nDownX - event.getX();
								nTempCenterX -= (nDownX - event.getX()) / 2.0f;
								x = nTempCenterX;
								y = nTempCenterY;
								invalidate();
								break;
							}
							case BOTTOM: {
								nHeight += event.getY() - nDownY;
								nTempCenterY += (event.getY() - nDownY) / 2.0f;
								x = nTempCenterX;
								y = nTempCenterY;
								invalidate();
								break;
							}
							case RIGHT: {
								nWidth += event.getX() - nDownX;
								nTempCenterX += (event.getX() - nDownX) / 2.0f;
								x = nTempCenterX;
								y = nTempCenterY;
								invalidate();
								break;
							}
							default:
								break;
						}
					}
				}

			}
			// Width and height are capped so a 60-wide rim fits on both sides. The centre is then
			// pushed back until the rectangle and rim lie inside the screen, and the MINLEN floor
			// is applied last.
			if (nWidth > nScreenWidth - RIMWIDTH * 2) {
				nWidth = nScreenWidth - RIMWIDTH * 2;
			}
			if (nHeight > nScreenHeight - RIMWIDTH * 2) {
				nHeight = nScreenHeight - RIMWIDTH * 2;
			}
			if (x - nWidth / 2.0f - RIMWIDTH < 0) {
				nCenterX = x = nWidth / 2.0f + RIMWIDTH;
			}
			if (x + nWidth / 2.0f + RIMWIDTH > nScreenWidth) {
				nCenterX = x = nScreenWidth - nWidth / 2.0f - RIMWIDTH;
			}
			if (y - nHeight / 2.0f - RIMWIDTH < 0) {
				nCenterY = y = nHeight / 2.0f + RIMWIDTH;
			}
			if (y + nHeight / 2.0f + RIMWIDTH > nScreenHeight) {
				nCenterY = y = nScreenHeight - nHeight / 2.0f - RIMWIDTH;
			}
			if (nWidth <= MINLEN) {
				nWidth = MINLEN;
			}
			if (nHeight <= MINLEN) {
				nHeight = MINLEN;
			}
			if (!isPointInColseBtn) {
				Protocol.ANNO_PACKET packetCMDRect = new Protocol.ANNO_PACKET();
				packetCMDRect.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
				packetCMDRect.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
				packetCMDRect.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_RECT.ordinal();
				packetCMDRect.mCMDPacket.mCoverRectPacket = new Protocol.ANNO_COVER_RECT_PACKET();
				// Position and size normalised to the 0..65535 range of the annotation content
				int px = (int) (x / AnnotationCommon.s_nAnnotationContentWidth * 65535.0F);
				int py = (int) (y / AnnotationCommon.s_nAnnotationContentHeight * 65535.0F);
				packetCMDRect.mCMDPacket.mCoverRectPacket.mPoint = new Protocol.POINT(px, py);
				packetCMDRect.mCMDPacket.mCoverRectPacket.nWidth = (int) (nWidth / AnnotationCommon.s_nAnnotationContentWidth * 65535.0F);
				packetCMDRect.mCMDPacket.mCoverRectPacket.nHeigh = (int) (nHeight / AnnotationCommon.s_nAnnotationContentHeight * 65535.0F);
				packetCMDRect.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_COVER_RECT_PACKET.size();
				sigSendAnnotationData.emit(packetCMDRect);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		// Adding 0.5 before the cast rounds positive coordinates to the nearest pixel. Under XOR,
		// an opaque rectangle over opaque pixels leaves zero alpha there.
		canvas.drawRect((int) (x - (nWidth / 2.0f) + 0.5), (int) (y - (nHeight / 2.0f) + 0.5), (int) (x + (nWidth / 2.0f) + 0.5), (int) (y + (nHeight / 2.0f) + 0.5),
		                paint);
		drawCoverRim(x, y, canvas);
		// The close button goes below the bottom rim unless the centre is within h/2 + 60 + 100 of
		// the bottom, in which case it goes above the top rim. In both cases it is right-aligned
		// with the rectangle.
		if (y >= nScreenHeight - MINLEN * 2 - (nHeight / 2.0f) - RIMWIDTH) {
			drawCloseBtn(x + (nWidth / 2.0f) - CLOSEBTNRADIUS, y - (nHeight / 2.0f) - CLOSEBTNRADIUS - RIMWIDTH, canvas);
		} else {
			drawCloseBtn(x + (nWidth / 2.0f) - CLOSEBTNRADIUS, y + (nHeight / 2.0f) + CLOSEBTNRADIUS + RIMWIDTH, canvas);
		}
	}

	@Override
	public boolean isPointInCover(final float ptouchx, final float ptouchy)
	{
		return (Math.abs(ptouchx - nCenterX) < (nWidth / 2.0f)) && (Math.abs(ptouchy - nCenterY) < (nHeight / 2.0f));
	}

	/**
	 * Draws the four rim handles just outside each side and centred along it, but only for a
	 * teacher or in cooperation mode. The two drawables are decoded and scaled on every call. The
	 * top handle spans y - h/2 - 60 to y - h/2 and the bottom one starts at y + h/2, matching the
	 * zones tested in getPointRim.
	 */
	public void drawCoverRim(final float x, final float y, final Canvas mCanvas) {
		if (mSurface.mRefService.mIsTeacher||mSurface.mbCooperation) {
			Bitmap mCoverV = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_rim_v);
			Bitmap mCoverH = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_rim_h);
			Matrix matrixV = new Matrix();
			Matrix matrixH = new Matrix();
			//基础框体部分宽度 高度
			matrixV.postScale((float) RIMWIDTH / mCoverV.getWidth(), (float) (RIMLENGTH) / mCoverV.getHeight());
			matrixH.postScale((float) (RIMLENGTH) / mCoverH.getWidth(), (float) RIMWIDTH / mCoverH.getHeight());
			Bitmap mCoverVZ = Bitmap.createBitmap(mCoverV, 0, 0, mCoverV.getWidth(), mCoverV.getHeight(), matrixV, true);
			Bitmap mCoverHZ = Bitmap.createBitmap(mCoverH, 0, 0, mCoverH.getWidth(), mCoverH.getHeight(), matrixH, true);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			mCanvas.drawBitmap(mCoverHZ, x - RIMLENGTH / 2, y - nHeight / 2 - RIMWIDTH, paint);
			mCanvas.drawBitmap(mCoverHZ, x - RIMLENGTH / 2, nHeight / 2 + y, paint);
			mCanvas.drawBitmap(mCoverVZ, x - nWidth / 2 - RIMWIDTH, y - RIMLENGTH / 2, paint);
			mCanvas.drawBitmap(mCoverVZ, nWidth / 2 + x, y - RIMLENGTH / 2, paint);
		}
	}

	@Override
	protected boolean isPointInColseBtn(final float ptouchx, final float ptouchy) {
		float nRx;
		float nRy;
		nRx = nCenterX + nWidth / 2.0f - CLOSEBTNRADIUS;
		// Picks above or below like onDraw, switching to above once the centre is within an
		// extra MINLEN * 2 of the bottom.
		if (nCenterY >= (nScreenHeight - MINLEN * 2 - nHeight / 2.0f - RIMWIDTH)) {
			nRy = nCenterY - nHeight / 2.0f - RIMWIDTH - CLOSEBTNRADIUS;
		} else {
			nRy = nCenterY + nHeight / 2.0f + RIMWIDTH + CLOSEBTNRADIUS;
		}
		// A strict circle test of radius 50 around the button centre.
		return ((ptouchx - nRx) * (ptouchx - nRx) + (ptouchy - nRy) * (ptouchy - nRy)) < CLOSEBTNRADIUS * CLOSEBTNRADIUS;
	}

	/**
	 * Returns the rim handle under the point, testing right, left, top and bottom in that order.
	 * With centre x 500 and width 600, the right handle covers x strictly between 800 and 860, and
	 * y within 75 of the centre.
	 */
	private int getPointRim(final float ptouchx, final float ptouchy) {//根据按下坐标确定拖动框的哪个边
		int n = NONE;
		if (ptouchx > nCenterX + nWidth / 2.0f && ptouchx < nCenterX + nWidth / 2.0f + RIMWIDTH && ptouchy > (nCenterY - RIMLENGTH / 2.0f)
		    && // 在右边框上
		    ptouchy < (nCenterY + RIMLENGTH / 2.0f)) {
			n = RIGHT;
		} else if (ptouchx < nCenterX - nWidth / 2.0f && ptouchx > nCenterX - nWidth / 2.0f - RIMWIDTH && ptouchy > (nCenterY - RIMLENGTH / 2.0f)
		           && // 在左边框上
		           ptouchy < (nCenterY + RIMLENGTH / 2.0f)) {
			n = LEFT;
		} else if (ptouchy > nCenterY - nHeight / 2.0f - RIMWIDTH && ptouchy < nCenterY - nHeight / 2.0f && ptouchx < (nCenterX + RIMLENGTH / 2.0f)
		           && // 在上边框上
		           ptouchx > (nCenterX - RIMLENGTH / 2.0f)) {
			n = TOP;
		} else if (ptouchy > nCenterY + nHeight / 2.0f && ptouchy < nCenterY + nHeight / 2.0f + RIMWIDTH && ptouchx < (nCenterX + RIMLENGTH / 2.0f) && // 在下边框上
		           ptouchx > (nCenterX - RIMLENGTH / 2.0f)) {
			n = BOTTOM;
		}
		return n;
	}

	/**
	 * Sets the centre and size directly, without clamping or sending a packet.
	 */
	public void setCover (final int xCenter, final int yCenter, final int width, final int height){
		nCenterX = x = xCenter;
		nCenterY = y = yCenter;
		nWidth = width;
		nHeight = height;
		invalidate();
	}
}

/*
 * Eraser stroke that reuses the pen path of ShPenGraph but paints it with PorterDuff CLEAR,
 * turning the covered pixels transparent instead of drawing ink.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import belrenor.castbox.controller.R;
import belrenor.ux.annotation.SbCanvas;

/**透明橡皮对象图形类
 *  	是对橡皮类的继承，相对于橡皮只是绘制方式改变；
 */
public class ShTransparentEraser extends ShPenGraph {
	
	/**
	 * The CLEAR mode sets the destination to zero alpha, so the paint color does not matter.
	 */
	private Paint paintClean;
	
	public ShTransparentEraser(Context context, int nCanvasWidth, int nCanvasHeight, SbCanvas surface) {
		super(context, nCanvasWidth, nCanvasHeight, surface);
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		
		paintClean = new Paint();
		paintClean.setStrokeWidth(mnWidth);
		paintClean.setAntiAlias(true);
		paintClean.setStyle(Paint.Style.STROKE);
		paintClean.setStrokeJoin(Paint.Join.ROUND);
		paintClean.setStrokeCap(Paint.Cap.ROUND);
		paintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	
	@Override
	public void draw(Canvas canvas, Rect rcClip) {
		synchronized (mpenPath) {
			// The path is scaled by current zoom over base zoom into mDrawPath and then shifted by
			// the pan offset; mpenPath itself is not modified.
			float fScaleFactor = mSurface.mfScale / mfBaseScale / 1.0f;
			float fOffsetX = mSurface.mnOffsetX / 1;
			float fOffsetY = mSurface.mnOffsetY / 1;
			mDrawMatrix.setScale(fScaleFactor, fScaleFactor);
			synchronized (mpenPath) {
				mpenPath.transform(mDrawMatrix, mDrawPath);
			}
			mDrawPath.offset(-fOffsetX, -fOffsetY);
			// Clears twice the stroke width: width 5 at zoom ratio 1.5 gives 15.
			paintClean.setStrokeWidth(mnWidth * 2 * fScaleFactor);
			
			canvas.drawPath(mDrawPath, paintClean);
		}

	}
	
	@Override
	public void draw2Base(Canvas canvas, Rect rcClip) {

		// The same transform as draw but at zoom 1 with no offset, for the base layer.
		float fScaleFactor = 1.0f / mfBaseScale / 1.0f;
		mDrawMatrix.setScale(fScaleFactor, fScaleFactor);
		synchronized (mpenPath) {

			mpenPath.transform(mDrawMatrix, mDrawPath);
		}
		paintClean.setStrokeWidth(mnWidth * 2 * fScaleFactor);
		canvas.drawPath(mDrawPath, paintClean);

	}
}

/*
 * Draws the pen stroke by copying mpenPath through a scale matrix into mDrawPath, either into
 * screen space or into base space.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import belrenor.castbox.controller.R;
import belrenor.ux.annotation.SbCanvas;

/* 铅笔*/
public class ShPencil extends ShPenGraph
{
	public ShPencil(Context context, int ncanvasWidth, int ncanvasHeight, SbCanvas sbsurface)
	{
		super(context, ncanvasWidth, ncanvasHeight, sbsurface);
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
	}

	public void draw(Canvas canvas, Rect rcclip)
	{
		// For screen drawing, the scale is current over base scale, the copy is then shifted by
		// minus the surface offset, and the stroke width scales too.
		float scale = mSurface.mfScale / mfBaseScale / 1;
		float offsetX = mSurface.mnOffsetX / 1;
		float offsetY = mSurface.mnOffsetY / 1;

		mDrawMatrix.setScale(scale, scale);

		synchronized (mpenPath)
		{
			mpenPath.transform(mDrawMatrix, mDrawPath);
		}
		mDrawPath.offset(-offsetX, -offsetY);
		mpaint.setStrokeWidth(mnWidth * scale);

		canvas.drawPath(mDrawPath, mpaint);
	}
	public void draw2Base(Canvas canvas, Rect rcclip)
	{
		// Base drawing uses 1/mfBaseScale and applies no offset.
		float scale = 1 / mfBaseScale / 1;

		mDrawMatrix.setScale(scale, scale);

		synchronized (mpenPath)
		{
			mpenPath.transform(mDrawMatrix, mDrawPath);
		}
		mpaint.setStrokeWidth(mnWidth * scale);

		canvas.drawPath(mDrawPath, mpaint);
	}
}

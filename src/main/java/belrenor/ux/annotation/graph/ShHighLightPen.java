/*
 * Draws a translucent highlighter stroke over a freehand pen path. The paint keeps the chosen
 * color's red, green and blue but uses alpha 100 of 255, set in the constructor and again on every
 * setColor. Strokes are drawn at twice the pen width.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import belrenor.castbox.controller.R;
import belrenor.ux.annotation.SbCanvas;

public class ShHighLightPen extends ShPenGraph{

	public ShHighLightPen(Context context,int nCanvasWidth,int nCanvasHeight,SbCanvas surface) {
		super(context,nCanvasWidth,nCanvasHeight,surface);

		mpaint.setColor(Color.argb(100, Color.red(mclr), 
				Color.green(mclr), Color.blue(mclr)));
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.anno_www);
		
	}

	@Override 
	public void draw(Canvas canvas, Rect rcClip)  {
		// Always maps to the surface zoom and scroll, with no separate unfinished case; e.g. width
		// 5 and factor 1.5 give a 15 pixel stroke.
		float xFactor = mSurface.mfScale/mfBaseScale/1;
		float yFactor = xFactor;

		float xOffset = (float)(mSurface.mnOffsetX/1);
		float yOffset = (float)(mSurface.mnOffsetY/1);
		
		mDrawMatrix.setScale(xFactor, yFactor);
		// Transforms into mDrawPath under the path's lock, leaving mpenPath itself unscaled.
		synchronized(mpenPath) {
			mpenPath.transform(mDrawMatrix, mDrawPath);
		}
		
		mDrawPath.offset(-xOffset, -yOffset);
		mpaint.setStrokeWidth(mnWidth * 2 * xFactor);

		canvas.drawPath(mDrawPath, mpaint); 
	}
	
	@Override
	public void setColor(int clr)
	{
		// Reapplies alpha 100 after the superclass call, so the color left on the paint stays
		// translucent.
		super.setColor(clr);
		mpaint.setColor(Color.argb(100, Color.red(clr), 
				Color.green(clr), Color.blue(clr)));
	}
	
	@Override
	public void draw2Base(Canvas canvas, Rect rcClip) {
		// Base rendering drops the scroll offset and scales only by the inverse base scale.
		float xFactor = 1.0f/mfBaseScale/1;
		float yFactor = xFactor;
		
		mDrawMatrix.setScale(xFactor, yFactor);
		synchronized(mpenPath) {
			mpenPath.transform(mDrawMatrix, mDrawPath);
		}
		
		mpaint.setStrokeWidth(mnWidth * 2 * xFactor);
		canvas.drawPath(mDrawPath, mpaint); 

	}


}

/*
 * Draws an ellipse annotation inscribed in the rectangle spanned by its two stored points. draw
 * maps a finished shape from base coordinates to the surface's current zoom and scroll, while a
 * shape still being drawn uses raw coordinates and shows edit handles. draw2Base renders into base
 * coordinates with no offset.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import belrenor.ux.annotation.SbCanvas;

public class ShEllipse extends ShRectangle {

	public ShEllipse(Context context,int nCanvasWidth,int nCanvasHeight,SbCanvas surface) {
		super(context,nCanvasWidth,nCanvasHeight,surface);
		mnMinGap=1;
	}

	@Override
	public void draw(Canvas canvas, Rect rcClip) {
		float xFactor;
		float yFactor;
		float xOffset;
		float yOffset;
		
		synchronized(mpaint){
			xFactor = mSurface.mfScale/mfBaseScale/1;
			yFactor = xFactor;

			xOffset = (float)(mSurface.mnOffsetX/1);
			yOffset = (float)(mSurface.mnOffsetY/1);

			// Example: surface scale 2, base scale 1 and offset 50 map a stored x of 100 to 150
			// once the shape is finished.
			if(!mbFinish){
				xFactor = 1.0f;
				yFactor = 1.0f;
				xOffset = 0.0f;
				yOffset = 0.0f;
			}
			
			// The ellipse is only drawn once both corner points exist.
			if(mnAddPoints==2){
				if(!mbFinish){
					RectF rcf = new RectF(mptArray.get(0).x*xFactor - xOffset, 
							mptArray.get(0).y*yFactor - yOffset, 
							mptArray.get(1).x*xFactor - xOffset, 
							mptArray.get(1).y*yFactor - yOffset);
					// sort orders the corners so the oval comes out the same whatever the drag
					// direction.
					rcf.sort();
					
					mpaint.setStrokeWidth(mnWidth * xFactor);
					canvas.drawOval(rcf, mpaint); 
					
					if(mbDataFormed&&!mbFinish) drawHotShape(canvas);
				}else{
					if(mbDataFormed){
						RectF rcf = new RectF(mptArray.get(0).x*xFactor - xOffset, 
								mptArray.get(0).y*yFactor - yOffset, 
								mptArray.get(1).x*xFactor - xOffset, 
								mptArray.get(1).y*yFactor - yOffset);
						rcf.sort();
						
						mpaint.setStrokeWidth(mnWidth * xFactor);
						canvas.drawOval(rcf, mpaint);
					}
				}
			}
		}
	}
	
	@Override
	public void draw2Base(Canvas canvas, Rect rcClip) {
		float xFactor = 1.0f/mfBaseScale/1;
		float yFactor = xFactor;
				
		RectF rcf = new RectF(mptArray.get(0).x*xFactor, 
				mptArray.get(0).y*yFactor, 
				mptArray.get(1).x*xFactor, 
				mptArray.get(1).y*yFactor);
		rcf.sort();
			
		mpaint.setStrokeWidth(mnWidth * xFactor); 
		canvas.drawOval(rcf, mpaint);
	}
}

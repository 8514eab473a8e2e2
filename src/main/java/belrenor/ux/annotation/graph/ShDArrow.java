/*
 * Draws a double-headed arrow annotation between two points. prepareDrawData builds a closed
 * ten-point outline in an unrotated frame, where the arrow runs along +x from the start point, and
 * stores the angle to the end point in mfRotateAngle. draw and draw2Base then rotate the canvas
 * about the start point, scale the outline, fill it and reset the shared path, so every drawing
 * pass rebuilds it. addPoint sends touch events either to shape creation or to editing of the
 * formed shape, and it widens the clip rect to cover both the old and the new bounds.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.common.Common;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

public class ShDArrow  extends ShLine {
	protected Path mPathDraw = new Path();
	/**
	 * Number of outline vertices walked when the path is built; it must match the ten points put
	 * into mArray.
	 */
	private  int mnNeedPts =10;
	private double mnArrowEdgeLen;
	private double mnArrowLen;
	/**
	 * Arrowhead overhang in pixels, 12dp converted for the device; it is an int, so the halves
	 * taken of it below are truncated.
	 */
	private final int EDGE_CONSTANT ;
	private double mdStartEndGap = 0.0;
	private ArrayList<PointF> mArray = new ArrayList<PointF>();
	
	public ShDArrow(Context context,int ncanvasWidth,int ncanvasHeight,SbCanvas surface)
	{
		super(context,ncanvasWidth,ncanvasHeight,surface);
		EDGE_CONSTANT = Common.dip2px(context, 12f);
		// Head side length is the stroke width plus the overhang, and the head length along the
		// shaft is 0.866 of that; e.g. width 4 and overhang 36 give 40 and about 34.6.
		mnArrowEdgeLen = mnWidth + EDGE_CONSTANT;
		mnArrowLen = mnArrowEdgeLen * 0.866;
		mArray.add(new PointF(0.0f, 0.0f));	
	}

	@Override
	public void draw(Canvas canvas, Rect rcClip) {
		// Nothing is drawn until creation has added at least one point.
		if(mnAddPoints<=0)	return;
		
		float xFactor = 1.0f;
		float yFactor = 1.0f;
		float xOffset = 0.0f;
		float yOffset = 0.0f;
		
		synchronized(mpaint){
			if(!prepareDrawData()) return;
			
			// A finished arrow is mapped from base coordinates to the surface's current zoom and
			// scroll; while it is still being drawn, the raw touch coordinates are used with
			// factor 1 and offset 0.
			if(mbFinish){
				xFactor = mSurface.mfScale/mfBaseScale/1;
				yFactor = xFactor;
				xOffset = (float)(mSurface.mnOffsetX/1);
				yOffset = (float)(mSurface.mnOffsetY/1);
				}
			mpaint.setStrokeWidth(mnWidth * xFactor);
			
			if(!mbFinish){
				mpaint.setStyle(Paint.Style.FILL);
				Matrix mat = new Matrix();
				// Rotates the canvas about the mapped start point so the horizontal outline points
				// at the end point.
				mat.setRotate(mfRotateAngle,mptArray.get(0).x*xFactor - xOffset, 
						mptArray.get(0).y*yFactor - yOffset);
				canvas.setMatrix(mat);
				
				mDrawMatrix.setScale(xFactor, yFactor);
				synchronized(mPathDraw) {
					mPathDraw.transform(mDrawMatrix, mDrawPath);
				}
				
				mDrawPath.offset(-xOffset, -yOffset);
				
				canvas.drawPath(mDrawPath, mpaint);
				
				mpaint.setStyle(Paint.Style.STROKE);
				canvas.setMatrix(null);
				// prepareDrawData appends to mPathDraw on each call, so the path is cleared after
				// drawing to stop outlines piling up.
				mPathDraw.reset();
				
				if(mbDataFormed&&!mbFinish) drawHotShape(canvas);
			}else{
				if(mbDataFormed){
					mpaint.setStyle(Paint.Style.FILL);
					Matrix mat = new Matrix();
					mat.setRotate(mfRotateAngle,mptArray.get(0).x*xFactor - xOffset, 
							mptArray.get(0).y*yFactor - yOffset);
					canvas.setMatrix(mat);
					
					mDrawMatrix.setScale(xFactor, yFactor);
					synchronized(mPathDraw){
						mPathDraw.transform(mDrawMatrix, mDrawPath);
					}
					
					mDrawPath.offset(-xOffset, -yOffset);
					
					canvas.drawPath(mDrawPath, mpaint);
					
					mpaint.setStyle(Paint.Style.STROKE);
					canvas.setMatrix(null);
					mPathDraw.reset();
				}
			}
		}
	}
	
	@Override
	public void draw2Base(Canvas canvas, Rect rcClip) {   
		if(prepareDrawData())
		{
			// Maps back to base coordinates with no scroll offset; e.g. a base scale of 2 halves
			// every coordinate and the stroke width.
			float xFactor = 1.0f/mfBaseScale/1;
			float yFactor = xFactor;
			
			mDrawMatrix.setScale(xFactor, yFactor);
			mpaint.setStyle(Paint.Style.FILL);
			Matrix mat = new Matrix();
			mat.setRotate(mfRotateAngle,mptArray.get(0).x*xFactor, 
					mptArray.get(0).y*yFactor);
			canvas.setMatrix(mat);
			
			synchronized(mPathDraw){
				mPathDraw.transform(mDrawMatrix, mDrawPath);
			}
			
			mpaint.setStrokeWidth(mnWidth * xFactor);
			canvas.drawPath(mDrawPath, mpaint); 
			
			mpaint.setStyle(Paint.Style.STROKE);
			canvas.setMatrix(null);
			mPathDraw.reset();
		}
	}
	
	@Override
	public void setWidth(int nWidth) {
		super.setWidth(nWidth);
		// The head sizes derive from the width, so they are recomputed whenever it changes.
		mnArrowEdgeLen = mnWidth + EDGE_CONSTANT;
		mnArrowLen = mnArrowEdgeLen * 0.866;
	}
	
	/**
	 * Returns false, so the caller draws nothing, when both stored entries are the same object or
	 * when the points are closer than two head lengths; in the short case only a plain line is
	 * added to the path.
	 */
	private Boolean prepareDrawData(){
		if(mptArray.get(0) == mptArray.get(1)){
			return false;
		}
		
		float fHGap=Math.abs(mptArray.get(0).x-mptArray.get(1).x);
		float fVGap = Math.abs(mptArray.get(0).y-mptArray.get(1).y);
		mdStartEndGap = Math.sqrt(fHGap*fHGap+fVGap*fVGap);
		
		if(mdStartEndGap<2.0*mnArrowLen){
			mPathDraw.moveTo(mptArray.get(0).x, mptArray.get(0).y); 
			mPathDraw.lineTo(mptArray.get(1).x, mptArray.get(1).y); 
			return false;
		}else{
			// Vertices run clockwise on screen from the start tip: upper head corner, upper shaft
			// edge, far upper shaft edge and corner, far tip, then back along the lower side; the
			// shaft is w wide and each head reaches half the overhang beyond it.
			PointF ptIndex0 = new PointF(mptArray.get(0).x,mptArray.get(0).y);
			PointF ptIndex1 = new PointF(ptIndex0.x,ptIndex0.y);
			ptIndex1.offset((int)mnArrowLen, -(mnWidth/2 + EDGE_CONSTANT/2));
			PointF ptIndex2 = new PointF(ptIndex1.x,ptIndex1.y);
			ptIndex2.offset(0.0f, EDGE_CONSTANT/2);
			PointF ptIndex3 = new PointF(ptIndex2.x,ptIndex2.y);
			// Shaft length between the two heads; e.g. gap 200 and head length 34.6 leave about
			// 130.8.
			ptIndex3.offset((float)(mdStartEndGap - 2.0*mnArrowLen), 0);
			PointF ptIndex4 = new PointF(ptIndex3.x,ptIndex3.y);			
			ptIndex4.offset(0.0f, - EDGE_CONSTANT/2);
			PointF ptIndex5 = new PointF(mptArray.get(0).x,mptArray.get(0).y);
			ptIndex5.offset((float)mdStartEndGap,  0.0f);
			PointF ptIndex6 = new PointF(ptIndex3.x,ptIndex3.y);
			ptIndex6.offset(0.0f, mnWidth + EDGE_CONSTANT/2);
			PointF ptIndex7 = new PointF(ptIndex6.x,ptIndex6.y);
			ptIndex7.offset(0.0f, -EDGE_CONSTANT/2);
			PointF ptIndex8 = new PointF(mptArray.get(0).x,mptArray.get(0).y);
			ptIndex8.offset((int)mnArrowLen, (mnWidth/2));
			PointF ptIndex9 = new PointF(ptIndex8.x,ptIndex8.y);
			ptIndex9.offset(0.0f, (EDGE_CONSTANT/2));
			
			mArray.clear();
			mArray.add(0,ptIndex0);
			mArray.add(1,ptIndex1);
			mArray.add(2,ptIndex2);
			mArray.add(3,ptIndex3);
			mArray.add(4,ptIndex4);
			mArray.add(5,ptIndex5);
			mArray.add(6,ptIndex6);
			mArray.add(7,ptIndex7);
			mArray.add(8,ptIndex8);
			mArray.add(9,ptIndex9);
			// Angle of the end point around the start point, which draw applies as the canvas
			// rotation.
			mfRotateAngle = calcRotateAngle(mptArray.get(1), mptArray.get(0));
			
			for (int i = 0; i < mnNeedPts; i++) {
				PointF ptf = mArray.get(i);
				if(i==0) mPathDraw.moveTo(ptf.x, ptf.y);
				else mPathDraw.lineTo(ptf.x, ptf.y);
			}
			// Returning to the start tip closes the outline so it fills as one shape.
			mPathDraw.lineTo(mArray.get(0).x, mArray.get(0).y);
			return true;
		}
	}
	
	/**
	 * Returns the direction from ptCenter to point in degrees, measured from +x toward +y
	 * (clockwise on a y-down screen), by picking a quadrant and adding an arctangent to its base
	 * angle; e.g. dx=1, dy=-1 gives 270+45=315, and dx=-1, dy=1 gives 135.
	 */
	protected float calcRotateAngle(PointF point,PointF ptCenter)
	{
		float fDgree=0.0f;
		double PI=3.1415926;
		double dx=point.x-ptCenter.x;
		double dy=point.y-ptCenter.y;
		final double dNMin=0.00001;
		final double dPMin=-0.00001;
		double kn=0.0;
		if(dx>0.0)
		{
			if(dy>0.0)
			{
				fDgree=(float)Math.abs(Math.atan(dy/dx)*(180/PI));
			}
			else
			{
				kn=Math.abs(Math.atan(dx/dy)*(180/PI));
				fDgree=(float)(270.0+kn);
			}
		}
		else
		{
			if(dy>0.0)
			{
				kn=Math.abs(Math.atan(dx/dy)*(180/PI));
				fDgree=(float)(90.0+kn);
			}
			else
			{
				kn=Math.abs(Math.atan(dy/dx)*(180/PI));
				fDgree=(float)(180.0+kn);
			}
		}
		
		// Near-horizontal results are pinned: rightward becomes 360 rather than 0, and leftward
		// becomes 180; the two later branches are reached only when dx is zero and dy is within
		// the tolerance.
		if(dx>0.0&&dy<dNMin&&dy>dPMin)
		{
			fDgree=360.0f;
		}
		else if(dx<0.0&&dy<dNMin&&dy>dPMin)
		{
			fDgree=180.0f;	
		}
		else if(dy>0.0&&dy<dNMin&&dy>dPMin)
		{
			fDgree=90.0f;	
		}
		else if(dy<0.0&&dy<dNMin&&dy>dPMin)
		{
			fDgree=270.0f;	
		}
		
		return fDgree;
	}
	
	@Override
	public void addPoint(WBShareCommon.MouseState nMouseState, Point pt, Rect rcClip,boolean bFromSelf) {
		mbSparePoint = false; 
		// The clip starts as the bounds before the change and is unioned with the bounds after it,
		// so the repaint covers both.
		rcClip.set(getUpdateRect());
		if (!mbDataFormed)
		{
			// Until the shape is formed, every event goes to building it.
			this.formGraphData(nMouseState, new PointF(pt.x,pt.y));
		}
		else
		{
			switch (nMouseState) {	
			case MS_LBTNDOWN:
				mnModifyType = decideModifyType(pt,bFromSelf); 
				// A press for which decideModifyType returns MT_NONE ends editing and marks the
				// shape finished.
				if(GhCommom.ModifyType.MT_NONE==mnModifyType){
					mbFinish = true;
					mbHalfFinish=true;
				}else
				{
					if(GhCommom.ModifyType.MT_MOVE==mnModifyType)
					{
						// Stores the press point as the origin of a move.
						mptModifyOrg.x = pt.x;
						mptModifyOrg.y = pt.y;
					}
				}
				break;
			case MS_LBTNMOUSE:
				modifyGraph(new Point(pt.x,pt.y),mnModifyType);
				break;
			case MS_LBTNUP:
				modifyGraph(new Point(pt.x,pt.y),mnModifyType);
				// Release applies the last position and clears the edit mode until the next press
				// sets one.
				mnModifyType = GhCommom.ModifyType.MT_NONE;
				break;
			default:
				break;
			}	
		}
		
		rcClip.union(getUpdateRect());
		
	}

}

/*
 * Draws a filled arrow from mptArray[0] to mptArray[1]. prepareDrawData lays out a seven-point
 * outline pointing along +x from the start point, sized from the stroke width, plus a rotation
 * angle toward the end point. draw and draw2Base then rotate the canvas about the start point,
 * transform and fill the path, and reset mPathDraw, which prepareDrawData appends to without
 * clearing. addPoint routes touches to initial forming or to editing.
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

public class ShArrow extends ShLine {
	protected Path mPathDraw = new Path();
	private int mnNeedPts = 7;

	private double mdStartEndGap = 0;
	private ArrayList<PointF> mArray = new ArrayList<>();

	/**
	 * Pixel size of 12 dip; the arrow head's base spans this plus the stroke width.
	 */
	private final int EDGE_CONSTANT;
	private double mnArrowEdgeLen;
	private double mnArrowLen;

	public ShArrow(Context context, int ncanvasWidth, int ncanvasHeight,SbCanvas mSurface) {
		super(context, ncanvasWidth, ncanvasHeight,mSurface);

		EDGE_CONSTANT = Common.dip2px(context, 12);
		mnArrowEdgeLen = mnWidth + EDGE_CONSTANT;
		// 0.866 times the base gives the height of an equilateral triangle with that side, which
		// is the head's length along the shaft.
		mnArrowLen = mnArrowEdgeLen * 0.866;
		mArray.add(new PointF(0, 0));
	}
	
	
	/*
	 * 绘制实时线条
	 * 1.绘制实时交互线
	 * @canvas 待绘制到canvas
	 * @rcClip 涂抹区域
	 */
	@Override
	public void draw(Canvas canvas,Rect rcClip) {
		if (mnAddPoints > 0) {
			synchronized (mpaint) {
				if(!prepareDrawData())
					return;
				float scale = 1;
				float offx = 0;
				float offy = 0;
				// A finished arrow is stored in base coordinates and mapped to the view by the
				// surface scale relative to mfBaseScale and by the surface offset; a live one is
				// drawn as stored.
				if (mbFinish) {
					scale = mSurface.mfScale / mfBaseScale / 1;
					offx = mSurface.mnOffsetX / 1;
					offy = mSurface.mnOffsetY / 1;
				}
				
				mpaint.setStrokeWidth(mnWidth * scale);
				if (!mbFinish) {
					mpaint.setStyle(Paint.Style.FILL);
					Matrix mat = new Matrix();
					// Rotating about the start point, mapped the same way as the path, turns the
					// horizontal outline toward the end point.
					mat.setRotate(mfRotateAngle, mptArray.get(0).x * scale
							- offx, mptArray.get(0).y * scale - offy);
					canvas.setMatrix(mat);
					
					mDrawMatrix.setScale(scale, scale);
					synchronized (mPathDraw) {
						mPathDraw.transform(mDrawMatrix, mDrawPath);
					}
					
					mDrawPath.offset(-offx, -offy);
					canvas.drawPath(mDrawPath, mpaint);

					mpaint.setStyle(Paint.Style.STROKE);
					canvas.drawPoint(mptArray.get(0).x * scale - offx,
							mptArray.get(0).y * scale - offy, mpaint);
					// Clearing the matrix restores the canvas for other shapes, and resetting the
					// path stops the next prepareDrawData from appending to this outline.
					canvas.setMatrix(null);
					mPathDraw.reset();

					if (mbDataFormed && !mbFinish) {
						drawHotShape(canvas);
					}
				//2.绘制封闭图片
				} else if(mbDataFormed){
					mpaint.setStyle(Paint.Style.FILL);
					Matrix mat = new Matrix();
					mat.setRotate(mfRotateAngle, mptArray.get(0).x * scale
							- offx, mptArray.get(0).y * scale - offy);
					canvas.setMatrix(mat);
					
					mDrawMatrix.setScale(scale, scale);
					synchronized (mPathDraw) {
						mPathDraw.transform(mDrawMatrix, mDrawPath);
					}
					
					mDrawPath.offset(-offx, -offy);
					canvas.drawPath(mDrawPath, mpaint);

					mpaint.setStyle(Paint.Style.STROKE);
					canvas.drawPoint(mptArray.get(0).x * scale - offx,
							mptArray.get(0).y * scale - offy, mpaint);
					canvas.setMatrix(null);
					mPathDraw.reset();
				}
			}
		}
	}

	// 保存到原始数据数据时调用
	@Override
	public void draw2Base(Canvas canvas,Rect rcClip) {
		if(!prepareDrawData())return;

		float scale = 1f / mfBaseScale / 1;
		mDrawMatrix.setScale(scale, scale);
		mpaint.setStyle(Paint.Style.FILL);
		Matrix mat = new Matrix();
		mat.setRotate(mfRotateAngle, mptArray.get(0).x * scale, mptArray.get(0).y
				* scale);
		canvas.setMatrix(mat);
		
		synchronized (mPathDraw) {
			mPathDraw.transform(mDrawMatrix, mDrawPath);
		}
		
		mpaint.setStrokeWidth(mnWidth * scale);
		canvas.drawPath(mDrawPath, mpaint);
		
		mpaint.setStyle(Paint.Style.STROKE);
		canvas.drawPoint(mptArray.get(0).x * scale, mptArray.get(0).y * scale, mpaint);
		canvas.setMatrix(null);
		mPathDraw.reset();
	}


	//箭头绘制逻辑：箭头是一个图片，绘制的时候要算出其面的坐标点，通过mPathDraw存储起来
	/*
	 * 构建路径，适用绘制的准备工作
	 */
	private Boolean prepareDrawData() {
		// This compares references, not coordinates. An arrow shorter than its head is skipped,
		// which also keeps a zero-length vector away from calcRotateAngle.
		if (mptArray.get(0) == mptArray.get(1))
			return false;
		float fHGap = Math.abs(mptArray.get(0).x - mptArray.get(1).x);
		float fVGap = Math.abs(mptArray.get(0).y - mptArray.get(1).y);

		mdStartEndGap = Math.sqrt(fHGap * fHGap + fVGap * fVGap);
		mnArrowLen = (mnWidth + EDGE_CONSTANT) * 0.866;
		if (mdStartEndGap < mnArrowLen)
			return false;
		
		PointF ptIndex0 = new PointF(mptArray.get(0).x, mptArray.get(0).y);
		ptIndex0.offset(0, -(mnWidth / 2));
		PointF ptIndex1 = new PointF(ptIndex0.x, ptIndex0.y);
		ptIndex1.offset((float) (mdStartEndGap - mnArrowLen), 0);
		PointF ptIndex2 = new PointF(ptIndex1.x, ptIndex1.y);
		// Points 1 to 5 form the head (base top at 2, tip at 3, base bottom at 4), and points 0,
		// 1, 5 and 6 bound a shaft mnWidth thick. With width 4, edge 12, start (0,0) and gap 50,
		// the head length is 13.856, so the points are 0 (0,-2), 1 (36.1,-2), 2 (36.1,-8), 3
		// (50,0), 4 (36.1,8), 5 (36.1,2) and 6 (0,2).
		ptIndex2.offset(0, -EDGE_CONSTANT / 2);
		PointF ptIndex3 = new PointF(mptArray.get(0).x, mptArray.get(0).y);
		ptIndex3.offset((float) mdStartEndGap, 0);
		PointF ptIndex4 = new PointF(ptIndex1.x, ptIndex1.y);
		ptIndex4.offset(0, EDGE_CONSTANT / 2 + mnWidth);
		PointF ptIndex5 = new PointF(ptIndex4.x, ptIndex4.y);
		ptIndex5.offset(0, -EDGE_CONSTANT / 2);
		PointF ptIndex6 = new PointF(mptArray.get(0).x, mptArray.get(0).y);
		ptIndex6.offset(0, mnWidth / 2);
		mArray.clear();
		mArray.add(0, ptIndex0);
		mArray.add(1, ptIndex1);
		mArray.add(2, ptIndex2);
		mArray.add(3, ptIndex3);
		mArray.add(4, ptIndex4);
		mArray.add(5, ptIndex5);
		mArray.add(6, ptIndex6);

		mfRotateAngle = calcRotateAngle(mptArray.get(1), mptArray.get(0));
		for (int i = 0; i < mnNeedPts; i++) {
			PointF ptf = mArray.get(i);
			if (i == 0)
				mPathDraw.moveTo(ptf.x, ptf.y);
			else
				mPathDraw.lineTo(ptf.x, ptf.y);
		}
		mPathDraw.lineTo(mArray.get(0).x, mArray.get(0).y);
		return true;
	}

	//返回旋转角度，保证箭头方向
	protected float calcRotateAngle(PointF point, PointF ptCenter) {
		// Returns the direction from ptCenter to point in degrees, clockwise on screen from +x:
		// (10,10) gives 45, (-10,10) gives 135, (10,-10) gives 315, and a nearly horizontal
		// rightward vector gives 360 rather than 0.
		float fDgree = 1;
		double PI = 3.1415926;
		double dx = point.x - ptCenter.x;
		double dy = point.y - ptCenter.y;
		double dNMin = 1e-5, dPMin = -1e-5;
		if (dx > 0) {
			if (dy > 0)
				fDgree = (float) Math.abs(Math.atan(dy / dx) * (180 / PI));
			else
				fDgree = (float) (270 + Math.abs(Math.atan(dx / dy)
						* (180 / PI)));
		} else {
			if (dy > 0)
				fDgree = (float) (90 + Math.abs(Math.atan(dx / dy)
						* (180 / PI)));
			else
				fDgree = (float) (180 + Math.abs(Math.atan(dy / dx)
						* (180 / PI)));
		}
		if ((dx > 0) && (dy < dNMin && dy > dPMin))
			fDgree = 360;
		else if (dx < 0 && (dy < dNMin && dy > dPMin))
			fDgree = 180;
		else if (dy > 0 && (dy < dNMin && dy > dPMin))
			fDgree = 90;
		else if (dy < 0 && (dy < dNMin && dy > dPMin))
			fDgree = 270;
		return fDgree;
	}
	
	@Override
    public void addPoint(WBShareCommon.MouseState nMouseState, Point pt,Rect rcClip,boolean bFromSelf) {
		mbSparePoint = false;
		// Setting the clip to the old bounds and uniting it with the new bounds at the end makes
		// the repaint cover both where the arrow was and where it is.
		rcClip.set(getUpdateRect());
		if (!mbDataFormed) {
			formGraphData(nMouseState, new PointF(pt.x, pt.y));
		} else {

			switch (nMouseState) {
			case MS_LBTNDOWN:
				mnModifyType = decideModifyType(pt,bFromSelf);
				
				// A press that hits no handle ends editing; a move press records its origin for
				// modifyGraph.
				if (GhCommom.ModifyType.MT_NONE == mnModifyType) {
					mbFinish = true;
					mbHalfFinish = true;
				} else if (GhCommom.ModifyType.MT_MOVE == mnModifyType) {
					mptModifyOrg.x = pt.x;
					mptModifyOrg.y = pt.y;
				}
				break;
			case MS_LBTNMOUSE:
				modifyGraph(new Point(pt.x,pt.y), mnModifyType);
				break;
			case MS_LBTNUP:
				modifyGraph(new Point(pt.x,pt.y), mnModifyType);
				mnModifyType = GhCommom.ModifyType.MT_NONE;
				break;
			default:
				break;
			}
		}
		rcClip.union(getUpdateRect());
	}

}

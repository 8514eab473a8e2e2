/*
 * Implements a rectangle annotation defined by two corner points at mptArray indexes 0 and 1.
 * While the rectangle is unformed, touch events only place the corners through formGraphData;
 * after a long enough drag it becomes formed, and later touches move, resize or rotate it through
 * the inherited modify logic. finishGraph rebases the corners into an offset-free frame at the
 * current surface scale, which draw and getUpdateRect then map back to the screen. getUpdateRect
 * remembers its last area in mRect so a dirty area can cover both old and new positions.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

/* 矩形图形*/
public class ShRectangle extends ShGraph
{
	/**
	 * Drags whose corner gap per calcGapOfpoints is at most this value (6 after construction)
	 * finish without forming a rectangle.
	 */
	protected int mnMinGap = 0;

	public ShRectangle(Context context, int ncanvasWidth, int ncanvasHeight, SbCanvas sbsurface)
	{
		super(context, ncanvasWidth, ncanvasHeight, sbsurface);
		// Both corners exist from construction, so indexes 0 and 1 are valid from the start;
		// mnAddPoints, not the list size, tells how many have been set.
		mptArray.add(new PointF(0, 0));
		mptArray.add(new PointF(0, 0));
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		mnMinGap = 6;
	}

	public boolean finishGraph()
	{
		boolean bRet = false;
		if (getPointCount() > 0)
		{
			mbFinish = true;

			// The hot margin is half the integer stroke width plus 0.5% of canvas width, e.g.
			// mnWidth 4 on a 1920-wide canvas gives 2 + 9.6, truncated to 11.
			setHotData(
					(int) (mnWidth / 2 + mSurface.mnCanvasWidth * 0.005F),
					(int) (mnWidth / 2 + mSurface.mnCanvasWidth * 0.005F));
			synchronized (mpaint)
			{
				// Records the current scale as base and adds the surface offset, so draw's
				// x*scale/base - offset lands on the same screen spot; e.g. screen (100,50) with
				// offset (20,10) is stored as (120,60) and draws at (240,120) at twice the base
				// scale with zero offset. draw holds the same mpaint lock, so it never sees only
				// one corner shifted.
				mfBaseScale = mSurface.mfScale;
				float offsetX = mSurface.mnOffsetX;
				float offsetY = mSurface.mnOffsetY;
				mptArray.get(0).offset(offsetX, offsetY);
				mptArray.get(1).offset(offsetX, offsetY);
				bRet = true;
			}

		}
		return bRet;
	}

	public boolean finishRecoveryGraph()
	{
		mbFinish = true;
		// Recovered rectangles set mbFinish and the hot area, without rebasing their points.
		setHotData(
				(int) (mnWidth / 2 + mSurface.mnCanvasWidth * 0.005F),
				(int) (mnWidth / 2 + mSurface.mnCanvasWidth * 0.005F));
		return true;
	}

	public void draw(Canvas canvas, Rect rcClip)
	{
		if (mnAddPoints > 0)
		{
			synchronized (mpaint)
			{
				float proportionx = 1, proportiony = 1, offsetx = 0, offsety = 0;
				// Before finishing, the corners are already screen coordinates, so an identity
				// mapping is used.
				if (mbFinish)
				{
					proportionx = mSurface.mfScale / mfBaseScale / 1;
					proportiony = mSurface.mfScale / mfBaseScale / 1;
					offsetx = mSurface.mnOffsetX / 1;
					offsety = mSurface.mnOffsetY / 1;
				}
				RectF rcf = new RectF(mptArray.get(0).x * proportionx - offsetx, mptArray.get(0).y * proportiony - offsety,
						mptArray.get(1).x * proportionx - offsetx, mptArray.get(1).y * proportiony - offsety);

				mpaint.setStrokeWidth(mnWidth * proportionx);
				rcf.sort();

				// Hot handles show only while the rectangle is formed and still editable.
				if (mbDataFormed && !mbFinish)
					drawHotShape(canvas);
				canvas.drawRect(rcf, mpaint);

			}
		}
	}

	public void addPoint(WBShareCommon.MouseState mousestate, PointF tmppt, Rect clip, boolean bfromself)
	{
		// Truncates the float point to ints and reuses the touch overload.
		Point pt = new Point((int) (tmppt.x), (int) (tmppt.y));
		addPoint(mousestate, pt, clip, bfromself);
	}

	/* 添加点（touch) */
	public void addPoint(WBShareCommon.MouseState mousestate, Point pt, Rect rcclip, boolean bfromself)
	{
		mbSparePoint = false;
		rcclip.union(getUpdateRect()); // 裁减区应包括未擦除之前的矩形区
		// Until a rectangle is formed, events only place corners; after that they edit the
		// existing shape.
		if (mbDataFormed == false)
		{
			formGraphData(mousestate, pt);
		}
		else
		{
			float proportionx = 1;
			float proportiony = 1;
			pt.x *= proportionx;
			pt.y *= proportiony;
			GhCommom.ModifyType nMdType = GhCommom.ModifyType.MT_NONE;
			switch (mousestate)
			{
				case MS_LBTNDOWN:
				{
					nMdType = decideModifyType(pt, bfromself);
					if (GhCommom.ModifyType.MT_NO_OPRATION != nMdType && GhCommom.ModifyType.MT_NONE != nMdType)
					{
						GhCommom.ModifyType ntypeoriginal = mnModifyType;
						// Before a move or rotate starts, an earlier edit that was neither move
						// nor none is first applied through adjustGraph with the current angle; a
						// move also records its anchor in mptModifyOrg.
						if (GhCommom.ModifyType.MT_MOVE == nMdType || GhCommom.ModifyType.MT_ROTATE == nMdType)
						{
							if (GhCommom.ModifyType.MT_MOVE != ntypeoriginal && GhCommom.ModifyType.MT_NONE != ntypeoriginal)
								adjustGraph(mfRotateAngle);
							if (GhCommom.ModifyType.MT_MOVE == nMdType)
							{
								mptModifyOrg.x = pt.x;
								mptModifyOrg.y = pt.y;
							}
						}

					}
					// The chosen type is stored even when it is none or no-operation, and later
					// moves pass it to modifyGraph.
					mnModifyType = nMdType;
					break;
				}
				case MS_LBTNMOUSE:
				{
					modifyGraph(pt, mnModifyType);
					break;
				}
				case MS_LBTNUP:
				{
					modifyGraph(pt, mnModifyType);
					// Release ends the edit, so the next down decides a new type.
					mnModifyType = GhCommom.ModifyType.MT_NONE;
					break;
				}
				default:
				{
					break;
				}
			}
		}
		rcclip.union(getUpdateRect()); // 裁减区应包括未擦除之前的矩形区
	}

	/* 形成图形数据 */
	protected void formGraphData(WBShareCommon.MouseState mousestate, Point pt)
	{
		switch (mousestate)
		{
			case MS_LBTNDOWN:
			{
				// A down sets both corners to the touch, giving a zero-size rectangle with one
				// point counted.
				mptArray.get(0).x = pt.x;
				mptArray.get(0).y = pt.y;
				mptArray.get(1).x = pt.x;
				mptArray.get(1).y = pt.y;
				mnAddPoints = 1;
				break;
			}
			case MS_LBTNMOUSE:
			{
				// Moves and releases that come before any down are ignored.
				if (mnAddPoints > 0)
				{
					mptArray.get(1).x = pt.x;
					mptArray.get(1).y = pt.y;
					mnAddPoints = 2;

				}
				break;
			}
			case MS_LBTNUP:
			{
				if (mnAddPoints > 0)
				{
					mptArray.get(1).x = pt.x;
					mptArray.get(1).y = pt.y;
					mnAddPoints = 2;
					// A drag within mnMinGap ends the graph unformed; a longer one forms it and
					// enables editing.
					if (calcGapOfpoints(mptArray.get(0), mptArray.get(1)) <= mnMinGap)
						mbFinish = true;
					else
					{
						mbDataFormed = true;
						mbHalfFinish = true;
						setHotData(
								(int) (mnWidth / 2 + mSurface.mnCanvasWidth * 0.005F),
								(int) (mnWidth / 2 + mSurface.mnCanvasWidth * 0.005F));
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Replays normalised points like the pen version; because moves and the up overwrite only
	 * corner 1, the result spans the first and last points.
	 */
	public void addRecoveryPoint(Protocol.ANNO_RECOVERY_PACKET aPacket)
	{
		ArrayList<PointF> PointFList = aPacket.mList;
		Rect rcclip = new Rect(0, 0, 0, 0);
		int nCount = PointFList.size();
		for (int i = 0; i < nCount; i++)
		{
			PointF pt = PointFList.get(i);
			// 恢复显示
			PointF ptt = new PointF();
			ptt.x = pt.x * mSurface.mnCanvasWidth / 65535f;
			ptt.y = pt.y * mSurface.mnCanvasHeight / 65535f;
			if (i == 0)
			{
				addPoint(WBShareCommon.MouseState.MS_LBTNDOWN, ptt, rcclip, true);
			}
			else if (i == nCount - 1)
			{
				addPoint(WBShareCommon.MouseState.MS_LBTNUP, ptt, rcclip, true);
			}
			else
			{
				addPoint(WBShareCommon.MouseState.MS_LBTNMOUSE, ptt, rcclip, true);
			}
		}
	}

	/**
	 * 恢复中间保存的标注数据
	 */
	public void addRecoveryPoint(ArrayList<PointF> PointFList)
	{
		Rect rcclip = new Rect(0, 0, 0, 0);
		int nCount = PointFList.size();
		for (int i = 0; i < nCount; i++)
		{
			PointF pt = PointFList.get(i);
			// 恢复显示
			PointF ptt = new PointF();
			ptt.x = pt.x * mSurface.mnCanvasWidth / 65535f;
			ptt.y = pt.y * mSurface.mnCanvasHeight / 65535f;
			if (i == 0)
			{
				addPoint(WBShareCommon.MouseState.MS_LBTNDOWN, ptt, rcclip, true);
			}
			else if (i == nCount - 1)
			{
				addPoint(WBShareCommon.MouseState.MS_LBTNUP, ptt, rcclip, true);
			}
			else
			{
				addPoint(WBShareCommon.MouseState.MS_LBTNMOUSE, ptt, rcclip, true);
			}
		}
	}

	public void getRecoveryPoint(ArrayList<PointF> PointFList)
	{
	}

	/* 获取更新区 */
	public Rect getUpdateRect()
	{
		float proportionx = 1;
		float proportiony = 1;
		float offsetx = 0;
		float offsety = 0;
		if (mbFinish)
		{
			proportionx = mSurface.mfScale / mfBaseScale;
			proportiony = mSurface.mfScale / mfBaseScale;
			offsetx = mSurface.mnOffsetX;
			offsety = mSurface.mnOffsetY;
		}

		Rect rct = new Rect(0, 0, 0, 0);
		// Only a rectangle with both corners set has an area; otherwise the zero rect is used.
		if (mnAddPoints == 2)
		{
			if (mbDataFormed == false)
			{
				rct.set((int) (mptArray.get(0).x * proportionx - offsetx), (int) (mptArray.get(0).y * proportiony - offsety),
						(int) (mptArray.get(1).x * proportionx - offsetx), (int) (mptArray.get(1).y * proportiony - offsety));
				rct.sort();
			}
			else
			{
				// Once formed, the hot rectangle, which includes the handle margin, bounds the
				// repaint.
				rct.set((int) (mrcHot.left * proportionx - offsetx), (int) (mrcHot.top * proportiony - offsety),
						(int) (mrcHot.right * proportionx - offsetx), (int) (mrcHot.bottom * proportiony - offsety));
				rct.sort();
			}

			// Padding is three stroke widths per side.
			int nflat = mnWidth * 3;
			rct.left -= nflat;
			rct.right += nflat;

			rct.top -= nflat;
			rct.bottom += nflat;

		}

		// mRect holds the previous result. When either rect contains the other, only the new rect
		// is returned; otherwise their bounding box is returned while mRect still moves to the new
		// rect. E.g. old 0,0-10,10 and new 20,20-30,30 return 0,0-30,30.
		if (mRect == null)
			mRect = rct;
		else
		{
			if (rct.contains(mRect) || mRect.contains(rct))
				mRect = rct;
			else
			{
				Rect newRect = new Rect();
				newRect.bottom = Math.max(mRect.bottom, rct.bottom);
				newRect.left = Math.min(mRect.left, rct.left);
				newRect.right = Math.max(mRect.right, rct.right);
				newRect.top = Math.min(mRect.top, rct.top);
				mRect = rct;
				rct = newRect;
			}
		}

		return rct;
	}

	/* 获取当前形成图形数据时获取的点数 */
	public int getPointCount()
	{
		return mnAddPoints;
	}

	public void draw2Base(Canvas canvas, Rect rcclip)
	{
		// Divides by mfBaseScale with no offset, matching the corners that finishGraph rebased.
		float proportion = 1 / mfBaseScale / 1;
		RectF rcf = new RectF(mptArray.get(0).x * proportion, mptArray.get(0).y * proportion,
				mptArray.get(1).x * proportion, mptArray.get(1).y * proportion);
		rcf.sort();

		mpaint.setStrokeWidth(mnWidth * proportion);
		canvas.drawRect(rcf, mpaint);
	}

	public void setGraphOffset(int offsetx, int offsety)
	{
		if (mptArray.size() < 2)
			return;

		for (int i = 0; i < 2; i++)
		{
			PointF point = mptArray.get(i);
			point.x += offsetx;
			point.y += offsety;
		}
	}

	public void setGraphScale(float proportionx, float proportiony)
	{
		if (mptArray.size() < 2)
			return;

		// Scales both corners about the origin, e.g. 2,2 maps (5,7) to (10,14).
		for (int i = 0; i < 2; i++)
		{
			PointF point = mptArray.get(i);
			point.x *= proportionx;
			point.y *= proportiony;
		}
	}
}

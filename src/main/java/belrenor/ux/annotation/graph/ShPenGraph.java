/*
 * Records a freehand stroke for annotation, built from touch or stylus events. addPoint passes
 * each event to formGraphData while the graph is unfinished: a down event starts mpenPath and the
 * point list mptArray, each move appends a quadratic segment smoothed through the previous point
 * held in mPoint, and an up event ends with a straight segment. Only locally drawn strokes finish
 * on that up event. getUpdateRect turns the latest points into a padded screen-space dirty
 * rectangle. The recovery methods replay saved points, normalised to 0..65535, as a down/move/up
 * sequence.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.nt.Protocol;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

/* 基于笔画的图形（如直线等)*/
public abstract class ShPenGraph extends ShGraph
{
	protected final float TOUCH_TOLERANCE = 4;
	protected Path mpenPath = null;
	protected Path mDrawPath = null;
	protected float mcurx = 0;
	protected float mcury = 0;

	private boolean mbNeedIncress = false; //起始点按下后尚未移动时为true
	private Point mInitPoint = new Point(0, 0);
	/**
	 * Previous event's point; it is the control point of the next quadTo and is reassigned after
	 * every event in formGraphData.
	 */
	protected PointF mPoint = new PointF(0, 0);
	protected Matrix mDrawMatrix;

	public ShPenGraph(Context context, int ncanvasWidth, int ncanvasHeight, SbCanvas sbsurface)
	{
		super(context, ncanvasWidth, ncanvasHeight, sbsurface);

		mpenPath = new Path();
		mDrawPath = new Path();
		mDrawMatrix = new Matrix();
	}

	/**
	 * Scales the stored path about the origin, so (x,y) becomes (x*proportionx, y*proportiony);
	 * for example 0.5,0.5 maps (200,100) to (100,50).
	 */
	public void setGraphScale(float proportionx, float proportiony)
	{
		Matrix matrix = new Matrix();
		matrix.setScale(proportionx, proportiony);
		mpenPath.transform(matrix);
	}

	/* 完成图形 */
	public boolean finishGraph()
	{
		boolean bRet = true;
		// Finishing needs getPointCount to report at least one point; otherwise it returns false
		// and leaves every flag unchanged.
		if (getPointCount() > 0)
		{
			mbDataFormed = true;
			setHotData(32, 32);
			mbFinish = true;
			mbHalfFinish = true;
		}
		else
			bRet = false;
		return bRet;
	}

	/**
	 * Sets only the finish flags, leaving mbDataFormed and the hot area untouched.
	 */
	public boolean finishRecoveryGraph()
	{
		mbFinish = true;
		mbHalfFinish = true;
		return true;
	}

	/* 添加点（触屏)*/
	public void addPoint(WBShareCommon.MouseState mousestate, Point pt, Rect rcclip, boolean bfromself)
	{
		// Events after the graph is finished are ignored; a new PointF is built because
		// formGraphData may shift its x and keeps the object in mptArray.
		if (mbFinish == false)
		{
			PointF tfpt = new PointF(pt.x, pt.y);
			formGraphData(mousestate, tfpt, rcclip, bfromself);
		}
	}

	/* 添加点（触笔*/
	public void addPoint(WBShareCommon.MouseState mousestate, PointF tfpt, Rect rcclip, boolean bfromself)
	{
		if (mbFinish == false)
		{
			// The stylus point is copied for the same reason before it is stored.
			PointF pt = new PointF(tfpt.x, tfpt.y);
			formGraphData(mousestate, pt, rcclip, bfromself);
		}
	}

	/* 形成图形数据，bfromself标识此数据是自己画的还是别人画的*/
	protected void formGraphData(WBShareCommon.MouseState mousestate, PointF pt, Rect rcclip, boolean bfromself)
	{

		rcclip.union(getUpdateRect()); //裁减区应包括未擦除之前的矩形区

		switch (mousestate)
		{
			case MS_LBTNDOWN:
			{
				// Path changes lock mpenPath because drawing code transforms the same path under
				// that lock.
				synchronized (mpenPath)
				{
					mpenPath.moveTo(pt.x, pt.y);
				}
				mcurx = pt.x;
				mcury = pt.y;
				mInitPoint.x = (int) pt.x;
				mInitPoint.y = (int) pt.y;
				mptArray.add(pt);
				mbNeedIncress = true;

				break;
			}
			case MS_LBTNMOUSE:
			{
				// Moves are ignored until a down has stored the first point.
				if (mptArray.size() > 0)
				{
					// The flag stays true only while every move lands on the down point's integer
					// pixel; one move elsewhere clears it for the rest of the stroke.
					if (mbNeedIncress && mInitPoint.x == (int) pt.x && mInitPoint.y == (int) pt.y)
						mbNeedIncress = true;
					else
						mbNeedIncress = false;

					synchronized (mpenPath)
					{
						// Smoothing: the previous point is the control and the midpoint to the new
						// point is the end, e.g. previous (10,10), new (20,30) gives control
						// (10,10), end (15,20).
						mpenPath.quadTo(mPoint.x, mPoint.y, (pt.x + mPoint.x) / 2, (pt.y + mPoint.y) / 2);
						mcurx = pt.x;
						mcury = pt.y;
						mptArray.add(pt);
					}
				}

				break;
			}
			case MS_LBTNUP:
			{
				// For a tap with no movement, x is nudged by one so the final lineTo does not have
				// zero length.
				if (mbNeedIncress && mInitPoint.x == (int) pt.x && mInitPoint.y == (int) pt.y) //起始点与终点坐标相同时，终点偏移一个像素
				{
					pt.x++;
					mbNeedIncress = false;
				}

				mptArray.add(pt);
				if (mptArray.size() > 0)
				{
					synchronized (mpenPath)
					{
						mpenPath.lineTo(pt.x, pt.y);
					}
					setHotData(mnWidth * 2, mnWidth * 2);
				}
				// Only locally drawn strokes finish on release; strokes with bfromself false stay
				// open.
				if (bfromself)
				{
					mbFinish = true;
					mbHalfFinish = true;
				}
				break;
			}
			default:
				break;
		}
		mPoint = pt;
		// Unioned again after the update so rcclip covers the area both before and after this
		// point.
		rcclip.union(getUpdateRect()); //裁减区应包括未擦除之前的矩形区
	}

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
			// Coordinates are scaled from 0..65535 to the canvas, e.g. x 32767.5 on a 1920-wide
			// canvas gives 960; the first point replays as a down, the last as an up, the rest as
			// moves, so a one-point list yields only a down.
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
			// Same replay as the packet overload, reading the list directly.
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
		// With no points, the result is the zero rect padded around the origin.
		Rect rct = new Rect(0, 0, 0, 0);
		int nsize = mptArray.size();
		if (nsize >= 2)
		{
			if (mbFinish == false)
			{
				// While drawing, the rect spans the newest point and the one two back, covering
				// the last quadratic segment; once finished, the hot rectangle is used.
				if (nsize >= 3)
					rct.set((int) mptArray.get(nsize - 1).x, (int) mptArray.get(nsize - 1).y, (int) mptArray.get(nsize - 3).x, (int) mptArray.get(nsize - 3).y);
				else
					rct.set((int) mptArray.get(nsize - 1).x, (int) mptArray.get(nsize - 1).y, (int) mptArray.get(nsize - 2).x, (int) mptArray.get(nsize - 2).y);
				rct.sort();
				// Thin spans are widened by mnWidth on each side, so a vertical run still gets
				// width.
				if (rct.width() < mnWidth)
				{
					rct.left -= mnWidth;
					rct.right += mnWidth;
				}
				if (rct.height() < mnWidth)
				{
					rct.top -= mnWidth;
					rct.bottom += mnWidth;
				}
			}
			else
				rct.set(mrcHot);
		}
		else if (mptArray.size() == 1)
		{
			rct.set((int) mptArray.get(0).x, (int) mptArray.get(0).y, (int) mptArray.get(0).x, (int) mptArray.get(0).y);
			rct.sort();
			if (rct.width() < mnWidth)
			{
				rct.left -= mnWidth;
				rct.right += mnWidth;
			}
			if (rct.height() < mnWidth)
			{
				rct.top -= mnWidth;
				rct.bottom += mnWidth;
			}
		}

		// Example with points (100,100),(104,102),(110,103) and mnWidth 12: the span 100..110 x
		// 100..103 widens to 88..122 x 88..115, pads by 30 to 58..152 x 58..145, then at scale
		// ratio 2 with zero offset becomes 116..304 x 116..290.
		int nflat = Math.max(30, mnWidth);
		rct.left -= nflat;
		rct.right += nflat;

		rct.top -= nflat;
		rct.bottom += nflat;

		// Maps stored coordinates to the screen by multiplying by current over base scale, then
		// subtracting the surface offset.
		float proportionx = mSurface.mfScale / mfBaseScale;
		float proportiony = mSurface.mfScale / mfBaseScale;
		float offsetx = mSurface.mnOffsetX;
		float offsety = mSurface.mnOffsetY;
		rct.left = (int) (rct.left * proportionx - offsetx);
		rct.right = (int) (rct.right * proportionx - offsetx);
		rct.top = (int) (rct.top * proportiony - offsety);
		rct.bottom = (int) (rct.bottom * proportiony - offsety);

		rct.sort();
		return rct;
	}

	/* 图形时作图标的范围 */
	protected Rect getDisIconRect()
	{
		Rect rect = new Rect(0, 0, 0, 0);
		int nCount = mptArray.size();
		// The icon box is 30 by 30 with its bottom-left corner at the last point; an empty list
		// gives an empty rect.
		if (nCount >= 1)
			rect.set((int) mptArray.get(nCount - 1).x, (int) mptArray.get(nCount - 1).y - 30, (int) mptArray.get(nCount - 1).x + 30, (int) mptArray.get(nCount - 1).y);
		return rect;
	}

	public void setGraphOffset(final int offsetx, final int offsety)
	{
		mpenPath.offset(offsetx, offsety);
		// The Runnable is invoked through run(), not start(), so the loop runs on the calling
		// thread and ends before return, shifting the stored points by the same amount as the
		// path.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int nCount = mptArray.size();
				for (int i = 0; i < nCount; i++)
				{
					PointF point = mptArray.get(i);
					point.x += offsetx;
					point.y += offsety;
				}
			}
		}).run();
	}
}

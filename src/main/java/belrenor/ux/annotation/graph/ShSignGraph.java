/*
 * Base for shapes built from a fixed number of vertices and drawn as a closed polyline. While the
 * user drags, the last two entries of mptArray hold the press point and the current point.
 * Subclasses turn them into vertices through NormalizeGraphData, and the preview is drawn from a
 * normalized copy in mptArrayTemp. On release the vertices are normalized in place, the two drag
 * entries are removed and the shape becomes formed. After that, presses pick a modify type until
 * one maps to MT_NONE, and finishGraph fixes the base scale so later zoom and pan redraw the
 * vertices in place.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

/**
 * 特殊图形基类
 */
public abstract class ShSignGraph extends ShGraph {

	/**
	 * Vertex count of the shape; finishGraph, draw and draw2Base read exactly this many entries,
	 * so mptArray must hold at least this many.
	 */
	protected int mnNeedPts = 0;// 添加多少个点后可以完成一个图
	/**
	 * Reused for every draw and reset at the end of each one, so the next call never appends to
	 * the previous outline.
	 */
	protected Path mpenPath = null;// 用来画图用的
	/**
	 * Normalized copy of mptArray used only for the preview while unformed; it is rebuilt under
	 * its own lock because draw clones it from another call path.
	 */
	protected ArrayList<PointF> mptArrayTemp = new ArrayList<PointF>();

	public ShSignGraph(Context context, int nCanvasWidth, int nCanvasHeight, SbCanvas surface) {
		super(context, nCanvasWidth, nCanvasHeight, surface);
		mpenPath = new Path();
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.anno_www);
	}

	protected abstract void NormalizeGraphData(ArrayList<PointF> Data);

	@Override
	public boolean finishGraph() {
		// Nothing is finished when no point was added; the caller gets false.
		boolean bReturn = (getPointCount() > 0);
		if (bReturn) {
			mbFinish = true;
			mbHalfFinish = true;
			synchronized (mpaint) {
				// The scale at finish becomes the base, so draw's factor mfScale / mfBaseScale
				// stays 1 until the user zooms.
				mfBaseScale = mSurface.mfScale;
				float fAddOffsetX = mSurface.mnOffsetX;
				float fAddOffsetY = mSurface.mnOffsetY;
				// Adding the current offset makes the screen points content points: with offset
				// 100, a vertex at 50 is stored as 150 and drawn back at 150 * 1 - 100 = 50.
				for (int i = 0; i < mnNeedPts; i++) {
					PointF temp = mptArray.get(i);
					temp.x += fAddOffsetX;
					temp.y += fAddOffsetY;
				}
			}
		}
		return bReturn;
	}

	@Override
	public boolean finishRecoveryGraph() {
		// Recovered points were already mapped to canvas size in addRecoveryPoint, so neither the
		// points nor the base scale are touched here.
		mbFinish = true;
		mbHalfFinish = true;
		return true;
	}

	@Override
	public void draw(Canvas canvas, Rect rcClip) {
		if (mnAddPoints > 1) {
			synchronized (mpaint) {
				// Finished shapes follow zoom and pan relative to the base scale; unfinished ones
				// are still in raw screen coordinates, so the factor and offsets are reset below.
				float fScaleFactor = mSurface.mfScale / mfBaseScale / 1.0f;
				float fOffsetX = mSurface.mnOffsetX / 1;
				float fOffsetY = mSurface.mnOffsetY / 1;
				if (!mbFinish) {
					fScaleFactor = 1.0f;
					fOffsetX = 0.0f;
					fOffsetY = 0.0f;
				}
				// The stroke scales with the zoom so its width keeps its relation to the shape.
				mpaint.setStrokeWidth(mnWidth * fScaleFactor);

				// 根据画图使用的数据源的情况，来选择使用哪组数据
				ArrayList<PointF> ptArraySrc;
				if (mbDataFormed) {
					ptArraySrc = this.mptArray;
				} else {
					// The copy is taken under the lock so formGraphData cannot clear or refill
					// mptArrayTemp while the loop below reads it.
					synchronized (mptArrayTemp) {
						ptArraySrc = (ArrayList<PointF>) mptArrayTemp.clone();
					}
				}
				PointF ptf = new PointF();
				for (int i = 0; i < mnNeedPts; i++) {
					ptf.x = ptArraySrc.get(i).x * fScaleFactor - fOffsetX;
					ptf.y = ptArraySrc.get(i).y * fScaleFactor - fOffsetY;
					if (i == 0) {
						mpenPath.moveTo(ptf.x, ptf.y);
					} else {
						mpenPath.lineTo(ptf.x, ptf.y);
					}
				}

				// 首点连接尾点并缩放至相同比例
				ptf.x = ptArraySrc.get(0).x * fScaleFactor - fOffsetX;
				ptf.y = ptArraySrc.get(0).y * fScaleFactor - fOffsetY;
				mpenPath.lineTo(ptf.x, ptf.y);

				// Hot-spot handles appear only on a formed shape that is still being edited; a
				// finished shape that never formed draws nothing.
				if (!mbFinish) {
					canvas.drawPath(mpenPath, mpaint);
					if (mbDataFormed) {
						if (!mbHalfFinish) {
							// 只有成型过的未完成状态才出现热点
							drawHotShape(canvas);
						}
					}
					
				} else {
	
					if (mbDataFormed) {
						canvas.drawPath(mpenPath, mpaint);
					}
				}
				// Clears the shared path so the next draw starts empty.
				mpenPath.reset();
			}
		}
	}

	@Override
	public void draw2Base(Canvas canvas, Rect rcClip) {
		if (mnAddPoints > 1) {

			// With no offset and 1 / base scale, vertices land at zoom 1: a vertex at 300 stored
			// at base scale 2 is drawn at 150.
			float fScaleFactor = 1.0f / mfBaseScale / 1.0f;
			mpaint.setStrokeWidth(mnWidth * fScaleFactor);

			// 根据画图使用的数据源的情况，来选择使用哪组数据
			ArrayList<PointF> ptArraySrc;
			ptArraySrc = this.mptArray;

			PointF ptf = new PointF();
			for (int i = 0; i < mnNeedPts; i++) {
				ptf.x = ptArraySrc.get(i).x * fScaleFactor;
				ptf.y = ptArraySrc.get(i).y * fScaleFactor;
				if (i == 0) {
					mpenPath.moveTo(ptf.x, ptf.y);
				} else {
					mpenPath.lineTo(ptf.x, ptf.y);
				}
			}

			// 首点连接尾点并缩放至相同比例
			ptf.x = ptArraySrc.get(0).x * fScaleFactor;
			ptf.y = ptArraySrc.get(0).y * fScaleFactor;
			mpenPath.lineTo(ptf.x, ptf.y);
			canvas.drawPath(mpenPath, mpaint);
			mpenPath.reset();
		}
	}

	protected abstract Rect getFormedUpdateRect();

	@Override
	public void addPoint(WBShareCommon.MouseState nMouseState, PointF ptf, Rect rcClip,
			boolean bInsideSource) {
		// Coordinates are truncated toward zero, so 12.9 becomes 12.
		Point pt = new Point((int) ptf.x, (int) ptf.y);
		this.addPoint(nMouseState, pt, rcClip, bInsideSource);
	}

	@Override
	public void addPoint(WBShareCommon.MouseState nMouseState, Point pt, Rect rcClip,
			boolean bInsideSource) {
		mbSparePoint = false;
		// rcClip starts as the old area and is later joined with the new one, so the redraw covers
		// where the shape was and where it is now.
		rcClip.set(getUpdateRect());
		if (!mbDataFormed) {
			formGraphData(nMouseState, pt);
		} else {
			switch (nMouseState) {
			case MS_LBTNDOWN:
				// Once formed, a press chooses how the drag that follows changes the shape.
				GhCommom.ModifyType nmType = decideModifyType(pt, bInsideSource);
				// A press that selects no modify type ends editing.
				if (GhCommom.ModifyType.MT_NONE == nmType) {
					mbFinish = true;
					mbHalfFinish = true;
				} else {
					GhCommom.ModifyType nOldmType = mnModifyType;
					if (GhCommom.ModifyType.MT_MOVE == nmType || GhCommom.ModifyType.MT_ROTATE == nmType) {
						// 若想进入平移模式，原操作模式必须为移动或无在操作
						if (GhCommom.ModifyType.MT_MOVE != nOldmType && GhCommom.ModifyType.MT_NONE != nOldmType) {
							// 没关闭就进入了，需要强折
							adjustGraph(mfRotateAngle);
						}

						if (GhCommom.ModifyType.MT_MOVE == nmType) {
							mptModifyOrg.x = pt.x;// 记录下来为了移动计算
							mptModifyOrg.y = pt.y;
						}
					}
				}
				// The new type is kept for the following move and release events.
				mnModifyType = nmType;
				break;
			case MS_LBTNMOUSE:
				modifyGraph(new Point(pt.x, pt.y), mnModifyType);
				if (GhCommom.ModifyType.MT_MOVE == mnModifyType) {// 拖动点
				} else {// 其他尺寸操作需要处理的数据更多
				}
				break;
			case MS_LBTNUP:
				modifyGraph(new Point(pt.x, pt.y), mnModifyType);
				// The type is reset so a stray move event does nothing until the next press.
				mnModifyType = GhCommom.ModifyType.MT_NONE;// 若此次尺寸调整需要规整，在下一次按下时进行，此处不关闭
				break;
			}
		}
		rcClip.union(getUpdateRect());
	}

	// 生成对象的点集,函数头，最前边放鼠标动作，以区别鼠标的down(start grow)与move及up(end grow),通常这三个动作部分要分别处理
	protected void formGraphData(WBShareCommon.MouseState nMouseState, Point pt) {
		// The drag needs mptArray to be pre-filled; when it is empty, nothing happens.
		mbSparePoint = false;
		int nSize = mptArray.size();
		if (nSize > 0) {
			if (WBShareCommon.MouseState.MS_LBTNDOWN == nMouseState) {

				// The press point goes into both drag entries, so the shape starts with zero size.
				mptArray.set(nSize - 2, new PointF(pt));
				mptArray.set(nSize - 1, new PointF(pt));
				mnAddPoints = 1;
			} else if (mnAddPoints >= 1) {// 已有足够数据
				mptArray.set(nSize - 1, new PointF(pt));
				mnAddPoints = 2;// 修改个数标志>1
				// The preview works on a copy so that mptArray keeps the raw drag points until
				// release.
				synchronized (mptArrayTemp) {
					mptArrayTemp.clear();
					for (PointF ptf : this.mptArray) {
						PointF ptNew = new PointF(ptf.x, ptf.y);
						mptArrayTemp.add(ptNew);
					}

				}
				NormalizeGraphData(mptArrayTemp);// 规整规整

				if (WBShareCommon.MouseState.MS_LBTNUP == nMouseState) {
					// A release within 4 pixels of the press counts as a click: the shape ends
					// without ever forming.
					if (calcGapOfpoints(mptArray.get(nSize - 2),
							mptArray.get(nSize - 1)) <= 4.0f) {
						// 两点距离过小，不成形
						mbFinish = true;
					} else {
						// Removing the two drag entries leaves only vertices, so nSize - 2 is
						// their count.
						mnAddPoints = nSize - 2;
						mbDataFormed = true;
						NormalizeGraphData(mptArray);
						mptArray.remove(nSize - 1);
						mptArray.remove(nSize - 2);

						// Both hot sizes are the stroke width plus 0.5% of the content width.
						setHotData((int) (mnWidth + AnnotationCommon.s_nAnnotationContentWidth * 0.005f),
								(int) (mnWidth + AnnotationCommon.s_nAnnotationContentWidth * 0.005f));
					}
					mbSparePoint = false;
				}
			}

		}
	}

	@Override
	public void addRecoveryPoint(Protocol.ANNO_RECOVERY_PACKET packet) {
		// Incoming coordinates are on a 0 to 65535 scale per axis; x = 32767.5 maps to half the
		// canvas width.
		ArrayList<PointF> PointFList = packet.mList;
		int nCount = PointFList.size(); // 点的个数
		// A packet with any other count is ignored and leaves the shape unformed.
		if (nCount == mnNeedPts) { // 判断接收到的点的个数是不是固定的个数
			for (int i = 0; i < nCount; i++) {
				PointF pt = PointFList.get(i);
				// Values are written into the existing entries of mptArray, so it must already
				// hold nCount points.
				mptArray.get(i).x = (pt.x * mSurface.mnCanvasWidth / 65535f);
				mptArray.get(i).y = (pt.y * mSurface.mnCanvasHeight / 65535f);
			}
			mnAddPoints = nCount;
			mbDataFormed = true;
		}
	}

	@Override
	public void addRecoveryPoint(ArrayList<PointF> PointFList) {
		int nCount = PointFList.size(); // 点的个数
		if (nCount == mnNeedPts) { // 判断接收到的点的个数是不是固定的个数
			for (int i = 0; i < nCount; i++) {
				PointF pt = PointFList.get(i);
				mptArray.get(i).x = (pt.x * mSurface.mnCanvasWidth / 65535f);
				mptArray.get(i).y = (pt.y * mSurface.mnCanvasHeight / 65535f);
			}
			mnAddPoints = nCount;
			mbDataFormed = true;
		}
	}

	@Override
	public void getRecoveryPoint(ArrayList<PointF> PointFList) {

	}

	@Override
	public Rect getUpdateRect() {// 其他图形的区域判断需要重写
		// Uses the same scale and offset rules as draw, so the area matches what is painted.
		float fScale = mSurface.mfScale / mfBaseScale;
		float fOffsetX = mSurface.mnOffsetX;
		float fOffsetY = mSurface.mnOffsetY;
		if (!mbFinish) {
			fScale = 1.0f;
			fOffsetX = 0.0f;
			fOffsetY = 0.0f;
		}
		Rect rctSource;
		if (!mbDataFormed) {
			// 初始化应该是个0宽度点，只有画第二个点时，横等于横，竖等高竖
			rctSource = new Rect(0, 0, 0, 0);
			int nSize = mptArray.size();
			// Two drag points give their bounding box padded by max(10, 3 * width): width 2 pads
			// 10 and width 5 pads 15.
			if (mnAddPoints == 2) {
				rctSource.set((int) (mptArray.get(nSize - 1).x * fScale - fOffsetX),
						(int) (mptArray.get(nSize - 1).y * fScale - fOffsetY),
						(int) (mptArray.get(nSize - 2).x * fScale - fOffsetX),
						(int) (mptArray.get(nSize - 2).y * fScale - fOffsetY));
				rctSource.sort();
				int nflat = Math.max(10, mnWidth * 3);
				rctSource.left -= nflat;
				rctSource.right += nflat;
				rctSource.top -= nflat;
				rctSource.bottom += nflat;
			} else if (mnAddPoints == 1) {
				int nL = (int) (mptArray.get(nSize - 2).x * fScale - fOffsetX) - mnWidth;
				int nT = (int) (mptArray.get(nSize - 2).y * fScale - fOffsetY) - mnWidth;
				int nR = (int) (mptArray.get(nSize - 2).x * fScale - fOffsetX) + mnWidth;
				int nB = (int) (mptArray.get(nSize - 2).y * fScale - fOffsetY) + mnWidth;

				rctSource.set(nL, nT, nR + mnWidth, nB + mnWidth);

			}
		} else {
			// A formed shape uses the hot rectangle, scaled and padded the same way as the drag
			// box.
			int nflat = Math.max(10, mnWidth * 3);
			rctSource = new Rect(0, 0, 0, 0);
			rctSource.set((int) (mrcHot.left * fScale - fOffsetX),
					(int) (mrcHot.top * fScale - fOffsetY),
					(int) (mrcHot.right * fScale - fOffsetX),
					(int) (mrcHot.bottom * fScale - fOffsetY));
			rctSource.sort();
			rctSource.left -= nflat;
			rctSource.right += nflat;
			rctSource.top -= nflat;
			rctSource.bottom += nflat;

		}
		Log.d("update", "nSize  " + mnAddPoints + "  " + rctSource.toString());
		if (mRect == null) {
			mRect = rctSource;
		} else {
			// When one area contains the other, the new one is enough; otherwise the union is
			// returned so the vacated part is repainted too, while mRect keeps only the new area.
			if (rctSource.contains(mRect) || mRect.contains(rctSource)) {
				mRect = rctSource;
			} else {
				// 新旧区域互不包含时，返回两者的并集
				Rect rctReturn = new Rect();
				rctReturn.bottom = Math.max(mRect.bottom, rctSource.bottom);
				rctReturn.left = Math.min(mRect.left, rctSource.left);
				rctReturn.right = Math.max(mRect.right, rctSource.right);
				rctReturn.top = Math.min(mRect.top, rctSource.top);

				mRect = rctSource;
				return rctReturn;
			}
		}
		return rctSource;
	}

	@Override
	public int getPointCount() {
		return mnAddPoints;
	}
}

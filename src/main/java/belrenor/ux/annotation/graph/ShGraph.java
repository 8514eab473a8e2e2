/*
 * Base class for editable annotation shapes on a shared drawing surface. Subclasses fill mptArray
 * with the shape's points and implement capture, drawing and recovery. This class keeps the
 * shape's bounding "hot" rectangle, its eight handle points plus a rotate handle, a rotation angle
 * with its pivot, and the paints for selection frames. A drag first goes through decideModifyType,
 * which maps the touch back through the inverse rotation to pick a handle, a move or nothing. It
 * then goes through modifyGraph, which moves, rotates or stretches the points and keeps mrcHot,
 * mHotpoints and mptCenter in step. setHotData must run once points exist, so that hit-testing and
 * stretching have hot data to work from.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.common.Common;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.CSize;
import belrenor.ux.annotation.HotPoints;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

public abstract class ShGraph {

	/**
	 * These paints are static, so every instance shares them, and each constructor call configures
	 * them again. mpaintDrawBitmap is also replaced with a new Paint object on each construction.
	 */
	protected static Paint mpaintDrawBitmap = new Paint();
	protected static Paint mpaintOtherHot = new Paint();
	protected static Paint mpaintHotFrame = new Paint();
	protected static Paint mpaintRgnFrame = new Paint();
	protected static Paint mpaintHotStretch = new Paint();
	protected static Paint mpaintRotate = new Paint();
	protected static Paint mpaintModifyHot = new Paint();
	protected static Paint mpaintMove = new Paint();
	protected static Paint mpaintModifyRotate = new Paint();
	protected static Paint mpaintDrawName = new Paint();

	/**
	 * Applied to mpaint at the start of the composite draw call. As an int field it starts at 0
	 * unless a caller sets it.
	 */
	public int mnalpha;

	protected int mnWidth = 2;
	protected int mclr = Color.RED;

	protected int mnAddPoints = 0;

	protected boolean mbSparePoint = false;

	/**
	 * Snapshot of the hot rectangle corners, taken by storeOriginLTAndRBPoints and handed out only
	 * as copies.
	 */
	protected Point mptOriginLT = new Point(0, 0);
	protected Point mprOriginRB = new Point(0, 0);

	protected Rect mRect;
	/**
	 * Degrees, applied through Matrix.setRotate about mptCenter. The points and mrcHot stay in the
	 * unrotated frame, and the angle is applied only when mapping touches in or handle positions
	 * out.
	 */
	protected float mfRotateAngle = 0f;
	protected PointF mptCenter = new PointF(0f, 0f);
	/**
	 * Previous touch position during a move, so each move step shifts the shape by the change
	 * since the last event rather than from the start.
	 */
	protected Point mptModifyOrg = new Point(0, 0);
	/**
	 * Bounding box of the truncated point coordinates, widened by the padding passed to
	 * setHotData; stretching replaces it directly.
	 */
	protected Rect mrcHot = new Rect(0, 0, 0, 0);
	protected HotPoints mHotpoints = new HotPoints();
	protected GhCommom.ModifyType mnModifyType = GhCommom.ModifyType.MT_NONE;
	/**
	 * Points are changed in place by moveGraph and stretchGraph, so anyone holding these PointF
	 * objects sees the edits.
	 */
	public ArrayList<PointF> mptArray = new ArrayList<PointF>();

	/**
	 * When set, the composite draw also writes the shape onto the fixed canvas and stops drawing
	 * the name label and icon.
	 */
	public boolean mbFinish = false;
	protected boolean mbHalfFinish = false;
	protected boolean mbDataFormed = false;
	protected boolean mbStartMultiScale = false;// 多点缩放模式，锁定模式不可更改
	protected boolean mbDisName = false;
	protected boolean mbDisIcon = false; // 图标创建完毕方可绘制

	/**
	 * drawHotShape compares this with mdwDrawerIp: a mismatch draws only a translucent fill, and a
	 * match draws the dashed frame with stretch handles.
	 */
	public int mdwOwnerIP = 0;
	protected int mdwDrawerIp = 0;

	protected String mszOwnerName = null;
	protected String mszDrawername = null;
	protected Bitmap mbmpGraphIcon = null;

	/**
	 * Box for the name label drawn by drawStudentName; nothing is drawn while it is empty, and its
	 * size is measured by setOwnerName into mcsLabel.
	 */
	protected Rect mrcName = new Rect();
	protected Rect mrcIcon = new Rect();
	protected CSize mcsLabel = new CSize();

	protected Context mContext = null;
	protected int mnCanvasWidth = 0;
	protected int mnCanvasHeight = 0;
	protected Bitmap mbitmap = null;
	protected Paint mpaint = null;
	protected float mnOrgTouchGap = 1.0f;
	public boolean mbFromInternet = false;
	public boolean mbAutoClean = false;
	public boolean mbDrawable = true;

	/**
	 * Offset and base scale are only stored and returned here; the hit-testing and drawing code
	 * below does not read them.
	 */
	protected float mnOffsetX = 0.0f;
	protected float mnOffsetY = 0.0f;
	protected float mfBaseScale = 1.0f;

	protected SbCanvas	mSurface;

	/**
	 * Sets up the per-shape stroke paint with the default red, a 2 px width and round caps and
	 * joins. It also configures the shared frame and handle paints in density-independent units
	 * and records the canvas size.
	 */
	public ShGraph(Context context, int ncanvasWidth, int ncanvasHeight, SbCanvas mSurface) {
		mContext = context;
		this.mSurface = mSurface;
		mpaint = new Paint();
		mpaint.setColor(mclr);
		mpaint.setDither(true);
		mpaint.setAntiAlias(true);
		mpaint.setStrokeWidth(mnWidth);
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setStrokeCap(Paint.Cap.ROUND);
		mpaint.setStrokeJoin(Paint.Join.ROUND);

		// Dash lengths are converted from dp to pixels, so the 5-on, 3-off pattern keeps the same
		// physical look on any screen density.
		float tmp3 = Common.dip2px(mContext, 3.0f);
		float tmp5 = Common.dip2px(mContext, 5.0f);

		mpaintHotFrame.setAntiAlias(true);
		mpaintHotFrame.setStyle(Paint.Style.STROKE);
		mpaintHotFrame.setStrokeWidth(Common.dip2px(mContext, 2.0f));
		mpaintHotFrame.setColor(Color.rgb(64, 64, 225));
		mpaintHotFrame.setPathEffect(new DashPathEffect(new float[] { tmp5, tmp3, tmp5, tmp3 }, 1.0f));

		mpaintRgnFrame.setAntiAlias(true);
		mpaintRgnFrame.setStyle(Paint.Style.STROKE);
		mpaintRgnFrame.setStrokeWidth(Common.dip2px(mContext, 1.0f));
		mpaintRgnFrame.setColor(Color.BLACK);
		mpaintRgnFrame.setPathEffect(new DashPathEffect(new float[] { tmp5, tmp3, tmp5, tmp3 }, 1.0f));

		mpaintMove.setAntiAlias(true);
		mpaintMove.setStyle(Paint.Style.STROKE);
		mpaintMove.setStrokeWidth(Common.dip2px(mContext, 2.0f));
		mpaintMove.setColor(Color.RED);
		mpaintMove.setPathEffect(new DashPathEffect(new float[] { tmp5, tmp3, tmp5, tmp3 }, 1.0f));

		mpaintHotStretch.setAntiAlias(true);
		mpaintHotStretch.setStyle(Paint.Style.STROKE);
		mpaintHotStretch.setStrokeWidth(Common.dip2px(mContext, 2.0f));
		mpaintHotStretch.setColor(Color.GREEN);

		mpaintOtherHot.setAntiAlias(true);
		mpaintOtherHot.setStyle(Paint.Style.FILL);
		mpaintOtherHot.setColor(Color.argb(60, 50, 50, 50));

		mpaintRotate.setAntiAlias(true);
		mpaintRotate.setStyle(Paint.Style.FILL);
		mpaintRotate.setColor(Color.rgb(0, 155, 0));

		mpaintModifyRotate.setAntiAlias(true);
		mpaintModifyRotate.setStyle(Paint.Style.FILL);
		mpaintModifyRotate.setColor(Color.RED);

		mpaintModifyHot.setColor(Color.RED);
		mpaintModifyHot.setDither(true);
		mpaintModifyHot.setAntiAlias(true);
		mpaintModifyHot.setStrokeWidth(Common.dip2px(mContext, 2.0f));
		mpaintModifyHot.setStyle(Paint.Style.STROKE);
		mpaintModifyHot.setStrokeCap(Paint.Cap.ROUND);
		mpaintModifyHot.setStrokeJoin(Paint.Join.ROUND);

		mpaintDrawBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
		mpaintDrawBitmap.setAntiAlias(true);
		mpaintDrawBitmap.setFilterBitmap(true);
		mpaintDrawBitmap.setStrokeJoin(Paint.Join.ROUND);
		mpaintDrawBitmap.setStrokeCap(Paint.Cap.ROUND);

		mpaintDrawName.setColor(Color.BLACK);
		mpaintDrawName.setTextSize(Common.sp2px(context, 16.0f));
		mpaintDrawName.setAntiAlias(true);

		mnCanvasWidth = ncanvasWidth;
		mnCanvasHeight = ncanvasHeight;
	}

	/**
	 * The whole-pixel offsets are widened to float fields.
	 */
	public void setOffset(int x, int y) {
		mnOffsetX = x;
		mnOffsetY = y;
	}

	public void setBaseScale(float scale) {
		mfBaseScale = scale;
	}

	public float getBaseScale() {
		return mfBaseScale;
	}

	/**
	 * Also rebuilds the hot data with padding of 0.5% of the surface width plus half the stroke,
	 * using integer halving. For a 1000 px surface, width 6 pads by 5+3=8, and width 5 pads by
	 * (int)(5.0+2)=7.
	 */
	public void setWidth(int nWidth) {
		mnWidth = nWidth;
		mpaint.setStrokeWidth(mnWidth);
		setHotData((int)(mSurface.mnCanvasWidth*0.005f + mnWidth/2), (int)(mSurface.mnCanvasWidth*0.005f + mnWidth/2));
	}

	/**
	 * Changes only the local copies; the hot padding, handle size and minimum stretch size read
	 * mSurface.mnCanvasWidth instead.
	 */
	public void setCanvasSize(CSize csCanvas) {
		mnCanvasWidth = csCanvas.cx;
		mnCanvasHeight = csCanvas.cy;
	}

	public int getWidth() {
		return mnWidth;
	}

	public void setColor(int clr) {
		mclr = clr;
		mpaint.setColor(mclr);
	}

	public int getColor() {
		return mclr;
	}

	public GhCommom.ModifyType getModifyType() {
		return mnModifyType;
	}

	/**
	 * Returns the handle that matches the current modify type, rotated into screen coordinates.
	 * Move, none and the other non-handle types give null. Coordinates are truncated to int both
	 * before and after the rotation.
	 */
	public Point getModifyPoint() {
		Point point = null;
		switch (mnModifyType) {
		case MT_LT:
			point = new Point((int) mHotpoints.mptLT.x, (int) mHotpoints.mptLT.y);
			break;
		case MT_TC:
			point = new Point((int) mHotpoints.mptTC.x, (int) mHotpoints.mptTC.y);
			break;
		case MT_RT:
			point = new Point((int) mHotpoints.mptRT.x, (int) mHotpoints.mptRT.y);
			break;
		case MT_LC:
			point = new Point((int) mHotpoints.mptLC.x, (int) mHotpoints.mptLC.y);
			break;
		case MT_RC:
			point = new Point((int) mHotpoints.mptRC.x, (int) mHotpoints.mptRC.y);
			break;
		case MT_LB:
			point = new Point((int) mHotpoints.mptLB.x, (int) mHotpoints.mptLB.y);
			break;
		case MT_BC:
			point = new Point((int) mHotpoints.mptBC.x, (int) mHotpoints.mptBC.y);
			break;
		case MT_RB:
			point = new Point((int) mHotpoints.mptRB.x, (int) mHotpoints.mptRB.y);
			break;
		case MT_ROTATE:
			point = new Point((int) mHotpoints.mptRotate.x, (int) mHotpoints.mptRotate.y);
			break;
		default:
			break;
		}
		// Handle points are stored unrotated, so the current angle about mptCenter is applied here
		// to match what the user sees.
		if (point != null) {
			float fpts[] = new float[] { point.x, point.y };
			Matrix mat = new Matrix();
			mat.setRotate(mfRotateAngle, mptCenter.x, mptCenter.y);
			mat.mapPoints(fpts);
			point.x = (int) fpts[0];
			point.y = (int) fpts[1];
		}
		return point;
	}

	public Bitmap getBitmap() {
		return mbitmap;
	}

	public boolean isFinished() {
		return mbFinish;
	}

	public boolean isHalfFinished() {
		return mbHalfFinish;
	}

	public boolean isDataFormed() {
		return mbDataFormed;
	}

	public void setFinish(boolean bFinish) {
		mbFinish = bFinish;
	}

	public void setOwnerIP(int dwOwnerInterface) {
		mdwOwnerIP = dwOwnerInterface;
	}

	public void setDrawerIP(int dwLocalInterface) {
		mdwDrawerIp = dwLocalInterface;
	}

	public void setDrawerName(String strDrawerName) {
		this.mszDrawername = strDrawerName;
	}

	/**
	 * The label is sized from the text width plus 20 and the line height (-top + bottom + leading)
	 * plus 10. This gives the 10 px side margin and 5 px top margin that drawStudentName uses when
	 * placing the text.
	 */
	public void setOwnerName(String strOwnerName) {
		this.mszOwnerName = strOwnerName;
		int nTextWidth = (int) mpaintDrawName.measureText(strOwnerName);
		mcsLabel.cx = nTextWidth;
		Paint.FontMetrics ftMtrs = mpaintDrawName.getFontMetrics();
		mcsLabel.cy = (int) (-ftMtrs.top + ftMtrs.bottom + ftMtrs.leading);
		mcsLabel.cx += 20;
		mcsLabel.cy += 10;
	}

	/**
	 * Scales the hot rectangle about its own centre and lets stretchGraph move the points to
	 * match. Because the new size is halved with integer division, an odd size loses a pixel: 100
	 * wide at 1.51 gives 151, halved to 75 each side, so the result is 150 wide.
	 */
	protected void scaleGraph(float fScale) {
		Point ptCenter = new Point(mrcHot.centerX(), mrcHot.centerY());
		int nNewWidth = (int) (mrcHot.width() * fScale + 0.5f);
		int nNewHeight = (int) (mrcHot.height() * fScale + 0.5f);
		stretchGraph(new Point(ptCenter.x - nNewWidth / 2, ptCenter.y - nNewHeight / 2), new Point(ptCenter.x + nNewWidth / 2, ptCenter.y + nNewHeight / 2),
				new PointF(ptCenter.x, ptCenter.y));
	}

	/**
	 * Scale factors are the new width and height over the current mrcHot size, taken before mrcHot
	 * is overwritten. Each point keeps its relative position from the fixed control point: with
	 * the width going from 100 to 150 and control x 0, a point at x 40 moves to 60. mptCenter is
	 * left unchanged; adjustGraph can realign it.
	 */
	protected void stretchGraph(Point ptLT, Point ptRB, PointF ptControl) {
		float fsx = (float) Math.abs(ptRB.x - ptLT.x) / mrcHot.width();
		float fsy = (float) Math.abs(ptRB.y - ptLT.y) / mrcHot.height();
		for (PointF ptgraph : mptArray) {
			ptgraph.x = ptControl.x + (ptgraph.x - ptControl.x) * fsx;
			ptgraph.y = ptControl.y + (ptgraph.y - ptControl.y) * fsy;
		}

		// The sort swaps edges when a drag has carried one corner past the opposite one, so
		// left<=right and top<=bottom hold before the handles are rebuilt.
		mrcHot.set(ptLT.x, ptLT.y, ptRB.x, ptRB.y);
		mrcHot.sort();

		mHotpoints.mptLT.x = mrcHot.left;
		mHotpoints.mptLT.y = mrcHot.top;
		mHotpoints.mptRB.x = mrcHot.right;
		mHotpoints.mptRB.y = mrcHot.bottom;
		mHotpoints.mptLB.x = mrcHot.left;
		mHotpoints.mptLB.y = mrcHot.bottom;
		mHotpoints.mptRT.x = mrcHot.right;
		mHotpoints.mptRT.y = mrcHot.top;
		mHotpoints.mptTC.y = mrcHot.top;
		mHotpoints.mptTC.x = (mrcHot.left + mrcHot.right) / 2f;
		mHotpoints.mptLC.x = mrcHot.left;
		mHotpoints.mptLC.y = (mrcHot.top + mrcHot.bottom) / 2f;
		mHotpoints.mptRC.x = mrcHot.right;
		mHotpoints.mptRC.y = (mrcHot.top + mrcHot.bottom) / 2f;
		mHotpoints.mptBC.y = mrcHot.bottom;
		mHotpoints.mptBC.x = (mrcHot.left + mrcHot.right) / 2f;
		// The rotate handle sits a fixed 30 px above the top-centre handle, matching setHotData.
		mHotpoints.mptRotate.x = mHotpoints.mptTC.x;
		mHotpoints.mptRotate.y = mHotpoints.mptTC.y - 30;		
	}

	/**
	 * Move and rotate act directly, while the corner and edge handles go through the
	 * rotation-aware stretch. Multi-stretch, no-operation and none change nothing. For a move,
	 * mptModifyOrg must already hold the previous touch point: from (100,100) to (110,95) the
	 * shape and hot data shift by (10,-5).
	 */
	protected void modifyGraph(Point point, GhCommom.ModifyType mType) {

		if (GhCommom.ModifyType.MT_MOVE == mType) {
			int offsetx = point.x - mptModifyOrg.x;
			int offsety = point.y - mptModifyOrg.y;
			moveGraph(offsetx, offsety);
			moveHotData(offsetx, offsety);
			mptModifyOrg.x = point.x;
			mptModifyOrg.y = point.y;
		} else if (GhCommom.ModifyType.MT_ROTATE == mType) {
			// The angle is set outright from the touch direction around the pivot, not added to
			// the old angle, so the shape follows the finger.
			mfRotateAngle = calcRotateAngle(point, mptCenter);
		} else if ((GhCommom.ModifyType.MT_MULTI_STRETCH == mType) || (GhCommom.ModifyType.MT_NO_OPRATION == mType) || (GhCommom.ModifyType.MT_NONE == mType)) {

		} else {
			// 重速调整矩形区
			stretchGraph(point);
		}
	}

	/**
	 * Shifts only the points; callers pair this with moveHotData so the hot rectangle, handles and
	 * pivot stay aligned.
	 */
	protected void moveGraph(int offsetx, int offsety) {
		for (PointF ptf : mptArray) {
			ptf.x += (float) offsetx;
			ptf.y += (float) offsety;
		}
	}

	/**
	 * Returns degrees clockwise from straight up in screen coordinates, where y grows downward: a
	 * quadrant base beta plus the atan angle inside it. Up (0,-10) gives 0, right (10,0) gives 90
	 * through atan of infinity, down (0,10) gives 180, and left (-10,0) gives 270. Up-right
	 * (10,-10) gives 45 and down-right (10,10) gives 135. A touch exactly on the pivot falls into
	 * the dy==0 case and returns 270.
	 */
	protected float calcRotateAngle(Point point, PointF ptCenter) {
		double alpha = 0, beta = 0, PI = 3.1415926;
		double dx = point.x - ptCenter.x;
		double dy = point.y - ptCenter.y;

		if (dx > 0 && dy > 0) {
			beta = 90;
			alpha = Math.abs(Math.atan(dy / dx) * (180 / PI));
		} else if (dx <= 0 && dy >= 0) {
			beta = 180;
			if (dy > 0) {
				alpha = Math.abs(Math.atan(dx / dy) * (180 / PI));
			} else if (dy == 0) {
				beta = 270;
			}
		} else if (dx < 0 && dy < 0) {
			beta = 270;
			alpha = Math.abs(Math.atan(dy / dx) * (180 / PI));
		} else {
			beta = 0;
			alpha = Math.abs(Math.atan(dx / dy) * (180 / PI));
		}

		return (float) (beta + alpha);
	}

	/**
	 * Shifts the hot rectangle, the pivot and all nine handle points by the same whole-pixel
	 * offset, so the hot data stays consistent with moveGraph's shift of the points.
	 */
	protected void moveHotData(int offsetx, int offsety) {
		mrcHot.left += offsetx;
		mrcHot.right += offsetx;
		mrcHot.top += offsety;
		mrcHot.bottom += offsety;

		// 重要戮感:此处ptCenter必匆择移动点，否则mrcHot与旋转角不一后，计算旋转中点的算法将给出不正确的旋转中点
		mptCenter.x += (float) offsetx;
		mptCenter.y += (float) offsety;

		mHotpoints.mptLT.x += (float) offsetx;
		mHotpoints.mptLT.y += (float) offsety;
		mHotpoints.mptRB.x += (float) offsetx;
		mHotpoints.mptRB.y += (float) offsety;
		mHotpoints.mptLB.x += (float) offsetx;
		mHotpoints.mptLB.y += (float) offsety;
		mHotpoints.mptRT.x += (float) offsetx;
		mHotpoints.mptRT.y += (float) offsety;
		mHotpoints.mptTC.x += (float) offsetx;
		mHotpoints.mptTC.y += (float) offsety;
		mHotpoints.mptLC.x += (float) offsetx;
		mHotpoints.mptLC.y += (float) offsety;
		mHotpoints.mptRC.x += (float) offsetx;
		mHotpoints.mptRC.y += (float) offsety;
		mHotpoints.mptBC.x += (float) offsetx;
		mHotpoints.mptBC.y += (float) offsety;
		mHotpoints.mptRotate.x += (float) offsetx;
		mHotpoints.mptRotate.y += (float) offsety;
	}

	/**
	 * The touch is first turned back by the current angle about the pivot, so the stretch works in
	 * the shape's unrotated frame where mrcHot and the handles live. The new corners start from
	 * mrcHot and are adjusted by calcStretchPoint before scaling.
	 */
	protected void stretchGraph(Point pt) {
		float fpt[] = new float[] { pt.x, pt.y };
		Matrix mat = new Matrix();
		mat.setRotate(-(float) mfRotateAngle, mptCenter.x, mptCenter.y);
		mat.mapPoints(fpt);
		Point point = new Point((int) fpt[0], (int) fpt[1]);

		// 拉伸算法二:
		Point ptLT = new Point(mrcHot.left, mrcHot.top);
		Point ptRB = new Point(mrcHot.right, mrcHot.bottom);
		PointF ptControl = new PointF(0f, 0f);
		calcStretchPoint(ptLT, ptRB, point, ptControl, mnModifyType);
		stretchGraph(ptLT, ptRB, ptControl);
	}

	/**
	 * Writes the new corners into ptLT and ptRB and sets ptControl to the handle opposite the
	 * dragged one, which stays fixed. bChangeLeft and bChangeTop record which edge the drag moves,
	 * so the size clamp below pushes that edge and not the anchored one.
	 */
	protected void calcStretchPoint(Point ptLT, Point ptRB, Point point, PointF ptControl, GhCommom.ModifyType nModifyType) {
		boolean bChangeTop = true;
		boolean bChangeLeft = true;
		if (GhCommom.ModifyType.MT_LT == nModifyType) {
			ptLT.x = point.x;
			ptLT.y = point.y;
			ptControl.x = mHotpoints.mptRB.x;
			ptControl.y = mHotpoints.mptRB.y;
		} else if (GhCommom.ModifyType.MT_LB == nModifyType) {
			ptLT.x = point.x;
			//mrcHot.top已经在调整过的区域重新计算过，是最新的;
			//之所以用mrcHot里面的值，是因为修改 mrcHot时候，需要用原始值与修改后的值来计算伸缩系数;
			ptLT.y = mrcHot.top;
			ptRB.x = mrcHot.right;
			ptRB.y = point.y;
			ptControl.x = mHotpoints.mptRT.x;
			ptControl.y = mHotpoints.mptRT.y;
			bChangeTop = false;
		} else if (GhCommom.ModifyType.MT_RT == nModifyType) {
			ptLT.x = mrcHot.left;   // 理由：同LB
			ptLT.y = point.y;
			ptRB.x = point.x;
			ptRB.y = mrcHot.bottom; // 理由：同LB
			ptControl.x = mHotpoints.mptLB.x;
			ptControl.y = mHotpoints.mptLB.y;
			bChangeLeft = false;
		} else if (GhCommom.ModifyType.MT_RB == nModifyType) {
			ptRB.x = point.x;
			ptRB.y = point.y;
			ptControl.x = mHotpoints.mptLT.x;
			ptControl.y = mHotpoints.mptLT.y;
			bChangeTop = false;
			bChangeLeft = false;
		} else if (GhCommom.ModifyType.MT_TC == nModifyType) {
			ptLT.x = mrcHot.left; //理由：同LB
			ptLT.y = point.y;	
			ptControl.x = mHotpoints.mptBC.x;
			ptControl.y = mHotpoints.mptBC.y;
			bChangeLeft = false;
		} else if (GhCommom.ModifyType.MT_LC == nModifyType) {
			ptLT.x = point.x;
			ptLT.y = mrcHot.top;  //理由：同LB
			ptControl.x = mHotpoints.mptRC.x;
			ptControl.y = mHotpoints.mptRC.y;
		} else if (GhCommom.ModifyType.MT_BC == nModifyType) {
			ptRB.x = mrcHot.right; //理由：同LB
			ptRB.y = point.y;
			ptControl.x = mHotpoints.mptTC.x;
			ptControl.y = mHotpoints.mptTC.y;
			bChangeTop = false;
		} else if (GhCommom.ModifyType.MT_RC == nModifyType) {
			ptRB.x = point.x;
			ptRB.y = mrcHot.bottom; //理由：同LB
			ptControl.x = mHotpoints.mptLC.x;
			ptControl.y = mHotpoints.mptLC.y;
			bChangeTop = false;
			bChangeLeft = false;
		}

		// Both axes are held to at least 4% of the surface width; the height check also uses
		// width. With a 1000 px surface the minimum is 40. Dragging the left-top handle to 30 px
		// from the right edge, or past it, puts the left edge at right-40. For the right-side
		// handles, the right edge is set to left+40 instead.
		if (ptRB.x - ptLT.x <= mSurface.mnCanvasWidth * 0.04f) {
			if (bChangeLeft) {
				ptLT.x = ptRB.x - (int) (mSurface.mnCanvasWidth * 0.04f);
			} else {
				ptRB.x = ptLT.x + (int) (mSurface.mnCanvasWidth * 0.04f);
			}
		}

		if (ptRB.y - ptLT.y <= mSurface.mnCanvasWidth * 0.04f) {
			if (bChangeTop) {
				ptLT.y = ptRB.y - (int) (mSurface.mnCanvasWidth * 0.04f);
			} else {
				ptRB.y = ptLT.y + (int) (mSurface.mnCanvasWidth * 0.04f);
			}
		}

	}

	/**
	 * Euclidean distance; decideModifyType compares it against the handle hit radius.
	 */
	protected float calcGapOfpoints(Point pt1, Point pt2) {
		float x = pt1.x - pt2.x;
		float y = pt1.y - pt2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	protected float calcGapOfpoints(PointF pt1, PointF pt2) {
		float x = pt1.x - pt2.x;
		float y = pt1.y - pt2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Rebuilds the hot data from scratch: the bounding box of the points truncated to int, padded
	 * on each side, with the pivot reset to its centre and all nine handles placed on it. Points
	 * (10,20) and (50,80) with padding 5 give (5,15)-(55,85), a pivot at (30,50) and the rotate
	 * handle at (30,-15). An empty point list leaves everything as it was.
	 */
	protected void setHotData(int nflatx, int nflaty) {
		int nSize = mptArray.size();
		if (nSize > 0) {
			mrcHot.left = mrcHot.right = (int) mptArray.get(0).x;
			mrcHot.top = mrcHot.bottom = (int) mptArray.get(0).y;
			// The else-if is enough because both bounds start at the first point, so one value
			// cannot be below the minimum and above the maximum at once.
			for (int i = 0; i < nSize; ++i) {
				if (mrcHot.left > (int) mptArray.get(i).x) {
					mrcHot.left = (int) mptArray.get(i).x;
				} else if (mrcHot.right < (int) mptArray.get(i).x) {
					mrcHot.right = (int) mptArray.get(i).x;
				}

				if (mrcHot.top > (int) mptArray.get(i).y) {
					mrcHot.top = (int) mptArray.get(i).y;
				} else if (mrcHot.bottom < (int) mptArray.get(i).y) {
					mrcHot.bottom = (int) mptArray.get(i).y;
				}
			}

			mrcHot.left -= nflatx;
			mrcHot.right += nflatx;
			mrcHot.top -= nflaty;
			mrcHot.bottom += nflaty;

			// Resetting the pivot keeps the angle but moves the rotation centre, so a rotated
			// shape can appear to shift unless the caller realigns it.
			mptCenter.x = (mrcHot.left + mrcHot.right) / 2.0f;
			mptCenter.y = (mrcHot.top + mrcHot.bottom) / 2.0f;

			mHotpoints.mptLT.x = mrcHot.left;
			mHotpoints.mptLT.y = mrcHot.top;
			mHotpoints.mptRB.x = mrcHot.right;
			mHotpoints.mptRB.y = mrcHot.bottom;
			mHotpoints.mptLB.x = mrcHot.left;
			mHotpoints.mptLB.y = mrcHot.bottom;
			mHotpoints.mptRT.x = mrcHot.right;
			mHotpoints.mptRT.y = mrcHot.top;
			mHotpoints.mptTC.x = mptCenter.x;
			mHotpoints.mptTC.y = mrcHot.top;
			mHotpoints.mptLC.x = mrcHot.left;
			mHotpoints.mptLC.y = mptCenter.y;
			mHotpoints.mptRC.x = mrcHot.right;
			mHotpoints.mptRC.y = mptCenter.y;
			mHotpoints.mptBC.x = mptCenter.x;
			mHotpoints.mptBC.y = mrcHot.bottom;
			mHotpoints.mptRotate.x = mptCenter.x;
			mHotpoints.mptRotate.y = mrcHot.top - 30;

		}
	}

	public int getPointCount() {
		return mptArray.size();
	}

	/**
	 * Always paints onto the live canvas. A finished shape is also drawn onto the fixed canvas,
	 * unless it auto-cleans or the caller passes canFinish false. An unfinished shape adds the
	 * name label once it has two points, and the icon until its data is formed.
	 */
	public void draw(Bitmap bmpFixed, Bitmap bmpCanvas, Canvas canvasFixed, Canvas canvas, Rect rcClip, boolean canFinish) {
		mpaint.setAlpha(mnalpha);
		draw(canvas, rcClip);
		if (mbFinish) {
			// 完成后写入固定画布
			if (!mbAutoClean && canFinish) {
				draw(canvasFixed, rcClip);
			}
		} else {
			if (mbDisName && mptArray.size() >= 2) {
				drawStudentName(canvas);
			}
			if (mbDisIcon && !mbDataFormed) {
				drawGraphIcon(canvas);
			}
		}
	}

	/**
	 * Redraws the shape onto the given canvas unless mbDrawable has been cleared.
	 */
	public void drawHistory(Canvas canvas, Rect rcClip) {
		if (mbDrawable) {
			draw(canvas, rcClip);
		}
	}

	/**
	 * Does nothing here; subclasses can override it to release their own resources.
	 */
	public void recycle() {
	}

	/********************* Abstract methods begin **************************/
	public abstract void draw2Base(Canvas canvasFixed, Rect rcClip);
	
	public abstract void addPoint(WBShareCommon.MouseState message, Point point, Rect rcUpdate, boolean bTrans);

	public abstract void addPoint(WBShareCommon.MouseState message, PointF point, Rect rcUpdate, boolean bTrans);

	/**
	 * Both the composite draw and drawHistory delegate here, for the live canvas and for the fixed
	 * canvas.
	 */
	public abstract void draw(Canvas canvas, Rect rect);

	public abstract Rect getUpdateRect();

	public abstract void addRecoveryPoint(ArrayList<PointF> mPointArray);

	public abstract void addRecoveryPoint(Protocol.ANNO_RECOVERY_PACKET aRECOVERY_PACKET);

	public abstract void getRecoveryPoint(ArrayList<PointF> mPointArray);

	public abstract boolean finishRecoveryGraph();

	public abstract boolean finishGraph();

	public abstract void setGraphScale(float ratioX, float ratioY);

	public abstract void setGraphOffset(int x, int y);
	/********************* Abstract methods end **************************/

	public void drawHotShape(Canvas canvas) {
		// scale is 1 and the offsets are 0, so the mapping below leaves the coordinates unchanged.
		// The rectangle and handles are drawn in the unrotated frame, and the rotate handle is not
		// drawn here.
		float scale = 1.0f;
		float offx = 0.0f;
		float offy = 0.0f;

		Rect rect = new Rect(mrcHot);

		rect.left = (int) (rect.left * scale - offx);
		rect.right = (int) (rect.right * scale - offx);
		rect.top = (int) (rect.top * scale - offy);
		rect.bottom = (int) (rect.bottom * scale - offy);

		// 判断是否为其余IP的元素：TRUE：不是本IP的,FALSE:是本IP
		if (mdwOwnerIP != mdwDrawerIp) {
			// Another owner's shape gets only a translucent grey fill, with no handles to grab.
			canvas.drawRect(rect, mpaintOtherHot);
		} else {
			canvas.drawRect(rect, mpaintHotFrame);
			// Each handle is a square of half-size 0.5% of the surface width, for example 5 px on
			// a 1000 px surface, giving a 10 px square. The handle being dragged is stroked red,
			// and the other seven are green.
			int nflatx = (int) (0.005f * mSurface.mnCanvasWidth);
			if (GhCommom.ModifyType.MT_BC == mnModifyType) {
				canvas.drawRect(mHotpoints.mptBC.x * scale - offx - nflatx, mHotpoints.mptBC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptBC.x * scale - offx), nflatx + (mHotpoints.mptBC.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptBC.x * scale - offx - nflatx, mHotpoints.mptBC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptBC.x * scale - offx), nflatx + (mHotpoints.mptBC.y * scale - offy), mpaintHotStretch);
			}
			if (GhCommom.ModifyType.MT_LB == mnModifyType) {
				canvas.drawRect(mHotpoints.mptLB.x * scale - offx - nflatx, mHotpoints.mptLB.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptLB.x * scale - offx), nflatx + (mHotpoints.mptLB.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptLB.x * scale - offx - nflatx, mHotpoints.mptLB.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptLB.x * scale - offx), nflatx + (mHotpoints.mptLB.y * scale - offy), mpaintHotStretch);
			}
			if (GhCommom.ModifyType.MT_LC == mnModifyType) {
				canvas.drawRect(mHotpoints.mptLC.x * scale - offx - nflatx, mHotpoints.mptLC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptLC.x * scale - offx), nflatx + (mHotpoints.mptLC.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptLC.x * scale - offx - nflatx, mHotpoints.mptLC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptLC.x * scale - offx), nflatx + (mHotpoints.mptLC.y * scale - offy), mpaintHotStretch);
			}
			if (GhCommom.ModifyType.MT_LT == mnModifyType) {
				canvas.drawRect(mHotpoints.mptLT.x * scale - offx - nflatx, mHotpoints.mptLT.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptLT.x * scale - offx), nflatx + (mHotpoints.mptLT.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptLT.x * scale - offx - nflatx, mHotpoints.mptLT.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptLT.x * scale - offx), nflatx + (mHotpoints.mptLT.y * scale - offy), mpaintHotStretch);
			}
			if ((GhCommom.ModifyType.MT_RB == mnModifyType)) {
				canvas.drawRect(mHotpoints.mptRB.x * scale - offx - nflatx, mHotpoints.mptRB.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptRB.x * scale - offx), nflatx + (mHotpoints.mptRB.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptRB.x * scale - offx - nflatx, mHotpoints.mptRB.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptRB.x * scale - offx), nflatx + (mHotpoints.mptRB.y * scale - offy), mpaintHotStretch);
			}
			if ((GhCommom.ModifyType.MT_RC == mnModifyType)) {
				canvas.drawRect(mHotpoints.mptRC.x * scale - offx - nflatx, mHotpoints.mptRC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptRC.x * scale - offx), nflatx + (mHotpoints.mptRC.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptRC.x * scale - offx - nflatx, mHotpoints.mptRC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptRC.x * scale - offx), nflatx + (mHotpoints.mptRC.y * scale - offy), mpaintHotStretch);
			}
			if ((GhCommom.ModifyType.MT_RT == mnModifyType)) {
				canvas.drawRect(mHotpoints.mptRT.x * scale - offx - nflatx, mHotpoints.mptRT.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptRT.x * scale - offx), nflatx + (mHotpoints.mptRT.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptRT.x * scale - offx - nflatx, mHotpoints.mptRT.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptRT.x * scale - offx), nflatx + (mHotpoints.mptRT.y * scale - offy), mpaintHotStretch);
			}
			if ((GhCommom.ModifyType.MT_TC == mnModifyType)) {
				canvas.drawRect(mHotpoints.mptTC.x * scale - offx - nflatx, mHotpoints.mptTC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptTC.x * scale - offx), nflatx + (mHotpoints.mptTC.y * scale - offy), mpaintModifyHot);
			} else {
				canvas.drawRect(mHotpoints.mptTC.x * scale - offx - nflatx, mHotpoints.mptTC.y * scale - offy - nflatx,
						nflatx + (mHotpoints.mptTC.x * scale - offx), nflatx + (mHotpoints.mptTC.y * scale - offy), mpaintHotStretch);
			}

		}
	}

	/**
	 * Returns a square around the rotated hot rectangle's centre, large enough to cover the shape
	 * at any angle together with its rotate handle. For a 100x60 hot rect: fw 108 and fh 68 give a
	 * diagonal of about 127.6, fWidth2 is 102, half the larger is about 63.8, and fWidthB is 74.
	 * So the square's half-size is 74, then it is padded on each side by the larger of 10 and the
	 * stroke width.
	 */
	protected Rect getRotateUpdateRect() {
		Rect rct = new Rect(0, 0, 0, 0);
		float fw = mrcHot.width() + 8.0f;
		float fh = mrcHot.height() + 8.0f;
		float fWidth1 = (float) Math.sqrt(fw * fw + fh * fh);
		float fWidth2 = 30 + fh + 4.0f;
		float fWidthA = Math.max(fWidth1, fWidth2) / 2;
		float fWidthB = fh / 2 + 30 + 10.0f;
		float fWidth = Math.max(fWidthA, fWidthB);
		float pts[] = new float[] { (float) mrcHot.left, (float) mrcHot.top, (float) mrcHot.right, (float) mrcHot.top, (float) mrcHot.right,
				(float) mrcHot.bottom, (float) mrcHot.left, (float) mrcHot.bottom };
		Matrix mat = new Matrix();
		mat.setRotate(mfRotateAngle, mptCenter.x, mptCenter.y);
		mat.mapPoints(pts);
		Rect rcHot = formRectFromPointArray(pts);
		rct.set(rcHot.centerX() - (int) fWidth, rcHot.centerY() - (int) fWidth, rcHot.centerX() + (int) fWidth, rcHot.centerY() + (int) fWidth);
		int nflat = Math.max(10, mnWidth);
		rct.left -= nflat;
		rct.right += nflat;
		rct.top -= nflat;
		rct.bottom += nflat;

		return rct;
	}

	/**
	 * Takes flattened x,y pairs and returns their bounding box truncated to int. It expects at
	 * least one pair; an odd-length array returns an all-zero rect. The first pair seeds the
	 * bounds as truncated values, and later pairs compare as floats.
	 */
	protected Rect formRectFromPointArray(float[] pts) {
		int nLength = pts.length;
		Rect rct = new Rect(0, 0, 0, 0);
		if (nLength % 2 == 0) {
			float fleft, ftop, fright, fbottom;
			fright = fleft = (int) pts[0];
			fbottom = ftop = (int) pts[1];
			for (int i = 0; i < nLength - 1; i += 2) {
				if (fleft > pts[i]) {
					fleft = pts[i];
				} else if (fright < pts[i]) {
					fright = pts[i];
				}

				if (ftop > pts[i + 1]) {
					ftop = pts[i + 1];
				} else if (fbottom < pts[i + 1]) {
					fbottom = pts[i + 1];
				}
			}

			rct.set((int) fleft, (int) ftop, (int) fright, (int) fbottom);
		}
		return rct;
	}

	/**
	 * The touch is turned back into the unrotated frame, then tested against the handles within a
	 * radius of 1% of the surface width, for example 10 px on 1000. The checks run in a fixed
	 * order, so on a shape small enough for handles to overlap, the earlier handle wins. A touch
	 * inside the hot rect means move. Outside it, a touch from the local user gives no-operation
	 * and any other gives none. The rotate handle is not tested here.
	 */
	protected GhCommom.ModifyType decideModifyType(Point pt, boolean bFromSelf) {
		float[] fpts = new float[] { pt.x, pt.y };
		Matrix mat = new Matrix();
		mat.setRotate(-mfRotateAngle, mptCenter.x, mptCenter.y);
		mat.mapPoints(fpts);
		PointF ptResult = new PointF(fpts[0], fpts[1]);
		GhCommom.ModifyType nModifyType = GhCommom.ModifyType.MT_NONE;
		int nStretchInterval = (int) (0.01f * mSurface.mnCanvasWidth);
		if (calcGapOfpoints(ptResult, mHotpoints.mptLT) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_LT;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptTC) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_TC;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptRT) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_RT;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptLC) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_LC;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptRC) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_RC;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptLB) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_LB;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptBC) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_BC;
		} else if (calcGapOfpoints(ptResult, mHotpoints.mptRB) <= nStretchInterval) {
			nModifyType = GhCommom.ModifyType.MT_RB;
		} else if (mrcHot.contains((int) ptResult.x, (int) ptResult.y)) {
			nModifyType = GhCommom.ModifyType.MT_MOVE;
		} else {
			if (bFromSelf) {
				nModifyType = GhCommom.ModifyType.MT_NO_OPRATION;
			}
		}

		return nModifyType;
	}

	/**
	 * Rotates the current hot-rect centre about the old pivot by fAngle and shifts the shape and
	 * hot data by the whole-pixel difference, only when both components are non-zero. It then
	 * makes the hot centre the new pivot. When fAngle is the current angle, this keeps the picture
	 * in place while the pivot catches up with a stretched mrcHot.
	 */
	protected void adjustGraph(float fAngle) {
		Matrix mat = new Matrix();
		mat.setRotate(fAngle, mptCenter.x, mptCenter.y);
		PointF pt = new PointF((mrcHot.left + mrcHot.right) / 2.0f, (mrcHot.top + mrcHot.bottom) / 2.0f);
		float fpts[] = new float[] { (float) pt.x, (float) pt.y };
		mat.mapPoints(fpts);
		mptCenter.x = fpts[0];
		mptCenter.y = fpts[1];
		float offx = mptCenter.x - pt.x;
		float offy = mptCenter.y - pt.y;
		if (offx != 0 && offy != 0) {
			moveGraph((int) offx, (int) offy);
			moveHotData((int) offx, (int) offy);
		}
		mptCenter.x = (mrcHot.left + mrcHot.right) / 2.0f;
		mptCenter.y = (mrcHot.top + mrcHot.bottom) / 2.0f;
	}

	public void showDrawerName(boolean bShow) {
		mbDisName = bShow;
	}

	public void showDrawerIcon(boolean bShow) {
		mbDisIcon = bShow;
	}

	public boolean isSparePoint() {
		return mbSparePoint;
	}

	public void setSparePoint(boolean bSparePoint) {
		mbSparePoint = bSparePoint;
	}

	/**
	 * Returns the live Rect rather than a copy, so changes made by the caller alter this shape's
	 * hot data.
	 */
	public Rect getHotRect() {
		return mrcHot;
	}

	public double getRotateAngle() {
		return mfRotateAngle;
	}

	/**
	 * Rotates the four corners by the current angle and returns the smallest x and largest y among
	 * them. This is the left-bottom corner of the screen-space box around the rotated shape,
	 * truncated to int.
	 */
	public Point getLeftBottomBorder() {
		float scale = 1.0f;
		float offx = 0.0f;
		float offy = 0.0f;

		Matrix mat = new Matrix();
		mat.setRotate(mfRotateAngle, mptCenter.x, mptCenter.y);
		float[] fpts = new float[] { mHotpoints.mptLT.x * scale - offx, mHotpoints.mptLT.y * scale - offy };
		mat.mapPoints(fpts);
		PointF ptLT = new PointF(fpts[0], fpts[1]);
		fpts[0] = mHotpoints.mptRT.x * scale - offx;
		fpts[1] = mHotpoints.mptRT.y * scale - offy;
		mat.mapPoints(fpts);
		PointF ptRT = new PointF(fpts[0], fpts[1]);
		fpts[0] = mHotpoints.mptLB.x * scale - offx;
		fpts[1] = mHotpoints.mptLB.y * scale - offy;
		mat.mapPoints(fpts);
		PointF ptLB = new PointF(fpts[0], fpts[1]);
		fpts[0] = mHotpoints.mptRB.x * scale - offx;
		fpts[1] = mHotpoints.mptRB.y * scale - offy;
		mat.mapPoints(fpts);
		PointF ptRB = new PointF(fpts[0], fpts[1]);
		float fleft = Math.min((ptLT.x <= ptRT.x ? ptLT.x : ptRT.x), (ptLB.x <= ptRB.x ? ptLB.x : ptRB.x));
		float fbottom = Math.max((ptLT.y >= ptRT.y ? ptLT.y : ptRT.y), (ptLB.y >= ptRB.y ? ptLB.y : ptRB.y));
		return new Point((int) fleft, (int) fbottom);
	}

	public Point getOriginHotLTpoint() {
		return new Point(mptOriginLT.x, mptOriginLT.y);
	}

	public Point getOriginHotRBpoint() {
		return new Point(mprOriginRB.x, mprOriginRB.y);
	}

	public Point getHotLTpoint() {
		return new Point(mrcHot.left, mrcHot.top);
	}

	public Point getHotRBpoint() {
		return new Point(mrcHot.right, mrcHot.bottom);
	}

	/**
	 * Maps a point from the unrotated frame to the screen by the current rotation. Input and
	 * output are truncated to whole numbers even though the fields are float.
	 */
	public void transformPoint(PointF pt) {
		float fpts[] = new float[] { (int) pt.x, (int) pt.y };
		Matrix mat = new Matrix();
		mat.setRotate(mfRotateAngle, mptCenter.x, mptCenter.y);
		mat.mapPoints(fpts);
		pt.x = (int) fpts[0];
		pt.y = (int) fpts[1];
	}

	/**
	 * Same mapping for integer points; only the result is truncated.
	 */
	public void transformPoint(Point pt) {
		float fpts[] = new float[] { pt.x, pt.y };
		Matrix mat = new Matrix();
		mat.setRotate(mfRotateAngle, mptCenter.x, mptCenter.y);
		mat.mapPoints(fpts);
		pt.x = (int) fpts[0];
		pt.y = (int) fpts[1];

	}

	/**
	 * Draws the 30x30 top-left region of the icon bitmap scaled into mrcIcon, and does nothing
	 * until the bitmap exists.
	 */
	public void drawGraphIcon(Canvas canvas) {
		if (mbmpGraphIcon != null) {
			canvas.drawBitmap(mbmpGraphIcon, new Rect(0, 0, 30, 30), mrcIcon, mpaintDrawBitmap);
		}
	}

	/**
	 * Draws a light grey box with a thin blue frame and the owner name inside it. The text starts
	 * 10 px in from the left, and its baseline sits 5 px plus the font ascent below the top, since
	 * ascent is negative. These match the margins added in setOwnerName. New Paint objects are
	 * created on every call.
	 */
	public void drawStudentName(Canvas canvas) {
		if (!mrcName.isEmpty()) {
			Paint painBk = new Paint();
			painBk.setAntiAlias(true);
			painBk.setStyle(Paint.Style.FILL);
			painBk.setColor(Color.rgb(236, 236, 236));
			canvas.drawRect(mrcName, painBk);

			Paint paintFrame = new Paint();
			paintFrame.setAntiAlias(true);
			paintFrame.setStyle(Paint.Style.STROKE);
			paintFrame.setStrokeWidth(1.0f);
			paintFrame.setColor(Color.rgb(136, 196, 255));
			Paint.FontMetrics ftMtrs = mpaintDrawName.getFontMetrics();
			int nBaseLine = mrcName.top - (int) ftMtrs.ascent + 5;

			canvas.drawRect(mrcName, paintFrame);
			canvas.drawText(mszOwnerName, mrcName.left + 10, nBaseLine, mpaintDrawName);
		}
	}

	/**
	 * Records the current hot corners so getOriginHotLTpoint and getOriginHotRBpoint can report
	 * the rectangle as it was at that moment.
	 */
	protected void storeOriginLTAndRBPoints() {
		mptOriginLT.x = mrcHot.left;
		mptOriginLT.y = mrcHot.top;
		mprOriginRB.x = mrcHot.right;
		mprOriginRB.y = mrcHot.bottom;
	}

	/**
	 * Clears the flag only; any point or hot data already changed during multi-point scaling stays
	 * as it is.
	 */
	public void stopMultiScale() {
		mbStartMultiScale = false;
	}

	public boolean isStartMultiScaleState() {
		return mbStartMultiScale;
	}


}

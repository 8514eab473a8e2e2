/*
 * Models a straight-line annotation as two endpoints in mptArray, first built by mouse states and
 * then edited by dragging an endpoint or the whole line. Until addPoint sees an up that ends a
 * drag longer than one unit, formGraphData fills the endpoints; after that, presses are hit-tested
 * by decideModifyType and handled by the inherited modifyGraph. finishGraph records the surface
 * scale and offsets the points, and draw, drawHotShape, getUpdateRect and getLeftBottomBorder then
 * map stored points to the screen with point*(current/base scale)-offset. Recovery lists hold
 * coordinates normalized to 0..65535 and are replayed as a down, moves and an up.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.Protocol.ANNO_RECOVERY_PACKET;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon.MouseState;
import belrenor.ux.annotation.graph.GhCommom.ModifyType;

public class ShLine extends ShGraph{

	/**
	 * Hit radius for endpoints when a touch is not flagged bFromSelf; setWidth clamps it to 5..7.
	 */
	protected int mnHotRadio = 5;
	/**
	 * Radius of the endpoint handle circles drawn by drawHotShape.
	 */
	protected int mnDrawRadio = 8;
	protected Path mDrawPath = null; 
	
	protected Matrix mDrawMatrix;
	
	
	public ShLine(Context context, int ncanvasWidth, int ncanvasHeight,
			SbCanvas mSurface) {
		super(context, ncanvasWidth, ncanvasHeight, mSurface);
		
		mnHotRadio = 10;
		// Two placeholder slots, so the set(0)/set(1) and get(0)/get(1) calls elsewhere never go
		// out of range.
		mptArray.add(new PointF(0,0));
		mptArray.add(new PointF(0,0));
		
		
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);
		mDrawPath = new Path();
		mDrawMatrix = new Matrix();
	}
	
	@Override
	public void setWidth(int nWidth) {
		super.setWidth(nWidth);
		
		mnHotRadio = mnWidth;
		mnDrawRadio = mnWidth;
		// Clamps follow the stroke width, e.g. width 3 gives hot 5 and draw 8, width 9 gives hot 7
		// and draw 9, and width 12 gives hot 7 and draw 15.
		if (mnHotRadio <= 5) {
			mnHotRadio = 5;
		}
		else if (mnHotRadio >= 7) {
			mnHotRadio = 7;
		}
		
		if (mnDrawRadio <= 8) {
			mnDrawRadio = 8;
		}
		else if(mnDrawRadio>=10)
		{
			mnDrawRadio = 15;
		}
	}
	@Override
	public boolean finishGraph() 
	{
		boolean bFinished = false;
		// Does nothing and returns false before the first down has been recorded.
		if(getPointCount()>0)
		{
			mbFinish = true;
			mbHalfFinish = true;

			synchronized (mpaint) {

				// Adding the current offset makes the finished transform an identity at this
				// moment: with scale 1 and offset 40, a point at 100 is stored as 140 and draws at
				// 140*1-40 = 100.
				mfBaseScale = mSurface.mfScale;//记录当前比例系数
				float offx = mSurface.mnOffsetX;
				float offy = mSurface.mnOffsetY;

				mptArray.get(0).offset(offx,offy);
				mptArray.get(1).offset(offx,offy);
				bFinished = true;
			}
		}
		return bFinished;
	}

	@Override
	public boolean finishRecoveryGraph() 
	{
		// Recovered points are already in place, so no base scale or offset is recorded here.
		mbFinish = true;
		mbHalfFinish = true;					
		return true;
	}

		@Override
	public void draw(Canvas canvas,Rect rcClip) {
		
		// Nothing is drawn before the first down.
		if(mnAddPoints > 0)
		{

			synchronized (mpaint) {

				float scale = ((float)(mSurface.mfScale))/(mfBaseScale)/1.0f;
				float offx = ((float)(mSurface.mnOffsetX))/(1.0f);
				float offy = ((float)(mSurface.mnOffsetY))/(1.0f);

				// Unfinished points are still raw screen coordinates, so no transform applies.
				if(mbFinish == false)
				{
					scale = 1.0f;
					offx = 0;
					offy = 0;
				}

				if (!mbFinish) {//画正在添加的图形。

					mpaint.setStrokeWidth(mnWidth * scale);
					

					canvas.drawLine(mptArray.get(0).x*scale - offx,
							mptArray.get(0).y*scale - offy,
							mptArray.get(1).x*scale - offx,
							mptArray.get(1).y*scale - offy,
							mpaint);
					


					// Handles appear only once a drag has formed the line's data.
					if(mbDataFormed &&(mbFinish == false))
					{
						drawHotShape(canvas);
					}

				}
				else
				{
					// A click whose endpoints are at most one unit apart is finished without
					// formed data, so it is never drawn.
					if(mbDataFormed)
					{
						mpaint.setStrokeWidth(mnWidth * scale);//绘制前修改一下笔刷的宽度。

						canvas.drawLine(mptArray.get(0).x*scale - offx,
								mptArray.get(0).y*scale - offy,
								mptArray.get(1).x*scale - offx,
								mptArray.get(1).y*scale - offy,
								mpaint);
						
					}
				}
			}
			
		}
	}

	@Override
	public void drawHotShape(Canvas canvas) {
		float scale = ((float)(mSurface.mfScale))/(mfBaseScale)/1.0f;
		float offx = ((float)(mSurface.mnOffsetX))/(1.0f);
		float offy = ((float)(mSurface.mnOffsetY))/(1.0f);

		if(mbFinish == false)
		{
			scale = 1.0f;
			offx = 0;
			offy = 0;
		}

		// When the owner and drawer ids differ, only a padded outline rectangle is drawn;
		// otherwise each endpoint gets a handle circle.
		if (this.mdwOwnerIP != mdwDrawerIp) {

			int x1 = (int)(mptArray.get(0).x*scale - offx);
			int y1 = (int)(mptArray.get(0).y*scale - offy);
			int x2 = (int)(mptArray.get(1).x*scale - offx);
			int y2 = (int)(mptArray.get(1).y*scale - offy);

			Rect rect = new Rect(x1,y1,x2,y2);
			rect.sort();
			// Padding is at least 10, e.g. width 4 pads by 10 and width 14 by 14.
			int nflat = Math.max(mnWidth,10);
			rect.left -= nflat;
			rect.right += nflat;
			rect.top -= nflat;
			rect.bottom += nflat;

			canvas.drawRect(rect,mpaintOtherHot);
		}
		else {

			float left0 = mptArray.get(0).x*scale - offx - mnDrawRadio;
			float top0 = mptArray.get(0).y*scale - offy - mnDrawRadio;
			float right0 = mptArray.get(0).x*scale - offx + mnDrawRadio;
			float bottom0 = mptArray.get(0).y*scale - offy + mnDrawRadio;
			RectF rcf = new RectF(left0,top0,right0,bottom0);
			// A handle uses the modify paint while its own endpoint is being stretched or the
			// whole line is moved.
			if(ModifyType.MT_LT==mnModifyType || ModifyType.MT_MOVE==mnModifyType)
			{
				canvas.drawOval(rcf,mpaintModifyRotate);
			}
			else
			{
				canvas.drawOval(rcf, mpaintRotate);
			}


			float left1 = mptArray.get(1).x*scale - offx - mnDrawRadio;
			float top1 = mptArray.get(1).y*scale - offy - mnDrawRadio;
			float right1 = mptArray.get(1).x*scale - offx + mnDrawRadio;
			float bottom1 = mptArray.get(1).y*scale - offy + mnDrawRadio;
			rcf.set(left1, top1, right1, bottom1);
			if(ModifyType.MT_RB==mnModifyType || ModifyType.MT_MOVE==mnModifyType)
			{
				canvas.drawOval(rcf,mpaintModifyRotate);
			}
			else
			{
				canvas.drawOval(rcf, mpaintRotate);
			}

		}


	}

	@Override
	public void addPoint(MouseState nMouseState, Point pt,Rect rcClip,boolean bFromSelf) {

		mbSparePoint = false;
		// The clip starts as the old bounds and is unioned with the new bounds below, so both are
		// repainted.
		rcClip.set(getUpdateRect());

		if(!mbDataFormed)//半形成的状态
		{
			formGraphData(nMouseState, new PointF(pt.x,pt.y));
		}
		else//数据全部形成，修改状态
		{
			switch (nMouseState)
			{
				case MS_LBTNDOWN:
					// For own touches this call may rewrite pt, snapping it onto the line.
					mnModifyType = decideModifyType(pt, bFromSelf);
					if (ModifyType.MT_NONE != mnModifyType) {
						if (ModifyType.MT_MOVE == mnModifyType) {
							//记录当前位置点
							mptModifyOrg.x = pt.x;
							mptModifyOrg.y = pt.y;
						}
					}
					break;
				case MS_LBTNMOUSE:
					modifyGraph(new Point(pt.x,pt.y), mnModifyType);
					break;
				case MS_LBTNUP:
					modifyGraph(new Point(pt.x,pt.y), mnModifyType);
					// Cleared on release so the next press hit-tests again.
					mnModifyType = ModifyType.MT_NONE;
					break;
				default:
					break;
			}
		}
		rcClip.union(getUpdateRect());
	}

	@Override
	public void addPoint(MouseState nMouseState, PointF ptf,Rect rcClip, boolean bFromSelf)
	{
		// Coordinates are truncated toward zero.
		Point pt = new Point((int)ptf.x,(int)ptf.y);
		addPoint(nMouseState,pt,rcClip,bFromSelf);
	}

	//根据输入点形成图形数据
	protected void formGraphData(MouseState nMouseState, PointF pt) {

		mbSparePoint = false;
		switch (nMouseState)
		{
			case MS_LBTNDOWN://开始点
				mptArray.set(0, pt);
				mptArray.set(1, pt);
				// Count 1 means the line is started; getUpdateRect computes bounds only once a
				// move raises it to 2.
				mnAddPoints = 1;//开始添加，记录点个数
				break;

			case MS_LBTNMOUSE:

				//抬起前只更新最后一个
				mptArray.set(1, pt);
				mnAddPoints = 2;
				mbSparePoint = false;
				break;
			case MS_LBTNUP:
				mptArray.set(1, pt);
				// A press and release at most one unit apart counts as a click and is finished;
				// otherwise the line becomes formed and later input goes to the modify branch.
				if (this.calcGapOfpoints(mptArray.get(0), mptArray.get(1)) <= 1) {

					//将这个图形标志为完成态.
					mbFinish = true;

				} else {
					//将这个图形标志为半完成态
					mbHalfFinish = true;
					mbDataFormed = true;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void addRecoveryPoint(ANNO_RECOVERY_PACKET packet) {
		ArrayList<PointF> PointFList = packet.mList;

		Rect rcClip = new Rect(0,0,0,0);

		int nCount = PointFList.size();

		for(int i = 0; i < nCount; i++)
		{
			PointF pt = PointFList.get(i);
			PointF ptt = new PointF();
			// Normalized coordinates scale to the canvas, e.g. x 13107 on a 1000-wide canvas gives
			// 200.
			ptt.x = pt.x*mSurface.mnCanvasWidth / 65535.0f;
			ptt.y = pt.y*mSurface.mnCanvasHeight / 65535.0f;
			// The first point is a down, the last an up and the rest moves; a single point only
			// sends a down, leaving the count at 1.
			if(i == 0)
			{
				addPoint(MouseState.MS_LBTNDOWN,ptt,rcClip,true);
			}
			else if(i == (nCount -1))
			{
				addPoint(MouseState.MS_LBTNUP,ptt,rcClip,true);
			}
			else
			{
				addPoint(MouseState.MS_LBTNMOUSE,ptt,rcClip,true);
			}
		}

	}
	@Override
	public void addRecoveryPoint(ArrayList<PointF> PointFList) {

		Rect rcClip = new Rect(0,0,0,0);

		int nCount = PointFList.size();

		for(int i = 0; i < nCount; i++)
		{
			PointF pt = PointFList.get(i);
			PointF ptt = new PointF();
			// Same replay as the packet form, reading the list directly; the clip rectangle is
			// discarded.
			ptt.x = pt.x*mSurface.mnCanvasWidth / 65535.0f;
			ptt.y = pt.y*mSurface.mnCanvasHeight / 65535.0f;
			if(i == 0)
			{
				addPoint(MouseState.MS_LBTNDOWN,ptt,rcClip,true);
			}
			else if(i == (nCount -1))
			{
				addPoint(MouseState.MS_LBTNUP,ptt,rcClip,true);
			}
			else
			{
				addPoint(MouseState.MS_LBTNMOUSE,ptt,rcClip,true);
			}
		}

	}
	@Override
	public void getRecoveryPoint(ArrayList<PointF> PointFList) {

	}

	@Override
	public Rect getUpdateRect() {

		Rect rct = new Rect(0,0,0,0);
		//起始点和结束点构成的矩形
		float scale = mSurface.mfScale / mfBaseScale;
		float offx = mSurface.mnOffsetX;
		float offy = mSurface.mnOffsetY;

		if(mbFinish == false)
		{
			scale = 1.0f;
			offx = 0;
			offy = 0;
		}

		// Without a move the result is an empty rectangle at the origin.
		if (mnAddPoints == 2) //至少添加了两个点以后
		{
			rct.set((int)(mptArray.get(0).x * scale  - offx), (int)(mptArray.get(0).y  * scale  - offy),
					(int)(mptArray.get(1).x  * scale  - offx), (int)(mptArray.get(1).y  * scale  - offy));
			
			rct.sort();
			//由于操作时需要显示选中的小圆，所以padding来计算
			int nflat = (int)(mSurface.mnCanvasWidth * 0.03);
			rct.left -= nflat;
			rct.right += nflat;
			rct.top -= nflat;
			rct.bottom += nflat;
		}
		
		if (mRect == null) {
			mRect = rct;
		}
		else if (!rct.contains(mRect) && !mRect.contains(rct)){
			Rect rect = new Rect();
			rect.bottom = Math.max(mRect.bottom, rct.bottom);
			rect.left = Math.min(mRect.left, rct.left);
			rect.right = Math.max(mRect.right, rct.right);
			rect.top = Math.min(mRect.top, rct.top);
			
			mRect = rct;
			rct = rect;
		}
		else {
			mRect = rct;
		}
		return rct;
	}

	@Override
	protected void stretchGraph(Point pt) {
		PointF point = new PointF(pt.x, pt.y);
		// Only the grabbed endpoint is replaced; other modify types leave the points untouched.
		if (ModifyType.MT_LT == mnModifyType) {
			mptArray.set(0, point);
		}
		else if (ModifyType.MT_RB == mnModifyType) {
			mptArray.set(1, point);
		}
		
	}

	@Override
	protected ModifyType decideModifyType(Point pt, boolean bFromSelf) {
		ModifyType nModifyType = ModifyType.MT_NONE;

		int nHotRadio;
		// Own touches use a fixed 25-unit hit radius; other touches use mnHotRadio.
		if (bFromSelf) {
			nHotRadio = 25;
		}
		else {
			nHotRadio = mnHotRadio;
		}
		
		//判断点击的是不是某个端点范围内
		if (this.calcGapOfpoints(
				new PointF(pt), mptArray.get(0)) <= nHotRadio) {//在左上角范围内，拉伸操作
			nModifyType = ModifyType.MT_LT;
		}
		else if (this.calcGapOfpoints(
				new PointF(pt), mptArray.get(1)) <= nHotRadio) {//右下角范围内，拉伸操作
			nModifyType = ModifyType.MT_RB;
		}
		else if(isPointAroundLine(mptArray.get(0), mptArray.get(1), new PointF(pt), bFromSelf))
		{
			nModifyType = ModifyType.MT_MOVE;
			// Own touches are projected onto the line along its dominant axis and written back
			// into pt: from endpoint 1 at (0,0) to endpoint 0 at (100,0), pt (50,7) gives ratio
			// 0.5 and becomes (50,0).
			if (bFromSelf) {
				float fx = mptArray.get(0).x - mptArray.get(1).x;
				float fy = mptArray.get(0).y - mptArray.get(1).y;
				float fRidus = 0;
				if (Math.abs(fx) > Math.abs(fy)) {
					fRidus = Math.abs(pt.x - mptArray.get(1).x) / Math.abs(fx);
				}
				else {
					fRidus = Math.abs(pt.y - mptArray.get(1).y) / Math.abs(fy);
				}
			
				pt.x = (int)(mptArray.get(1).x + fRidus*fx);
				pt.y = (int)(mptArray.get(1).y + fRidus*fy);
			}
		}
		else {
			// Own touches that miss the line return MT_NO_OPRATION instead of MT_NONE.
			if (bFromSelf) {
				nModifyType = ModifyType.MT_NO_OPRATION;
			}
			else {
				nModifyType = ModifyType.MT_NONE;
			}
		}
		
		return nModifyType;
	}
	
	 // pt1,pt2为线段，point为传入判断的点,bFromSelf自己画的，别人画的
    private boolean isPointAroundLine(PointF pt1, PointF pt2, PointF point, boolean bFromSelf)
    {
        // The foot of the perpendicular must fall inside the endpoints' bounding box, which keeps
        // hits on the segment and not its extension.
        PointF ptPedal = getPedal(pt1, pt2, point);
        // 判断pedal在pt1,pt2组成的矩形中,而且和point的距离不大于nAroundDistance
       float  fleft = Math.min(pt1.x, pt2.x);
       float fright = Math.max(pt1.x, pt2.x);
       float ftop = Math.min(pt1.y, pt2.y);
       float fbottom = Math.max(pt1.y, pt2.y);
       int nAroundDistance = 0;
       if (bFromSelf) {
    	   nAroundDistance = 20;
       }
       else
       {
    	   // Half the stroke width, at least 5, rounded, e.g. width 8 gives (int)(4.5+0.5) = 5.
    	   nAroundDistance = (int)(Math.max(mnWidth, 5)/2.0f + 0.5f);
       }
        boolean bret = false;
        if (ptPedal.x >= fleft && ptPedal.x <= fright &&
            ptPedal.y >= ftop && ptPedal.y <= fbottom)
        {
            double z = Math.sqrt((point.x - ptPedal.x) * (point.x - ptPedal.x) + (point.y - ptPedal.y) * (point.y - ptPedal.y));
            if (z <= nAroundDistance)
                bret = true;
            else
                bret = false;
        }
        else
            bret = false;
        		
        return bret;
    }
    // 计算垂足
    private PointF getPedal(PointF pt1, PointF pt2, PointF point)
    {
        // Projection factor t = (AB·AP)/|AB|², and the foot is A + t·AB, e.g. A (0,0), B (10,0), P
        // (3,4) gives t 0.3 and foot (3,0).
        double dba = Math.sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x) + (pt2.y - pt1.y) * (pt2.y - pt1.y));
        double dbb = (pt2.x - pt1.x) * (point.x - pt1.x) + (pt2.y - pt1.y) * (point.y - pt1.y);
        dba = dbb / (dba * dba);
        PointF ptPedal = new PointF(pt1.x + (pt2.x - pt1.x) * (float)dba, pt1.y + (pt2.y - pt1.y) * (float)dba);
        return ptPedal;
    }

	@Override
	public  int getPointCount() {
		return mnAddPoints;
	}

	@Override
	public Point getModifyPoint() {
		// Returns null for any type other than an endpoint stretch or a move.
		Point point = null;
		switch (mnModifyType)
		{
			case MT_LT:
				point = new Point((int)mptArray.get(0).x,(int)mptArray.get(0).y);
				break;
			case MT_RB:
				point = new Point((int)mptArray.get(1).x,(int)mptArray.get(1).y);
				break;
			case MT_MOVE:
				point = new Point(mptModifyOrg.x,mptModifyOrg.y);
				break;
			default:
				break;
		}
		return point;
	}

	@Override
	public Point getLeftBottomBorder() {
		//直线的左下部边
		int nleft = Math.min((int) mptArray.get(0).x, (int) mptArray.get(1).x);
		// The larger y is the lower edge in screen coordinates; the stored points are truncated
		// before the view transform.
		int ntop = Math.max((int)mptArray.get(0).y,(int)mptArray.get(1).y);//左下角
		float scale = mSurface.mfScale / mfBaseScale;
		float offx = mSurface.mnOffsetX;
		float offy = mSurface.mnOffsetY;
		if(!mbFinish)
		{
			scale = 1.0f;
			offx = 0;
			offy = 0;
		}
		
		nleft = (int)(nleft * scale - offx);
		ntop = (int)(ntop * scale - offy);
		
		return new Point(nleft,ntop);
	}

	@Override
	public void draw2Base(Canvas canvas,Rect rcClip) {

		// Dividing by the base scale maps stored points to scale 1 with no offset, e.g. base scale
		// 2 halves every coordinate and the stroke width.
		float scale = 1.0f/(mfBaseScale)/1.0f;
		mpaint.setStrokeWidth(mnWidth * scale);//绘制前修改一下笔刷的宽度。

		//将图形数据画到基准位图
		canvas.drawLine(mptArray.get(0).x*scale, mptArray.get(0).y*scale,
				mptArray.get(1).x*scale, mptArray.get(1).y*scale, mpaint);
	}

	@Override
	public void setGraphOffset(int offX, int offY) {
		// Both endpoints are shifted in place.
		if (mptArray.size() >= 2) {
			for (int i = 0; i < 2; i++) {
				PointF pt = mptArray.get(i);
				
				pt.x += offX;
				pt.y += offY;
			}
		}		
	}
	
	@Override
	public void setGraphScale(float scalex, float scaley) {
		// Both endpoints are scaled in place about the origin.
		if (mptArray.size() >= 2) {
			for (int i = 0; i < 2; i++) {
				PointF pt = mptArray.get(i);
				
				pt.x *= scalex;
				pt.y *= scaley;
			}
		}
	}
}

/*
 * Implements a text box annotation that is first formed by a drag, then edited, and finally
 * rendered to a bitmap. Pointer events enter through addPoint, which passes them to formGraphData
 * until the box is formed. setHotData then derives the frame (mrcHot) and its dependent
 * rectangles: text area, stretch handle, move strip and overall area. Later presses pick a modify
 * type through decideModifyType, and the base class's modifyGraph drives the stretch and move
 * steps. setText wraps text to the text area's width with formStringArray and grows the box
 * downward when needed. Finishing calls formTextImage, after which draw only blits that bitmap at
 * the text area's origin.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.FontInfo;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon.MouseState;
import belrenor.ux.annotation.graph.GhCommom.ModifyType;

public class ShText extends ShGraph{

	/**
	 * Handle position reported by getMovePoint. A local press inside the frame resets it to the
	 * move strip's centre, and each later local drag event adds the pointer's offset from
	 * mptModifyOrg.
	 */
	private Point mptMove;
	/**
	 * Frame plus the 24 px move strip below it; this is the area repainted and returned by
	 * getTextAllRect.
	 */
	private Rect mrcAll;
	/**
	 * Frame minus a 16 px band at the bottom for the stretch handle; its width is the wrap width
	 * and its size is the bitmap size.
	 */
	private Rect mrcText;
	/**
	 * A 44x24 strip centred under the frame's bottom edge.
	 */
	private Rect mrcMove;
	/**
	 * A 16x16 square in the frame's bottom-right corner.
	 */
	private Rect mrcStretch;
	/**
	 * Hint bounds, measured once in the constructor and used to centre the placeholder.
	 */
	private Rect mrcHint;
	private String mstrText;
	private String mstrHint;
	private Paint mGrayFillPaint;
	private Paint mGrayStokePaint;
	private Paint mTextPaint;
	/**
	 * Baseline step between wrapped lines, taken as -top + bottom + leading from whichever paint
	 * last laid out the lines.
	 */
	private int mnTextLineHeight;
	private Paint.FontMetrics mFontMetrics;//文本的
	private Paint.FontMetrics mFontMetricsHintText;//占位符
	/**
	 * Wrapped lines of the current text, or of the hint when the text is empty.
	 */
	protected  ArrayList<String> mstrArray;
	private int mclrHotFrame;

	public ShText(Context context, int nCanvasWidth, int nCanvasHeight, SbCanvas mSurface) {
		super(context, nCanvasWidth, nCanvasHeight, mSurface);
		mptMove = new Point(0, 0);
		mrcAll = new Rect(0, 0, 0, 0);
		mrcText = new Rect(0, 0, 0, 0);
		mrcMove = new Rect(0, 0, 0, 0);
		mrcStretch = new Rect(0, 0, 0, 0);
		mrcHint = new Rect();
		mstrText = new String();
		mstrHint = null;
		mGrayFillPaint = new Paint();
		mGrayStokePaint = new Paint();
		mTextPaint = new Paint();
		mnTextLineHeight = 0;
		mFontMetrics = new Paint.FontMetrics();
		mFontMetricsHintText = new Paint.FontMetrics();
		mstrArray = new ArrayList<String>();
		mclrHotFrame = Color.rgb(0, 0, 200);
		
		mstrHint = mContext.getResources().getString(R.string.imageView_description);
		mbmpGraphIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		// Slots 0 and 1 must exist before formGraphData calls set on them; they hold the drag's
		// start corner and end corner.
		mptArray.add(new PointF(0, 0));
		mptArray.add(new PointF(0, 0));
		Typeface mType = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		//占位符样式的画笔
		mGrayStokePaint.setStyle(Paint.Style.STROKE);
		mGrayStokePaint.setColor(Color.GRAY);
		mGrayStokePaint.setTypeface(mType);
		mGrayStokePaint.setTextSize(Common.sp2px(context, (float)16));
		mGrayStokePaint.setAntiAlias(true);
		mGrayFillPaint.setStyle(Paint.Style.FILL);
		mGrayFillPaint.setColor(Color.GRAY);
		mGrayFillPaint.setAntiAlias(true);
		if(mstrHint != null){
			// The hint paint is configured only in this constructor, so these bounds and metrics
			// stay valid for the object's lifetime.
			mGrayStokePaint.getTextBounds(mstrHint, 0, mstrHint.length() - 1, mrcHint);
			mGrayStokePaint.getFontMetrics(mFontMetricsHintText);
		}
		//文本样式的画笔
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTypeface(mType);
		mTextPaint.setTextSize(16);
		mTextPaint.setAntiAlias(true);
		mTextPaint.getFontMetrics(mFontMetrics);
		//占位符的行高为换行画出的高度
		mnTextLineHeight = (int)(-mFontMetricsHintText.top + mFontMetricsHintText.bottom + mFontMetricsHintText.leading);
		}
	 
	/**
	 * Applies the font settings, using a -0.25 skew for italic, then wraps the text. The box grows
	 * downward but never shrinks: with a 20 px line height and 5 lines, a 74 px text area gets
	 * nAddHeight = 100 - 74 = 26. An empty string switches the layout back to the hint. ftInfo
	 * must be non-null.
	 */
	public void setText(String strText, FontInfo ftInfo){
		mstrText = strText;
		if(ftInfo.mbItalic){
			mTextPaint.setTextSkewX(-0.25f);
		}
		else{
			mTextPaint.setTextSkewX(0);
		}
		mTextPaint.setFakeBoldText(ftInfo.mbBold);
		mTextPaint.setUnderlineText(ftInfo.mbUnderLine);					
		mTextPaint.setTextSize(Common.sp2px(mContext, ftInfo.mnFontSize));
		mTextPaint.setTypeface(ftInfo.mTypeFace);
		mTextPaint.getFontMetrics(mFontMetrics);
		if(!mstrText.isEmpty()){
			formStringArray(mstrText, mTextPaint);										
			mnTextLineHeight = (int)(-mFontMetrics.top + mFontMetrics.bottom + mFontMetrics.leading);
			//如果文本的总高度大于编辑框的，则文本的编辑框需要扩展
			int nAddHeight = mnTextLineHeight * mstrArray.size() -  mrcText.height();
			if(nAddHeight > 0){
				adjustHotRect(nAddHeight);
			}					
		}
		//占位符
		else if(mstrHint != null) {
			formStringArray(mstrHint, mGrayStokePaint);
			mnTextLineHeight = (int)(-mFontMetricsHintText.top + mFontMetricsHintText.bottom + mFontMetricsHintText.leading);
		}
	}
	public String getText(){
		return mstrText;
	}
	/**
	 * Only the text takes the new colour; the frame paint is always reset to the fixed blue.
	 */
	@Override
	public void setColor(int clr) {
		mclr = clr;
		mTextPaint.setColor(mclr);
		mpaint.setColor(mclrHotFrame);
	}


	@Override
	public void draw2Base(Canvas canvas, Rect rcClip) {
		
	}

	/**
	 * Fails while no press has been recorded. If the box never formed, its rectangles are derived
	 * from whatever points exist before the bitmap is rendered.
	 */
	@Override
	public boolean finishGraph() {
		if(getPointCount() <= 0) {
			return false;
		}
		mbFinish = true;
		mbHalfFinish = true;
		mnModifyType = ModifyType.MT_NONE;
		//编辑框未形成时，自己创建
		if(!mbDataFormed)
			setHotData();
		formTextImage();
		return true;
	}
	
	/**
	 * Nothing is drawn before a press. During the drag a rubber-band rectangle is drawn; once
	 * formed and unfinished, the lines and handles are drawn; once finished, only the bitmap is
	 * drawn.
	 */
	@Override
	public void draw(Canvas canvas, Rect rcClip) {
		if(mnAddPoints <= 0) {
			return;
		}
		if(!mbFinish) {
			//编辑框已形成
			if(mbDataFormed) {
				//画出文本或者是占位符
				int nleft;
				Paint paint;
				int nBaseLine; 
				if(!mstrText.isEmpty()){//文本
					nleft = mrcText.left;
					// Ascent is negative, so subtracting it places the first line's glyph tops at
					// mrcText.top.
					nBaseLine = mrcText.top - (int)mFontMetrics.ascent;
					paint = mTextPaint;
				}
				else{//占位符
					// The placeholder is centred horizontally only when it fits, and it is always
					// centred vertically using the measured hint height.
					if(mrcHint.width() <= mrcText.width()){//占位符宽小于编辑框宽
				    	nleft = mrcText.left + (mrcText.width() - mrcHint.width()) / 2;
				    }
				    else{
				    	nleft = mrcText.left;
				    }
				    nBaseLine = mrcText.top + (mrcText.height() - mrcHint.height()) / 2 - (int)mFontMetricsHintText.ascent;
				    paint = mGrayStokePaint;
				}
				// Lines are drawn unless the box is half-finished with empty text, which hides the
				// placeholder in that state.
				if(!mbHalfFinish || (mbHalfFinish && !mstrText.isEmpty())){
					for(int i = 0; i < mstrArray.size(); i++){
						canvas.drawText(mstrArray.get(i), nleft, nBaseLine, paint);
						nBaseLine += mnTextLineHeight;
						// The first line is always drawn; each later line is drawn only while its
						// baseline stays above the text area's bottom.
						if(nBaseLine >= mrcText.bottom){//超出编辑框 即超出边框开始处就不画了
							break;
						}
					}
				}
				if(!mbHalfFinish){
					drawHotShape(canvas);
				}					
			}
			else {//编辑框未形成时画出拖动的区域框
				RectF rcf;
				// The drag can go in any direction, so sort orders the corners before drawing.
				rcf = new RectF(mptArray.get(0).x, mptArray.get(0).y, mptArray.get(1).x, mptArray.get(1).y);
				rcf.sort();
				canvas.drawRect(rcf, mpaintRgnFrame);	
			}
		}
		else if(mbFinish) {
			// The bitmap is drawn unscaled, with its top-left at the text area's top-left.
			if(mbDataFormed && mbitmap != null){
				Rect rcSrc = new Rect(0, 0, mbitmap.getWidth(), mbitmap.getHeight());
				Rect rcDst = new Rect(rcSrc);
				rcDst.offset(mrcText.left, mrcText.top);
				canvas.drawBitmap(mbitmap, rcSrc, rcDst, mpaintDrawBitmap);
			}
		}
	}

	@Override
	public void addPoint(MouseState nMouseState, PointF ptf, Rect rcClip, boolean bFromSelf) {
		Point pt = new Point((int)ptf.x, (int)ptf.y);
		addPoint(nMouseState, pt, rcClip, bFromSelf);
	}

	/**
	 * rcClip becomes the union of the update rectangles before and after the event, so both the
	 * old and the new extent get repainted.
	 */
	@Override
	public void addPoint(MouseState nMouseState, Point pt, Rect rcClip, boolean bFromSelf) {
		rcClip.set(getUpdateRect());
		if(!mbDataFormed) {
			formGraphData(nMouseState, new PointF(pt.x, pt.y), bFromSelf); 
		}else{
			switch(nMouseState) {
			case MS_LBTNDOWN:
				mnModifyType = decideModifyType(pt, bFromSelf);
				// MT_NONE comes only from the non-local branch of decideModifyType, when the press
				// misses both handles; that press finishes the box. A local miss yields
				// MT_NO_OPRATION, which changes nothing here.
				if(ModifyType.MT_NONE == mnModifyType) {
					mbFinish = true;
					mbHalfFinish = true;
					formTextImage();
					break;
				}
				if(ModifyType.MT_MOVE == mnModifyType) {
					mptModifyOrg.x = pt.x;
					mptModifyOrg.y = pt.y;
				}
				break;
			case MS_LBTNMOUSE:
				// Only local drags accumulate the move offset; modifyGraph runs for every drag
				// event with the current type.
				if(bFromSelf){
					mptMove.x += (pt.x - mptModifyOrg.x);
					mptMove.y += (pt.y - mptModifyOrg.y);
				}
				modifyGraph(new Point(pt.x, pt.y), mnModifyType);
				break;
			case MS_LBTNUP:
				mnModifyType = ModifyType.MT_NONE;
				break;
			}
		}
		rcClip.union(getUpdateRect());
	}
	public Point getMovePoint(){
		return mptMove;
	}
	/**
	 * While the box is unformed, the area is the drag rectangle padded by 10 px. Once formed, it
	 * is mrcAll padded by 10 px, or 44 px at the top, because the rotation circle reaches 30 + 10
	 * = 40 px above the frame. The icon and name rectangles are folded in whenever at least one
	 * point exists.
	 */
	@Override
	public Rect getUpdateRect() {
		Rect rct = new Rect(0, 0, 0, 0);
		if(!mbDataFormed) {
			if(mnAddPoints == 2) {
				rct.set((int)mptArray.get(0).x, (int)mptArray.get(0).y, (int)mptArray.get(1).x, (int)mptArray.get(1).y);
				rct.sort();
				rct.left -= 10;
				rct.right += 10;
				rct.top -= 10;
				rct.bottom += 10;
			}
		}
		else {			
			rct.set(mrcAll.left, mrcAll.top, mrcAll.right, mrcAll.bottom);
			rct.left -= 10;
			rct.right += 10;
			rct.top -= 44;
			rct.bottom += 10;
		}
		if(mnAddPoints >= 1) {
			if(mbDisIcon) {
				if(mbDataFormed) {
					int nleft = mrcHot.left + (mrcHot.width() - 30) / 2;
					int ntop = mrcHot.top + (mrcHot.height() - 30) / 2;
					mrcIcon.set(nleft, ntop, nleft + 30, ntop + 30);
				}
				else {
					mrcIcon.set((int)mptArray.get(1).x - 15, (int)mptArray.get(1).y - 15,
							(int)mptArray.get(1).x + 15, (int)mptArray.get(1).y + 15);
				}
			}
			else {
				mrcIcon.setEmpty();
			}

			if(mbDisName) {
				if(mbDataFormed) {
					mrcName.set(mrcHot.left, mrcHot.top, mrcHot.left + mcsLabel.cx, mrcHot.top + mcsLabel.cy);
				}
				else {
					mrcName.set((int)mptArray.get(1).x, (int)mptArray.get(1).y,
							(int)mptArray.get(1).x + mcsLabel.cx, (int)mptArray.get(1).y + mcsLabel.cy);
				}
			}
			else {
				mrcName.setEmpty();
			}
			rct.union(mrcName);
			rct.union(mrcIcon);
		}
		return rct;
	}
	/**
	 * Pointer moves before a press are ignored. On release from a local source, a tap (gap ≤ 20,
	 * width ≤ 10 or height ≤ 10) becomes a 220x100 box from the start point. A short drag is
	 * widened to 120 px and/or made 90 px tall around its centre, keeping the drag's direction.
	 * For example, a drag from (100,100) to (150,300) has width 50, so its x values become 65 and
	 * 185.
	 */
	protected void formGraphData(MouseState nMouseState, PointF pt, boolean bFromSelf) {
		switch(nMouseState) {
		case MS_LBTNDOWN:
			mptArray.set(0, pt);
			mptArray.set(1, pt);
			mnAddPoints = 1;
			break;
		case MS_LBTNMOUSE:
			if(mnAddPoints > 0) {
				mptArray.set(1, pt);
				mnAddPoints = 2;
			}
			break;
		case MS_LBTNUP:
			if(mnAddPoints > 0) {
				mptArray.set(1, pt);
				mnAddPoints = 2;
				
				float fGaps = calcGapOfpoints(mptArray.get(0), mptArray.get(1));
				float fWidth = Math.abs(mptArray.get(0).x - mptArray.get(1).x);
				float fHeight = Math.abs(mptArray.get(0).y - mptArray.get(1).y);
				boolean bFormDataClosed1 = (fGaps <= 20 || fWidth <= 10 || fHeight <= 10);
				boolean bFormDataClosed2 = (fGaps <= 2 || fWidth <= 0 || fHeight <= 0);
				if(bFromSelf) {		
					if(bFormDataClosed1) {
						PointF point = new PointF();
						point.x = mptArray.get(0).x + 220;
						point.y = mptArray.get(0).y + 100;
						mptArray.set(1, point);
					}
					else {
						RectF rcf = new RectF(mptArray.get(0).x, mptArray.get(0).y,
								mptArray.get(1).x, mptArray.get(1).y);
						rcf.sort();
						if(rcf.width() <= 120) {
							if(mptArray.get(0).x < mptArray.get(1).x) {
								mptArray.get(0).x = rcf.centerX() - 60;
								mptArray.get(1).x = rcf.centerX() + 60;
							}
							else {
								mptArray.get(0).x = rcf.centerX() + 60;
								mptArray.get(1).x = rcf.centerX() - 60;
							}
						}
						if(rcf.height() <= 90) {
							if(mptArray.get(0).y < mptArray.get(1).y) {
								mptArray.get(0).y = rcf.centerY() - 45;
								mptArray.get(1).y = rcf.centerY() + 45;
							}
							else {
								mptArray.get(0).y = rcf.centerY() + 45;
								mptArray.get(1).y = rcf.centerY() - 45;
							}
						}
					}
					mbDataFormed = true;
					setHotData();
					//编辑框占位符样式的文本
					if(mstrHint != null){
						formStringArray(mstrHint, mGrayStokePaint);
					}
				}
				else{			
					//形成图形数据闭合
					if(bFormDataClosed2){
						mbFinish = true;
						mbHalfFinish = true;
						break;
					}
					RectF rcf = new RectF(mptArray.get(0).x, mptArray.get(0).y,
							mptArray.get(1).x, mptArray.get(1).y);
					rcf.sort();
					if(rcf.width() <= 120) {
						mptArray.get(0).x = rcf.centerX() - 60;
						mptArray.get(1).x = rcf.centerX() + 60;
					}
					if(rcf.height() <= 90) {
						mptArray.get(0).y = rcf.centerY() - 45;
						mptArray.get(1).y = rcf.centerY() + 45;
					}
					mbDataFormed = true;
					setHotData();
				}
			}
			break;
		}
	}
	/**
	 * Takes the bounding box of all points, then derives the dependent rectangles. For a frame of
	 * (0,0)-(220,100): stretch is (204,84)-(220,100), move is (88,100)-(132,124), all is
	 * (0,0)-(220,124) and text is (0,0)-(220,84).
	 */
	protected void setHotData() {
		int nSize;
		nSize = mptArray.size();
		// set the rect
		if(nSize > 0 ) {
			mrcHot.left = mrcHot.right = (int)mptArray.get(0).x;
			mrcHot.top = mrcHot.bottom = (int)mptArray.get(0).y;
			for(int i = 0; i < nSize; i++) {
				if(mrcHot.left > (int)mptArray.get(i).x) {
					mrcHot.left = (int)mptArray.get(i).x;
				}
				else if(mrcHot.right < (int)mptArray.get(i).x) {
					mrcHot.right = (int)mptArray.get(i).x;
				}
				if(mrcHot.top > (int)mptArray.get(i).y) {
					mrcHot.top = (int)mptArray.get(i).y;
				}
				else if(mrcHot.bottom < (int)mptArray.get(i).y) {
					mrcHot.bottom = (int)mptArray.get(i).y;
				}
			}
			mrcStretch.set(mrcHot.right - 16, 
					mrcHot.bottom - 16, mrcHot.right, mrcHot.bottom);
			mrcMove.set(mrcHot.centerX() - 22, mrcHot.bottom,
					mrcHot.centerX() + 22, mrcHot.bottom + 24);
			mrcAll.set(mrcHot.left, mrcHot.top, mrcHot.right, mrcMove.bottom);
			mrcText.set(mrcHot.left, mrcHot.top, mrcHot.right, mrcHot.bottom - 16);
			setTheHotPoints();
		}
	}
	
	@Override
	public Point getLeftBottomBorder() {
		return new Point(mrcHot.left, mrcHot.bottom);
	}
	   
	/**
	 * Sets the corners and edge midpoints of the frame; the rotation point sits 30 px above the
	 * top centre.
	 */
	protected void setTheHotPoints() {
		mHotpoints.mptLT.x = mrcHot.left;
		mHotpoints.mptLT.y = mrcHot.top;
		mHotpoints.mptRB.x = mrcHot.right;
		mHotpoints.mptRB.y = mrcHot.bottom;
		mHotpoints.mptLB.x = mrcHot.left;
		mHotpoints.mptLB.y = mrcHot.bottom;
		mHotpoints.mptRT.x = mrcHot.right;
		mHotpoints.mptRT.y = mrcHot.top;
		
		mHotpoints.mptTC.y = mrcHot.top;
		mHotpoints.mptTC.x = (mrcHot.left + mrcHot.right) / 2.0f;
		mHotpoints.mptLC.x = mrcHot.left;
		mHotpoints.mptLC.y = (mrcHot.top + mrcHot.bottom) / 2.0f;
		mHotpoints.mptRC.x = mrcHot.right;
		mHotpoints.mptRC.y = (mrcHot.top + mrcHot.bottom) / 2.0f;
		mHotpoints.mptBC.y = mrcHot.bottom;
		mHotpoints.mptBC.x = (mrcHot.left + mrcHot.right) / 2.0f;
		
		mHotpoints.mptRotate.x = mHotpoints.mptTC.x;
		mHotpoints.mptRotate.y = mHotpoints.mptTC.y - 30;//起始位置   为了显示全 所以-30
	}
	
	@Override
	public void drawHotShape(Canvas canvas) {
		// When the owner and drawer addresses differ, only a plain frame and the icon are drawn;
		// otherwise the full set of handles is drawn.
		if(mdwOwnerIP != mdwDrawerIp) {
			canvas.drawRect(mrcHot, mpaintOtherHot);
			drawGraphIcon(canvas);
		}
		else {
			canvas.drawRect(mrcHot, mpaintHotFrame);//外框
			canvas.drawLine(mHotpoints.mptTC.x, mHotpoints.mptTC.y, 
					mHotpoints.mptRotate.x, mHotpoints.mptRotate.y, mpaintHotFrame);//绘制旋转竖线
			canvas.drawRect(mHotpoints.mptBC.x - 0.005f, mHotpoints.mptBC.y - 0.005f,
					mHotpoints.mptBC.x + 0.005f, mHotpoints.mptBC.y + 0.005f, mGrayStokePaint);//底中心点
			canvas.drawRect(mHotpoints.mptLB.x - 0.005f, mHotpoints.mptLB.y - 0.005f,
					mHotpoints.mptLB.x + 0.005f, mHotpoints.mptLB.y + 0.005f, mGrayStokePaint);//左下
			canvas.drawRect(mHotpoints.mptLC.x - 0.005f, mHotpoints.mptLC.y - 0.005f,
					mHotpoints.mptLC.x + 0.005f, mHotpoints.mptLC.y + 0.005f, mGrayStokePaint);//左中
			canvas.drawRect(mHotpoints.mptLT.x - 0.005f, mHotpoints.mptLT.y - 0.005f,
					mHotpoints.mptLT.x + 0.005f, mHotpoints.mptLT.y + 0.005f, mGrayStokePaint);//左上
			// The bottom-right handle is drawn in the highlight paint while a stretch is in
			// progress.
			if(ModifyType.MT_RB == mnModifyType) {	//伸缩		
				canvas.drawRect(mHotpoints.mptRB.x - 0.005f, mHotpoints.mptRB.y - 0.005f,
						mHotpoints.mptRB.x + 0.005f, mHotpoints.mptRB.y + 0.005f, mpaintModifyHot);//右下
			}
			else{
				canvas.drawRect(mHotpoints.mptRB.x - 0.005f, mHotpoints.mptRB.y - 0.005f,
						mHotpoints.mptRB.x + 0.005f, mHotpoints.mptRB.y + 0.005f, mpaintHotStretch);//右下
			}
			canvas.drawRect(mHotpoints.mptRC.x - 0.005f, mHotpoints.mptRC.y - 0.005f,
					mHotpoints.mptRC.x + 0.005f, mHotpoints.mptRC.y + 0.005f, mGrayStokePaint);//右中
			canvas.drawRect(mHotpoints.mptRT.x - 0.005f, mHotpoints.mptRT.y - 0.005f,
					mHotpoints.mptRT.x + 0.005f, mHotpoints.mptRT.y + 0.005f, mGrayStokePaint);//右上
			canvas.drawRect(mHotpoints.mptTC.x - 0.005f, mHotpoints.mptTC.y - 0.005f,
					mHotpoints.mptTC.x + 0.005f, mHotpoints.mptTC.y + 0.005f, mGrayStokePaint);//上中
			
			RectF rcf = new RectF(mHotpoints.mptRotate.x - 10, mHotpoints.mptRotate.y - 10,
					mHotpoints.mptRotate.x + 10, mHotpoints.mptRotate.y + 10);
			canvas.drawOval(rcf, mGrayFillPaint);
			Log.d("shareboard", "drawHotShape mrcHot.left = " + mrcHot.left + " mrcHot.top = " + mrcHot.top
					+ " mrcHot.right = " + mrcHot.right + " mrcHot.bottom = " + mrcHot.bottom);
		}		
	}
	
	/**
	 * For a local press, the stretch square is enlarged by 15 px on each side (16 to 46 px), any
	 * other point inside the frame means move, and a miss means no operation. For a non-local
	 * press, the stretch square is not enlarged, moving is only possible from the strip below the
	 * frame, and a miss leaves MT_NONE.
	 */
	@Override
	protected ModifyType decideModifyType(Point pt, boolean bFromSelf) {
		ModifyType nModifyType;
		nModifyType = ModifyType.MT_NONE;
		Rect rcBigStretch = new Rect(mrcStretch.left, mrcStretch.top, mrcStretch.right, mrcStretch.bottom);
		if(bFromSelf){			
			rcBigStretch.top -= 15;
			rcBigStretch.left -= 15;
			rcBigStretch.right += 15;
			rcBigStretch.bottom += 15;
			//伸缩
			if(rcBigStretch.contains(pt.x, pt.y)) {
				nModifyType = ModifyType.MT_RB;
			}
			//移动，可以在编辑框的任意地方操作移动
			else if(mrcHot.contains(pt.x, pt.y)){
				nModifyType = ModifyType.MT_MOVE;
				mptMove.x = mrcMove.centerX();
				mptMove.y = mrcMove.centerY();
			}
			else {
				nModifyType = ModifyType.MT_NO_OPRATION;
			}
		}
		else{
			Rect rcMove = new Rect(mrcMove.left, mrcMove.top, mrcMove.right, mrcMove.bottom);
			//伸缩
			if(rcBigStretch.contains(pt.x, pt.y)) {
				nModifyType = ModifyType.MT_RB;
			}
			//移动
			else if(rcMove.contains(pt.x, pt.y)){
				nModifyType = ModifyType.MT_MOVE;
			}
		}
		return nModifyType;
	}
	
	@Override
	public Point getModifyPoint(){
		Point point = null;
		switch(mnModifyType) {
		case MT_MOVE:
			point = new Point(mrcMove.centerX(), mrcMove.centerY());
			break;
		case MT_RB:
			point = new Point(mrcStretch.centerX(), mrcStretch.centerY());
			break;
		}
		return point;
	}
	
	public PointF getTheFirstPoint()
	{
		PointF point = new PointF(mptArray.get(0).x, mptArray.get(0).y);
		return point;
	}
	
	public Point getTheFormedPoint()
	{
		Point point = new Point((int)mptArray.get(1).x, (int)mptArray.get(1).y);
		return point;
	}
	
	/**
	 * The top-left corner stays fixed, and a resize to a width of 55 or less or a height of 60 or
	 * less is ignored. Points are scaled about the top-left corner: with a frame of
	 * (0,0)-(200,100) dragged to (300,150), fsx = fsy = 1.5, so (200,100) becomes (300,150). The
	 * dependent rectangles and hot points are then rebuilt with the same formulas as setHotData
	 * and setTheHotPoints.
	 */
	@Override
	protected void stretchGraph(Point pt) {
		if(ModifyType.MT_RB == mnModifyType) {
			PointF ptLT = new PointF(mrcHot.left, mrcHot.top);
			PointF ptRB = new PointF(pt.x, pt.y);
			if(ptRB.x - ptLT.x <= 55 || ptRB.y - ptLT.y <= 60){
				return;
			}
			float fsx = Math.abs(ptRB.x - ptLT.x) / mrcHot.width();//编辑框大小
			float fsy = Math.abs(ptRB.y - ptLT.y) / mrcHot.height();
			for (PointF ptf : mptArray) {	//按比例缩放（因为这里是缩放的是形成的点的大小)
				ptf.x = ptLT.x + (ptf.x - ptLT.x) * fsx;
	            ptf.y = ptLT.y + (ptf.y - ptLT.y) * fsy;
			}
			mrcHot.set((int)ptLT.x, (int)ptLT.y, (int)ptRB.x, (int)ptRB.y);
			mrcHot.sort();
			mrcStretch.set(mrcHot.right - 16, mrcHot.bottom - 16, mrcHot.right, mrcHot.bottom);
			mrcMove.set(mrcHot.centerX() - 22, mrcHot.bottom, mrcHot.centerX() + 22, mrcHot.bottom + 24);
			mrcAll.set(mrcHot.left, mrcHot.top, mrcHot.right, mrcMove.bottom);
			mrcText.set(mrcHot.left, mrcHot.top, mrcHot.right, mrcHot.bottom - 16);
			mHotpoints.mptLT.x = mrcHot.left;
			mHotpoints.mptLT.y = mrcHot.top;
			mHotpoints.mptRB.x = mrcHot.right;
			mHotpoints.mptRB.y = mrcHot.bottom;
			mHotpoints.mptLB.x = mrcHot.left;
			mHotpoints.mptLB.y = mrcHot.bottom;
			mHotpoints.mptRT.x = mrcHot.right;
			mHotpoints.mptRT.y = mrcHot.top;
			mHotpoints.mptTC.y = mrcHot.top;
			mHotpoints.mptTC.x = (mrcHot.left + mrcHot.right) / 2.0f;
			mHotpoints.mptLC.x = mrcHot.left;
			mHotpoints.mptLC.y = (mrcHot.top + mrcHot.bottom) / 2.0f;
			mHotpoints.mptRC.x = mrcHot.right;
			mHotpoints.mptRC.y = (mrcHot.top + mrcHot.bottom) / 2.0f;
			mHotpoints.mptBC.y = mrcHot.bottom;
			mHotpoints.mptBC.x = (mrcHot.left + mrcHot.right) / 2.0f;
			mHotpoints.mptRotate.x = mHotpoints.mptTC.x;
			mHotpoints.mptRotate.y = mHotpoints.mptTC.y - 30;
			// The text is rewrapped to the new width; the hint is rewrapped only when the owner
			// and drawer addresses match.
			if(!mstrText.isEmpty()){
				formStringArray(mstrText, mTextPaint);
			}
			else if(mstrHint != null && mdwDrawerIp == mdwOwnerIP){
				formStringArray(mstrHint, mGrayStokePaint);
			}
		}		
	}
	

	@Override
	protected void moveGraph(int offsetx, int offsety) {
		for(PointF ptf : mptArray) {
			ptf.x += offsetx;
			ptf.y += offsety;
		}
		mrcAll.offset(offsetx, offsety);
		mrcText.offset(offsetx, offsety);
		mrcMove.offset(offsetx, offsety);
		mrcStretch.offset(offsetx, offsety);
	}

	@Override
	public void setGraphOffset(int offX, int offY) {
		
	}
	
	/**
	 * Breaks lines at a real newline, at the two-character backslash-n sequence, and where the
	 * measured width reaches the text area's width. Empty text, null text or a zero width leaves
	 * the list empty. A trailing newline adds no empty last line.
	 */
	private void formStringArray(String strText, Paint paint){
		mstrArray.clear();
		int nWidth =  mrcText.width();
		if(strText != null && nWidth > 0){
			int nStart = 0;
		    int nEnd = 0;
		    int nlength = strText.length();
		    char ch;
		    for (int i = 0; i < nlength; i++) {
		    	ch = strText.charAt(i);
		    	nEnd = i + 1;
		    	if(ch == '\n'){
		    		 mstrArray.add(strText.substring(nStart, nEnd - 1));
		    		 nStart = nEnd;
		    	}
		    	//转义的换行符 "\\n"
		    	else if(ch == '\\' && i + 1 < nlength && 'n' == strText.charAt(i + 1)){
		    		i++;
		    		nEnd = i + 1;
		    		// i now indexes the 'n', so ending at i - 1 drops the backslash from the line.
		    		mstrArray.add(strText.substring(nStart, i - 1));
		    		nStart = nEnd;
		    	} 
		    	// 当前字符连同它前面的字符组成的字符串字符的宽度,表示当前nEnd - nStart个个字符的宽
		    	else if(paint.measureText(strText, nStart, nEnd) >= nWidth){
		            // On overflow, the last character is pushed back to the next line unless it is
		            // the only one. With a 100 px width and "abc" measuring 105, the line becomes
		            // "ab" and 'c' is processed again.
		            if(nEnd - nStart > 1){
		                i--;
		                nEnd--;
		            }
		            mstrArray.add(strText.substring(nStart, nEnd));
		            nStart = nEnd;
		        } else if (i == nlength - 1) {
		            mstrArray.add(strText.substring(nStart, nEnd));
		            nStart = nEnd;
		        }
		    }
		}
	}
	
	/**
	 * Grows the frame, text area and overall area by nAddHeight, and moves both handles down by
	 * the same amount.
	 */
	private void adjustHotRect(int nAddHeight){
		mrcText.bottom += nAddHeight;
		mrcHot.bottom += nAddHeight;
		mrcStretch.offset(0, nAddHeight);
		mrcMove.offset(0, nAddHeight);
		mrcAll.bottom += nAddHeight;
	}
	
	public Bitmap getTextImage(){
		return mbitmap;
	}

	/**
	 * Reverses setHotData from an overall area: the frame is that area minus the 24 px move strip,
	 * and the text area is the frame minus 16 px.
	 */
	public void resetHotData(Rect rect){
		mrcAll.set(rect.left, rect.top, rect.right, rect.bottom);
		mrcHot.set(mrcAll.left, mrcAll.top, mrcAll.right, mrcAll.bottom - 24);
		mrcText.set(mrcHot.left, mrcHot.top, mrcHot.right, mrcHot.bottom - 16);
		mrcStretch.set(mrcHot.right - 16, mrcHot.bottom - 16, mrcHot.right, mrcHot.bottom);
		mrcMove.set(mrcHot.centerX() - 22, mrcHot.bottom,mrcHot.centerX() + 22, mrcHot.bottom + 24);
		setTheHotPoints();
	}
	
	/**
	 * Recycles any previous bitmap; marking the box finished makes draw blit the new image.
	 */
	public void setTextImage(Bitmap pImage){
		if(mbitmap != null){
			mbitmap.recycle();
		}
		mbitmap = pImage;
		mbFinish = true;
		mbHalfFinish = true;
	}
	
	/**
	 * The bitmap matches the text area's size, so both dimensions must be positive or createBitmap
	 * throws. With empty text the bitmap stays blank.
	 */
	private void formTextImage(){
		if(mbitmap != null){
			mbitmap.recycle();
		}	
		mbitmap = Bitmap.createBitmap(mrcText.width(), mrcText.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
	    canvas.setBitmap(mbitmap);
	    int nleft;
		Paint paint;
		int nBaseLine;
		if(!mstrText.isEmpty()){
			nleft = 0;
			nBaseLine = -(int)mFontMetrics.ascent;
			paint = mTextPaint;
		}
		else{
			return;
		}
		for(int i = 0; i < mstrArray.size(); i++){
			canvas.drawText(mstrArray.get(i), nleft, nBaseLine, paint);
			nBaseLine += mnTextLineHeight;
			if(nBaseLine >= mbitmap.getHeight()){//超出编辑框 即超出边框开始处就不画了
				break;
			}
		}	
	}
	
	/**
	 * The recovery hooks do nothing for this shape, and finishRecoveryGraph always reports false.
	 */
	@Override
	public void addRecoveryPoint(ArrayList<PointF> PointFList) {
		
	}
	@Override
	public void addRecoveryPoint(Protocol.ANNO_RECOVERY_PACKET packet) {
		
	}

	@Override
	public void getRecoveryPoint(ArrayList<PointF> PointFList) {
		
	}
	
	@Override
	public boolean finishRecoveryGraph(){
		return false;
	}
	@Override
	public int getPointCount(){
		return mnAddPoints;
	}
	@Override
	public void setGraphScale(float scalex, float scaley)
	{

	}
	public Rect getTextAllRect(){
		return new Rect(mrcAll);
	}
	/**
	 * Rewraps to the current width, preferring the text over the hint; unlike stretchGraph, it
	 * does not check the owner address.
	 */
	public void reformStringArray(){
		if(!mstrText.isEmpty()){
			formStringArray(mstrText, mTextPaint);
		}
		else if(mstrHint != null){
			formStringArray(mstrHint, mGrayStokePaint);
		}
	}
}

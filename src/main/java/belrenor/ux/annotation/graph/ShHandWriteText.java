/*
 * Implements a handwritten-text annotation shape. The user first drags out a frame whose aspect
 * ratio matches the canvas. Strokes then arrive from a separate handwriting board, are scaled by
 * the frame's width relative to the canvas, and are painted into a content bitmap behind the
 * frame. Board strokes are kept unscaled in an undo list of PathMSG entries, where a null path
 * marks a move to the next column or line, so undo, reDraw and removeOnePathAndDraw can rebuild
 * the bitmap at any size or zoom by replaying that list. addPoint sends pointer events to
 * formGraphData until the frame exists, and afterwards to moving or corner-resizing it.
 * fStartX..fEndY hold the single writing cell, while mptArray's two corners hold the whole box
 * grown by nMaxOffset columns and nEnter lines; getRecoveryPacket and addRecoveryPoint convert the
 * shape to and from a packet normalized to 0..65535.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import belrenor.common.Common;
import belrenor.libj.SignalSlot;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

public class ShHandWriteText extends ShRectangle {
	/**
	 * Padding in pixels added on every side of the box to form the hot rectangle; corner hit tests
	 * in downInnerOrCorner also measure from the padded corners.
	 */
	private final int FLAT;//内部框大小
    /**
     * Width-to-height ratio of the whole box (columns and lines included), captured on each press
     * so a corner drag keeps it.
     */
    private float fFrameScale;// 灰色框的长宽比，禁止调整大小改变它
    private float fDownX, fDownY;// 当前光标的坐标起始点
    private float fStartX, fStartY;// 以大灰色框图形高亮部分为主，返回值，物理坐标
    private float fEndX, fEndY;// 以大灰色框图形高亮部分为主，返回值，物理坐标
    /**
     * Points of the stroke in progress, in draw coordinates; at pen-up the list is handed to the
     * PathMSG, and the next pen-down starts a fresh one.
     */
    public ArrayList<PointF> mPointFList;
    /**
     * Previous point in draw coordinates, used as the control point of the next quadratic segment.
     */
    private PointF mPointF;
    /**
     * Every stroke and column or line marker in drawing order, in board coordinates; replaying it
     * rebuilds the content bitmap.
     */
    private List<PathMSG> mListPathUndo = new ArrayList<PathMSG>();
    /**
     * Entries taken off by undo; cleared whenever a new stroke finishes, so redo only follows
     * undo.
     */
    private List<PathMSG> mListPathRedo = new ArrayList<PathMSG>();
    /**
     * Emitted once when the frame is formed, carrying the frame's bottom-right corner.
     */
    public SignalSlot.Signal mSigShowHandWriteBoard = new SignalSlot.Signal(Point.class);
    /**
     * Update rectangle returned by the previous getUpdateRect call, used to merge old and new
     * dirty areas.
     */
    private Rect mRect;
    /**
     * Counts resize move events so only every sixth one pays for a full reDraw.
     */
    private int nCount = 0;
    /**
     * Canvas width over height; a frame's height is always its width divided by this.
     */
    private float fScale;// 手写板长宽比
    /**
     * CLEAR-mode paint; drawPaint with it wipes a bitmap to transparent.
     */
    private Paint mPaintClean;
    /**
     * Share of the box width taken by the single cell, recomputed at the start of each drag step.
     */
    private float fWidthScale;// 灰色框宽度和手写板宽度的缩放比
    /**
     * One of NONE, INNER or a corner constant, set on press and reset to NONE on release.
     */
    private int downLocation;// 按下灰色框的点，mhotpoints中的2角点代表的数字
    /**
     * Stroke in progress in content-bitmap coordinates, drawn live and then committed into
     * mbitmap.
     */
    private Path mPathDraw;
    /**
     * Same stroke in raw board coordinates; this copy is stored in the undo list.
     */
    private Path mPathSave;
    private final  int NONE = 0;  //在灰色框外
    private final  int INNER = 1; //在灰色框内
    private final  int TOPLEFT = 2; //在左上角坐标
    private final  int TOPRIGHT = 3; //在右上角坐标
    private final  int DOWNLEFT = 4; //在左下角坐标
    private final  int DOWNRIGHT = 5; //在右下角坐标
    /**
     * Previous raw board point, the control point for mPathSave's quadratic segments.
     */
    private Point mPointFTmp;
    private final int CONERRADIUS = 30; //灰色框四角有多少范围内也被认定为在角上（调整大小）

    /**
     * One column step equals three fifths of the cell width; recomputed with fGlobalfScale.
     */
    private float fOneOffset; //横向换一列应该偏离大灰色框到end的距离
    private int nOffset;  //横向换列的次数
    /**
     * Largest column count reached on any line; it fixes the width of the content bitmap.
     */
    private int nMaxOffset;
    private int nEnter; //换行时的次数
    /**
     * Stroke width as chosen, before scaling; mpaint holds it multiplied by fGlobalfScale.
     */
    private float mfPaintWidth;
    private float fOneEnter; //换一行应该偏离的距离
    /**
     * Set at pen-up so the next draw commits mPathDraw into mbitmap; cleared again by that draw.
     */
    private boolean mbDrawFinish= false;
    /**
     * Scratch bitmap the size of one cell, redrawn with the live stroke on each draw call.
     */
    private Bitmap mBmpTmp;
    private Canvas mCanvasTmp;
    /**
     * Board size equals the canvas size passed in; it anchors fScale, MINWIDTH and the column and
     * line steps.
     */
    private final int MAXWIDTH;
    private final int MAXHEIGHT;
    /**
     * A tenth of the canvas width, e.g. 192 for a canvas 1920 wide.
     */
    private final int MINWIDTH; // 用户画图时图形宽度不能小于最小值
    /**
     * Cell width divided by MAXWIDTH, e.g. 360 / 1920 = 0.1875; every board coordinate and stroke
     * width is multiplied by it.
     */
    private float fGlobalfScale; // 所有笔记的缩放比
    private Paint mRectPaint;
    /**
     * Wraps mbitmap; it must be recreated whenever mbitmap is replaced, or drawing lands in the
     * old bitmap.
     */
    private Canvas mCanvas;
	public ShHandWriteText(Context context, int ncanvasWidth, int ncanvasHeight, SbCanvas surface) {
		super(context, ncanvasWidth, ncanvasHeight, surface);
		mRectPaint = new Paint();
		mRectPaint.setColor(Color.rgb(255, 140, 0));
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeJoin(Paint.Join.ROUND);
		mRectPaint.setStrokeCap(Paint.Cap.ROUND);

		mRectPaint.setStrokeWidth(Common.dip2px(mContext, 2));
		mPathDraw = new Path();
		mPathSave = new Path();
		MAXWIDTH=ncanvasWidth;
		MAXHEIGHT=ncanvasHeight;
		// Cast keeps the division in floating point, e.g. 1920 / 1080 ≈ 1.778.
		fScale = (float) MAXWIDTH / MAXHEIGHT; // 宽高比
		MINWIDTH = MAXWIDTH/10;
		mPaintClean = new Paint();
        mPaintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
       //内部框大小
		FLAT =(int)(surface.mnCanvasWidth * 0.005f+Common.dip2px(mContext, 2)*2);
	}
	@Override//添加手写
	public boolean finishGraph() {
		// Returns false and changes nothing while getPointCount() is zero.
		if (getPointCount() > 0) {
			mbFinish = true;
			mbHalfFinish = true;
			setHotData(FLAT, FLAT);
			// Once mbFinish is set, draw and setHotData subtract the surface offset, so both
			// corners get it added here.
			final float offx = mSurface.mnOffsetX;
			final float offy = mSurface.mnOffsetY;
			mptArray.get(0).offset(offx, offy);// 修改坐标点
			mptArray.get(1).offset(offx, offy);
			return true;
		}
		return false;
	}
	public void addPointFromHandWritingBoard(WBShareCommon.MouseState nMouseState,// 从手写板上加点逻辑
			PointF pt, boolean scale) {
		// Rounds half up for non-negative coordinates, e.g. 10.6 becomes 11.
		Point ptNew = new Point((int) (pt.x + 0.5), (int) (pt.y + 0.5));
		addPointFromHandWritingBoard(nMouseState, ptNew, scale);
	}
	public void addPointFromHandWritingBoard(WBShareCommon.MouseState nMouseState,
			Point pt, boolean scale) {
		// With scale set, board coordinates are multiplied by fGlobalfScale; otherwise they are
		// used unchanged.
		PointF position;
		if(scale) {
			position=getDrawPointF(pt);//按全局的缩放比例转换坐标
		}else {
			position=new PointF(pt.x,pt.y);
		}
		switch (nMouseState) {
			// A pen-down starts new point list and paths, so a later MS_LBTNMOUSE or MS_LBTNUP
			// needs this case to have run first.
			case MS_LBTNDOWN:
				mbDrawFinish=false;
				mPointFList=new ArrayList<PointF>();
				mPathDraw=new Path();
				mPathDraw.moveTo(position.x, position.y);
				mPathSave=new Path();
				mPathSave.moveTo(pt.x,pt.y);
				mPointFList.add(position);
				break;
			// Pen-up closes the stroke with a straight segment and records it in board
			// coordinates, with the stroke width cut to an int; it also clears the redo list.
			case MS_LBTNUP:
				mPointFList.add(position);
				mPathDraw.lineTo(position.x, position.y);
				mPathSave.lineTo(pt.x,pt.y);
				PathMSG mPathTmp =new PathMSG();
				mPathTmp.path=mPathSave;
				mPathTmp.isNewLine=false;
				mPathTmp.color=mpaint.getColor();
				mPathTmp.width=((int) mfPaintWidth);
				mPathTmp.mPointFList=mPointFList;
				mListPathUndo.add(mPathTmp);
				mListPathRedo.clear();
				mbDrawFinish=true;
				break;
			// Smooths the stroke by using the previous point as control and the midpoint as end,
			// e.g. previous (10,10) and new (20,30) give quadTo(10,10,15,20); both paths do this
			// in their own coordinates.
			case MS_LBTNMOUSE:
				mbDrawFinish = false;
				mPointFList.add(position);
				mPathDraw.quadTo(mPointF.x, mPointF.y, (position.x + mPointF.x) / 2,
						(position.y + mPointF.y) / 2);
				mPathSave.quadTo(mPointFTmp.x,mPointFTmp.y,(pt.x+mPointFTmp.x)/2,(pt.y+mPointFTmp.y)/2);
				break;
			default:
				break;
		}
		// Kept for the next segment in both coordinate systems.
		mPointF=position;
		mPointFTmp=pt;
	}

	@Override
	public void addPoint(WBShareCommon.MouseState nMouseState, Point pt, Rect rcClip,
			boolean isDrawSelf) { //添加一个点
		mbSparePoint = false;
		// Unioned before and after handling, so the clip covers where the shape was and where it
		// now is.
		rcClip.union(getUpdateRect());
		if (!mbDataFormed) {
			formGraphData(nMouseState, pt);
		}
		else {//是否是改变大小或者移动

			switch (nMouseState) {
			case MS_LBTNDOWN:
				downLocation = downInnerOrCorner(pt);
				if (downLocation != NONE) {
					fDownX = pt.x;
					fDownY = pt.y;
					// Width over height of the corner box, including columns and lines, so corner
					// drags keep the box's own shape.
					this.fFrameScale = (float) (mptArray.get(1).x - mptArray.get(0).x)
							/ (mptArray.get(1).y - mptArray.get(0).y);
				}
				break;
			case MS_LBTNUP:
				if (downLocation != NONE) {
					doActionUp(pt);
					// A resize releases with a full rebuild at the new stroke width; a plain move
					// keeps the existing bitmap.
					if(downLocation != INNER){//笔记框大小变化后bitmap需要重绘，文本的大小是bitmap的大小
						setDrawPaintWidth(mfPaintWidth);
						reDraw();
					}
				}
				downLocation = NONE;
				break;
			case MS_LBTNMOUSE:
				if (downLocation != NONE) {
					doActionMove(pt);
					if(downLocation != INNER) {
						nCount++;
						// Full rebuilds are costly, so five in six moves only stretch the current
						// bitmap through zoom().
						if(nCount%6==0){//每调整6次笔记框大小对其重绘，其余时候直接缩放bitmap
							setDrawPaintWidth(mfPaintWidth);
							reDraw();
						}else {
							zoom();
						}
					}
				}
				break;
			default:
				break;
			}

		}
		// Second union adds the area after the change to the area from before it.
		rcClip.union(getUpdateRect());
	}
	@Override
	protected void formGraphData(WBShareCommon.MouseState nMouseState, Point pt) { //形成灰色框
		switch (nMouseState) {
		// Collapses both corners onto the press point and records it as the fixed anchor for the
		// drag.
		case MS_LBTNDOWN:
			mptArray.get(0).x = pt.x;
			mptArray.get(0).y = pt.y;
			mptArray.get(1).x = pt.x;
			mptArray.get(1).y = pt.y;
			fStartX = pt.x;// 以灰色区域的按下点为起始点
			fStartY = pt.y;// 以灰色区域的按下点为起始点
			fEndX = pt.x;
			fEndY = pt.y;
			fDownX = pt.x;// 记录按下点
			fDownY = pt.y;
			mnAddPoints = 1;
			break;
		case MS_LBTNUP:
			// Ignored unless a press started the frame, i.e. mnAddPoints was set.
			if (mnAddPoints > 0) {
				mbHalfFinish = true;
				mbDataFormed = true;
				fStartX = fDownX;
				fStartY = fDownY;
				mptArray.get(0).x = fStartX;
				mptArray.get(0).y = fStartY;
				fEndX = pt.x;
				// Height follows from width, e.g. start (100,100) and end x 460 give width 360 and
				// height 360 / 1.778 ≈ 202.5.
				fEndY = (float) (fStartY + (fEndX - fStartX) / fScale);
					mptArray.get(1).x = fEndX;
					mptArray.get(1).y = fEndY;
					// 正向拖拽
					if ((fEndX < fStartX) || (fEndY < fStartY)) {
						fEndX = fStartX;
						fStartX = mptArray.get(1).x;
						mptArray.get(0).x = fStartX;
						mptArray.get(1).x = fEndX;
						fEndY = fStartY;
						fStartY = mptArray.get(1).y;
						mptArray.get(0).y = fStartY;
						mptArray.get(1).y = fEndY;
					}
				// Forces at least MINWIDTH, e.g. 192 wide and 108 high on a 1920×1080 canvas.
				if (fEndX - fStartX < MINWIDTH) {// 如果图形宽度太小
					// 强制最小宽度
					fEndX = (float) (fStartX + MINWIDTH);
					fEndY = (float) (fStartY + MINWIDTH / fScale);
					mptArray.get(1).x = fEndX;
					mptArray.get(1).y = fEndY;
				}

				setHotData(FLAT, FLAT);
				// Both bitmaps start at the cell size; mbitmap grows later as columns and lines
				// are added.
				mBmpTmp = Bitmap.createBitmap((int) (fEndX - fStartX), (int) (fEndY - fStartY),
						Bitmap.Config.ARGB_8888);//逻辑bitmap
				mCanvasTmp = new Canvas(mBmpTmp);
				mnAddPoints = 2;
				// With a 360-wide cell on a 1920 canvas: scale 0.1875, column step 1920 × 0.1875 ×
				// 0.6 = 216, line step 1080 × 0.1875 = 202.5.
				fGlobalfScale = (float) (fEndX - fStartX) / (float) MAXWIDTH;
				fOneOffset = (float) (MAXWIDTH * fGlobalfScale) * (float) 3.0 / (float) 5.0;
				fOneEnter = (float) (MAXHEIGHT * fGlobalfScale);
				mbitmap = Bitmap.createBitmap((int) (fEndX - fStartX), (int) (fEndY - fStartY),
						Bitmap.Config.ARGB_8888);//实际绘制bitmap
				mCanvas=new Canvas(mbitmap);

                // The board is only requested by the user drawing their own shape, and only when
                // the frame exceeds 4px in either direction.
                if ((fEndX - fStartX > 4 || fEndY  - fStartY > 4)&& mdwOwnerIP==mdwDrawerIp)
                {
                    mSigShowHandWriteBoard.emit(new Point((int) fEndX, (int) fEndY));// 提前启动手写板
                }
                // Stroke width depends on fGlobalfScale, so it is reapplied now that the scale is
                // known.
                setDrawPaintWidth(mfPaintWidth);

            }
			break;
		case MS_LBTNMOUSE:
			// Live rubber-band update while dragging; unlike pen-up it allows any size and creates
			// no bitmaps.
			if (mnAddPoints > 0) {
				fStartX = fDownX;
				fStartY = fDownY;
				mptArray.get(0).x = fStartX;
				mptArray.get(0).y = fStartY;
				fEndX = pt.x;
				fEndY = fStartY + (fEndX - fStartX) / fScale;
				mptArray.get(1).x = fEndX;
				mptArray.get(1).y = fEndY;
				// 正向拖拽
				if (fEndX < fStartX) {
					fEndX = fStartX;
					fStartX = mptArray.get(1).x;
					mptArray.get(0).x = fStartX;
					mptArray.get(1).x = fEndX;
				}
				if (fEndY < fStartY) {
					fEndY = fStartY;
					fStartY = mptArray.get(1).y;
					mptArray.get(0).y = fStartY;
					mptArray.get(1).y = fEndY;
				}
				// Kept in step with the rubber-band width so the values are ready when the pen
				// lifts.
				fGlobalfScale = (float) (fEndX - fStartX) / (float) MAXWIDTH;
				fOneOffset = (float) (MAXWIDTH * fGlobalfScale) * (float) 3.0 / (float) 5.0;
				fOneEnter = (float) (MAXHEIGHT * fGlobalfScale);
				mnAddPoints = 2;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void draw(Canvas canvas, Rect rcClip) {

        // Nothing is drawn until a frame has been started.
        if (mnAddPoints > 0) {
            if (!mbFinish) { // 未完成，画热点
				drawHotShape(canvas);
			}
            if (mbitmap != null) { //每次都按照图片去画，只是标识灰色框
                // Ratio of current zoom to base zoom; applied only after finishGraph, before which
                // coordinates are used as is.
                float scale = mSurface.mfScale / mfBaseScale / 1.0f;
                float offx = mSurface.mnOffsetX / 1f;// 全漫游逻辑
                float offy = mSurface.mnOffsetY / 1f;
                if (!mbFinish) {// 未完成时不做缩放和偏移
					scale = 1f;
					offx = 0;
					offy = 0;
				}
                // 转坐标
			Rect rcDst = new Rect((int) (mptArray.get(0).x * scale - offx),
					(int) (mptArray.get(0).y * scale - offy), (int) (mptArray.get(1).x
					* scale - offx), (int) (mptArray.get(1).y * scale
					- offy));
			Rect rcSrc = new Rect(0, 0, mbitmap.getWidth(), mbitmap.getHeight());
			rcDst.sort();
			rcSrc.sort();
                if (mbFinish) {//完成绘制
					canvas.drawBitmap(mbitmap, rcSrc, rcDst,
							mpaint);
                }
                else {
                   // While a stroke is in progress it goes to a scratch bitmap redrawn each frame,
                   // so mbitmap stays untouched until pen-up.
                   if(!mbDrawFinish)//当一笔没画完，在用最简单的方法绘制该线条
                    {
                        canvas.drawBitmap(mbitmap, rcSrc, rcDst,
                                mpaint);
                        if(mPathDraw!=null) {
                            // Wipes the previous frame's live stroke before redrawing it.
                            mCanvasTmp.drawPaint(mPaintClean);//清除原来tmpcanvas
                            Path pause = new Path(mPathDraw);
                            // mPathDraw is in content-bitmap coordinates, so it is shifted back by
                            // the current cell's column and line offset to fit the cell-sized
                            // scratch bitmap, which is then placed over that cell.
                            pause.offset(0 - nOffset * fOneOffset, 0 - nEnter * fOneEnter);
                            mCanvasTmp.drawPath(pause, mpaint);
                            Rect Dst = new Rect((int) ((fStartX + nOffset * fOneOffset) * scale
                                    - offx), (int) ((fStartY + nEnter * fOneEnter) * scale-offy),
                                    (int) ((fEndX + nOffset * fOneOffset) * scale - offx),
                                    (int) ((fEndY + nEnter * fOneEnter) * scale - offy));
                            Rect Src = new Rect(0, 0, mBmpTmp.getWidth(), mBmpTmp.getHeight());
                            Dst.sort();
                            Src.sort();
                            canvas.drawBitmap(mBmpTmp, Src, Dst,
                                   mpaintDrawBitmap);
                        }
                    }
                   else {
                       // Commits the finished stroke permanently into the content bitmap.
                       mCanvas.drawPath(mPathDraw,mpaint);
                       // If the view is zoomed, mbitmap is rebuilt from the undo list at the
                       // current zoom.
                       if(mSurface.mfScale != mfBaseScale)
                       {
                          reDraw();
                       }
                       canvas.drawBitmap(mbitmap, rcSrc, rcDst,
                               mpaint);
                       // Resetting here makes the commit happen once; later draws with a null
                       // mPathDraw only blit mbitmap.
                       mbDrawFinish = false;
                       mPathDraw = null;
                   }
                }
            }
        }
    }

	// 按基准缩放比把mbitmap画到canvas上
	public void draw2Base(Canvas canvas, Rect rcClip) {
		if (mbitmap != null) {
			// Maps corners back to base coordinates, ignoring the current zoom and pan, e.g. for a
			// base-scale export.
			float scale = 1.0f / mfBaseScale / 1.0f;
			float startx = mptArray.get(0).x * scale;
			float starty = mptArray.get(0).y * scale;
			float endx = mptArray.get(1).x * scale;
			float endy = mptArray.get(1).y * scale;
			Rect src = new Rect(0, 0, mbitmap.getWidth(), mbitmap.getHeight());
			Rect dst = new Rect((int) startx, (int) starty, (int) endx, (int) endy);
			canvas.drawBitmap(mbitmap, src, dst, mpaintDrawBitmap);
		}
	}

    public  int getBitmapWidth(){//因为mbitmap是私有的,所以调用函数获得图片的宽度
       return  mbitmap.getWidth();
    }
    public int getBitmapHeight(){
       return  mbitmap.getHeight();
    }
    public boolean isNextOffset(){//得到手写板的起始点到下一个单词的起始点的偏差是否超过屏幕范围
        // True while the cell width plus the current column shift is still less than the surface
        // width.
        if((fEndX-fStartX)+nOffset * fOneOffset<mSurface.mnCanvasWidth)
            return true;
        else
            return false;
    }
    public boolean isNextLine(){//判断换行后的下一个单词开始点是否超出屏幕范围
    	// True while the cell height plus the current line shift is below mSurface.mnCanvasWidth.
    	if((fEndY-fStartY)+nEnter * fOneEnter<mSurface.mnCanvasWidth)
    		return true;
    	else return false;
    }
	/**
	 * Left empty; the box is stretched through addPoint and doActionMove instead.
	 */
	@Override
	protected void calcStretchPoint(Point ptLT, Point ptRB, Point ptRT,
			PointF ptLineLeft, GhCommom.ModifyType nModifyType) {//保留
	}
	@Override
	protected void stretchGraph(Point ptLT, Point ptRB, PointF ptLineLeft) {
	}

	public int getListSize(){
		return mListPathUndo.size();
	}
	/**
	 * Drops the last undo entry for good (it is not put on the redo list), then rebuilds mbitmap
	 * from scratch and draws the result onto the given canvas.
	 */
	public  void  removeOnePathAndDraw(Canvas canvas, Paint paint){
		if (mListPathUndo.size()>0)
		{
			mListPathUndo.remove(mListPathUndo.size()-1);
		}
		Paint paintClean = new Paint();
        paintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mCanvas.drawPaint(paintClean);//清除原来canvas
		//重新画
		mbitmap = Bitmap.createBitmap((int) (fEndX - fStartX), (int) (fEndY - fStartY),
				Bitmap.Config.ARGB_8888);
		mCanvas=new Canvas(mbitmap);
		// Column and line counters restart at zero because replaying the markers counts them up
		// again.
		nEnter=0;
		nOffset=0;
		nMaxOffset=0;
		setHotData(FLAT,FLAT);
		// Markers grow the bitmap through DrawNewLineOrOffset; strokes are scaled from board to
		// draw coordinates, width included.
		for(int i=0;i<mListPathUndo.size();i++){
			PathMSG pathTmp =mListPathUndo.get(i);
			if(pathTmp.path==null)
			{
				DrawNewLineOrOffset(pathTmp.isNewLine);
			}
			else {
				Matrix m =new Matrix();//实现缩放效果
				m.postScale(fGlobalfScale,fGlobalfScale);
				Path path=new Path();
				pathTmp.path.transform(m,path);
				Paint p=new Paint();
				p.setStrokeWidth((pathTmp.width)*fGlobalfScale);
				p.setColor(pathTmp.color);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeJoin(Paint.Join.ROUND);
				p.setStrokeCap(Paint.Cap.ROUND);
				mCanvas.drawPath(path, p);
			}
		}
		draw(canvas,getUpdateRect());
	}
	public float getfEndY()
	{
		return fEndY;
	}
	private void doActionUp(Point pt) {//调节框抬起事件
		// Applies the final pointer position first so the frame and scales are up to date before
		// any bitmap is rebuilt.
		doActionMove(pt);
		// Only a resize (a corner grabbed) replaces the bitmaps. The content bitmap covers the
		// frame plus every column and row, and the scratch bitmap covers the frame only.
		if (downLocation != INNER && downLocation != NONE)
		{//调整了大小,换bitmap
		mbitmap = Bitmap.createBitmap((int)(fEndX - fStartX+ nMaxOffset * fOneOffset), (int)(fEndY - fStartY + nEnter * fOneEnter),
				Bitmap.Config.ARGB_8888);
		mCanvas=new Canvas(mbitmap);
        mBmpTmp=Bitmap.createBitmap((int)(fEndX-fStartX),(int)(fEndY-fStartY), Bitmap.Config.ARGB_8888);
        mCanvasTmp=new Canvas(mBmpTmp);
		}
	}
	@Override
	protected void moveGraph(int offsetx, int offsety) {//笔记框位置的移动，不用管bitmap
		// Both corners and the cell move together; bitmap content needs no change for a pure
		// translation.
		for (PointF ptf : mptArray) {
			ptf.x += offsetx;
			ptf.y += offsety;
		}
		fStartX += offsetx;
		fStartY += offsety;
		fEndX += offsetx;
		fEndY += offsety;
	}
    public float getFEndY()
    {
		return fEndY;
    }

	/**
	 * A column step increments nOffset and raises nMaxOffset if needed; a new line increments
	 * nEnter and resets nOffset, so nMaxOffset keeps the widest line.
	 */
	public void DrawNewLineOrOffset(boolean isNewLine){ //换行或换列，并按新的行列数扩大bitmap
        if(!isNewLine)
        {
            nOffset++;
            if(nMaxOffset<nOffset)
            {
                nMaxOffset=nOffset;
            }
        }else{
            nEnter++;
            nOffset=0;
        }
		// E.g. a 360×202.5 cell with step 216 after two column markers gives a 792×202 bitmap; old
		// content is copied at the origin.
		Bitmap temp  = Bitmap.createBitmap((int)(fEndX - fStartX + nMaxOffset * fOneOffset), (int)(fEndY - fStartY + nEnter * fOneEnter),
				Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(temp);
		c.drawBitmap(mbitmap,0,0,mpaint);
		Paint paintClean = new Paint();
        paintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The old canvas is cleared before being dropped; the new canvas wraps the enlarged
		// bitmap.
		mCanvas.drawPaint(paintClean);
		mbitmap=temp;
		mCanvas=new Canvas(mbitmap);
		// The box's far corner grows to cover every column and line, keeping hot area, hit tests
		// and draw in step with the bitmap.
		mptArray.get(1).x = fEndX + nMaxOffset * fOneOffset;
		mptArray.get(1).y = fEndY + nEnter * fOneEnter;
		setHotData(FLAT, FLAT);
	}

	@Override
	protected void setHotData(int nflatx, int nflaty) {
		int nSize = mptArray.size();
		if (nSize > 0) {
			// Same view transform as draw: zoom and pan apply only once finished.
			float scale = mSurface.mfScale / mfBaseScale / 1f;
			float offx = mSurface.mnOffsetX / 1f;
			float offy = mSurface.mnOffsetY / 1f;
			if (!mbFinish) {
				scale = 1f;
				offx = 0;
				offy = 0;
			}
			mrcHot.left = (int) (mptArray.get(0).x * scale - offx);
			mrcHot.top = (int) (mptArray.get(0).y * scale - offy);
			mrcHot.right = (int) (mptArray.get(1).x * scale - offx);
			mrcHot.bottom = (int) (mptArray.get(1).y * scale - offy);

			// Pads every side by the given amounts, so the hot rectangle sits just outside the
			// box.
			mrcHot.left -= nflatx;
			mrcHot.right += nflatx;
			mrcHot.top -= nflaty;
			mrcHot.bottom += nflaty;

			mptCenter.x = (mrcHot.left + mrcHot.right) / 2f;
			mptCenter.y = (mrcHot.top + mrcHot.bottom) / 2f;

			mHotpoints.mptLT.x = mrcHot.left;// 左上
			mHotpoints.mptLT.y = mrcHot.top;

			mHotpoints.mptRB.x = mrcHot.right;// 右下
			mHotpoints.mptRB.y = mrcHot.bottom;

			mHotpoints.mptLB.x = mrcHot.left;// 左下
			mHotpoints.mptLB.y = mrcHot.bottom;

			mHotpoints.mptRT.x = mrcHot.right;// 右上
			mHotpoints.mptRT.y = mrcHot.top;

			mHotpoints.mptTC.x = mptCenter.x;// 上中
			mHotpoints.mptTC.y = mrcHot.top;

			mHotpoints.mptLC.x = mrcHot.left;// 左中
			mHotpoints.mptLC.y = mptCenter.y;

			mHotpoints.mptRC.x = mrcHot.right;// 右中
			mHotpoints.mptRC.y = mptCenter.y;

			mHotpoints.mptBC.x = mptCenter.x;// 下中
			mHotpoints.mptBC.y = mrcHot.bottom;

			mHotpoints.mptRotate.x = mptCenter.x;// 旋转点
			// Rotate handle sits 30px above the padded top edge.
			mHotpoints.mptRotate.y = mrcHot.top - 30;
		}
	}
	/**
	 * Appends a stroke or marker without clearing the redo list and draws it straight into
	 * mbitmap, then repaints the given canvas.
	 */
	public void addOnePathAndDraw(PathMSG pathMessage,Canvas canvas){
		mListPathUndo.add(pathMessage);
		if(pathMessage.path==null)
		{
			DrawNewLineOrOffset(pathMessage.isNewLine);
		}
		else {
			Matrix m =new Matrix();//实现缩放效果
			m.postScale(fGlobalfScale,fGlobalfScale);
			Path path=new Path();
			pathMessage.path.transform(m,path);
			Paint p=new Paint();
			// Stroke width is stored unscaled, e.g. 6 × 0.1875 gives 1.125 on the bitmap.
			p.setStrokeWidth((pathMessage.width)*fGlobalfScale);
			p.setColor(pathMessage.color);
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			mCanvas.drawPath(path, p);
		}
		draw(canvas,getUpdateRect());
	}
	/**
	 * Same as addOnePathAndDraw but without repainting any canvas.
	 */
	public void addOnePath(PathMSG pathMessage){
		mListPathUndo.add(pathMessage);
		if(pathMessage.path==null)
		{
			DrawNewLineOrOffset(pathMessage.isNewLine);
		}
		else {
			Matrix m =new Matrix();//实现缩放效果
			m.postScale(fGlobalfScale,fGlobalfScale);
			Path path=new Path();
			pathMessage.path.transform(m,path);
			Paint p=new Paint();
			p.setStrokeWidth((pathMessage.width)*fGlobalfScale);
			p.setColor(pathMessage.color);
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			mCanvas.drawPath(path, p);
		}
	}

	public void reDraw()
	{//重画灰色框的大小canvas图片,利用list重新画短路径
		// Skips the rebuild when the cell is 1px or less in either direction or there are no
		// entries, leaving mbitmap as it is.
		if((int)(fEndX - fStartX)>1&&(int)(fEndY - fStartY)>1&&mListPathUndo!=null&&mListPathUndo.size()>0) {//创建宽度大于1的图片
			// Builds the bitmap at the current zoom rather than the base size, so draw can blit it
			// without stretching.
			float scale = mSurface.mfScale / mfBaseScale / 1f;
			Bitmap bitmap = Bitmap.createBitmap((int) ((fEndX - fStartX) * scale), (int) ((fEndY - fStartY) * scale),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Local counters shadow the fields, so replaying the markers here leaves the shape's
			// column and line state untouched.
			int nEnter = 0;
			int nOffset = 0;//得到图片的大小
			int nMaxOffset = 0;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			for (int i = 0; i < mListPathUndo.size(); i++) {
				PathMSG pathTmp = mListPathUndo.get(i);
				if (pathTmp.path == null) {
					if (!pathTmp.isNewLine) {
						nOffset++;
						if (nMaxOffset < nOffset) {
							nMaxOffset = nOffset;
						}
					} else {
						nEnter++;
						nOffset = 0;
					}
					// Each marker allocates a larger bitmap, copies the old one into it and
					// recycles the old one.
					Bitmap temp = bitmap;
					bitmap = Bitmap.createBitmap((int) ((fEndX - fStartX + nMaxOffset * fOneOffset)*scale),
							(int) ((fEndY - fStartY + nEnter * fOneEnter)*scale),
							Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
					canvas.drawBitmap(temp, 0f, 0f, p);
					temp.recycle();
				} else {
					Matrix m = new Matrix();//实现缩放效果,将逻辑上的大灰框内的图片重新画到短路线bitmap上去
					// Board coordinates scale by fGlobalfScale into draw coordinates, then by the
					// zoom ratio into this bitmap.
					m.postScale(fGlobalfScale*scale, fGlobalfScale*scale);
					Path path = new Path();
					pathTmp.path.transform(m, path);
					p.setStrokeWidth((pathTmp.width) * fGlobalfScale*scale);
					p.setColor(pathTmp.color);
					canvas.drawPath(path, p);
				}
			}
			mbitmap = bitmap;
			mCanvas = new Canvas(mbitmap);

		}
	}
	public void undo(){
		// Moves the last entry to the redo list; the rebuild below runs even when the list was
		// already empty.
		if(mListPathUndo!=null&&mListPathUndo.size()>0) {
			PathMSG dele = mListPathUndo.remove(mListPathUndo.size() - 1);
			mListPathRedo.add(dele);
		}
			if (mListPathUndo != null) {
				//重新画之前，还要先清除canvas
				Paint paintClean = new Paint();
			    paintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mCanvas.drawPaint(paintClean);
				// Restarts at cell size; markers replayed below grow it back.
				mbitmap = Bitmap.createBitmap((int) (fEndX - fStartX), (int) (fEndY - fStartY),
						Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mbitmap);
				nEnter = 0;
				nOffset = 0;
				nMaxOffset = 0;
				setHotData(FLAT, FLAT);
				for (int i = 0; i < mListPathUndo.size(); i++) {
					PathMSG pathTmp = mListPathUndo.get(i);
					if (pathTmp.path == null) {
						DrawNewLineOrOffset(pathTmp.isNewLine);
					} else {
						Matrix m = new Matrix();//实现缩放效果
						m.postScale(fGlobalfScale, fGlobalfScale);
						Path path = new Path();
						pathTmp.path.transform(m, path);
						Paint p = new Paint();
						p.setStrokeWidth((pathTmp.width) * fGlobalfScale);
						p.setColor(pathTmp.color);
						p.setAntiAlias(true);
						p.setStyle(Paint.Style.STROKE);
						p.setStrokeJoin(Paint.Join.ROUND);
						p.setStrokeCap(Paint.Cap.ROUND);
						mCanvas.drawPath(path, p);
					}
					// Far corner and hot data are updated after each entry so they end at the box
					// the replayed markers describe.
					mptArray.get(1).x = fEndX + nMaxOffset * fOneOffset;
					mptArray.get(1).y = fEndY + nEnter * fOneEnter;
					setHotData(FLAT, FLAT);
				}
			}
	}
	private void zoom(){//改变大小,直接对原图片放大缩小
        // Rescales the existing pixels to the logical box size, e.g. a 792-wide bitmap for an
        // 880-wide box gets factor 880 / 792 ≈ 1.11; does nothing when there are no entries.
        if(mListPathUndo!=null&&mListPathUndo.size()>0) {
            Matrix matrix = new Matrix();
            matrix.postScale((fEndX-fStartX+nMaxOffset* fOneOffset)/mbitmap.getWidth(),(fEndY-fStartY+nEnter* fOneEnter)/mbitmap.getHeight());//长和宽放大缩小的比例
            Bitmap resizeBmp = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),
                    mbitmap.getHeight(), matrix, true);
            mbitmap = resizeBmp;
            mCanvas=new Canvas(mbitmap);
            setHotData(FLAT,FLAT);
        }
	}

	private int downInnerOrCorner(Point pt) {//判断按下点在哪个角或框内
		// Each test measures from the padded corner, e.g. corner x 100 with FLAT 10 is at 90 and
		// accepts x in (60, 120), and the same on y. Corners are checked in the order top-left,
		// top-right, bottom-left, bottom-right before the strict interior test.
		if (Math.abs(pt.x - mptArray.get(0).x+FLAT) < CONERRADIUS && Math.abs(pt.y - mptArray.get(0).y+FLAT) < CONERRADIUS// 左上角
		) {
			return TOPLEFT;
		} else if (Math.abs(pt.x - mptArray.get(1).x-FLAT) < CONERRADIUS
				&& Math.abs(pt.y - mptArray.get(0).y+FLAT) < CONERRADIUS// 右上角
		) {
			return TOPRIGHT;
		} else if (Math.abs(pt.x - mptArray.get(0).x+FLAT) < CONERRADIUS && Math.abs(pt.y - mptArray.get(1).y-FLAT) < CONERRADIUS// 左下角
		) {
			return DOWNLEFT;
		} else if (Math.abs(pt.x - mptArray.get(1).x-FLAT) < CONERRADIUS
				&& Math.abs(pt.y - mptArray.get(1).y-FLAT) < CONERRADIUS// 右下角
		) {
			return DOWNRIGHT;
		} else if (pt.x>mptArray.get(0).x&&pt.y>mptArray.get(0).y&&pt.x< mptArray.get(1).x && pt.y < mptArray.get(1).y) {
			return INNER;
		}
		return NONE;
	}

	private void doActionMove(Point pt) {//拖拽调整大小

		// Captured before any corner moves, so the cell keeps the same share of the box after the
		// drag.
		fWidthScale = (float) (fEndX - fStartX)
				/ (float) (mptArray.get(1).x - mptArray.get(0).x);// 灰色框的缩放比
		switch (downLocation) {
		case INNER:
			// A move shifts cell and corners by the delta since the last event.
			fStartX += pt.x - fDownX;
			fStartY += pt.y - fDownY;
			fEndX += pt.x - fDownX;
			fEndY += pt.y - fDownY;
			mptArray.get(0).x += pt.x - fDownX;
			mptArray.get(0).y += pt.y - fDownY;
			mptArray.get(1).x += pt.x - fDownX;
			mptArray.get(1).y += pt.y - fDownY;
			break;
		case TOPLEFT:
			// The dragged corner follows x; y comes from fFrameScale so the opposite corner stays
			// fixed and the box keeps its shape.
			mptArray.get(0).x += pt.x - fDownX;
			mptArray.get(0).y = (float) (mptArray.get(1).y - (mptArray.get(1).x - mptArray.get(0).x)
					/ fFrameScale);
			// The box may not shrink below MINWIDTH plus the width of every column in use.
			if ((mptArray.get(1).x - mptArray.get(0).x) < MINWIDTH + nMaxOffset* fOneOffset) {// 如果图形宽度太小
				// 强制最小宽度
				mptArray.get(0).x = mptArray.get(1).x - MINWIDTH - nMaxOffset * fOneOffset;
				mptArray.get(0).y = (float) (mptArray.get(1).y - (mptArray.get(1).x - mptArray.get(0).x)
						/ fFrameScale);
			}
			break;
		case TOPRIGHT:
			mptArray.get(1).x += pt.x - fDownX;
			mptArray.get(0).y = (float) (mptArray.get(1).y - (mptArray.get(1).x - mptArray.get(0).x)
					/ fFrameScale);
			if ((mptArray.get(1).x - mptArray.get(0).x) <  MINWIDTH + nMaxOffset * fOneOffset) {// 如果图形宽度太小
				// 强制最小宽度
				mptArray.get(1).x = mptArray.get(0).x +  MINWIDTH + nMaxOffset * fOneOffset;
				mptArray.get(0).y = (float) (mptArray.get(1).y - (mptArray.get(1).x - mptArray.get(0).x)
						/ fFrameScale);
			}
			break;
		case DOWNLEFT:
			mptArray.get(0).x += pt.x - fDownX;
			mptArray.get(1).y = (float) (mptArray.get(0).y + (mptArray.get(1).x - mptArray.get(0).x)
					/ fFrameScale);
			if ((mptArray.get(1).x - mptArray.get(0).x) < MINWIDTH + nMaxOffset * fOneOffset) {// 如果图形宽度太小
				// 强制最小宽度
				mptArray.get(0).x = mptArray.get(1).x - MINWIDTH - nMaxOffset * fOneOffset;
				mptArray.get(1).y = (float) (mptArray.get(0).y + (mptArray.get(1).x - mptArray.get(0).x)
						/ fFrameScale);
			}
			break;
		case DOWNRIGHT:
			mptArray.get(1).x += pt.x - fDownX;
			mptArray.get(1).y = (float) (mptArray.get(0).y + (mptArray.get(1).x - mptArray.get(0).x)
					/ fFrameScale);
			if ((mptArray.get(1).x - mptArray.get(0).x) < MINWIDTH + nMaxOffset * fOneOffset) {// 如果图形宽度太小
				// 强制最小宽度
				mptArray.get(1).x = mptArray.get(0).x + MINWIDTH + nMaxOffset * fOneOffset;
				mptArray.get(1).y = (float) (mptArray.get(0).y + (mptArray.get(1).x - mptArray.get(0).x)
						/ fFrameScale);
			}
		default:
			break;
		}
			// fDown is advanced so the next event applies only its own delta.
			fDownX = pt.x;
			fDownY = pt.y;
			fStartX = mptArray.get(0).x;
			fStartY = mptArray.get(0).y;
			// E.g. box 792 wide with cell 360 gives share ≈ 0.4545; dragging out to 880 makes the
			// cell 400, scale 400 / 1920 ≈ 0.2083 and column step 240, and 400 + 2 × 240 = 880.
			fEndX = (mptArray.get(1).x - mptArray.get(0).x) * fWidthScale + fStartX;
			fEndY = fStartY
					+ (float) ((fEndX - fStartX) / (float) fScale);
			fGlobalfScale=(float)(fEndX-fStartX)/(float)MAXWIDTH;
			fOneOffset = (float)(MAXWIDTH*fGlobalfScale*3.0f/5.0f);
			fOneEnter = (float)(MAXHEIGHT*fGlobalfScale);
			setHotData(FLAT,FLAT);
	}
	private PointF getDrawPointF(Point pt) {//按全局缩放比把手写板坐标转换为绘制坐标
		// Board coordinates times fGlobalfScale, e.g. (1000, 500) at 0.1875 gives (187.5, 93.75).
		PointF pf=new PointF(0,0);
		pf.x=(float)(pt.x*fGlobalfScale);
		pf.y=(float)(pt.y*fGlobalfScale);
		return pf;
	}
	@Override
	public void drawHotShape(Canvas canvas) {//关于调整笔记框的绘制
		float scale = mSurface.mfScale / mfBaseScale / 1f;
		float offx = mSurface.mnOffsetX / 1f;// 漫游逻辑
		float offy = mSurface.mnOffsetY / 1f;
		if (!mbFinish) {
			scale = 1f;
			offx = 0;
			offy = 0;
		}
		// Users viewing someone else's shape see only the hot area and the current cell outline,
		// without corner handles.
		if (mdwOwnerIP != mdwDrawerIp) {
			canvas.drawRect(mrcHot, mpaintOtherHot);// 绘制图形热点区域
			RectF rcTangle = new RectF(
					(float) ((fStartX + nOffset * fOneOffset) * scale - offx),
					(float) ((fStartY + nEnter * fOneEnter) * scale - offy),
					(float) ((fEndX + nOffset * fOneOffset) * scale - offx),
					(float) ((fEndY + nEnter * fOneEnter) * scale - offy));
			rcTangle.sort();
			canvas.drawRect(rcTangle, mRectPaint);// 绘制热点矩形
		} else {
			canvas.drawRect(mrcHot, mpaintHotFrame);
			// Handle half-size is half a percent of the surface width; the grabbed corner uses
			// mpaintModifyHot and the others mpaintHotStretch.
			int nflatx =  (int) (mSurface.mnCanvasWidth * 0.005f);
			 if(DOWNLEFT == downLocation){
				canvas.drawRect((mHotpoints.mptLB.x * scale - offx)-nflatx,
						mHotpoints.mptLB.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptLB.x * scale - offx),nflatx+ (mHotpoints.mptLB.y * scale - offy),
						mpaintModifyHot);
			 }else{
				canvas.drawRect((mHotpoints.mptLB.x * scale - offx)-nflatx,
						mHotpoints.mptLB.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptLB.x * scale - offx),nflatx+ (mHotpoints.mptLB.y * scale - offy),
						mpaintHotStretch);
			 }

			if(TOPLEFT == downLocation){
				canvas.drawRect((mHotpoints.mptLT.x * scale - offx)-nflatx,
						mHotpoints.mptLT.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptLT.x * scale - offx), nflatx+ (mHotpoints.mptLT.y * scale - offy),
						mpaintModifyHot);
			 }else{
				canvas.drawRect((mHotpoints.mptLT.x * scale - offx)-nflatx,
						mHotpoints.mptLT.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptLT.x * scale - offx), nflatx+ (mHotpoints.mptLT.y * scale - offy),
						mpaintHotStretch);
			 }
			if(DOWNRIGHT == downLocation){
				canvas.drawRect((mHotpoints.mptRB.x * scale - offx)-nflatx,
						mHotpoints.mptRB.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptRB.x * scale - offx),nflatx+ (mHotpoints.mptRB.y * scale - offy),
						mpaintModifyHot);
			 }else{
				canvas.drawRect((mHotpoints.mptRB.x * scale - offx)-nflatx,
						mHotpoints.mptRB.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptRB.x * scale - offx),nflatx+ (mHotpoints.mptRB.y * scale - offy),
						mpaintHotStretch);
			 }
			if(TOPRIGHT == downLocation){
				canvas.drawRect((mHotpoints.mptRT.x * scale - offx)-nflatx,
						mHotpoints.mptRT.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptRT.x * scale - offx),nflatx+ (mHotpoints.mptRT.y * scale - offy),
						mpaintModifyHot);
			 }else{
				canvas.drawRect((mHotpoints.mptRT.x * scale - offx)-nflatx,
						mHotpoints.mptRT.y * scale - offy-nflatx,
						nflatx+(mHotpoints.mptRT.x * scale - offx),nflatx+ (mHotpoints.mptRT.y * scale - offy),
						mpaintHotStretch);
			 }
			// Outlines the current cell, the frame shifted by nOffset columns and nEnter lines,
			// where the next writing lands.
			RectF rcTangle = new RectF(
					(float) ((fStartX + nOffset * fOneOffset) * scale - offx),
					(float) ((fStartY + nEnter * fOneEnter) * scale - offy),
					(float) ((fEndX + nOffset * fOneOffset) * scale - offx),
					(float) ((fEndY + nEnter * fOneEnter) * scale - offy));
			rcTangle.sort();
			canvas.drawRect(rcTangle, mRectPaint);// 绘制热点矩形
		}
	}
	@Override
	public void setWidth(int width) {
		// Kept unscaled for PathMSG records; mpaint gets the scaled value.
		mfPaintWidth = width;
		setDrawPaintWidth(mfPaintWidth);
	}
	@Override
	public int getWidth() {
		return (int) mfPaintWidth;
	}
	private void setDrawPaintWidth(float width)//重绘路径提前设置画笔的宽度
	{
		// Scaled so board-sized widths look right on the frame-sized bitmap, e.g. 6 at 0.1875
		// gives 1.125.
		mpaint.setStrokeWidth((float) (fGlobalfScale * width));
	}
	@Override
	public void setColor(int color) {
		mpaint.setColor(color);
	}

	public void redo() {//恢复上一步,重画一步
		// Re-applies only the newest undone entry and draws it into mbitmap without a full
		// rebuild; with an empty redo list nothing happens.
		if(mListPathRedo.size()>0)
		{
			PathMSG dele=mListPathRedo.remove(mListPathRedo.size()-1);
			mListPathUndo.add(dele);
			if(dele.path==null)
			{
				DrawNewLineOrOffset(dele.isNewLine);
			}
			else {
				Matrix m =new Matrix();//实现缩放效果
				m.postScale(fGlobalfScale,fGlobalfScale);
				Path path=new Path();
				dele.path.transform(m,path);
				Paint p=new Paint();
				p.setStrokeWidth((dele.width)*fGlobalfScale);
				p.setColor(dele.color);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeJoin(Paint.Join.ROUND);
				p.setStrokeCap(Paint.Cap.ROUND);
				mCanvas.drawPath(path, p);
			}
		}
	}

	@Override
	public Rect getUpdateRect() {
		Rect rct;
		// Before the frame is formed the rect stays empty unless dragging has set mnAddPoints to
		// 2; it then covers the corners padded by the stroke width.
		if (!mbDataFormed) {
			rct = new Rect(0, 0, 0, 0);
			if (mnAddPoints == 2) {
				float scale = mSurface.mfScale / mfBaseScale / 1f;
				float offx = mSurface.mnOffsetX / 1f;// 全漫游逻辑
				float offy = mSurface.mnOffsetY / 1f;
				if (!mbFinish) {// 未完成时不做缩放和偏移
					scale = 1f;
					offx = 0;
					offy = 0;
				}
				rct.set((int) (mptArray.get(0).x * scale - offx),
						(int) (mptArray.get(0).y * scale - offy),
						(int) (mptArray.get(1).x * scale - offx),
						(int) (mptArray.get(1).y * scale - offy));
				rct.sort();
				rct.left -= mnWidth;
				rct.right += mnWidth;
				rct.top -= mnWidth;
				rct.bottom += mnWidth;
			}
		} else {
			// After forming, the rotated update area is joined with the name label when names are
			// shown.
			rct = getRotateUpdateRect();
			if (mbDisName) {
			    mrcName.set(mrcHot.left, mrcHot.top, mrcHot.left
                        + mcsLabel.cx, mrcHot.top + mcsLabel.cy);
			} else {
			    mrcName.setEmpty();
			}
			rct.union(mrcName);
		}
		// 扩大刷新区域，并与上一次的区域合并
		rct.set(rct.left - 100, rct.top- 100, rct.right+5, rct.bottom+5);
		if(mRect==null){
			mRect=rct;
		}else{
			// When neither rect contains the other, the bounding box of old and new is returned so
			// the vacated area is repainted; in every branch the new rect is stored for next time.
			if(!rct.contains(mRect)&&!mRect.contains(rct)){
				Rect rect=new Rect();
				rect.bottom=Math.max(mRect.bottom, rct.bottom);
				rect.left=Math.min(mRect.left, rct.left);
				rect.right=Math.max(mRect.right, rct.right);
				rect.top=Math.min(mRect.top, rct.top);
				mRect=rct;
				return rect;
			}else{
				mRect=rct;
			}
		}
		return rct;
	}
	@Override
    public void addRecoveryPoint(Protocol.ANNO_RECOVERY_PACKET packet)
    {
        addRecoveryPoint(packet.mDrawTextPacket);
    }
	public void addRecoveryPoint(Protocol.ANNO_COMPRESS_DRAWTEXT_PACKET packet) {//必须是压缩的数据
          // Writes the converted values back into the packet's own point objects; the top-left is
          // rounded, the bottom-right is not.
          PointF pLT=packet.ptLT;//坐标按65535归一化
          PointF pRB=packet.ptRB;
		pLT.x = (int) (pLT.x * mSurface.mnCanvasWidth/ 65535f+0.5);
		pLT.y = (int) (pLT.y * mSurface.mnCanvasHeight / 65535f+0.5);
		pRB.x = pRB.x * mSurface.mnCanvasWidth / 65535f;
		pRB.y = pRB.y * mSurface.mnCanvasHeight / 65535f;
        mptArray.get(0).x=pLT.x;
        mptArray.get(0).y=pLT.y;
        mptArray.get(1).x=pRB.x;
        mptArray.get(1).y=pRB.y;
        mnAddPoints=2;
		// Bitmap size is the corner span, clamped to at least 1 and at most the surface size.
		int shWidth = Math.max(1, Math.min((int) Math.abs(pRB.x - pLT.x), (int) mSurface.mnCanvasWidth));
		int shHeight = Math.max(1, Math.min((int) Math.abs(pRB.y - pLT.y), (int) mSurface.mnCanvasHeight));
		fStartX=pLT.x;
		fStartY=pLT.y;
        // Scale travels as fixed point in millionths, e.g. 187500 gives 0.1875; the cell is then
        // rebuilt from MAXWIDTH and MAXHEIGHT.
        fGlobalfScale=(float)(packet.nScale/1000000f);
        fOneOffset = (float)(MAXWIDTH*fGlobalfScale*3.0f/5.0f);
		fOneEnter = (float)(MAXHEIGHT*fGlobalfScale);
        fEndX=(float)(fStartX+MAXWIDTH*fGlobalfScale);
        fEndY=(float)(fStartY+MAXHEIGHT*fGlobalfScale);
         setDrawPaintWidth(mfPaintWidth);
		mbitmap = Bitmap.createBitmap(shWidth, shHeight, Bitmap.Config.ARGB_8888);
		mCanvas=new Canvas(mbitmap);
		// Item and point counts are clamped to what the lists actually hold, and a null item list
		// counts as zero.
		int num = packet.mList == null ? 0 : Math.max(0, Math.min(packet.nItemCount, packet.mList.size()));
		for (int i = 0; i < num; i++) {  //处理这些所有的线条数据
			Protocol.ANNO_DRAWTEXT_ITEM_PACKET adip = packet.mList.get(i);
			if (adip == null) {
				continue;
			}
			int itemSize = adip.mList == null ? 0 : Math.max(0, Math.min(adip.nPtCount, adip.mList.size()));
			// The packet stores colors with red and blue swapped relative to Android's Color, so
			// they are swapped back here with alpha forced to 255; getRecoveryPacket swaps the
			// same way.
			int nBlue = Color.red(adip.nColor);
			int nGreen = Color.green(adip.nColor);
			int nRed = Color.blue(adip.nColor);
			setColor(Color.argb(255,nRed, nGreen, nBlue));
            mPointFList=new ArrayList<PointF>();
            mPathDraw=new Path();
			for (int j = 0; j < itemSize; j++) {
				PointF pt = adip.mList.get(j);
                PointF pf=new PointF();
				// Point coordinates are fractions of 65535 across the bitmap, e.g. 32767 on a
				// 360-wide bitmap gives about 180.
				pf.x = pt.x * shWidth / 65535.0f;
				pf.y = pt.y * shHeight / 65535.0f;
				// Same smoothing as live strokes: move to the first point, quadratic segments
				// through midpoints, a straight segment to the last.
				if(j==0) {
					mPathDraw.moveTo(pf.x, pf.y);
				}
				else if (j == itemSize - 1) {
					mPathDraw.lineTo(pf.x, pf.y);
				}
				else {
					mPathDraw.quadTo(mPointF.x, mPointF.y, (pf.x + mPointF.x) / 2,
							(pf.y + mPointF.y) / 2);
				}
                    mPointFList.add(pf);
                    mPointF=pf;
			}
            mCanvas.drawPath(mPathDraw,mpaint);
                PathMSG mPathTmp =new PathMSG();
                Matrix mSave = new Matrix();
                // Divides by fGlobalfScale to store the stroke in board coordinates like live
                // strokes, so undo and reDraw replay it at the right size.
                mSave.setScale(1f / fGlobalfScale, 1f / fGlobalfScale);
                Path pathSave = new Path();
                mPathDraw.transform(mSave, pathSave);
                mPathTmp.path=pathSave;
                mPathTmp.isNewLine=false;
                mPathTmp.color=mpaint.getColor();
                mPathTmp.width=((int) mfPaintWidth);
                mPathTmp.mPointFList=mPointFList;
                mListPathUndo.add(mPathTmp);
		}
	}
	public List<PathMSG> getmListPathUndo(){return mListPathUndo;}
	public float getfGlobalfScale() {
		return fGlobalfScale;
	}
	public Protocol.ANNO_COMPRESS_DRAWTEXT_PACKET getRecoveryPacket() {
		Protocol.ANNO_COMPRESS_DRAWTEXT_PACKET compressdrawTextPacket = new Protocol.ANNO_COMPRESS_DRAWTEXT_PACKET();
		// Corners become fractions of the surface size times 65535, e.g. x 480 on a 1920-wide
		// surface gives 16383.
		compressdrawTextPacket.ptLT.x = (int) (mptArray.get(0).x / (float)mSurface.mnCanvasWidth * 65535f);
		compressdrawTextPacket.ptLT.y = (int) (mptArray.get(0).y / (float)mSurface.mnCanvasHeight * 65535f);
		compressdrawTextPacket.ptRB.x = (int) (mptArray.get(1).x / (float)mSurface.mnCanvasWidth * 65535f);
		compressdrawTextPacket.ptRB.y = (int) (mptArray.get(1).y / (float)mSurface.mnCanvasHeight * 65535f);
		// Fixed point in millionths, e.g. 0.1875 becomes 187500.
		compressdrawTextPacket.nScale=(int)(fGlobalfScale*1000000f);
		compressdrawTextPacket.mList = new ArrayList<Protocol.ANNO_DRAWTEXT_ITEM_PACKET>();
		int size = mListPathUndo.size();
		int shWidth = (int) Math.abs(mptArray.get(1).x - mptArray.get(0).x);
		int shHeight = (int) Math.abs(mptArray.get(1).y - mptArray.get(0).y);
		int nItemNum = 0;
		for (int i = 0; i < size; i++) {
			PathMSG dele = mListPathUndo.get(i);
			// Column and line markers are not sent; only strokes are counted into nItemCount.
			if (dele.path != null) {
                nItemNum++;
                int numPoint = dele.mPointFList.size();
                Protocol.ANNO_DRAWTEXT_ITEM_PACKET adip = new Protocol.ANNO_DRAWTEXT_ITEM_PACKET();
                adip.mList = new ArrayList<PointF>();
                // Red and blue are swapped and alpha set to 255, the reverse of addRecoveryPoint.
                int nBlue = Color.red(dele.color);
                int nGreen = Color.green(dele.color);
                int nRed = Color.blue(dele.color);
                adip.nColor = Color.argb(255, nRed, nGreen, nBlue);
                adip.nPtCount = numPoint;
				for (int j = 0; j < numPoint; j++) {
					PointF pt = dele.mPointFList.get(j);
					PointF pf = new PointF();
					// Stored points are divided by the corner span and scaled to 65535, e.g. 180
					// over 360 gives 32767.
					pf.x = (int) (pt.x / shWidth * 65535f);
					pf.y = (int) (pt.y / shHeight * 65535f);
					adip.mList.add(pf);
				}
                compressdrawTextPacket.mList.add(adip);
			}
		}
        compressdrawTextPacket.nItemCount = nItemNum;
		return compressdrawTextPacket;
	}
}

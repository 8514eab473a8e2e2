/*
 * Captures finger strokes on a fixed-size handwriting pad, draws them locally and forwards each
 * point, shifted into page coordinates, to a shared graph, the host canvas and a remote sender.
 * Each touch feeds both mPenHWB and mGraph. onDraw renders the live stroke into a temporary bitmap
 * and merges it into the committed bitmap once the pen reports the stroke finished, then records
 * undo data. Writing past four fifths of the width arms a timer that slides the pad left by OFFSET
 * once the finger has been lifted for TIMEDELAY ms, while nextLine resets the slide and moves one
 * pad height down. setWidthAndHeight, setmGraph and setmSDraw must be called before any touch or
 * draw.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.ShareCommon.TouchState;
import belrenor.ux.annotation.WBShareCommon.HandWB_Type;
import belrenor.ux.annotation.WBShareCommon.MouseState;
import belrenor.ux.annotation.graph.GraphNormalPen;
import belrenor.ux.annotation.graph.GraphUndo;
import belrenor.ux.annotation.graph.PathMSG;
import belrenor.ux.annotation.graph.ShHandWriteText;

public class PreHandWriting extends PreCover {
    private int nPenWidth = 2;
    private int nWidth, nHeight;
    private int nEnter = 0;// 表示处理回车的高度，是高度的倍数
    private int nOffset = 0;// 表示处理第几次右滑，是OFFSET的倍数
    private ShHandWriteText mGraph;// 表示手写板的数据列表
    private SbCanvas mSDraw;// 回调函数的接口
    private int nMaxOffset = 0;// 表示最大的偏移量
    /**
     * Horizontal slide step in pixels. It is static, so every instance shares it, and
     * setWidthAndHeight overwrites it with three fifths of the pad width: a 1000-pixel pad gives
     * 600.
     */
    public static int OFFSET = 200;
    private boolean mBNeedNextOffset = false;// 动作过程中，是否需要向下一屏滑动
    /**
     * Milliseconds between lifting the finger and the slide, once a slide has been armed.
     */
    public static int TIMEDELAY = 500;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Set on the main thread by OffsetTimerTask; onDraw uses it to perform the slide once the
     * current stroke is finished.
     */
    private boolean mBNextOffset = false;
    /**
     * Set by nextOffset and nextLine so that the redraw they request skips the finished-stroke
     * branch of onDraw once; onDraw clears it again.
     */
    private boolean mBNextOffOrLine = false;
    /**
     * Set by undo and redo so the next onDraw shows the rebuilt bitmap without redrawing the pen's
     * stroke or recording undo data.
     */
    private boolean mBUndo = false;

    /**
     * Committed ink of the visible pad area; mBitmapTmp is wiped and refilled with the live stroke
     * on every draw.
     */
    private Bitmap bitmap = null;
    private Bitmap mBitmapTmp = null;

    private Canvas mCanvas = null;
    private Canvas mCanvasTmp = null;
    /**
     * Undo stack of stroke records plus slide and line-break markers, which are the entries whose
     * mDrawPath is null. Adding any new entry clears the redo stack.
     */
    private ArrayList<GraphUndo> marrayUndoInfo = new ArrayList<GraphUndo>();
    private ArrayList<GraphUndo> marrayRedoInfo = new ArrayList<GraphUndo>();
    /**
     * Created on the constructing thread and used to bring timer callbacks back to that thread.
     */
    private Handler mHandler = new Handler();

    private Paint mPaint = null;
    /**
     * Built here with zero width and height; setWidthAndHeight replaces it with a pen sized to the
     * pad.
     */
    private GraphNormalPen mPenHWB = new GraphNormalPen(getContext(), nWidth, nHeight);
    /**
     * The CLEAR transfer mode makes drawPaint wipe a bitmap to fully transparent.
     */
    private Paint mPaintClean = null;

    /**
     * Every constructor sets up the same round-capped red stroke paint of width nPenWidth, plus
     * the clearing paint.
     */
    public PreHandWriting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(nPenWidth);

        mPaintClean = new Paint();
        mPaintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public PreHandWriting(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(nPenWidth);

        mPaintClean = new Paint();
        mPaintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public PreHandWriting(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(nPenWidth);

        mPaintClean = new Paint();
        mPaintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setmSDraw(SbCanvas mSDraw) {
        this.mSDraw = mSDraw;
    }

    public ShHandWriteText getmGraph() {
        return mGraph;
    }

    public void setmGraph(ShHandWriteText mGraph) {
        this.mGraph = mGraph;
    }

    /**
     * Slides the pad view left by one OFFSET step. It pushes a slide marker onto the undo stack,
     * sends mGraph a null path that is not a new line, and notifies the remote side.
     */
    private void nextOffset() {
        nOffset++;

        if (nMaxOffset < nOffset) {
            nMaxOffset = nOffset;
        }
        /* 进行OFFSET * nOffset 偏移 */

        Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // Copying at -OFFSET drops the ink in the leftmost OFFSET pixels and frees the right side.
        // With OFFSET 600, ink at x=700 lands at x=100.
        c.drawBitmap(bitmap, 0 - OFFSET, 0, mPaint);

        // The old bitmap is recycled only after it has been copied from, and mCanvas is rebound so
        // that finished strokes commit into the new bitmap.
        Bitmap tmpbmp = bitmap;
        bitmap = bmp;
        mCanvas = new Canvas(bitmap);
        tmpbmp.recycle();

        // undo and redo recognise this entry by its null mDrawPath and replay the shift, because
        // mBNextLine is false.
        GraphUndo undo = new GraphUndo();
        undo.nOffset = nOffset;
        undo.nEnter = nEnter;
        undo.mBNextLine = false;
        addNextLineUndoInfo(undo);

        // 更新手写板图层
        PathMSG pathMsg = new PathMSG();
        pathMsg.path = null;
        pathMsg.isNewLine = false;
        pathMsg.color = mPaint.getColor();
        pathMsg.width = (int) mPaint.getStrokeWidth();

        mGraph.addOnePathAndDraw(pathMsg, mSDraw.getmCanvasCurrent());
        mSDraw.refreshCanvas(null);

        mBNextOffOrLine = true;
        invalidate();

        // A slide has no position, so the point sent is (0,0).
        mSDraw.sendHWBTextGraphData(HandWB_Type.HWB_NEXTOFFSET, MouseState.MS_LBTNUP, new Point(0, 0));
    }

    /**
     * Acts only when mGraph permits a new line. It moves writing one pad height down: nEnter grows
     * by one, nOffset returns to 0 and the committed bitmap is replaced by an empty one.
     * nMaxOffset keeps the largest slide count seen.
     */
    public void nextLine() {
        if (mGraph.isNextLine()) {
            nEnter++;

            if (nMaxOffset < nOffset) {
                nMaxOffset = nOffset;
            }

            Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
            Bitmap tmpbmp = bitmap;
            bitmap = bmp;
            tmpbmp.recycle();
            // The existing canvas is pointed at the new bitmap; the old one is already recycled,
            // so drawing must not reach it.
            mCanvas.setBitmap(bitmap);
            nOffset = 0;

            GraphUndo undo = new GraphUndo();
            // With mBNextLine true, undo and redo start from a blank bitmap instead of shifting
            // the old one.
            undo.mBNextLine = true;
            undo.nOffset = nOffset;
            undo.nEnter = nEnter;
            addNextLineUndoInfo(undo);

            // 更新手写板图层
            PathMSG pathMsg = new PathMSG();
            pathMsg.path = null;
            pathMsg.isNewLine = true;
            pathMsg.color = mPaint.getColor();
            pathMsg.width = (int) mPaint.getStrokeWidth();

            mGraph.addOnePathAndDraw(pathMsg, mSDraw.getmCanvasCurrent());
            mSDraw.refreshCanvas(null);

            mBNextOffOrLine = true;
            invalidate();

            mSDraw.sendHWBTextGraphData(HandWB_Type.HWB_NEXTLINE, MouseState.MS_LBTNUP, new Point(0, 0));
        }
    }

    /**
     * Needs mGraph to be set, since the graph's width is updated too.
     */
    public void setnPenWidth(int nPenWidth) {
        this.nPenWidth = nPenWidth;
        mPaint.setStrokeWidth(nPenWidth);
        mGraph.setWidth(nPenWidth);
    }

    public void setnPenColor(int color) {
        this.mPaint.setColor(color);
        mGraph.setColor(color);
    }

    /**
     * No point counts as inside the cover, so base-class hit handling never triggers for this pad.
     */
    @Override
    public boolean isPointInCover(float x, float y) {
        return false;
    }

    @Override
    protected boolean isPointInColseBtn(float x, float y) {

        return false;
    }

    /**
     * Sets the pad size, derives OFFSET and rebuilds the pen at this size. The committed and
     * temporary bitmaps are created only on the first call; later calls keep the existing bitmaps.
     */
    public void setWidthAndHeight(int width, int height) {
        nWidth = width;
        nHeight = height;

        OFFSET = width * 3 / 5;

        mPenHWB = new GraphNormalPen(getContext(), nWidth, nHeight);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);

            mBitmapTmp = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
            mCanvasTmp = new Canvas(mBitmapTmp);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF pt = new PointF(event.getX(), event.getY());

        TouchState touchState = TouchState.ACTION_NONE;
        MouseState nMouseState = MouseState.MS_CLEAR;
        // Actions other than down, up and move keep ACTION_NONE and MS_CLEAR, yet they are still
        // passed to the pen and graph below.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchState = TouchState.ACTION_DOWN;
                nMouseState = MouseState.MS_LBTNDOWN;

                // A new touch cancels a pending slide so the user can keep writing.
                // mBNeedNextOffset stays set, so the next lift schedules the slide again.
                if (mBNeedNextOffset && (mTimer != null)) {
                    mTimer.cancel();
                    mTimer = null;
                }

                break;
            case MotionEvent.ACTION_UP:
                touchState = TouchState.ACTION_UP;
                nMouseState = MouseState.MS_LBTNUP;

                // Each lift while a slide is armed restarts the delay: any old timer is cancelled
                // and a fresh one fires OffsetTimerTask after TIMEDELAY ms.
                if (mBNeedNextOffset) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mTimer = new Timer();
                    mTask = new OffsetTimerTask();
                    mTimer.schedule(mTask, TIMEDELAY);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                touchState = TouchState.ACTION_MOVE;
                nMouseState = MouseState.MS_LBTNMOUSE;

                // Writing beyond four fifths of the width arms a slide if the graph allows one; on
                // a 1000-pixel pad that means x above 800.
                if ((event.getX() > ((nWidth * 4) / 5)) && (mGraph.isNextOffset())) {
                    mBNeedNextOffset = true;
                }

                break;
        }

        // The pen gets raw view coordinates, while the graph and the remote side get page
        // coordinates (x + nOffset*OFFSET, y + nEnter*nHeight). With nOffset 2, OFFSET 600, nEnter
        // 1 and height 300, the view point (100,50) becomes (1300,350).
        mPenHWB.addPoint(pt, touchState);
        mGraph.addPointFromHandWritingBoard(nMouseState, new PointF(event.getX() + nOffset * OFFSET, event.getY()
                + nEnter * nHeight), true);
        mGraph.draw(mSDraw.getmCanvasCurrent(), mGraph.getUpdateRect());
        mSDraw.refreshCanvas(null);

        invalidate();

        mSDraw.sendHWBTextGraphData(HandWB_Type.HWB_DRAW, nMouseState, new Point(
                (int) (event.getX() + nOffset * OFFSET), (int) (event.getY() + nEnter * nHeight)));

        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setWidthAndHeight has made the bitmaps. Each pass wipes the
        // temporary bitmap, redraws the live stroke into it unless a rebuild is pending, and then
        // shows committed ink with the live stroke on top.
        if (bitmap != null) {
            /* 清理 */
            mCanvasTmp.drawPaint(mPaintClean);
            /* 画新的 */

            if (!mBUndo) {
                mPenHWB.draw(mCanvasTmp, mPaint);
            }
            canvas.drawBitmap(bitmap, 0, 0, mPaint);

            if (mBitmapTmp != null) {
                canvas.drawBitmap(mBitmapTmp, 0, 0, mPaint);
                // When the stroke is finished, the live stroke is burned into the committed bitmap
                // so it persists after the temporary bitmap is wiped.
                if (mPenHWB.isFinshed()) {
                    mCanvas.drawBitmap(mBitmapTmp, 0, 0, mPaint);
                }
            }

            if (!mBNextOffOrLine) {

                if (!mBUndo) {

                    // A finished stroke either triggers the pending slide, when the timer has
                    // fired, or is pushed onto the undo stack.
                    if (mPenHWB.isFinshed()) {
                        if (mBNextOffset) {
                            nextOffset();

                            // The unshifted bitmap was already drawn in this pass, so the shifted
                            // one is drawn over it.
                            canvas.drawBitmap(bitmap, 0, 0, mPaint);
                            mBNextOffset = false;
                            mBNeedNextOffset = false;
                        } else {
                            addUndoInfo();
                        }
                    }
                } else {
                    mBUndo = false;
                }
            } else {
                mBNextOffOrLine = false;
            }
        }
    }

    /**
     * run executes on the Timer's background thread, so the flag change and the invalidate are
     * posted through mHandler to the view's thread.
     */
    class OffsetTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBNextOffset = true;
                    invalidate();
                }
            });
        }
    }

    public void setMPaintColor(int color) {
        if (null != mPaint) {
            mPaint.setColor(color);
            mPenHWB.setBkColor(color);
        }
    }

    /**
     * Takes the pen's record for the finished stroke, stamps it with the current paint width,
     * colour and nEnter, and pushes it onto the undo stack. Nothing is added when the pen returns
     * null.
     */
    private void addUndoInfo() {
        GraphUndo tmpundoinfo = mPenHWB.getUndoInfo();
        if (tmpundoinfo != null) {
            tmpundoinfo.mnPaintWidth = (int) mPaint.getStrokeWidth();
            tmpundoinfo.mnPaintColor = mPaint.getColor();
            tmpundoinfo.nEnter = nEnter;
            marrayUndoInfo.add(tmpundoinfo);

            if (marrayRedoInfo.size() != 0) {
                marrayRedoInfo.clear();
            }
        }
    }

    private void addNextLineUndoInfo(GraphUndo undo) {
        marrayUndoInfo.add(undo);

        if (marrayRedoInfo.size() != 0) {
            marrayRedoInfo.clear();
        }
    }

    /**
     * Moves the last entry to the redo stack and rebuilds the committed bitmap by replaying the
     * rest. nEnter becomes the line of the new top entry, or 0 if the stack is now empty.
     */
    public void undo() {

        Paint undoPaint = new Paint();
        undoPaint.setAntiAlias(true);
        undoPaint.setStyle(Paint.Style.STROKE);
        undoPaint.setStrokeJoin(Paint.Join.ROUND);
        undoPaint.setStrokeCap(Paint.Cap.ROUND);

        int nCount = marrayUndoInfo.size();
        if (nCount > 0) {
            if (1 == nCount) {
                nEnter = 0;
            } else {
                nEnter = marrayUndoInfo.get(nCount - 2).nEnter;
            }
            marrayRedoInfo.add(marrayUndoInfo.remove(nCount - 1));

            Bitmap tmpbmp = bitmap;

            bitmap = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
            tmpbmp.recycle();
            mBUndo = true;
            nOffset = 0;
            mCanvas = new Canvas(bitmap);
            int nSize = marrayUndoInfo.size();
            GraphUndo tmpundoinfo;
            for (int i = 0; i < nSize; i++) {
                tmpundoinfo = marrayUndoInfo.get(i);
                if (tmpundoinfo.nEnter >= nEnter) {
                    if (tmpundoinfo.mDrawPath == null) {
                        Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
                        // A slide marker shifts the bitmap rebuilt so far by the current OFFSET,
                        // while a line-break marker starts from empty.
                        if (!tmpundoinfo.mBNextLine) {
                            Canvas c = new Canvas(bmp);
                            c.drawBitmap(bitmap, 0 - OFFSET, 0, mPaint);
                        }
                        bitmap = bmp;

                        mCanvas = new Canvas(bitmap);
                        nOffset = tmpundoinfo.nOffset;
                    } else {
                        undoPaint.setColor(tmpundoinfo.mnPaintColor);
                        undoPaint.setStrokeWidth(tmpundoinfo.mnPaintWidth);
                        mCanvas.drawPath(tmpundoinfo.mDrawPath, undoPaint);
                    }
                }
            }
            invalidate();
        }
    }

    /**
     * Moves the newest redo entry back onto the undo stack and applies only that entry on top of
     * the current bitmap. A stroke is drawn with its saved colour and width. A slide marker shifts
     * the bitmap left by OFFSET, a line-break marker replaces it with a blank one, and nOffset and
     * nEnter follow the entry.
     */
    public void redo() {

        Paint undoPaint = new Paint();
        undoPaint.setAntiAlias(true);
        undoPaint.setStyle(Paint.Style.STROKE);
        undoPaint.setStrokeJoin(Paint.Join.ROUND);
        undoPaint.setStrokeCap(Paint.Cap.ROUND);

        if (marrayRedoInfo.size() > 0) {
            marrayUndoInfo.add(marrayRedoInfo.remove(marrayRedoInfo.size() - 1));
            mBUndo = true;
            mCanvas = new Canvas(bitmap);
            GraphUndo tmpundoinfo = marrayUndoInfo.get(marrayUndoInfo.size() - 1);

            nEnter = tmpundoinfo.nEnter;

            if (tmpundoinfo.mDrawPath == null) {
                Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
                if (!tmpundoinfo.mBNextLine) {
                    Canvas c = new Canvas(bmp);
                    c.drawBitmap(bitmap, 0 - OFFSET, 0, mPaint);
                }
                bitmap = bmp;

                mCanvas = new Canvas(bitmap);
                nOffset = tmpundoinfo.nOffset;
                nEnter = tmpundoinfo.nEnter;
            } else {
                undoPaint.setColor(tmpundoinfo.mnPaintColor);
                undoPaint.setStrokeWidth(tmpundoinfo.mnPaintWidth);
                mCanvas.drawPath(tmpundoinfo.mDrawPath, undoPaint);
            }
            invalidate();
        }
    }
}

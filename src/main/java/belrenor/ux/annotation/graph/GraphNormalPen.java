/*
 * Records a freehand stroke from touch events as a smoothed Path and tracks the bounding box of
 * the touched points for redraw. addPoint starts the path on ACTION_DOWN, adds quadratic segments
 * on moves and ends with a straight line on ACTION_UP. draw paints the path, copy paints it and
 * resets the box, and getUndoInfo hands a copy of the path to a GraphUndo and then clears it.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import belrenor.ux.annotation.ShareCommon;

/**
 * 钢笔
 */
public class GraphNormalPen extends GraphBace {

    /**
     * A move shorter than this on both axes from the last control point adds no segment; the
     * control point stays until a move reaches it.
     */
    private static final float TOUCH_TOLERANCE = 2.f; // 节点距离容差

    private Path mDrawPath = new Path(); // 结果
    private PointF mPoint = new PointF(0.0f, 0.0f); // 节点

    /**
     * 构造函数
     */
    public GraphNormalPen(Context context, int w, int h) {
        super(context, w, h);
        mDrawPath = new Path();
    }

    private void touch_start(PointF point) {
        mDrawPath.moveTo(point.x, point.y);
        mPoint = point;
    }

    private void touch_up(PointF point) {
        mDrawPath.lineTo(point.x, point.y);
        mBFinshed = true;
    }

    private void touch_move(PointF point) {
        float dx = Math.abs(point.x - mPoint.x);
        float dy = Math.abs(point.y - mPoint.y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The last kept point is the control point and the midpoint is the end point, so the
            // curve passes through midpoints. Example: control (10,10) and a move to (14,10) give
            // dx 4, a curve ending at (12,10), and (14,10) becomes the new control point.
            mDrawPath.quadTo(mPoint.x, mPoint.y, (point.x + mPoint.x) / 2, (point.y + mPoint.y) / 2);
            mPoint = point;
        }
    }

    /**
     * 点击
     */
    @Override
    public void addPoint(PointF pt, ShareCommon.TouchState touchState) {
        switch (touchState) {
            case ACTION_DOWN:
                touch_start(pt);
                // 更新上次保存坐标 (初始化)
                mLeftPos = pt.x;
                mRightPos = mLeftPos;
                mTopPos = pt.y;
                mBottomPos = pt.y;
                mBFinshed = false;
                break;
            case ACTION_UP:
                touch_up(pt);
                mBFinshed = true;
                break;
            case ACTION_MOVE:
                touch_move(pt);
                break;
            default:
                break;
        }

        // These checks run for every action, so the box covers down, move and up points, including
        // moves too small to add a segment.
        if (mLeftPos > pt.x) {
            mLeftPos = pt.x;
        }
        if (mRightPos < pt.x) {
            mRightPos = pt.x;
        }
        if (mTopPos > pt.y) {
            mTopPos = pt.y;
        }
        if (mBottomPos < pt.y) {
            mBottomPos = pt.y;
        }
    }

    /**
     * 绘图
     */
    @Override
    public void draw(Canvas canvas, Paint mPaint) {
        canvas.drawPath(mDrawPath, mPaint);
    }

    /**
     * 合并图像
     */
    @Override
    public void copy(Canvas canvas, Paint mPaint) {
        canvas.drawPath(mDrawPath, mPaint);
        // Inverted bounds, with left at the canvas width and right at 0, let the next point's
        // min/max comparisons rebuild the box from scratch.
        mLeftPos = mnCanvasWidth;
        mTopPos = mnCanvasHeight;
        mRightPos = 0;
        mBottomPos = 0;
    }

    @Override
    public Rect getUpdateRect() {
        Rect rcUpdate = new Rect((int) mLeftPos, (int) mTopPos, (int) mRightPos, (int) mBottomPos);
        return rcUpdate;
    }

    /**
     * @return GraphUndo pUndo
     */
    @Override
    public GraphUndo getUndoInfo() {
        // The GraphUndo constructor copies the path, so resetting it here leaves the undo record
        // intact.
        GraphUndo undoInfo = new GraphUndo(mColorDraw, mnDrawWidth, mDrawPath);
        mDrawPath.reset();
        undoInfo.setDrawType(ShareCommon.DrawType.DT_NORMALPEN);
        return undoInfo;
    }

}

/*
 * Holds one finished drawing operation for undo: the draw type plus whichever fields that type
 * uses. These include a path, text lines and layout, erase rectangles, a circle centre, an ellipse
 * rectangle, a fill point and rotation data. The fields are public and set through the setters,
 * some of which copy their argument while others keep it by reference.
 */
package belrenor.ux.annotation.graph;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import belrenor.ux.annotation.ShareCommon;

/**
 * 历史图形 已画出的图形类
 */
public class GraphUndo {
    /**
     * 绘图路径
     */
    public Path mDrawPath = null;
    /**
     * 绘图类型
     */
    public ShareCommon.DrawType mDrawType;

    /**
     * 方法用途： ab直线
     */
    public Path pathAB = null;

    /**
     * 绘制的文字
     */
    public ArrayList<String> marrayText = null;
    /**
     * 参数： 绘制区域
     */
    public Rect mRcTextDraw = null;
    /**
     * 当前文字区域基线的位置
     */
    public int mnBaceLine = 0;
    /**
     * 方法用途： 行高
     */
    public int mnTextLineHeight = 0;
    /**
     * 方法用途： 文字画笔
     */
    public Paint mTextPaint = null;

    /**
     * 历史擦除记录
     */
    public ArrayList<Rect> marrayRectErase = null;
    /**
     * 方法用途： 橡皮擦除矩形范围
     */
    public Rect mRcErase = null;

    /**
     * 方法用途： 正圆圆心
     */
    public PointF mPtCycleCenter = null;

    /**
     * 方法用途： 填充点
     */
    public PointF mPtFill;
    /**
     * 椭圆
     */
    public RectF mRcEllipse;
    public int nDrawX;
    public int nDrawY;
    public int nOffset;
    public int nEnter;
    public boolean mBAutoClean = false;
    public boolean mBNextLine = false;

    /**
     * 方法用途： 记录操作的句柄
     */
    public List<PathMSG> mListPath = new ArrayList<>();
    public int mnPaintColor;
    public int mnPaintWidth;
    public PointF mPtCenter = null;
    /**
     * 旋转角度
     */
    public float mfRotateAngle;
    /**
     * 旋转矩阵
     */
    public Matrix mMatrix;

    public GraphUndo() {
        super();
    }

    public GraphUndo(int nPaintColor, int nPaintWidth, Path drawPath) {
        super();
        this.mnPaintColor = nPaintColor;
        this.mnPaintWidth = nPaintWidth;
        if (drawPath != null) {
            // A null path leaves mDrawPath null. Otherwise a new Path copies it, so the caller can
            // reset its own path afterwards, as GraphNormalPen.getUndoInfo does.
            this.mDrawPath = new Path(drawPath);
        }
    }

    public void setRotateAngle(float rotateAngle) {
        this.mfRotateAngle = rotateAngle;
    }

    /**
     * 绘制类型
     */
    public void setDrawType(ShareCommon.DrawType drawType) {
        this.mDrawType = drawType;
    }

    /**
     * 设置旋转中心
     */
    public void setRotateCenter(float x, float y) {
        this.mPtCenter = new PointF(x, y);
    }

    /**
     * 设置绘制路径
     */
    public void setDrawPath(Path drawPath) {
        this.mDrawPath = new Path(drawPath);
    }

    /**
     * 方法用途： 设置绘制文字参数
     */
    public void setTextInfo(ArrayList<String> arryText, Rect rcTextDraw, Paint textPaint, int nBaceLine,
                            int nTextLineHeight) {
        // The rectangle is copied, but the text list and paint are kept by reference, so later
        // changes to them show up in this record.
        this.marrayText = arryText;
        this.mRcTextDraw = new Rect(rcTextDraw);
        this.mTextPaint = textPaint;
        this.mnTextLineHeight = nTextLineHeight;
        this.mnBaceLine = nBaceLine;
    }

    /**
     * 方法用途： 设置笔宽
     */
    public void setDrawWidth(int nDrawWidth) {
        this.mnPaintWidth = nDrawWidth;
    }

    /**
     * 方法用途： 设置颜色
     */
    public void setDrawColor(int color) {
        this.mnPaintColor = color;
    }

    /**
     * 方法用途： 设置擦除区域列表
     */
    public void setRectErase(ArrayList<Rect> arrayRect) {
        // Copies the list but shares the Rect objects in it.
        this.marrayRectErase = new ArrayList<Rect>(arrayRect);
    }

    /**
     * 输入参数： 橡皮擦除参数
     */
    public void setEraseRect(Rect rcErase) {
        this.mRcErase = new Rect(rcErase);
    }

    /**
     * 方法用途： 设置正圆圆心
     */
    public void setCycleCenter(PointF ptCenter) {
        this.mPtCycleCenter = new PointF(ptCenter.x, ptCenter.y);
    }

    /**
     * 方法用途： 设置椭圆外接矩形
     */
    public void setEllipseRect(RectF rcEllipse) {
        this.mRcEllipse = new RectF(rcEllipse);
    }

    /**
     * 方法用途： 设置填充参数
     */
    public void setFillInfo(PointF ptFill, int crFill) {
        // The fill point is kept by reference, and the fill colour overwrites mnPaintColor, the
        // same field the pen colour uses.
        this.mPtFill = ptFill;
        this.mnPaintColor = crFill;
    }

}

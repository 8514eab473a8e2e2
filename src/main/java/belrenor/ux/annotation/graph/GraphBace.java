/*
 * Abstract base for one annotation shape drawn on an Android Canvas. Subclasses receive touch
 * points with their touch state through addPoint, and paint themselves with draw or copy using a
 * caller-supplied Paint. They also report an undo record and the rectangle needing a partial
 * redraw. The base holds shared state that callers set through setters: stroke width and color, a
 * background bitmap or color, the bitmap currently shown, canvas size, a point list, a path, and
 * text with its font. The finished flag is set only from outside. Two signals let a shape request
 * a text edit box or a finish view.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.libj.SignalSlot;
import belrenor.ux.annotation.FontInfo;
import belrenor.ux.annotation.ShareCommon;

public abstract class GraphBace
{
	protected boolean mBFinshed = false;
	protected boolean mBCancel = false;
	protected int mnDrawWidth = 2;
	protected int mColorDraw = Color.RED;

	protected Path mDrawPath = new Path();

	protected Bitmap mBitmapBk = null;
	protected int mColorBk = 0;
	protected Bitmap mBitmapCurShow = null;
	protected int mnCanvasWidth;
	protected int mnCanvasHeight;
	protected Context mContext;
	
	protected ArrayList<PointF> mptArray = new ArrayList<PointF>();
	protected Rect mRcUpdateLast = new Rect(0, 0, 0, 0);

	protected int mnDoubleTouchSensitive = 5;

	protected float mLeftPos;
	protected float mTopPos;
	protected float mRightPos;
	protected float mBottomPos;

	protected String mStrText = new String();
	protected FontInfo mFontInfo = new FontInfo();
	
	/**
	 * Declared final, unlike sigShowFinishView, so this String-and-Integer signal object cannot be
	 * replaced.
	 */
	public final SignalSlot.Signal sigShowEditBox = new SignalSlot.Signal(String.class, Integer.class);
	public SignalSlot.Signal sigShowFinishView = new SignalSlot.Signal(Point.class);
	
	public int mnFinishViewWidth = 0;
	public int mnFinishViewHeight = 0;
	
	/**
	 * Canvas size can be changed later with setGraphSize; the context is fixed here.
	 */
	public GraphBace(Context context, int nWidth, int nHeight)
	{
		mnCanvasWidth = nWidth;
		mnCanvasHeight = nHeight;
		mContext = context;
	}

	public void setGraphSize(int nWidth, int nHeight)
	{
		mnCanvasWidth = nWidth;
		mnCanvasHeight = nHeight;
	}
	
	abstract public void  addPoint(PointF pt, ShareCommon.TouchState eptState);
	
	public boolean isFinshed()
	{
		return mBFinshed;
	}

	/**
	 * 设置线宽
	 * 
	 * @param nWidth
	 */
	public void setWidth(int nWidth)
	{
		mnDrawWidth = nWidth;
	}
	
	/**
	 * 设置背景位图
	 * 
	 * @param bitmapBk
	 */
	public void setBkBitmap(Bitmap bitmapBk)
	{
		mBitmapBk = bitmapBk;
	}
	
	/**
	 * 获取背景位图
	 * 
	 * @return
	 */
	public Bitmap getBkBitmap()
	{
		return mBitmapBk;
	}
	
	/**
	 * 设置背景颜色
	 * 
	 * @param nCrBk
	 */
	public void setBkColor(int nCrBk)
	{
		mColorBk = nCrBk;
	}
	
	/**
	 * 获取背景颜色
	 * 
	 * @return
	 */
	public int getBkColor()
	{
		return mColorBk;
	}
	
	
	public void setFinish(boolean bFinish)
	{
		mBFinshed = bFinish;
	}
	
	public void setDrawColor(int nDrawColor)
	{
		mColorDraw = nDrawColor;
	}
	
	public int getDrawColor()
	{
		return mColorDraw;
	}
	
	public void setCurrentShowBitmap(Bitmap bitmapCur)
	{
		mBitmapCurShow = bitmapCur;
	}

	abstract public void copy(Canvas canvasDraw, Paint paint);
	
	// 绘画图形，具体在子类实现
	abstract public void draw(Canvas canvasDraw, Paint paint);

	// 获得涂画的撤销信息
	abstract public GraphUndo getUndoInfo();

	/**
	 * 设置文本
	 * 
	 * @param strText
	 * @param fontInfo
	 */
	public void setText(String strText, FontInfo fontInfo)
	{
		mStrText = strText;
		mFontInfo = fontInfo;
	}
	
	/**
	 * Returns the angle of point around ptCenter in degrees, from 0 up to 360. The quadrant is
	 * picked from the signs of dx and dy, and an arctangent offset is added to 0, 90, 180 or 270.
	 * For example, with point (10,10) and center (0,0), the result is 45. With point (0,-10), the
	 * last branch gives 180 + |atan(-inf)| = 270.
	 */
	protected float calcRotateAngle(PointF point, PointF ptCenter)
	{
		float fDgree = 0.0f;
		double PI = 3.1415926;
		double dx = (double) point.x - (double) ptCenter.x;
		double dy = (double) point.y - (double) ptCenter.y;

		double dNMin = 0.00001;
		double dPMin = -0.00001;

		if(dx > 0)
		{
			if(dy > 0)
			{
				fDgree = (float) (Math.abs(Math.atan(dy / dx) * (180 / PI)));
			}
			else
			{
				fDgree = (float) (270.0 + Math.abs(Math.atan(dx / dy) * (180 / PI)));
			}
		}
		else
		{
			if(dy > 0)
			{
				fDgree = (float) (90.0 + Math.abs(Math.atan(dx / dy) * (180 / PI)));
			}
			else
			{
				fDgree = (float) (180.0 + Math.abs(Math.atan(dy / dx) * (180 / PI)));
			}
		}
		// When dy is within 0.00001 of zero, the angle snaps to 360 for points to the right of
		// center and to 180 for points to the left.
		if((dx > 0) && (dy < dNMin && dy > dPMin))
		{
			fDgree = (float) 360.0;
		}else if((dx < 0) && (dy < dNMin && dy > dPMin))
		{
			fDgree = (float) 180.0;
		}else if((dy > 0) && (dy < dNMin && dy > dPMin))
		{
			fDgree = (float) 90.0;
		}else if((dy < 0) && (dy < dNMin && dy > dPMin))
		{
			fDgree = (float) 270.0;
		}
		
		return fDgree;
	}
	
	// 获得局部更新区域
	abstract public Rect getUpdateRect();
}

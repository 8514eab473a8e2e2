/*
 * Draws a press-and-hold record button: while a finger is down, a background thread advances a
 * progress value every 100 ms, and the view paints a ring arc over the pressed image. Touch events
 * start the thread and clear the shared mbTouch flag, and the thread reads that flag and mThread
 * to know when to stop. A StatusListener hears start, each elapsed second and stop, with the
 * thread's calls posted to the UI thread. stopProgress(true) comes only when progress reaches
 * mTotalProgress, and false comes when the finger lifts first. setDurationTime sets how many ticks
 * a full ring takes.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import belrenor.castbox.controller.R;
import belrenor.common.Common;

public class RingProgressBar extends View{

	private Paint mCirclePaint;  //画圆圈的画笔 
	private Paint mRingPaint;	//画圆弧边框的画笔
	private Paint mTextPaint; //画字体的画笔 	
	private Activity mActivity;
	private float mRadius;  //圆环的半径
	private int mXCenter;
	private int mYCenter;
	private float mStrokeWidth; // 圆环的宽度
	private int mCircleColor; // 外圈的颜色
	private int mRingColor;	// 圆环的颜色	
	private float mProgress;	// 当前进度
	private float mTotalProgress = 100;	// 最大进度	
	/**
	 * Written by the UI thread on touch and by the worker on completion; the worker loop exits
	 * once it reads false.
	 */
	private boolean mbTouch;
	private float mTxtHeight; // 文字高度
	private float mTxtWidth; // 文字宽度
    private float mRingRadius;
	/**
	 * Volatile so the worker sees a newer thread assigned on the next ACTION_DOWN and stops,
	 * leaving only the latest loop running.
	 */
	private volatile Thread mThread;
	private Bitmap mBitmapPressed;
	private Bitmap mBitmapNormal;
	
	// 消息接口
	public interface StatusListener
	{
		void startProgress();
		void stopProgress(boolean bOk);
		void progressSecondsGone(int num);
	}
	private StatusListener mStatusListener;
	
	public RingProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The context must be an Activity, because the worker posts listener calls through
		// runOnUiThread.
		mActivity = (Activity)context;
		initAttrs(context, attrs);
		initVariable();
	}
	
	
	
	/**
	 * 初始化默认属性值
	 * @param context
	 * @param attrs
	 */
	private void initAttrs(Context context, AttributeSet attrs){
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RingProgressBar, 0, 0);
		// Attributes are read by index, so the order of the RingProgressBar styleable decides
		// which value lands where; the defaults are 80 and 10 pixels.
		mRadius = typeArray.getDimension(0, 80);
		mStrokeWidth = typeArray.getDimension(1, 10);
		mCircleColor = typeArray.getColor(2, 0xFFFFFFFF);
		mRingColor = typeArray.getColor(3, 0xFFFFFFFF);
		mBitmapPressed =  BitmapFactory.decodeResource(getResources(), R.drawable.btn_shortvideo_pressed);
		mBitmapNormal =	BitmapFactory.decodeResource(getResources(), R.drawable.btn_shortvideo_nomal);
		// Centres the stroke so the ring's outer edge meets the bitmap edge; a 200-px-wide image
		// with a 10-px stroke gives 100 - 5 = 95.
		mRingRadius = mBitmapNormal.getWidth()/2 -   mStrokeWidth/2;
	}
	
	/**
	 * 初始化画笔
	 */
	private void initVariable(){
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		mTextPaint.setTextSize(mRadius/2);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// These defaults match setDurationTime(10000): 100 ticks of 100 ms, each adding 1 of 100.
		mnDurationTime = 1000 * 10;
		mnIncrease = 1;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		
		mXCenter = getWidth()/2;
		mYCenter = getHeight()/2;  // 得到中心点
		//截取原图
		Rect src = new Rect(0,0,mBitmapPressed.getWidth(),mBitmapPressed.getHeight());
		// Both images are scaled into the view minus 10 px on the right and bottom edges.
		Rect dst = new Rect(0,0,getWidth() - 10,getHeight() - 10);
		if (mbTouch)
		{
			// While pressed but before the first tick, progress is 0 and nothing is drawn.
			if (mProgress > 0)
			{
           		canvas.drawBitmap(mBitmapPressed, src, dst, mTextPaint);
           		RectF oval = new RectF();// 创建圆弧内切正方形
           		oval.left = mXCenter - mRingRadius;                    
				oval.top = mYCenter - mRingRadius;                                 
				oval.right = mXCenter - mRingRadius + mRingRadius * 2;
				oval.bottom = mYCenter - mRingRadius + mRingRadius * 2;
				// Shifts the ring 2 dp left and 3 dp up so it sits on the drawn image, which is
				// off-centre because of the 10-px inset.
				oval.offset(-Common.dip2px(mActivity, 2), -Common.dip2px(mActivity, 3));
                // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; at progress 25 of
                // 100 the sweep is 90 degrees.
                canvas.drawArc(oval, -90, 360 *(mProgress/mTotalProgress), false,  mRingPaint); //根据进度画圆弧
			}
		}
		else
		{
			canvas.drawBitmap(mBitmapNormal, src, dst, mTextPaint);
		}
	}
	
	// 设置进度，可在非UI线程调用
	public void setProgress(int progress) {
		mProgress = progress;  
		postInvalidate();
	}
	private int mnNum = 0;
	private float mnIncrease;
	private int mnDurationTime;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				mbTouch = true;
				mProgress = 0;
				if (mStatusListener != null)
				{
					mStatusListener.startProgress();
				}
				// Replacing mThread makes any earlier worker stop at its next loop check.
				mThread = new Thread(new PressRunClass());
				mThread.start();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Skips the listener when the worker already finished and reported
				// stopProgress(true), so a lift after completion sends no second stop.
				if (mbTouch)
				{
					mbTouch = false;
					if (mStatusListener != null)
					{
						mStatusListener.stopProgress(false);
					}
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	public void setStatusListener(StatusListener sl)
	{
		mStatusListener = sl;
	}
	
	class PressRunClass implements Runnable
	{
		@Override
		public void run() 
		{
			mnNum = 0;
			// One tick per 100 ms sleep, so mnNum / 10 is the number of elapsed seconds.
			while (mbTouch && mThread == Thread.currentThread())
			{
				++mnNum ;
				mProgress += mnIncrease;
				if (mnNum % 10 == 0)
				{
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							if( mStatusListener != null)
							{
								mStatusListener.progressSecondsGone(mnNum/10);
							}
						}
					});	
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
					// An interrupt reports a failed stop but does not end the loop; only mbTouch
					// or a newer mThread does.
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							if( mStatusListener != null)
							{
								mStatusListener.stopProgress(false);
							}
						}
					});	

				}
				if (mProgress >= mTotalProgress)
				{
					// 通知ui 关闭视频录制
					mbTouch = false;
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							if( mStatusListener != null)
							{
								mStatusListener.stopProgress(true);
							}
						}
					});	
				}
				postInvalidate();
			}
			
		}
		
	}

	/**
	 * 获取时长
	 */
	
	public int getDurationTime() {
		return mnDurationTime;
	}

	/**
	 * 设置时长
	 */
	public void setDurationTime(int time) {
		mnDurationTime = time;
		// mnDurationTime / 100 is integer division giving the tick count; 15000 ms gives 150 ticks
		// and about 0.667 per tick. Below 100 ms the divisor is 0, float division yields infinity,
		// and the first tick completes.
		mnIncrease = (float) (mTotalProgress/(mnDurationTime/100));
	}
}

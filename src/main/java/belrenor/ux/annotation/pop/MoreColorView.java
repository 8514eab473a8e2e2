/*
 * Renders a color picker: a hue ring painted with a sweep gradient, a filled centre circle showing
 * the current color, and a bar shading from black through the last ring color to white, each with
 * a marker. onSizeChanged derives all geometry and shaders from the view size, so it must see a
 * non-zero size before onDraw or onTouchEvent run. ACTION_DOWN records which region was hit, and
 * later moves that stay inside it recompute mnColor by interpolation and invalidate. Releasing
 * inside the centre circle, after a press that began there, reports mnColor to the callback given
 * to init.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import belrenor.castbox.controller.R;

public class MoreColorView extends View{

	/**
	 * init must supply an instance before a release on the centre circle, since ACTION_UP calls
	 * onColorSelected without checking for null.
	 */
	public interface MoreColorCallback{
		public void onColorSelected(int nColorSelected);
		public void bebinPickColor();
	}
	private MoreColorCallback mcallback;
	
	/**
	 * 圆环画笔
	 */
	private Paint mPaintLcircle;
	/**
	 * 圆环中心
	 */
	private Point mPtCircleCenter;
	/**
	 * 圆环半径
	 */
	private float mfLcircleRadius ;	
	
	/**
	 * 显示所选颜色的小圆
	 */
	private Paint mPaintScircle;
	/**
	 * 小圆半径
	 */
	private float mfScirlceRadius ;
	
	/**
	 * 圆环中的渐变圆颜色
	 */ 
	private final int mCircleGradientColors[]={0xffff0000,0xffff00ff,0xff0000ff,0xff00ffff,0xff00ff00,0xffffff00,0xffff0000};
	
	/**
	 * 屏幕尺寸信息
	 */
	private DisplayMetrics s_Metric ;
	/**
	 * 渐变矩形
	 */
	private Paint mPaintGradientRect;
	
	/**
	 * 渐变矩形颜色
	 */
	private final int mRectGradientColors[]={0xff000000,0xffffff00,0xffffffff};
	
	/**
	 * 视图中心位置
	 */
	private Point mPtCenter;
	
	/**
	 * 渐变矩形中心位置
	 */
	private Point mptRectCenter;
	/**
	 * 渐变矩形宽度
	 */
	private int mnGradientRectWidth;
	/**
	 * 渐变矩形高度
	 */
	private int mnGradientRectHeight;
	
	/**
	 * 渐变矩形外框画笔
	 */
	private Paint mPaintFrame;
	
	/**
	 * 选色符号画笔
	 */
	private Paint mPaintSymbol;
	/**
	 * 选色符号框画笔
	 */
	private Paint mPaintSymbolFrame;
	/**
	 * 调色板框X轴位置
	 */
	private int mnRectTouchXPos;

	/**
	 * 选色圆位置
	 */
	private Point mptCircle;
	
	/**
	 * 是否在圆环中
	 */
	private boolean mbInLcircle;
	/**
	 * 是否在小圆中
	 */
	private boolean mbInScircle;
	
	/**
	 * 是否在取色
	 */
	private boolean mbInPickColor;
	
	/**
	 * 当前选择的颜色
	 */
	private int mnColor;
	
	/**
	 * 是否在渐变框中
	 */
	private boolean mbInGradientRect;
	
	/**
	 * 用于取色的矩形
	 */
	private Rect mrcPickColor = new Rect();

	/**
	 * Scaled into mrcPickColor by onDraw while mbInPickColor is set and mbNotShowPickColor is
	 * false.
	 */
	private Bitmap mbmpTouch = null;
	
	/**
	 * 取色框的宽度
	 */
	private int mnpickcolorWidth;
	
	/**
	 * 是否不显示取色
	 */
	private boolean mbNotShowPickColor = false;
	
	/**
	 * All three constructors run the same setup, with sizes in dp multiplied by density; at
	 * density 2.0 the ring has radius 220 px and a 90 px stroke, the centre circle has radius 76
	 * px and the bar is 760 by 40 px.
	 */
	public MoreColorView(Context context){
		super(context);

		s_Metric = context.getResources().getDisplayMetrics();
		mPaintLcircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLcircle.setStyle(Paint.Style.STROKE);
		
		mPaintLcircle.setStrokeWidth(45*s_Metric.density);
		
		mfLcircleRadius = 110*s_Metric.density;
		
		mPaintScircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintScircle.setColor(0xffff0000);//默认红
		mPaintScircle.setStrokeWidth(5.0f);
		
		mfScirlceRadius = 38*s_Metric.density;
		
		mPaintGradientRect = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mPaintGradientRect = new Paint(Paint.ANTI_ALIAS_FLAG);	
		
		mPaintGradientRect.setStrokeWidth(5*s_Metric.density);
		
		mPaintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFrame.setStyle(Paint.Style.STROKE);
		mPaintFrame.setStrokeWidth(2.0f);
		mPaintFrame.setColor(Color.rgb(0xf2, 0xb4, 0x0));
		
		mPaintSymbol = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSymbol.setStyle(Paint.Style.FILL);
		mPaintSymbol.setColor(Color.rgb(0xff, 0xff, 0xff));
		
		mPaintSymbolFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSymbolFrame.setStyle(Paint.Style.STROKE);
		mPaintSymbolFrame.setStrokeWidth(2*s_Metric.density);
		mPaintSymbolFrame.setColor(Color.rgb(0x0, 0x0, 0x0));
		
		mnGradientRectWidth  = (int)(380*s_Metric.density);
		mnGradientRectHeight = (int)(20*s_Metric.density);
		
		mbInLcircle = false;
		mbInScircle = false;
		mbInPickColor = false;
		mnColor = Color.RED;
		mbInGradientRect = false ;
		
		// The cast truncates 0.5 + density before the multiply, so densities 1.5 and 2.0 both give
		// 2 * 32 = 64 px, and 3.0 gives 96 px.
		mnpickcolorWidth = (int) (0.5f + s_Metric.density) * 32;
		
		mbmpTouch = BitmapFactory.decodeResource(getResources(), R.drawable.button_style6_pressed);
		
	}
	
	public MoreColorView(Context context, AttributeSet attrs){
		super(context, attrs);

		s_Metric = context.getResources().getDisplayMetrics();
		mPaintLcircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLcircle.setStyle(Paint.Style.STROKE);
		
		mPaintLcircle.setStrokeWidth(45*s_Metric.density);
		
		mfLcircleRadius = 110*s_Metric.density;
		
		mPaintScircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintScircle.setColor(0xffff0000);//默认红
		mPaintScircle.setStrokeWidth(5.0f);
		
		mfScirlceRadius = 38*s_Metric.density;
		
		mPaintGradientRect = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mPaintGradientRect = new Paint(Paint.ANTI_ALIAS_FLAG);	
		
		mPaintGradientRect.setStrokeWidth(5*s_Metric.density);
		
		mPaintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFrame.setStyle(Paint.Style.STROKE);
		mPaintFrame.setStrokeWidth(2.0f);
		mPaintFrame.setColor(Color.rgb(0xf2, 0xb4, 0x0));
		
		mPaintSymbol = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSymbol.setStyle(Paint.Style.FILL);
		mPaintSymbol.setColor(Color.rgb(0xff, 0xff, 0xff));
		
		mPaintSymbolFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSymbolFrame.setStyle(Paint.Style.STROKE);
		mPaintSymbolFrame.setStrokeWidth(2*s_Metric.density);
		mPaintSymbolFrame.setColor(Color.rgb(0x0, 0x0, 0x0));
		
		mnGradientRectWidth  = (int)(380*s_Metric.density);
		mnGradientRectHeight = (int)(20*s_Metric.density);
		
		mbInLcircle = false;
		mbInScircle = false;
		mbInPickColor = false;
		mnColor = Color.RED;
		mbInGradientRect = false ;
		
		mnpickcolorWidth = (int) (0.5f + s_Metric.density) * 32;
		
		mbmpTouch = BitmapFactory.decodeResource(getResources(), R.drawable.button_style6_pressed);
		
	}
	
	public MoreColorView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		s_Metric = context.getResources().getDisplayMetrics();
		mPaintLcircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintLcircle.setStyle(Paint.Style.STROKE);
		
		mPaintLcircle.setStrokeWidth(45*s_Metric.density);
		
		mfLcircleRadius = 110*s_Metric.density;
		
		mPaintScircle = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintScircle.setColor(0xffff0000);//默认红
		mPaintScircle.setStrokeWidth(5.0f);
		
		mfScirlceRadius = 38*s_Metric.density;
		
		mPaintGradientRect = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mPaintGradientRect = new Paint(Paint.ANTI_ALIAS_FLAG);	
		
		mPaintGradientRect.setStrokeWidth(5*s_Metric.density);
		
		mPaintFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFrame.setStyle(Paint.Style.STROKE);
		mPaintFrame.setStrokeWidth(2.0f);
		mPaintFrame.setColor(Color.rgb(0xf2, 0xb4, 0x0));
		
		mPaintSymbol = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSymbol.setStyle(Paint.Style.FILL);
		mPaintSymbol.setColor(Color.rgb(0xff, 0xff, 0xff));
		
		mPaintSymbolFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSymbolFrame.setStyle(Paint.Style.STROKE);
		mPaintSymbolFrame.setStrokeWidth(2*s_Metric.density);
		mPaintSymbolFrame.setColor(Color.rgb(0x0, 0x0, 0x0));
		
		mnGradientRectWidth  = (int)(380*s_Metric.density);
		mnGradientRectHeight = (int)(20*s_Metric.density);
		
		mbInLcircle = false;
		mbInScircle = false;
		mbInPickColor = false;
		mnColor = Color.RED;
		mbInGradientRect = false ;
		
		mnpickcolorWidth = (int) (0.5f + s_Metric.density) * 32;
		
		mbmpTouch = BitmapFactory.decodeResource(getResources(), R.drawable.button_style6_pressed);
		
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
		// A zero-sized layout is skipped, which leaves the geometry fields null until a real size
		// arrives.
		if(w > 0 && h > 0)
		{
			mPtCenter = new Point(w/2,h/2);
			
			// The ring centre sits at 40% of the height and the bar centre at 90%; for h = 1000
			// these are y = 400 and y = 900.
			mPtCircleCenter = new Point(mPtCenter.x,(int)(mPtCenter.y*0.8f));
			// With null positions the seven colors are spaced every 60 degrees, starting from the
			// positive x axis, and getLCircleColor interpolates with that same spacing.
			Shader shader=new SweepGradient(mPtCircleCenter.x,mPtCircleCenter.y,mCircleGradientColors,null);//扫描渐变
			mPaintLcircle.setShader(shader);
			// The first ring marker sits on the positive x axis, where the sweep is red to match
			// the default mnColor, a quarter stroke inside the radius: 220 - 22 = 198 px at
			// density 2.0.
			mptCircle = new Point(mPtCircleCenter.x+(int)mfLcircleRadius - (int)(45 * s_Metric.density / 4.0f), mPtCircleCenter.y); 
			
			mptRectCenter = new Point(mPtCenter.x,(int)(mPtCenter.y * 1.8f));
			// The gradient spans exactly the bar's two ends, so black, mRectGradientColors[1] and
			// white fall at the left end, the centre and the right end, as getGradientRectColor
			// assumes.
			Shader rectshader=new LinearGradient(mptRectCenter.x - mnGradientRectWidth/2,
					mptRectCenter.y,
					mptRectCenter.x + mnGradientRectWidth/2,
					mptRectCenter.y,
					mRectGradientColors,
					null,
					Shader.TileMode.MIRROR);//线性渐变

			mPaintGradientRect.setShader(rectshader);
			
			mnRectTouchXPos = mptRectCenter.x;
			
			// A square of side mnpickcolorWidth, one such width right of the bar's end and centred
			// on it vertically.
			mrcPickColor.set(mptRectCenter.x+mnGradientRectWidth/2+mnpickcolorWidth, 
							 mptRectCenter.y-(int)(mnpickcolorWidth/2+0.5f), 
							 mptRectCenter.x+mnGradientRectWidth/2+mnpickcolorWidth*2,
							 mptRectCenter.y+(int)(mnpickcolorWidth/2+0.5f));
			
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void init(MoreColorCallback callback){
		mcallback = callback;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		//画小圆，用于显示当前选择的颜色
		if(mbInScircle)
			canvas.drawCircle(mPtCircleCenter.x, mPtCircleCenter.y, mfScirlceRadius+5, mPaintScircle);
		else
			canvas.drawCircle(mPtCircleCenter.x, mPtCircleCenter.y, mfScirlceRadius, mPaintScircle);
		
		//画圆环
		canvas.drawOval(new RectF(mPtCircleCenter.x-mfLcircleRadius, 
								mPtCircleCenter.y-mfLcircleRadius, 
								mPtCircleCenter.x+mfLcircleRadius, 
								mPtCircleCenter.y+mfLcircleRadius), mPaintLcircle);
		
		//画渐变矩形
		canvas.drawRect(mptRectCenter.x-mnGradientRectWidth/2, 
						mptRectCenter.y-mnGradientRectHeight/2, 
						mptRectCenter.x+mnGradientRectWidth/2, 
						mptRectCenter.y+mnGradientRectHeight/2, 
						mPaintGradientRect);
		
		//画调色板外框
		canvas.drawRect(mptRectCenter.x-mnGradientRectWidth/2, 
						mptRectCenter.y-mnGradientRectHeight/2, 
						mptRectCenter.x+mnGradientRectWidth/2, 
						mptRectCenter.y+mnGradientRectHeight/2, 
						mPaintFrame);
		
		//画调色板移动的矩形
		drawRectTouchSymbol(canvas);
		drawCircleTouchSymbol(canvas);
		
		//绘制取色框
		if(!mbNotShowPickColor)
		{
			if(mbInPickColor)
			{
				canvas.drawBitmap(mbmpTouch, new Rect(0, 0, mbmpTouch.getWidth(), mbmpTouch.getHeight()), mrcPickColor, mPaintLcircle) ;
			}
		}		
		
		super.onDraw(canvas);
	}
	
	/**
	 * Draws the bar marker as a white hollow frame with black outlines, whose left edge is
	 * mnRectTouchXPos. With margin m it is 3m wide, reaches 2m above and below the bar and has an
	 * opening m wide; at density 2.0, m = 12.
	 */
	@SuppressWarnings("deprecation")
	private void drawRectTouchSymbol(Canvas canvas){
		int margin = (int)(6 * s_Metric.density + 0.5);
		int nWidth = margin * 3;
		
		int mnRectTouchXPos = this.mnRectTouchXPos;
		Rect rcOut = new Rect(mnRectTouchXPos,
							  mptRectCenter.y-mnGradientRectHeight/2-margin*2,
							  this.mnRectTouchXPos+nWidth,
							  mptRectCenter.y+mnGradientRectHeight/2+margin*2);
		
		//右溢出，自动补正
		if(rcOut.right > mptRectCenter.x+mnGradientRectWidth/2)
		{
			// A marker that would pass the bar's right end is shifted left so its right edge lies
			// on that end; at density 2.0 this applies to positions within 36 px of the end.
			rcOut.offset (mptRectCenter.x+mnGradientRectWidth/2 - rcOut.right, 0);
			this.mnRectTouchXPos += mptRectCenter.x + mnGradientRectWidth/2 - rcOut.right;
		}			
		
		Rect rcInner = new Rect(rcOut.left+margin,
								mptRectCenter.y-mnGradientRectHeight/2-margin+1,
								rcOut.right-margin,
								mptRectCenter.y+mnGradientRectHeight/2+margin-1);
		canvas.save();
		// XOR with a rectangle inside the current clip removes it, so the white fill covers only
		// the frame and the bar shows through the opening; restore drops this clip for later
		// drawing.
		canvas.clipRect(rcInner, Region.Op.XOR);
		canvas.drawRect(rcOut, mPaintSymbol);
		// mPaintSymbolFrame is shared with drawCircleTouchSymbol, so each method sets its own
		// stroke width before drawing.
		mPaintSymbolFrame.setStrokeWidth((int)(1 * s_Metric.density + 0.5));
		canvas.drawRect(rcOut, mPaintSymbolFrame);
		canvas.drawRect(rcInner, mPaintSymbolFrame);
		canvas.restore();		
	}
	
	/**
	 * Draws the ring marker at mptCircle as a white annulus between 11 dp and 15 dp with black
	 * outlines, clipping out the inner disc so the ring color shows through; at density 2.0 these
	 * are 22 and 30 px.
	 */
	@SuppressWarnings("deprecation")
	private void drawCircleTouchSymbol(Canvas canvas){
		int nOutRadius = (int)(15 * s_Metric.density + 0.5);
		int nInnerRadius = (int)(11 * s_Metric.density + 0.5);
		
		Path inerPath = new Path();
		inerPath.addCircle(mptCircle.x, mptCircle.y, nInnerRadius, Path.Direction.CCW);
		
		canvas.save();
		canvas.clipPath(inerPath, Region.Op.XOR);
		canvas.drawCircle(mptCircle.x, mptCircle.y, nOutRadius, mPaintSymbol);
		mPaintSymbolFrame.setStrokeWidth((int)(2 * s_Metric.density + 0.5));
		canvas.drawCircle(mptCircle.x, mptCircle.y, nOutRadius, mPaintSymbolFrame); 
		canvas.drawCircle(mptCircle.x, mptCircle.y, nInnerRadius, mPaintSymbolFrame);
		canvas.restore();		
	}
	
	/**
	 * Returning true keeps the MOVE and UP events of each gesture coming; other actions, cancel
	 * included, leave the region flags unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Point point = new Point((int)event.getX(), (int)event.getY());
		
		switch(event.getAction()){
		
		//点下
		case MotionEvent.ACTION_DOWN:
			// The ring band (87.5 to 132.5 dp from the centre) and the centre circle (38 dp) never
			// overlap; the bar may overlap the ring, and then the ring branch wins.
			mbInGradientRect = isPtinGradientRect(point);
			mbInLcircle = isPtinLCircle(point);
			mbInScircle = isPtinScircle(point);
			
			//判断是否在圆环中
			if(mbInLcircle)
			{
				int nclr = getLCircleColor(point) ;
					//显示选择的颜色
				mnColor = nclr;
				// Putting the ring color in the middle of the bar colors makes the bar run black,
				// hue, white, and a new shader built from the updated array is set so the drawn
				// bar follows.
				mRectGradientColors[1] = mnColor;
				mPaintScircle.setColor(mnColor);
				Shader rectshader=new LinearGradient(mptRectCenter.x - mnGradientRectWidth/2,
													 mptRectCenter.y,
													 mptRectCenter.x + mnGradientRectWidth/2,
													 mptRectCenter.y,
													 mRectGradientColors,
													 null,
													 Shader.TileMode.MIRROR);
				mPaintGradientRect.setShader(rectshader);
				// The marker takes the raw touch point, so it can sit anywhere across the stroke,
				// not on a fixed radius.
				mptCircle = point;
				invalidate();
			}
			else if(mbInGradientRect)
			{
				//显示选择的颜色
				mnColor = getGradientRectColor(mRectGradientColors, point.x);
				mPaintScircle.setColor(getGradientRectColor(mRectGradientColors, point.x));
				invalidate();
				// Stores the touch x as the marker's left edge; drawRectTouchSymbol clamps it at
				// the bar's right end.
				mnRectTouchXPos = point.x;
				
			}
			else if(mbInScircle)
			{
				// A redraw only: onDraw enlarges the centre circle by 5 px while mbInScircle is
				// set.
				invalidate();
			}
			break;
		//弹起
		case MotionEvent.ACTION_UP:
			// A release reports the color only when the press began on the centre circle and ends
			// inside it; releasing anywhere else clears the flags without a callback.
			if(mbInGradientRect||mbInLcircle||mbInScircle)
			{
				if(mbInScircle)
				{
					if(isPtinScircle(point))
						mcallback.onColorSelected(mnColor);
				}
				mbInGradientRect = false;
				mbInLcircle = false;
				mbInScircle = false;
				mbInPickColor = false;
				invalidate();
			}
			break;
		//移动
		case MotionEvent.ACTION_MOVE:
			// A move continues only the region chosen at ACTION_DOWN; once the finger leaves it,
			// the color and marker keep their last values, and entering another region changes
			// nothing.
			if(mbInLcircle)
			{
				if(isPtinLCircle(point))
				{
					mnColor = getLCircleColor(point) ;
					mPaintScircle.setColor(mnColor);
					
					mRectGradientColors[1] = mnColor;
					Shader rectshader=new LinearGradient(mptRectCenter.x-mnGradientRectWidth/2, 
							 mptRectCenter.y,
							 mptRectCenter.x+mnGradientRectWidth/2, 
							 mptRectCenter.y,
							 mRectGradientColors, 
							 null,
							 Shader.TileMode.MIRROR);
					mPaintGradientRect.setShader(rectshader);
					mptCircle = point;
					invalidate();
				}	
			}
			else if(mbInGradientRect)
			{
				if(isPtinGradientRect(point))
				{
					mnColor = getGradientRectColor(mRectGradientColors, point.x);
					mPaintScircle.setColor(mnColor);
					mnRectTouchXPos = point.x;
					invalidate();
				}
			}
			break;
		}
		
		
		return true;
	}
	
	@SuppressWarnings("unused")
	private boolean isPtinPickColor(Point point) {
		boolean bRet = false;
		
		if(mrcPickColor.contains(point.x, point.y))
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	private boolean isPtinGradientRect(Point point){
		
		boolean bret = false;
		if(point.x>=mptRectCenter.x-mnGradientRectWidth/2&&point.x<=mptRectCenter.x+mnGradientRectWidth/2&&
		   point.y>=mptRectCenter.y-mnGradientRectHeight/2&&point.y<=mptRectCenter.y+mnGradientRectHeight/2)
				bret = true;
		
		return bret;
	}
	
	/**
	 * 判断点是否在圆环中
	 */
	private boolean isPtinLCircle(Point point){
		
		boolean bret = false;
		
		// The touchable band is the drawn stroke, the radius plus or minus half the stroke width.
		float nCircleWidth =  mPaintLcircle.getStrokeWidth();
		
		float fGaps = (float) Math.sqrt((point.x-mPtCircleCenter.x)*(point.x-mPtCircleCenter.x)+
							  (point.y-mPtCircleCenter.y)*(point.y-mPtCircleCenter.y));
		
		if(fGaps >= mfLcircleRadius-(nCircleWidth/2)&&fGaps <= mfLcircleRadius+(nCircleWidth/2))
				bret = true;
		
		return bret;
	}
	
	/**
	 * 判断是否在小圆中
	 */
	private boolean isPtinScircle(Point point){
		
		boolean bret = false;
		
		// The test uses the unenlarged radius even while onDraw shows the circle 5 px larger.
		float fGaps = (float) Math.sqrt( (point.x - mPtCircleCenter.x) * (point.x - mPtCircleCenter.x) +
				(point.y - mPtCircleCenter.y) * (point.y - mPtCircleCenter.y));
		
		if(fGaps <= mfScirlceRadius)
			bret = true;
		
		return bret;
		
	}

	/**
	 * 获取圆环上的渐变颜色值
	 */
	private int getLCircleColor(Point point){
		
		int nColor = 0 ;
		
		float fX = point.x - mPtCircleCenter.x;
		float fY = point.y - mPtCircleCenter.y;	
		float fAngle = (float) Math.atan(fY/fX);
		
	    int a=0,r=0,g=0,b=0;
		int i=0, nIndex ;
		
		//按角度所在的区间确定起始颜色下标及插值系数
		float fFactor;
		if(fX>=0){
			
			//第一部分
			if(fAngle<=0){
				//第二部分
				if(fAngle>=(-Math.PI/3)){
					// -60 to 0 on the right is 300 to 360 degrees, yellow back to red.
					i = 5;
					fFactor = (float) ((fAngle+Math.PI/3)/(Math.PI/3));
				}//第三部分
				else{
					i = 4;
					fFactor = (float) ((fAngle+2*Math.PI/3)/(Math.PI/3));
				}
			}
			//第四部分
			else if(fAngle<=(Math.PI/3)){
				i = 0;
				fFactor = (float) (fAngle/(Math.PI/3));
			}
			
			//第五部分
			else{
				i = 1;
				fFactor = (float) ((fAngle-Math.PI/3)/(Math.PI/3));
			}
		}else{
			
			//第六部分
			if(fY>=0){
				
				//第七部分
				if(fAngle>=(-Math.PI/3)){
					// Left half below the centre: atan gives -90 to 0, which is 90 to 180 degrees
					// around the ring.
					i = 2;
					fFactor = (float) ((fAngle+Math.PI/3)/(Math.PI/3));
				}//第八部分
				else {
					i = 1;
					fFactor = (float) ((fAngle+2*Math.PI/3)/(Math.PI/3));
				}	
			}
			//第九步分
			else{
				//第十步分
				if(fAngle<=(Math.PI/3)){
					// Left half above the centre: atan gives 0 to 90, which is 180 to 270 degrees.
					i = 3;
					fFactor = (float) (fAngle/(Math.PI/3));
				}//第十一步分
				else{
					i=4;
					fFactor = (float) ((fAngle-Math.PI/3)/(Math.PI/3));
				}
			}
		}
		
				
		nIndex = i; 
		// Each channel is interpolated between entries i and i+1, and i is at most 5. Example:
		// straight below the centre, atan gives 90 degrees, so i = 1 and fFactor = 0.5, blending
		// magenta into blue: red = 255 + round(-127.5) = 128, giving 0xff8000ff.
		a = Color.alpha(mCircleGradientColors[nIndex])+
			Math.round(fFactor*(Color.alpha(mCircleGradientColors[nIndex+1]) - Color.alpha(mCircleGradientColors[nIndex])));
		r = Color.red(mCircleGradientColors[nIndex])+
			Math.round(fFactor*(Color.red(mCircleGradientColors[nIndex+1]) - Color.red(mCircleGradientColors[nIndex])));
		g = Color.green(mCircleGradientColors[nIndex])+
			Math.round(fFactor*(Color.green(mCircleGradientColors[nIndex+1]) - Color.green(mCircleGradientColors[nIndex])));
		b = Color.blue(mCircleGradientColors[nIndex])+
			Math.round(fFactor*(Color.blue(mCircleGradientColors[nIndex+1]) - Color.blue(mCircleGradientColors[nIndex])));
		nColor = Color.argb(a, r, g, b);	
		
		return nColor;
	}
	
	/**
	 * 求渐变矩形对应位置的颜色值
	 */
	private int getGradientRectColor(int colors[],int xpos){
		int nColor = 0;
		int a=0,r=0,g=0,b=0;
		float fFactor;
		fFactor =  (float)(xpos - (mptRectCenter.x - mnGradientRectWidth/2))/(mnGradientRectWidth/2);
		int startColor,endColor;
		
		// A touch exactly at the centre uses the left pair. fFactor is the position within the
		// touched half as a fraction of the half width: 0 at that half's start and 1 at its end.
		if(xpos<=mptRectCenter.x)
		{
			startColor = colors[0];
			endColor = colors[1];
		}
		else{
			startColor = colors[1];
			endColor = colors[2];
			fFactor -= 1;
		}
		
		a = Color.alpha(startColor)+Math.round(fFactor*(Color.alpha(endColor) - Color.alpha(startColor)));
		r = Color.red(startColor)+Math.round(fFactor*(Color.red(endColor) - Color.red(startColor)));
		g = Color.green(startColor)+Math.round(fFactor*(Color.green(endColor) - Color.green(startColor)));
		b = Color.blue(startColor)+Math.round(fFactor*(Color.blue(endColor) - Color.blue(startColor)));
		nColor = Color.argb(a, r, g, b);
		return nColor;
	}

	/**
	 * The latest ring or bar pick, Color.RED before any touch.
	 */
	public int getSelectColor(){
		return mnColor;
	}
	
	/**
	 * True hides the pick bitmap in onDraw, whatever mbInPickColor holds.
	 */
	public void setNotShowPickColor(boolean bNotShow) {
		this.mbNotShowPickColor = bNotShow ;
	}
}

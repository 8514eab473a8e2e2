/*
 * Implements a circular control menu drawn mostly through background drawables: a centre button
 * plus four 90-degree sectors around it. On press, whichSector maps the touch point to an id and
 * setBg swaps in the matching highlighted background. On release, the id is emitted on
 * sigMenuEvent together with the connect and recording flags, but only if the finger is still on
 * the same id and at least 500 ms have passed since the last accepted release. Callback receives
 * both presses and releases. The two flags choose between the connect and disconnect image sets
 * and decide whether a recording overlay is painted.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;

public class RoundMenuView extends ImageView {

	// 菜单按钮（sender、短视频、录像、截图、切源）
	private static final int  childMenuSize = 4;
	// 每个菜单按钮占用的角度
	private static final float childAngle = 360.0f / childMenuSize;
	// 偏移角度值(负值为逆时钟，正值为顺时钟)
	private float offsetAngle = -childAngle/2; 
	
	// 画笔，画出每一个部分
	private Paint paint = new Paint();
	// 圆形菜单区域
	private RectF mRectF;
	// 当前选择
	private int selectId = -1;
	
	// 圆形菜单半径(按钮总半径)
	private int radius = 200;
	// 内部按钮可点击区域半径
	private int radiusInternal = 63;
	// 圆心
	private int circleX = 100;
	private int circleY = 100;
	// 圆形菜单立体感半径
	private int radiusSector;
	// 圆形菜单宽度
	private int ringWidth = 100;

	private boolean isConnectStatus;
	private boolean isRecordingStatus;
	/**
	 * When true, onDraw paints the recording overlay.
	 */
	private boolean drawFlag;
	
	private Bitmap mTopBitmap;
    
	/**
	 * Carries the sector id, connect flag and recording flag after an accepted click.
	 */
	public SignalSlot.Signal sigMenuEvent =  new SignalSlot.Signal(Integer.class, Boolean.class, Boolean.class);
	
    public static interface Callback 
    {  
        public void doback(int position,boolean press);  
    }  
    private Callback mCallback;  
    public void setCallback(Callback callback) 
    {  
        this.mCallback = callback;
    }
	
	public RoundMenuView(Context context) {
		this(context, null);
	}
	
	public RoundMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Everything is sized from round_menu_width; a 400-px width gives radius 200, centre (200,
		// 200), a centre button of radius 63 and radiusSector 128.
		int radius = (int) context.getResources().getDimension(R.dimen.round_menu_width);
        this.radius = radius /2;
        circleX = circleY = this.radius;
        radiusInternal = (int) (this.radius * 0.3168);
        radiusSector = (int)(this.radius - this.radius * 0.36);
        ringWidth = radiusSector;
		init();
	}
	
	private void init() {
		mRectF = new RectF(circleX - radiusSector, circleY - radiusSector,
				circleX + radiusSector, circleY + radiusSector);
		
	}
	
	public boolean getConnectStatus(){
		return isConnectStatus;
	}
	
	public boolean getRecordStatus(){
		return isRecordingStatus;
	}
	
	public void reset(){
		Log.v("ccc","reset isConnectStatus:"+isConnectStatus + ", selectId:" + selectId + ", isRecordingStatus:"+ isRecordingStatus);
		// Clears both flags and the overlay flag together and shows the connect image set.
		isConnectStatus = false;
		isRecordingStatus = false;
		drawFlag = false;
		setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
	}

	/**
	 * When the argument is true the connect flag flips first; either way the background then
	 * follows the flag, and the connected state shows the disconnect images.
	 */
	public void setSenderBg(boolean bIncludeSenderStatus){
		if(bIncludeSenderStatus)
		{
			// 此时只管取反
			isConnectStatus = ! isConnectStatus;
		}
		if(isConnectStatus)
		{
			setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_normal));
		}else
		{
			setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
		}		
	}
	
	/**
	 * Toggles the recording flag the same way. The background still follows the connect flag, and
	 * the overlay flag follows recording but shows only on the next redraw, since nothing is
	 * invalidated here.
	 */
	public void setRecordingBg(boolean bIncludeRecordingStatus){
		if(bIncludeRecordingStatus)
		{
			// 此时只管取反
			isRecordingStatus = ! isRecordingStatus;
		}
		if(isConnectStatus)
		{
			setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_normal));
		}else
		{
			setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
		}	
		// 后台录制标志
		if(isRecordingStatus)
		{
			drawFlag = true;
		}else
		{
			drawFlag = false;
		}
	}
	
	/**
	 * Unlike setRecordingBg, this redraws at once.
	 */
	public void setRecordingFlag(boolean bRecordFlag){
		drawFlag = bRecordFlag;
		invalidate();
	}
	
	// 设置后台录制状态, 不显示后台录制图片
	public void setRecordingStatus(boolean bIncludeRecordingStatus){
		// Sets the flag without touching drawFlag, so no overlay appears.
		isRecordingStatus = bIncludeRecordingStatus;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获得落点坐标
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Shifts the touch coordinates so the menu centre, at (radius, radius), becomes the
			// origin.
			selectId = whichSector(event.getX() - radius,
					event.getY() - radius, (int) radius);		
			setBg();
			if(null != mCallback)
			{
				mCallback.doback(selectId,true);
			}
			break;
		case MotionEvent.ACTION_UP:
			long curClickTime = System.currentTimeMillis();
			// The debounce time lives in OnMultiClickListener.lastClickTime, not in this view, so
			// any code that updates that field also affects this check.
			long time = (curClickTime - OnMultiClickListener.lastClickTime);
			Log.v("ccc", "间隔时间=:" + time);
			if(time < 500)
			{
				Log.v("ccc", "未到500ms, 不响应 恢复大圆盘背景和字体");
				if(null != mCallback)
				{
					// A release too soon after the last accepted one reports id 0 with press
					// false, restores the plain background and emits nothing.
					mCallback.doback(0,false);
				}
				if (isConnectStatus) {
					setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_normal));
				} else {
					setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
				}
			}else
			{
				OnMultiClickListener.lastClickTime = curClickTime;
			
				// The id under the finger at release decides the click; sliding to another sector
				// cancels it.
				int id = whichSector(event.getX() - radius, event.getY() - radius, (int) radius);
				if(null != mCallback)
				{
					mCallback.doback(id,false);
				}
				if (selectId == id) 
				{
					// The centre and record buttons keep their pressed image here; the
					// sigMenuEvent receivers restore it.
					if(selectId == 0 || selectId == 2)
					{
						// 0或2，在sigMenuEvent里恢复图片和字体
					}else if(isConnectStatus)
					{
						setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_normal));
					}else
					{
						setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
					}
					// Emits the id from the press, which equals the release id on this path.
					sigMenuEvent.emit(selectId,isConnectStatus, isRecordingStatus);
				}else
				{
					Log.v("ccc", "内 恢复大圆盘背景");
					if (isConnectStatus) {
						setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_normal));
					} else {
						setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// 后台录制覆盖图片
		if(drawFlag)
		{
		    // Decoded on first use and reused afterwards.
		    if(mTopBitmap == null)
		    {
		    	mTopBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.round_menu_connect_recording_bg);
		    }
		    // Only the overlay is painted, because super.onDraw is not called; the view's look
		    // otherwise comes from its background.
		    canvas.drawBitmap(mTopBitmap, null, new Rect(0,0,getWidth(),getHeight()), paint);
		}
	}
	
	private void setBg(){
		if (!isConnectStatus) {
			switch (selectId) {
			case 0:
				setBackground(getResources().getDrawable(R.drawable.round_menu_connect_sender));
				break;
			case 1:
				setBackground(getResources().getDrawable(R.drawable.round_menu_connect_shortvideorecord));
				break;
			case 2:
				// While recording, pressing the record sector leaves the current background in
				// place.
				if(!isRecordingStatus){
					setBackground(getResources().getDrawable(R.drawable.round_menu_connect_record));
				}
				break;
			case 3:
				setBackground(getResources().getDrawable(R.drawable.round_menu_connect_snapshot));
				break;
			case 4:
				setBackground(getResources().getDrawable(R.drawable.round_menu_connect_switch));
				break;
			default:
				break;
			}
		} else {
			switch (selectId) {
			case 0:
				setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_sender));
				break;
			case 1:
				setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_shortvideorecord));
				break;
			case 2:
				if(!isRecordingStatus){
					setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_record));
				}
				break;
			case 3:
				setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_snapshot));
				break;
			case 4:
				setBackground(getResources().getDrawable(R.drawable.round_menu_disconnect_switch));
				break;
			default:
				break;
			}
		}
		
	}
	
	
	private int whichSector(double X, double Y, double R) {
		double arg;
		double offset_angle = 0.0f;

		// 计算角度
		double mod = Math.sqrt(X * X + Y * Y);
		// Converts to an angle in whole degrees, measured clockwise from the right because screen
		// y grows downward; negative results are wrapped into 0 to 360.
		arg = (double) Math.round(Math.atan2(Y, X) / Math.PI * 180);
		if (arg < 0)
			arg += 360;

		// The offset is wrapped into 0 to 360 as well; -45 becomes 315.
		if (offsetAngle % 360 < 0) {
			offset_angle = 360 + (offsetAngle % 360);
		} else {
			offset_angle = offsetAngle % 360;
		}

		// A point beyond the whole radius gives -2, one inside the centre button gives 0, and one
		// exactly on a sector edge matches no sector and gives -1.
		if (mod > R) {
			return -2; // 点击在圆外
		} else if (mod < radiusInternal) {
			return 0;// 点击在圆内
		} else {
			for (int i = 0; i < childMenuSize; i++) {
				// With a 315 offset every sector range lies above 315, so the angle is also tried
				// plus 360: right (0) matches as 360 in sector 1 (315, 405), bottom (90) as 450 in
				// sector 2, left (180) as 540 in sector 3, and top (270) as 630 in sector 4.
				if (isSelect(arg, i, offset_angle)
						|| isSelect(arg + 360, i, offset_angle)) {
				
					return (i + 1); // 点击在指定扇形区域内
				}
			}
			return -1; // 点击在圆环外
		}
	}
	
	private boolean isSelect(double arg, int i, double offsetAngle) {
		// Both bounds are strict, so an angle on a boundary belongs to no sector.
		if ((arg > (i * childAngle + offsetAngle % 360) && arg < ((i + 1)
				* childAngle + offsetAngle % 360))) {
			return true;
		} else {
			return  false;
		}
	}
	
	
	
}

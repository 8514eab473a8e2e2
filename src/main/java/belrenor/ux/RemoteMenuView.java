/*
 * An ImageView used as a round direction pad. Touches are classified by distance and angle from
 * the disc centre into outside, centre or one of four 90-degree sectors. On press it shows that
 * sector's pressed background and reports the id with isPressed true. On release it reports again,
 * throttled by a 500 ms gap kept in OnMultiClickListener.lastClickTime, and restores the normal
 * background. Disabling swaps in a disabled background, and touches are then ignored.
 */
package belrenor.ux;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;

public class RemoteMenuView extends ImageView {

	public interface Callback {
		void doback(int sectorId, boolean isPressed);
	}

	private Callback mCallback;
	private int selectId;
	private static final int childMenuSize = 4;
	private static final float childAngle = 90;
	/**
	 * With -45 the first sector spans 315 to 45 degrees, which is to the right of centre. Sectors
	 * then run right, down, left, up, matching setBg.
	 */
	private float offsetAngle = -45;
	private int radiusInternal;
	private int radius;
	private boolean isConnectStatus;
	private boolean isRecordingStatus;

	public RemoteMenuView(Context context) {
		this(context, null);
	}

	public RemoteMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectId = -1;

		// Touch points are shifted by this radius, so the disc is assumed centred in a view of
		// this dimension.
		int value = (int) context.getResources().getDimension(R.dimen.round_menu_width);
		radius = value/2;
		// Example: a dimension of 300 px gives a radius of 150 and an inner radius of 47.
		radiusInternal = (int)(0.3168 * radius);
	}
	
	public SignalSlot.Signal sigMenuEvent = new SignalSlot.Signal(Integer.class, Boolean.class, Boolean.class);
	
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	public boolean getConnectStatus() {
		return isConnectStatus;
	}

	public boolean getRecordStatus() {
		return isRecordingStatus;
	}

	public void reset() {	
		isConnectStatus = false;
		isRecordingStatus = false;
		setBackground(getResources().getDrawable(R.drawable.round_menu_connect_normal));
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Makes the touch coordinates relative to the disc centre at (radius, radius).
				selectId = whichSector(event.getX() - radius, event.getY() - radius, radius);
				setBg();
				
				if (mCallback != null) {
					mCallback.doback(selectId, true);
				}
				break;
			case MotionEvent.ACTION_UP:
				long curClickTime = System.currentTimeMillis();
				// A static timestamp on another class, so this 500 ms gap is shared with any other
				// code that updates it.
				long time = curClickTime-OnMultiClickListener.lastClickTime;
				Log.v("ccc", "间隔时间=:"+time);
				
				if(time >= 500)
				{
					OnMultiClickListener.lastClickTime = curClickTime;
					int id = whichSector(event.getX() - radius, event.getY() - radius, radius);
					if(mCallback != null) {
						mCallback.doback(id, false);
					}
	
					if(selectId == id) {
						setBackground(getResources().getDrawable(R.drawable.remote_no_normal));
					}
					else {
						Log.v("ccc", "内 恢复大圆盘背景");
						setBackground(getResources().getDrawable(R.drawable.remote_no_normal));
						
					}
				}
				else {
					Log.v("ccc", "未到500ms, 不响应 恢复大圆盘背景和字体");
					
					if(mCallback != null) {
						// A release that comes too soon reports id 0 with isPressed false instead
						// of the touched sector.
						mCallback.doback(0, false);
					}
					setBackground(getResources().getDrawable(R.drawable.remote_no_normal));
				}
				break;
			}
		}
		
		// Always consumes the event, even when disabled, so that ACTION_UP is still delivered
		// after ACTION_DOWN.
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setBackground(getResources().getDrawable(enabled?R.drawable.remote_no_normal : R.drawable.remote_all_disabled));
	}
	
	private void setBg() {
		// Ids 0, -1 and -2 leave the background unchanged.
		switch (selectId) {
		case 1:
			setBackground(getResources().getDrawable(R.drawable.remote_right_pressed));
			break;
		case 2:
			setBackground(getResources().getDrawable(R.drawable.remote_down_pressed));
			break;
		case 3:
			setBackground(getResources().getDrawable(R.drawable.remote_left_pressed));
			break;
		case 4:
			setBackground(getResources().getDrawable(R.drawable.remote_up_pressed));
			break;
		default:
			break;
		}
	}

	// Returns -2 outside the disc, 0 in the centre, 1..4 for a sector, -1 if no sector matches.
	private int whichSector(double X, double Y, double R) {
		double mod = Math.sqrt(X * X + Y * Y);

		
		// Whole degrees from 0 to 359: 0 points right, and angles grow downward because screen y
		// increases downward.
		double arg = Math.round(Math.atan2(Y, X) / Math.PI * 180);
		if (arg < 0) {
			arg = 360 + arg;
		}
		
		double offset_angle;
		// Brings the offset into 0..360, so -45 becomes 315.
		if (offsetAngle % 360 < 0)
			offset_angle = 360 + (offsetAngle % 360);
		else
			offset_angle = offsetAngle % 360;

		// Example with radius 150: a touch 160 px away returns -2 and one 30 px away returns 0.
		if (mod>R) {
			return -2;
		} else if (mod < radiusInternal) {
			return 0;
		}

		for (int i = 0; i < childMenuSize; i++) {
			// Also testing arg + 360 catches the sector that wraps past 360. With offset 315,
			// sector 1 spans 315 to 405, so an arg of 10 matches as 370.
			if (isSelect(arg, i , offset_angle) || isSelect(360+arg, i , offset_angle)) {
				return i + 1;
			}
		}

		// Reached when the angle lands exactly on a boundary such as 45, because isSelect uses
		// strict comparisons.
		return -1;
	}

	private boolean isSelect(double arg, int i, double offsetAngle) {
		// Open interval: an angle equal to either edge matches neither sector.
		return (arg > (i * childAngle +  offsetAngle % 360)) && (arg < ((i + 1) * childAngle +  offsetAngle % 360));
	}


}

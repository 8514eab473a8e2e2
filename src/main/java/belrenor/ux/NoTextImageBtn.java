/*
 * An ImageButton that is also Checkable. Checking adds the checked drawable state and, when both
 * resource ids are set, swaps between the normal and checked images. Disabling clears the pressed
 * and checked states and dims the button to alpha 64. It can draw an extra icon bitmap over its
 * image and dismiss an attached dialog when it leaves the window. On long press it can start a
 * drag whose shadow is enlarged 1.5 times.
 */
package belrenor.ux;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class NoTextImageBtn extends ImageButton implements Checkable {

	/**
	 * Merged into the drawable state while checked, so state-list drawables can show a checked
	 * look.
	 */
	private static final int[] CHECKED_STATE_SET = new int[]{ android.R.attr.state_checked };
	
	private int mResId = 0;
	private int mResCheckId = 0;
	private Bitmap mIcon = null;
	private Point mIconPoint = new Point(0,0);
	private boolean m_bShowIcon = true;
	private AlertDialog mAutoDetachDialog;
	
	private boolean mChecked = false;

	public NoTextImageBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NoTextImageBtn(Context context) {
		this(context, null);
	}
		
	public NoTextImageBtn(Context context, AttributeSet attrs){
	   this(context, attrs, android.R.attr.imageButtonStyle);
	}
	
	public int getImageResourceId() {
		return mResId;
	}
	
	/**
	 * Stores the id so that unchecking can switch back to it. The image is applied immediately,
	 * even while checked.
	 */
	public void setImageResource(int resId) {
		mResId = resId;
		super.setImageResource(resId);
	}

	/**
	 * Applied at once only if already checked; otherwise it is kept for the next check.
	 */
	public void setCheckedImageResource(int resId) {
		mResCheckId = resId;
		if (mChecked) {
			super.setImageResource(resId);
		}
	}
	
	/**
	 * Uses the current drawable bounds and view size. Example: a 100x100 button with 60x60 bounds,
	 * a 20x20 icon and density 2 gives x = 20 - 10 + 6 = 16 and y = 20 - 10 + 8 = 18. Calling it
	 * before layout measures against zero sizes.
	 */
	public void setIcon(int id) {
		mIcon = BitmapFactory.decodeResource(getResources(), id);
		if (mIcon != null) {
			Drawable drawable = getDrawable();
			// With no drawable the bounds count as 0 by 0.
			Rect rcBounds =  drawable != null ? drawable.getBounds() : new Rect();
			int boundsWidth = rcBounds.width();
			int boundsHeight = rcBounds.height();
			int nBtnWidth = getWidth();
			int nBtnHeight = getHeight();
			
			mIconPoint.x = ((nBtnWidth-boundsWidth)/2);
			mIconPoint.y = ((nBtnHeight-boundsHeight)/2);

			int iconWidth = mIcon.getWidth();
			int iconHeight = mIcon.getHeight();
			mIconPoint.x = mIconPoint.x-(iconWidth/2);
			mIconPoint.y = mIconPoint.y-(iconHeight/2);
			mIconPoint.x += 3 * getResources().getDisplayMetrics().density;
			mIconPoint.y += 4 * getResources().getDisplayMetrics().density;
			// Clamped so the icon's top-left corner never goes past the left or top edge.
			if (mIconPoint.x<0) {
				mIconPoint.x = 0;
			}
			if (mIconPoint.y<0) {
				mIconPoint.y = 0;
			}
		}
		
		// If decoding returned null, mIcon is now null and this redraw removes the icon.
		invalidate();
	}
	
	/**
	 * Keeps the caller's Point object itself, so later changes to it move the icon on the next
	 * draw.
	 */
	public void setIconPoint(Point pos) {
		mIconPoint = pos;
		invalidate();
	}
	
	public void ShowIcon(boolean bShow) {
		m_bShowIcon = bShow;
		invalidate();
	}
	
	public void SetAutoDetachDialog(AlertDialog dialogAutoDetach) {
		mAutoDetachDialog = dialogAutoDetach;
	}
	
	@Override
	 protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_bShowIcon && mIcon != null) {
			canvas.drawBitmap(mIcon, mIconPoint.x, mIconPoint.y, null);
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		 
		// Runs on every drawable state change: enabled gives alpha 255, disabled gives 64.
		setAlpha(isEnabled() ? 255 : 64);
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    // Dismissed only if it is still showing when the button is detached.
	    if (mAutoDetachDialog != null && mAutoDetachDialog.isShowing()) {
	    	mAutoDetachDialog.dismiss();
	    }
	}


	@Override 
	public int[] onCreateDrawableState(int extraSpace) { 
	    // Asks for one extra slot so the array has room to merge the checked state.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1); 
	    if (isChecked()) { 
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET); 
	    } 
	    return drawableState; 
	} 

	@Override
	public void setChecked(boolean checked) {
		// Does nothing when the state is unchanged. The image swaps only if both the checked and
		// normal resource ids are non-zero.
		if (this.mChecked != checked) {
			this.mChecked = checked; 
	        refreshDrawableState();
	        
	        if (this.mResCheckId != 0 && this.mResId != 0) {
	        	super.setImageResource(mChecked ? mResCheckId : mResId);
	        }
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Cleared before super.setEnabled, so a disabled button is never left pressed or checked.
		if (!enabled) {
			setPressed(false);
			setChecked(false); 
		}
		
		super.setEnabled(enabled);
	}
	
	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
	}
	
	public void setDragEnable(boolean bDragEnable) {
		if (bDragEnable) {
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The button itself is passed as the drag's local state. Returning false
					// leaves the long click unconsumed.
					startDrag(null, (new BtnDragShadowBuilder((NoTextImageBtn)v)), (NoTextImageBtn)v, 0);
					return false;
				}
			});
		} else {
			setOnLongClickListener(null);
			// setOnLongClickListener with a listener made the view long-clickable, so that flag is
			// turned off here as well.
			setLongClickable(false);
		}
	}

	public class BtnDragShadowBuilder extends View.DragShadowBuilder {
		/**
		 * Held weakly so the shadow builder does not keep the button alive.
		 */
		private final WeakReference<NoTextImageBtn> mView;
		private static final float Mu_Factor = 1.5f;

		public BtnDragShadowBuilder(NoTextImageBtn view) {
			super(view);
			mView = new WeakReference<NoTextImageBtn>(view);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
			super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
			// Size and touch point are scaled together, so the finger stays at the same relative
			// spot. For example, a 40x40 button gets a 60x60 shadow touched at 30,30 instead of
			// 20,20.
			shadowSize.x *= Mu_Factor;
			shadowSize.y *= Mu_Factor;
			shadowTouchPoint.x *= Mu_Factor;
			shadowTouchPoint.y *= Mu_Factor;
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			NoTextImageBtn v = mView.get();
			// If the button has already been collected, nothing is drawn.
			if (v != null) {
				canvas.save();
				canvas.scale(Mu_Factor, Mu_Factor);
				v.draw(canvas);
				canvas.restore();
			}
		}

	}
}

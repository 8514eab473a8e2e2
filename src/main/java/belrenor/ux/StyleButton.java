/*
 * A CompoundButton whose toggle does nothing, so clicking never flips its checked state. It dims
 * its compound drawables when disabled and can draw an extra bitmap icon at a chosen point. On
 * long-press it can start a drag whose shadow is an enlarged copy of its top drawable, and it
 * narrows its measured width when it shows only drawables and no text. The constructor mutates the
 * drawables, and the setCompoundDrawables overrides keep m_bHasMainIcon current for onMeasure.
 * Detaching from the window dismisses any dialog registered through SetAutoDetachDialog.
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
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class StyleButton extends CompoundButton {

	/**
	 * Extra bitmap drawn over the button in onDraw at mIconPoint, separate from the compound
	 * drawables.
	 */
	private Bitmap mIcon = null;
	private Point mIconPoint = new Point(0, 0);
	private boolean m_bShowIcon = true;
	/**
	 * True when at least one compound drawable is set. The three setCompoundDrawables overrides
	 * update it, and onMeasure reads it.
	 */
	private boolean m_bHasMainIcon = false;

	public StyleButton(Context context) {
		this(context, null);
	}

	public StyleButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public StyleButton(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// mutate the compound drawables so later alpha changes stay local to this button
		Drawable[] Drawables = getCompoundDrawables();
		if(Drawables != null && Drawables.length == 4){
			Drawable DrawableLeftNew = null;
			Drawable DrawableTopNew = null;
			Drawable DrawableRightNew = null;
			Drawable DrawableBottomNew = null;
			Drawable DrawableLeft = Drawables[0];
			Drawable DrawableTop = Drawables[1];
			Drawable DrawableRight = Drawables[2];
			Drawable DrawableBottom = Drawables[3];

			if (DrawableLeft != null) {
				DrawableLeftNew = DrawableLeft.mutate();
			}

			if (DrawableTop != null) {
				DrawableTopNew = DrawableTop.mutate();
			}

			if (DrawableRight != null) {
				DrawableRightNew = DrawableRight.mutate();
			}

			if (DrawableBottom != null) {
				DrawableBottomNew = DrawableBottom.mutate();
			}
			// A value set while the super constructor runs is reset by the field initializer,
			// which runs after super returns. This call routes through the override and sets
			// m_bHasMainIcon again from the actual drawables.
			setCompoundDrawables(DrawableLeftNew, DrawableTopNew, DrawableRightNew,
					DrawableBottomNew);
		}
	}

	/**
	 * Drag shadow that draws the top drawable enlarged; holds the button weakly.
	 */
	public class BtnDragShadowBuilder extends View.DragShadowBuilder {
		private static final float Mu_Factor = 1.5F;
		// 定义要用来阴影的view
		private final WeakReference<StyleButton> mView;

		public BtnDragShadowBuilder(StyleButton view) {
			super(view);
			mView = new WeakReference<StyleButton>(view);
		}

		// 定义阴影尺寸参数
		@Override
		public void onProvideShadowMetrics(Point shadowSize,
				Point shadowTouchPoint) {
			// The base call gives the view size with the touch point at its centre, and both are
			// scaled by 1.5. For example, an 80x60 view gives a 120x90 shadow touched at (60,45).
			super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);

			shadowSize.x = (int) (shadowSize.x * Mu_Factor);
			shadowSize.y = (int) (shadowSize.y * Mu_Factor);
			shadowTouchPoint.x = (int) (shadowTouchPoint.x * Mu_Factor);
			shadowTouchPoint.y = (int) (shadowTouchPoint.y * Mu_Factor);
		}

		// 定义阴影如何显示
		@Override
		public void onDrawShadow(Canvas canvas) {

			StyleButton view = mView.get();
			if (view != null) {
				canvas.save();

				int nWidth = canvas.getWidth();
				int nHeight = canvas.getHeight();

				// Only the top drawable is drawn. Without one, the shadow stays blank.
				Drawable d = view.getCompoundDrawables()[1];
				if (d == null) {
					canvas.restore();
					return;
				}
				// Scaling the copied bounds gives the enlarged drawable's size for centring.
				// Bounds of 40x40 on a 120x90 canvas translate by (30,15), and the scale then
				// draws the drawable at 60x60.
				Rect rc = d.copyBounds();
				rc.right = (int) (rc.right * Mu_Factor);
				rc.bottom = (int) (rc.bottom * Mu_Factor);

				canvas.translate((nWidth - rc.width()) / 2,
						(nHeight - rc.height()) / 2);
				canvas.scale(Mu_Factor, Mu_Factor);

				d.draw(canvas);
				canvas.restore();
			}
		}
	}

	public void setDragEnable(boolean bDragEnable) {
		if (bDragEnable) {
			this.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The button itself is passed as the drag's local state, and returning false
					// leaves the long click unconsumed.
					startDrag(null, new BtnDragShadowBuilder(StyleButton.this),
							StyleButton.this, 0);// 参数分别是ClipData，DragShadowBuilder，Object，int
					return false;
				}
			});
		} else {
			this.setOnLongClickListener(null);
			// Clearing the listener does not turn long-clickable off again, so that is done
			// explicitly.
			this.setLongClickable(false);
		}
	}

	/**
	 * CompoundButton's click handling calls toggle, so leaving it empty means only setChecked
	 * changes the checked state.
	 */
	@Override
	public void toggle() {
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		if (left == null && top == null && right == null && bottom == null) {
			m_bHasMainIcon = false;
		} else {
			m_bHasMainIcon = true;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		if (left == null && top == null && right == null && bottom == null) {
			m_bHasMainIcon = false;
		} else {
			m_bHasMainIcon = true;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom) {
		// A resource id of 0 means no drawable on that side.
		if (left == 0 && top == 0 && right == 0 && bottom == 0) {
			m_bHasMainIcon = false;
		} else {
			m_bHasMainIcon = true;
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	public void setIcon(int id) {
		// The resource is decoded again on every call, then the view is invalidated so the new
		// icon is drawn.
		mIcon = BitmapFactory.decodeResource(getResources(), id);
		invalidate();
	}

	public void setIconPoint(Point pos) {
		mIconPoint = pos;
		invalidate();
	}

	// if ture , show , if false, hide ;
	public void ShowIcon(boolean bShow) {
		this.m_bShowIcon = bShow;
		this.invalidate();
	}

	private AlertDialog mAutoDetachDialog;
	/**
	 * when onDetachedFromWindow(),this button will dismiss this dialog if is showing
	 * @param dialogAutoDetach
	 */
	public void SetAutoDetachDialog(AlertDialog dialogAutoDetach) {
		this.mAutoDetachDialog = dialogAutoDetach;
	}

	// add popupwindow
	private View mParent;
	private int mDisplayHeight;
	private int[] mScreenLocation;
	private PopupWindow mTipPopupWindow;
	private Handler mHandlerPopup;
	private PopupDelayRunnable mPopupDelayRunnable;
	
	class PopupDelayRunnable implements Runnable	{
		@Override
		public void run() {
			mTipPopupWindow.showAtLocation(mParent,
					Gravity.LEFT | Gravity.BOTTOM, mScreenLocation[0],
					(mDisplayHeight - mScreenLocation[1]) + 10);
		}		
	}
	
	// clear pressed and checked state when disabled
	@Override
	public void setEnabled(boolean enabled) {
		if (!enabled) {
			this.setPressed(false);
			this.setChecked(false);
		}
		super.setEnabled(enabled);
	}

	/**
	 * when view deteched from window, clear the popup window
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAutoDetachDialog != null && mAutoDetachDialog.isShowing()) {
			mAutoDetachDialog.dismiss();
		}
		if (mTipPopupWindow != null) {
			mHandlerPopup.removeCallbacks(mPopupDelayRunnable);
			mTipPopupWindow.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTipPopupWindow != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.getLocationOnScreen(mScreenLocation);
				mHandlerPopup.postDelayed(mPopupDelayRunnable, 300);
			}
				break;
			case MotionEvent.ACTION_UP:
				mHandlerPopup.removeCallbacks(mPopupDelayRunnable);
				mTipPopupWindow.dismiss();
				break;
			case MotionEvent.ACTION_CANCEL:
				mHandlerPopup.removeCallbacks(mPopupDelayRunnable);
				mTipPopupWindow.dismiss();
				break;
			case MotionEvent.ACTION_OUTSIDE:
				mHandlerPopup.removeCallbacks(mPopupDelayRunnable);
				mTipPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// For a button with drawables but no text, when getMinWidth reports -1, the width of the
		// text layout is subtracted so an empty layout does not widen the button.
		if(m_bHasMainIcon && length() == 0){
			int nWidth = getMeasuredWidth();
			int nHeight = getMeasuredHeight();
			if(getMinWidth() == -1){
				nWidth -= this.getLayout().getWidth();
			}
			this.setMeasuredDimension(nWidth, nHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the base drawing, so the icon sits on top of the text and drawables, at
		// view-local coordinates.
		if (m_bShowIcon && mIcon != null) {
			// icon should be show
			canvas.drawBitmap(mIcon, mIconPoint.x, mIconPoint.y, null);
		}		
	}
	
	/**
	 * called when the drawable state changes;
	 * when enabled/disabled,the alpha value will be set , separately
	 */
	@Override
	protected void drawableStateChanged () { 
		super.drawableStateChanged();
		int AlphaValue;
		
		// Enabled drawables are fully opaque at 255, and disabled ones drop to 64 out of 255. This
		// runs on every drawable-state change, so the alpha follows isEnabled.
		if(isEnabled()){
			AlphaValue = 255;
		}
		else{
			AlphaValue = 64;
		}

		Drawable[] Drawables = this.getCompoundDrawables();
		for(Drawable d : Drawables){
			if(d!=null){d.setAlpha(AlphaValue);}
		}
	}
}

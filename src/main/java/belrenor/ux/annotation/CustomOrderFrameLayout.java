/*
 * FrameLayout that can draw its children in reverse order. setReverseOrder sets a flag, and
 * dispatchDraw copies it for the current pass. getChildDrawingOrder then maps each draw step to a
 * child index, which works only because the constructor enables custom drawing order.
 */
package belrenor.ux.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class CustomOrderFrameLayout extends FrameLayout{

	private boolean mReverseOrder = false;
	private boolean mdispatchReverseOrder = false;
	
	public CustomOrderFrameLayout(Context context) {
		this(context, null);
	}

	public CustomOrderFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomOrderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setReverseOrder(boolean bReverse){
		mReverseOrder = bReverse;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Snapshot taken so every index in one draw pass uses the same order, even if
		// setReverseOrder is called during the pass.
		mdispatchReverseOrder = mReverseOrder;
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		Log.d("CustomOrderFrameLayout","childCount:"+childCount+" i:"+i);
		// With 3 children reversed, step 0 draws child 2 and step 2 draws child 0, so the first
		// child ends up on top.
		return mdispatchReverseOrder ? childCount - 1 - i : i;
	}
	
}

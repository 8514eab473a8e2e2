/*
 * An AbsoluteLayout that holds a NetworkService reference, set through setNetService, and exposes
 * two public signals for zoom activity. The first carries a boolean. The second carries three
 * ints.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;

public class MyAbsLayout extends AbsoluteLayout {
	/**
	 * Null until setNetService is called.
	 */
	public NetworkService mRefService = null;
	
	/**
	 * The constructor argument lists one boolean parameter type.
	 */
	public SignalSlot.Signal sigZoomStartOrEnd = new SignalSlot.Signal(boolean.class);
	/**
	 * The constructor argument lists three int parameter types.
	 */
	public SignalSlot.Signal sigZoomOrMove = new SignalSlot.Signal(int.class, int.class, int.class);
	private boolean mbZoom2Show = false;
	private boolean mbdraw = false;
	
	public MyAbsLayout(Context context) {
		super(context);
	}

	public MyAbsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyAbsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}
	
	@SuppressLint("NewApi")
	public MyAbsLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

	}
	
	/**
	 * Replaces any earlier reference, and passing null clears it.
	 */
	public void setNetService(NetworkService r) {
		mRefService = r;
	}
	
}

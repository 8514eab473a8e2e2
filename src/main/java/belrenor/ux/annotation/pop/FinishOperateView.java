/*
 * A frame layout holding a finish button whose clicks are re-emitted as sigFinishGraph. init must
 * be called after the child views exist, because it finds the button by id and only then attaches
 * this view as the button's listener.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.ux.StyleButton;

public class FinishOperateView extends FrameLayout implements View.OnClickListener
{
	private StyleButton mbtnFinish = null;
	public final SignalSlot.Signal sigFinishGraph = new SignalSlot.Signal();

	public FinishOperateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public FinishOperateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public FinishOperateView(Context context)
	{
		super(context);
	}
	
	protected void setupUiHandlers(){
		mbtnFinish = (StyleButton)findViewById(R.id.annotate_btn_finishgraph);
	}
	
	/**
	 * Relies on mbtnFinish having been set by setupUiHandlers first; called on its own, it
	 * dereferences null.
	 */
	protected void setupUiEvents(){
		mbtnFinish.setOnClickListener(this);
	}
	
	public void init()
	{
		setupUiHandlers();
		setupUiEvents();
	}

	@Override
	public void onClick(View v)
	{
		// Checks the view id so that the signal fires only for the finish button, even if this
		// listener is attached to other views.
		if (R.id.annotate_btn_finishgraph == v.getId())
		{
			sigFinishGraph.emit();
		}
	}

}

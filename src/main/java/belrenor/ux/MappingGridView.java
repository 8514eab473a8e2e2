/*
 * Wraps GridView dispatch so an attached FractionTranslateLayout gets setSlidingStatus(false) when
 * a touch goes down on the grid and setSlidingStatus(true) when it lifts. The event then always
 * goes on to normal GridView dispatch.
 */
package belrenor.ux;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.GridView;

public class MappingGridView extends GridView {

    /**
     * Optional. While it is null, dispatch only logs.
     */
    private FractionTranslateLayout mFractionTranslateLayout;

    public MappingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MappingGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MappingGridView(Context context) {
        this(context, null);
    }

    public void setFractionTranslateLayout(FractionTranslateLayout fractionTranslateLayout) {
        mFractionTranslateLayout = fractionTranslateLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.v("ccc","dispatchTouchEvent "+ev.getAction());
        // getAction is not masked, so secondary pointer down and up actions carry a pointer index
        // and match none of these cases.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.v("ccc","MGV dispatchTouchEvent ACTION_DOWN");
                if(mFractionTranslateLayout!=null) {
                    Log.v("ccc", "MGV 滑动状态禁用");
                    mFractionTranslateLayout.setSlidingStatus(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.v("ccc","MGV dispatchTouchEvent ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Log.v("ccc","MGV dispatchTouchEvent ACTION_UP");
                if(mFractionTranslateLayout!=null) {
                    Log.v("ccc", "MGV 滑动状态恢复");
                    mFractionTranslateLayout.setSlidingStatus(true);
                }
                break;
        }
        // The return value and child handling stay exactly those of GridView.
        return super.dispatchTouchEvent(ev);
    }
}

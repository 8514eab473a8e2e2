/*
 * Clears every pixel it draws over to full transparency. No state is kept, and the four
 * constructors only pass their arguments to View.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TransparentView extends View {
    public TransparentView(Context context) {
        super(context);
    }
    
    public TransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public TransparentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle spans the whole view, so the clear covers all of it.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        Paint paint = new Paint();
        // In CLEAR mode the destination color and alpha are set to zero whatever the paint color
        // is, and super.onDraw is not called first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(rect, paint);
    }
}

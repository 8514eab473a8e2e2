/*
 * Draws the whole ring in onDraw from the view's current size, so it scales with layout; the
 * setters only store a colour and call invalidate to schedule a redraw. One Paint is reused for
 * all three steps, so each step sets the style, width and colour it needs before it draws.
 */
package belrenor.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Ring progress: a full ring in the circle colour, the progress arc over it in the progress colour
 * starting at 12 o'clock, and the percentage in the middle in the text colour.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private Paint mPaint = new Paint();
    private RectF mOval = new RectF();
    private int mCricleColor = 0xFFFFFFFF;
    private int mCricleProgressColor = 0xFF7482CC;
    private int mTextColor = 0xFFFFFFFF;
    private float mRoundWidth;
    private int mProgress = 0;

    public RoundProgressBar(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        // The ring is 5 dp thick: 5 px at density 1 and 10 px at density 2.
        mRoundWidth = 5 * context.getResources().getDisplayMetrics().density;
    }

    public void setCricleColor(int color) {
        mCricleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        mCricleProgressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the stroke is taken off so the ring stays inside the view: a 100 by 80 view with a
        // 10 px stroke gives radius 40 - 5 = 35.
        float radius = Math.min(centerX, centerY) - mRoundWidth / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mCricleColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        mPaint.setColor(mCricleProgressColor);
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The sweep is progress out of 100 turned into degrees, clockwise from -90: progress 25
        // sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(radius / 2);
        String text = mProgress + "%";
        canvas.drawText(text, centerX - mPaint.measureText(text) / 2, centerY + mPaint.getTextSize() / 3, mPaint);
    }
}

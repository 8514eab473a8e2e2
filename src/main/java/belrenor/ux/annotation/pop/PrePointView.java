/*
 * Draws a marker image centred on a given point: showPoint stores where the image's top-left
 * corner goes and invalidates, and onDraw draws the decoded resource image there.
 */
package belrenor.ux.annotation.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import belrenor.castbox.controller.R;

public class PrePointView extends View {

    /**
     * Top-left corner for the image, not the requested point itself.
     */
    private int nX, nY;

    private Paint mPaintPoint = new Paint();
    private Bitmap mBmpPoint = null;

    public PrePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaintPoint.setAntiAlias(true);
        mBmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_point_show);
    }

    public PrePointView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintPoint.setAntiAlias(true);

        mBmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_point_show);
    }

    public PrePointView(Context context) {
        super(context);

        mPaintPoint.setAntiAlias(true);
        mBmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_point_show);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaintPoint = new Paint();
        mPaintPoint.setAntiAlias(true);

        canvas.drawBitmap(mBmpPoint, nX, nY, mPaintPoint);
        Log.w("wwww", "sssss---PrePointView   onDraw   ");
    }

    public void showPoint(Point point) {
        if (point != null) {

            // Decodes the resource again when the held bitmap has been recycled.
            if (!(!mBmpPoint.isRecycled() && mBmpPoint != null)) {
                mBmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.anno_cover_point_show);
            }

            // Subtracting half the image size centres it on the point: a 40x40 image at (100,100)
            // is drawn from (80,80).
            nX = point.x - (mBmpPoint.getWidth() / 2);
            nY = point.y - (mBmpPoint.getHeight() / 2);

            Log.w("wwww", "sssss---showPoint   nX: " + nX + "   nY:" + nY + "  ww:" + mBmpPoint.getWidth());

            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}

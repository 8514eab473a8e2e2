/*
 * Shows a magnified view of part of a source bitmap, clipped to a rounded shape and edged with a
 * frame image. updateContent stores the bitmap and the focus point. onDraw takes a
 * PREVIEW_SCOPE_WIDTH by PREVIEW_SCOPE_HEIGHT area centred on the focus, pushes it back inside the
 * bitmap and scales it into the view, inset by 6 pixels.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import belrenor.castbox.controller.R;
import belrenor.ux.annotation.WBShareCommon;

public class Preview extends View {

    private Bitmap mOriginBitmap = null;
    private Bitmap mIconBitmap = null;
    private Point mptFocus = new Point(0, 0);

    private Paint mpaintDrawBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mpaintFrame = null, mpaintbg = null;

    private int mnBmpWidth = 0, mnBmpHeight = 0;
    private int mnResIconID = 0;

    private Bitmap mBmpFrame;

    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mpaintFrame = new Paint();
        mpaintbg = new Paint();
        mpaintFrame.setAntiAlias(true);
        mBmpFrame = BitmapFactory.decodeResource(getResources(), R.drawable.anno_enlarge_frame);
    }

    public Preview(Context context, AttributeSet attrs) {

        super(context, attrs);
        mpaintFrame = new Paint();
        mpaintbg = new Paint();
        mpaintFrame.setAntiAlias(true);
        mBmpFrame = BitmapFactory.decodeResource(getResources(), R.drawable.anno_enlarge_frame);
    }

    public Preview(Context context) {

        super(context);
        mpaintFrame = new Paint();
        mpaintbg = new Paint();
        mpaintFrame.setAntiAlias(true);
        mBmpFrame = BitmapFactory.decodeResource(getResources(), R.drawable.anno_enlarge_frame);
    }

    /**
     * The caller's bitmap reference is stored, and content changes only when both bitmap and point
     * are non-null. The icon id is replaced in either case.
     */
    public void updateContent(Bitmap bitmap, Point point, int nIconResID) {
        if ((bitmap != null) && (point != null)) {
            mOriginBitmap = bitmap;
            mnBmpWidth = mOriginBitmap.getWidth();
            mnBmpHeight = mOriginBitmap.getHeight();
            mptFocus.x = point.x;
            mptFocus.y = point.y;

            invalidate();
        }

        if (mIconBitmap != null) {
            mIconBitmap.recycle();
        }
        mnResIconID = nIconResID;
        mIconBitmap = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        RectF rcf = new RectF(0, 0, getWidth(), getHeight());
        rcf.left += 6;
        rcf.top += 6;
        rcf.right -= 6;
        rcf.bottom -= 6;

        Paint mpaintFrame = new Paint();
        mpaintFrame.setAntiAlias(true);

        // Drawing into a separate layer lets the SRC_IN paint below keep bitmap pixels only where
        // the rounded rectangle was drawn, which gives the rounded clip.
        int nLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // The corner radius is half the inset width, so a square view gets a circle: a 112-pixel
        // view has a 100-pixel inner area and a radius of 50.
        canvas.drawRoundRect(rcf, (getWidth() - 12) / 2, (getWidth() - 12) / 2, mpaintFrame);

        if (mOriginBitmap != null) {

            Rect rcDst = new Rect((int) (rcf.left), (int) (rcf.top), getWidth() - (int) (rcf.left),
                    getHeight() - (int) (rcf.top));
            Rect rcSrc = new Rect(mptFocus.x - WBShareCommon.PREVIEW_SCOPE_WIDTH / 2,
                    mptFocus.y - WBShareCommon.PREVIEW_SCOPE_HEIGHT / 2, mptFocus.x + WBShareCommon.PREVIEW_SCOPE_WIDTH
                    / 2, mptFocus.y + WBShareCommon.PREVIEW_SCOPE_HEIGHT / 2);

            // Shifts the source window back inside the bitmap without resizing it. With a scope
            // width of 80 and focus x=10, left is -30, so the window moves by 30 to span 0..80.
            rcSrc.sort();
            if (rcSrc.left < 0) {
                rcSrc.offset(-rcSrc.left, 0);
            } else if (rcSrc.right > mnBmpWidth) {
                rcSrc.offset(mnBmpWidth - rcSrc.right, 0);
            }
            if (rcSrc.top < 0) {
                rcSrc.offset(0, -rcSrc.top);
            } else if (rcSrc.bottom > mnBmpHeight) {
                rcSrc.offset(0, mnBmpHeight - rcSrc.bottom);
            }

            mpaintFrame.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(mOriginBitmap, rcSrc, rcDst, mpaintFrame);

            Rect rcFrm = new Rect(0, 0, mBmpFrame.getWidth(), mBmpFrame.getHeight());

            // The frame is drawn 5 pixels beyond the content on each side so that it covers the
            // clipped edge.
            rcDst.left -= 5;
            rcDst.top -= 5;
            rcDst.right += 5;
            rcDst.bottom += 5;
            canvas.drawBitmap(mBmpFrame, rcFrm, rcDst, mpaintDrawBitmap);

        }
        // Restoring the layer composites the clipped content and frame onto the view.
        canvas.restoreToCount(nLayer);

    }

}

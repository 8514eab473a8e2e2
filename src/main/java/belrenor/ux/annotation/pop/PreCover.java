/*
 * Serves as the base View for an annotation cover overlay. Subclasses keep the cover's centre,
 * touch-down point, drag offset and gesture mode in the shared protected fields, implement the two
 * hit tests, and report changes through sigSendAnnotationData as Protocol.ANNO_PACKET objects.
 * cleanScreen asks listeners to close the cover through sigClose. drawCloseBtn and spacing are
 * helpers for subclasses' drawing and pinch handling. Both the drawing and the touch paths read
 * mSurface, so working covers are built with the SbCanvas constructor.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.SbCanvas;

public abstract class PreCover extends View {
    public SignalSlot.Signal sigClose                  = new SignalSlot.Signal();
    public SignalSlot.Signal sigSendAnnotationData     = new SignalSlot.Signal(Protocol.ANNO_PACKET.class);

    protected SbCanvas    mSurface          = null;
    protected float       nScreenWidth;
    protected float       nScreenHeight;
    protected float       nCenterX;
    protected float       nCenterY;
    protected float       nDownX;
    protected float       nDownY;
    protected float       x;
    protected float       y;
    protected float       nOffX;
    protected float       nOffY;
    protected int         oldDist;
    protected Bitmap      mBitmapBg         = null;
    protected Paint       mPaint;
    protected Rect        mRectBtn          = null;
    protected int         nMode             = NONE;
    protected boolean     isPointInColseBtn = false;
    protected boolean     isPointInCover    = false;

    public PreCover(final Context context) {
        super(context);
    }

    public PreCover(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PreCover(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets mSurface and the shared paint, an opaque red 2 px rounded stroke
     * that subclasses pass to their bitmap draws.
     */
    public PreCover(final Context context, final SbCanvas surface) {
        super(context);
        mSurface = surface;
        mPaint = new Paint();
        mPaint.setColor(0xffff0000);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * NONE, ZOOM and MOVE are values of nMode, while TOP to RIGHT name the rim edge being pulled.
     * MINLEN is the smallest cover side and also sets the close button bitmap size.
     */
    protected static final int NONE = 0;
    protected static final int ZOOM = 1;
    protected static final int MOVE = 2;
    protected static final int TOP = 3;
    protected static final int LEFT = 4;
    protected static final int BOTTOM = 5;
    protected static final int RIGHT = 6;
    protected static final int MINLEN = 50;
    protected final int CLOSEBTNRADIUS = 50;

    /**
     * Draws a round close button centred on (x, y), but only for a teacher or in cooperation mode.
     * The icon is scaled to 100 by 100 and an opaque circle of radius 50 is drawn into a blank
     * bitmap. SRC_IN then keeps icon pixels only inside that circle, and the result is offset by
     * the radius onto the target canvas.
     */
    public void drawCloseBtn(final float x, final float y, final Canvas mCanvas) {
        if (mSurface.mRefService.mIsTeacher||mSurface.mbCooperation) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.anno_btn_close);
            if (bmp != null) {
                Bitmap btn = Bitmap.createBitmap(MINLEN * 2, MINLEN * 2, Bitmap.Config.ARGB_8888);
                Matrix matrix = new Matrix();
                matrix.postScale((CLOSEBTNRADIUS * 2f) / bmp.getWidth(), (CLOSEBTNRADIUS * 2f) / bmp.getHeight());
                Bitmap btnZ = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                //设置前目标后原始
                Canvas canvas = new Canvas(btn);

                canvas.drawCircle(CLOSEBTNRADIUS, CLOSEBTNRADIUS, CLOSEBTNRADIUS, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(btnZ, 0, 0, paint);
                mCanvas.drawBitmap(btn, x - CLOSEBTNRADIUS, y - CLOSEBTNRADIUS, mPaint);
            }
        }
    }

    public abstract boolean isPointInCover(final float x, final float y);

    public void cleanScreen() {
        sigClose.emit();
    }

    protected abstract boolean isPointInColseBtn(float x, float y);

    /**
     * Returns the distance between the first two pointers, truncated to int, so the event must
     * carry at least two pointers; pointers at (0, 0) and (30, 40) give 50.
     */
    @SuppressLint("FloatMath")
    public int spacing(final MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) FloatMath.sqrt(x * x + y * y);
    }
}

/*
 * Stand-in for the third-party zoomable image view (PhotoView) that the app carried in its own
 * packages; that library is not available. Written for this project from the callers' use, with
 * only the members they call: enable(), getInfo(), animaFrom(Info), animaTo(Info, Runnable).
 */
package belrenor.ux;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import belrenor.ux.setting.Info;

/**
 * ImageView that, once enable() is called, zooms with two fingers (1x to 4x) and pans with one
 * finger while zoomed. Zooming and panning move the view itself (scale and translation), so the
 * parent clips it. getInfo() records where the view is on the screen; animaFrom/animaTo grow the
 * view from such a place, or shrink it into one.
 */
public class PhotoView extends ImageView {
    private static final long ANIMA_DURATION = 300;
    private static final float MAX_SCALE = 4f;

    private boolean mbZoomEnable = false;
    private ScaleGestureDetector mScaleDetector;
    private int mTouchSlop;
    private float mLastX, mLastY;
    private float mDownX, mDownY;
    private boolean mbResetLast;
    private boolean mbMoved;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScaleX() * detector.getScaleFactor();
                scale = Math.max(1f, Math.min(MAX_SCALE, scale));
                setPivotX(getWidth() / 2f);
                setPivotY(getHeight() / 2f);
                setScaleX(scale);
                setScaleY(scale);
                moveBy(0, 0);
                return true;
            }
        });
    }

    /**
     * Turns on pinch zoom and panning.
     */
    public void enable() {
        mbZoomEnable = true;
    }

    public Info getInfo() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Info(new RectF(location[0], location[1], location[0] + getWidth() * getScaleX(),
                location[1] + getHeight() * getScaleY()));
    }

    /**
     * Grows the view from the place in info to its own place. Before the first layout the
     * animation waits for it.
     */
    public void animaFrom(final Info info) {
        if (getWidth() == 0) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    startAnima(info, true, null);
                    return true;
                }
            });
        } else {
            startAnima(info, true, null);
        }
    }

    /**
     * Shrinks the view into the place in info, then runs completeCallBack (may be null).
     */
    public void animaTo(Info info, Runnable completeCallBack) {
        startAnima(info, false, completeCallBack);
    }

    /**
     * The stub scales and moves the whole view, with separate x and y factors, so the view's
     * aspect can change during the animation; the library instead animates the image matrix inside
     * the view's fixed bounds.
     */
    private void startAnima(Info info, boolean in, Runnable endAction) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The own place is taken untransformed, so a zoom in progress is dropped first.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
        setPivotX(0);
        setPivotY(0);
        Info own = getInfo();
        RectF ownRect = own.getRect();
        RectF aimRect = info.getRect();
        float scaleX = aimRect.width() / ownRect.width();
        float scaleY = aimRect.height() / ownRect.height();
        float dx = aimRect.left - ownRect.left;
        float dy = aimRect.top - ownRect.top;
        if (in) {
            setScaleX(scaleX);
            setScaleY(scaleY);
            setTranslationX(dx);
            setTranslationY(dy);
            animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(ANIMA_DURATION).start();
        } else {
            ViewPropertyAnimator animator = animate().scaleX(scaleX).scaleY(scaleY)
                    .translationX(dx).translationY(dy).setDuration(ANIMA_DURATION);
            if (endAction != null) {
                animator.withEndAction(endAction);
            }
            animator.start();
        }
    }

    /**
     * Pans by the given amount, kept so the zoomed view still covers its own bounds.
     */
    private void moveBy(float dx, float dy) {
        float maxX = (getScaleX() - 1f) * getWidth() / 2f;
        float maxY = (getScaleY() - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    /**
     * The stub handles only pinch zoom and one-finger panning; the library also zooms on double
     * tap and flings after a pan, neither of which happens here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mbZoomEnable) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mLastX = mDownX;
                mLastY = mDownY;
                mbResetLast = false;
                mbMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger may be another one, so the next move only takes its place.
                mbResetLast = true;
                mbMoved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    mbMoved = true;
                }
                if (!mbResetLast && event.getPointerCount() == 1 && getScaleX() > 1f) {
                    moveBy(x - mLastX, y - mLastY);
                }
                mbResetLast = false;
                mLastX = x;
                mLastY = y;
                break;
            default:
                break;
        }
        // While zoomed or pinching, the pager must not take the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f || event.getPointerCount() > 1);
        }
        // A drag or a pinch is not a click.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mbMoved) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }
}

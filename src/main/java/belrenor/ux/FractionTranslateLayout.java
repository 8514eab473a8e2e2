/*
 * A RelativeLayout that exposes its translation as fractions of its size and watches every touch
 * for a rightward swipe. dispatchTouchEvent records the DOWN point and decides during MOVE whether
 * the drag is a slide. It passes every event to the children unchanged, and only after they have
 * seen the UP does it check the distance and call the listener. The fraction accessors and the
 * gesture share no state.
 */
package belrenor.ux;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Root layout of the fragment pages (id fractionTranslateLayout).
 * <p>
 * xFraction/yFraction move the layout by a fraction of its own size, so the fragment transition
 * animators can slide a page in and out whatever the screen size.
 * <p>
 * It also detects the slide-back gesture: a drag to the right of more than a quarter of the width
 * calls the OnSlidingBackListener on release. By default the drag must start at the left edge;
 * after setHorizontalListener() it may start anywhere. The touches still reach the children, so
 * their click handlers check isSliding(), which stays true until the clicks of the releasing touch
 * have run.
 */
public class FractionTranslateLayout extends RelativeLayout {
    /**
     * Width of the left edge zone in dp; at density 3 it is 90 pixels.
     */
    private static final int EDGE_SIZE_DP = 30;

    public interface OnSlidingBackListener {
        void onSlidingBack();
    }

    private OnSlidingBackListener mOnSlidingBackListener;
    private boolean mbHorizontal = false;
    private boolean mbSlidingEnable = true;
    private boolean mbTracking = false;
    /**
     * mbTracking means the current touch may still become a slide, and mbSliding means it has
     * become one; mbSliding is cleared only after the release.
     */
    private boolean mbSliding = false;
    private float mDownX, mDownY;
    private int mTouchSlop;
    private float mEdgeSize;

    public FractionTranslateLayout(Context context) {
        this(context, null);
    }

    public FractionTranslateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FractionTranslateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Before the first layout the width is 0, so the screen width is used then.
     */
    private int getFractionWidth() {
        int width = getWidth();
        return (width != 0) ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private int getFractionHeight() {
        int height = getHeight();
        return (height != 0) ? height : getResources().getDisplayMetrics().heightPixels;
    }

    public float getXFraction() {
        // Thanks to the fallback the divisor is never 0, so a fraction read before the first
        // layout is finite rather than NaN or infinite.
        return getTranslationX() / getFractionWidth();
    }

    public void setXFraction(float xFraction) {
        // xFraction 1 moves the layout one full width to the right and -1 one width to the left;
        // 0.5 on a 1080-wide layout gives a translation of 540.
        setTranslationX(xFraction * getFractionWidth());
    }

    public float getYFraction() {
        return getTranslationY() / getFractionHeight();
    }

    public void setYFraction(float yFraction) {
        setTranslationY(yFraction * getFractionHeight());
    }

    /**
     * A null listener turns the slide-back gesture off.
     */
    public void setOnSlidingBackListener(OnSlidingBackListener listener) {
        mOnSlidingBackListener = listener;
    }

    /**
     * Lets the slide-back drag start anywhere, not only at the left edge.
     */
    public void setHorizontalListener() {
        mbHorizontal = true;
    }

    /**
     * False stops the gesture from being detected, for a child that needs the drags itself.
     */
    public void setSlidingStatus(boolean enable) {
        mbSlidingEnable = enable;
    }

    public boolean isSliding() {
        return mbSliding;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mbSliding = false;
                // Every DOWN starts fresh. Tracking needs a listener and, unless
                // setHorizontalListener was called, a DOWN within mEdgeSize of the left side.
                mbTracking = (mOnSlidingBackListener != null) && (mbHorizontal || mDownX <= mEdgeSize);
                break;
            case MotionEvent.ACTION_MOVE:
                // The enable flag is read here, after the children have seen the DOWN and could
                // switch it off. A drag that goes vertical first is not a slide.
                if (mbTracking && !mbSliding && mbSlidingEnable) {
                    float dx = ev.getX() - mDownX;
                    float dy = Math.abs(ev.getY() - mDownY);
                    // Only rightward motion counts. With a slop of 8, a move of dx 20 and dy 5
                    // becomes a slide, while dx -20 never does; a drag that passes the slop
                    // vertically first ends tracking for this touch.
                    if (dx > mTouchSlop && dx > dy) {
                        mbSliding = true;
                    } else if (dy > mTouchSlop) {
                        mbTracking = false;
                    }
                }
                break;
            default:
                break;
        }

        // Children always get the event, so a slide does not stop their own handling, and the
        // returned value is theirs.
        boolean handled = super.dispatchTouchEvent(ev);

        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Fires only on UP, never on CANCEL, and only when the release lies more than a
            // quarter width right of the DOWN: on a 1080-wide layout getWidth() / 4 is 270, so a
            // release 300 pixels right fires and 250 does not. Turning sliding off during the drag
            // also blocks it.
            if (action == MotionEvent.ACTION_UP && mbSliding && mbSlidingEnable
                    && mOnSlidingBackListener != null && (ev.getX() - mDownX) > getWidth() / 4) {
                mOnSlidingBackListener.onSlidingBack();
            }
            mbTracking = false;
            // Views post their click on ACTION_UP, so the flag is cleared by a later post,
            // after those clicks have seen it.
            post(new Runnable() {
                @Override
                public void run() {
                    mbSliding = false;
                }
            });
        }
        return handled;
    }
}

/*
 * A LinearLayout that handles its own touches: a one-finger drag moves it inside its parent's
 * bounds and reports each new position to a TouchInterface. A tap (lifting within 10 px of the
 * down point) calls the stored click listener, and a press held 500 ms without moving 10 px calls
 * the stored long-click listener. With the two-finger flag on, a pinch resizes the layout around
 * its starting centre within limits taken at first layout, while a plain View copy added to the
 * parent shows the rotation and the layout itself is transparent until lift. onTouchEvent and the
 * delayed runnable share the first and latest touch points and the pressed flag.
 */
package belrenor.ux;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TouchLinearLayout extends LinearLayout {
    /**
     * downX/downY is the base point for the next drag delta and moves with every drag step;
     * firstX/firstY keeps the down point for the tap test.
     */
    private float downX, downY;
    private float firstX, firstY;
    private float    longFirstX, longFirstY;
    private View.OnClickListener listener;
    private boolean                 clickable = true;
    private TouchInterface          mTouchInterface;
    private boolean                 mbPressed = false;

    /**
     * Gates the pinch branch; while false, a move with two or more pointers changes nothing except
     * the long-press point.
     */
    private boolean OPEN_DOUBLE_FINGER = false;

    //上一点展示图的旋转角和距离
    float lastRota;
    private float lastDis;

    //记录原来展示图的长宽比例
    private float whRatio;//宽/高
    private int   maxWidth;//最大宽度
    private int   maxHeight;//最大高度
    private int   minWidth;
    private int   minHeight;
    View  copyView;
    final private int DEFAULT = -2;//代表未获取
    int parentL= DEFAULT;
    int parentR= DEFAULT;
    int parentT= DEFAULT;
    int parentB= DEFAULT;
    int w= DEFAULT;
    int h= DEFAULT;

    private float coreX, coreY;//记录展示图原来的中心点位置
    private View.OnLongClickListener mLongClickListener;
    public TouchLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface TouchInterface {
        void move(float left, float top);

        boolean canMove();
    }

    public TouchLinearLayout(Context context) {
        this(context, null);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setTouchInterface(TouchInterface TouchInterface) {
        mTouchInterface = TouchInterface;
    }

    /**
     * Stores the listener here instead of passing it to View, so it is called only from the tap
     * test in ACTION_UP.
     */
    public void setOnClickListener(View.OnClickListener l){
        listener = l;
    }




    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
    }

    /**
     * A local flag rather than View's own; it gates both the tap and the long-press callbacks.
     */
    public void setClickable(boolean able){
        clickable = able;
    }

    @Override
    protected void onLayout(boolean changed,
                            int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // minWidth of 0 means the limits are not yet computed, so this runs after the first layout
        // with a nonzero width. Example: a 400x200 layout in a 1080-wide parent gives whRatio 2,
        // minWidth 200, minHeight 100, maxWidth 1080, maxHeight 540.
        if (minWidth == 0) {
            whRatio = (getWidth() * 1f) / getHeight();
            minWidth = getWidth() / 2;
            ViewGroup parent = (ViewGroup) getParent();
            maxWidth = parent.getWidth();

            minHeight = getHeight() / 2;
            maxHeight = (int) (maxWidth / whRatio);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so pointer down/up events for a second finger carry index bits,
        // match no case and fall to default.
        switch (event.getAction()) {
            // 手指放下屏幕时
            case MotionEvent.ACTION_DOWN:
                mbPressed = true;
                downX = event.getRawX();
                firstX = downX;
                longFirstX = downX;
                downY = event.getRawY();
                firstY = downY;
                longFirstY = downY;

                // Clearing any earlier post first keeps one long-press check pending per press.
                removeCallbacks(mLongClickRunnable);
                postDelayed(mLongClickRunnable, 500);
                // Centre in parent coordinates; the pinch resize keeps the layout centred on this
                // point.
                coreX = getWidth() / 2 + getX();
                coreY = getHeight() / 2 + getY();
                break;
            // 触点在屏幕上移动时
            case MotionEvent.ACTION_MOVE:
                float moveX, moveY;
                int id = event.getPointerCount();
                // Tracks the latest point so a move of 10 px or more stops the pending long press.
                longFirstX = event.getRawX();
                longFirstY = event.getRawY();

                if (id >= 2 && OPEN_DOUBLE_FINGER) {
                    doubleMove = true;
                    float newDis = getSlideDis(event);
                    float newRota = getRotation(event);

                    // The first two-finger frame only builds the copy and records the distance and
                    // angle; resizing starts on the next frame.
                    if (copyView == null) {
                        copyView = new View(getContext());
                        copyView.setX(getX());
                        copyView.setY(getY());
                        copyView.setRotation(getRotation());
                        copyView.setBackground(getBackground());
                        copyView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), getHeight()));
                        ViewGroup parent = (ViewGroup) getParent();
                        parent.addView(copyView);

                        setAlpha(0);
                    } else {
                        // Previous distance minus new distance, so spreading the fingers gives a
                        // negative value and the layout grows. Example: lastDis 300, newDis 340,
                        // whRatio 2 gives -40 and -20, adding 40 to the width and 20 to the
                        // height.
                        int width = (int) (lastDis - newDis);
                        int height = (int) (width / whRatio);

                        ViewGroup.LayoutParams layoutPa = getLayoutParams();
                        layoutPa.width -= width;
                        layoutPa.height -= height;

                        // Both dimensions are set as a pair at either bound, so the clamped size
                        // keeps the width-to-height ratio taken at first layout.
                        if (layoutPa.width > maxWidth || layoutPa.height > maxHeight) {
                            layoutPa.width = maxWidth;
                            layoutPa.height = maxHeight;
                        } else if (layoutPa.width < minWidth || layoutPa.height < minHeight) {
                            layoutPa.width = minWidth;
                            layoutPa.height = minHeight;
                        }

                        setLayoutParams(layoutPa);

                        float x = coreX - getWidth() / 2;
                        float y = coreY - getHeight() / 2;
                        setX(x);
                        setY(y);

                        copyView.setX(x);
                        copyView.setY(y);
                        layoutPa = copyView.getLayoutParams();
                        layoutPa.width = getLayoutParams().width;
                        layoutPa.height = getLayoutParams().height;
                        copyView.setLayoutParams(layoutPa);

                        // lastRota is 0 after a reset, so the first angle is not applied as a
                        // turn; rotation goes only to the copy and passes to the layout on lift.
                        if (lastRota != 0) {
                            float subDegree = lastRota - newRota;
                            copyView.setRotation(copyView.getRotation() - subDegree);
                        }
                    }

                    lastRota = newRota;
                    lastDis = newDis;
                } else if (!doubleMove && id == 1 && mTouchInterface != null && mTouchInterface.canMove()) {
                    moveX = event.getRawX();
                    moveY = event.getRawY();
                    // Raw screen coordinates give the shift since the last move event, unaffected
                    // by the layout's own movement.
                    float X = moveX - downX;
                    float Y = moveY - downY;
                    // Parent edges, in the parent's own coordinates as getX and getY are, and own
                    // size are read once, on the first drag, and reused afterwards; -2 marks not
                    // yet read.
                    if (parentL == DEFAULT){
                        parentL = 0;
                    }
                    if (parentR == DEFAULT){
                        parentR = ((View)getParent()).getWidth();
                    }
                    if (parentT == DEFAULT){
                        parentT = 0;
                    }
                    if (parentB == DEFAULT){
                        parentB = ((View)getParent()).getHeight();
                    }
                    if (w == DEFAULT){
                        w = getWidth();
                    }
                    if (h == DEFAULT){
                        h = getHeight();
                    }
                    // The allowed x range is parentL to parentR minus the width. Example: parent
                    // 1080 wide, width 400, x 600, shift +150 gives 750, past 680, so x is set to
                    // 680.
                    if (getX() +X <= parentR - getWidth() &&  getX() + X >= parentL){
                        setX(getX() + X);
                    }
                    else
                    {
                        if (getX() + X > parentR - getWidth()){
                            setX(parentR - getWidth());
                        }
                        else if (getX() +X < parentL){
                           setX(parentL);
                        }

                    }
                    if (getY() +Y <= parentB - getHeight() &&  getY() + Y >= parentT){
                        setY(getY() +Y);
                    }
                    else
                    {
                        if (getY() +Y > parentB - getHeight()){
                            setY(parentB - getHeight());
                        }
                        else if (getY() +Y < parentT){
                            setY(parentT);
                        }

                    }

                    // Moving the base makes each delta incremental, so the layout follows the
                    // finger without drift.
                    downX = moveX;
                    downY = moveY;
                    if (mTouchInterface != null) {
                        mTouchInterface.move(getX(), getY());
                    }
                }
                break;
            // Clearing the pressed flag stops a pending long press from firing; the pinch state is
            // left as is.
            case MotionEvent.ACTION_CANCEL:
                mbPressed = false;
                break;
            case MotionEvent.ACTION_UP:
                mbPressed = false;
                // Makes the layout visible again and gives it the copy's accumulated rotation
                // before the copy is removed.
                if (copyView != null) {
                    setAlpha(1);
                    setRotation(copyView.getRotation());
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.removeView(copyView);
                }
                lastRota = 0;
                copyView = null;
                doubleMove = false;
                lastDis = 0;

                float upX = event.getRawX();
                float upY = event.getRawY();
                // Compared with the down point, not the last move, so a drag that ends within 10
                // px of its start also counts as a tap.
                if (Math.abs(upX - firstX) < 10 && Math.abs(upY - firstY) < 10)
                {
                    //  起始点和Up点的距离判断点击，为点击事件
                    if (clickable && listener != null)
                    {
                           listener.onClick(this);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    /**
     * atan2 gives the angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180.
     */
    private float getRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radians);
    }

    //通过两个手指求两指的距离
    private float getSlideDis(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Set on each pinch frame and cleared only on ACTION_UP.
     */
    private boolean doubleMove = false;

    /**
     * Posted 500 ms after ACTION_DOWN; by then a lift or cancel has cleared mbPressed, and any
     * move has updated longFirstX/longFirstY.
     */
    Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            // 如果一下条件成立则触发长按事件：
            // 1.滑动距离小于某个值（10） 2.可点击 3.处于按下状态 4.设置了长按事件
            if (Math.abs(firstX - longFirstX) < 10
                    && Math.abs(firstY - longFirstY) < 10 && clickable
                    && mbPressed && mLongClickListener != null) {
                mLongClickListener.onLongClick(TouchLinearLayout.this);
            }
        }
    };
}

/*
 * Provides a transparent TextureView annotation layer. Touches become shape objects (pencil,
 * highlighter, lines, arrows, polygons, eraser, handwritten text or a laser dot), which are
 * painted into offscreen bitmaps and then copied onto the texture surface. mBitmapFixed holds
 * settled pixels. mBitmapCurrent is rebuilt from it plus GraphManager's items and the shape in
 * progress, and mBitmapBase is repainted on each draw and again by a debounced timer after undo or
 * redo. Every local step becomes begin, middle, width, colour or finish packets, and clear, undo,
 * redo, focus and recovery become command packets; all are emitted through signals with positions
 * scaled to 0..65535. Peer packets arrive through putFrame and putCMDFrame, and repaints are
 * handed to a render thread through merged dirty rectangles and a semaphore.
 */
package belrenor.ux.annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import belrenor.castbox.controller.R;
import belrenor.common.ExpandGestureDetector;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.nt.ShowScreenJNIBinder;
import belrenor.ux.annotation.graph.CMDSaveItem;
import belrenor.ux.annotation.graph.CanvasSaveInfo;
import belrenor.ux.annotation.graph.FinishGraphList;
import belrenor.ux.annotation.graph.GhCommom;
import belrenor.ux.annotation.graph.GraphItem;
import belrenor.ux.annotation.graph.GraphList;
import belrenor.ux.annotation.graph.GraphManager;
import belrenor.ux.annotation.graph.GraphSaveItem;
import belrenor.ux.annotation.graph.PathMSG;
import belrenor.ux.annotation.graph.Sh5Stars;
import belrenor.ux.annotation.graph.Sh6Side;
import belrenor.ux.annotation.graph.Sh6Stars;
import belrenor.ux.annotation.graph.ShArrow;
import belrenor.ux.annotation.graph.ShDArrow;
import belrenor.ux.annotation.graph.ShEllipse;
import belrenor.ux.annotation.graph.ShGraph;
import belrenor.ux.annotation.graph.ShHandWriteText;
import belrenor.ux.annotation.graph.ShHighLightPen;
import belrenor.ux.annotation.graph.ShLine;
import belrenor.ux.annotation.graph.ShPenGraph;
import belrenor.ux.annotation.graph.ShPencil;
import belrenor.ux.annotation.graph.ShRectangle;
import belrenor.ux.annotation.graph.ShTransparentEraser;
import belrenor.ux.annotation.pop.HandWritingHandler;
import belrenor.ux.annotation.pop.Magnifier;

/**
 * Touches are consumed here: onTouchEvent returns true on every path, so the view keeps the whole
 * gesture even when it ignores a point. The view is also its own SurfaceTextureListener, and that
 * is where the render thread is started and stopped.
 */
@SuppressLint("ClickableViewAccessibility") public class SbCanvas extends TextureView implements TextureView.SurfaceTextureListener {
    // This is the canvas scale.
    public static final int CANVAS_SCALE = 1;

    /**
     * The shape under construction, or null between strokes, in laser mode and for DT_NONE. The
     * refresh path copies it under mObjectSyn, and most writers null it under that lock, so a
     * repaint sees either the whole old shape or none.
     */
    private ShGraph mgraph = null;
    /**
     * Stroke width in canvas pixels, derived by setWidth from a per-mille value of the canvas
     * width.
     */
    private int mnWidth = 1;
    private int mColor = Color.RED;
    private PointF mCurPos = new PointF(0, 0);
    private Point mPointDown = new Point(0, 0);
    /**
     * Centre of the laser dot in view coordinates; repaint code unions boxes around its old and
     * new values so the vacated spot is also cleared.
     */
    private Point mPointLaser = new Point(0, 0);
    /**
     * Magnifier centre decoded from a peer packet in putCMDFrame before PREVIEW_MAGNIFIER is
     * posted to mPreViewHandler.
     */
    private Point mPointNet = new Point(0, 0);
    /**
     * Position of the first finger at ACTION_DOWN, the origin of the 30 pixel hold test in
     * preProcessTouchEvent.
     */
    private Point mMagnifierPointDown = new Point(0, 0);
    private Timer mSprayGunTimer = new Timer();
    /**
     * Replaced on every reDrawBaseBitmap call, so only the most recent pending base redraw
     * survives.
     */
    private Timer mBitmapBaseReDrawTimer = new Timer();
    private Timer mBitmapReleaseTimer = new Timer();
    private ExpandGestureDetector mExpandGestureDetector = null;
    /**
     * Its ordinal becomes the canvas id through setCanvasType and is stamped into outgoing
     * packets.
     */
    private Protocol.ELCSB_CANVAS_TYPE mCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE;
    private Handler mSprayTimerHandler = new Handler();

    /**
     * Current tool; setGraphType moves the previous value into mnOldType only when the tool
     * actually changes.
     */
    private WBShareCommon.DrawType mnType = WBShareCommon.DrawType.DT_NORMALPEN;
    /**
     * Previous tool, used by restore2OldDrawType, setLastDrawType and the colour-picker and reset
     * helpers to go back to it.
     */
    private WBShareCommon.DrawType mnOldType = WBShareCommon.DrawType.DT_NORMALPEN;
    private WBShareCommon.PREVIEW_LOCATION_TYPE mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_NONE;
    private Bitmap mBmpInsert = null;
    private PointF mptInsertBmp = new PointF(0, 0);
    /**
     * Dirty area from peer graph packets, already in view coordinates; putFrame grows it and
     * flushDraw merges it into mrcRefresh and empties it.
     */
    private Rect mrcUpdate = new Rect(0, 0, 0, 0);
    /**
     * Dirty area of the local stroke for the current touch event, emptied by flushDraw after it is
     * merged.
     */
    private Rect mrcSelfUpdate = new Rect(0, 0, 0, 0);

    /**
     * Reported by isCanvaReady; reset and resetCanvasState clear it.
     */
    private boolean mbBkAndForeImgFormed = false;
    private boolean mbCanvasResized = false;
    /**
     * When true, multi-finger gestures go to mExpandGestureDetector; when false they are forwarded
     * to the JNI binder only if mbGestureToShow is set.
     */
    private boolean mbHoldGesture = true;
    private boolean mbGestureToShow = true;
    private boolean mbNeedSave = false;
    /**
     * Cached button states; each setter also emits sigRedoUndoCleanStatus so listeners can enable
     * or grey out the controls.
     */
    private boolean mbRedoEnable = false;
    private boolean mbUndoEnable = false;
    private boolean mbCleanallEnable = false;
    private boolean mbBoundary = true;
    /**
     * True while the laser dot is shown; single-finger touches then move the dot and send focus
     * packets instead of drawing.
     */
    private boolean mbShowPoint = false;
    private Bitmap mBmpLaser = null;

    /**
     * Count of committed local shapes, stamped into every outgoing graph packet and incremented by
     * doWidthFinishGraph after a commit.
     */
    private int mnGraphNo = 0;
    /**
     * Sequence number within one shape; sendBeginGraphData resets it to 0 and every graph packet
     * builder takes and increments it while holding the lock on this.
     */
    private int mnPacketOrder = 0;
    /**
     * Local address used as drawer, owner and sender id; a command whose nIPAddr equals it is
     * treated as the echo of a local command.
     */
    private int mdwLocalInterface = 0;
    /**
     * Name written into each new shape as drawer and owner; reset sets it to null and setGraphType
     * puts back "client" when it finds null.
     */
    private String mszDrawerName = "client";

    /**
     * Last packet built by the begin, middle, width and colour senders; each call replaces it with
     * a new object.
     */
    private Protocol.ANNO_PACKET mAnnoDataPacket = null;

    /**
     * Lets a non-teacher send laser focus packets; sendFocusPacket also sends when the service
     * reports the teacher role.
     */
    public boolean mbCooperation = false;
    /**
     * True from ACTION_DOWN until the finger moves 30 pixels away or lifts; while it is set,
     * drawing events are buffered in mListPoint instead of being handled.
     */
    public boolean mbHoldPoint = false;
    /**
     * Set when a second finger touches during the current gesture; it blocks drawing unless the
     * first finger had already moved past the hold slop.
     */
    public boolean mbHasPointerDown = false;
    /**
     * Width given to each newly created shape; setWidth overwrites it with the pixel width and
     * reset returns it to 4.
     */
    public int mnPencilWidth = 4;

    private GraphManager mGraphManager = null;
    private Bitmap mbmpBkPic = null;
    /**
     * Packets of the local shape still being drawn, added by addSelfPacket and guarded by
     * synchronizing on the list itself. A finish packet or a tool change clears it, and its
     * contents are resent by sendSelfUnFinishGraphPacket and sendFeedBackData.
     */
    private ArrayList<PACKET_INFO> mSelfSendGraphPacketArray = new ArrayList<>(8);
    /**
     * Packets sent while online (finish, clear, undo, redo) that have not yet come back from the
     * network. receiveSelfCMD and receiveSelfGraph remove confirmed entries, and
     * OnNetworkReconnect resends the rest.
     */
    private ArrayList<Protocol.ANNO_PACKET> mSelfUnConfirmedPacketArray = new ArrayList<>();

    /**
     * Screenshot taken from the binder when a peer starts the magnifier; getMagnifierBgBitmap
     * paints the annotations over it.
     */
    private Bitmap mUnderBitmap = null;
    /**
     * Settled annotation pixels; refreshes copy it into mBitmapCurrent before layering anything
     * else on top.
     */
    private Bitmap mBitmapFixed = null;
    /**
     * Composited frame that refreshCanvas posts to the surface and getCurBitmapShow hands out.
     */
    private Bitmap mBitmapCurrent = null;
    /**
     * Bitmap into which GraphManager draws its base layer; getBitmapBase returns it and the
     * ReDrawBaseBitmap task repaints it.
     */
    private Bitmap mBitmapBase = null;
    private Canvas mCanvasFixed = null;
    private Canvas mCanvasCurrent = null;
    private Canvas mCanvasBase = null;
    /**
     * Uses the CLEAR transfer mode, so drawPaint with it sets every pixel inside the current clip
     * to fully transparent.
     */
    private Paint mPaintClean;
    private int mnCanvasId = 1;
    /**
     * Starts at -1 because sendBeginGraphData increments it before use, so the first local shape
     * is sent with graph id 0, the next with 1, and so on.
     */
    private int mnGraphId = -1;
    /**
     * Value carried by sigCanvashasChanged; setEmptyCanvas returns it to -1.
     */
    private int mnCanvasRecordIndex = -1;
    private int mnScrollPosX = 0;
    private int mnScrollPosY = 0;
    /**
     * Canvas size in pixels; several methods treat a size below 10, or 0 after reset, as "no
     * canvas yet" and return early.
     */
    public int mnCanvasWidth = 0;
    public int mnCanvasHeight = 0;
    public int nScreenHeight;
    public int nScreenWidth;
    private int mnCanvasMarginX = 0;
    private int mnCanvasMarginY = 0;
    private Paint mpaintMargin = null;
    private Paint mpaintDrawBitmap = null;
    private int mcrMargin = Color.rgb(0x80, 0x80, 0x80);
    /**
     * Which edge or corner a canvas stretch is anchored on; formStretchPTs uses it to decide how
     * content shifts.
     */
    private WBShareCommon.STRECH_TYPE mnStretchType = WBShareCommon.STRECH_TYPE.STRETCH_NONE;
    private Point mPtStretchTouchPos = new Point();
    private Rect mrcStretchFrame = new Rect(0, 0, 0, 0);
    private boolean mbPickClolor = false;
    private boolean mbDrawHistory = false;
    private boolean mbHasDrawContent = false;
    /**
     * When set, finished strokes are committed as auto-clean items and the undo, redo and clear
     * states are not updated on finger up.
     */
    private boolean mbAotuClean = false;
    /**
     * Stroke width as a fraction of the canvas width, taken from setWidth's per-mille input and
     * sent on the wire as this fraction times 65535.
     */
    private float mfWidthScale = 0;
    /**
     * Online flag: when true, commands go out on sigSendAnnotationData and are kept for
     * confirmation; when false, local-only SELF variants go out on sigSendAnnotationRecoveryData.
     */
    private boolean mbInternet = false;
    private boolean mbDrawable = true;
    /**
     * Zoom offset and scale set by zoomSbCanvas; pen points are shifted by the offset, and the
     * scale is sent in millionths.
     */
    public int mnOffsetX = 0;
    public int mnOffsetY = 0;
    public float mfScale = 1.0f;
    /**
     * Canvas size times mfScale; begin and middle packets divide the point by these so that a
     * zoomed stroke still maps into 0..65535.
     */
    public int mnAnnotationVirtualWidth;
    public int mnAnnotationVirtualHeight;
    private Point mptDragOrg = new Point(0, 0);
    private Point mptActionDown = new Point(0, 0);

    /**
     * Carries packets for peers; sigSendAnnotationRecoveryData carries the SELF command variants
     * and finished items when the view is not online.
     */
    public final SignalSlot.Signal sigSendAnnotationData = new SignalSlot.Signal(Protocol.ANNO_PACKET.class);
    public final SignalSlot.Signal sigSendAnnotationRecoveryData = new SignalSlot.Signal(Protocol.ANNO_PACKET.class);
    public final SignalSlot.Signal sigRestore2NormalPen = new SignalSlot.Signal();
    public final SignalSlot.Signal sigRestore2OldDrawType = new SignalSlot.Signal(WBShareCommon.DrawType.class);
    public final SignalSlot.Signal sigBoardStatusChanged = new SignalSlot.Signal();
    /**
     * Emitted with one of CLEANSTATUS, UNDOSTATUS or REDOSTATUS and the new enabled state.
     */
    public final SignalSlot.Signal sigRedoUndoCleanStatus = new SignalSlot.Signal(int.class, boolean.class);
    /**
     * Emitted with the laser bitmap's top-left position after each repaint that draws the dot.
     */
    public final SignalSlot.Signal sigLaserPenLocation = new SignalSlot.Signal(int.class, int.class);
    public final SignalSlot.Signal sigBoardShow = new SignalSlot.Signal(boolean.class);
    public final SignalSlot.Signal sigShowPreview = new SignalSlot.Signal(Bitmap.class, Point.class, Point.class, Integer.class);
    public final SignalSlot.Signal sigHidePreview = new SignalSlot.Signal();
    public final SignalSlot.Signal sigShowFinishOperationView = new SignalSlot.Signal(Point.class);
    public final SignalSlot.Signal sigHideFinishOperationView = new SignalSlot.Signal();
    /**
     * sigCanvashasChanged below carries mnCanvasRecordIndex when content drawn since the last save
     * is about to be dropped or saved.
     */
    public final SignalSlot.Signal sigCanvasReady = new SignalSlot.Signal();
    public final SignalSlot.Signal sigCanvashasChanged = new SignalSlot.Signal(int.class);
    public final SignalSlot.Signal sigCanvasReset = new SignalSlot.Signal();
    public static int HISTORYCOUNT = 500;
    //UNDO && REDO && CleanALLStatus update msg
    public static final int CLEANSTATUS = 0;
    /**
     * These values are the first argument of sigRedoUndoCleanStatus, so listeners must match on
     * them.
     */
    public static final int UNDOSTATUS = 1;
    public static final int REDOSTATUS = 2;
    //refresh Canvas
    public static final int REFRESH_CANVAS = 5;
    /**
     * Message code that makes mPreViewHandler run clearScreen(true) on its own thread.
     */
    private static final int CLEANALL = 8;
    private boolean mbZoomAndHide;

    /**
     * Message codes for mPreViewHandler; PREVIEW_POINT carries the new laser Point in obj, and
     * REFRESH_CANVAS carries a Rect to repaint, or null for the whole canvas.
     */
    private static final int PREVIEW_DISMISS = 0;
    private static final int PREVIEW_MAGNIFIER = 1;
    private static final int PREVIEW_ROUND = 2;
    private static final int PREVIEW_RECT = 3;
    private static final int PREVIEW_POINT = 4;
    private static final int SHOW_LOCALMAGNIFIER = 6;

    protected Context mContext = null;

    /**
     * Fair semaphore starting with no permits; flushDraw releases a permit only when none is
     * pending, so several repaint requests made before the render thread wakes collapse into one
     * pass.
     */
    private final Semaphore mSemAvailable = new Semaphore(0, true);
    private Thread mRefreshThread = null;
    /**
     * Cleared by onSurfaceTextureDestroyed before it releases the semaphore, so the woken render
     * loop sees false and exits.
     */
    private boolean mIsRunning = false;
    /**
     * Pending dirty area, guarded by synchronizing on itself; flushDraw adds to it and the render
     * loop snapshots it into mrcRefresh2 and empties it.
     */
    private Rect mrcRefresh = new Rect();
    private Rect mrcRefresh2 = new Rect();
    /**
     * Area repainted by the previous pass; each pass paints its union with the new area so pixels
     * left behind by a moved laser dot or a shrinking stroke are also cleared.
     */
    private Rect mrcRefreshLast = new Rect();
    /**
     * Lock for handing mgraph between the touch thread and the render path.
     */
    private Object mObjectSyn = new Object();
    /**
     * Set once the first finger moves past the 30 pixel slop; after that, extra fingers no longer
     * switch the gesture into zoom mode.
     */
    private boolean mbdraw;
    private Handler mHandler = new Handler();
    /**
     * Touch events buffered while mbHoldPoint is set, replayed in order once the hold ends.
     */
    private List<PointMSG> mListPoint = new ArrayList<>();
    /**
     * Set when a multi-finger gesture starts; drawing is then ignored until the next ACTION_DOWN
     * or ACTION_UP clears it.
     */
    private boolean mbZoom2Show;
    /**
     * Pointer id of the finger that started the gesture; drawing follows only this finger.
     */
    private int mnPointId;
    /**
     * Log of clear, undo and redo commands, appended when those operations are called with save
     * set to true.
     */
    public ArrayList<BoardSaveMSG> mListSave = new ArrayList<>();
    /**
     * Refers to this view; it is also the monitor that serialises every lockCanvas and
     * unlockCanvasAndPost pair between the UI and render threads.
     */
    private final TextureView mSurfaceHolder;
    private ShowScreenJNIBinder mBinder;

    public NetworkService mRefService;
    public HandWritingHandler mHandWritingHandler;
    /**
     * Colour and width handed to the handwriting popup when slotShowHandWritingView creates it.
     */
    private int nHandWritingColor;
    private int nHandWritingWidth;

    @SuppressLint("HandlerLeak")
    public Handler mPreViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PREVIEW_DISMISS:
                    if (mLocalMagnifier != null) {
                        mLocalMagnifier.dismiss();
                    }
                    break;
                case PREVIEW_MAGNIFIER:
                    // putCMDFrame fills mPointNet before posting this message, so the magnifier
                    // shows the peer's latest position.
                    mLocalMagnifier.show(mPointNet.x, mPointNet.y, false);
                    break;
                case PREVIEW_ROUND:
                    break;
                case PREVIEW_RECT:
                    break;
                case PREVIEW_POINT:
                    // Turning the dot on here makes the next repaint draw mLaserBmp at the new
                    // position.
                    mbShowPoint = true;
                    // Half side of the box repainted around the dot: 3 percent of the canvas width
                    // halved, plus 10 pixels. With a width of 1000 that is 15 + 10 = 25, a 50
                    // pixel box around a 30 pixel dot.
                    int nflat = (int) (mnCanvasWidth * 0.03F / 2.0F + 10.0F);
                    // The old box is computed before mPointLaser is replaced, so both the old and
                    // the new spot are repainted.
                    Rect rectOld = new Rect(mPointLaser.x - nflat, mPointLaser.y - nflat, mPointLaser.x + nflat, mPointLaser.y
                            + nflat);
                    mPointLaser = (Point) msg.obj;
                    Rect rectNew = new Rect(mPointLaser.x - nflat, mPointLaser.y - nflat, mPointLaser.x + nflat, mPointLaser.y
                            + nflat);
                    rectNew.union(rectOld);
                    // The box is added both to the pending area and to the last area, so the
                    // render pass covers it even if mrcRefreshLast is overwritten first.
                    mrcRefreshLast.union(rectNew);
                    mrcRefresh.union(rectNew);
                    flushDraw();
                    // Remembered so the next dot move also repaints where the dot is now.
                    mrcRefreshLast.set(rectNew);
                    break;
                case REFRESH_CANVAS:
                    Rect rct = (Rect) msg.obj;
                    if (rct == null) {
                        // A null rectangle means "repaint the whole canvas".
                        mrcRefresh.union(0, 0, mnCanvasWidth, mnCanvasHeight);
                    } else {
                        mrcRefresh.union(rct);
                    }
                    mrcRefreshLast.union(mrcRefresh);
                    flushDraw();
                    mrcRefreshLast.set(mrcRefresh);
                    break;
                case CLEANALL:
                    // Logs the clear into mListSave as well, because save is true.
                    clearScreen(true);
                    break;
                default:
                    break;
            }
        }
    };

    private Magnifier mLocalMagnifier;

    public SbCanvas(Context context) {
        this(context, null);
    }

    @SuppressLint("HandlerLeak")
    public SbCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // GraphManager gets a reference back to this view, and the constructor creates it before
        // any other state.
        mGraphManager = new GraphManager(mContext, this);
        mPaintClean = new Paint();
        // Clearing paint shared by every "wipe to transparent" step in the class.
        mPaintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mSurfaceHolder = this;
        mSurfaceHolder.setSurfaceTextureListener(this);
        // Non-opaque so the transparent pixels of the annotation bitmaps show whatever lies
        // beneath the view.
        this.setOpaque(false);
    }

    /**
     * Frees the fixed and current bitmaps but keeps the canvas size and mBitmapBase;
     * getCurBitmapShow and getFixedBitmap recreate them later and redraw history if the size is
     * still at least 10 by 10.
     */
    public void stop() {
        if (mBitmapFixed != null && !mBitmapFixed.isRecycled()) {
            // The canvas is dropped before its bitmap is recycled, so the null checks in
            // refreshCanvas and refreshBitmap skip drawing afterwards.
            mCanvasFixed = null;
            mBitmapFixed.recycle();
            mBitmapFixed = null;
        }

        if (mBitmapCurrent != null && !mBitmapCurrent.isRecycled()) {
            mCanvasCurrent = null;
            mBitmapCurrent.recycle();
            mBitmapCurrent = null;
        }

        System.gc();
    }

    public boolean isMbZoomAndHide() {
        return mbZoomAndHide;
    }

    public void setMbZoomAndHide(boolean mbZoomAndHide) {
        this.mbZoomAndHide = mbZoomAndHide;
    }

    public boolean isMbDrawHistory() {
        return mbDrawHistory;
    }

    public void setMbDrawHistory(boolean mbDrawHistory) {
        this.mbDrawHistory = mbDrawHistory;
    }

    public boolean isMbBoundary() {
        return mbBoundary;
    }

    public boolean isMbDrawable() {
        return mbDrawable;
    }

    public void setMbDrawable(boolean mbDrawable) {
        this.mbDrawable = mbDrawable;
    }

    /**
     * Recomputes all three button states from GraphManager: undo follows any item in all lists,
     * redo follows the redo list, and clear follows items left. Each setter emits its signal even
     * when the value has not changed.
     */
    public void refreshURCStatus() {
        if (!mGraphManager.hasGraphItemLeftInAll()) {
            setMbUndoEnable(false);
        } else {
            setMbUndoEnable(true);
        }
        if (mGraphManager.isRedoListHasItem()) {
            setMbRedoEnable(true);
        } else {
            setMbRedoEnable(false);
        }
        if (!mGraphManager.hasGraphItemLeft()) {
            setMbCleanallEnable(false);
        } else {
            setMbCleanallEnable(true);
        }
    }

    // ReDraw the base bitmap.
    public void reDrawBaseBitmap() {
        // Cancelling the previous Timer discards its pending task, so a burst of calls within 10
        // ms results in one base redraw, which runs on the new Timer's own thread.
        if (mBitmapBaseReDrawTimer != null) {
            mBitmapBaseReDrawTimer.cancel();
        }

        mBitmapBaseReDrawTimer = new Timer();
        mBitmapBaseReDrawTimer.schedule(new ReDrawBaseBitmap(), 10);
    }

    public void setMbBoundary(boolean mbBoundary) {
        this.mbBoundary = mbBoundary;
    }

    /**
     * Refreshes the cached redo flag from GraphManager on each call without emitting a status
     * signal.
     */
    public boolean isMbRedoEnable() {
        if (mGraphManager.isRedoListHasItem()) {
            mbRedoEnable = true;
        } else {
            mbRedoEnable = false;
        }

        return mbRedoEnable;
    }

    public void setMbRedoEnable(boolean mbRedoEnable) {
        this.mbRedoEnable = mbRedoEnable;
        sigRedoUndoCleanStatus.emit(REDOSTATUS, mbRedoEnable);
    }

    /**
     * Undo is also enabled while the manager's self finish list holds items, even if no graph item
     * is left in all lists.
     */
    public boolean isMbUndoEnable() {
        if (mGraphManager.hasGraphItemLeftInAll()) {
            mbUndoEnable = true;
        } else {
            mbUndoEnable = false;
        }
        if (mGraphManager.getSelfFinishListSize() > 0) {
            mbUndoEnable = true;
        }

        return mbUndoEnable;
    }

    public void setMbUndoEnable(boolean mbUndoEnable) {
        this.mbUndoEnable = mbUndoEnable;
        sigRedoUndoCleanStatus.emit(UNDOSTATUS, mbUndoEnable);
    }

    /**
     * Refreshes the cached clear-all flag from GraphManager on each call, without emitting.
     */
    public boolean isMbCleanallEnable() {
        if (mGraphManager.hasGraphItemLeft()) {
            mbCleanallEnable = true;
        } else {
            mbCleanallEnable = false;
        }

        return mbCleanallEnable;
    }

    public void setMbCleanallEnable(boolean mbRCleanallEnable) {
        this.mbCleanallEnable = mbRCleanallEnable;
        sigRedoUndoCleanStatus.emit(CLEANSTATUS, mbRCleanallEnable);
    }

    public boolean isMbInternet() {
        return mbInternet;
    }

    public void setMbInternet(boolean mbInternet) {
        this.mbInternet = mbInternet;
    }

    public boolean isMbNeedSave() {
        mbNeedSave = true;

        return mbNeedSave;
    }

    public void setMbNeedSave(boolean mbNeedSave) {
        this.mbNeedSave = mbNeedSave;
    }

    public ExpandGestureDetector getmExpandGestureDetector() {
        return mExpandGestureDetector;
    }

    public void setmExpandGestureDetector(ExpandGestureDetector mExpandGestureDetector) {
        this.mExpandGestureDetector = mExpandGestureDetector;
    }

    public boolean isMbHoldGesture() {
        return mbHoldGesture;
    }

    public void setMbHoldGesture(boolean mbHoldGesture) {
        this.mbHoldGesture = mbHoldGesture;
    }

    public boolean isMbGestureToShow() {
        return mbGestureToShow;
    }

    public void setMbGestureToShow(boolean mbGestureToShow) {
        this.mbGestureToShow = mbGestureToShow;
    }

    /**
     * Applies a new canvas size. Nothing happens when the size is unchanged; otherwise items are
     * rescaled, the bitmaps are rebuilt at the new size, the zoom offset and virtual size are
     * reset, the laser bitmap is rebuilt, and a full history redraw is forced on the next refresh.
     */
    public void setSbCanvas(int width, int height) {
        if (mnCanvasHeight != height || mnCanvasWidth != width) {
            // Rescaling is skipped when the old size is below 10 pixels, which covers the starting
            // size of 0 where the ratio would be infinite. For example, 1000x600 to 2000x1200
            // scales items by 2.0 on both axes.
            if (mnCanvasHeight >= 10 && mnCanvasWidth >= 10) {
                // Scale the existing items to the new canvas size.
                mGraphManager.setItemsScale((float) width / (float) mnCanvasWidth, (float) height / (float) mnCanvasHeight);
            }

            mnCanvasHeight = height;
            mnCanvasWidth = width;

            mnAnnotationVirtualWidth = mnCanvasWidth;
            mnAnnotationVirtualHeight = mnCanvasHeight;
            mnOffsetX = 0;
            mnOffsetY = 0;

            // The order matters: initCanvasAndBitmaps only creates bitmaps that are null or
            // recycled, so the old ones must be recycled first or they would keep their old size.
            resetBitmapAndCanvas();
            initCanvasAndBitmaps();

            // The laser dot is 3 percent of the canvas width on each side, for example 30x30
            // pixels on a 1000 pixel wide canvas.
            mBmpLaser = Bitmap.createBitmap((int) (mnCanvasWidth * 0.03F) / 1,
                    (int) (mnCanvasWidth * 0.03F) / 1, Bitmap.Config.ARGB_8888);
            Bitmap laser = BitmapFactory.decodeResource(this.getResources(), R.drawable.anno_cover_point_show);
            Canvas canvas = new Canvas(mBmpLaser);
            // mpaintDrawBitmap was just recreated by initCanvasAndBitmaps, so the drawable is
            // scaled with filtering into the dot bitmap; the decoded source is then recycled.
            canvas.drawBitmap(laser, new Rect(0, 0, laser.getWidth(), laser.getHeight()), new Rect(0, 0, mBmpLaser.getWidth(), mBmpLaser.getHeight()), mpaintDrawBitmap);
            laser.recycle();

            // Forces reDrawHistory on the next refresh so the rescaled items are painted into the
            // new empty bitmaps.
            mbDrawHistory = true;

            refreshCanvas(null);
        }
    }

    public Canvas getmCanvasCurrent() {
        return mCanvasCurrent;
    }

    /**
     * Lazily rebuilds the composited frame after stop has freed it: the bitmaps are recreated,
     * history is redrawn and the full frame recomposed. Returns null while the canvas is smaller
     * than 10 by 10 pixels.
     */
    public Bitmap getCurBitmapShow() {
        Bitmap bitmap = null;

        if (mBitmapCurrent == null || mBitmapCurrent.isRecycled()) {
            if (mnCanvasWidth < 10 || mnCanvasHeight < 10) {
                return bitmap;
            }
            initCanvasAndBitmaps();
            mbDrawHistory = true;
            recoveryBitmap(null);
        }
        bitmap = mBitmapCurrent;

        return bitmap;
    }

    /**
     * Same lazy rebuild as getCurBitmapShow, but returns the settled layer.
     */
    public Bitmap getFixedBitmap() {
        Bitmap bitmap = null;
        if (mBitmapFixed == null || mBitmapFixed.isRecycled()) {
            if (mnCanvasWidth < 10 || mnCanvasHeight < 10) {
                return bitmap;
            }
            initCanvasAndBitmaps();
            mbDrawHistory = true;
            recoveryBitmap(null);
        }
        bitmap = mBitmapFixed;

        return bitmap;
    }

    /**
     * Needs a service whose JNI binder chain is in place; the screen binder kept here later
     * supplies magnifier screenshots.
     */
    public void setmRefService(NetworkService mRefService) {
        this.mRefService = mRefService;
        mBinder = this.mRefService.mEboxJNIBinder.mShowScreenJNIBinder;
    }

    /**
     * With a binder and a screenshot, paints the current annotations over the screenshot in place
     * and returns that bitmap; otherwise returns the annotation frame alone.
     */
    public Bitmap getMagnifierBgBitmap() {
        if (mBinder != null && mUnderBitmap != null) {
            Canvas canvas = new Canvas(mUnderBitmap);
            canvas.drawBitmap(mBitmapCurrent, 0, 0, mpaintDrawBitmap);

            return mUnderBitmap;
        } else {
            return mBitmapCurrent;
        }
    }

    /**
     * Returns true only when the handwriting popup was open. It closes the popup, marks the text
     * shape finished, repaints its area and then commits it through finishCurrentGraph.
     */
    public boolean dismissPopWindow() {
        boolean ret = false;
        if (mHandWritingHandler != null && mHandWritingHandler.isShowing()) {
            ret = true;
            mHandWritingHandler.dissmiss();
            mgraph.setFinish(true);
            refreshCanvas(mgraph.getUpdateRect());
            finishCurrentGraph();
        }
        return ret;
    }

    public boolean isMbAotuClean() {
        return mbAotuClean;
    }

    public void setMbAotuClean(boolean mbAotuClean) {
        this.mbAotuClean = mbAotuClean;
    }

    private Timer timer = null;

    /**
     * Restarts a 500 ms timer on each call, so repeated calls within that window push the feedback
     * send back until they stop.
     */
    public void SendFeedBackPacket2Student() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new taskFeedbackData(), 500);
    }

    /**
     * Runs on the Timer thread: sends the feedback packet, then replaces the shared timer with a
     * new one that schedules a follow-up task 500 ms later.
     */
    private class taskFeedbackData extends TimerTask {
        public void run() {
            sendFeedBackData();
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new taskSetCanvasFile(), 500);
        }
    }

    private class taskSetCanvasFile extends TimerTask {
        public void run() {

        }
    }

    /**
     * Sends the feedback packet at once, without the 500 ms delay used by
     * SendFeedBackPacket2Student.
     */
    public void startShare(boolean bNewTickCount) {
        sendFeedBackData();
    }

    /**
     * Chooses the format from the file name's ending, ignoring case: ".png" gives PNG, ".jpg" or
     * ".jpeg" gives JPEG at quality 100, and any other ending writes nothing. The name must be at
     * least five characters long, or substring(nlength - 5) throws.
     */
    public void saveCanvas(String strFile) {
        try {
            int nlength = strFile.length();
            String strType4 = strFile.substring(nlength - 4);
            String strType5 = strFile.substring(nlength - 5);
            if (strType4.equalsIgnoreCase(".png")) {
                FileOutputStream outPutStream = new FileOutputStream(strFile);
                if (mBitmapFixed.compress(Bitmap.CompressFormat.PNG, 100, outPutStream)) {
                    outPutStream.flush();
                    outPutStream.close();
                }
            } else if (strType4.equalsIgnoreCase(".jpg") || strType5.equalsIgnoreCase(".jpeg")) {
                FileOutputStream outPutStream = new FileOutputStream(strFile);
                if (mBitmapFixed.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream)) {
                    outPutStream.flush();
                    outPutStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the colour for future shapes and the handwriting popup. With a live shape it
     * recolours it, repaints its area, sends an explicit colour packet when the popup handler
     * exists, and sends another from mColor once the shape has points.
     */
    public void setColor(int nColor) {
        mColor = nColor;
        nHandWritingColor = nColor;
        if (mgraph != null) {
            mgraph.setColor(nColor);
            if (mHandWritingHandler != null) {
                mHandWritingHandler.setHandWritingColor(nHandWritingColor);
                sendSetColorPacket(nColor);
            }
            Rect rcUpdate = mgraph.getUpdateRect();
            // getUpdateRect is in canvas coordinates; it is shifted into view coordinates before
            // being used as the surface dirty area.
            adjustUpdateRect(rcUpdate);
            refreshCanvas(rcUpdate);

            if (mgraph.getPointCount() > 0) {
                sendSetColorPacket();
            }
        }
    }

    /**
     * Entering pick mode saves the current tool, then switches to DT_NONE. DT_NONE has no case in
     * setGraphType, so once setDrawType has finished and released the previous shape, mgraph stays
     * null and touches draw nothing.
     */
    public void setPicColorState(boolean bPicColor) {
        mbPickClolor = bPicColor;
        if (mbPickClolor) {
            mnOldType = mnType;
            setDrawType(WBShareCommon.DrawType.DT_NONE);
        }
    }

    public void setDragCanvasState(boolean bdragCanvas) {
        if (bdragCanvas) {
            setDrawType(WBShareCommon.DrawType.DT_NONE);
        }
    }

    /**
     * Only asks listeners to restore the earlier tool through restore2OldDrawType.
     */
    public void SetBkGroungColor(int nclr) {
        restore2OldDrawType();
    }

    /**
     * Keeps the bitmap (reset recycles it later) and asks listeners to restore the earlier tool.
     */
    public void SetBkGroundImg(Bitmap bmp, WBShareCommon.BKPIC_MODE nPosition) {
        mbmpBkPic = bmp;
        restore2OldDrawType();
    }

    /**
     * Wipes the fixed and base layers to transparent. It needs a canvas of at least 1x1, since the
     * bitmaps and canvases exist only after a size has been applied; it repaints through the
     * surface when the render thread runs, otherwise it only rebuilds the offscreen frame.
     */
    public void setGroundClean() {
        if (mnCanvasWidth < 1 || mnCanvasHeight < 1) {
            return;
        }

        mCanvasFixed.drawPaint(mPaintClean);
        mCanvasFixed.drawColor(0);

        mCanvasBase.drawPaint(mPaintClean);
        mCanvasBase.drawColor(0);
        if (mIsRunning) {
            refreshCanvas(null);
        } else {
            refreshBitmap(null);
        }
    }

    /**
     * Centres an image on the canvas and crops whatever overflows. For a canvas 800 wide: a 1000
     * wide image gives destination 0..800 and source 100..900, while a 600 wide image gives
     * destination 100..700 and source 0..600. The same rule is applied vertically.
     */
    private void calcCenterModePos(Rect rcDst, Rect rcSrc, Rect rcCanvas, Rect rcImg) {
        if (rcImg.width() > rcCanvas.width()) {
            rcDst.left = 0;
            rcDst.right = rcDst.left + rcCanvas.width();
            rcSrc.left = (rcImg.width() - rcCanvas.width()) / 2;
            rcSrc.right = rcSrc.left + rcCanvas.width();
        } else {
            rcDst.left = (rcCanvas.width() - rcImg.width()) / 2;
            rcDst.right = rcDst.left + rcImg.width();
            rcSrc.left = 0;
            rcSrc.right = rcImg.width();
        }

        if (rcImg.height() > rcCanvas.height()) {
            rcDst.top = 0;
            // When the image is taller, the destination bottom is the canvas bottom, which equals
            // its height when rcCanvas starts at 0.
            rcDst.bottom = rcCanvas.bottom;
            rcSrc.top = (rcImg.height() - rcCanvas.height()) / 2;
            rcSrc.bottom = rcSrc.top + rcCanvas.height();
        } else {
            rcDst.top = (rcCanvas.height() - rcImg.height()) / 2;
            rcDst.bottom = rcDst.top + rcImg.height();
            rcSrc.top = 0;
            rcSrc.bottom = rcImg.height();
        }
    }

    public WBShareCommon.DrawType getOldDrawType() {
        return mnOldType;
    }

    public WBShareCommon.DrawType getDrawType() {
        return mnType;
    }

    /**
     * Rebuilds everything from history: clears the fixed and current bitmaps, clamps the scroll to
     * the view size, turns the visible view area into canvas coordinates, and lets GraphManager
     * repaint every history item into both layers.
     */
    public void reDrawHistory() {
        mCanvasFixed.drawPaint(mPaintClean);
        mCanvasCurrent.drawPaint(mPaintClean);
        adjustHscrollInfo(mnCanvasWidth, getWidth());
        adjustVscrollInfo(mnCanvasHeight, getHeight());
        setCanvasMargin(getWidth(), getHeight());

        Rect rct = new Rect(mnCanvasMarginX, mnCanvasMarginY, this.getWidth() - mnCanvasMarginX, this.getHeight() - mnCanvasMarginY);
        Rect rcBitmap = viewRect2CanvasRect(rct);

        mGraphManager.drawHistoryGraphlist(mBitmapFixed, mBitmapCurrent, mCanvasFixed, mCanvasCurrent, rcBitmap);
    }

    /**
     * Forces the live shape to finish. If the shape accepts, it is committed and a new shape of
     * the same tool replaces it; the whole canvas is repainted either way.
     */
    public void removeUnfinishGraph() {
        if (mgraph != null) {
            mgraph.setFinish(true);
            if (mgraph.isFinished()) {
                doWidthFinishGraph();
                startNextGraph();
            }
            refreshCanvas(null);
        }
    }

    /**
     * Commits or drops the live shape, clears all graph items and the shape counters, repaints,
     * and then tells listeners through sigCanvasReset.
     */
    public void resetCanvasPacketInfo() {
        if (mgraph != null) {
            removeUnfinishGraph();
            startNextGraph();
        }
        mGraphManager.resetAllGraphItems();
        mnGraphNo = 0;
        mGraphManager.setFinishNo(0);
        refreshCanvas(null);
        sigCanvasReset.emit();
    }

    public boolean isCanvaReady() {
        return mbBkAndForeImgFormed;
    }

    public void setFinishNo(int nFinishNo) {
        mGraphManager.setFinishNo(nFinishNo);
    }

    public void clearCurGraphItems() {
        mGraphManager.resetAllGraphItems();
    }

    /**
     * Each field is nulled before its bitmap is recycled, so code checking the field sees null
     * rather than a recycled bitmap. The canvases still point at recycled bitmaps until
     * initCanvasAndBitmaps replaces them.
     */
    private void resetBitmapAndCanvas() {
        if (mBitmapCurrent != null && !mBitmapCurrent.isRecycled()) {
            Bitmap bmp = mBitmapCurrent;
            mBitmapCurrent = null;
            bmp.recycle();
        }
        if (mBitmapFixed != null && !mBitmapFixed.isRecycled()) {
            Bitmap bmp = mBitmapFixed;
            mBitmapFixed = null;
            bmp.recycle();
        }
        if (mBitmapBase != null && !mBitmapBase.isRecycled()) {
            Bitmap bmp = mBitmapBase;
            mBitmapBase = null;
            bmp.recycle();
        }
        System.gc();
    }

    /**
     * Returns the view to a blank state: no shape, no tool, red colour, size 0 and all bitmaps
     * freed. Because the size is 0, the getters return null and refreshBitmap does nothing until
     * setSbCanvas applies a new size.
     */
    public void reset() {
        // The shape is released under mObjectSyn so a repaint running at that moment never reads
        // half-reset state.
        synchronized (mObjectSyn) {
            mgraph = null;
        }
        mColor = Color.RED;
        mnType = WBShareCommon.DrawType.DT_NONE;
        mnOldType = WBShareCommon.DrawType.DT_NONE;
        mCurPos.x = 0;
        mCurPos.y = 0;
        mptInsertBmp.x = 0;
        mptInsertBmp.y = 0;
        mrcUpdate.setEmpty();

        mbPickClolor = false;
        mbCanvasResized = false;
        mbBkAndForeImgFormed = false;

        mnGraphNo = 0;
        mszDrawerName = null;
        mdwLocalInterface = 0;
        mnPencilWidth = 4;
        if (mbmpBkPic != null) {
            mbmpBkPic.recycle();
            mbmpBkPic = null;
        }

        mptDragOrg.x = 0;
        mptDragOrg.y = 0;
        mnScrollPosX = 0;
        mnScrollPosY = 0;
        mnCanvasWidth = 0;
        mnCanvasHeight = 0;
        mnCanvasMarginX = 0;
        mnCanvasMarginY = 0;
        if (mBmpInsert != null) {
            mBmpInsert.recycle();
            mBmpInsert = null;
        }
        if (mBitmapBase != null) {
            mBitmapBase.recycle();
            mBitmapBase = null;
        }
        if (mBitmapFixed != null) {
            mCanvasFixed = null;
            mBitmapFixed.recycle();
            mBitmapFixed = null;

        }
        if (mBitmapCurrent != null) {
            mCanvasCurrent = null;
            mBitmapCurrent.recycle();
            mBitmapCurrent = null;
        }
        System.gc();
        mSprayGunTimer.purge();
        mGraphManager.reset();
    }

    /**
     * Keeps the packets of the local shape in progress so they can be resent; when a packet marks
     * the shape finished, the whole list, including that packet, is cleared.
     */
    public void addSelfPacket(Protocol.ELCSB_PACKET packet) {
        if (packet != null) {
            PACKET_INFO packetInfo = new PACKET_INFO(packet, packet.mnPacketSize);
            synchronized (mSelfSendGraphPacketArray) {
                mSelfSendGraphPacketArray.add(packetInfo);
                // if the graph data has finished, we don't need to save the data anymore.
                if (packetInfo.mPacket.mbFinish) {
                    mSelfSendGraphPacketArray.clear();
                }
            }
        }
    }

    /**
     * Renumbers the kept packets as 0, 1, 2, … in list order and clears their graph ids.
     */
    public void resetSelPacketArrayNo() {
        synchronized (mSelfSendGraphPacketArray) {
            for (int nIndex = 0; nIndex < mSelfSendGraphPacketArray.size(); nIndex++) {
                mSelfSendGraphPacketArray.get(nIndex).mPacket.mnPacketNo = nIndex;
                mSelfSendGraphPacketArray.get(nIndex).mPacket.mnGraphID = 0;
            }
        }
    }

    public void setCanvasId(int nCanvasId) {
        mnCanvasId = nCanvasId;
    }

    public boolean isAllItemsFinished() {
        return mGraphManager.isIsAllItemsFinished();
    }

    /**
     * The canvas id becomes the enum's ordinal, so both sides must share the same order of
     * ELCSB_CANVAS_TYPE.
     */
    public void setCanvasType(Protocol.ELCSB_CANVAS_TYPE type) {
        mCanvasType = type;
        setCanvasId(mCanvasType.ordinal());
    }

    public void freeSelfPackets() {
        if (mSelfSendGraphPacketArray != null) {
            synchronized (mSelfSendGraphPacketArray) {
                mSelfSendGraphPacketArray.clear();
            }
        }
    }

    /**
     * Creates only the bitmaps that are missing or recycled, each with its own canvas, then builds
     * the margin paint and passes the canvas size to GraphManager. The canvas size must be above
     * zero, since createBitmap rejects zero dimensions.
     */
    private void initCanvasAndBitmaps() {
        mpaintDrawBitmap = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (mBitmapFixed == null || mBitmapFixed.isRecycled()) {
            mBitmapFixed = Bitmap.createBitmap(mnCanvasWidth / 1, mnCanvasHeight / 1, Bitmap.Config.ARGB_8888);
            if (mBitmapFixed != null) {
                mCanvasFixed = new Canvas();
                mCanvasFixed.setBitmap(mBitmapFixed);
                mCanvasFixed.drawColor(0);
            }
        }
        if (mBitmapCurrent == null || mBitmapCurrent.isRecycled()) {
            mBitmapCurrent = Bitmap.createBitmap(mnCanvasWidth / 1, mnCanvasHeight / 1, Bitmap.Config.ARGB_8888);
            // Creating a new current bitmap also erases the fixed layer to transparent, so the two
            // start out consistent.
            mBitmapFixed.eraseColor(0);
            if (mBitmapCurrent != null) {
                mCanvasCurrent = new Canvas();
                mCanvasCurrent.setBitmap(mBitmapCurrent);
            }
        }
        if (mBitmapBase == null || mBitmapBase.isRecycled()) {
            mBitmapBase = Bitmap.createBitmap(mnCanvasWidth / 1, mnCanvasHeight / 1, Bitmap.Config.ARGB_8888);
            if (mBitmapBase != null) {
                mCanvasBase = new Canvas();
                mCanvasBase.setBitmap(mBitmapBase);
                mCanvasBase.drawColor(0);
            }
        }
        mpaintMargin = new Paint(Paint.ANTI_ALIAS_FLAG);
        mpaintMargin.setStyle(Paint.Style.FILL);
        mpaintMargin.setColor(mcrMargin);

        mGraphManager.setCanvasSize(new CSize(mnCanvasWidth, mnCanvasHeight));
    }

    private void setCanvasMargin(int nViewWidth, int nViewHeight) {
    }

    /**
     * Zero sizes are ignored; otherwise the scroll positions are clamped to the new view before
     * the superclass is told.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {

            setCanvasMargin(w, h);
            adjustHscrollInfo(mnCanvasWidth, w);
            adjustVscrollInfo(mnCanvasHeight, h);

            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Keeps the view inside the canvas horizontally. For a 2000 wide canvas and an 800 wide view,
     * position 1500 becomes 1200 because 1500 + 800 passes the edge; a view at least as wide as
     * the canvas resets the position to 0.
     */
    private void adjustHscrollInfo(int nCanvasWidth, int nViewWidth) {
        if (nViewWidth < nCanvasWidth) {
            if (mnScrollPosX + nViewWidth >= nCanvasWidth) {
                mnScrollPosX = nCanvasWidth - nViewWidth;
            }
        } else {
            mnScrollPosX = 0;
        }
    }

    private void adjustVscrollInfo(int nCanvasHeight, int nViewHeight) {
        if (nViewHeight < nCanvasHeight) {
            if (mnScrollPosY + nViewHeight >= nCanvasHeight) {
                mnScrollPosY = nCanvasHeight - nViewHeight;
            }
        } else {
            mnScrollPosY = 0;
        }
    }

    /**
     * Turns a view point into canvas coordinates by adding the scroll and removing the margin;
     * adjustUpdateRect applies the reverse shift to rectangles.
     */
    private void adjustNormalPoint(Point point) {
        point.offset(mnScrollPosX - mnCanvasMarginX, mnScrollPosY - mnCanvasMarginY);
    }

    private void adjustUpdateRect(Rect rect) {
        rect.offset(-mnScrollPosX + mnCanvasMarginX, -mnScrollPosY + mnCanvasMarginY);
    }

    /**
     * Updates the gesture state before onTouchEvent routes the event. ACTION_DOWN starts holding
     * and clears the buffer, ACTION_UP ends the hold, ACTION_POINTER_DOWN marks a second finger,
     * and a single-finger move more than 30 pixels away on either axis ends the hold and marks
     * real drawing.
     */
    private void preProcessTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mbHasPointerDown = false;
                mbdraw = false;
                mMagnifierPointDown.set((int) event.getX(), (int) event.getY());
                mbHoldPoint = true;
                mbZoom2Show = false;
                mListPoint.clear();
                // Only this pointer id is followed for drawing, so a second finger cannot take
                // over the stroke.
                mnPointId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                break;
            }
            case MotionEvent.ACTION_UP: {
                mbHoldPoint = false;
                mbZoom2Show = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() < 2 && !mbZoom2Show) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(event, mnPointId);
                    if (pointerIndex != -1) {
                        Point pt = new Point((int) MotionEventCompat.getX(event, pointerIndex), (int) MotionEventCompat.getY(event,
                                pointerIndex));
                        // The slop is 30 pixels on each axis: from a down at (100,100), a move to
                        // (120,125) keeps holding, while a move to (131,100) ends it.
                        if (Math.abs(pt.x - mMagnifierPointDown.x) < 30
                                && Math.abs(pt.y - mMagnifierPointDown.y) < 30) {
                            // Still within the touch slop: keep holding the point.
                        } else {
                            mbHoldPoint = false;
                            mbdraw = true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                mbHasPointerDown = true;
                break;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so that the routing below sees the hold, zoom and drawing flags for this
        // event.
        preProcessTouchEvent(event);
        if(event.getPointerCount() >= 2 && !mbdraw){//多指拉伸功能-->具体操作的执行事件返回给调用者
            // Entering gesture mode drops any buffered points, so a stroke that turns into a pinch
            // leaves nothing behind.
            mbZoom2Show = true;
            mListPoint.clear();
            if (mbHoldGesture) {
                if (mExpandGestureDetector != null) {
                    mExpandGestureDetector.onTouchEvent(event, mfScale);
                    // When a second finger goes down, peers get a canvas transformation packet
                    // announcing that a zoom begins.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                        sendCanvasTransDownPacket();
                    }
                }
            } else if (mbGestureToShow) {
                mRefService.mEboxJNIBinder.mAnnotationJNIBinder.sigAnnoTouch2Show.emit(event);
            }
        } else if(!mbZoom2Show && (!mbHasPointerDown || mbdraw) && mbDrawable) {//绘制功能-->先进行绘制，再发送数据
            int pointerIndex = MotionEventCompat.findPointerIndex(event, mnPointId);
            // The tracked finger may be absent from this event, in which case it is ignored.
            if (pointerIndex != -1) {
                Point pt = new Point((int) MotionEventCompat.getX(event, pointerIndex), (int) MotionEventCompat.getY(event, pointerIndex));
                // In laser mode, once the hold has ended, a touch moves the dot: the focus packet
                // goes out and the union of the old and new boxes is repainted directly on this
                // thread instead of through the render loop.
                if (mbShowPoint && !mbHoldPoint) {
                    sendFocusPacket(pt.x, pt.y);
                    int nflat = (int) (mnCanvasWidth * 0.03F / 2.0F + 10.0F);
                    Rect rectNew = new Rect(pt.x - nflat, pt.y - nflat, pt.x + nflat, pt.y + nflat);
                    Rect rectOld = new Rect(mPointLaser.x - nflat, mPointLaser.y - nflat, mPointLaser.x + nflat, mPointLaser.y
                            + nflat);
                    mPointLaser = pt;
                    rectNew.union(rectOld);
                    mrcRefreshLast.union(rectNew);
                    refreshCanvas(mrcRefreshLast);
                    mrcRefreshLast.set(rectNew);
                } else {
                    // From here the point is in canvas coordinates.
                    adjustNormalPoint(pt);
                    if (mgraph != null && !mgraph.isFinished()) {//保证obj(mgraph)存在-->不为null
                        // Before the shape has a point, touches must lie strictly inside the
                        // canvas, so x = 0 counts as outside. Once the stroke has begun, points
                        // outside are still accepted, so a line can run off the edge.
                        if (!((pt.x < mnCanvasWidth && pt.x > 0 && pt.y < mnCanvasHeight && pt.y > 0) || mgraph.getPointCount() > 0)) {//触点在画布外且图形还没有点
                            return true;
                        }

                        Rect rcUpdate = new Rect(0, 0, 0, 0);//需要更新的区域
                        // While holding, whole events (action and point) are queued rather than
                        // drawn, so a long press that turns into a gesture leaves no mark.
                        if (mbHoldPoint) {//缓存点
                            PointMSG pointMsg = new PointMSG();
                            pointMsg.mAction = event.getAction();
                            pointMsg.mPoint = pt;
                            mListPoint.add(pointMsg);
                        } else {//处理缓存点
                            if (mListPoint.size() > 0) {//按照缓存点处理(添加)希望绘制的数据
                                int nCount = mListPoint.size();
                                for (int i = 0; i < nCount; i++) {
                                    // Removing from the front nCount times replays the buffered
                                    // events in the order they arrived, before the current event.
                                    PointMSG msg = mListPoint.remove(0);
                                    handleNormalGraphPoint(msg.mAction, msg.mPoint, rcUpdate);
                                }
                            }
                            // When a finger lifts, it counts as the end of the stroke only if it
                            // is the tracked finger. For any other finger the raw action, which
                            // carries a pointer index, matches no case in handleNormalGraphPoint
                            // and is ignored.
                            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {//多指操作
                                int pointId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                                if (mnPointId == pointId) {
                                    handleNormalGraphPoint(MotionEvent.ACTION_UP, pt, rcUpdate);
                                } else {
                                    handleNormalGraphPoint(event.getAction(), pt, rcUpdate);
                                }
                            } else {//单指操作
                                handleNormalGraphPoint(event.getAction(), pt, rcUpdate);
                            }
                            // A finished shape is committed and replaced at once, and pen-type
                            // shapes also send a finish packet first. An unfinished one only
                            // queues its dirty area for the render thread.
                            if (mgraph.isFinished()) {//完成操作
                                if (mgraph instanceof ShPenGraph) {//判断是不是画笔的图像
                                    sendFinishGraphPacket();//告知对方已完成的数据,适用于画笔,橡皮擦等
                                }
                                // doWidthFinishGraph releases mgraph, so startNextGraph creates
                                // the next shape of the same tool.
                                doWidthFinishGraph();
                                startNextGraph();//创建下一个图形对象(mgraph)
                            } else {
                                adjustUpdateRect(rcUpdate);
                                mrcSelfUpdate.set(rcUpdate);
                                flushDraw();//请求刷新当前窗口
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Commits the live shape if it has any points; an empty shape is left in place. While online
     * it goes to the graph list, to wait for the network echo. Otherwise it goes to the finish
     * list, and a local recovery DRAW packet is emitted.
     */
    private void doWidthFinishGraph() {
        // 完成一个画笔数据的处理: 将mgraph加入图形列表(网络/本地), 然后释放mgraph
        if (mgraph != null && mgraph.getPointCount() > 0) {
            if (mbInternet) {
                mGraphManager.insertSelfGraph2GraphList(mgraph, mnType, mnGraphNo, mnGraphId, false, mbAotuClean);
            } else {
                GraphItem pItem = mGraphManager.insertSelfGraph2FinishList(mgraph, mnType, mnGraphNo, mnGraphId, false, mbAotuClean);
                sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_DRAW, pItem, Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY_SELF);
            }
            // Incremented after the insert, so the stored item and the packets already sent share
            // the number used while drawing.
            mnGraphNo++;
            synchronized (mObjectSyn) {
                mgraph = null;
            }

            mbHasDrawContent = true;
        }
    }

    /**
     * Recomposes mBitmapCurrent for a rectangle (null means the whole canvas) while holding the
     * surface lock, so it cannot interleave with a surface post. Unlike refreshBitmap, it does not
     * catch a missing native copy routine.
     */
    private void recoveryBitmap(Rect rct) {
        if (mCanvasCurrent != null && mCanvasFixed != null) {
            synchronized (mSurfaceHolder) {
                if (rct == null) {
                    rct = new Rect(0, 0, mnCanvasWidth, mnCanvasHeight);
                }

                Rect rcBitmap = viewRect2CanvasRect(rct);
                if (mbDrawHistory) {
                    mbDrawHistory = false;
                    reDrawHistory();
                }
                Rect rctclip = new Rect(rct);
                rctclip.left = rct.left / CANVAS_SCALE;
                rctclip.right = rct.right / CANVAS_SCALE;
                rctclip.top = rct.top / CANVAS_SCALE;
                rctclip.bottom = rct.bottom / CANVAS_SCALE;

                mCanvasCurrent.save();
                mCanvasCurrent.clipRect(rctclip);
                mCanvasCurrent.drawPaint(mPaintClean);

                // A full-canvas area is copied by the native fast copy; a partial one is drawn
                // with drawBitmap, which the clip limits to the area.
                if (rct.width() == mnCanvasWidth && rct.height() == mnCanvasHeight) {
                    ShowScreenJNIBinder.JNIJTCFastCopy(mBitmapFixed, mBitmapCurrent);
                } else {
                    mCanvasCurrent.drawBitmap(mBitmapFixed, 0, 0, mpaintDrawBitmap);
                }

                draw(rcBitmap);
                ShGraph tempGraph = null;
                synchronized (mObjectSyn) {
                    tempGraph = mgraph;
                }
                if (tempGraph != null && !tempGraph.isFinished()) {
                    tempGraph.draw(mBitmapFixed, mBitmapCurrent, mCanvasFixed, mCanvasCurrent, rcBitmap, false);
                }
                // The laser bitmap is centred on mPointLaser and drawn last, above every other
                // layer.
                if (mbShowPoint && mBmpLaser != null) {
                    mCanvasCurrent.drawBitmap(mBmpLaser, mPointLaser.x / CANVAS_SCALE - mBmpLaser.getWidth() / 2, mPointLaser.y
                            / CANVAS_SCALE - mBmpLaser.getHeight() / 2, mpaintDrawBitmap);
                    sigLaserPenLocation.emit((mPointLaser.x - mBmpLaser.getWidth()), mPointLaser.y - mBmpLaser.getHeight());
                }

                mCanvasCurrent.restore();
            }
        }
    }

    /**
     * Blanks the surface and sets mbZoomAndHide, which makes refreshCanvas skip posting frames
     * until the flag is cleared with setMbZoomAndHide(false).
     */
    public void refreshCanvasZoom() {
        this.mbZoomAndHide = true;
        synchronized (mSurfaceHolder) {
            Canvas canvas = this.mSurfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawPaint(mPaintClean);
                this.mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Posts the composited frame to the surface for a view rectangle (null means the whole
     * canvas). It locks only that dirty region, rebuilds mBitmapCurrent for it, clears the surface
     * canvas and draws the whole bitmap, so only pixels inside the locked region change.
     */
    public void refreshCanvas(Rect rct) {
        Long.valueOf(SystemClock.currentThreadTimeMillis());

        if (this.mCanvasCurrent != null && this.mCanvasFixed != null && !this.mbZoomAndHide) {
            // The surface lock keeps render-thread and UI-thread repaints from interleaving their
            // lockCanvas and unlockCanvasAndPost pairs.
            synchronized (this.mSurfaceHolder) {
                Canvas canvas;
                if (rct != null) {
                    canvas = this.mSurfaceHolder.lockCanvas(rct);
                } else {
                    canvas = this.mSurfaceHolder.lockCanvas();
                    rct = new Rect(0, 0, this.mnCanvasWidth, this.mnCanvasHeight);
                }
                if (canvas != null) {
                    refreshBitmap(rct);
                    if (this.mBitmapCurrent != null && !this.mBitmapCurrent.isRecycled()) {
                        canvas.drawPaint(this.mPaintClean);
                        canvas.drawBitmap(this.mBitmapCurrent, 0, 0, this.mpaintDrawBitmap);
                    }

                    this.mSurfaceHolder.unlockCanvasAndPost(canvas);
                }

            }
        }
    }

    /**
     * Rebuilds mBitmapCurrent for a view rectangle without touching the surface. It clamps the
     * area to the canvas, replays history if flagged, clips and clears the area, copies the fixed
     * layer, then layers GraphManager's graphics, the live shape and the laser dot on top.
     */
    private void refreshBitmap(Rect rct) {
        if (mCanvasCurrent != null && mCanvasFixed != null && mnCanvasWidth != 0 && mnCanvasHeight != 0) {
            if (rct == null) {
                rct = new Rect(0, 0, mnCanvasWidth, mnCanvasHeight);
            }

            Rect rcBitmap = viewRect2CanvasRect(rct);
            // The history flag is cleared before the replay, so only one refresh performs the
            // costly redraw.
            if (mbDrawHistory) {
                mbDrawHistory = false;
                reDrawHistory();
            }
            Rect rctclip = new Rect(rct);
            rctclip.left = rct.left / CANVAS_SCALE;
            rctclip.right = rct.right / CANVAS_SCALE;
            rctclip.top = rct.top / CANVAS_SCALE;
            rctclip.bottom = rct.bottom / CANVAS_SCALE;

            mCanvasCurrent.save();
            mCanvasCurrent.clipRect(rctclip);
            mCanvasCurrent.drawPaint(mPaintClean);
            if (rct.width() == mnCanvasWidth && rct.height() == mnCanvasHeight) {
                // If the native copy routine cannot be linked, the error is logged and this pass
                // returns without drawing the layers above the copy.
                try {
                    ShowScreenJNIBinder.JNIJTCFastCopy(mBitmapFixed, mBitmapCurrent);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                mCanvasCurrent.drawBitmap(mBitmapFixed, 0, 0, mpaintDrawBitmap);
            }

            draw(rcBitmap);
            ShGraph tempGraph = null;
            // The shape reference is copied under mObjectSyn and drawn outside the lock, so the
            // touch thread is not blocked while it paints.
            synchronized (mObjectSyn) {
                tempGraph = mgraph;
            }
            if (tempGraph != null && !tempGraph.isFinished()) {
                tempGraph.draw(mBitmapFixed, mBitmapCurrent, mCanvasFixed, mCanvasCurrent, rcBitmap, false);
            }
            if (mbShowPoint && mBmpLaser != null) {
                mCanvasCurrent.drawBitmap(mBmpLaser, mPointLaser.x / CANVAS_SCALE - mBmpLaser.getWidth() / 2, mPointLaser.y
                        / CANVAS_SCALE - mBmpLaser.getHeight() / 2, mpaintDrawBitmap);
                sigLaserPenLocation.emit((mPointLaser.x - mBmpLaser.getWidth() * CANVAS_SCALE / 2), mPointLaser.y - mBmpLaser.getHeight()
                        * CANVAS_SCALE / 2);
            }

            mCanvasCurrent.restore();
        }
    }

    /**
     * Clamps the canvas rectangle to the canvas bounds in place. It passes the size to
     * GraphManager again when mbCanvasResized is set, then draws the base layer and the graphics
     * for that area.
     */
    private void draw(Rect rcUpdate) {
        rcUpdate.left = Math.max(rcUpdate.left, 0);
        rcUpdate.right = Math.min(rcUpdate.right, mnCanvasWidth);
        rcUpdate.top = Math.max(rcUpdate.top, 0);
        rcUpdate.bottom = Math.min(rcUpdate.bottom, mnCanvasHeight);
        if (mbCanvasResized) {
            mGraphManager.setCanvasSize(new CSize(mnCanvasWidth, mnCanvasHeight));
            mbCanvasResized = false;
        }

        mGraphManager.drawBaseBitmap(mCanvasBase);
        mGraphManager.drawGraphics(mBitmapFixed, mBitmapCurrent, mCanvasFixed, mCanvasCurrent, rcUpdate);
    }

    /**
     * Asks the live shape to finish. If it accepts, the text tool sends a handwriting finish
     * packet and other tools a finish packet, the shape is committed, and its area is repainted if
     * asked. The shape is released whether or not it accepted.
     */
    private void finishGraph(boolean bRefresh) {
        if (mgraph != null) {
            if (mgraph.finishGraph()) {
                // Taken before doWidthFinishGraph, because that call releases mgraph.
                Rect rcUpdate = mgraph.getUpdateRect();
                if (WBShareCommon.DrawType.DT_DRAW_TEXT == mnType) {
                    sendHWBTextGraphData(WBShareCommon.HandWB_Type.HWB_FINISH, WBShareCommon.MouseState.MS_LBTNUP, new Point(0, 0));
                } else {
                    sendFinishGraphPacket();
                }

                doWidthFinishGraph();
                if (bRefresh) {
                    adjustUpdateRect(rcUpdate);
                    refreshCanvas(rcUpdate);
                }
            }
            synchronized (mObjectSyn) {
                mgraph = null;
            }
        }
        // Only purges cancelled tasks from the spray timer.
        mSprayGunTimer.purge();
    }

    /**
     * Creates the shape object for a tool with the current width, colour, owner and drawer, and
     * records the tool change. Highlighter strokes get alpha 100 and all other shapes 255; the
     * laser creates no shape and centres the dot; DT_NONE and unknown tools leave mgraph
     * unchanged.
     */
    private void setGraphType(WBShareCommon.DrawType nType) {
        int nWidth = 1;
        // Choosing any tool other than the laser hides the dot.
        if (mbShowPoint && nType != WBShareCommon.DrawType.DT_LASERPEN) {
            mbShowPoint = false;
        }
        switch (nType) {
            case DT_LINE: {// 直线
                mgraph = new ShLine(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_ELLIPSE: {// 椭圆
                mgraph = new ShEllipse(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_RECTANGLE: {// 矩形
                mgraph = new ShRectangle(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_6SIDES: {// 六边形
                mgraph = new Sh6Side(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_5STARS: {// 五角星
                mgraph = new Sh5Stars(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_6STARS: {// 六角形
                mgraph = new Sh6Stars(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_LINE_ARROW: {// 单向箭头
                mgraph = new ShArrow(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_LINE_DARROW: {// 双向箭头
                mgraph = new ShDArrow(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_DRAW_TEXT: {// 手写文本
                // The text shape covers half the canvas width and a third of its height, and its
                // signal opens the handwriting popup through slotShowHandWritingView.
                mgraph = new ShHandWriteText(mContext, mnCanvasWidth / 2, mnCanvasHeight / 3, this);//手写文本输入的窗口
                ((ShHandWriteText) mgraph).mSigShowHandWriteBoard.connect(this, "slotShowHandWritingView");
                nWidth = mnPencilWidth;
                break;
            }
            case DT_ERASER: {// 透明橡皮
                mgraph = new ShTransparentEraser(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_NORMALPEN: {// 铅笔
                mgraph = new ShPencil(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_HIGHLIGHTPEN: {// 荧光笔
                mgraph = new ShHighLightPen(mContext, mnCanvasWidth, mnCanvasHeight, this);
                nWidth = mnPencilWidth;
                break;
            }
            case DT_LASERPEN: {// 激光笔
                mgraph = null;
                mbShowPoint = true;
                mPointLaser.set(mnCanvasWidth / 2, mnCanvasHeight / 2);

                break;
            }
            default:
                break;
        }
        if (mgraph != null) {
            mgraph.setWidth(nWidth);
            mgraph.setColor(mColor);
            if (WBShareCommon.DrawType.DT_HIGHLIGHTPEN == nType) {
                mgraph.mnalpha = 100;
            } else {
                mgraph.mnalpha = 255;
            }
            if (mszDrawerName == null) {
                mszDrawerName = "client";
            }
            mgraph.setDrawerIP(mdwLocalInterface);
            mgraph.setOwnerIP(mdwLocalInterface);
            mgraph.setDrawerName(mszDrawerName);
            mgraph.setOwnerName(mszDrawerName);
        }

        if (mnType != nType) {
            mnOldType = mnType;
            mnType = nType;
        }

        // Packets kept for a previous shape no longer apply once a new shape exists.
        freeSelfPackets();
    }

    public void setLastDrawType() {
        setDrawType(mnOldType);
    }

    public WBShareCommon.DrawType getLastDrawType() {
        return mnOldType;
    }

    /**
     * A different tool finishes the live shape (with repaint) and hides the finish view.
     * Re-selecting the same tool keeps a laser already active and keeps an unfinished non-text
     * shape. In every other case a fresh shape is created, except that the text tool is not
     * recreated while its popup is showing.
     */
    public void setDrawType(WBShareCommon.DrawType nType) {

        if (!nType.equals(mnType)) {
            finishGraph(true);
            HideFinishOperationView();
        } else if (mgraph == null && nType == WBShareCommon.DrawType.DT_LASERPEN) {
            return;
        } else if (mgraph != null && !mgraph.isFinished() && nType != WBShareCommon.DrawType.DT_DRAW_TEXT) {
            return;
        }

        if (nType == WBShareCommon.DrawType.DT_DRAW_TEXT) {
            if (mHandWritingHandler == null || !mHandWritingHandler.isShowing()) {
                setGraphType(nType);
            }
        } else {
            setGraphType(nType);
        }

        // Repaints through the surface while the render thread runs; otherwise only the offscreen
        // frame is rebuilt.
        if (mIsRunning) {
            refreshCanvas(null);
        } else {
            refreshBitmap(null);
        }
    }

    public void setDrawType() {
        setDrawType(mnType);
    }

    public int getShWidth() {
        return mnWidth;
    }

    /**
     * Sets the stroke width as a per-mille value of the canvas width, for live and future shapes.
     * With a 1000 pixel wide canvas, 10 gives a scale of 0.01 and a width of 10 pixels, sent as
     * (int) (0.01 * 65535) = 655. With a live shape, the shape and popup are updated, width
     * packets are sent and its area is repainted.
     */
    public void setWidth(int nWidth) {
        // 0 - 1000 per mille of the canvas width
        mfWidthScale = nWidth / 1000.0f;
        mnWidth = (int) (mfWidthScale * mnCanvasWidth);
        if (mgraph != null) {
            mgraph.setWidth(mnWidth);
            nHandWritingWidth = mnWidth;
            if (mHandWritingHandler != null) {
                mHandWritingHandler.setHandWritingWidth(nHandWritingWidth);
                sendSetWidthPacket(nWidth);
            }
            Rect rcUpdate = mgraph.getUpdateRect();
            adjustUpdateRect(rcUpdate);
            refreshCanvas(rcUpdate);
            if (mgraph.getPointCount() > 0) {
                sendSetWidthPacket();
            }
        }
        // Later shapes get this pixel width from setGraphType.
        mnPencilWidth = mnWidth;
    }

    public int getShcolor() {
        return mColor;
    }

    /**
     * Commits the live shape, starts the next one, and closes the handwriting popup if it is open.
     */
    public void finishCurrentGraph() {
        finishGraph(true);
        startNextGraph();
        if (mHandWritingHandler != null && mHandWritingHandler.isShowing()) {
            mHandWritingHandler.dissmiss();
        }
    }

    public void setText(String strText, FontInfo ftInfo) {
    }

    /**
     * Overwrites the pending area (null means the whole canvas) and wakes the render loop.
     */
    public void flushDrawScreen(Rect rect) {
        if (rect == null) {
            mrcRefresh.set(0, 0, mnCanvasWidth, mnCanvasHeight);
        } else {
            mrcRefresh.set(rect);
        }
        flushDraw();
    }

    /**
     * Merges the peer and local dirty areas into the pending area under its lock, then wakes the
     * render thread only if no wake-up is already pending. The two source areas are emptied
     * afterwards.
     */
    private void flushDraw() {
        synchronized (mrcRefresh) {
            mrcRefresh.union(mrcUpdate);
            mrcRefresh.union(mrcSelfUpdate);
        }
        if (mSemAvailable.availablePermits() == 0) {
            mSemAvailable.release();
        }
        mrcUpdate.setEmpty();
        mrcSelfUpdate.setEmpty();
    }

    public void removeHistoryRecord() {
        mGraphManager.resetHistoryGraphItems();
    }

    /**
     * Acts only while clear-all is enabled. It updates the button states (undo stays on while any
     * item remains), clears the manager, commits the live shape, wipes the bitmaps, and sends a
     * clear packet; with save set it logs the command to mListSave.
     */
    public void clearScreen(boolean save) {
        if (mbCleanallEnable) {
            setMbCleanallEnable(false);
            setMbRedoEnable(false);
            if (mGraphManager.hasGraphItemLeftInAll()) {
                setMbUndoEnable(true);
            } else {
                setMbUndoEnable(false);
            }
            sigBoardStatusChanged.emit();
            mGraphManager.cleanScreen();

            removeUnfinishGraph();
            HideFinishOperationView();
            clearCurGraphItems();
            setGroundClean();
            sendCleanScreenPacket();
            if (save) {
                BoardSaveMSG bsm = new BoardSaveMSG();
                bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
                bsm.mCMDSaveItem = new CMDSaveItem();
                bsm.mCMDSaveItem.CMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_CLEARALL.ordinal();
                mListSave.add(bsm);
            }
        }
    }

    /**
     * Wipes the live shape, the items and the bitmaps locally, without sending any packet or
     * changing button states.
     */
    public void cleanAll() {
        removeUnfinishGraph();
        HideFinishOperationView();
        clearCurGraphItems();
        setGroundClean();
        mGraphManager.cleanCSMsg();
    }

    /**
     * Handles a peer command. The type is decoded from its ordinal with a bounds check. An echo of
     * a local command, with the same address, goes to receiveSelfCMD whatever its type; other
     * commands act here, with positions scaled back from 0..65535.
     */
    public void putCMDFrame(Protocol.ANNO_CMD_PACKET packet) {
        Protocol.ANNO_CMD_TYPE[] cmdTypes = Protocol.ANNO_CMD_TYPE.values();
        Protocol.ANNO_CMD_TYPE cmdType = (packet.nCMDType >= 0 && packet.nCMDType < cmdTypes.length) ? cmdTypes[packet.nCMDType] : null;
        Log.w("<<Annotation JNI receive>>", "sbcanvas  putCMDFrame  type = " + cmdType);
        if (packet.nIPAddr == mdwLocalInterface) {
            receiveSelfCMD(packet);
        } else if (cmdType != null) {
            switch (cmdType) {
                case ANNOCMD_CLEARALL:
                case ANNOCMD_CLEARALL_SELF: {
                    clearScreen(true);
                    break;
                }
                case ANNOCMD_MAGNIFIER:
                    Protocol.ANNO_MAGNIFIER_TYPE[] magnifierTypes = Protocol.ANNO_MAGNIFIER_TYPE.values();
                    int nMagnifierType = packet.mMagnifierPacket.nType;
                    if (nMagnifierType < 0 || nMagnifierType >= magnifierTypes.length) {
                        break;
                    }
                    switch (magnifierTypes[nMagnifierType]) {
                        case ANNO_MAGNIFIER_DISMISS:
                            if (mLocalMagnifier != null) {
                                mPreViewHandler.sendEmptyMessage(PREVIEW_DISMISS);
                            }

                            break;
                        case ANNO_MAGNIFIER_START:
                            if (mBinder != null) {
                                mUnderBitmap = mBinder.getScreenShot();
                            }
                            if (mLocalMagnifier != null) {
                                // A position of 32767 on a 1000 pixel wide canvas gives (int)
                                // (32767 / 65535 * 1000) = 499.
                                mPointNet.x = (int) (((float) packet.mMagnifierPacket.mPoint.x) / 65535.0f * mnCanvasWidth);
                                mPointNet.y = (int) (((float) packet.mMagnifierPacket.mPoint.y) / 65535.0f * mnCanvasHeight);
                                mPreViewHandler.sendEmptyMessage(PREVIEW_MAGNIFIER);
                            }
                            break;
                        case ANNO_MAGNIFIER_SHOW:
                            if (mLocalMagnifier != null) {
                                mPointNet.x = (int) (((float) packet.mMagnifierPacket.mPoint.x) / 65535.0f * mnCanvasWidth);
                                mPointNet.y = (int) (((float) packet.mMagnifierPacket.mPoint.y) / 65535.0f * mnCanvasHeight);
                                mPreViewHandler.sendEmptyMessage(PREVIEW_MAGNIFIER);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case ANNOCMD_REDO_SELF:
                case ANNOCMD_REDO: {
                    Protocol.ANNO_REDO_UNDO_PACKET pRedoData = packet.mRedoUndoPacket;
                    redo(pRedoData.nGraphID, pRedoData.IPAddr, true);
                    break;
                }
                case ANNOCMD_UNDO_SELF:
                case ANNOCMD_UNDO: {
                    Protocol.ANNO_REDO_UNDO_PACKET pUndoData = packet.mRedoUndoPacket;
                    undo(pUndoData.nGraphID, pUndoData.IPAddr, true);
                    break;
                }

                case ANNOCMD_COVER_ROUND: {

                    // Cover shapes are scaled by AnnotationCommon's content size rather than the
                    // canvas size, and their width, height and centre travel in the message.
                    int mWidthRo = (int) (((float) packet.mCoverRectPacket.nWidth) * AnnotationCommon.s_nAnnotationContentWidth / 65535.0f);
                    int mHeightRo = (int) (((float) packet.mCoverRectPacket.nHeigh) * AnnotationCommon.s_nAnnotationContentHeight / 65535.0f);
                    int xCenter = (int) (((float) packet.mCoverRectPacket.mPoint.x) / 65535.0f * AnnotationCommon.s_nAnnotationContentWidth);
                    int yCenter = (int) (((float) packet.mCoverRectPacket.mPoint.y) / 65535.0f * AnnotationCommon.s_nAnnotationContentHeight);
                    Point ptRound = new Point(xCenter, yCenter);
                    Message msgRound = new Message();
                    msgRound.what = PREVIEW_ROUND;
                    msgRound.arg1 = mWidthRo;
                    msgRound.arg2 = mHeightRo;
                    msgRound.obj = ptRound;
                    mPreViewHandler.sendMessage(msgRound);
                    break;
                }
                case ANNOCMD_COVER_RECT: {
                    int mWidthRe = (int) (((float) packet.mCoverRectPacket.nWidth) * AnnotationCommon.s_nAnnotationContentWidth / 65535.0f);
                    int mHeightRe = (int) (((float) packet.mCoverRectPacket.nHeigh) * AnnotationCommon.s_nAnnotationContentHeight / 65535.0f);
                    int xCenterRe = (int) (((float) packet.mCoverRectPacket.mPoint.x) / 65535.0f * AnnotationCommon.s_nAnnotationContentWidth);
                    int yCenterRe = (int) (((float) packet.mCoverRectPacket.mPoint.y) / 65535.0f * AnnotationCommon.s_nAnnotationContentHeight);
                    Point ptRect = new Point(xCenterRe, yCenterRe);
                    Message msgRect = new Message();
                    msgRect.what = PREVIEW_RECT;
                    msgRect.arg1 = mWidthRe;
                    msgRect.arg2 = mHeightRe;
                    msgRect.obj = ptRect;
                    mPreViewHandler.sendMessage(msgRect);
                    break;
                }
                case ANNOCMD_COVER_FOCUS: {
                    int xCenterPt = (int) (((float) packet.mCoverFocusPacket.mPoint.x) / 65535.0f * mnCanvasWidth);
                    int yCenterPt = (int) (((float) packet.mCoverFocusPacket.mPoint.y) / 65535.0f * mnCanvasHeight);
                    Point ptt = new Point(xCenterPt, yCenterPt);
                    Message msgPoint = new Message();
                    msgPoint.obj = ptt;
                    msgPoint.what = PREVIEW_POINT;
                    mPreViewHandler.sendMessage(msgPoint);
                    break;
                }
                case ANNOCMD_COVER_CLOSE: {
                    // Hides the laser dot and repaints the whole canvas through the handler, since
                    // REFRESH_CANVAS with a null obj means full area.
                    mbShowPoint = false;
                    mPreViewHandler.sendEmptyMessage(REFRESH_CANVAS);
                    break;
                }
                case ANNOCMD_RECOVERY_SELF:
                case ANNOCMD_RECOVERY: {
                    mGraphManager.processRecoverPacket(packet);
                    break;
                }
                case ANNOCMD_CANVAS_TRANSFORMATION: {
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only PT_GRAPH packets are handled, after a bounds check on the type ordinal. The manager
     * applies the packet, its dirty area is copied and reset, shifted into view coordinates and
     * added to mrcUpdate. No repaint is requested here; the area is painted on the next flushDraw.
     */
    public void putFrame(Protocol.ELCSB_PACKET recvPacket) {
        Log.w("<<Annotation JNI>>", "sbcanvas  putFrame  type = " + recvPacket.mdwMagic);
        WBShareCommon.Packet_Type[] packetTypes = WBShareCommon.Packet_Type.values();
        if (recvPacket.mdwMagic < 0 || recvPacket.mdwMagic >= packetTypes.length) {
            return;
        }
        switch (packetTypes[recvPacket.mdwMagic]) {
            case PT_GRAPH: {
                mGraphManager.putFrame(recvPacket);
                Rect rect = mGraphManager.getUpdateRect();
                Rect rcUpdate = new Rect(rect.left, rect.top, rect.right, rect.bottom);
                mGraphManager.resetUpdateRect();
                mbHasDrawContent = true;
                adjustUpdateRect(rcUpdate);
                mrcUpdate.union(rcUpdate);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tells peers that a zoom begins: the per-step scale is 1.0 sent as 1000000, the total scale
     * is in millionths, and the offsets are fractions of the canvas scaled to 0..65535. It goes
     * out through slotSendAnnotationData, so nothing is sent offline.
     */
    private void sendCanvasTransDownPacket() {
        Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
        packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION.ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalInterface;
        packet.mCMDPacket.nCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket = new Protocol.ANNO_CANVAS_STRETCH_PACKET();
        packet.mCMDPacket.mCanvasStretchPacket.dwCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket.dwMouseState = WBShareCommon.MouseState.MS_POINTER_DOWN.ordinal();
        packet.mCMDPacket.mCanvasStretchPacket.dwScale = (int) (1 * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwTotalScale = (int) (mfScale * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetX = (int) ((float) mnOffsetX / mnCanvasWidth * 65535.0f);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetY = (int) ((float) mnOffsetY / mnCanvasHeight * 65535.0f);
        packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_CANVAS_STRETCH_PACKET.size();
        slotSendAnnotationData(packet);
    }

    /**
     * Under the kept-packets lock, combines the local unfinished packets with the manager's
     * feedback packets and, if there are any, emits one packet built from them.
     */
    protected void sendFeedBackData() {
        if (mSelfSendGraphPacketArray != null) {
            synchronized (mSelfSendGraphPacketArray) {
                ArrayList<PACKET_INFO> packetAray = new ArrayList<>();
                packetAray.addAll(mSelfSendGraphPacketArray);
                packetAray.addAll(mGraphManager.getFeedBackPacketArray());
                int nCount = packetAray.size();
                if (nCount > 0) {
                    PACKET_INFO packetInfo = new PACKET_INFO();
                    formCompressPacket(packetAray, packetInfo);
                    Protocol.ELCSB_PACKET packet = packetInfo.mPacket;
                    if (packet != null) {
                        sigSendAnnotationData.emit(packet);
                    }
                    System.gc();
                }
            }
        }
    }

    /**
     * Records the zoom offset and scale and derives the virtual size used to normalise outgoing
     * points. With a 1000 wide canvas at scale 2, a point at x = 500 is sent as (int) (500 / 2000
     * * 65535) = 16383. With hide set, the surface is blanked once.
     */
    public void zoomSbCanvas(int x, int y, float scale, boolean hide) {
        mnOffsetX = x;
        mnOffsetY = y;
        mfScale = scale;
        // The virtual size is used to normalise the sent point locations.
        mnAnnotationVirtualWidth = (int) (this.mnCanvasWidth * scale);
        mnAnnotationVirtualHeight = (int) (this.mnCanvasHeight * scale);

        if (hide && !mbZoomAndHide) {
            refreshCanvasZoom();
        }
    }

    /**
     * The redo list is cleared before the item is applied.
     */
    public void processRecoveryItem(GraphSaveItem item) {
        if (item != null) {
            mGraphManager.cleanRedoList();
            mGraphManager.processRecoveryItem(item);
        }
    }

    /**
     * Builds an uncompressed header packet of type PT_CANVAS_OPTION for the current canvas, with
     * zero graph id, packet number and order. An empty list leaves pktInfo.mPacket unset, which
     * sendFeedBackData checks for.
     */
    private void formCompressPacket(ArrayList<PACKET_INFO> packetArray, PACKET_INFO pktInfo) {
        int nPacketCount = packetArray.size();
        if (nPacketCount > 0) {
            for (int nIndex = 0; nIndex < nPacketCount; nIndex++) {
                PACKET_INFO packetInfo = packetArray.get(nIndex);
            }
            Protocol.ELCSB_PACKET packet = new Protocol.ELCSB_PACKET();
            packet.mdwCanvasId = mnCanvasId;
            packet.mbCompressed = false;
            packet.mbSparePacket = false;
            packet.mdwCanvasId = mnCanvasId;
            packet.mnGraphID = 0;
            packet.mnPacketNo = 0;
            packet.mnPacketOrder = 0;
            packet.mdwMagic = WBShareCommon.Packet_Type.PT_CANVAS_OPTION.ordinal();
            pktInfo.mPacket = packet;
        }
    }

    /**
     * Returns the live base bitmap; when it is gone and the canvas is at least 10 by 10 pixels, it
     * draws a new base bitmap that is returned but not kept.
     */
    public Bitmap getBitmapBase() {
        Bitmap bitmap = null;

        if (mBitmapBase != null && !mBitmapBase.isRecycled()) {
            bitmap = mBitmapBase;
        } else {
            if (mnCanvasWidth >= 10 && mnCanvasHeight >= 10) {
                bitmap = Bitmap.createBitmap(mnCanvasWidth, mnCanvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                mGraphManager.redrawBaseBitmap(canvas);
            }
        }

        return bitmap;
    }

    /**
     * When the resource decodes into a bitmap, the packet state and graph items are reset.
     */
    public void openResource(int resId) {
        Bitmap bmpBk = BitmapFactory.decodeResource(mContext.getResources(), resId);
        if (bmpBk != null) {
            resetCanvasPacketInfo();
        }
    }

    /**
     * Changes only the recorded size; the bitmaps keep their old size until something recreates
     * them.
     */
    private void adjustCanvas(int nImgWidth, int nImgHeight) {
        mnCanvasHeight = nImgHeight;
        mnCanvasWidth = nImgWidth;
    }

    /**
     * Returns where an image sits on the canvas. Smaller dimensions are centred; a larger image is
     * fitted keeping its aspect ratio, and the canvas size is shrunk to the fitted size. For a
     * 1000x600 canvas, a 1200x1000 image first gives 1000x833, which is too tall, so 720x600 is
     * used.
     */
    private Rect getCanvasDisplayRect(int nImageWidth, int nImageHeight) {
        Rect rcDst = new Rect(0, 0, mnCanvasWidth, mnCanvasHeight);
        if (nImageWidth < mnCanvasWidth) {
            rcDst.left = (mnCanvasWidth - nImageWidth) / 2;
            rcDst.right = rcDst.left + nImageWidth;
        }

        if (nImageHeight < mnCanvasHeight) {
            rcDst.top = (mnCanvasHeight - nImageHeight) / 2;
            rcDst.bottom = rcDst.top + nImageHeight;
        }

        if (nImageWidth > mnCanvasWidth || nImageHeight > mnCanvasHeight) {
            int nNewImageWith, nNewImageHeight;
            if (nImageWidth > nImageHeight) {
                nNewImageWith = mnCanvasWidth;
                nNewImageHeight = (nNewImageWith * nImageHeight) / nImageWidth;
                if (nNewImageHeight > mnCanvasHeight) {
                    nNewImageHeight = mnCanvasHeight;
                    nNewImageWith = (nNewImageHeight * nImageWidth) / nImageHeight;
                }
            } else {
                nNewImageHeight = mnCanvasHeight;
                nNewImageWith = (nNewImageHeight * nImageWidth) / nImageHeight;
            }
            mnCanvasWidth = nNewImageWith;
            mnCanvasHeight = nNewImageHeight;
            rcDst.set(0, 0, mnCanvasWidth, mnCanvasHeight);
        }

        return rcDst;
    }

    /**
     * Reports the record index once if anything was drawn since the last save or reset, then
     * clears the drawn flag.
     */
    public void saveCanvas() {
        if (mbHasDrawContent) {
            sigCanvashasChanged.emit(mnCanvasRecordIndex);
        }
        mbHasDrawContent = false;
    }

    /**
     * Reports unsaved drawing, clears all graph state, and returns the canvas to WBShareCommon's
     * original size, recreating the fixed and current bitmaps when the size differs or the fixed
     * one is missing. Then it clamps the scroll and repaints everything.
     */
    public void setEmptyCanvas() {
        if (mbHasDrawContent) {
            sigCanvashasChanged.emit(mnCanvasRecordIndex);
        }
        mbHasDrawContent = false;
        resetCanvasPacketInfo();
        clearCurGraphItems();
        mnCanvasRecordIndex = -1;
        mnScrollPosX = 0;
        mnScrollPosY = 0;
        if (WBShareCommon.CANVAS_ORG_WIDTH != mnCanvasWidth || WBShareCommon.CANVAS_ORG_HEIGHT != mnCanvasHeight
                || mBitmapFixed == null) {
            // The old bitmaps are recycled only after their replacements exist, so the fields
            // never hold a recycled bitmap.
            Bitmap bmpFixedTemp = mBitmapFixed;
            mnCanvasWidth = WBShareCommon.CANVAS_ORG_WIDTH;
            mnCanvasHeight = WBShareCommon.CANVAS_ORG_HEIGHT;
            mBitmapFixed = Bitmap.createBitmap(mnCanvasWidth / 1, mnCanvasHeight / 1, Bitmap.Config.ARGB_8888);
            if (bmpFixedTemp != null) {
                bmpFixedTemp.recycle();
            }
            mCanvasFixed = new Canvas(mBitmapFixed);

            Bitmap bmpCurrentTemp = mBitmapCurrent;
            mBitmapCurrent = Bitmap.createBitmap(mnCanvasWidth / 1, mnCanvasHeight / 1, Bitmap.Config.ARGB_8888);
            if (bmpCurrentTemp != null) {
                bmpCurrentTemp.recycle();
            }

            mCanvasCurrent = new Canvas(mBitmapCurrent);
            mCanvasCurrent.drawColor(0);

            System.gc();
        }
        mCanvasFixed.drawColor(0);
        adjustHscrollInfo(mnCanvasWidth, getWidth());
        adjustVscrollInfo(mnCanvasHeight, getHeight());
        setCanvasMargin(getWidth(), getHeight());
        refreshCanvas(null);
    }

    public void setDrawerName(String strDrawerName) {
        mszDrawerName = strDrawerName;
        mGraphManager.setDrawerName(strDrawerName);
    }

    /**
     * Writes the bitmap as PNG under /sdcard/ with the given name; failures are only printed.
     */
    protected void saveBitmap(Bitmap bitmap, String strFile) {
        File file = new File("/sdcard/", strFile);

        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 发送画笔数据包(开始包或中间包)
    private void sendMouseGraphData(WBShareCommon.MouseState nMouseState, Point pt) {
        if (WBShareCommon.MouseState.MS_LBTNDOWN == nMouseState && 1 == mgraph.getPointCount()) {
            sendBeginGraphData(nMouseState, pt);
        } else {
            sendMiddleGraphData(nMouseState, pt);
        }
    }

    /**
     * Builds and emits one middle packet for the current shape, tagged with the next packet order.
     * The point is divided by the virtual size, so it is a 0..65535 fraction of the zoomed canvas,
     * and the spare flag comes from the shape.
     */
    private void sendMiddleGraphData(WBShareCommon.MouseState nMouseState, Point pt) {
        mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        // Data types, packet types, mouse states and graph types are sent as enum ordinals, so
        // reordering any of these enums changes what peers read.
        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mnGraphID = mnGraphId;
        //私有部分-->数据包序号
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mbFinish = false;
        mAnnoDataPacket.mSBPacket.mbSparePacket = mgraph.isSparePoint();
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        mAnnoDataPacket.mSBPacket.mbCompressed = false;

        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_MIDDLE_PACKET.size()
                + Protocol.ELCSB_PACKET.size();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_MIDDLE.ordinal();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket.mMiddlePacket == null) {
            Protocol.ELCSB_MIDDLE_PACKET middlePacket = new Protocol.ELCSB_MIDDLE_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket.mMiddlePacket = middlePacket;
        }

        int px = (int) ((float) pt.x / mnAnnotationVirtualWidth * 65535.0F);
        int py = (int) ((float) pt.y / mnAnnotationVirtualHeight * 65535.0F);
        mAnnoDataPacket.mSBPacket.mgraphPacket.mMiddlePacket.mpoint.x = px;
        mAnnoDataPacket.mSBPacket.mgraphPacket.mMiddlePacket.mpoint.y = py;
        mAnnoDataPacket.mSBPacket.mgraphPacket.mMiddlePacket.mnMouseState = nMouseState.ordinal();
        sigSendAnnotationData.emit(mAnnoDataPacket);
    }

    //发送手写数据包函数
    public void sendHWBTextGraphData(WBShareCommon.HandWB_Type type, WBShareCommon.MouseState mouseState, Point pt) {

        if (!(mgraph instanceof ShRectangle)) {
            Log.e("<<Annotation>>", "sendTextGraphData erro");
            return;
        } else {

            Protocol.ANNO_PACKET annoPacket = new Protocol.ANNO_PACKET();
            annoPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();

            Protocol.ELCSB_PACKET packet = new Protocol.ELCSB_PACKET();

            packet.mdwCanvasId = mnCanvasId;
            packet.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
            packet.mbSparePacket = false;
            packet.mbFinish = mgraph.isFinished();
            packet.mnGraphNo = mnGraphNo;
            packet.mbCompressed = false;
            synchronized (this) {
                packet.mnPacketOrder = mnPacketOrder++;
            }

            packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_HWB_MIDDLE_PACKET.size()
                    + Protocol.ELCSB_PACKET.size();

            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            packet.mgraphPacket = graphPacket;
            packet.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_HWB_MIDDLE.ordinal();

            Protocol.ELCSB_HWB_MIDDLE_PACKET HWBPacket = new Protocol.ELCSB_HWB_MIDDLE_PACKET();
            HWBPacket.mnType = type.ordinal();
            HWBPacket.mnMouseState = mouseState.ordinal();

            int px = (int) (pt.x / ((float) mnCanvasWidth / (float) 2) * 65535.0F);
            int py = (int) (pt.y / ((float) mnCanvasHeight / (float) 3) * 65535.0F);
            HWBPacket.mpoint = new Protocol.POINT(px, py);
            packet.mgraphPacket.mHWBMiddlePacket = HWBPacket;

            annoPacket.mSBPacket = packet;
            sigSendAnnotationData.emit(annoPacket);
        }
    }

    /**
     * Tells peers to drop the current graph id; it is sent as a finished DATA_DELETE packet with
     * no further payload.
     */
    private void sendDeletePacket() {
        Protocol.ANNO_PACKET mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mnGraphID = mnGraphId;
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mbFinish = true;
        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        mAnnoDataPacket.mSBPacket.mbCompressed = false;
        int nPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_PACKET.size();
        mAnnoDataPacket.mSBPacket.mnPacketSize = nPacketSize;
        Protocol.ELCSB_GRAPHIC_PACKET pData = new Protocol.ELCSB_GRAPHIC_PACKET();
        pData.mdwType = WBShareCommon.Data_Type.DATA_DELETE.ordinal();
        mAnnoDataPacket.mSBPacket.mgraphPacket = pData;

        sigSendAnnotationData.emit(mAnnoDataPacket);
    }
    // 发送开始绘制画笔包
    private void sendBeginGraphData(WBShareCommon.MouseState nMouseState, Point pt) {
        mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        //私有部分
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mnGraphId++;
        mAnnoDataPacket.mSBPacket.mnGraphID = mnGraphId;
        synchronized (this) {
            mnPacketOrder = 0;
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }

        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        mAnnoDataPacket.mSBPacket.mbFinish = mgraph.isFinished();
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        mAnnoDataPacket.mSBPacket.mbCompressed = false;

        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_BEGIN_PACKET.size()
                + Protocol.ELCSB_PACKET.size();
        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_BEGIN.ordinal();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket == null) {
            Protocol.ELCSB_BEGIN_PACKET beginPacket = new Protocol.ELCSB_BEGIN_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket = beginPacket;
        }

        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mnGraphType = mnType.ordinal();//图形类型
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mnMouseState = nMouseState.ordinal();//鼠标状态
        // 手写高宽
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mnHWBWidth = 32767;
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mnHWBHeight = 21845;
        //宽度百分比表述
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mnWidth = (int) (mfWidthScale * 65535.0F);

        // The red and blue channels are exchanged and the alpha is forced to 255: Color.RED
        // (0xFFFF0000) is sent as 0xFF0000FF. Every colour sent by this class follows this order.
        int nBlue = Color.red(mColor);
        int nGreen = Color.green(mColor);
        int nRed = Color.blue(mColor);
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mncolor = Color.argb(255, nRed, nGreen, nBlue);//颜色信息
        // The zoom is sent in millionths: a scale of 1.5 becomes 1500000.
        int scale = (int) (mfScale * 1000000);
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.nCanvasScale = scale;
        // Points are normalised by the virtual size, like middle packets, so peers see the same
        // fractions whatever the zoom.
        int px = (int) ((float) pt.x / mnAnnotationVirtualWidth * 65535.0F);
        int py = (int) ((float) pt.y / mnAnnotationVirtualHeight * 65535.0F);
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mPoint.x = px;//像素点位置
        mAnnoDataPacket.mSBPacket.mgraphPacket.mbeginPacket.mPoint.y = py;

        sigSendAnnotationData.emit(mAnnoDataPacket);
    }

    private void sendMultiTouchConvertPoints(Point ptLT1, Point ptLT2, Point ptRB1, Point ptRB2) {
        sendMiddleGraphData(WBShareCommon.MouseState.MS_LBTNDOWN, ptLT1);
        sendMiddleGraphData(WBShareCommon.MouseState.MS_LBTNUP, ptLT2);
        sendMiddleGraphData(WBShareCommon.MouseState.MS_LBTNDOWN, ptRB1);
        sendMiddleGraphData(WBShareCommon.MouseState.MS_LBTNUP, ptRB2);
    }

    /**
     * Sends the live shape's width from the stored scale, using the same 0..65535 encoding as the
     * begin packet.
     */
    private void sendSetWidthPacket() {
        mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        mAnnoDataPacket.mSBPacket.mbFinish = mgraph.isFinished();
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mbCompressed = false;

        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETWIDTH_PACKET.size()
                + Protocol.ELCSB_PACKET.size();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_SETWIDTH.ordinal();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket.msetWidthPacket == null) {
            Protocol.ELCSB_SETWIDTH_PACKET setWidthPacket = new Protocol.ELCSB_SETWIDTH_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket.msetWidthPacket = setWidthPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.msetWidthPacket.mnWidth = (int) (mfWidthScale * 65535.0F);

        sigSendAnnotationData.emit(mAnnoDataPacket);
    }

    /**
     * Same as the no-argument version, but the width comes from a per-mille argument: 10 becomes
     * (int) (10 / 1000 * 65535) = 655.
     */
    private void sendSetWidthPacket(int width) {
        mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        mAnnoDataPacket.mSBPacket.mbFinish = mgraph.isFinished();
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mbCompressed = false;

        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETWIDTH_PACKET.size()
                + Protocol.ELCSB_PACKET.size();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_SETWIDTH.ordinal();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket.msetWidthPacket == null) {
            Protocol.ELCSB_SETWIDTH_PACKET setWidthPacket = new Protocol.ELCSB_SETWIDTH_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket.msetWidthPacket = setWidthPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.msetWidthPacket.mnWidth = (int) ((width / (float) 1000) * 65535.0F);

        sigSendAnnotationData.emit(mAnnoDataPacket);
    }

    //发送画笔颜色数据包函数
    private void sendSetColorPacket() {
        mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mbFinish = mgraph.isFinished();
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        mAnnoDataPacket.mSBPacket.mbCompressed = false;

        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETWIDTH_PACKET.size()
                + Protocol.ELCSB_PACKET.size();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_SETCLR.ordinal();

        Protocol.ELCSB_SETCLR_PACKET setColorPacket = new Protocol.ELCSB_SETCLR_PACKET();
        mAnnoDataPacket.mSBPacket.mgraphPacket.msetclrPacket = setColorPacket;
        int nBlue = Color.red(mColor);
        int nGreen = Color.green(mColor);
        int nRed = Color.blue(mColor);
        mAnnoDataPacket.mSBPacket.mgraphPacket.msetclrPacket.mcolor = Color.argb(255, nRed, nGreen, nBlue);

        sigSendAnnotationData.emit(mAnnoDataPacket);
    }

    //变更颜色时数据发送函数
    private void sendSetColorPacket(int color) {
        mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mbFinish = mgraph.isFinished();
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        mAnnoDataPacket.mSBPacket.mbCompressed = false;

        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETWIDTH_PACKET.size()
                + Protocol.ELCSB_PACKET.size();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_SETCLR.ordinal();

        Protocol.ELCSB_SETCLR_PACKET setColorPacket = new Protocol.ELCSB_SETCLR_PACKET();
        mAnnoDataPacket.mSBPacket.mgraphPacket.msetclrPacket = setColorPacket;
        int nBlue = Color.red(color);
        int nGreen = Color.green(color);
        int nRed = Color.blue(color);
        mAnnoDataPacket.mSBPacket.mgraphPacket.msetclrPacket.mcolor = Color.argb(255, nRed, nGreen, nBlue);

        sigSendAnnotationData.emit(mAnnoDataPacket);
    }

    /**
     * param x ,y 激光笔的终点-->发送激光笔的终点坐标位置
     */
    private void sendFocusPacket(int x, int y) {
        if (mRefService.mIsTeacher || mbCooperation) {
            Protocol.ANNO_PACKET packetCMDPoint = new Protocol.ANNO_PACKET();

            packetCMDPoint.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            packetCMDPoint.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
            packetCMDPoint.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_FOCUS.ordinal();
            packetCMDPoint.mCMDPacket.nIPAddr = mdwLocalInterface;
            packetCMDPoint.mCMDPacket.nCanvasId = mnCanvasId;
            packetCMDPoint.mCMDPacket.mCoverFocusPacket = new Protocol.ANNO_COVER_FOCUS_PACKET();
            int px = (int) ((float) x / mnCanvasWidth * 65535.0F);
            int py = (int) ((float) y / mnCanvasHeight * 65535.0F);
            packetCMDPoint.mCMDPacket.mCoverFocusPacket.mPoint = new Protocol.POINT(px, py);
            packetCMDPoint.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_COVER_FOCUS_PACKET.size();

            sigSendAnnotationData.emit(packetCMDPoint);
        }
    }

    /**
     * Builds the finish packet for the current graph id, with the auto-clean flag. It is sent and
     * kept for confirmation only while online; offline commits are announced by
     * doWidthFinishGraph's recovery packet instead.
     */
    private void sendFinishGraphPacket() {
        Protocol.ANNO_PACKET mAnnoDataPacket = new Protocol.ANNO_PACKET();
        mAnnoDataPacket.mSBPacket = new Protocol.ELCSB_PACKET();

        mAnnoDataPacket.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
        synchronized (this) {
            mAnnoDataPacket.mSBPacket.mnPacketOrder = mnPacketOrder++;
        }
        mAnnoDataPacket.mSBPacket.mdwMagic = WBShareCommon.Packet_Type.PT_GRAPH.ordinal();
        mAnnoDataPacket.mSBPacket.mdwCanvasId = mnCanvasId;
        mAnnoDataPacket.mSBPacket.mbSparePacket = false;
        mAnnoDataPacket.mSBPacket.mdwIpAddress = mdwLocalInterface;
        mAnnoDataPacket.mSBPacket.mbFinish = true;
        mAnnoDataPacket.mSBPacket.mnGraphNo = mnGraphNo;
        mAnnoDataPacket.mSBPacket.mnGraphID = mnGraphId;
        mAnnoDataPacket.mSBPacket.mbCompressed = false;
        mAnnoDataPacket.mSBPacket.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_FINISH_PACKET.size()
                + Protocol.ELCSB_PACKET.size();

        if (mAnnoDataPacket.mSBPacket.mgraphPacket == null) {
            Protocol.ELCSB_GRAPHIC_PACKET graphPacket = new Protocol.ELCSB_GRAPHIC_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket = graphPacket;
        }
        mAnnoDataPacket.mSBPacket.mgraphPacket.mdwType = WBShareCommon.Data_Type.DATA_FINISH.ordinal();
        if (mAnnoDataPacket.mSBPacket.mgraphPacket.mfinishPacket == null) {
            Protocol.ELCSB_FINISH_PACKET finishPacket = new Protocol.ELCSB_FINISH_PACKET();
            mAnnoDataPacket.mSBPacket.mgraphPacket.mfinishPacket = finishPacket;
            mAnnoDataPacket.mSBPacket.mgraphPacket.mfinishPacket.mbAutoClean = mbAotuClean;
        }

        if (mbInternet) {
            mSelfUnConfirmedPacketArray.add(mAnnoDataPacket);
            sigSendAnnotationData.emit(mAnnoDataPacket);
        }
    }

    public void setLocalInterface(int dwLocalInterface) {
        mdwLocalInterface = dwLocalInterface;
        mGraphManager.setLocalInterFace(dwLocalInterface);
    }

    /**
     * setDrawType with the unchanged tool finds mgraph null after a commit and therefore creates a
     * fresh shape, except in laser mode, where it returns at once.
     */
    private void startNextGraph() {
        setDrawType(mnType);
        refreshCanvas(null);
    }

    /**
     * With both the current and previous tool at DT_NONE, listeners are told to go back to the
     * normal pen; otherwise they get the previous tool.
     */
    private void restore2OldDrawType() {
        if (WBShareCommon.DrawType.DT_NONE == mnType && WBShareCommon.DrawType.DT_NONE == mnOldType) {
            sigRestore2NormalPen.emit();
        } else {
            sigRestore2OldDrawType.emit(mnOldType);
        }
    }

    private void handlePickColorPoint(MotionEvent event) {
        PointF pt = new PointF((int) event.getX(), (int) event.getY());
        pt.offset(mnScrollPosX - mnCanvasMarginX, mnScrollPosY - mnCanvasMarginY);
    }

    /**
     * Chooses where the preview box appears next to a point. Canvases narrower than 1200 pixels
     * place it centred at the top. Wider ones keep the side used last (top, left or right) and
     * switch when the box would leave the screen, using margins of 50, 100 and 300 pixels; the
     * chosen side is kept in mPreViewShowType.
     */
    private Point getPreViewShowLocation(Point p) {
        Point ret = new Point();
        Point pt = new Point();
        pt.x = p.x;
        pt.y = p.y;
        pt.x += (nScreenWidth - mnCanvasWidth) / 2;
        pt.y += (nScreenWidth - mnCanvasWidth) / 2;
        int ptx, pty;
        if (mnCanvasWidth < 1200) {
            ptx = mnCanvasWidth / 2 - WBShareCommon.PREVIEW_WIDTH / 2 + (nScreenWidth - mnCanvasWidth) / 2;
            pty = 0;
            mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_TOP;
        } else if (mPreViewShowType == WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_NONE || mPreViewShowType == WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_TOP) {
            ptx = pt.x - WBShareCommon.PREVIEW_WIDTH / 2;
            pty = pt.y - WBShareCommon.PREVIEW_HEIGHT - 100;
            if (pty < 0) {
                pty = pt.y - 300;
                if ((pt.x - WBShareCommon.PREVIEW_WIDTH) < 0) {//右
                    ptx = pt.x + WBShareCommon.PREVIEW_WIDTH / 2;
                    mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_RIGHT;
                } else {
                    ptx = pt.x - WBShareCommon.PREVIEW_WIDTH;
                    mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_LEFT;
                }
            }
        } else if (mPreViewShowType == WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_LEFT) {
            pty = pt.y - 300;
            ptx = pt.x - WBShareCommon.PREVIEW_WIDTH;
            if (ptx < 50) {
                ptx = pt.x - WBShareCommon.PREVIEW_WIDTH / 2;
                pty = pt.y - WBShareCommon.PREVIEW_HEIGHT - 100;
                mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_TOP;
                if (pty < 0) {
                    pty = pt.y - 300;
                    ptx = pt.x + WBShareCommon.PREVIEW_WIDTH / 2;
                    mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_RIGHT;
                }
            }
        } else {
            pty = pt.y - 300;
            ptx = pt.x + WBShareCommon.PREVIEW_WIDTH / 2;
            if (ptx > mnCanvasWidth - 100) {
                ptx = pt.x - WBShareCommon.PREVIEW_WIDTH / 2;
                pty = pt.y - WBShareCommon.PREVIEW_HEIGHT - 100;
                mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_TOP;
                if (pty < 0) {
                    pty = pt.y - 300;
                    ptx = pt.x - WBShareCommon.PREVIEW_WIDTH;
                    mPreViewShowType = WBShareCommon.PREVIEW_LOCATION_TYPE.SHOW_LEFT;
                }
            }
        }

        ret.x = ptx;
        ret.y = pty;
        return ret;
    }

    /**
     * Feeds one touch step into the live shape and sends the matching packet. Pen shapes first
     * shift the point by the zoom offset. Down starts the shape, up ends the stroke and updates
     * the undo state, and move adds points unless the shape is in multi-stretch or no-op mode.
     */
    private void handleNormalGraphPoint(int action, Point pt, Rect rcUpdate) {
        if (mgraph instanceof ShPenGraph) {
            pt.offset(mnOffsetX, mnOffsetY);
        }
        mCurPos.x = pt.x;
        mCurPos.y = pt.y;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // mPointDown is the same Point object as pt, so when a modify point replaces pt's
                // coordinates below, the down packet carries the modified position.
                mPointDown = pt;
                mgraph.setOffset(mnOffsetX, mnOffsetY);
                mgraph.setBaseScale(mfScale);
                mgraph.addPoint(WBShareCommon.MouseState.MS_LBTNDOWN, mPointDown, rcUpdate, true);
                // A no-op modify type means the touch did nothing to the shape, so no packet is
                // sent for it.
                if (GhCommom.ModifyType.MT_NO_OPRATION != mgraph.getModifyType()) {
                    Point ptModify = mgraph.getModifyPoint();
                    if (ptModify != null) {
                        pt.x = ptModify.x;
                        pt.y = ptModify.y;
                    }
                    sendMouseGraphData(WBShareCommon.MouseState.MS_LBTNDOWN, mPointDown);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mgraph.getPointCount() > 0) {
                    GhCommom.ModifyType nModifyType = mgraph.getModifyType();
                    if (GhCommom.ModifyType.MT_NO_OPRATION != nModifyType) {
                        mgraph.addPoint(WBShareCommon.MouseState.MS_LBTNUP, pt, rcUpdate, true);
                        sigBoardStatusChanged.emit();
                        sendMouseGraphData(WBShareCommon.MouseState.MS_LBTNUP, pt);
                        // Once a non-text shape has enough data, the finish-operation view is
                        // shown at its bottom-left corner.
                        if (mgraph.isDataFormed() && WBShareCommon.DrawType.DT_DRAW_TEXT != mnType) {
                            showFinishOperationView();
                        }
                    }
                }

                // New drawing discards the redo list, so redo cannot bring back items drawn before
                // it.
                if (mGraphManager.getRedoListSize() > 0) {
                    mGraphManager.cleanRedoList();
                }
                if (!mbAotuClean) {
                    setMbUndoEnable(true);
                    setMbRedoEnable(false);
                    setMbCleanallEnable(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mgraph.getPointCount() > 0) {
                    GhCommom.ModifyType nModifyType = mgraph.getModifyType();
                    if (GhCommom.ModifyType.MT_MULTI_STRETCH != nModifyType && GhCommom.ModifyType.MT_NO_OPRATION != nModifyType) {
                        mgraph.addPoint(WBShareCommon.MouseState.MS_LBTNMOUSE, pt, rcUpdate, true);
                        sendMouseGraphData(WBShareCommon.MouseState.MS_LBTNMOUSE, pt);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Releases the live shape, recreates one for the current tool, and clears all graph items and
     * the manager's CS messages.
     */
    public void resetCanvasState() {
        mbBkAndForeImgFormed = false;
        if (mgraph != null) {
            synchronized (mObjectSyn) {
                mgraph = null;
            }
        }
        setDrawType(mnType);
        mGraphManager.resetAllGraphItems();
        mGraphManager.cleanCSMsg();
    }

    public void showDrawerIcon(boolean bShow) {
        mGraphManager.showDrawerIcon(bShow);
    }

    public void showDrawerName(boolean bShow) {
        mGraphManager.showDrawerName(bShow);
    }

    /**
     * Turns a view rectangle into canvas coordinates and clamps it to the canvas. With scroll
     * (200,0), the view rectangle 0..800 wide becomes 200..1000, and with a 900 wide canvas the
     * right edge is cut to 900.
     */
    private Rect viewRect2CanvasRect(Rect rcView) {
        Rect rcCanvas = new Rect(rcView);
        rcCanvas.offset(mnScrollPosX - mnCanvasMarginX, mnScrollPosY - mnCanvasMarginY);
        if (rcCanvas.left <= 0) {
            rcCanvas.left = 0;
        }
        if (rcCanvas.top <= 0) {
            rcCanvas.top = 0;
        }

        if (rcCanvas.right >= mnCanvasWidth) {
            rcCanvas.right = mnCanvasWidth;
        }
        if (rcCanvas.bottom >= mnCanvasHeight) {
            rcCanvas.bottom = mnCanvasHeight;
        }
        return rcCanvas;
    }

    public void setStretchType(WBShareCommon.STRECH_TYPE nStretchType) {
        mnStretchType = nStretchType;
    }

    /**
     * Computes how content shifts when the canvas is stretched from an edge or corner. Stretches
     * anchored at the right or bottom, or none, zero both points. Those anchored at the left or
     * top shift content by the size change: growing from 800 to 1000 sets the destination x to
     * 200, shrinking from 1000 to 800 sets the source x to 200. Fields not written keep the
     * caller's values.
     */
    void formStretchPTs(CSize csOld, CSize csNew, Point ptSrc, Point ptDst) {
        switch (mnStretchType) {
            case STRETCH_NONE:
            case STRETCH_RB:
            case STRETCH_BC:
            case STRETCH_RC: {
                ptDst.y = 0;
                ptDst.x = 0;
                ptSrc.y = 0;
                ptSrc.x = 0;
                break;
            }
            case STRETCH_LC:
            case STRETCH_LT:
            case STRETCH_TC: {
                if (csNew.cx > csOld.cx) {
                    ptDst.x = csNew.cx - csOld.cx;
                } else {
                    ptSrc.x = csOld.cx - csNew.cx;
                }
                if (csNew.cy > csOld.cy) {
                    ptDst.y = csNew.cy - csOld.cy;
                } else {
                    ptSrc.y = csOld.cy - csNew.cy;
                }
                break;
            }
            case STRETCH_LB: {
                if (csNew.cx > csOld.cx) {
                    ptDst.x = csNew.cx - csOld.cx;
                } else {
                    ptSrc.x = csOld.cx - csNew.cx;
                }
                break;
            }
            case STRETCH_RT: {
                if (csNew.cy > csOld.cy) {
                    ptDst.y = csNew.cy - csOld.cy;
                } else {
                    ptSrc.y = csOld.cy - csNew.cy;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves the current tool and switches to DT_NONE, which finishes the live shape and leaves
     * none.
     */
    public void rememberAndResetDrawState() {
        mnOldType = mnType;
        setDrawType(WBShareCommon.DrawType.DT_NONE);
    }

    /**
     * Emits the live shape's bottom-left corner in screen coordinates, adding the view's screen
     * position and converting canvas to view coordinates.
     */
    protected void showFinishOperationView() {
        int[] Pos = new int[]{-1, -1};
        this.getLocationOnScreen(Pos);
        Point ptPos = mgraph.getLeftBottomBorder();
        ptPos.offset(Pos[0] - mnScrollPosX + mnCanvasMarginX, Pos[1] - mnScrollPosY + mnCanvasMarginY);
        sigShowFinishOperationView.emit(ptPos);
    }

    private void HideFinishOperationView() {
        sigHideFinishOperationView.emit();
    }

    /**
     * function show the handWriting View
     */
    public void slotShowHandWritingView(Point ptLocation) {
        int locationY = (int) ((ShHandWriteText) mgraph).getfEndY();
        if (mHandWritingHandler != null && mHandWritingHandler.isShowing()) {
            mHandWritingHandler.dissmiss();
        }
        int head = (int) mContext.getResources().getDimension(R.dimen.handwritingboard_head_height);
        mHandWritingHandler = new HandWritingHandler(mContext, this, (ShHandWriteText) mgraph, mnCanvasWidth / 2, mnCanvasHeight
                / 3 + head);
        mHandWritingHandler.setHandWritingColor(nHandWritingColor);
        mHandWritingHandler.setHandWritingWidth(nHandWritingWidth);
        mHandWritingHandler.show(mnCanvasWidth / 4,//具体的文本输入部分(手写)
                locationY < (mnCanvasHeight * 2 / 3 - 100) ? (mnCanvasHeight * 2 / 3 - 100) : 200);
    }

    /**
     * Only sends while online, stamping this canvas id into whichever parts of the packet exist.
     */
    public void slotSendAnnotationData(Protocol.ANNO_PACKET packet) {
        if (mbInternet) {
            if (packet.mCMDPacket != null) {
                packet.mCMDPacket.nCanvasId = mnCanvasId;
            }
            if (packet.mSBPacket != null) {
                packet.mSBPacket.mdwCanvasId = mnCanvasId;
            }
            sigSendAnnotationData.emit(packet);
        }
    }

    /**
     * function undo the graphBase
     */
    public void undo(boolean save) {
        if (mgraph != null && mgraph.isHalfFinished()) {
            mgraph = null;
            sigHidePreview.emit();
            refreshCanvas(null);
            startNextGraph();
            sendDeletePacket();
        } else {
            GraphItem pItem = mGraphManager.undoHistoryDrawItem();
            if (pItem == null) {
                return;
            }
            if (pItem.isMbCleanScreen()) {
                mGraphManager.undoCleanScreen();
            }
            refreshURCStatus();
            mbDrawHistory = true;
            refreshCanvas(null);
            sendUndoPacket(pItem.getGraphID(), pItem.mdwOwnerInterface);
            sigBoardStatusChanged.emit();
        }
        if (save) {
            BoardSaveMSG bsm = new BoardSaveMSG();

            bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO.ordinal();
            mListSave.add(bsm);
        }
        reDrawBaseBitmap();
    }

    /**
     * Applies a peer's or an echoed undo to a given item. No packet is sent, so applying it does
     * not broadcast it again; with save set, the id and address are logged.
     */
    public void undo(int graphID, int ip, boolean save) {
        GraphItem pItem = mGraphManager.undoHistoryDrawItem(graphID, ip);
        if (pItem == null) {
            return;
        }
        if (pItem.isMbCleanScreen()) {
            mGraphManager.undoCleanScreen();
        }
        refreshURCStatus();
        mbDrawHistory = true;
        refreshCanvas(null);
        if (save) {
            BoardSaveMSG bsm = new BoardSaveMSG();

            bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO.ordinal();
            bsm.mCMDSaveItem.GraphId = graphID;
            bsm.mCMDSaveItem.GraphIp = ip;
            mListSave.add(bsm);
        }
        reDrawBaseBitmap();
    }

    private void sendMagnifierShowPacket(Point pt, boolean start) {
        Protocol.ANNO_PACKET packetMagnifier = new Protocol.ANNO_PACKET();

        packetMagnifier.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packetMagnifier.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packetMagnifier.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_MAGNIFIER.ordinal();
        packetMagnifier.mCMDPacket.nIPAddr = mdwLocalInterface;
        packetMagnifier.mCMDPacket.nCanvasId = mnCanvasId;
        packetMagnifier.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_MAGNIFIER_PACKET.size();
        packetMagnifier.mCMDPacket.mMagnifierPacket = new Protocol.ANNO_MAGNIFIER_PACKET();
        if (start) {
            packetMagnifier.mCMDPacket.mMagnifierPacket.nType = Protocol.ANNO_MAGNIFIER_TYPE.ANNO_MAGNIFIER_START.ordinal();
        } else {
            packetMagnifier.mCMDPacket.mMagnifierPacket.nType = Protocol.ANNO_MAGNIFIER_TYPE.ANNO_MAGNIFIER_SHOW.ordinal();
        }

        int ptx = (int) ((float) pt.x / mnCanvasWidth * 65535.0F);
        int pty = (int) ((float) pt.y / mnCanvasHeight * 65535.0F);
        packetMagnifier.mCMDPacket.mMagnifierPacket.mPoint = new Protocol.POINT(ptx, pty);
        sigSendAnnotationData.emit(packetMagnifier);
    }

    private void sendMagnifierDismissPacket() {
        Protocol.ANNO_PACKET packetMagnifier = new Protocol.ANNO_PACKET();

        packetMagnifier.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packetMagnifier.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packetMagnifier.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_MAGNIFIER.ordinal();
        packetMagnifier.mCMDPacket.nIPAddr = mdwLocalInterface;
        packetMagnifier.mCMDPacket.nCanvasId = mnCanvasId;
        packetMagnifier.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_MAGNIFIER_PACKET.size();
        packetMagnifier.mCMDPacket.mMagnifierPacket = new Protocol.ANNO_MAGNIFIER_PACKET();
        packetMagnifier.mCMDPacket.mMagnifierPacket.nType = Protocol.ANNO_MAGNIFIER_TYPE.ANNO_MAGNIFIER_DISMISS.ordinal();
        packetMagnifier.mCMDPacket.mMagnifierPacket.mPoint = new Protocol.POINT(0, 0);
        sigSendAnnotationData.emit(packetMagnifier);
    }

    /**
     * Online, the clear packet is kept for confirmation and sent through slotSendAnnotationData;
     * offline, it becomes ANNOCMD_CLEARALL_SELF on the recovery signal.
     */
    private void sendCleanScreenPacket() {
        Protocol.ANNO_PACKET packetCleanAll = new Protocol.ANNO_PACKET();

        packetCleanAll.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packetCleanAll.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packetCleanAll.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_CLEARALL.ordinal();
        packetCleanAll.mCMDPacket.nIPAddr = mdwLocalInterface;
        packetCleanAll.mCMDPacket.nCanvasId = mnCanvasId;
        packetCleanAll.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size();
        if (mbInternet) {
            mSelfUnConfirmedPacketArray.add(packetCleanAll);
            slotSendAnnotationData(packetCleanAll);
        } else {
            packetCleanAll.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_CLEARALL_SELF.ordinal();
            sigSendAnnotationRecoveryData.emit(packetCleanAll);
        }
    }

    /**
     * Same online and offline split as the clear packet, with the item's graph id and owner
     * address in the payload.
     */
    private void sendUndoPacket(int graphID, int Interface) {
        Protocol.ANNO_PACKET packetUndo = new Protocol.ANNO_PACKET();
        packetUndo.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packetUndo.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packetUndo.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO.ordinal();
        packetUndo.mCMDPacket.nIPAddr = mdwLocalInterface;
        packetUndo.mCMDPacket.nCanvasId = mnCanvasId;
        packetUndo.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_REDO_UNDO_PACKET.size();
        packetUndo.mCMDPacket.mRedoUndoPacket = new Protocol.ANNO_REDO_UNDO_PACKET();
        packetUndo.mCMDPacket.mRedoUndoPacket.nGraphID = graphID;
        packetUndo.mCMDPacket.mRedoUndoPacket.IPAddr = Interface;
        if (mbInternet) {
            mSelfUnConfirmedPacketArray.add(packetUndo);
            sigSendAnnotationData.emit(packetUndo);
        } else {
            packetUndo.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO_SELF.ordinal();
            sigSendAnnotationRecoveryData.emit(packetUndo);
        }
    }

    /**
     * Redo counterpart of sendUndoPacket, with ANNOCMD_REDO_SELF used offline.
     */
    private void sendRedoPacket(int graphID, int ip) {
        Protocol.ANNO_PACKET packetRedo = new Protocol.ANNO_PACKET();
        packetRedo.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packetRedo.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packetRedo.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_REDO.ordinal();
        packetRedo.mCMDPacket.nIPAddr = mdwLocalInterface;
        packetRedo.mCMDPacket.nCanvasId = mnCanvasId;
        packetRedo.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_REDO_UNDO_PACKET.size();
        packetRedo.mCMDPacket.mRedoUndoPacket = new Protocol.ANNO_REDO_UNDO_PACKET();
        packetRedo.mCMDPacket.mRedoUndoPacket.nGraphID = graphID;
        packetRedo.mCMDPacket.mRedoUndoPacket.IPAddr = ip;
        if (mbInternet) {
            mSelfUnConfirmedPacketArray.add(packetRedo);
            sigSendAnnotationData.emit(packetRedo);
        } else {
            packetRedo.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_REDO_SELF.ordinal();
            sigSendAnnotationRecoveryData.emit(packetRedo);
        }
    }

    /**
     * Redoes the next item from the redo list, refreshes button states, repaints everything from
     * history and sends a redo packet; nothing happens when the list is empty.
     */
    public void redo(boolean save) {
        GraphItem pItem = mGraphManager.redoHistoryDrawItem();
        if (pItem == null) {
            return;
        }
        refreshURCStatus();
        mbDrawHistory = true;
        refreshCanvas(null);
        sendRedoPacket(pItem.getGraphID(), pItem.mdwOwnerInterface);
        sigBoardStatusChanged.emit();
        if (save) {
            BoardSaveMSG bsm = new BoardSaveMSG();

            bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_REDO.ordinal();
            mListSave.add(bsm);
        }
        reDrawBaseBitmap();
    }

    /**
     * Applies a peer's or an echoed redo to a given item without sending a packet.
     */
    public void redo(int graphID, int IP, boolean save) {
        GraphItem pItem = mGraphManager.redoHistoryDrawItem(graphID, IP);
        if (pItem == null) {
            return;
        }
        refreshURCStatus();
        mbDrawHistory = true;
        refreshCanvas(null);
        if (save) {
            BoardSaveMSG bsm = new BoardSaveMSG();

            bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_REDO.ordinal();
            bsm.mCMDSaveItem.GraphId = graphID;
            bsm.mCMDSaveItem.GraphIp = IP;
            mListSave.add(bsm);
        }
        reDrawBaseBitmap();
    }

    /**
     * Sent only when the canvas is zoomed or offset; it reports the current transform with the
     * pointer-up state, using the same encoding as the zoom start packet.
     */
    public void sendRecoverZoomPacket() {
        if (mnOffsetX != 0 || mnOffsetY != 0 || mfScale != 1.0f) {
            Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
            packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
            packet.mCMDPacket.nCanvasId = mnCanvasId;
            packet.mCMDPacket.nIPAddr = mdwLocalInterface;
            packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION.ordinal();
            packet.mCMDPacket.mCanvasStretchPacket = new Protocol.ANNO_CANVAS_STRETCH_PACKET();
            packet.mCMDPacket.mCanvasStretchPacket.dwCanvasId = mnCanvasId;
            packet.mCMDPacket.mCanvasStretchPacket.dwMouseState = WBShareCommon.MouseState.MS_POINTER_UP.ordinal();
            packet.mCMDPacket.mCanvasStretchPacket.dwOffsetX = (int) ((float) mnOffsetX / mnCanvasWidth * 65535.0F);
            packet.mCMDPacket.mCanvasStretchPacket.dwOffsetY = (int) ((float) mnOffsetY / mnCanvasHeight * 65535.0F);
            packet.mCMDPacket.mCanvasStretchPacket.dwScale = (int) (mfScale * 1000000);
            packet.mCMDPacket.mCanvasStretchPacket.dwTotalScale = (int) (mfScale * 1000000);
            packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_CANVAS_STRETCH_PACKET.size();
            sigSendAnnotationData.emit(packet);
        }
    }

    /**
     * Replays the whole state to peers in order: finished and history items first, then peers'
     * unfinished shapes, then the local unfinished one.
     */
    public void sendRecoverPacket() {
        sendFinishedGraphPacket();
        sendTeacherUnFinishGraphPacket();
        sendSelfUnFinishGraphPacket();
    }

    /**
     * When the manager holds more than one finished list, every list except the last is sent as
     * UNDO items, each list followed by a GraphItem(true) entry. Then history and finished items
     * follow as DRAW and redo items as REDO.
     */
    private void sendFinishedGraphPacket() {
        int i, j, nCount, nSize;

        if (mGraphManager.getListFinishedListSize() > 1) {
            nCount = mGraphManager.getListFinishedListSize();
            GraphItem pItem = null;
            FinishGraphList list = null;
            for (i = 0; i < nCount - 1; i++) {
                list = mGraphManager.getListFinishListItem(i);
                nSize = list.getGraphCount();
                for (j = 0; j < nSize; j++) {
                    pItem = list.getGraphByIndex(j);
                    if (pItem != null) {
                        sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_UNDO, pItem, Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY);
                    }
                }
                pItem = new GraphItem(true);

                sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_UNDO, pItem, Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY);
            }
        }

        for (i = 0; i < mGraphManager.getHistoryListSize(); i++) {
            GraphItem pItem = mGraphManager.getHistoryItem(i);
            if (pItem != null) {
                sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_DRAW, pItem, Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY);
            }
        }
        for (i = 0; i < mGraphManager.getFinishedListSize(); i++) {
            GraphItem pItem = mGraphManager.getFinishedItem(i);
            if (pItem != null) {
                sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_DRAW, pItem, Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY);
            }
        }
        if (mGraphManager.getRedoListSize() > 0) {
            nCount = mGraphManager.getRedoListSize();
            for (i = 0; i < nCount; i++) {
                GraphItem pItem = mGraphManager.getRedoItem(i);
                if (pItem != null) {
                    sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_REDO, pItem, Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY);
                }
            }
        }
    }

    /**
     * Re-emits, unchanged, the raw packets already applied for each unfinished item held by the
     * manager.
     */
    private void sendTeacherUnFinishGraphPacket() {
        GraphList graphList = mGraphManager.getUnfinishedItems();
        int size = graphList.getGraphCount();
        GraphItem pItem;
        for (int i = 0; i < size; i++) {
            pItem = graphList.getGraphByIndex(i);
            if (pItem != null) {
                int count = pItem.mDealedPacketArray.size();
                for (int j = 0; j < count; j++) {
                    Protocol.ELCSB_PACKET sbPacket = pItem.mDealedPacketArray.get(j).mPacket;
                    if (sbPacket != null) {
                        Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
                        packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
                        packet.mSBPacket = sbPacket;
                        sigSendAnnotationData.emit(packet);
                    }
                }
            }
        }
    }

    /**
     * Re-emits, from a copy of the list, each kept packet of the local shape in progress.
     */
    private void sendSelfUnFinishGraphPacket() {
        ArrayList<PACKET_INFO> list = new ArrayList<>(mSelfSendGraphPacketArray);
        Protocol.ELCSB_PACKET sbPacket;
        Protocol.ANNO_PACKET packet;
        int count = list.size();
        for (int j = 0; j < count; j++) {
            sbPacket = list.get(j).mPacket;
            if (sbPacket != null) {
                packet = new Protocol.ANNO_PACKET();
                packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
                packet.mSBPacket = sbPacket;
                sigSendAnnotationData.emit(packet);
            }
        }
    }

    /**
     * Sends a finished graph item as a recovery command packet.
     */
    private void sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE type, GraphItem pItem, Protocol.ANNO_CMD_TYPE cmd) {
        Protocol.ANNO_PACKET packet = new Protocol.ANNO_PACKET();
        packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = cmd.ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalInterface;
        packet.mCMDPacket.nCanvasId = mnCanvasId;

        Protocol.ANNO_RECOVERY_PACKET compressPacket = new Protocol.ANNO_RECOVERY_PACKET();
        packet.mCMDPacket.mRecoveryPacket = compressPacket;
        compressPacket.nType = type.ordinal();
        compressPacket.nIpAddr = pItem.mdwOwnerInterface;
        compressPacket.nGraphID = pItem.getGraphID();
        compressPacket.nGraphType = pItem.mnType.ordinal();
        int endcolor = 0;
        int num = 0;
        if (pItem.mShgraph != null) {
            num = pItem.mShgraph.mptArray.size();
            compressPacket.nWidth = (int) ((float) pItem.mShgraph.getWidth() / mnCanvasWidth * 65535.0F);
            compressPacket.nBaseScale = (int) (pItem.mShgraph.getBaseScale() * 1000000);
            endcolor = pItem.mShgraph.getColor();
        } else {
            compressPacket.nWidth = 0;
            compressPacket.nBaseScale = 0;
        }

        int nBlue = Color.red(endcolor);
        int nGreen = Color.green(endcolor);
        int nRed = Color.blue(endcolor);
        compressPacket.nColor = Color.argb(255, nRed, nGreen, nBlue);

        // Text items must have a shape with at least two corner points; their strokes are
        // normalised to the text box rather than the canvas. With a 400x200 box, a stroke point
        // (100,50) becomes (16383,16383).
        if (pItem.mnType != WBShareCommon.DrawType.DT_DRAW_TEXT) {
            compressPacket.mList = new ArrayList<>();
            for (int j = 0; j < num; j++) {
                PointF pf = new PointF();
                PointF pfsrc = pItem.mShgraph.mptArray.get(j);
                pf.x = (int) (pfsrc.x / mnCanvasWidth * 65535.0F);
                pf.y = (int) (pfsrc.y / mnCanvasHeight * 65535.0F);
                compressPacket.mList.add(pf);
            }
            compressPacket.nPtCount = num;
            packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + compressPacket.size();
        } else {
            // 手写 特殊处理
            compressPacket.mDrawTextPacket = new Protocol.ANNO_COMPRESS_DRAWTEXT_PACKET();
            compressPacket.mDrawTextPacket.ptLT.x = (int) (pItem.mShgraph.mptArray.get(0).x / mnCanvasWidth * 65535.0F);
            compressPacket.mDrawTextPacket.ptLT.y = (int) (pItem.mShgraph.mptArray.get(0).y / mnCanvasHeight * 65535.0F);
            compressPacket.mDrawTextPacket.ptRB.x = (int) (pItem.mShgraph.mptArray.get(1).x / mnCanvasWidth * 65535.0F);
            compressPacket.mDrawTextPacket.ptRB.y = (int) (pItem.mShgraph.mptArray.get(1).y / mnCanvasHeight * 65535.0F);
            compressPacket.mDrawTextPacket.mList = new ArrayList<>();
            compressPacket.mDrawTextPacket.nScale = (int) (((ShHandWriteText) pItem.mShgraph).getfGlobalfScale() * 1000000);
            List<PathMSG> mListPathUndo = ((ShHandWriteText) pItem.mShgraph).getmListPathUndo();
            int size = mListPathUndo.size();
            int shWidth = (int) Math.abs(pItem.mShgraph.mptArray.get(1).x - pItem.mShgraph.mptArray.get(0).x);
            int shHeight = (int) Math.abs(pItem.mShgraph.mptArray.get(1).y - pItem.mShgraph.mptArray.get(0).y);
            int nItemNum = 0;
            for (int i = 0; i < size; i++) {
                PathMSG msg = mListPathUndo.get(i);
                // Only entries with a path count towards nItemCount, so the count matches the
                // items actually added.
                if (msg.path != null) {
                    nItemNum++;

                    int numPoint = msg.mPointFList.size();
                    Protocol.ANNO_DRAWTEXT_ITEM_PACKET adip = new Protocol.ANNO_DRAWTEXT_ITEM_PACKET();
                    adip.mList = new ArrayList<>();

                    int blue = Color.red(msg.color);
                    int green = Color.green(msg.color);
                    int red = Color.blue(msg.color);

                    adip.nColor = Color.argb(255, red, green, blue);

                    adip.nPtCount = numPoint;
                    for (int j = 0; j < numPoint; j++) {
                        PointF p = msg.mPointFList.get(j);
                        PointF pf = new PointF();
                        pf.x = (int) (p.x / shWidth * 65535.0f);
                        pf.y = (int) (p.y / shHeight * 65535.0f);
                        adip.mList.add(pf);
                    }
                    compressPacket.mDrawTextPacket.mList.add(adip);
                }
            }
            compressPacket.mDrawTextPacket.nItemCount = nItemNum;

            packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + compressPacket.size();
        }
        if (mbInternet) {
            sigSendAnnotationData.emit(packet);
        } else {
            sigSendAnnotationRecoveryData.emit(packet);
        }
    }

    /**
     * Starts the render thread at the highest priority and paints a first full frame; the thread
     * then waits for flushDraw to release the semaphore.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        sigBoardShow.emit(true);
        mIsRunning = true;
        mRefreshThread = new Thread(new RefreshThread());
        mRefreshThread.setPriority(Thread.MAX_PRIORITY);
        mRefreshThread.start();
        refreshCanvas(null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        refreshCanvas(null);
    }

    /**
     * Stops the render thread: the running flag is cleared before the release, so the woken loop
     * exits, and join waits for it. Leftover permits are drained so a new thread starts with none.
     * Returning true lets the TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        sigBoardShow.emit(false);
        if (mRefreshThread != null) {
            try {
                mIsRunning = false;
                mSemAvailable.release();
                mRefreshThread.join();
                mRefreshThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mSemAvailable.drainPermits();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void destorySbCanvas() {
        reset();
    }

    /**
     * After a reconnect, only a teacher resends unconfirmed packets: commands go out unchanged,
     * and finish packets are replaced by a reconnect-recovery packet of the item, or of a new
     * "undo" item when the id is no longer found. The entries stay in the list until their echo
     * arrives.
     */
    public void OnNetworkReconnect() {
        int i, nSize;
        mGraphManager.resetGraphListSecondItems();
        if (mRefService.mIsTeacher) {
            nSize = mSelfUnConfirmedPacketArray.size();
            Protocol.ANNO_PACKET packet;
            for (i = 0; i < nSize; i++) {
                packet = mSelfUnConfirmedPacketArray.get(i);
                if (packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal()) {
                    sigSendAnnotationData.emit(packet);
                } else if (packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal()) {
                    int graphId = packet.mSBPacket.mnGraphID;
                    GraphItem pItem = mGraphManager.findGraphItem(mdwLocalInterface, graphId);
                    if (pItem == null) {//创建undo(相反的)操作
                        pItem = new GraphItem(mContext, "undo", graphId, mdwLocalInterface, mdwLocalInterface, this);
                    }
                    sendFinishItemPacket(Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_DRAW, pItem,
                            Protocol.ANNO_CMD_TYPE.ANNOCMD_RECONNECT_RECOVERY);
                }
            }
        }
    }

    /**
     * Handles the echo of a local command. The first unconfirmed command it matches (reconnect
     * recovery by graph id, clear-all, or undo and redo by type, address and id) is removed, and
     * nothing else happens. Without a match, SELF commands are applied here as if they came from a
     * peer.
     */
    public void receiveSelfCMD(Protocol.ANNO_CMD_PACKET packetCmd) {
        int i, num;

        num = mSelfUnConfirmedPacketArray.size();
        Protocol.ANNO_PACKET packet;
        for (i = 0; i < num; i++) {
            packet = mSelfUnConfirmedPacketArray.get(i);
            if (packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal()) {
                if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_RECONNECT_RECOVERY.ordinal()) {
                    int graphId = packetCmd.mRecoveryPacket.nGraphID;
                    if (packet.mSBPacket != null && packet.mSBPacket.mnGraphID == graphId) {
                        mSelfUnConfirmedPacketArray.remove(i);
                        return;
                    }
                } else if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_CLEARALL.ordinal()) {
                    if (packet.mCMDPacket.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_CLEARALL.ordinal()) {
                        mSelfUnConfirmedPacketArray.remove(i);
                        return;
                    }
                } else if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO.ordinal()
                        || packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_REDO.ordinal()) {

                    if (packet.mCMDPacket.nCMDType == packetCmd.nCMDType
                            && (packet.mCMDPacket.mRedoUndoPacket.IPAddr == packetCmd.mRedoUndoPacket.IPAddr)
                            && packet.mCMDPacket.mRedoUndoPacket.nGraphID == packetCmd.mRedoUndoPacket.nGraphID) {

                        mSelfUnConfirmedPacketArray.remove(i);
                        return;
                    }
                }
            } else if (packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal()) {

            }
        }

        if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_CLEARALL_SELF.ordinal()) {
            clearScreen(true);
        } else if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_REDO_SELF.ordinal()) {
            redo(packetCmd.mRedoUndoPacket.nGraphID, packetCmd.mRedoUndoPacket.IPAddr, true);
        } else if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO_SELF.ordinal()) {
            undo(packetCmd.mRedoUndoPacket.nGraphID, packetCmd.mRedoUndoPacket.IPAddr, true);
        } else if (packetCmd.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY_SELF.ordinal()) {
            mGraphManager.processRecoverPacket(packetCmd);
            mGraphManager.cleanRedoList();
        }
    }

    /**
     * Removes the first unconfirmed data packet with this graph id, once the network has echoed
     * that shape.
     */
    public void receiveSelfGraph(int graphId) {
        int i, num;
        num = mSelfUnConfirmedPacketArray.size();
        Protocol.ANNO_PACKET packet;
        for (i = 0; i < num; i++) {
            packet = mSelfUnConfirmedPacketArray.get(i);
            if (packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal()) {
            } else if (packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal()) {
                if (packet.mSBPacket.mnGraphID == graphId) {
                    mSelfUnConfirmedPacketArray.remove(i);
                    break;
                }
            }
        }
    }
    //保存当前画布的所有(已完成)数据信息, 然后清空画布
    public CanvasSaveInfo upLoadGraphs() {
        CanvasSaveInfo info = mGraphManager.upLoadGraphs();
        cleanAll();
        return info;
    }

    //还原保存的数据状态
    public void downLoadGraphs(CanvasSaveInfo info) {
        mGraphManager.downLoadGraphs(info);//恢复原先的状态
        mbDrawHistory = true;//历史数据还原
        mPreViewHandler.sendEmptyMessage(REFRESH_CANVAS);//发送刷新画布命令
        refreshURCStatus();
        reDrawBaseBitmap();
    }

    /**
     * One buffered touch step: the raw action and its point in canvas coordinates.
     */
    class PointMSG {
        int mAction;
        Point mPoint;
    }

    /**
     * Background render loop started by onSurfaceTextureAvailable; it waits for wake-ups from
     * flushDraw and paints the merged dirty area through refreshCanvas.
     */
    final class RefreshThread implements Runnable {
        private boolean mbHoldThread = false;

        public void run() {
            // An interrupt during acquire or sleep ends the thread quietly.
            try {
                renderLoop();
            } catch (InterruptedException e) {
            }
        }

        public void holdThread(boolean hold) {
            mbHoldThread = hold;
        }

        public void renderLoop() throws InterruptedException {
            while (true) {
                if (!mbHoldThread) {
                    // Blocks until flushDraw or onSurfaceTextureDestroyed releases a permit; the
                    // running check after it lets the destroy path stop the loop.
                    mSemAvailable.acquire();
                    if (!mIsRunning) {
                        break;
                    }
                    // The pending area is taken and emptied under its lock, so areas added while
                    // this pass paints wait for the next pass.
                    synchronized (mrcRefresh) {
                        mrcRefresh2.set(mrcRefresh);
                        mrcRefresh.setEmpty();

                    }
                    // Painting the union with the last area also clears what the previous pass
                    // left behind.
                    mrcRefreshLast.union(mrcRefresh2);
                    refreshCanvas(mrcRefreshLast);
                    mrcRefreshLast.set(mrcRefresh2);
                } else {
                    Thread.sleep(200);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread after reDrawBaseBitmap's 10 ms delay; it clears the base layer and
     * lets the manager repaint it, only while the base bitmap and its canvas still exist.
     */
    class ReDrawBaseBitmap extends TimerTask {
        public void run() {
            if (mBitmapBase != null && !mBitmapBase.isRecycled() && mCanvasBase != null) {
                mCanvasBase.drawPaint(mPaintClean);
                mGraphManager.redrawBaseBitmap(mCanvasBase);
            }
        }
    }
}

/*
 * Puts an SbCanvas drawing surface between a background image and a foreground snapshot in an
 * absolute layout, and connects it to gestures, the network service and a local recovery log. Pen,
 * colour, width, zoom and image-name changes go to the canvas and, unless a replay is running, are
 * appended as BoardSaveMSG records to the canvas's mListSave. A background thread writes that list
 * as JSON lines to a per-canvas board.json every five seconds, and startLocalRecord first replays
 * that file. Pinch and drag update shared left/top/scale state, move the image views through
 * Handler messages and send normalised transformation packets. Incoming transformation commands
 * drive the same zoom path. The views most methods use are created in setupViewGroup and wired in
 * setupUiHandlers and setupUiEvents.
 */
package belrenor.ux.annotation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.ExpandGestureDetector;
import belrenor.liba.FrameHelper;
import belrenor.liba.NetworkHelper;
import belrenor.libj.SignalSlot;
import belrenor.nt.AnnotationJNIBinder;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol.ANNO_CANVAS_STRETCH_PACKET;
import belrenor.nt.Protocol.ANNO_CMD_PACKET;
import belrenor.nt.Protocol.ANNO_CMD_TYPE;
import belrenor.nt.Protocol.ANNO_DATA_TYPE;
import belrenor.nt.Protocol.ANNO_PACKET;
import belrenor.nt.Protocol.ELCSB_CANVAS_TYPE;
import belrenor.nt.Protocol.ELCSB_PACKET;
import belrenor.ux.MyAbsLayout;
import belrenor.ux.annotation.WBShareCommon.DrawType;
import belrenor.ux.annotation.WBShareCommon.MouseState;
import belrenor.ux.annotation.graph.CMDSaveItem;
import belrenor.ux.annotation.graph.CanvasSaveInfo;
import belrenor.ux.annotation.graph.GraphSaveItem;
import belrenor.ux.annotation.pop.FinishOperateView;

@SuppressLint({ "InflateParams", "ShowToast" })
public class FrmAnnotationBoard extends FrameHelper.AbsFrame implements
        ExpandGestureDetector.OnExpandGestureListener {

    public static final int ACTION_BAR_HEIGHT = 64;

    // What codes for mHandler; ANNOTATION_ZOOM and ANNOTATION_LASERPEN carry the x position in
    // arg1 and the y position in arg2.
    public static final int ANNOTATION_ZOOM = 1;
    public static final int ANNOTATION_FORE_SHOW = 2;
    public static final int ANNOTATION_FORE_CLOSE = 3;
    public static final int HIDE_PROGRESS_BAR = 4;
    public static final int ANNOTATION_REFRESH = 5;
    public static final int ANNOTATION_LASERPEN = 6;

    // Reassigned by every initBoard to the external storage root plus the annotation folder; each
    // canvas's recovery log lives at FILEPATH + "recovery/" + canvasId + "/" + FILENAME.
    public static String FILEPATH;
    public static final String FILENAME = "board.json";

    public static final int CLEANSTATUS = 0;
    public static final int UNDOSTATUS = 1;
    public static final int REDOSTATUS = 2;

    private MyAbsLayout mFrameLayout;
    private ImageView mImageViewFore;
    private ImageView mImageViewBg;
    private SbCanvas mSurfaceDraw;
    private PopupWindow mPopFinishOperationView;
    // Chooses the outgoing route: true sends live packets through sigSendAnnotationData, false
    // sends recovery packets through sigSendAnnotationRecoveryData.
    private boolean mbInternet = false;

    // Ordinal of ELCSB_CANVAS_TYPE; it picks the background colour and the recovery subfolder, and
    // it is stamped into outgoing command packets.
    private int mnCanvasId;

    // When true, onCheckFrame clamps the view to the canvas, and zoomBoard shows a foreground
    // snapshot while zooming and redraws 200 ms after the last change.
    private boolean mbBoundary = true;

    private ImageView mLaserPoint;
    private Animation mLaserPointAnimation;
    // Read by the laser animation's end listener to decide whether to restart the pulse, and by
    // slotChangeLaserPenLocation to decide whether to move the point.
    private boolean mbShowLaserPoint = false;

    private TextView mScorllBar;
    private ProgressBar mAnnotationPro;
    private LinearLayout mAnnotationProBg;
    private TextView mAnnotationProText;

    // True only while progressSaveMsg replays saved records, so the setters it calls do not append
    // those records to mListSave again.
    private boolean mbReadingSavingMSG = false;

    private boolean mbLocalRecordEnable = false;
    // Tracks whether the writer thread has been started, so a second startLocalRecord does not
    // start another writer.
    private boolean mbLocalRecordThreadRun = false;

    // Compared with the source address in incoming packets to recognise this device's own packets,
    // and written into every outgoing command packet.
    private int mdwLocalIpAddress;
    private NetworkService mRefService;

    public SignalSlot.Signal sigSendAnnotationData = new SignalSlot.Signal(
            ANNO_PACKET.class);
    public SignalSlot.Signal sigSendAnnotationRecoveryData = new SignalSlot.Signal(
            ANNO_PACKET.class);
    public SignalSlot.Signal sigBoardStatusChanged = new SignalSlot.Signal();
    public SignalSlot.Signal sigLocalRecoveryPenType = new SignalSlot.Signal(
            int.class);
    public SignalSlot.Signal sigLocalRecoveryColor = new SignalSlot.Signal(
            int.class);
    public SignalSlot.Signal sigLocalRecoveryWidth = new SignalSlot.Signal(
            int.class);
    public final SignalSlot.Signal sigRedoUndoCleanStatus = new SignalSlot.Signal(
            int.class, int.class, boolean.class);

    // Debounce timer for zoomBoard; each call cancels the previous one, so the final redraw runs
    // only after 200 ms without a zoom call.
    private Timer mZoomTimer = null;
    private String msFileName = null;
    private ExpandGestureDetector expandGestureDetector = null;
    // mLeft and mTop are the screen position of the virtual canvas's top-left corner, so they are
    // zero or negative when panned; zoomBoard receives their negation as the offset.
    private float mTotalScale = 1.0f;
    private int mTop;
    private int mLeft;
    private boolean mbBoardShow = false;
    // True when the foreground snapshot is hidden; zoomBoard shows it once per zoom burst and the
    // debounce task sets this back to true.
    private boolean mbHideImageFore = true;
    // When false, zoom messages move only the foreground snapshot and leave the background image
    // fixed.
    private boolean mbZoomImageBg = true;
    // Created in initBoard and bound to that thread's looper; Timer tasks and signal slots post
    // view changes here instead of touching views directly.
    private Handler mHandler;

    public FrmAnnotationBoard(Activity activity) {
        super(activity);
        initBoard();
    }

    // Shared by both constructors: sets the static path, builds the UI handler, records the local
    // address and gives the canvas its default pen of width 12, red, normal type.
    private void initBoard() {
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        FILEPATH = sdPath + "/EDU-Class/teacher/xupu/annotation/";
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Resizes the foreground image (and the background too when mbZoomImageBg is set)
                // to the zoomed virtual size and places it at the negated offset. For example,
                // zoomBoard(200, 100, 2) on a 1920x1080 canvas puts it at (-200, -100).
                case ANNOTATION_ZOOM: {
                    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mImageViewFore
                            .getLayoutParams();
                    if (lp != null) {
                        lp.width = mSurfaceDraw.mnAnnotationVirtualWidth;
                        lp.height = mSurfaceDraw.mnAnnotationVirtualHeight;
                        lp.x = msg.arg1;
                        lp.y = msg.arg2;
                        mImageViewFore.setLayoutParams(lp);
                        if (mbZoomImageBg) {
                            mImageViewBg.setLayoutParams(lp);
                        }
                    }
                    break;
                }
                // Shows a frozen copy of the base bitmap above the canvas, so the zoom preview can
                // be stretched by layout alone until the canvas redraws.
                case ANNOTATION_FORE_SHOW:
                    mImageViewFore.setImageBitmap(getmBitmapBase());
                    mImageViewFore.setVisibility(View.VISIBLE);
                    break;
                case ANNOTATION_FORE_CLOSE:
                    mImageViewFore.setVisibility(View.GONE);
                    break;
                case ANNOTATION_REFRESH:
                    mSurfaceDraw.flushDrawScreen(null);
                    break;
                // Moves the laser-point image to the position reported by the canvas.
                case ANNOTATION_LASERPEN: {
                    AbsoluteLayout.LayoutParams lpl = (AbsoluteLayout.LayoutParams) mLaserPoint
                            .getLayoutParams();
                    if (lpl != null) {
                        lpl.x = msg.arg1;
                        lpl.y = msg.arg2;
                        mLaserPoint.setLayoutParams(lpl);
                    }
                    break;
                }
                default:
                    break;
                }
            }
        };
        // Supplies the address used to recognise this device's packets; setLocalInterface can
        // replace it later.
        NetworkInterface ni = NetworkHelper.getNetInterface();
        mdwLocalIpAddress = NetworkHelper.getLocalIpV4IntLEByNetInterface(ni);
        mSurfaceDraw.setLocalInterface(mdwLocalIpAddress);
        mSurfaceDraw.setWidth(12);
        mSurfaceDraw.setColor(Color.RED);
        mSurfaceDraw.setDrawType(DrawType.DT_NORMALPEN);
    }

    public FrmAnnotationBoard(Activity activity, ViewGroup view) {
        super(activity, view);
        initBoard();
    }

    // Passes false while saved records are being replayed and true for a live clear, so the canvas
    // can tell a replay from a user action.
    public void clearScreen() {
        if (mbReadingSavingMSG) {
            mSurfaceDraw.clearScreen(false);
        } else {
            mSurfaceDraw.clearScreen(true);
        }
    }

    public void cleanAll() {
        mSurfaceDraw.cleanAll();
    }

    // Also sets background colours: white for the whiteboard, and black on both the image and the
    // frame for history canvases, where the background view is forced visible.
    public void setCanvasId(int nId) {
        mnCanvasId = nId;
        mSurfaceDraw.setCanvasId(nId);
        if (nId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD.ordinal()) {
            mImageViewBg.setBackgroundColor(Color.WHITE);

        } else if (nId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal()) {
            mImageViewBg.setBackgroundColor(Color.BLACK);
            mImageViewBg.setVisibility(View.VISIBLE);
            mFrameLayout.setBackgroundColor(Color.BLACK);
        }
    }

    public int getCanvasId() {
        return mnCanvasId;
    }

    public Bitmap getCurrentBitmapWithoutBg() {
        return mSurfaceDraw.getCurBitmapShow();
    }

    // Builds a quarter-size thumbnail of what is on screen: the background or screenshot, cropped
    // to the current zoom window, with the annotation layer drawn on top.
    public Bitmap getCurrentBitmapWithBg() {
        Bitmap bitmapshot = null;
        // A canvas that has not been sized yet has no thumbnail, so null is returned.
        if (mSurfaceDraw.mnCanvasWidth == 0 || mSurfaceDraw.mnCanvasHeight == 0)
            return null;
        // Each side is a quarter of the canvas, e.g. a 1920x1080 canvas gives a 480x270 thumbnail.
        bitmapshot = Bitmap.createBitmap(mSurfaceDraw.mnCanvasWidth/4,
                mSurfaceDraw.mnCanvasHeight/4, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapshot);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // The whiteboard has no background image, so the annotation layer is scaled down onto
        // plain white.
        if (mnCanvasId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD
                .ordinal()) {
            Rect src = null, dst = null;
            canvas.drawColor(Color.WHITE);
            src = new Rect(0, 0, mSurfaceDraw.mnCanvasWidth/1,
                    mSurfaceDraw.mnCanvasHeight/1);
            dst = new Rect(0, 0, mSurfaceDraw.mnCanvasWidth/4,
                    mSurfaceDraw.mnCanvasHeight/4);
            canvas.drawBitmap(mSurfaceDraw.getCurBitmapShow(), src, dst, paint);

        } else if (mnCanvasId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW
                .ordinal()) {
            // The drawing canvas uses a live screen capture from the service binder as its
            // background, so mRefService must already be connected.
            Bitmap bmp = mRefService.mEboxJNIBinder.mShowScreenJNIBinder
                    .getScreenShot();
            Bitmap zoomBitmap = null;
            Rect shotsrc, src, dst, csrc;
            zoomBitmap = Bitmap.createBitmap(mSurfaceDraw.mnCanvasWidth/4,
                    mSurfaceDraw.mnCanvasHeight/4, Config.ARGB_8888);
            Canvas c = new Canvas(zoomBitmap);
            shotsrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            // The background is first scaled into a quarter-size bitmap, and this rectangle picks
            // out the visible window in that space. For example, offset 0, scale 2 and width 1920
            // give a right edge of (1920 / 2) / 4 = 240, so the left half is stretched across all
            // 480 pixels.
            src = new Rect((int) (mSurfaceDraw.mnOffsetX / mSurfaceDraw.mfScale) / 4,
                    (int) (mSurfaceDraw.mnOffsetY / mSurfaceDraw.mfScale) / 4,
                    (int) ((mSurfaceDraw.mnOffsetX + mSurfaceDraw.mnCanvasWidth) / mSurfaceDraw.mfScale) / 4,
                    (int) ((mSurfaceDraw.mnOffsetY + mSurfaceDraw.mnCanvasHeight) / mSurfaceDraw.mfScale) / 4);
            dst = new Rect(0, 0, mSurfaceDraw.mnCanvasWidth/4,
                    mSurfaceDraw.mnCanvasHeight/4);
            csrc = new Rect(0, 0, mSurfaceDraw.mnCanvasWidth/1, mSurfaceDraw.mnCanvasHeight/1);
            c.drawBitmap(bmp, shotsrc, dst, paint);
            canvas.drawBitmap(zoomBitmap, src, dst, paint);
            canvas.drawBitmap(mSurfaceDraw.getCurBitmapShow(), csrc, dst, paint);

        } else {
            // Other canvases use the bitmap shown in the background view, cropped the same way as
            // the screenshot.
            Bitmap zoomBitmap = null;
            Rect shotsrc, src, dst, csrc;
            zoomBitmap = Bitmap.createBitmap(mSurfaceDraw.mnCanvasWidth/4,
                    mSurfaceDraw.mnCanvasHeight/4, Config.ARGB_8888);
            Canvas c = new Canvas(zoomBitmap);
            // With no background image set, the full-size annotation bitmap is returned instead of
            // a thumbnail.
            if (mImageViewBg.getDrawable() == null) {
                return mSurfaceDraw.getCurBitmapShow();
            }
            Bitmap bmp = ((BitmapDrawable) mImageViewBg.getDrawable())
                    .getBitmap();
            shotsrc = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            src = new Rect((int) (mSurfaceDraw.mnOffsetX / mSurfaceDraw.mfScale) / 4,
                    (int) (mSurfaceDraw.mnOffsetY / mSurfaceDraw.mfScale) / 4,
                    (int) ((mSurfaceDraw.mnOffsetX + mSurfaceDraw.mnCanvasWidth) / mSurfaceDraw.mfScale) / 4,
                    (int) ((mSurfaceDraw.mnOffsetY + mSurfaceDraw.mnCanvasHeight) / mSurfaceDraw.mfScale) / 4);
            dst = new Rect(0, 0, mSurfaceDraw.mnCanvasWidth/4,
                    mSurfaceDraw.mnCanvasHeight/4);
            csrc = new Rect(0, 0, mSurfaceDraw.mnCanvasWidth/1, mSurfaceDraw.mnCanvasHeight/1);
            c.drawBitmap(bmp, shotsrc, dst, paint);
            canvas.drawBitmap(zoomBitmap, src, dst, paint);
            canvas.drawBitmap(mSurfaceDraw.getCurBitmapShow(), csrc, dst, paint);
        }
        return bitmapshot;
    }

    // Shows and pulses the laser point for the laser pen. Any other type hides the point and moves
    // it back to the centre, then the type is applied and recorded.
    public void setDrawType(DrawType eType) {
        if (eType == DrawType.DT_LASERPEN) {
            mLaserPoint.setVisibility(View.VISIBLE);
            mbShowLaserPoint = true;
            mLaserPoint.startAnimation(mLaserPointAnimation);
        } else if (eType != DrawType.DT_LASERPEN) {
            mbShowLaserPoint = false;
            mLaserPoint.setVisibility(View.GONE);
            // The laser point is 3% of the canvas width, e.g. 57 px on a 1920 canvas, centred at
            // (960 - 28, 540 - 28) on 1920x1080.
            int lw = (int) (mSurfaceDraw.mnCanvasWidth * 0.03f);
            AbsoluteLayout.LayoutParams lpl = (AbsoluteLayout.LayoutParams) mLaserPoint
                    .getLayoutParams();
            if (lpl != null) {
                lpl.x = mSurfaceDraw.mnCanvasWidth / 2 - lw / 2;
                lpl.y = mSurfaceDraw.mnCanvasHeight / 2 - lw / 2;
                mLaserPoint.setLayoutParams(lpl);
            }
        }
        mSurfaceDraw.setDrawType(eType);
        // DT_NONE is not recorded, so a replay never switches drawing off; during replay nothing
        // is recorded.
        if (!mbReadingSavingMSG && eType != DrawType.DT_NONE) {
            BoardSaveMSG bsm = new BoardSaveMSG();
            bsm.mDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = ANNO_CMD_TYPE.ANNOCMD_SYNC_PEN_STSTUS
                    .ordinal();
            bsm.mCMDSaveItem.GraphPenType = eType.ordinal();
            mSurfaceDraw.mListSave.add(bsm);
        }

    }

    // Re-applies the canvas's current type, which re-runs the laser-point visibility logic and
    // records the type again.
    public void setDrawType() {
        setDrawType(mSurfaceDraw.getDrawType());
    }

    public DrawType getLastDrawType() {
        return mSurfaceDraw.getLastDrawType();
    }

    // Records a pen-status record carrying only the colour. On replay, a colour of 0 is treated as
    // absent and skipped.
    public void setColor(int dwColor) {
        mSurfaceDraw.getDrawType();
        mSurfaceDraw.setColor(dwColor);

        if (!mbReadingSavingMSG) {
            BoardSaveMSG bsm = new BoardSaveMSG();
            bsm.mDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = ANNO_CMD_TYPE.ANNOCMD_SYNC_PEN_STSTUS
                    .ordinal();
            bsm.mCMDSaveItem.GraphPenColor = dwColor;
            mSurfaceDraw.mListSave.add(bsm);
        }

    }

    // Records a pen-status record carrying only the width; a width of 0 is skipped on replay just
    // like colour.
    public void setWidth(int nWidth) {
        mSurfaceDraw.setWidth(nWidth);
        if (!mbReadingSavingMSG) {
            BoardSaveMSG bsm = new BoardSaveMSG();
            bsm.mDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = ANNO_CMD_TYPE.ANNOCMD_SYNC_PEN_STSTUS
                    .ordinal();
            bsm.mCMDSaveItem.GraphPenWidth = nWidth;
            mSurfaceDraw.mListSave.add(bsm);
        }

    }

    // The true argument marks this as a live action; replayed redo and undo records pass false
    // instead.
    public void redo() {
        mSurfaceDraw.redo(true);
    }

    public void undo() {
        mSurfaceDraw.undo(true);

    }

    public int getOffsetX() {
        return mSurfaceDraw.mnOffsetX;
    }

    public int getOffsetY() {
        return mSurfaceDraw.mnOffsetY;
    }

    public boolean isMbNeedSave() {
        return mSurfaceDraw.isMbNeedSave();
    }

    public boolean isMbBoardShow() {
        return mbBoardShow;
    }

    // Turning the boundary off sets the gesture detector's minimum scale to 1. Turning it back on
    // does not reset that minimum here.
    public void setMbBoundary(boolean mbBoundary) {
        this.mbBoundary = mbBoundary;
        mSurfaceDraw.setMbBoundary(mbBoundary);
        if (!mbBoundary) {
            mSurfaceDraw.getmExpandGestureDetector().setSCALE_MIN(1f);
        }
    }

    public boolean isMbBoundary() {
        return mbBoundary;
    }

    // Re-adds the laser point with a size and centre taken from the new canvas size; removing it
    // first keeps the layout from holding it twice.
    public void setSbCanvas(int nCanvasWidth, int nCanvasHeight) {
        mSurfaceDraw.setSbCanvas(nCanvasWidth, nCanvasHeight);
        int lw = (int) (mSurfaceDraw.mnCanvasWidth * 0.03f);
        AbsoluteLayout.LayoutParams layoutParamLaser = new AbsoluteLayout.LayoutParams(
                lw, lw, mSurfaceDraw.mnCanvasWidth / 2 - lw / 2,
                mSurfaceDraw.mnCanvasHeight / 2 - lw / 2);
        mFrameLayout.removeView(mLaserPoint);
        mFrameLayout.addView(mLaserPoint, layoutParamLaser);
    }

    // Replays any saved log for this canvas onto the board, then starts the periodic writer unless
    // one is already marked running.
    public void startLocalRecord() {
        ArrayList<BoardSaveMSG> saveList = readSaveMSG();
        progressSaveMsg(saveList);
        mbLocalRecordEnable = true;
        // The writer loop checks mbLocalRecordEnable only between five-second sleeps, so after
        // stopLocalRecord it may still wake once before exiting.
        if (mbLocalRecordThreadRun == false) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on mListSave during each write keeps stop and delete, which lock the
                    // same list, from running in the middle of a write.
                    while (mbLocalRecordEnable) {
                        synchronized (mSurfaceDraw.mListSave) {
                            writeSaveMSG();
                        }
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            mbLocalRecordThreadRun = true;
        }
    }

    // Clears pending records and deletes the log, so a stopped board leaves nothing to recover.
    public void stopLocalRecord() {
        mbLocalRecordEnable = false;
        synchronized (mSurfaceDraw.mListSave) {
            mSurfaceDraw.mListSave.clear();
            deleteSaveMSGFile();
        }
        mbLocalRecordThreadRun = false;
    }

    public void deleteLocalRecordFile() {
        synchronized (mSurfaceDraw.mListSave) {
            mSurfaceDraw.mListSave.clear();
            deleteSaveMSGFile();
        }
    }

    public void setInternetEnable(boolean bInternetEnable) {
        mbInternet = bInternetEnable;
        mSurfaceDraw.setMbInternet(bInternetEnable);
    }

    public boolean getInternetEnable() {
        return mbInternet;
    }

    public void setMbAotuClean(boolean mbAotuClean) {
        mSurfaceDraw.setMbAotuClean(mbAotuClean);
    }

    public boolean isMbAotuClean() {
        return mSurfaceDraw.isMbAotuClean();
    }

    public Bitmap getmBitmapBase() {
        return mSurfaceDraw.getBitmapBase();
    }

    public Bitmap getFixedBitmapwithoutBg() {
        return mSurfaceDraw.getFixedBitmap();
    }

    // Holding a gesture always sets gesture-to-show to true; only when not holding is the caller's
    // flag used.
    public void setMbHoldGesture(boolean bHoldGesture, boolean bNeedto_show) {
        mSurfaceDraw.setMbHoldGesture(bHoldGesture);
        if(bHoldGesture){
            mSurfaceDraw.setMbGestureToShow(true);
        }else{
            mSurfaceDraw.setMbGestureToShow(bNeedto_show);
        }
    }

    public void setMbHoldGesture(boolean bHoldGesture) {
        mSurfaceDraw.setMbHoldGesture(bHoldGesture);
        mSurfaceDraw.setMbGestureToShow(true);
    }

    // Asks peers to resend this canvas's annotation state; the packet carries only the command
    // header and goes out only in internet mode.
    public void sendRecoverReqPacket() {
        ANNO_PACKET packet = new ANNO_PACKET();
        packet.nDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();

        packet.mCMDPacket = new ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = ANNO_CMD_TYPE.ANNOCMD_RECOVERY_REQ.ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalIpAddress;
        packet.mCMDPacket.nCanvasId = mnCanvasId;
        packet.mCMDPacket.nSize = ANNO_CMD_PACKET.size();
        slotSendAnnotationData(packet);
    }

    // For whiteboard, history and practice-interpret canvases, the current zoom is sent before the
    // graph data, so receivers can apply the view first.
    public void sendRecoverPacket() {
        if (mnCanvasId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD
                .ordinal()
                || mnCanvasId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY
                        .ordinal()
                || mnCanvasId == ELCSB_CANVAS_TYPE.ELC_CANVAS_ID_PRACTICE_INTERPRET
                        .ordinal()) {
            mSurfaceDraw.sendRecoverZoomPacket();
        }
        mSurfaceDraw.sendRecoverPacket();
    }

    public void refresh(Rect rct) {
        mSurfaceDraw.refreshCanvas(rct);
    }

    // Redraws on a Timer thread after pad milliseconds and also refreshes the redo/undo/clean
    // status; downLoadGraphs uses this with 50 ms.
    public void refreshDelay(final Rect rct, int pad) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSurfaceDraw.refreshCanvas(rct);
                mSurfaceDraw.refreshURCStatus();
            }
        }, pad);
    }

    public void setVisibility(int visibility) {
        mImageViewBg.setVisibility(visibility);
        mSurfaceDraw.setVisibility(visibility);
    }

    // A null bitmap hides the background, except on history canvases, where it stays visible to
    // show its black colour. Either way the progress bar is hidden and the finish popup is
    // rebuilt.
    @SuppressLint("NewApi")
    public void SetAnnotationBg(Bitmap bitmap, boolean bZoom) {
        if (bitmap != null) {
            mbZoomImageBg = bZoom;
            mImageViewBg.setImageBitmap(bitmap);
            mImageViewBg.setVisibility(View.VISIBLE);
        } else {
            mbZoomImageBg = bZoom;
            mImageViewBg.setVisibility(View.GONE);
        }
        if (this.mnCanvasId == ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal()) {
        	mImageViewBg.setVisibility(View.VISIBLE);
        }
        setAnnotationShowView();

    }

    // Returns a mutable ARGB_8888 copy, so callers can draw on it without changing the displayed
    // image.
    public Bitmap getAnnotationBg() {
        if (mImageViewBg.getDrawable() != null) {
            return ((BitmapDrawable) mImageViewBg.getDrawable()).getBitmap()
                    .copy(Config.ARGB_8888, true);
        } else {
            return null;
        }
    }

    // Applies a zoom where x and y are positive offsets into the virtual canvas, and stores their
    // negation in mLeft and mTop.
    public void zoomBoard(int x, int y, float scale) {

        Log.w("zoom", "zoom x = " + x + "   y = " + y + "  scale= " + scale);
        if (mbBoundary) {
            // Only the first call of a zoom burst shows the snapshot; later calls just move it
            // until the debounce task hides it.
            if (mbHideImageFore) {
                mbHideImageFore = false;
                mHandler.sendEmptyMessage(ANNOTATION_FORE_SHOW);
            }
            mSurfaceDraw.zoomSbCanvas(x, y, scale, true);
            Message msg = new Message();
            msg.what = ANNOTATION_ZOOM;
            msg.arg1 = -x;
            msg.arg2 = -y;
            mHandler.sendMessage(msg);
            // Cancel-and-reschedule debounce: a pinch sending many calls redraws the history only
            // once, 200 ms after the last call, then hides the snapshot.
            if (mZoomTimer != null) {
                mZoomTimer.cancel();
            }
            mZoomTimer = new Timer();
            mZoomTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mSurfaceDraw.setMbDrawHistory(true);
                    mSurfaceDraw.setMbZoomAndHide(false);
                    mSurfaceDraw.refreshCanvas(null);
                    mbHideImageFore = true;
                    mHandler.sendEmptyMessage(ANNOTATION_FORE_CLOSE);
                }
            }, 200);
        } else {
            // Without the boundary there is no snapshot, and the canvas redraws through the
            // handler on every call.
            mSurfaceDraw.zoomSbCanvas(x, y, scale, false);
            mSurfaceDraw.setMbDrawHistory(true);
            mSurfaceDraw.setMbZoomAndHide(false);
            mHandler.sendEmptyMessage(ANNOTATION_REFRESH); // refresh
        }
        mTop = -y;
        mLeft = -x;
        mTotalScale = scale;
    }

    // Zoom used during replay and for remote state. It has no snapshot and no timer, and redraws
    // at once, because there is no live gesture to smooth.
    private void zoomBoardRecovery(int x, int y, float scale) {

        if (mbBoundary) {
            mSurfaceDraw.zoomSbCanvas(x, y, scale, false);
            Message msg = new Message();
            msg.what = ANNOTATION_ZOOM;
            msg.arg1 = -x;
            msg.arg2 = -y;
            mHandler.sendMessage(msg);
        } else {
            mSurfaceDraw.zoomSbCanvas(x, y, scale, false);
        }
        mSurfaceDraw.setMbDrawHistory(true);
        mSurfaceDraw.setMbZoomAndHide(false);
        mHandler.sendEmptyMessage(ANNOTATION_REFRESH); // refresh
    }

    @SuppressLint("SimpleDateFormat")
    public String getNewFileName() {
        Date date = new Date(System.currentTimeMillis());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        msFileName = df.format(date);
        msFileName = "image_" + msFileName + ".png";
        if (!mbReadingSavingMSG) {
            BoardSaveMSG bsm = new BoardSaveMSG();
            bsm.mDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
            bsm.mCMDSaveItem = new CMDSaveItem();
            bsm.mCMDSaveItem.CMDType = ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_NAME
                    .ordinal();
            bsm.mCMDSaveItem.FileName = msFileName;
            mSurfaceDraw.mListSave.add(bsm);
        }
        return msFileName;
    }

    public String getFileName() {
        return msFileName;
    }

    public void setBoardDrawable(boolean enable) {
        mSurfaceDraw.setMbDrawable(enable);
    }

    public boolean getBoardDrawable() {
        return mSurfaceDraw.isMbDrawable();
    }

    public boolean isMbRedoEnable() {
        return mSurfaceDraw.isMbRedoEnable();
    }

    public boolean isMbUndoEnable() {
        return mSurfaceDraw.isMbUndoEnable();
    }

    public boolean isMbCleanallEnable() {
        return mSurfaceDraw.isMbCleanallEnable();
    }

    // Runs whenever a background is set: hides the loading indicator and creates a new finish
    // popup.
    private void setAnnotationShowView() {
        setProgressBarVisiable(false);
        initFinishGraphView();

    }

    // Shows the scroll bar, then fades it out over 500 ms after time milliseconds and hides it
    // when the fade ends.
    public void showScorllBar(long time) {

        mScorllBar.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setStartOffset(time);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScorllBar.setVisibility(View.GONE);

            }
        });

        mScorllBar.startAnimation(animation);
    }

    private void setProgressBarVisiable(boolean bVisiable) {
        if (bVisiable) {
            mAnnotationProBg.setVisibility(View.VISIBLE);
            mAnnotationPro.setVisibility(View.VISIBLE);
            mAnnotationProText.setVisibility(View.VISIBLE);
        } else {
            mAnnotationProBg.setVisibility(View.GONE);
            mAnnotationPro.setVisibility(View.GONE);
            mAnnotationProText.setVisibility(View.GONE);
        }
    }

    // Opens the finish popup at the point on first use, and afterwards only moves it; -1 for width
    // and height keeps its current size.
    public void slotShowFinishOperationView(Point ptLocation) {
        if (!mPopFinishOperationView.isShowing()) {
            mPopFinishOperationView.showAtLocation(mSurfaceDraw, Gravity.NO_GRAVITY,
                    ptLocation.x, ptLocation.y);
        } else {
            mPopFinishOperationView.update(ptLocation.x, ptLocation.y, -1, -1);
        }
    }

    // A new finish view is inflated and connected on each call, and any open popup is dismissed
    // and replaced.
    private void initFinishGraphView() {
        FinishOperateView finishView = (FinishOperateView) LayoutInflater.from(
                mActivity).inflate(R.layout.annotation_finish_view, null);
        finishView.init();
        finishView.sigFinishGraph.connect(this, "slotFinishGraph");
        if (mPopFinishOperationView != null) {
            if (mPopFinishOperationView.isShowing()) {
                mPopFinishOperationView.dismiss();
            }
            mPopFinishOperationView = null;
        }
        mPopFinishOperationView = new PopupWindow(finishView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopFinishOperationView.setBackgroundDrawable(new BitmapDrawable());
    }

    // Connected by name to the finish view's sigFinishGraph.
    public void slotFinishGraph() {
        mSurfaceDraw.finishCurrentGraph();
        mPopFinishOperationView.dismiss();
    }

    public void slotBoardShowStatusChanged(boolean bShow) {
        mbBoardShow = bShow;
    }

    public void slotBoardStatusChanged() {
        sigBoardStatusChanged.emit();
    }

    public void slotRestore2NormalPen() {
        mSurfaceDraw.setDrawType(DrawType.DT_NORMALPEN);
    }

    // Creates the views that other methods use; the image views and laser point start hidden.
    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.annotation_show, null);
        mImageViewFore = new ImageView(mActivity);
        mImageViewFore.setVisibility(View.GONE);
        mImageViewBg = new ImageView(mActivity);
        mImageViewBg.setVisibility(View.GONE);
        mSurfaceDraw = new SbCanvas(mActivity);

        mLaserPoint = new ImageView(mActivity);
        mLaserPoint.setImageResource(R.drawable.anno_cover_point_animation);
        mLaserPoint.setVisibility(View.GONE);

        mScorllBar = (TextView) mView
                .findViewById(R.id.annotation_whiteboard_scroll_bar);
        mScorllBar.setVisibility(View.GONE);

        mLaserPointAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.laserpen_scale_alpha);
    }

    // Layer order is background first, then canvas, then foreground snapshot, so the snapshot
    // covers the canvas during zoom.
    @Override
    public void setupUiHandlers() {
        mAnnotationProBg = (LinearLayout) mView
                .findViewById(R.id.annotation_progressBar_bg);
        mAnnotationPro = (ProgressBar) mView
                .findViewById(R.id.annotation_progressBar1);
        mAnnotationProText = (TextView) mView
                .findViewById(R.id.annotation_progressBar_text);

        mFrameLayout = (MyAbsLayout) mView
                .findViewById(R.id.frameLayout_annotation);
        // Clearing first means repeated setup does not stack duplicate views.
        mFrameLayout.removeAllViews();

        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(mImageViewBg, layoutParam);
        mFrameLayout.addView(mSurfaceDraw, layoutParam);
        mFrameLayout.addView(mImageViewFore, layoutParam);

        // keep the laser point pulsing while the laser pen is active
        mLaserPointAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mbShowLaserPoint) {
                    mLaserPoint.startAnimation(mLaserPointAnimation);
                }
            }
        });
    }

    // Slots are referenced by name strings here, so a renamed slot method needs its string changed
    // as well.
    @Override
    public void setupUiEvents() {
        expandGestureDetector = new ExpandGestureDetector(mActivity,
                this);
        mSurfaceDraw.setmExpandGestureDetector(expandGestureDetector);

        mSurfaceDraw.sigShowFinishOperationView.connect(this,
                "slotShowFinishOperationView");
        mSurfaceDraw.sigHideFinishOperationView.connect(this,
                "slotHideFinishOperationView");
        mSurfaceDraw.sigRestore2NormalPen.connect(this,
                "slotRestore2NormalPen");
        mSurfaceDraw.sigSendAnnotationData.connect(this,
                "slotSendAnnotationData");
        mSurfaceDraw.sigSendAnnotationRecoveryData.connect(this,
                "slotSendAnnotationRecoveryData");
        mSurfaceDraw.sigLaserPenLocation.connect(this,
                "slotChangeLaserPenLocation");
        mSurfaceDraw.sigHidePreview.connect(this, "slotHideFinishOperationView");
        mSurfaceDraw.sigRedoUndoCleanStatus.connect(this,
                "slotRedoUndoCleanStatus");
        mSurfaceDraw.sigBoardStatusChanged.connect(this,
                "slotBoardStatusChanged");
        mSurfaceDraw.sigBoardShow.connect(this, "slotBoardShowStatusChanged");

    }

    @Override
    public void setupStrings() {
    }

    @Override
    public void restoreUi() {
    }

    public void resetBoardGraph() {
        mSurfaceDraw.resetCanvasState();
    }

    // Returns the view to scale 1 at the origin for both the canvas and the image views; nothing
    // is recorded or sent.
    public void resetZoom() {
        mTop = 0;
        mLeft = 0;
        mTotalScale = 1;
        mSurfaceDraw.zoomSbCanvas(mTop, mLeft, mTotalScale, false);

        Message msg = new Message();
        msg.what = ANNOTATION_ZOOM;
        msg.arg1 = mTop;
        msg.arg2 = mLeft;
        mHandler.sendMessage(msg);
    }

    // Passes the service to the canvas (if it exists) and to the frame layout; screenshots and
    // OnNetworkReconnect rely on mRefService.
    @Override
    public void onServiceConnected(Service service) {
        mRefService = (NetworkService) service;
        if (mSurfaceDraw != null)
            mSurfaceDraw.setmRefService(mRefService);
        mFrameLayout.setNetService(mRefService);
    }

    @Override
    public void onServiceDisconnecting() {
    }

    public void addSelfPacket(ELCSB_PACKET packet) {
        mSurfaceDraw.addSelfPacket(packet);
    }

    public void slotRecvthumbnail(AnnotationJNIBinder.FRAME_DATA data) {
    }

    public void setLocalInterface(int dwLocalInterface) {
        mdwLocalIpAddress = dwLocalInterface;
        mSurfaceDraw.setLocalInterface(dwLocalInterface);
    }

    // Sends incoming command packets to this board or to the canvas; only the last branch forwards
    // to the canvas.
    public void putCMDFrame(ANNO_CMD_PACKET mCMDPacket) {

        if (mSurfaceDraw != null) {
            // A recovery-over packet from this device's own address makes the board reset and ask
            // peers for their state.
            if (mCMDPacket.nIPAddr == mdwLocalIpAddress
                    && mCMDPacket.nCMDType == ANNO_CMD_TYPE.ANNOCMD_RECONNECT_RECOVERY_OVER
                            .ordinal()) {
                resetBoardGraph();
                sendRecoverReqPacket();
            } else if (mCMDPacket.nCMDType == ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION
                    .ordinal()) {
                // Scale travels as an integer times 1,000,000, so 2,000,000 becomes 2.0 and a
                // 1920x1080 canvas gets a 3840x2160 virtual size.
                float scale = mCMDPacket.mCanvasStretchPacket.dwTotalScale / (float) 1000000;
                mSurfaceDraw.mnAnnotationVirtualWidth = (int) (mSurfaceDraw.mnCanvasWidth * scale);
                mSurfaceDraw.mnAnnotationVirtualHeight = (int) (mSurfaceDraw.mnCanvasHeight * scale);
                // Offsets are normalised to 0..65535 of the canvas size; dwOffsetX 32767 on a
                // 1920-wide canvas gives 32767 * 1920 / 65535 = 959 after truncation.
                int x = (int) (mCMDPacket.mCanvasStretchPacket.dwOffsetX * (mSurfaceDraw.mnCanvasWidth / (float) 65535));
                int y = (int) (mCMDPacket.mCanvasStretchPacket.dwOffsetY * (mSurfaceDraw.mnCanvasHeight / (float) 65535));
                zoomBoard(x, y, scale);
                // Only the pointer-up packet is logged, so the recovery file holds the final view
                // and not every intermediate move.
                if (mCMDPacket.mCanvasStretchPacket.dwMouseState == MouseState.MS_POINTER_UP
                        .ordinal()) {
                    BoardSaveMSG bsm = new BoardSaveMSG();
                    bsm.mDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
                    bsm.mCMDSaveItem = new CMDSaveItem();
                    bsm.mCMDSaveItem.CMDType = ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION
                            .ordinal();
                    bsm.mCMDSaveItem.BoardScale = scale;
                    bsm.mCMDSaveItem.BoardOffsetX = x;
                    bsm.mCMDSaveItem.BoardOffsetY = y;
                    mSurfaceDraw.mListSave.add(bsm);
                }
            } else if (mCMDPacket.nCMDType == ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_NAME.ordinal()) {
                // Only the name is stored; nothing is logged for replay.
                msFileName = mCMDPacket.mImgNamePacket.sFileName;
            } else {
                // A recovery request is answered with this board's state and is also passed on to
                // the canvas.
                if (mCMDPacket.nCMDType == ANNO_CMD_TYPE.ANNOCMD_RECOVERY_REQ
                        .ordinal()) {
                    sendRecoverPacket();
                }
                mSurfaceDraw.putCMDFrame(mCMDPacket);
            }

        }

    }

    // After forwarding, a finished packet from this device that sets a background picture also
    // triggers a full canvas redraw.
    public void putFrame(ELCSB_PACKET packet) {
        if (mSurfaceDraw != null) {
            mSurfaceDraw.putFrame(packet);
            if (packet.mdwIpAddress == mdwLocalIpAddress) {
                if (packet.mbFinish
                        && packet.mgraphPacket.mSetBkPicPacket != null) {
                    mSurfaceDraw.refreshCanvas(null);
                }
            }
        }
    }

    public boolean allPopupWindowDismiss() {
        return annotateBoardPopupWindowDismiss();
    }

    // Returns true if the canvas or the finish popup had something open. Closing the finish popup
    // also finishes the graph in progress.
    private boolean annotateBoardPopupWindowDismiss() {
        boolean bResult = false;
        if (mSurfaceDraw != null) {
            if (mSurfaceDraw.dismissPopWindow()) {
                bResult = true;
            }
        }
        if (mPopFinishOperationView != null
                && mPopFinishOperationView.isShowing()) {
            bResult = true;
            mPopFinishOperationView.dismiss();
            mSurfaceDraw.finishCurrentGraph();
        }
        return bResult;
    }

    // Adds this board's canvas id to the canvas's status so listeners can tell boards apart.
    public void slotRedoUndoCleanStatus(int nType, boolean bStatus) {
        sigRedoUndoCleanStatus.emit(mnCanvasId, nType, bStatus);
    }

    public void slotHideFinishOperationView() {
        if (mPopFinishOperationView != null) {
            mPopFinishOperationView.dismiss();
        }
        if (mSurfaceDraw.mHandWritingHandler != null) {
            mSurfaceDraw.mHandWritingHandler.dissmiss();
            mSurfaceDraw.finishCurrentGraph();
        }
    }

    // Recovery data goes out only when not in internet mode, the opposite of
    // slotSendAnnotationData.
    public void slotSendAnnotationRecoveryData(ANNO_PACKET packet) {
        if (!mbInternet) {
            sigSendAnnotationRecoveryData.emit(packet);
        }
    }

    // Moves happen on the handler thread and only while the laser pen is shown, so positions from
    // other pen types are ignored.
    public void slotChangeLaserPenLocation(int nPositionX, int nPositionY) {
        if (mbShowLaserPoint) {
            Message msg = new Message();
            msg.what = ANNOTATION_LASERPEN;
            msg.arg1 = nPositionX;
            msg.arg2 = nPositionY;
            mHandler.sendMessage(msg);
        }

    }

    public void slotSendAnnotationData(ANNO_PACKET packet) {
        if (mbInternet) {
            sigSendAnnotationData.emit(packet);
        }
    }

    // True only if this canvas's board.json exists; the folder alone is not enough.
    public boolean isNeedtoRecoveryLocalRecord() {
        boolean bResult = false;
        String filePath = FrmAnnotationBoard.FILEPATH + "recovery/"
                + mnCanvasId + "/";
        File filep = new File(filePath);
        if (filep.exists()) {
            File file = new File(filep, FrmAnnotationBoard.FILENAME);
            if (file.exists()) {
                bResult = true;
            }
        }
        return bResult;
    }

    // Tears down the canvas, stops recording and deletes the log. The background bitmap is
    // detached and recycled on the handler thread after messages already queued.
    public void destoryBoard() {
        mSurfaceDraw.destorySbCanvas();
        mSurfaceDraw.destroyDrawingCache();
        stopLocalRecord();
        if (mImageViewBg.getDrawable() != null) {
            final Bitmap bmp = ((BitmapDrawable) mImageViewBg.getDrawable())
                    .getBitmap();
            if (bmp != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageViewBg.setImageBitmap(null);
                        bmp.recycle();
                        System.gc();
                    }
                });
            }
        }
    }

    // The pending list is cleared here only when a file was actually deleted; callers that clear
    // it themselves do so anyway.
    private void deleteSaveMSGFile() {
        String filePath = FrmAnnotationBoard.FILEPATH + "recovery/"
                + mnCanvasId + "/";
        File filep = new File(filePath);
        if (filep.exists()) {
            File file = new File(filep, FrmAnnotationBoard.FILENAME);
            if (file.exists()) {
                file.delete();
                mSurfaceDraw.mListSave.clear();
            }
        }
    }

    // Returns null when there is no file or reading fails, and an empty list for an empty file.
    // Lines that are not valid JSON are skipped.
    private ArrayList<BoardSaveMSG> readSaveMSG() {
        String filePath = FrmAnnotationBoard.FILEPATH + "recovery/"
                + mnCanvasId + "/";
        ArrayList<BoardSaveMSG> list = null;
        File filep = new File(filePath);
        if (filep.exists()) {
            File file = new File(filep, FILENAME);
            if (file.exists()) {
                list = new ArrayList<BoardSaveMSG>();
                BoardSaveMSG bsm = null;
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(
                            new FileInputStream(file)));
                    String str = null;
                    Gson gson = new Gson();
                    // One BoardSaveMSG per line, matching the format writeSaveMSG writes.
                    while ((str = br.readLine()) != null) {
                        bsm = null;
                        try {
                            bsm = gson.fromJson(str, BoardSaveMSG.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (bsm != null) {
                            list.add(bsm);
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    // Appends the pending records to this canvas's log and removes them from mListSave. The caller
    // holds the list's lock.
    private void writeSaveMSG() {
        // The count is taken first, so only records present at that moment are written; later ones
        // wait for the next run.
        int num = mSurfaceDraw.mListSave.size();
        if (num > 0) {
            String filePath = FILEPATH + "recovery/" + mnCanvasId + "/";
            File filep = new File(filePath);
            if (!filep.exists()) {
                filep.mkdirs();
            }
            File file = new File(filep, FILENAME);
            BufferedWriter bw = null;
            try {
                // Append mode keeps earlier records, so the file grows into the full history that
                // is replayed later.
                bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file, true)));
                Gson gson = new Gson();
                BoardSaveMSG bsm = null;
                String str = null;
                // Removing from the head writes records oldest first, which is the order replay
                // needs.
                for (int i = 0; i < num; i++) {
                    bsm = mSurfaceDraw.mListSave.remove(0);
                    str = gson.toJson(bsm);
                    bw.write(str);
                    bw.newLine();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bw != null) {
                        bw.flush();
                        bw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    // Replays records in order and empties the list passed in. With nothing to replay the canvas
    // is not redrawn.
    public void progressSaveMsg(ArrayList<BoardSaveMSG> list){
        if (list == null || list.size() == 0)
            return;
        // While this is set, setters and clearScreen called during replay do not record the
        // records again.
        mbReadingSavingMSG = true;

        int s = list.size();
        BoardSaveMSG bsm;
        for (int i = 0; i < s; i++) {
            bsm = list.remove(0);
            progressLoacalRecovery(bsm);
        }
        // Once replay ends, the history is redrawn once into the base bitmap instead of after each
        // record.
        mbReadingSavingMSG = false;
        mSurfaceDraw.setMbDrawHistory(true);
        mSurfaceDraw.reDrawBaseBitmap();
    }

    private void progressLoacalRecovery(BoardSaveMSG bsm) {
        if (bsm == null)
            return;
        // mDataType must be a valid ANNO_DATA_TYPE ordinal, since it indexes values() directly.
        switch (ANNO_DATA_TYPE.values()[bsm.mDataType]) {
        case ANNO_CMD:
            progressLoacalRecoveryCMD(bsm.mCMDSaveItem);
            break;
        case ANNO_DATA:
            progressLoacalRecoveryData(bsm.mGraphSaveItem);
            break;
        default:
            break;
        }
    }

    // Replays one saved command through the same setters the UI uses; pen changes also emit the
    // sigLocalRecovery signals so controls can show the restored pen.
    private void progressLoacalRecoveryCMD(CMDSaveItem item) {
        if (item == null)
            return;

        switch (ANNO_CMD_TYPE.values()[item.CMDType]) {
        case ANNOCMD_REDO:
            // A nonzero GraphIp selects a specific graph by id and address; zero falls back to the
            // last action.
            if (item.GraphIp != 0) {
                mSurfaceDraw.redo(item.GraphId, item.GraphIp, false);
            } else {
                mSurfaceDraw.redo(false);
            }
            break;
        case ANNOCMD_UNDO:
            if (item.GraphIp != 0) {
                mSurfaceDraw.undo(item.GraphId, item.GraphIp, false);
            } else {
                mSurfaceDraw.undo(false);
            }
            break;
        // Runs during replay, so clearScreen takes its replay branch.
        case ANNOCMD_CLEARALL:
            clearScreen();

            break;
        case ANNOCMD_SYNC_PEN_STSTUS:
            // Each field is applied only if nonzero, so a record from setColor changes only the
            // colour. A zero pen-type ordinal is never restored.
            if (item.GraphPenType != 0) {
                setDrawType(DrawType.values()[item.GraphPenType]);
                sigLocalRecoveryPenType.emit(item.GraphPenType);
            }

            if (item.GraphPenColor != 0) {
                setColor(item.GraphPenColor);
                sigLocalRecoveryColor.emit(item.GraphPenColor);
            }
            if (item.GraphPenWidth != 0) {
                setWidth(item.GraphPenWidth);
                sigLocalRecoveryWidth.emit(item.GraphPenWidth);
            }

            break;
        case ANNOCMD_HISTORY_IMG_NAME:
            msFileName = item.FileName;

            break;
        // Saved offsets are already positive virtual-canvas offsets, the form zoomBoardRecovery
        // expects.
        case ANNOCMD_CANVAS_TRANSFORMATION:
            Log.d("draw","Board zoom   X:"+item.BoardOffsetX+"  Y:  scale:"+item.BoardScale);
            zoomBoardRecovery(item.BoardOffsetX, item.BoardOffsetY, item.BoardScale);
            break;
        case ANNOCMD_AUTOCLEAR:
            setMbAotuClean(item.AutoClean);
            break;
        default:
            break;

        }

    }

    private void progressLoacalRecoveryData(GraphSaveItem item) {
        if (item == null)
            return;
        mSurfaceDraw.processRecoveryItem(item);
    }

    // Zooms about the pinch midpoint: mLeft becomes mLeft - (midX - mLeft) * (factor - 1). For
    // example, from 0 with midX 500 and factor 1.2, mLeft becomes -100, and canvas point 500 stays
    // under the fingers because (500 + 100) / 1.2 = 500.
    @Override
    public void onZoom(float changeScaleFactor, float midX, float midY) {
        mTotalScale *= changeScaleFactor;
        mLeft = (int) (mLeft - (midX - mLeft) * (changeScaleFactor - 1));
        mTop = (int) (mTop - (midY - mTop) * (changeScaleFactor - 1));
        zoomBoard(-mLeft, -mTop, mTotalScale);

        // send packet

        ANNO_PACKET packet = new ANNO_PACKET();
        packet.nDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packet.mCMDPacket = new ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION
                .ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalIpAddress;
        packet.mCMDPacket.nCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket = new ANNO_CANVAS_STRETCH_PACKET();
        packet.mCMDPacket.mCanvasStretchPacket.dwCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket.dwMouseState = WBShareCommon.MouseState.MS_MOVE
                .ordinal();
        // The step factor and the total scale are both sent as integers times 1,000,000, matching
        // the decoding in putCMDFrame.
        packet.mCMDPacket.mCanvasStretchPacket.dwScale = (int) (changeScaleFactor * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwTotalScale = (int) (mTotalScale * 1000000);
        // The offset is normalised to 65535 per canvas width, e.g. -mLeft 100 on a 1920 canvas
        // gives 3413.
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetX = (int) ((-mLeft / (float) mSurfaceDraw.mnCanvasWidth) * 65535);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetY = (int) ((-mTop / (float) mSurfaceDraw.mnCanvasHeight) * 65535);
        packet.mCMDPacket.nSize = ANNO_CMD_PACKET.size()
                + ANNO_CANVAS_STRETCH_PACKET.size();
        slotSendAnnotationData(packet);
    }

    // Pans by the drag distance and sends a move packet with a step scale of 1.
    @Override
    public void onDrag(float disX, float disY) {
        // The compound assignment truncates the float sum back to int.
        mLeft += disX;
        mTop += disY;

        zoomBoard(-mLeft, -mTop, mTotalScale);

        // send packet

        ANNO_PACKET packet = new ANNO_PACKET();
        packet.nDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packet.mCMDPacket = new ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION
                .ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalIpAddress;
        packet.mCMDPacket.nCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket = new ANNO_CANVAS_STRETCH_PACKET();
        packet.mCMDPacket.mCanvasStretchPacket.dwCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket.dwMouseState = WBShareCommon.MouseState.MS_MOVE
                .ordinal();
        packet.mCMDPacket.mCanvasStretchPacket.dwScale = (int) (1 * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwTotalScale = (int) (mTotalScale * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetX = (int) ((-mLeft / (float) mSurfaceDraw.mnCanvasWidth) * 65535);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetY = (int) ((-mTop / (float) mSurfaceDraw.mnCanvasHeight) * 65535);
        packet.mCMDPacket.nSize = ANNO_CMD_PACKET.size()
                + ANNO_CANVAS_STRETCH_PACKET.size();
        slotSendAnnotationData(packet);
    }

    @Override
    public void onMove(int eType, boolean isOver, float ptX, float ptY) {
    }

    @Override
    public void onSwipe(int eType) {
    }

    @Override
    public void onShowPress(int eType, float ptX, float ptY) {
    }

    @Override
    public void onLongPress(int eType, float ptX, float ptY) {
    }

    @Override
    public void onTap(int eType, int tapCounter, float ptX, float ptY) {
    }

    // Runs when a gesture ends: clamps the view, sends a pointer-up packet and logs the final
    // transformation.
    @Override
    public void onCheckFrame() {
        // Below scale 1 the view resets to 1 at the origin. Otherwise mLeft stays within
        // [canvasWidth - virtualWidth, 0], e.g. [-1920, 0] for a 1920 canvas at 3840 virtual
        // width, and mTop likewise.
        if (mbBoundary) {
            if (mTotalScale < 1) {
                mTotalScale = 1;
                mLeft = 0;
                mTop = 0;
            } else {
                if (mLeft > 0) {
                    mLeft = 0;
                }
                if (mTop > 0) {
                    mTop = 0;
                }
                if (mLeft + mSurfaceDraw.mnAnnotationVirtualWidth < mSurfaceDraw.mnCanvasWidth) {
                    mLeft = mSurfaceDraw.mnCanvasWidth
                            - mSurfaceDraw.mnAnnotationVirtualWidth;
                }
                if (mTop + mSurfaceDraw.mnAnnotationVirtualHeight < mSurfaceDraw.mnCanvasHeight) {
                    mTop = mSurfaceDraw.mnCanvasHeight
                            - mSurfaceDraw.mnAnnotationVirtualHeight;
                }
            }

            zoomBoard(-mLeft, -mTop, mTotalScale);
        }

        // send packet

        ANNO_PACKET packet = new ANNO_PACKET();
        // The packet and the log record are produced even with the boundary off, and then use the
        // unclamped values.
        packet.nDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packet.mCMDPacket = new ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION
                .ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalIpAddress;
        packet.mCMDPacket.nCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket = new ANNO_CANVAS_STRETCH_PACKET();
        packet.mCMDPacket.mCanvasStretchPacket.dwCanvasId = mnCanvasId;
        packet.mCMDPacket.mCanvasStretchPacket.dwMouseState = WBShareCommon.MouseState.MS_POINTER_UP
                .ordinal();
        packet.mCMDPacket.mCanvasStretchPacket.dwScale = (int) (1 * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwTotalScale = (int) (mTotalScale * 1000000);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetX = (int) ((-mLeft / (float) mSurfaceDraw.mnCanvasWidth) * 65535);
        packet.mCMDPacket.mCanvasStretchPacket.dwOffsetY = (int) ((-mTop / (float) mSurfaceDraw.mnCanvasHeight) * 65535);
        packet.mCMDPacket.nSize = ANNO_CMD_PACKET.size()
                + ANNO_CANVAS_STRETCH_PACKET.size();
        slotSendAnnotationData(packet);

        // Stores the offsets as positive values, the form zoomBoardRecovery takes when replaying.
        BoardSaveMSG bsm = new BoardSaveMSG();
        bsm.mDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        bsm.mCMDSaveItem = new CMDSaveItem();
        bsm.mCMDSaveItem.CMDType = ANNO_CMD_TYPE.ANNOCMD_CANVAS_TRANSFORMATION
                .ordinal();
        bsm.mCMDSaveItem.BoardScale = mTotalScale;
        bsm.mCMDSaveItem.BoardOffsetX = -mLeft;
        bsm.mCMDSaveItem.BoardOffsetY = -mTop;
        mSurfaceDraw.mListSave.add(bsm);

    }

    // Tells peers that recovery after a reconnect can start; the canvas id is always the drawing
    // canvas, whatever this board shows.
    private void sendReconnectRecoveryOverPacket() {
        ANNO_PACKET packet = new ANNO_PACKET();
        packet.nDataType = ANNO_DATA_TYPE.ANNO_CMD.ordinal();
        packet.mCMDPacket = new ANNO_CMD_PACKET();
        packet.mCMDPacket.nCMDType = ANNO_CMD_TYPE.ANNOCMD_RECONNECT_RECOVERY_OVER
                .ordinal();
        packet.mCMDPacket.nIPAddr = mdwLocalIpAddress;
        packet.mCMDPacket.nCanvasId = ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW
                .ordinal();
        packet.mCMDPacket.nSize = ANNO_CMD_PACKET.size();
        slotSendAnnotationData(packet);
    }

    // After a reconnect the teacher announces recovery over, and other devices clear their board
    // and ask for state; both sends need internet mode.
    public void OnNetworkReconnect() {
        mSurfaceDraw.OnNetworkReconnect();
        if (mRefService.mIsTeacher) {
            sendReconnectRecoveryOverPacket();
        } else {
            resetBoardGraph();
            sendRecoverReqPacket();
        }

    }

    @Override
    public void onScrollMouse(int eType) {
    }

    public CanvasSaveInfo upLoadGraphs() {
        return mSurfaceDraw.upLoadGraphs();
    }

    // Loads saved graphs into the canvas, then redraws 50 ms later on a timer thread.
    public void downLoadGraphs(CanvasSaveInfo info) {
        mSurfaceDraw.downLoadGraphs(info);
        refreshDelay(null, 50);
    }

}

/*
 * Bridge between a native video pipeline and an Android TextureView. Native code calls
 * JNICTJNativeNotify with an event index and a byte payload, which are decoded and re-emitted as
 * signals. It calls JNICTJPostMessage and the timer methods to have messages and timer ticks
 * delivered back through the JNIJTC feedback natives on a handler thread. Surface lifecycle events
 * are forwarded through JNIJTCSetSurfaceView, and each new surface is followed by a full-frame
 * request to the remote module. Layout fields set from outside (size, offset, scale) control
 * screenshot cropping and touch-point mapping.
 */
package belrenor.nt;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.libj.ByteBufferHelper;
import belrenor.libj.SignalSlot;
import belrenor.ux.form.FrmShowView;

public class ShowScreenJNIBinder implements TextureView.SurfaceTextureListener{
  public final TextureView mTextureView;
  public Surface mSurface;
  private static String TAG="ShowScreenJNIBinder";
  public boolean mbRtspType = false;
  public String mRtspUrl = "";
  public String mRtspUser = "";
  public String mRtspPwd = "";
  public SignalSlot.Signal sigNetShowFrameSet = new SignalSlot.Signal(Protocol.ShowFrame.class);
  public SignalSlot.Signal sigLocalShowFrameSet = new SignalSlot.Signal(Protocol.ShowFrame.class);
  public SignalSlot.Signal sigFrameSizeChanged = new SignalSlot.Signal(int.class, int.class);
  public SignalSlot.Signal sigSwitchShowSurface = new SignalSlot.Signal(int.class, boolean.class);
  public SignalSlot.Signal sigSurfaceCD = new SignalSlot.Signal(int.class, boolean.class, String.class);
  public SignalSlot.Signal sigRtspDataComing = new SignalSlot.Signal();

  public int mSurfaceLayoutWidth = -1;	// 有效区域宽
  public int mSurfaceLayoutHeight = -1;	// 有效区域高
  public PointF mSurfaceOffset = new PointF(0,0);	// 有效区域偏移量
  public float mSurfaceScale = 1;
  /**
   * Becomes true after the first network frame is emitted and is not reset in this class.
   */
  private boolean mHasSyncScaleInfo = false;
  /**
   * Maps timer id to its task, so there is at most one live task per id.
   */
  private HashMap<Integer, MainTimerTask> mMainTimerMap = new HashMap<Integer, MainTimerTask>();
  private Timer mMainTimer = new Timer();
  private Handler mMainTimerHandler = new Handler();
  /**
   * Created with the looper of the thread that constructs the binder; messages from
   * JNICTJPostMessage are returned to native here, and returning true marks them handled.
   */
  private Handler mPostMsgHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      JNIJTCPostMessageFeedback(msg.what, msg.arg1, msg.arg2);
      return true;
    }
  });
  private NetworkService mRefService;

  public ShowScreenJNIBinder(NetworkService service) {
    mTextureView = new TextureView(service);
    mTextureView.setId(R.id.surfaceView);
    mTextureView.setSurfaceTextureListener(this);
    mRefService = service;
  }

  private enum NaEvtType {
    NEV_SHOW_FRAME, // 显示帧的消息
    NEV_FRAME_SIZE_CHANGED, // 窗口大小发生改变
    NEV_SIGNAL_CHANGE, // KDS窗口通知普通窗口发生消息
    NEV_SIGNAL_CONNECT, // KDS连接
    NEV_SIGNAL_DISCONNECT, // KDS断开连接
    NEV_RTSP_DATA_COMING,
  }

  /**
   * evtType is used as an index into NaEvtType.values(), so the enum order must match the native
   * numbering. An out-of-range value throws ArrayIndexOutOfBoundsException, even before the
   * switch, because it is logged first.
   */
  public void JNICTJNativeNotify(int evtType, byte[] pEvtInfo) {
    LogUtils.d("ll1  ######   " + NaEvtType.values()[evtType]);
    ByteBuffer buffer = ByteBuffer.wrap(pEvtInfo);
    switch (NaEvtType.values()[evtType]) {
      // The buffer is still in ByteBuffer's default big-endian order here, so decoding order is
      // left to Protocol.ShowFrame.read. Frames are dropped while FrmShowView.mIsShowFramOnTouch
      // is set.
      case NEV_SHOW_FRAME: {
        Protocol.ShowFrame eventInfo = new Protocol.ShowFrame();
        eventInfo.read(buffer);
        if (!FrmShowView.mIsShowFramOnTouch) {
          sigNetShowFrameSet.emit(eventInfo);
          if (!mHasSyncScaleInfo)
            mHasSyncScaleInfo = true;
        }
      }
      break;
      case NEV_FRAME_SIZE_CHANGED: {
        // The payload is two little-endian ints, width then height. Fewer than 8 bytes throws
        // BufferUnderflowException.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int nWidth = buffer.getInt();
        int nHeight = buffer.getInt();
        sigFrameSizeChanged.emit(nWidth, nHeight);
      }
      break;
      case NEV_SIGNAL_CHANGE: {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int nModelId = buffer.getInt();
        sigSwitchShowSurface.emit(nModelId, false);
      }
      break;
      case NEV_SIGNAL_CONNECT: {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int nModelId = buffer.getInt();
        // After the model id comes a C string of up to 256 bytes, decoded as UTF-8.
        String devName = ByteBufferHelper.getCStrAsString(buffer, 256, "UTF-8");
        sigSurfaceCD.emit(nModelId, true, devName);
      }
      break;
      case NEV_SIGNAL_DISCONNECT: {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int nModelId = buffer.getInt();
        sigSurfaceCD.emit(nModelId, false, null);
      }
      break;
      case NEV_RTSP_DATA_COMING: {
        sigRtspDataComing.emit();
      }
      break;
    }
  }
  
  /**
   * Re-registers the current surface with the RTSP flag forced to false, then asks the remote
   * module for a full frame. The binder reached through the service must already exist.
   */
  public void resetSurfaceView() {
	  if (mSurface != null && mRefService != null) {
		  Log.d(TAG, "resetSurfaceView");
		  JNIJTCSetSurfaceView(mSurface, false, mRtspUrl, mRtspUser, mRtspPwd);
		  mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRequestFullFrame();
	  }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    mSurface = new Surface(surface);
    Log.d(TAG, "onSurfaceTextureAvailable");
    // The RTSP fields must be set before the surface appears, because they are read only here.
    JNIJTCSetSurfaceView(mSurface, mbRtspType, mRtspUrl, mRtspUser, mRtspPwd);
    mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRequestFullFrame();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    Log.d(TAG, "onSurfaceTextureSizeChanged");
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    Log.d(TAG, "onSurfaceTextureDestroyed");
    // Passing null detaches the native side before the surface is dropped. Returning true lets the
    // TextureView release the SurfaceTexture itself.
    JNIJTCSetSurfaceView(null, mbRtspType, mRtspUrl, mRtspUser, mRtspPwd);
    mSurface = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  public Bitmap getScreenShot(){
	  Bitmap bmpTemp =  null;
	  
	  Log.d(TAG, "getScreenShot");
	  if (mTextureView != null) {
		  // A value of -1 means the layout size is unknown. Once it is known, the view content is
		  // scaled to exactly that size.
		  if (mSurfaceLayoutWidth != -1 && mSurfaceLayoutHeight != -1)
			  bmpTemp = mTextureView.getBitmap(mSurfaceLayoutWidth, mSurfaceLayoutHeight);
		  else
			  bmpTemp = mTextureView.getBitmap();
	  } else { Log.d(TAG, "getScreenShot return null"); }
	  
	  return bmpTemp;
  }
  
  public Bitmap getScreenShotWithScaleAndOffset(){
	  Bitmap bmpTemp = null;
	  Bitmap bmpScaled = null;
	  Bitmap bmpResult = null;
	  // The scale is read in millionths: 2000000 gives 2.0. At 1.0 or below, a plain screenshot is
	  // returned.
	  double fScale = mSurfaceScale / 1000000f;
	  
	  if (fScale <= 1.0f){
		  Log.d(TAG, "getScreenShot return:" + fScale);
		  bmpResult = getScreenShot();
	  } else if (mTextureView != null) {
		  bmpScaled = mTextureView.getBitmap();
		  
		  if (bmpScaled != null) {
			  if (mSurfaceLayoutWidth != -1 && mSurfaceLayoutHeight != -1) {
				  // Example: a layout of 800x600, offset (0.25, 0.1) and scale 2.0 gives x0=200,
				  // y0=60. An 800x600 crop is then taken starting at (400, 120) of the full
				  // bitmap. That crop must fit inside the bitmap, or createBitmap throws.
				  float x0 = mSurfaceOffset.x * mSurfaceLayoutWidth;
				  float y0 = mSurfaceOffset.y * mSurfaceLayoutHeight;
				  int x0Scale = (int) (x0 * fScale);
				  int y0Scale = (int) (y0 * fScale);

				  Log.d(TAG, "getScreenShotWithScaleAndOffset " + "scale:" + fScale + " x0:" + x0 + " y0:" + y0
						  + " x0Scale:" + x0Scale + " y0Scale:" + y0Scale);
				  bmpTemp = bmpScaled;
				  bmpResult = Bitmap.createBitmap(bmpScaled, x0Scale,
						  y0Scale, mSurfaceLayoutWidth,
						  mSurfaceLayoutHeight);
				  bmpTemp.recycle();
			  }
			  else
				  bmpResult = bmpScaled;
		  }
	  } else {
		  Log.d(TAG, "getScreenShotWithScaleAndOffset return null");
	  }
	  
	  return bmpResult;
  }
  
  /**
   * Because MAX equals the layout size, the result reduces to (x + offset.x*width)/mSurfaceScale,
   * with mSurfaceScale used directly, not in millionths. Example: x=100, width 800, offset 0.25,
   * scale 2 gives (100+200)/2 = 150. It returns (0,0) while the layout size is unknown.
   */
  public Point getPointOnScreenShot(Point touchPoint) {
	  Point ptOnShot;
	  
	  if (mSurfaceLayoutWidth != -1 && mSurfaceLayoutHeight != -1) {
		  int MAX_TOUCH_VALUE_X = mSurfaceLayoutWidth;
		  int MAX_TOUCH_VALUE_Y = mSurfaceLayoutHeight;
		  float x = touchPoint.x;
		  float y = touchPoint.y;
		  int absX = (int)((MAX_TOUCH_VALUE_X * x / mSurfaceLayoutWidth + mSurfaceOffset.x * MAX_TOUCH_VALUE_X) / mSurfaceScale);
		  int absY = (int)((MAX_TOUCH_VALUE_Y * y / mSurfaceLayoutHeight + mSurfaceOffset.y * MAX_TOUCH_VALUE_Y) / mSurfaceScale);
		  
		  ptOnShot = new Point(absX, absY);
		  
	  } else {
		  ptOnShot = new Point(0, 0);
	  }
	  
	  return ptOnShot;
  }
  
  public boolean HasSyncScaleInfo() { return mHasSyncScaleInfo; }
  
  public void SyncScaleInfo() {
	  // Sends a single little-endian int of value 4 as remote-control data.
	  ByteBuffer bytebuffer = ByteBuffer.allocate(4);
	  bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
	  bytebuffer.putInt(4);
	  JNIJTCSendRemoteControlData(bytebuffer.array(), bytebuffer.array().length);
  }
  
  /**
   * Lets native code hand a message to the handler thread; it comes back through
   * JNIJTCPostMessageFeedback with the same three values.
   */
  public void JNICTJPostMessage(int uMsg, int wParam, int lParam) {
    Message msg = Message.obtain(mPostMsgHandler, uMsg, wParam, lParam);
    mPostMsgHandler.sendMessage(msg);
  }
  
  /**
   * Returns false, without rescheduling, if the id is already in use. Delay and period are in
   * milliseconds, and Timer.schedule throws for a negative delay or a non-positive period.
   */
  public boolean JNICTJCreateTimer(int nTimeID, int nDelay, int nPeriod) {
    MainTimerTask mtt = mMainTimerMap.get(nTimeID);
    if (mtt != null) {
      return false;
    }
    mtt = new MainTimerTask(nTimeID);
    mMainTimerMap.put(nTimeID, mtt);
    mMainTimer.schedule(mtt, nDelay, nPeriod);
    return true;
  }
  
  /**
   * An unknown id does nothing. purge removes cancelled tasks from the shared Timer's queue.
   */
  public void JNICTJReleaseTimer(int nTimeID) {
    MainTimerTask mtt = mMainTimerMap.remove(nTimeID);
    if (mtt != null) {
      mtt.cancel();
      mMainTimer.purge();
    }
  }
  
  private native void JNIJTCMainTimeFeedback(int nTimeID);

  public native int JNIJTCSetSurfaceView(Surface surface, boolean bRtspType, String url, String user, String pwd);
  public native void JNIJTCSendRemoteControlData(byte[] callBackData, int count);
  public native int JNIJTCStartRecord();
  public native int JNIJTCStopRecord();
  public native int JNIJTCsetAudioEnable(boolean bAudioEnable);
  private native void JNIJTCPostMessageFeedback(int uMsg, int wParam, int lParam);

  public static native int JNIJTCFastBlur(Bitmap sentBitmap, int radius, Bitmap outBitmap);
  public static native int JNIJTCFastCopy(Bitmap sentBitmap, Bitmap outBitmap);
  
  private final class MainTimerTask extends TimerTask {
    protected int m_nTimeID = 0;
    
    public MainTimerTask(int nTimeID) {
      m_nTimeID = nTimeID;
    }
    
    /**
     * Fires on the Timer thread, then posts to the handler so the native feedback runs on the
     * handler's thread, as posted messages do.
     */
    @Override
    public void run() {
      mMainTimerHandler.post(new Runnable() {
        public void run() {
          JNIJTCMainTimeFeedback(m_nTimeID);
        }
      });
    }
  }
}

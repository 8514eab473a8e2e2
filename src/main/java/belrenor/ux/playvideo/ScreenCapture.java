/*
 * Captures the device screen through a MediaProjection and encodes it to H.264 for sending over
 * the service's data channel. onActivityResult stores the granted projection and sets
 * mScreenSharingEnable. startEncodeThread then sizes the encoder from the real display metrics,
 * creates the encoder, mirrors the screen into the encoder's input surface through a virtual
 * display, and starts a thread that drains encoded buffers. Each buffer is sent as a packet
 * prefixed with the bytes "H264". Pausing or stopping clears mScreenSharing to end that thread's
 * loop, releases the display, joins the thread and only then stops the encoder. The projection
 * stop callback does a full teardown, sends a STOP packet and emits sigStopMediaProjection.
 */
package belrenor.ux.playvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.form.MainActivity;

/**
 * Screen capture abstraction.
 */
public class ScreenCapture {
    /**
     * Return codes of startEncodeThread; it also returns 0 when an encoder already exists, without
     * restarting anything.
     */
    public static final int START_ENCODER_SUCCESS = 0;
    public static final int START_ENCODER_INIT_FAILED = 1;
    public static final int START_ENCODER_CREAT_VIR_DISPLAY_FAILED = 2;

    /**
     * Of these, onActivityResult returns only RESULT_CODE_ERROR, and returns SCREEN_CAP_SUCCESS
     * otherwise.
     */
    public static final int REQUEST_CODE_ERROR = 1;
    public static final int RESULT_CODE_ERROR = 2;
    public static final int SDK_CODE_ERROR = 3;

    public static final int SCREEN_CAP_SUCCESS = 3;

    /**
     * Timeout in microseconds (200 ms) for dequeueOutputBuffer, so when no output arrives the
     * encode loop still rechecks mScreenSharing at least this often.
     */
    private static final int TIMEOUT_US = 200000;
    private MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    /**
     * Packet built by encodeToVideoTrack; a new array is allocated for every encoded buffer.
     */
    private byte[] byteBuffer;
    /**
     * Filled by dequeueOutputBuffer on the encode thread and read by encodeToVideoTrack for the
     * offset and size of the encoded data.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private VirtualDisplay mVirtualDisplay;
    private DisplayMetrics mDisplayMetrics;
    private MediaProjectionCallback mMediaProjectionCallback;
    private Display mDisplay;
    private int mScreenDensity;
    private MediaProjectionManager mProjectionManager;
    /**
     * Emitted by the projection callback after teardown, so listeners learn that capture ended.
     */
    public SignalSlot.Signal sigStopMediaProjection = new SignalSlot.Signal();
    // mScreenSharing为true时，已申请了投影权限并已开始监听屏幕；mScreenSharingEnable为true时，仅已申请投影权限；
    private boolean mScreenSharing;
    private boolean mScreenSharingEnable;
    /**
     * Input surface created by initEncoder; the virtual display renders into it, so it must exist
     * before createVirtualDisplay runs.
     */
    private Surface mSurfaceEncode;
    /**
     * Encode size computed in startEncodeThread, capped to 1920x1080 (or 1080x1920) and rounded up
     * to an even value.
     */
    private int mCurWidth;
    private int mCurHeight;
    private static final int ID_NOTIFICATION = 1;
    /**
     * Encode thread; pause and stop join it before stopping the encoder, because it keeps calling
     * dequeueOutputBuffer until its loop ends.
     */
    private Thread mThread;
    private static final int ID_NOTIFICATION_FOREGROUND = 2;
    /**
     * Bound to the looper of the thread that constructs this object; pauseScreenCapture and
     * startScreenCapture post their work onto it.
     */
    private Handler mHandler = new Handler();
    // 编码线程是否正在运行
    private boolean mbThreadRunning = false;
    private NetworkService mRefService;
    private static final String TAG = "ScreenCapture";

    public boolean getScreenSharingEnable(){
        return mScreenSharingEnable;
    }

    /**
     * Screen density is read once here and reused for every virtual display, while width and
     * height are re-read on each start.
     */
    public ScreenCapture(NetworkService service){
        this.mRefService = service;

        mDisplay = ((WindowManager) mRefService.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);
        mScreenDensity = mDisplayMetrics.densityDpi;
        mProjectionManager = (MediaProjectionManager)mRefService.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjectionCallback = new MediaProjectionCallback();
    }

    // 屏幕旋转或分辨率变化时调用
    public void onScreenSwitch(Intent data) {
        LogUtils.d("ll1 onScreenSwitch");
        // Rebuilds only when the intent is a configuration change and the encoder, display and
        // surface all exist; the restart re-reads the metrics, so a rotation gets a new encode
        // size.
        if(mVirtualDisplay != null
                && data.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)
                && mEncoder != null && mVirtualDisplay != null && mSurfaceEncode != null) {
            if(Build.VERSION.SDK_INT >= 21) {
                // Pausing nulls mEncoder, which lets startEncodeThread get past its early return
                // and rebuild the pipeline.
                pauseScreenSharing();
                startEncodeThread();
            }
        }
    }

    /**
     * Rebuilds the pipeline with the current metrics whenever permission is held, whether or not
     * encoding is running.
     */
    public void resetScreenSharing() {
        if(mMediaProjection != null && mScreenSharingEnable) {
            if (Build.VERSION.SDK_INT >= 21) {
                pauseScreenSharing();
                startEncodeThread();
            }
        }
    }

    /**
     * Handles the result of the screen-capture permission request and returns SCREEN_CAP_SUCCESS
     * or RESULT_CODE_ERROR.
     */
    public int onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e("AAAA", "Service   onActivityResult  "+mMediaProjection);

        int errCode = SCREEN_CAP_SUCCESS;
        if(resultCode != Activity.RESULT_OK){
            errCode = RESULT_CODE_ERROR;
        }else{
            // 只可以支持Android 5.0以上的设备进行传输
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Unregisters the callback from the old projection before replacing it, so that
                // projection stopping later cannot tear down the new session.
                if(mMediaProjection != null && null != mMediaProjectionCallback) {
                    mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                }
                this.mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                if(null != mMediaProjectionCallback)
                    this.mMediaProjection.registerCallback(mMediaProjectionCallback, null);
                mScreenSharingEnable = true;

                // Starts encoding automatically only for these two request codes and only when no
                // encoder exists; otherwise a later startScreenCapture or resetScreenSharing call
                // is needed.
                if ((requestCode == MainActivity.REQUEST_CODE_CONTROLLER || requestCode == MainActivity.REQUEST_CODE_SENDER_AGAIN) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        mEncoder == null) {
                    startEncodeThread();
                }
            }
        }
        return errCode;

    }
    /**
     * Called when the projection stops, for example when capture permission is revoked.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("AAAA", "MediaProjectionCallback onStop:"+String.valueOf(mMediaProjection));
            // Acts only while a projection is held; stopScreenSharing unregisters this callback
            // before calling stop and then clears the field.
            if (mMediaProjection != null) {
                stopScreenSharing();
                mRefService.showToast(R.string.disconnect_screencast_sender);
                // Four-byte control packet sent on the same channel as the video packets to tell
                // the receiver that sending stopped.
                byte[] byteBuffer = {'S', 'T', 'O', 'P',};
                if(mRefService.mEboxJNIBinder != null && mRefService.mEboxJNIBinder.mDataModuleManagement!= null){
                    mRefService.mEboxJNIBinder.mDataModuleManagement.sendData(byteBuffer);
                }
                sigStopMediaProjection.emit();
            }
        }
    }

    /**
     * Mirrors the screen at mCurWidth x mCurHeight into mSurfaceEncode, so initEncoder must
     * already have run; returns null when no projection is held.
     */
    @SuppressLint("NewApi")
    private VirtualDisplay createVirtualDisplay(){
        return (mMediaProjection != null) ? mMediaProjection.createVirtualDisplay("ScreenSharingDemo",
                mCurWidth, mCurHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurfaceEncode, null, null) : null;
    }

    /**
     * 获取屏幕采集比例
     * @return
     */
    public float GetScreenCapScale(){
        // Always returns 1.0; the metrics refresh does not change the result.
        float fScale = 1.0f;
        mDisplay.getRealMetrics(mDisplayMetrics);
        return fScale;
    }

    /**
     * Full teardown: releases the projection and clears both flags, so startEncodeThread refuses
     * to start until permission is granted again. Returns true only when an encoder and a display
     * existed and were released.
     */
    public boolean stopScreenSharing(){
        boolean bRel = false;
        if(mScreenSharingEnable) {
            if (mMediaProjection != null) {
                if (mMediaProjectionCallback != null) {
                    mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                }
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            // Clearing this ends the encode loop within about TIMEOUT_US, which lets the join
            // below return.
            mScreenSharing = false;
            mScreenSharingEnable = false;

            if (mEncoder != null && mVirtualDisplay != null) {
                if(mVirtualDisplay != null) {
                    // Releasing the display first stops frames reaching the encoder surface before
                    // the thread is joined.
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                setupForeground(false);
                if (mThread != null) {
                    try {
                        mThread.join();
                        LogUtils.d("ll1 stop");
                        // The encoder is stopped only after the thread has exited, since that
                        // thread is still dequeuing output until then.
                        mEncoder.stop();
                        mEncoder.release();
                        mEncoder = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mThread = null;
                }
                bRel = true;
            }
        }
        return bRel;
    }

    public void pauseScreenSharing(){
        // String literals are interned, so this lock and the one in startEncodeThread are the same
        // object, and pause and start cannot interleave.
        synchronized ("ScreenCapture") {
            this.mScreenSharing = false;
            // With no display, the thread and encoder are left as they are; the projection and
            // mScreenSharingEnable are kept, so encoding can restart without asking for permission
            // again.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
                if (mThread != null) {
                    try {
                        mThread.join();
                        mEncoder.stop();
                        mEncoder.release();
                        // Nulling the encoder lets the next startEncodeThread call pass its early
                        // return.
                        mEncoder = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mThread = null;
                }
            }
        }
    }

    public void pauseScreenCapture(){
        if(this.mMediaProjection != null && this.mScreenSharing) {
            // Teardown runs on the handler's thread rather than the caller's, and only while a
            // projection exists and encoding is active.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pauseScreenSharing();
                }
            });
        }
    }

    public void startScreenCapture(){
        if(!this.mScreenSharing) {
            // Encoding may still not start, because startEncodeThread returns early when an
            // encoder exists, no projection is held or permission was not granted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startEncodeThread();
                }
            });
        }
    }

    /**
     * 配置编码格式，启动编码线程(内部自动清除)
     * @return
     */
    public int startEncodeThread() {
        // An existing encoder means encoding is running or was never torn down; returns
        // START_ENCODER_SUCCESS's value 0 without rebuilding.
        if(mEncoder != null) {
            return 0;
        }
        if(mMediaProjection == null){
            return START_ENCODER_INIT_FAILED;
        }

        synchronized ("ScreenCapture"){
            if(!mScreenSharingEnable){
                Log.e("AAAA","NetworkService  startEncodeThread init failed return ");
                return START_ENCODER_INIT_FAILED;
            }
            // 停止while循环
            mScreenSharing = false;
            // 保证同时只有一条线程去编码
            while (mbThreadRunning){
                // Polls every 10 ms until the previous encode thread clears mbThreadRunning at the
                // end of its loop.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 确保不运行时候再去修改编码分辨率
            try {
                if(mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                if(this.mEncoder != null) {
                    this.mEncoder.stop();
                    this.mEncoder.release();
                }
            }catch (Exception ex){

            }
            // 编码分辨率限制在1920x1080以内
            mDisplay.getRealMetrics(this.mDisplayMetrics);
            int nDisplayWidth   = this.mDisplayMetrics.widthPixels;
            int nDisplayHeight  = this.mDisplayMetrics.heightPixels;
            mCurWidth   = nDisplayWidth;
            mCurHeight  = nDisplayHeight;
            Log.i(TAG,"nDisplayWidth:"+nDisplayWidth+" nDisplayHeight:"+nDisplayHeight);
            // Landscape example: 2560x1440 has the same 16:9 ratio as the limit, so it takes the
            // else branch, with height 1080 and width 1080*2560/1440 = 1920.
            if(nDisplayWidth > nDisplayHeight){
                if(nDisplayWidth > 1920 || nDisplayHeight > 1080){
                    // 按比例将编码宽和高缩小到1920x1080以内
                    float fXYScale = nDisplayWidth*1.0f/nDisplayHeight;
                    if(fXYScale > 1920.0f/1080.0f){
                        mCurWidth   = 1920;
                        mCurHeight  = mCurWidth*nDisplayHeight/nDisplayWidth;
                    }else{
                        mCurHeight  = 1080;
                        mCurWidth   = mCurHeight*nDisplayWidth/nDisplayHeight;
                    }
                }
            }else{
                // Portrait example: 1080x2400 has ratio 2.22 > 1.78, so height becomes 1920 and
                // width 1920*1080/2400 = 864.
                if(nDisplayHeight > 1920 || nDisplayWidth > 1080){
                    // 按比例将编码宽和高缩小到1080x1920以内
                    float fXYScale = nDisplayHeight*1.0f/nDisplayWidth;
                    if(fXYScale > 1920.0f/1080.0f){
                        mCurHeight  = 1920;
                        mCurWidth   = mCurHeight*nDisplayWidth/nDisplayHeight;
                    }else{
                        mCurWidth   = 1080;
                        mCurHeight  = mCurWidth*nDisplayHeight/nDisplayWidth;
                    }
                }
            }
            Log.i(TAG,"mCurWidth:"+mCurWidth+" mCurHeight:"+mCurHeight);
            // 这里要防止编码宽和高出现奇数
            mCurWidth   = (mCurWidth  + 1) & ~1;
            mCurHeight  = (mCurHeight + 1) & ~1;
            // The encoder is created before the display because the display needs the encoder's
            // input surface.
            if(!initEncoder()){
                return START_ENCODER_INIT_FAILED;
            }
            mVirtualDisplay = createVirtualDisplay();
            if(mVirtualDisplay == null){
                Log.e("AAAA","NetworkService  startEncodeThread create virtualDisplay failed return ");
                return START_ENCODER_CREAT_VIR_DISPLAY_FAILED;
            }
            // Set before the thread starts so its loop runs; clearing it later is the only way the
            // loop ends.
            this.mScreenSharing = true;
            setupForeground(true);
            // 编码线程
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Lets the next startEncodeThread call wait until this loop has finished.
                    mbThreadRunning = true;
                    // 数据帧统计
                    float nFrame = 0;
                    long nTime = System.currentTimeMillis();
                    while (mScreenSharing){
                        // A non-negative index names a filled output buffer; negative values are
                        // status codes, handled below.
                        int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
                        Log.i(TAG, "dequeue output buffer index="+index);
                        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            resetOutputFormat();
                        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            Log.d(TAG, "retrieving buffers time out!");
                        } else if (index >= 0) {
                            encodeToVideoTrack(index);
                            // The buffer is returned to the codec after its data has been copied
                            // into the packet, so the codec can reuse it.
                            mEncoder.releaseOutputBuffer(index, false);

                            // 统计数据帧
                            nFrame += 1;
                            long nDiff = System.currentTimeMillis() - nTime;
                            if(nDiff > 1000){
                                // Frames per millisecond scaled to seconds; for example, 31 frames
                                // over 1033 ms gives about 30.0 fps.
                                float fps = nFrame/nDiff*1000;
                                nFrame = 0;
                                nTime  = System.currentTimeMillis();
                                Log.i(TAG,"fps："+fps);
                            }
                        }
                    }
                    mbThreadRunning = false;
                }
            });
            mThread.start();
        }
        return START_ENCODER_SUCCESS;
    }

    /**
     * Writes the four characters as single bytes at the start of Head; returns false and leaves
     * Head unchanged when it is shorter than four bytes.
     */
    private boolean fillHead(byte[] Head,char H0,char H1,char H2,char H3){
        boolean bRel = false;
        if(Head.length >= 4) {
            Head[0] = (byte) H0;
            Head[1] = (byte) H1;
            Head[2] = (byte) H2;
            Head[3] = (byte) H3;
            bRel = true;
        }
        return bRel;
    }
    /**
     * Builds a packet of the four header bytes followed by the encoded bytes from offset to
     * offset+size; a 5000-byte frame becomes a 5004-byte packet. The packet is sent only when the
     * data channel exists.
     */
    private void encodeToVideoTrack(int index) {
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        if (encodedData == null) {
            return;
        }
        encodedData.position(mBufferInfo.offset);
        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
        try {
            byteBuffer = new byte[encodedData.remaining() + 4];
            fillHead(byteBuffer, 'H', '2', '6', '4');
            encodedData.get(byteBuffer, 4, byteBuffer.length - 4);

            if(mRefService != null && mRefService.mEboxJNIBinder != null && mRefService.mEboxJNIBinder.mDataModuleManagement != null) {
                mRefService.mEboxJNIBinder.mDataModuleManagement.sendData(byteBuffer);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Appends buffer to a fixed file under external storage, creating the directory first; it
     * writes only when storage is mounted and the file is writable, and closes the stream after
     * each call.
     */
    private void writeToFile(byte[] buffer) {
        String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/TestMediaCode/video/";
        File filep = new File(FILEPATH);
        if (!filep.exists()) {
            filep.mkdirs();
        }
        File file = new File(FILEPATH, "samsung-test.mp4");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                file.createNewFile();
                if (file.canWrite()) {
                    FileOutputStream fos = new FileOutputStream(file, true);
                    fos.write(buffer);
                    fos.flush();
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.w("<<Annotation>>", "FileNotFoundException");
            } catch (IOException e) {
                e.printStackTrace();
                Log.w("<<Annotation>>", "IOException");
            }
        }
    }

    /**
     * Starting puts the service in the foreground with a notification that opens MainActivity;
     * stopping leaves the foreground and removes that notification.
     */
    private void setupForeground(boolean bStart) {
        if(bStart) {
            Intent notificationIntent = new Intent(mRefService, MainActivity.class);
            int requestCode = 0;
            PendingIntent pendingIntent = PendingIntent.getActivity(mRefService,
                    requestCode, notificationIntent, 0);
            Notification.Builder notificationBuilder = new Notification.Builder(mRefService);
            notificationBuilder.setSmallIcon(R.drawable.video_normal);
            notificationBuilder.setContentTitle(mRefService.getText(R.string.app_name));
            notificationBuilder.setContentText(mRefService.getText(R.string.screenCapturing));
            notificationBuilder.setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.getNotification();
            mRefService.startForeground(ID_NOTIFICATION_FOREGROUND, notification);
        }else{
            mRefService.stopForeground(true);
        }
    }

    /**
     * 初始化编码器
     * @return 是否成功
     */
    private boolean initEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mCurWidth, mCurHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4194304);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        try {
            this.mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            this.mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mSurfaceEncode = this.mEncoder.createInputSurface();
            this.mEncoder.start();
            LogUtils.d("ll1 start");
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public VirtualDisplay getmVirtualDisplay(){
        return mVirtualDisplay;
    }

    public void resizeVirtualDisplay(int width, int height) {
        // Requires a virtual display to exist; it keeps the density read in the constructor.
        mVirtualDisplay.resize(width, height, mScreenDensity);
    }

    private void resetOutputFormat() {
        // Called when the encoder reports a new output format; the format is queried but nothing
        // is stored, so packets keep the same layout.
        mEncoder.getOutputFormat();
    }
}

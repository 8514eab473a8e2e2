/*
 * Bridges a native annotation library and Java: static native methods carry commands down, and
 * public instance methods accept frames, packets, parameters and requests and republish them
 * through SignalSlot signals or Android Handlers. Frames are sorted by a numeric type into a data
 * signal and a command signal. A parameter event stores the local interface value that
 * getLocalInterface later returns. Timers are kept in a map keyed by timer ID, and each tick moves
 * from the Timer thread onto a Handler's thread before the native feedback call. Posted messages
 * take the same route through a second Handler.
 */
package belrenor.nt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.libj.SignalSlot;

public class AnnotationJNIBinder {

    /**
     * Set from the first four little-endian bytes of a parameter event in JNICTJNativeNotify and
     * read back by getLocalInterface; it stays 0 until such an event arrives.
     */
    public int mdwLocalInterface = 0;
    private boolean mbResetFinishNo = false;
    private HashMap<Integer, MainTimerTask> mMainTimerMap = new HashMap<>();
    private int mWbState = -1;
    private final NetworkService mService;

    static {
        //加载标注dll
        System.loadLibrary("Annotation");
    }
    /**
     * Positions must match the numbers passed as nEvent: NEV_ANNOTATION_FLUSH_DRAW is 0,
     * NEV_FUNCTION_SET_ANNOTATION_PARAMS is 1 and NEV_ANNOTATION_CMD is 2, so reordering changes
     * which event is handled.
     */
    private enum NATIVE_EVENT {
        NEV_ANNOTATION_FLUSH_DRAW,
        NEV_FUNCTION_SET_ANNOTATION_PARAMS,
        NEV_ANNOTATION_CMD
    }

    public SignalSlot.Signal sigAddselfPacket = new SignalSlot.Signal(
    		Protocol.ELCSB_PACKET.class);
    
    public SignalSlot.Signal sigRecvData = new SignalSlot.Signal(
            FRAME_DATA.class);
    public SignalSlot.Signal sigRecvCMD = new SignalSlot.Signal(
            FRAME_DATA.class);
    public SignalSlot.Signal sigNetParam = new SignalSlot.Signal(int.class);
    public SignalSlot.Signal sigAnnoTouch2Show = new SignalSlot.Signal(
            MotionEvent.class);

    private Timer mMainTimer = new Timer();
    /**
     * Handler() with no Looper binds to the Looper of the thread that constructs this object, so
     * timer feedback runs there and not on the Timer thread; on a thread without a Looper the
     * constructor throws.
     */
    private Handler mMainTimerHandler = new Handler();
    /**
     * A single shared instance is overwritten by every JNICTJPutFrame call, so a listener that
     * keeps the reference sees later frames' values.
     */
    private FRAME_DATA mFrameData = new FRAME_DATA();

    /**
     * Returning true marks the message handled, and JNIJTCPostMessageFeedback then runs on this
     * Handler's thread in the order the messages were sent.
     */
    private Handler mPostMsgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            JNIJTCPostMessageFeedback(msg.what, msg.arg1, msg.arg2);
            return true;
        }
    });
    private Thread mReceiveThread;

    public AnnotationJNIBinder(NetworkService service) {
        mService = service;
    }


    public static native int JNIJTCStartAnnotation(int iport[], int istudentCount);
    public static native void JNIJTCSendReliableCommand(byte[] pData, int cbFrame,int timeoutseconds, boolean bRetry);
    public static native void JNIJTCStopAnnotation();
    public static native void JNIJTCAddMember(int member);
    public static native void JNIJTCRemoveMember(int member);
    public static native void JNIJTCSetStuDetail(int member, boolean bDetail);
    public static native void JNIJTCStartDemo(int member);
    public static native void JNIJTCStopDemo(int member);
    public static native void JNIJTCStartComment(int member);
    public static native void JNIJTCStopComment(int member);
    public static native void JNIJTCStartCodraw(int member[], int studentCount);
    public static native void JNIJTCStopCodraw();
    public static native void JNIJTCSetStusCodraw(int member[], int studentCount,boolean bCodraw);
    public static native void JNIJTCStartFreeDraw();
    public static native void JNIJTCStopFreeDraw();
    public static native void JNIJTCSetStusChecked(int checkMember[],int studentCount, boolean bSelectByMouse);
    public static native void JNIJTCResetStuPacketHanlder(int IP);
    public static native void JNIJTCResetPacketNo();
    public static native void JNIJTCMemberConnected(int s, boolean connected);
    
    public static native int JNIJTCUncompress(byte[] pSrc, byte[] pDst);
    public static native int JNIJTCCompress(byte[] pSrc, byte[] pDst, int validLen);
    public static native void JNIJTCSendAnnotationData(byte[] pSrc, int len);
    public static native void JNIJTCMainTimeFeedback(int nTimerID);

    public static native int JNIJTCGetState();
    
    private static native void JNIJTCPostMessageFeedback(int uMsg, int wParam, int lParam);
    
    public void JNICTJPostMessage(int uMsg, int wParam, int lParam) {
        // This queues the call instead of making it: the three ints travel as what, arg1 and arg2
        // and reach JNIJTCPostMessageFeedback later.
        Message msg = Message.obtain(mPostMsgHandler, uMsg, wParam, lParam);
        mPostMsgHandler.sendMessage(msg);
    }
    
    public void JNICTJAddSelfPacket(byte[] pData, int cbFrame) {
    	// wrap shares pData without copying, and the packet is read from position 0 in
    	// little-endian order.
    	ByteBuffer mtpPkt = ByteBuffer.wrap(pData);
    	mtpPkt.order(ByteOrder.LITTLE_ENDIAN);
    	Protocol.ELCSB_PACKET pktPacket = new Protocol.ELCSB_PACKET();
    	pktPacket.read(mtpPkt);
    	sigAddselfPacket.emit(pktPacket);
    }
    
    public static final class FRAME_DATA {
        public int cbFrame;
        public byte[] pData;
        public int dwIpAddress;
    }

    private enum ANNOTATION_DATA_TYPE {
        ATDT_DATA,
        ATDT_CMD
    }

    public void JNICTJPutFrame(int nDataType, byte[] pData, int cbFrame, int dwIpAddress) {
        mFrameData.pData = pData;
        mFrameData.cbFrame = cbFrame;
        mFrameData.dwIpAddress = dwIpAddress;
        // Matched by enum position: 0 goes to sigRecvData, 1 goes to sigRecvCMD, and any other
        // value only updates mFrameData.
        if (nDataType == ANNOTATION_DATA_TYPE.ATDT_DATA.ordinal()) {
            Log.w("<<Annotation JNI>>", "  java  JNICTJPutFrame  emit");
            sigRecvData.emit(mFrameData);
        } else if (nDataType == ANNOTATION_DATA_TYPE.ATDT_CMD.ordinal()) {
            sigRecvCMD.emit(mFrameData);
        }
    }
    
    public void JNICTJNativeNotify(int nEvent, byte[] pData) {

        ByteBuffer buffer = ByteBuffer.wrap(pData);

        // An nEvent outside 0..2 throws ArrayIndexOutOfBoundsException, and only the parameter
        // event is acted on.
        NATIVE_EVENT eNativeEvent = NATIVE_EVENT.values()[nEvent];
        switch (eNativeEvent) {
            case NEV_FUNCTION_SET_ANNOTATION_PARAMS:
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Example: the bytes 01 00 00 00 give 1. A pData shorter than four bytes throws
                // BufferUnderflowException.
                mdwLocalInterface = buffer.getInt();

                sigNetParam.emit(mdwLocalInterface);
                break;

            default:
                break;
        }
    }

    public int getLocalInterface() {
        return mdwLocalInterface;
    }
    
    public boolean JNICTJCreateTimer(int nTimeID, int nElapse) {//根据nTimeID是否存在决定是否启动定时器
        boolean bRetCode = true;

        // A timer ID already in the map is refused with false and its running task is left alone,
        // so release the timer first to change its interval.
        if (mMainTimerMap.get(nTimeID) != null) {
            bRetCode = false;
        } else {
            MainTimerTask mtt = new MainTimerTask(nTimeID);
            mMainTimerMap.put(nTimeID, mtt);
            // The first tick comes after nElapse ms and later ticks follow every nElapse ms with
            // fixed delay, so for 100 that is about 100, 200 and 300 ms. A period of 0 or less
            // makes schedule throw IllegalArgumentException.
            mMainTimer.schedule(mtt, nElapse, nElapse);
        }

        return bRetCode;
    }
    
    public void JNICTJReleaseTimer(int nTimeID) {
        // Removing the entry first lets a later JNICTJCreateTimer with the same ID succeed, and
        // purge drops the cancelled task from the Timer queue. A tick already posted to the
        // Handler is not withdrawn.
        MainTimerTask mtt = mMainTimerMap.remove(nTimeID);
        if (mtt != null) {
            mtt.cancel();
            mMainTimer.purge();
        }
    }


    /**
     * Runs on the Timer thread and only posts, so the native feedback with m_nTimeID happens on
     * mMainTimerHandler's thread.
     */
    private final class MainTimerTask extends TimerTask {
        protected int m_nTimeID = 0;

        public MainTimerTask(int nTimeID) {
            m_nTimeID = nTimeID;
        }

        public void run() {
            mMainTimerHandler.post(new Runnable() {

		        public void run() {
		            JNIJTCMainTimeFeedback(m_nTimeID);
		        }
		    });
        }
    }


    private void resetShareboardParams() {
    }
}

/*
 * startDecodeVideo builds the chain on the caller's thread: an extractor on the first video track,
 * the encoder and its input surface, then a decoder that renders into that surface. It then hands
 * the chain to one worker thread running playLoop. From then on the worker owns the codecs: it
 * frees them through release, clears mbPlaying and only then posts the callback. mbPlaying is
 * volatile because stopDecodeVideo writes it on the caller's thread while the worker reads it on
 * every pass.
 */
package belrenor.ux.playvideo;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

import belrenor.nt.NetworkService;

/**
 * Plays a local video out to the box in place of the screen. The file's video track is decoded
 * straight into the input surface of an H.264 encoder, and every encoder output buffer goes to the
 * box the way ScreenCapture sends its frames: a four-byte "H264" tag and the payload, through
 * SenderDataModuleManagement.sendData. Frames are released at the pace of their timestamps, so the
 * box shows the video in real time.
 * <p>
 * The caller pauses screen capture first. When the file has played to its end, or cannot be
 * played, the PlayVideoCompleteCallback runs on the thread that built this object, after what that
 * thread already had queued (the posted capture pause). stopDecodeVideo ends playback without the
 * callback. The codecs are set up per file in startDecodeVideo.
 */
public class EncodeDecodeVideo {
    private static final String TAG = "EncodeDecodeVideo";
    /**
     * 10 ms, in microseconds: the longest each loop pass waits for encoder output.
     */
    private static final int TIMEOUT_US = 10000;

    public interface PlayVideoCompleteCallback {
        void onComplete();
    }

    private NetworkService mRefService;
    private PlayVideoCompleteCallback mCallback;
    /**
     * Handler() binds to the looper of the constructing thread, so the object must be built on a
     * thread that has one, and the callback runs there.
     */
    private Handler mHandler = new Handler();
    private MediaExtractor mExtractor;
    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private Surface mSurfaceEncode;
    private Thread mThread;
    private volatile boolean mbPlaying = false;
    /**
     * Both infos are reused on every pass and, once playback starts, are touched only by the
     * worker thread.
     */
    private final MediaCodec.BufferInfo mDecodeInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo mEncodeInfo = new MediaCodec.BufferInfo();

    /**
     * @param surface not used: the caller passes null, and the frames go to the box
     * @param service the service whose data module carries the frames
     */
    public EncodeDecodeVideo(Surface surface, NetworkService service) {
        mRefService = service;
    }

    public void setOnCompleteCallback(PlayVideoCompleteCallback callback) {
        mCallback = callback;
    }

    public boolean isPlaying() {
        return mbPlaying;
    }

    public void startDecodeVideo(String path) {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(path);
            MediaFormat inputFormat = null;
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                // Only the first video track is taken; audio and any later video tracks are
                // ignored.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    mExtractor.selectTrack(i);
                    inputFormat = format;
                    break;
                }
            }
            if (inputFormat == null) {
                // Thrown into the catch below, so a file without video ends like any other setup
                // failure: everything is released and the callback is still posted.
                throw new IllegalArgumentException("no video track in " + path);
            }
            // The same encoder settings as ScreenCapture, at the video's size made even.
            int width = (inputFormat.getInteger(MediaFormat.KEY_WIDTH) + 1) & ~1;
            int height = (inputFormat.getInteger(MediaFormat.KEY_HEIGHT) + 1) & ~1;
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4194304);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only after configure and before start, which
            // fixes this order.
            mSurfaceEncode = mEncoder.createInputSurface();
            mEncoder.start();

            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // Rendering into the encoder's surface keeps decoded frames out of app memory;
            // playLoop only decides when each frame is released.
            mDecoder.configure(inputFormat, mSurfaceEncode, null, 0);
            mDecoder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            release();
            postComplete();
            return;
        }

        // Set before the thread starts, so isPlaying is true as soon as this returns and the
        // loop's first check passes.
        mbPlaying = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bCompleted = playLoop();
                // The codecs are freed before mbPlaying clears, so once isPlaying reads false
                // nothing is still held. A stop leaves bCompleted false and posts nothing.
                release();
                mbPlaying = false;
                if (bCompleted) {
                    postComplete();
                }
            }
        });
        mThread.start();
    }

    /**
     * Ends playback and waits for the play thread, which frees the codecs. The callback is not
     * run.
     */
    public void stopDecodeVideo() {
        mbPlaying = false;
        if (mThread != null) {
            try {
                // The loop sees the cleared flag at the top of its next pass, which comes within
                // one encoder wait of about 10 ms plus the rest of the pass.
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    /**
     * Feeds the decoder, releases each decoded frame into the encoder surface once its time has
     * come, and sends what the encoder puts out. Returns true when the encoder has put out the end
     * of the stream, false when stopped before.
     */
    private boolean playLoop() {
        boolean bInputDone = false;
        boolean bDecodeDone = false;
        int pendingIndex = -1;
        long startUs = System.nanoTime() / 1000;
        while (mbPlaying) {
            if (!bInputDone) {
                // A zero timeout never blocks; when no input buffer is free, the extractor simply
                // waits for a later pass.
                int inIndex = mDecoder.dequeueInputBuffer(0);
                if (inIndex >= 0) {
                    ByteBuffer buffer = mDecoder.getInputBuffer(inIndex);
                    int size = mExtractor.readSampleData(buffer, 0);
                    // readSampleData returns a negative size past the last sample; an empty buffer
                    // with the end flag tells the decoder that no more input follows.
                    if (size < 0) {
                        mDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        bInputDone = true;
                    } else {
                        mDecoder.queueInputBuffer(inIndex, 0, size, mExtractor.getSampleTime(), 0);
                        mExtractor.advance();
                    }
                }
            }
            // At most one decoded frame is held at a time. Negative results (no frame yet, or a
            // format or buffer change notice) leave pendingIndex below 0, and the decoder is asked
            // again on the next pass.
            if (!bDecodeDone && pendingIndex < 0) {
                pendingIndex = mDecoder.dequeueOutputBuffer(mDecodeInfo, 0);
            }
            // A frame stamped 66,733 us is released once 66,733 us have passed since startUs;
            // until then it stays pending. Only buffers with data are rendered, so the empty
            // end-of-stream buffer adds no frame.
            if (pendingIndex >= 0 && System.nanoTime() / 1000 - startUs >= mDecodeInfo.presentationTimeUs) {
                mDecoder.releaseOutputBuffer(pendingIndex, mDecodeInfo.size != 0);
                if ((mDecodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // A surface-fed encoder is told about the end of input this way, and it later
                    // puts out its own end-of-stream buffer, which ends the loop.
                    mEncoder.signalEndOfInputStream();
                    bDecodeDone = true;
                }
                pendingIndex = -1;
            }
            // The wait here also paces the loop.
            int index = mEncoder.dequeueOutputBuffer(mEncodeInfo, TIMEOUT_US);
            if (index >= 0) {
                sendToBox(mEncoder.getOutputBuffer(index));
                mEncoder.releaseOutputBuffer(index, false);
                if ((mEncodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendToBox(ByteBuffer encodedData) {
        // Empty buffers, such as the final end-of-stream one, send nothing.
        if (encodedData == null || mEncodeInfo.size == 0) {
            return;
        }
        encodedData.position(mEncodeInfo.offset);
        encodedData.limit(mEncodeInfo.offset + mEncodeInfo.size);
        // The four tag bytes come first: a 1000-byte payload gives a 1004-byte array.
        byte[] byteBuffer = new byte[encodedData.remaining() + 4];
        byteBuffer[0] = 'H';
        byteBuffer[1] = '2';
        byteBuffer[2] = '6';
        byteBuffer[3] = '4';
        encodedData.get(byteBuffer, 4, byteBuffer.length - 4);
        // When the service or its modules are not ready, the frame is dropped and playback goes
        // on.
        if (mRefService != null && mRefService.mEboxJNIBinder != null && mRefService.mEboxJNIBinder.mDataModuleManagement != null) {
            mRefService.mEboxJNIBinder.mDataModuleManagement.sendData(byteBuffer);
        }
    }

    /**
     * Each object is checked for null, and every field is cleared at the end, so a second call
     * does nothing. release runs on the caller's thread after a setup failure and on the worker
     * otherwise.
     */
    private void release() {
        // stop() throws for a codec that a failed setup never started; it is released anyway.
        if (mDecoder != null) {
            try {
                mDecoder.stop();
            } catch (IllegalStateException ex) {
                Log.w(TAG, "decoder stop: " + ex);
            }
            mDecoder.release();
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException ex) {
                Log.w(TAG, "encoder stop: " + ex);
            }
            mEncoder.release();
        }
        if (mSurfaceEncode != null) {
            mSurfaceEncode.release();
        }
        if (mExtractor != null) {
            mExtractor.release();
        }
        mDecoder = null;
        mEncoder = null;
        mSurfaceEncode = null;
        mExtractor = null;
    }

    private void postComplete() {
        // mCallback is read when the posted task runs, so a callback set after the post is still
        // the one used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }
        });
    }
}

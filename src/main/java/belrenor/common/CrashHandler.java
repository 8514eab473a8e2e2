/*
 * Logs every uncaught exception, then passes it on to the handler that was the default when init
 * ran, so the platform's usual crash handling still follows.
 */
package belrenor.common;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: writes the crash with its stack trace to the log, then
 * hands it to the handler that was the default before init, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * Created eagerly, so getInstance always returns this one object, which is what init compares
	 * the current default against.
	 */
	private static CrashHandler sInstance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	/**
	 * Installs this handler. A second call (a new Application in the same process) keeps the
	 * handler found the first time, so the crash is never handed back to this one.
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// When no default handler existed before init, the crash is only logged and nothing
		// further ends the process here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

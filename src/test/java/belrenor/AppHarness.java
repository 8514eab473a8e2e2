/*
 * launch first warms up native graphics on the main thread and then builds the harness. The
 * constructor starts the shared box and update objects once, sets the screen, creates and binds
 * NetworkService, then starts MainActivity. Callers then drive the app through run, waitFor, click
 * and the login helpers, which all advance one step at a time: a 20 ms sleep of wall time and 20
 * ms of idling on the paused main looper. view finds only what a user could see, and close ends
 * the app in a device's order.
 */
package belrenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import belrenor.castbox.controller.R;
import belrenor.common.Common;

import belrenor.nt.NetworkService;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.form.MainActivity;
import standin.box.BoxStandIn;
import standin.box.BoxState;
import standin.update.UpdateStandIn;

/**
 * The host's part of a start: runs the app in Robolectric the way Android does (CastApplication,
 * NetworkService created and bound, MainActivity), with the cast box and update server stand-ins
 * on loopback and the app pointed at them.
 */
public final class AppHarness {

	/** One box for the whole JVM: the native stand-ins, like the app's statics, outlive a test. */
	public static BoxStandIn box;
	/** The app-update server stand-in, for the update check the login screen makes at each start. */
	public static UpdateStandIn update;

	/**
	 * The controllers are kept so that close can drive the activity and then the service through
	 * their end states.
	 */
	public final ServiceController<NetworkService> serviceController;
	public final ActivityController<MainActivity> activityController;
	public final NetworkService service;
	public final MainActivity activity;

	private AppHarness(boolean tablet) throws IOException {
		// Later harnesses find these fields already set and reuse them; close leaves them running.
		if (box == null) {
			box = BoxStandIn.start();
		}
		if (update == null) {
			update = UpdateStandIn.start();
		}
		if (tablet) {
			// Qualifiers must be set before the activity is built, so that its resources are
			// chosen for a large landscape screen.
			RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land");
		}
		// A device's shared storage is mounted; Robolectric's starts unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		serviceController = Robolectric.buildService(NetworkService.class).create();
		service = serviceController.get();
		IBinder binder = service.onBind(new Intent(app, NetworkService.class));
		// Because the binder is registered before the activity is set up, the app's bindService
		// call connects to this same service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), binder);
		activityController = Robolectric.buildActivity(MainActivity.class).setup();
		activity = activityController.get();
		// MainActivity builds its UI and binds the service 500 ms after onCreate.
		run(600);
	}

	public static AppHarness launch(boolean tablet) throws IOException {
		// Robolectric's native graphics look up their java.nio classes once, on the first thread that
		// needs them, and abort the JVM if that lookup fails (as it can on a worker thread that has
		// an exception pending). The main thread does it first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		return new AppHarness(tablet);
	}

	/** Lets real time pass for the natives' threads, and as much looper time for the app's timers, while the main looper runs. */
	public void run(long ms) {
		// Both clocks must pass: wall time for the natives' threads and looper time for posted
		// messages. A zero or negative ms still runs one step, since the loop tests only after
		// stepping.
		long end = System.currentTimeMillis() + ms;
		long looperEnd = SystemClock.uptimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < looperEnd);
	}

	/** Runs until the condition holds; false when it doesn't within the time. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked before each step, so one that already holds returns at once
		// without running the app.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Runs until the box's state meets the condition (read under its lock); false when it doesn't within 5 s. */
	public boolean waitBox(Predicate<BoxState> condition) {
		return waitFor(() -> boxSays(condition), 5000);
	}

	/** The box's state meets the condition now (read under its lock). */
	public static boolean boxSays(Predicate<BoxState> condition) {
		BoxState s = box.state();
		// The whole predicate runs inside the lock, so a check of several fields reads them
		// together rather than one at a time.
		synchronized (s) {
			return condition.test(s);
		}
	}

	/** The text of the shown TextView with this id, or null when none is shown. */
	public String text(int id) {
		TextView v = view(id);
		return v == null ? null : v.getText().toString();
	}

	/** True when the shown checkable view with this id (a switch, a radio button) is checked. */
	public boolean checked(int id) {
		// Throws ClassCastException when the view is not Checkable, and NullPointerException when
		// none is found.
		return ((Checkable) view(id)).isChecked();
	}

	private void step() {
		try {
			// The real sleep lets the natives' threads work; the looper then catches up by the
			// same 20 ms, and the video surface is checked after each pass.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		videoSurface();
	}

	/**
	 * Android's part for the video's TextureView, which Robolectric draws without hardware: a new
	 * SurfaceTexture each time the view is laid out in a window, and the listener told it is available.
	 * Leaving the window already releases it and calls onSurfaceTextureDestroyed.
	 */
	private void videoSurface() {
		TextureView v = service.mEboxJNIBinder == null ? null : service.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView;
		// A view that is attached, laid out and has no texture yet gets one. Once it has one,
		// isAvailable keeps this from running again until the view is attached again.
		if (v != null && v.isAttachedToWindow() && !v.isAvailable() && v.getWidth() > 0 && v.getHeight() > 0) {
			v.setSurfaceTexture(new SurfaceTexture(false));
			v.getSurfaceTextureListener().onSurfaceTextureAvailable(v.getSurfaceTexture(), v.getWidth(), v.getHeight());
		}
	}

	/**
	 * The view with this id that is shown: in the latest popup window, the dialogs (latest first) or the
	 * activity (hidden fragments keep their views, so the first match may not be the one shown).
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<View> roots = new ArrayList<>();
		// A null stands for "no shown popup" and is skipped below. The order of the roots is the
		// search order: latest popup first, the activity last.
		roots.add(pop != null && pop.isShowing() ? pop.getContentView() : null);
		// The dialogs that show, the latest first (one may stand over another).
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Each dialog is checked for isShowing, and a dismissed one adds a null that is
			// skipped.
			roots.add(dialogs.get(i).isShowing() ? dialogs.get(i).getWindow().getDecorView() : null);
		}
		roots.add(activity.getWindow().getDecorView());
		for (View root : roots) {
			View v = root == null ? null : shown(root, id);
			if (v != null) {
				return (T) v;
			}
		}
		// When no visible match exists anywhere, the activity's first match is returned as it is;
		// it may be hidden, or null.
		return (T) activity.findViewById(id);
	}

	private static View shown(View v, int id) {
		// A subtree is skipped whole when its root is not VISIBLE, so a visible child of a gone
		// parent is not found; otherwise the search is depth first, in child order.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = shown(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Wall time of this harness's last tap, used to space the next one.
	 */
	private long mLastClick;

	/**
	 * Taps the view with this id, then lets the app run briefly. Like a user, it leaves the app's
	 * double-tap guard (OnMultiClickListener, 500 ms) time between taps.
	 */
	public void click(int id) {
		View v = view(id);
		if (v == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		// Waits until 520 ms after the later of this harness's last tap and the app's own last
		// accepted click. A tap 100 ms ago gives run(420); a gap that has already passed gives a
		// negative time, which still runs one step.
		run(Math.max(mLastClick, OnMultiClickListener.lastClickTime) + 520 - System.currentTimeMillis());
		v.performClick();
		mLastClick = System.currentTimeMillis();
		run(100);
	}

	public Fragment fragment(String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** True once the fragment with this tag is added and not hidden. */
	public boolean showing(String tag) {
		Fragment f = fragment(tag);
		return f != null && f.isAdded() && !f.isHidden();
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	public String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_message_toast);
		// Falls back to the toast's plain text when the toast has no view or no message field.
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the login screen lists the box, then opens the box's connection choice. */
	public void chooseBox() {
		if (Common.s_isTable) {
			// Found again after a logout, the box's page is rebuilt: tap the page that stays.
			for (int i = 0; i < 2; i++) {
				if (!waitFor(() -> view(R.id.content_layout) != null, 20000)) {
					throw new AssertionError("the box is not listed");
				}
				run(600);
			}
			click(R.id.content_layout);
		} else {
			if (!waitFor(() -> {
				ListView shown = view(R.id.listViewClassroom);
				return shown != null && shown.getAdapter() != null && shown.getAdapter().getCount() > 0;
			}, 20000)) {
				throw new AssertionError("the box is not listed");
			}
			run(600);
			ListView list = view(R.id.listViewClassroom);
			// A new row view for position 0 is built from the adapter and passed with the click,
			// so the first listed box is chosen.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			run(100);
		}
	}

	/** Chooses control (or sender only) in the box's connection choice. */
	public void connectAs(boolean controller) {
		if (Common.s_isTable) {
			click(controller ? R.id.controlCast : R.id.onlyCast);
		} else {
			click(controller ? R.id.button_disconnect : R.id.button_disconnect_and_standby);
		}
	}

	/** True while the PIN pad is shown. */
	public boolean pinPadShowing() {
		return view(Common.s_isTable ? R.id.number_grid : R.id.num0) != null;
	}

	/** Types the PIN on the pad, which submits itself on the last digit (the tablet's on confirm). */
	public void typePin(String pin) {
		if (!waitFor(this::pinPadShowing, 10000)) {
			throw new AssertionError("no PIN pad");
		}
		if (Common.s_isTable) {
			GridView grid = view(R.id.number_grid);
			for (char c : pin.toCharArray()) {
				// The tablet grid puts 1 to 9 at positions 0 to 8 and 0 at position 10: '3' gives
				// 2, and '0' gives 10.
				int position = c == '0' ? 10 : c - '1';
				View cell = grid.getAdapter().getView(position, null, grid);
				cell.findViewById(R.id.tv).performClick();
			}
			run(100);
		} else {
			int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7,
					R.id.num8, R.id.num9};
			for (char c : pin.toCharArray()) {
				// The PIN must be digits only; any other character gives an index outside the ten
				// keys.
				view(keys[c - '0']).performClick();
			}
			run(100);
		}
	}

	/** The controller login's path: the box's row, control, its PIN, and the controller screen. */
	public void loginAsController() {
		chooseBox();
		connectAs(true);
		typePin(box.pin());
		// Fails when the controller fragment is not shown within 10 s; the 500 ms afterwards gives
		// the screen time to run what it posted.
		if (!waitFor(() -> showing("ControlerFragment"), 10000)) {
			throw new AssertionError("the controller screen did not open");
		}
		run(500);
	}

	/** From the controller screen: more, then settings (phone: the menu page; tablet: the settings pane). */
	public void openSettings() {
		click(R.id.imageView_more);
		click(R.id.linearLayout_setting);
		if (!waitFor(() -> showing("Setting"), 5000)) {
			throw new AssertionError("the settings did not open");
		}
		run(300);
	}

	/** Saves a picture of the activity's window as PNG. */
	public File screenshot(String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a zero size, so a window that has not been laid out still
		// yields a 1 by 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws when no
		// target directory exists there.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Ends the app as Android would: the activity, then the service it bound. */
	public void close() {
		activityController.pause().stop().destroy();
		// What the screens post as they go runs before the service ends, as on a device.
		run(100);
		serviceController.destroy();
		run(100);
		// The main looper runs on: nothing the service posted (its network status waits 1 s) may run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}

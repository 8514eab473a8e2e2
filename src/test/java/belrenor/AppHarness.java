package belrenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import belrenor.nt.NetworkService;
import belrenor.ux.form.MainActivity;
import standin.box.BoxStandIn;

/**
 * The host's part of a start: runs the app in Robolectric the way Android does (CastApplication,
 * NetworkService created and bound, MainActivity), with the cast box stand-in on loopback and the
 * native stand-ins pointed at it.
 */
public final class AppHarness {

	/** One box for the whole JVM: the native stand-ins, like the app's statics, outlive a test. */
	public static BoxStandIn box;

	public final ServiceController<NetworkService> serviceController;
	public final ActivityController<MainActivity> activityController;
	public final NetworkService service;
	public final MainActivity activity;

	private AppHarness(boolean tablet) throws IOException {
		if (box == null) {
			box = BoxStandIn.start();
			System.setProperty(BoxStandIn.SETTING, box.address());
		}
		if (tablet) {
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp-sw800dp-xlarge-land");
		}
		Application app = RuntimeEnvironment.getApplication();
		serviceController = Robolectric.buildService(NetworkService.class).create();
		service = serviceController.get();
		IBinder binder = service.onBind(new Intent(app, NetworkService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), binder);
		activityController = Robolectric.buildActivity(MainActivity.class).setup();
		activity = activityController.get();
		// MainActivity builds its UI and binds the service 500 ms after onCreate.
		run(600);
	}

	public static AppHarness launch(boolean tablet) throws IOException {
		return new AppHarness(tablet);
	}

	/** Lets real time pass for the app's timers and the natives' threads while the main looper runs. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds; false when it doesn't within the time. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	private void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Saves a picture of the activity's window as PNG. */
	public File screenshot(String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Ends the app as Android would: the activity, then the service it bound. */
	public void close() {
		activityController.pause().stop().destroy();
		serviceController.destroy();
		run(100);
	}
}

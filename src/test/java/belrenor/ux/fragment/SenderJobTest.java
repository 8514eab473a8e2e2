/*
 * Covers the sender role: logging in behind the system's screen-capture consent, casting frames to
 * the box, pausing and stopping, and moving from sender to controller. Before each test an H.264
 * encoder is registered whose output is START_CODE followed by its input, so a picture pushed into
 * the app's encoder reaches the box as a known byte array. grantCapture answers the consent screen
 * with an Intent from projectionGrant. That Intent's proxy IMediaProjection keeps the callback the
 * app registers, so a test can stop the projection as the system would. Capture is detected by the
 * app's virtual display being present.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.view.Display;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.nt.module.SenderLoginModuleDefines;
import standin.box.BoxSender;

/** Log in as sender, cast the phone's screen, switch from sender to controller. */
@RunWith(RobolectricTestRunner.class)
public class SenderJobTest {

	/** What the encoder puts before each picture (an H.264 Annex B start code). */
	private static final byte[] START_CODE = { 0, 0, 0, 1 };

	private AppHarness app;
	/** The projection's callback, which the system calls when it stops the projection. */
	private IMediaProjectionCallback projectionCallback;

	/**
	 * Runs before each test, so the encoder is registered before the app creates one; its input
	 * and output buffers are 1024 bytes, which the short test pictures fit.
	 */
	@Before
	public void encoder() {
		// The H.264 encoder of the device: each picture comes out as one access unit.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
				(in, out) -> out.put(START_CODE).put(in)));
	}

	@After
	public void close() {
		app.close();
	}

	@Test
	public void senderLogsInAfterTheCaptureConsent() throws Exception {
		app = AppHarness.launch(false);
		loginAsSender();
		TextView name = app.view(R.id.textView_name);
		synchronized (AppHarness.box.state()) {
			// The name on the sender screen is the box's friendName, and the box has recorded at
			// least one sender.
			assertEquals(AppHarness.box.state().friendName, name.getText().toString());
			assertFalse(AppHarness.box.state().senders.isEmpty());
		}
		// Login alone must leave the app capturing.
		assertTrue(app.waitFor(this::capturing, 5000));
	}

	@Test
	public void refusedConsentConnectsNothing() throws Exception {
		app = AppHarness.launch(false);
		app.chooseBox();
		// The box's request count before connecting; only requests after it count below.
		int since = AppHarness.box.requestCount();
		app.connectAs(false);
		ShadowActivity.IntentForResult consent = shadowOf(app.activity).getNextStartedActivityForResult();
		// The user declines consent: RESULT_CANCELED with no data.
		shadowOf(app.activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
		// null means no sender login request reached the box within 2 s.
		assertNull(AppHarness.box.awaitRequest(SenderLoginModuleDefines.TYPE_SENDER_LOGIN_REQUEST, since, 2000));
		assertTrue(app.showing("LoginFragment"));
	}

	@Test
	public void senderCastsPausesResumesAndStops() throws Exception {
		app = AppHarness.launch(false);
		loginAsSender();
		assertTrue(app.waitFor(this::capturing, 5000));
		assertFrameReachesTheBox("screen 1");

		// The box tells the sender to pause, and the app must remove its virtual display.
		BoxSender.control(AppHarness.box, SenderLoginModuleDefines.CONTROL_CODE_PAUSE);
		assertTrue(app.waitFor(() -> !capturing(), 5000));
		BoxSender.control(AppHarness.box, SenderLoginModuleDefines.CONTROL_CODE_PLAY);
		assertTrue(app.waitFor(this::capturing, 5000));
		// assertFrameReachesTheBox reads the service's encoder afresh, so this frame goes through
		// whatever encoder the app holds after resuming.
		assertFrameReachesTheBox("screen 2");

		// The sender's own stop button.
		app.click(R.id.iv_sender);
		assertTrue(app.waitBox(s -> s.senderStopped));
		assertFalse(capturing());
		// The label goes back to the local-screen text.
		assertEquals(app.activity.getString(R.string.sender_local_screen),
				((TextView) app.view(R.id.tv_sender)).getText().toString());
	}

	@Test
	public void systemStopOfTheProjectionEndsTheCast() throws Exception {
		app = AppHarness.launch(false);
		loginAsSender();
		assertFrameReachesTheBox("screen");
		// The user stops the cast from the system's own control (its notification).
		projectionCallback.onStop();
		assertTrue(app.waitBox(s -> s.senderStopped));
		assertFalse(capturing());
		// The app reports the disconnection in a toast.
		assertEquals(app.activity.getString(R.string.disconnect_screencast_sender), app.toast());
		assertEquals(app.activity.getString(R.string.sender_local_screen),
				((TextView) app.view(R.id.tv_sender)).getText().toString());
	}

	@Test
	public void controllerCastsFromItsCastButton() throws Exception {
		app = AppHarness.launch(true);
		app.loginAsController();
		// On the controller screen the cast button asks for consent with request code 1, against 2
		// on the sender login path.
		app.click(R.id.mapping_button);
		grantCapture(1);
		assertTrue(app.waitFor(this::capturing, 5000));
		// While casting, the button's label is stop; after stopping, it is cast.
		assertEquals(app.activity.getString(R.string.stop), ((TextView) app.view(R.id.mapping_button_text)).getText());
		assertFrameReachesTheBox("controller's screen");

		app.click(R.id.mapping_button);
		assertTrue(app.waitBox(s -> s.senderStopped));
		assertFalse(capturing());
		assertEquals(app.activity.getString(R.string.cast), ((TextView) app.view(R.id.mapping_button_text)).getText());
	}

	@Test
	public void senderSwitchesToControllerWithoutNewLogin() throws Exception {
		app = AppHarness.launch(true);
		loginAsSender();
		int since = AppHarness.box.requestCount();
		// Switches to the controller screen with no new login.
		app.click(R.id.tv_controller);
		assertTrue(app.waitFor(() -> app.showing("ControlerFragment") && !app.showing("mSenderControlerFragment"), 10000));
		// The box now has a controller, and it is one of its senders.
		assertTrue(AppHarness.boxSays(s -> s.controller != null && s.senders.contains(s.controller)));
		// No "Login" request reached the box since the switch began; the wait is only 100 ms
		// because the screen change was already awaited above.
		assertNull(AppHarness.box.awaitRequest("Login", since, 100));
		// Casting goes on after the switch.
		assertFrameReachesTheBox("still cast");
	}

	/** The sender login's path: the box's row, sender only, the system's capture consent, the box's PIN, the sender screen. */
	private void loginAsSender() {
		app.chooseBox();
		app.connectAs(false);
		// The consent comes before the PIN, with request code 2.
		grantCapture(2);
		app.typePin(AppHarness.box.pin());
		assertTrue(app.waitFor(() -> app.showing("mSenderControlerFragment"), 10000));
		// Runs the app 300 ms more after the sender screen shows.
		app.run(300);
	}

	/** The user allows the capture in the system's consent screen the app started with this request code. */
	private void grantCapture(int requestCode) {
		ShadowActivity.IntentForResult consent = shadowOf(app.activity).getNextStartedActivityForResult();
		// A consent started from another path with another code fails here.
		assertEquals(requestCode, consent.requestCode);
		// Delivers RESULT_OK with the granted projection as the result's data.
		shadowOf(app.activity).receiveResult(consent.intent, Activity.RESULT_OK, projectionGrant());
		// Lets the app act on the result for 200 ms.
		app.run(200);
	}

	/**
	 * The consent screen's result as the system gives it: the token of a granted projection
	 * (MediaProjectionManager.EXTRA_MEDIA_PROJECTION), which the system service answers.
	 */
	private Intent projectionGrant() {
		// The Binder the grant carries; the app finds the projection behind it.
		Binder token = new Binder();
		IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
				new Class<?>[] { IMediaProjection.class }, (p, m, args) -> {
					// Answers by method name: asBinder gives the token back, equals holds only for
					// the same proxy, start stores the app's callback, and
					// applyVirtualDisplayFlags returns the flags unchanged.
					switch (m.getName()) {
						case "asBinder":
							return token;
						case "equals":
							return p == args[0];
						case "start":
							projectionCallback = (IMediaProjectionCallback) args[0];
							return null;
						case "applyVirtualDisplayFlags":
							return args[0];
						default:
							// Any other method gets true, 0 or null by its return type; null
							// covers void methods and methods that return an object.
							return m.getReturnType() == boolean.class ? Boolean.TRUE
									: m.getReturnType() == int.class ? (Object) 0 : null;
					}
				});
		// attachInterface makes queryLocalInterface on the token return the proxy, so the app's
		// lookup in the same process gets the proxy.
		token.attachInterface(projection, "android.media.projection.IMediaProjection");
		Bundle extras = new Bundle();
		// The key is the string value of MediaProjectionManager.EXTRA_MEDIA_PROJECTION.
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
		return new Intent().putExtras(extras);
	}

	/** True while the app mirrors the screen: its virtual display exists. */
	private boolean capturing() {
		for (Display d : app.activity.getSystemService(DisplayManager.class).getDisplays()) {
			// The app's virtual display is recognised by its name "ScreenSharingDemo".
			if ("ScreenSharingDemo".equals(d.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The screen shows this picture: on a device the virtual display draws it into the encoder's input
	 * surface. Robolectric has no compositor and MediaCodec.createInputSurface gives no surface, so here
	 * the picture is queued into the running encoder's input. The box must then get it as the app's frame.
	 */
	private void assertFrameReachesTheBox(String screen) {
		byte[] picture = screen.getBytes(StandardCharsets.UTF_8);
		int before = boxCount();
		// The encoder is reached by reflection: the service's field mSC, then that object's field
		// mEncoder.
		MediaCodec encoder = ReflectionHelpers.getField(ReflectionHelpers.getField(app.service, "mSC"), "mEncoder");
		// Waits up to one second (1000000 µs) for a free input buffer.
		int i = encoder.dequeueInputBuffer(1000000);
		encoder.getInputBuffer(i).put(picture);
		// Queued with presentation time 0 and no flags.
		encoder.queueInputBuffer(i, 0, picture.length, 0, 0);
		// The expected access unit is START_CODE then the picture; for example "screen 1", 8 UTF-8
		// bytes, gives 12 bytes starting 0, 0, 0, 1.
		byte[] unit = Arrays.copyOf(START_CODE, START_CODE.length + picture.length);
		System.arraycopy(picture, 0, unit, START_CODE.length, picture.length);
		// Waits until the box counts a frame beyond the count taken before queueing.
		assertTrue(app.waitFor(() -> boxCount() > before, 5000));
		synchronized (AppHarness.box.state()) {
			// The box's last frame must be exactly that unit, and the cast must still be on.
			assertArrayEquals(unit, AppHarness.box.state().senderLastFrame);
			assertFalse(AppHarness.box.state().senderStopped);
		}
	}

	private static int boxCount() {
		// The box's frame count, read under its state's lock like every other read.
		synchronized (AppHarness.box.state()) {
			return AppHarness.box.state().senderFrames;
		}
	}

}

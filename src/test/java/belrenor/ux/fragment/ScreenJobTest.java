/*
 * Checks the controller's picture and sound controls against the box, once per layout. Fingers
 * turns view positions into MotionEvents sent to the app. Results on the box side are read back
 * through AppHarness.boxSays, through app.waitBox, or, for the double tap, through the request the
 * box received. The full-screen step changes the layout, so the last checks confirm that quitting
 * restores it.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.nt.module.RemoteModuleDefines;
import standin.box.BoxStandIn;
import standin.box.BoxState;

/** The box's picture and sound: volume, mute, double tap, full screen and pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		operateTheScreen(false);
	}

	@Test
	public void tablet() throws Exception {
		operateTheScreen(true);
	}

	private void operateTheScreen(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxStandIn box = AppHarness.box;
		BoxState s = box.state();
		synchronized (s) {
			// Known start: volume 30 and not muted, which the bar must show before it is moved.
			s.volume = 30;
			s.muted = false;
		}
		app.loginAsController();
		Fingers fingers = new Fingers(app);

		// The volume bar shows the box's volume; sliding it sets the box's.
		SeekBar bar = app.view(R.id.seekbar);
		assertTrue(app.waitFor(() -> bar.getProgress() == 30, 5000));
		float[] at80 = Fingers.at(bar, 0.3f, 0);
		// X of the point 80% along the bar's track, in its parent's coordinates: with left 100,
		// width 500 and 20 px padding each side it is 100 + 20 + 0.8 × 460 = 488.
		at80[0] = bar.getLeft() + bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		int[] loc = new int[2];
		bar.getLocationOnScreen(loc);
		// Adds the bar's screen offset minus its parent-relative left, turning the parent
		// coordinate into a screen coordinate.
		at80[0] += loc[0] - bar.getLeft();
		fingers.event(MotionEvent.ACTION_DOWN, 0, at80);
		// A press and a release at the same point 50 ms apart, with no move.
		fingers.event(MotionEvent.ACTION_UP, 50, at80);
		assertTrue(app.waitBox(b -> b.volume == 80));

		// Mute and unmute: the box follows, and so does the button.
		app.click(R.id.imageView_mute);
		// muteIcon reads the drawable id the app keeps in the button's tag.
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> b.muted) && muteIcon() == R.drawable.mute_stop_selector, 5000));
		app.click(R.id.imageView_mute);
		assertTrue(app.waitFor(() -> AppHarness.boxSays(b -> !b.muted) && muteIcon() == R.drawable.mute_normal_selector, 5000));

		// A double tap on the picture reaches the box where it was made.
		View picture = app.view(R.id.layoutSurfaceView);
		// The request count before the tap, so awaitRequest looks only at requests that come after
		// it.
		int n = box.requestCount();
		fingers.doubleTap(Fingers.at(picture, 0.25f, 0.25f));
		BoxStandIn.Received tap = box.awaitRequest(RemoteModuleDefines.METHOD_REMOTE_SCREEN_MOTION_EVENT, n, 5000);
		RemoteModuleDefines.tagRemoteScreenMotionEvent e = tap.body(RemoteModuleDefines.tagRemoteScreenMotionEvent.class);
		assertEquals(RemoteModuleDefines.REMOTE_SCREEN_MOTION_EVENT_TYPE_DOUBLE_TAP, e.Type);
		// The box gets positions on a 0 to 65535 scale: 0.75 × 65535 is about 49151, and 1000
		// either side is allowed.
		assertEquals(0.75 * 65535, e.X, 1000);
		assertEquals(0.75 * 65535, e.Y, 1000);

		// Full screen: the picture takes the screen, and a pinch zooms the box's picture in.
		app.click(R.id.imageView_full_screen);
		app.run(300);
		View show = app.view(R.id.frameLayout_show);
		// Full screen means the show frame is as wide as the window's decor view.
		assertEquals(app.activity.getWindow().getDecorView().getWidth(), show.getWidth());
		float[] c = Fingers.at(picture, 0, 0);
		fingers.event(MotionEvent.ACTION_DOWN, 0, c[0] - 50, c[1]);
		// The second finger goes down 100 px from the first, both on the picture's row through c.
		fingers.event(MotionEvent.ACTION_POINTER_DOWN, 20, c[0] - 50, c[1], c[0] + 50, c[1]);
		// The fingers spread outward to 80, 110, 140, 170 and 200 px from c, ending 400 px apart
		// against the 100 px they started at.
		for (int d = 80; d <= 200; d += 30) {
			fingers.event(MotionEvent.ACTION_MOVE, 20, c[0] - d, c[1], c[0] + d, c[1]);
		}
		fingers.event(MotionEvent.ACTION_POINTER_UP, 20, c[0] - 200, c[1], c[0] + 200, c[1]);
		fingers.event(MotionEvent.ACTION_UP, 20, c[0] - 200, c[1]);
		// With 1000000 as the whole picture (checked below), more than 1500000 means zoomed past
		// one and a half times.
		assertTrue(app.waitBox(b -> b.screenTransform.Scale > 1500000));

		// Out of full screen: the layout comes back and the box's picture is whole again.
		app.click(R.id.imageView_quit_full_screen);
		assertTrue(app.waitBox(b -> b.screenTransform.Scale == 1000000));
		app.run(300);
		assertTrue(app.view(R.id.imageView_full_screen).isShown());
		// Only on tablet must the frame be narrower than the window again; on phone the condition
		// is always true.
		assertTrue(show.getWidth() < app.activity.getWindow().getDecorView().getWidth() || !tablet);
	}

	private int muteIcon() {
		Object tag = app.view(R.id.imageView_mute).getTag();
		// 0 when the app set no tag, which matches no drawable id.
		return tag == null ? 0 : (Integer) tag;
	}
}

package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import standin.box.BoxState;

/** Picture in picture: choose its source, drag it to another place, and end it. */
@RunWith(RobolectricTestRunner.class)
public class PipJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		pictureInPicture(false);
	}

	@Test
	public void tablet() throws Exception {
		pictureInPicture(true);
	}

	private void pictureInPicture(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			s.pipList.clear();
		}
		app.loginAsController();

		// More, picture in picture, the HDMI source: the box shows it in its lower right corner, and so
		// does the overlay on the video.
		app.click(R.id.imageView_controller_more);
		app.click(R.id.linearLayout_PicInPic);
		GridView sources = app.view(R.id.gridView);
		assertTrue(app.waitFor(() -> sources.getChildCount() == 3, 5000));
		sources.performItemClick(sources.getChildAt(1), 1, 1);
		assertTrue(app.waitBox(b -> !b.pipList.isEmpty() && b.pipList.get(0).Id == 2));
		View overlay = app.view(R.id.touchLinearLayout);
		View show = app.view(R.id.frameLayout_show);
		assertTrue(app.waitFor(() -> overlay.isShown() && overlay.findViewById(R.id.pip_exit).isShown(), 5000));
		assertEquals(show.getWidth() * 2 / 3f, overlay.getTranslationX(), 3);
		assertEquals(show.getHeight() * 2 / 3f, overlay.getTranslationY(), 3);

		// Dragged up and left by its own size to the middle ninth, on the box too.
		Fingers fingers = new Fingers(app);
		float[] from = Fingers.at(overlay, -0.2f, 0.2f);
		float dx = overlay.getWidth(), dy = overlay.getHeight();
		fingers.event(MotionEvent.ACTION_DOWN, 0, from);
		for (int i = 1; i <= 4; i++) {
			fingers.event(MotionEvent.ACTION_MOVE, 30, from[0] - dx * i / 4, from[1] - dy * i / 4);
		}
		fingers.event(MotionEvent.ACTION_UP, 30, from[0] - dx, from[1] - dy);
		assertTrue(app.waitBox(b -> Math.abs(b.pipList.get(0).Left - 21845) < 700 && Math.abs(b.pipList.get(0).Top - 21845) < 700));
		assertEquals(show.getWidth() / 3f, overlay.getTranslationX(), 3);

		// A tap, then a press 400 ms later: the press is not taken as long before it has lasted 500 ms.
		float[] on = Fingers.at(overlay, -0.2f, 0.2f);
		fingers.tap(on);
		app.run(400);
		fingers.event(MotionEvent.ACTION_DOWN, 0, on);
		app.run(150);
		assertNull(app.view(R.id.gridView));
		fingers.event(MotionEvent.ACTION_UP, 150, on);

		// Its close button, and stop: the box ends it, and the overlay goes.
		assertTrue(app.waitFor(() -> overlay.findViewById(R.id.pip_exit).isShown(), 5000));
		app.click(R.id.pip_exit);
		app.click(R.id.textView_confirm);
		assertTrue(app.waitBox(b -> b.pipList.isEmpty()) && app.waitFor(() -> !overlay.isShown(), 5000));
	}
}

/*
 * Records a clip of the box's stream on phone and tablet layouts: holding the ring records,
 * releasing shows the preview, and delete removes the file and the preview. The box's count of
 * full-frame requests is read before login, so every later check compares against that number.
 * Clips are counted in the external video folder before and after, which works even when the
 * folder does not yet exist.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import standin.box.BoxState;

/** A short clip of the box's stream: hold to record, the preview, delete. */
@RunWith(RobolectricTestRunner.class)
public class ClipJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		recordPreviewDelete(false);
	}

	@Test
	public void tablet() throws Exception {
		recordPreviewDelete(true);
	}

	private void recordPreviewDelete(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		// Taken before login, so each later request is counted from here.
		int asked = fullFrames(s);
		app.loginAsController();
		// The video asks the box for a full frame once it has its surface.
		assertTrue(app.waitFor(() -> fullFrames(s) == asked + 1, 5000));
		File folder = new File(Environment.getExternalStorageDirectory(), "CastController/video");
		int clips = count(folder);

		// The clip control: the round menu's right quarter (phone) or the short video button (tablet).
		if (Common.s_isTable) {
			app.click(R.id.shortvideo_button);
		} else {
			new Fingers(app).tap(Fingers.at(app.view(R.id.round_menu_view), 0.35f, 0));
		}
		assertTrue(app.waitFor(() -> app.showing("ShortVideo"), 5000));

		// Held for over a second: the box is asked for a full frame, the tip counts, the clip is kept.
		Fingers fingers = new Fingers(app);
		float[] ring = Fingers.at(app.view(R.id.ringProgressBar_video), 0, 0);
		fingers.event(MotionEvent.ACTION_DOWN, 0, ring);
		// Pressing the ring makes the app ask the box for a second full frame.
		assertTrue(app.waitFor(() -> fullFrames(s) == asked + 2, 5000));
		TextView tip = app.view(R.id.textView_tip);
		// The tip counts seconds while the ring is held; 1 means at least a second has passed.
		assertTrue(app.waitFor(() -> tip.getText().toString().equals(app.activity.getString(R.string.x_seconds, 1)), 5000));
		// Lifts at 1200 ms of event time, over the second a kept clip needs.
		fingers.event(MotionEvent.ACTION_UP, 1200, ring);
		assertTrue(app.waitFor(() -> app.showing("VideoPreView"), 5000));
		assertEquals(clips + 1, count(folder));
		assertTrue(app.view(R.id.relativeLayout_result).isShown());
		// The seek bar is disabled while the preview is shown and enabled again once it goes.
		assertTrue(!app.view(R.id.seekbar).isEnabled());

		// Delete: the clip and the preview go, the record bar comes back.
		app.click(R.id.relativeLayout_delete);
		// Deleting removes the file and the preview page together.
		assertTrue(app.waitFor(() -> count(folder) == clips && app.fragment("VideoPreView") == null, 5000));
		assertEquals(app.activity.getString(R.string.delete_complete), app.toast());
		assertTrue(app.view(R.id.ringProgressBar_video).isShown());
		assertTrue(app.view(R.id.seekbar).isEnabled());
	}

	private static int count(File folder) {
		String[] names = folder.list();
		// File.list gives null when the folder does not exist, which counts as no clips.
		return names == null ? 0 : names.length;
	}

	private static int fullFrames(BoxState s) {
		// Reads under the state's lock, the same lock the box holds when it updates the count.
		synchronized (s) {
			return s.fullFrames;
		}
	}
}

/*
 * Drives the source panel against the box, once per layout. The box starts with one full-screen
 * window showing source 1. The test then shows the HDMI source, splits the screen into four
 * windows and drags the PC source onto the third window. Each step is checked by windows, which
 * compares the box's list of source ids per window in order, and by the panel's own state: the
 * selected cell, the selected layout button, the video's window count and the window number shown
 * on a cell.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.ux.AnimationHelper;
import belrenor.ux.DragAndDropView;
import standin.box.BoxState;

/** The source panel: show a source, a layout of four windows, and a source dragged onto a window of the video. */
@RunWith(RobolectricTestRunner.class)
public class SourceJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		switchSourcesAndLayout(false);
	}

	@Test
	public void tablet() throws Exception {
		switchSourcesAndLayout(true);
	}

	private void switchSourcesAndLayout(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			// Mode 1 with a single window of source 1 covering the box's whole 0 to 65535 range,
			// and no picture in picture.
			s.mode = 1;
			s.switchIdList = new ArrayList<>(Arrays.asList(1));
			s.switchRectList = new ArrayList<>(Arrays.asList(new Rect(0, 0, 65535, 65535)));
			s.pipList.clear();
		}
		app.loginAsController();
		Fingers fingers = new Fingers(app);

		// The source panel: the round menu's upper sector (phone) or the switch button (tablet).
		if (tablet) {
			app.click(R.id.switch_button);
		} else {
			app.run(600);
			fingers.tap(Fingers.at(app.view(R.id.round_menu_view), 0, -0.3f));
		}
		assertTrue(app.waitFor(() -> app.showing("SwitchMapping"), 5000));
		GridView grid = app.view(R.id.gridView_mapping);
		// The panel lists three sources.
		assertTrue(app.waitFor(() -> grid.getChildCount() == 3, 5000));

		// A tap on the HDMI source shows it on the box.
		fingers.tap(Fingers.at(grid.getChildAt(1), 0, 0));
		// The second cell is source 2: the box's one window now shows it, and that cell's
		// background is selected.
		assertTrue(app.waitFor(() -> windows(2)
				&& grid.getChildAt(1).findViewById(R.id.relativeLayout_mapping_bg).isSelected(), 5000));

		// Four windows: the box splits its screen, and the video shows four windows.
		app.click(R.id.imageView_mapping_four);
		DragAndDropView video = app.view(R.id.myDragAndDropView);
		// Splitting keeps source 2 in the first window and leaves the other three empty (0).
		assertTrue(app.waitFor(() -> windows(2, 0, 0, 0) && video.getImageList().size() == 4
				&& app.view(R.id.imageView_mapping_four).isSelected(), 5000));

		// The PC held and dragged onto the video's third window goes there.
		float[] from = Fingers.at(grid.getChildAt(0), 0, 0);
		float[] to = Fingers.at(video.getImageList().get(2), 0, 0);
		fingers.event(MotionEvent.ACTION_DOWN, 0, from);
		// A press held on the cell starts a drag; the moves below only count once
		// AnimationHelper.isDrag is set.
		assertTrue(app.waitFor(() -> AnimationHelper.isDrag, 5000));
		for (int i = 1; i <= 5; i++) {
			// Five moves, each a fifth further: move 1 sits at from + 0.2 × (to − from), and move
			// 5 at to.
			fingers.event(MotionEvent.ACTION_MOVE, 30, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
			app.run(30);
		}
		fingers.event(MotionEvent.ACTION_UP, 30, to);
		// The PC, source 1, now fills the third window, and its cell shows that window's number,
		// 3.
		assertTrue(app.waitFor(() -> windows(2, 0, 1, 0) && mark(grid.getChildAt(0)).equals("3"), 5000));
	}

	/** The window number a source's cell shows, or "" when it shows none. */
	private static String mark(View cell) {
		TextView mark = cell.findViewById(R.id.textView_superscript);
		// A hidden superscript counts as no mark.
		return mark.isShown() ? mark.getText().toString() : "";
	}

	/** The box shows these sources in its windows (0: an empty window). */
	private static boolean windows(Integer... ids) {
		// Order matters: windows(2, 0, 1, 0) means the first window shows 2 and the third shows 1.
		return AppHarness.boxSays(b -> b.switchIdList.equals(Arrays.asList(ids)));
	}
}

/*
 * Goes through the camera settings on phone and tablet layouts: list, add, delete and rename
 * cameras, then pan, zoom, save, move to and delete positions. The box's camera list is reset
 * first, and references to its Camera objects are kept so waitBox can check the box's side of
 * every action. Every tap goes through guard, because the app ignores taps that follow one another
 * too closely. On the tablet, pages with the same view ids are shown side by side, so in picks the
 * view from the right page.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.ux.OnMultiClickListener;
import standin.box.BoxCameras;
import standin.box.BoxState;

/** The box's IP cameras (list, add, rename, delete) and a camera's positions and pan-tilt-zoom. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		camerasAndPositions(false);
	}

	@Test
	public void tablet() throws Exception {
		camerasAndPositions(true);
	}

	private void camerasAndPositions(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		BoxCameras.Camera front, side, hall;
		// The box's state is locked while it is changed, so the box never sees a half-replaced
		// list.
		synchronized (s) {
			s.cameras.clear();
			s.cameras.addAll(BoxCameras.initial());
			front = s.cameras.get(0);
			side = s.cameras.get(1);
			hall = s.cameras.get(2);
		}
		app.loginAsController();
		app.openSettings();
		click(R.id.RelativeLayout_setting_item_camera);
		waitNames("Front camera", "Side camera");
		assertNotNull(((ImageView) row(0).findViewById(R.id.imageView_pic)).getDrawable());

		// Add: the cameras the box discovers, one of them with its credentials.
		click(tablet ? R.id.layout_func : R.id.imageView_func);
		waitNames("Hall camera", "Lab camera");
		GridView grid = app.view(R.id.gridView);
		// Position 0 of the discovered list is the Hall camera, the one given credentials below.
		grid.performItemClick(row(0), 0, 0);
		app.run(100);
		((TextView) app.view(R.id.editText1)).setText("admin");
		((TextView) app.view(R.id.editText2)).setText("hall-pass");
		click(R.id.textView_confirm);
		assertTrue(app.waitBox(x -> hall.stored && "hall-pass".equals(hall.boundPassword)));
		waitNames("Front camera", "Side camera", "Hall camera");

		// Delete.
		tap(row(1).findViewById(R.id.imageView_delete));
		click(R.id.textView_confirm);
		assertTrue(app.waitBox(x -> !side.stored));
		waitNames("Front camera", "Hall camera");

		// A camera's page: rename, then pan and zoom once its picture comes.
		tap(row(0));
		// The front camera starts with two positions, Desk and Board.
		assertTrue(app.waitFor(() -> "Positions (2)".equals(app.text(R.id.textView1)), 5000));
		click(tablet ? R.id.layout_func : R.id.imageView_func);
		((TextView) app.view(R.id.editText)).setText("Stage camera");
		click(R.id.textView_confirm);
		assertTrue(app.waitBox(x -> "Stage camera".equals(front.name)));
		assertTrue(app.waitFor(() -> "Stage camera".equals(
				((TextView) in(SettingCameraPositionInfoFragment.class, R.id.tv_title)).getText().toString()), 3000));
		rtspData();
		// Held at 0.35 of the width right of centre, then zoom in: the box must end with x and z
		// each moved by 0.1.
		press(app.view(R.id.remote_menu_view), 0.35f, 0);
		press(app.view(R.id.imageView_increase), 0, 0);
		assertTrue(app.waitBox(x -> front.x == 0.1f && front.z == 0.1f));

		// A new position where the camera points.
		click(R.id.textView2);
		((TextView) app.view(R.id.editText)).setText("Window");
		click(R.id.textView_confirm);
		// The new position gets id 3 and stores where the camera points now.
		assertTrue(app.waitBox(x -> front.positions.size() == 3 && front.position(3).x == 0.1f && front.position(3).z == 0.1f));
		assertTrue(app.waitFor(() -> "Positions (3)".equals(app.text(R.id.textView1)), 3000));

		// The list: move to a position, aim it a bit higher and save it there.
		click(R.id.textView1);
		waitNames("Desk", "Board", "Window");
		// Tapping Desk's picture sends the camera back to that position, which has x and z at 0.
		tap(row(0).findViewById(R.id.imageView_pic));
		assertTrue(app.waitBox(x -> front.x == 0 && front.z == 0));
		rtspData();
		// Held above centre: the camera tilts, y becomes 0.1.
		press(app.view(R.id.remote_menu_view), 0, -0.35f);
		assertTrue(app.waitBox(x -> front.y == 0.1f));
		// The save control is enabled only after the camera has moved, and saving writes the new y
		// into position 1.
		assertTrue(app.waitFor(() -> app.view(R.id.textView).isEnabled(), 3000));
		tap(app.view(R.id.textView));
		assertTrue(app.waitBox(x -> front.position(1).y == 0.1f));

		// Delete one, then all.
		if (tablet) {
			// On the tablet, the list page is opened again from its control before rows are read.
			assertTrue(app.waitFor(() -> app.view(R.id.textView1) != null, 3000));
			click(R.id.textView1);
		}
		waitNames("Desk", "Board", "Window");
		tap(row(1).findViewById(R.id.imageView_delete));
		click(R.id.textView_confirm);
		assertTrue(app.waitBox(x -> front.positions.size() == 2 && front.position(2) == null));
		waitNames("Desk", "Window");
		// The delete-all control belongs to the list page, found by type because the tablet also
		// shows the camera page.
		tap(in(SettingCameraPositionListFragment.class, tablet ? R.id.layout_func : R.id.textView_func));
		click(R.id.textView_confirm);
		assertTrue(app.waitBox(x -> front.positions.isEmpty()));
		assertTrue(app.waitFor(() -> "Positions (0)".equals(app.text(R.id.textView1)), 3000));

		// Back to the list: the page hands the picture view back to the controller screen (1.5 s after taking it).
		click(R.id.imageView_return);
		// Back on the list, the TextureView that showed the picture is put back under an
		// AbsoluteLayout on the controller screen.
		assertTrue(app.waitFor(() -> app.service.mEboxJNIBinder.mShowScreenJNIBinder.mTextureView.getParent() instanceof AbsoluteLayout, 5000));
	}

	/** The shown grid's row (its listeners are bound as on screen). */
	private View row(int i) {
		GridView grid = app.view(R.id.gridView);
		// getView with no view to reuse builds a fresh row with its listeners bound, so clicking
		// it acts like the row on screen.
		return grid.getAdapter().getView(i, null, grid);
	}

	/** Waits until the shown grid lists exactly these names. */
	private void waitNames(String... names) {
		// Fails after 5 s unless the count and the order both match.
		assertTrue(app.waitFor(() -> {
			GridView grid = app.view(R.id.gridView);
			if (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() != names.length) {
				return false;
			}
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(((TextView) row(i).findViewById(R.id.textView_name)).getText().toString())) {
					return false;
				}
			}
			return true;
		}, 5000));
	}

	/** The view in a shown page of this kind (on the tablet, pages with the same ids are shown side by side). */
	private View in(Class<? extends Fragment> page, int id) {
		// Returns the first visible page of the type, and throws if none is shown.
		for (Fragment f : app.activity.getFragmentManager().getFragments()) {
			if (page.isInstance(f) && f.isVisible()) {
				return f.getView().findViewById(id);
			}
		}
		throw new AssertionError("no " + page.getSimpleName());
	}

	/** Waits out the app's double-tap guard: 500 ms since the last tap it took, from any control. */
	private void guard() {
		// Waits 520 ms rather than 500, a 20 ms margin past the app's guard.
		assertTrue(app.waitFor(() -> System.currentTimeMillis() - OnMultiClickListener.lastClickTime > 520, 5000));
	}

	private void tap(View v) {
		guard();
		v.performClick();
		app.run(100);
	}

	private void click(int id) {
		guard();
		app.click(id);
	}

	/** A finger held on the view (at these fractions of its size from its centre), then lifted. */
	private void press(View v, float dx, float dy) {
		Fingers fingers = new Fingers(app);
		float[] at = Fingers.at(v, dx, dy);
		// The finger goes down, the app runs 200 ms, and the finger lifts at the same point with
		// an event time of 200 ms.
		fingers.event(MotionEvent.ACTION_DOWN, 0, at);
		app.run(200);
		fingers.event(MotionEvent.ACTION_UP, 200, at);
		app.run(100);
	}

	/** The player tells the page the camera's picture has come (NEV_RTSP_DATA_COMING), which enables its controls. */
	private void rtspData() {
		// The remote menu view is enabled only after the picture arrives, so its being enabled
		// shows the data has come.
		assertTrue(app.waitFor(() -> app.view(R.id.remote_menu_view).isEnabled(), 3000));
	}
}

/*
 * Opens the gallery on both layouts and deletes pictures in it, using PNG snapshots the tests
 * write to external storage. openTheGallery counts the files FileHelper finds under the
 * CastController folder. It checks that the grid shows that many cells each time, once from the
 * login screen and twice from the controller screen. assertGallery waits for the grid and lets it
 * load before counting. The delete test follows one grid across the viewer and the selection mode.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.ux.FileHelper;

/** The gallery of snapshots and clips, from the login screen and from the controller screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		openTheGallery(false);
	}

	@Test
	public void tablet() throws Exception {
		openTheGallery(true);
	}

	/** A picture deleted in the viewer, then another selected and deleted in the grid. */
	@Test
	public void deleteInTheViewerThenInTheGrid() throws Exception {
		app = AppHarness.launch(false);
		// Two snapshots whose names differ by one second, so the grid has at least two cells to
		// delete.
		File first = snapshot("snapshot_2026-01-02 03_04_05.png"), second = snapshot("snapshot_2026-01-02 03_04_06.png");
		assertTrue(app.waitFor(() -> app.view(R.id.imageView_more) != null, 5000));
		app.click(R.id.imageView_more);
		app.click(R.id.linearLayout_gallery);
		assertTrue(app.waitFor(() -> app.view(R.id.gridView_image) != null, 5000));
		app.run(500);
		GridView grid = app.view(R.id.gridView_image);
		// The count before deleting; the end check needs exactly two fewer cells.
		int files = grid.getAdapter().getCount();

		// A click on cell 0 opens the viewer; the 600 ms runs let it open and, after back, let the
		// grid reload.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		app.run(600);
		app.click(R.id.imageView_delete);
		app.click(R.id.textView_confirm);
		app.activity.onBackPressed();
		app.run(600);

		// A long press on cell 0 starts selection with that cell, then delete and confirm remove
		// it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		app.click(R.id.imageView_delete);
		app.click(R.id.textView_confirm);
		assertEquals(files - 2, grid.getAdapter().getCount());
		// Which file each step removed is not fixed, so both files must be gone.
		assertTrue(!first.exists() && !second.exists());
	}

	/** A snapshot in the phone's storage. */
	private static File snapshot(String name) throws Exception {
		// Written under CastController/snapshot, inside the folder openTheGallery counts, so each
		// file written adds a cell.
		File file = new File(Environment.getExternalStorageDirectory(), "CastController/snapshot/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 64 × 36 bitmap, so the file is a decodable PNG.
			Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void openTheGallery(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		snapshot("snapshot_2026-01-02 03_04_05.png");
		// Counted after the snapshot is written, so the expected count includes it and any files
		// earlier tests left.
		int files = FileHelper.getAllImageAndVideoPathsByFolder(
				Environment.getExternalStorageDirectory().getPath() + "/CastController/").size();

		// From the login screen: more, gallery.
		assertTrue(app.waitFor(() -> app.view(R.id.imageView_more) != null, 5000));
		app.click(R.id.imageView_more);
		app.click(R.id.linearLayout_gallery);
		assertGallery(files);
		app.activity.onBackPressed();
		assertTrue(app.waitFor(() -> app.showing("LoginFragment"), 5000));

		// From the controller screen: more, gallery (tablet: the gallery button), twice.
		app.loginAsController();
		for (int i = 0; i < 2; i++) {
			// The phone reaches the gallery through its more menu; the tablet has a gallery button
			// on the controller screen.
			if (!Common.s_isTable) {
				app.click(R.id.imageView_more);
			}
			app.click(Common.s_isTable ? R.id.imageView_gallery : R.id.linearLayout_gallery);
			assertGallery(files);
			assertTrue(!app.showing("ControlerFragment"));
			app.activity.onBackPressed();
			// Back must return to the controller and leave no fragment found as "Picture".
			assertTrue(app.waitFor(() -> app.showing("ControlerFragment") && app.fragment("Picture") == null, 5000));
		}
	}

	/** The gallery shows its title and a cell for each snapshot and clip. */
	private void assertGallery(int files) {
		assertTrue(app.waitFor(() -> app.view(R.id.gridView_image) != null, 5000));
		// The 500 ms run lets the grid's adapter fill before it is counted.
		app.run(500);
		GridView grid = app.view(R.id.gridView_image);
		assertEquals(files, grid.getAdapter().getCount());
		assertEquals(app.activity.getString(R.string.snapshot_video), ((TextView) app.view(R.id.textView_title)).getText().toString());
	}
}

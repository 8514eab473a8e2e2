/*
 * Takes a snapshot of the box's picture once per layout, then checks the screen, the saved PNG,
 * sharing and deleting. The box is set to show a single window with source id 2 over its whole
 * screen. Both the on-screen snapshot and the saved file must therefore be that source's orange,
 * tested at their centre pixel. The box's snapshots counter, the snapshot folder's file count and
 * the ShotsnapRecord screen are the three signals waited on, each read fresh because the box and
 * the file writing run alongside the app.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.module.RemoteModuleDefines;
import standin.box.BoxState;

/** A snapshot of the box's picture, saved as a PNG, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		snapshotShareDelete(false);
	}

	@Test
	public void tablet() throws Exception {
		snapshotShareDelete(true);
	}

	private void snapshotShareDelete(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		int taken;
		synchronized (s) {
			// The box shows its HDMI input (id 2, orange) on the whole screen.
			s.mode = RemoteModuleDefines.REMOTE_SWITCH_SCREEN_MODE_1;
			s.switchIdList.clear();
			s.switchIdList.add(2);
			s.switchRectList.clear();
			// The rectangle spans the box's whole 0 to 65535 coordinate range.
			s.switchRectList.add(new android.graphics.Rect(0, 0, 65535, 65535));
			s.pipList.clear();
			// The box's snapshot count before this test, so only this test's snapshot counts.
			taken = s.snapshots;
		}
		app.loginAsController();
		File folder = new File(Environment.getExternalStorageDirectory(), "CastController/snapshot");
		File[] before = folder.listFiles();
		// listFiles gives null when the folder does not exist yet, which counts as zero files.
		int files = before == null ? 0 : before.length;

		// The snapshot control: the round menu's left quarter (phone) or the snapshot button (tablet).
		if (Common.s_isTable) {
			app.click(R.id.snapshot_button);
		} else {
			new Fingers(app).tap(Fingers.at(app.view(R.id.round_menu_view), -0.35f, 0));
		}
		assertTrue(app.waitFor(() -> snapshots(s) == taken + 1 && app.showing("ShotsnapRecord"), 5000));
		ImageView shot = app.view(R.id.imageView_shotsnap);
		assertTrue(shot.isShown());
		assertOrange(((BitmapDrawable) shot.getDrawable()).getBitmap());
		// Exactly one more file must appear in the folder.
		assertTrue(app.waitFor(() -> folder.list() != null && folder.list().length == files + 1, 5000));
		File png = null;
		for (File f : folder.listFiles()) {
			// Keeps the newest file by modification time; on equal times the first one found
			// stays.
			png = png == null || f.lastModified() > png.lastModified() ? f : png;
		}
		// Name pattern: snapshot_, the date as four, two and two digits joined by hyphens, a
		// space, the time as three two-digit fields joined by underscores, then .png.
		assertTrue(png.getName().matches("snapshot_\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d\\.png"));
		final File saved = png;
		// Polls until the file decodes, since decode gives null while the bytes cannot be read or
		// decoded.
		assertTrue(app.waitFor(() -> decode(saved) != null, 5000));
		assertOrange(decode(saved));

		// Share offers the saved file; delete removes it and the snapshot.
		app.run(500); // the app takes no tap for 500 ms after the snapshot comes
		app.click(R.id.relativeLayout_share);
		Intent chooser = shadowOf(app.activity).getNextStartedActivity();
		// The share goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream is a file Uri of the saved PNG itself.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		app.click(R.id.relativeLayout_delete);
		// Deleting removes the file and closes the snapshot screen.
		assertTrue(app.waitFor(() -> !saved.exists() && !app.showing("ShotsnapRecord"), 5000));
		assertTrue(!shot.isShown());
	}

	/** The HDMI input's colour, 0xC8642D (JPEG leaves it close). */
	private static void assertOrange(Bitmap b) {
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel may be off by 8; for example red, bits 16 to 23, must be 0xC8 ± 8, that is
		// 192 to 208.
		assertEquals(0xC8, (c >> 16) & 0xFF, 8);
		assertEquals(0x64, (c >> 8) & 0xFF, 8);
		assertEquals(0x2D, c & 0xFF, 8);
	}

	private static Bitmap decode(File f) {
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (IOException e) {
			// A read failure gives null, so the caller's wait keeps polling.
			return null;
		}
	}

	private static int snapshots(BoxState s) {
		// Same lock as the setup in snapshotShareDelete.
		synchronized (s) {
			return s.snapshots;
		}
	}
}

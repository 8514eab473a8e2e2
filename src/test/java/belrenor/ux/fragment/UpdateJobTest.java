package belrenor.ux.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import standin.update.UpdateStandIn;

/** About, check update: a newer version is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

	private AppHarness app;
	private UpdateStandIn update;
	/**
	 * Saved before the test changes the process-wide VM policy, and put back in close().
	 */
	private final StrictMode.VmPolicy policy = StrictMode.getVmPolicy();

	@After
	public void close() {
		app.close();
		update.clear();
		// A static field, so it outlives this test unless it is reset here.
		Common.s_bUpdateStatus = false;
		StrictMode.setVmPolicy(policy);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// As Android does for an app that targets API 24 or later (Robolectric doesn't): a file://
		// Uri in an Intent that leaves the app throws FileUriExposedException.
		StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
		app = AppHarness.launch(false);
		update = AppHarness.update;
		app.click(R.id.imageView_more);
		app.click(R.id.linearLayout_about);
		assertTrue(app.waitFor(() -> app.view(R.id.linearLayout_check_update) != null, 5000));

		app.click(R.id.linearLayout_check_update);
		String latest = app.activity.getString(R.string.current_is_last_version);
		assertTrue(app.waitFor(() -> latest.equals(app.toast()), 10000));

		// Byte i holds i*7 cut to 8 bits (i = 37 gives 259, stored as 3). This makes a truncated
		// or reordered download fail the final comparison.
		byte[] apk = new byte[200000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		// The version is keyed by Common.s_nUninstID as a string.
		update.add(Integer.toString(Common.s_nUninstID), "1.1", "Faster casting", apk);
		app.click(R.id.linearLayout_check_update);
		assertTrue(app.waitFor(() -> app.view(R.id.tv_content) != null, 10000));
		assertEquals("Faster casting", ((TextView) app.view(R.id.tv_content)).getText().toString());

		// Taken from the update dialog before confirming, then checked after the install starts to
		// have reached 100.
		ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressbar);
		app.click(R.id.textView_confirm);
		Intent[] install = new Intent[1];
		// The one-slot array lets the lambda keep the Intent it took, since getNextStartedActivity
		// removes each Intent as it returns it.
		assertTrue(app.waitFor(() -> (install[0] = shadowOf(app.activity).getNextStartedActivity()) != null, 10000));
		assertEquals(100, progress.getProgress());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the installer is handed the downloaded file
		File file = new File(app.activity.getExternalFilesDir(""), "CastController-1.1.apk");
		// Querying the Uri's display name shows that it resolves to the downloaded file.
		try (Cursor c = app.activity.getContentResolver().query(install[0].getData(), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Deleted so that the file is not left behind for later tests.
		assertTrue(file.delete());
	}
}

/*
 * Tests CloudUpdateVersionServer.downloadFile against the local update server that UpdateStandIn
 * starts before each test and stops after it. Each test writes a file that is already on disk,
 * serves a 100000-byte version and drives the main looper until the progress callback reports 100.
 * It then compares the file with the served bytes and checks the recorded progress values. The
 * progress list is shared between download and the assertions, and a fresh instance per test keeps
 * it empty at the start.
 */
package belrenor.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.update.UpdateStandIn;

/** The download of a new version: it resumes a partial file and restarts an oversized one. */
@RunWith(RobolectricTestRunner.class)
public class CloudUpdateVersionServerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private UpdateStandIn update;
	/**
	 * At 100000 bytes, a 40000-byte partial file is exactly 40% of the download, which the first
	 * test checks against.
	 */
	private final byte[] apk = new byte[100000];
	private final List<Integer> progress = new ArrayList<>();

	@Before
	public void start() throws Exception {
		update = UpdateStandIn.start();
		for (int i = 0; i < apk.length; i++) {
			// The value changes with the position, so a file resumed or restarted at the wrong
			// offset fails the byte comparison.
			apk[i] = (byte) (i * 31 + i / 251);
		}
	}

	@After
	public void stop() {
		update.stop();
	}

	/** Downloads the new version into a file that holds these bytes; returns the file. */
	private File download(byte[] existing) throws Exception {
		File file = new File(dir.getRoot(), "CastController-1.1.apk");
		Files.write(file.toPath(), existing);
		// Registers the version with UpdateStandIn and returns the URL that downloadFile fetches
		// from.
		String url = update.add("1202", "1.1", "", apk);
		CloudUpdateVersionServer.getInstance().downloadFile(new INotifyProgress() {
			@Override
			public void notifyProgress(int p, int speed) {
				progress.add(p);
			}
		}, file.getPath(), url, apk.length);
		// Polls for up to 10 s: the real-time sleep gives the download thread time, and idling the
		// Robolectric main looper runs any progress callbacks posted to it.
		long end = System.currentTimeMillis() + 10000;
		while (!progress.contains(100) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("no end of download: " + progress, progress.contains(100));
		return file;
	}

	@Test
	public void partialFileIsResumedWhereItEnds() throws Exception {
		File file = download(Arrays.copyOf(apk, 40000));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// the progress counts the 40% already there
		assertTrue(progress.toString(), progress.get(0) >= 40);
	}

	@Test
	public void oversizedFileIsDownloadedAnewWithProgressFromZero() throws Exception {
		// 250000 bytes is more than the 100000 expected, so the file must be discarded rather than
		// resumed.
		File file = download(new byte[250000]);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Every value must lie in 0..100 and none may be smaller than the one before it.
		for (int i = 0; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) >= 0 && progress.get(i) <= 100
					&& (i == 0 || progress.get(i) >= progress.get(i - 1)));
		}
		// A first value under 40 shows that the oversized file was not counted as progress already
		// made.
		assertTrue(progress.toString(), progress.get(0) < 40);
	}
}

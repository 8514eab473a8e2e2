/*
 * Drives recording on the box from the controller screen, once with the phone layout and once with
 * the tablet one, both through recordOnTheBox. The box's state object is shared with the box's
 * side, so every read and write of it holds its lock. recordStartTime is the signal: 0 while the
 * box does not record, and a wall-clock millisecond time while it does. The test sets it to 0
 * before login, starts a recording, checks the chronometer against it, then stops through the
 * confirm box and expects it back at 0.
 */
package belrenor.ux.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Chronometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import standin.box.BoxState;

/** Record on the box: start, the running time, stop through the confirm box. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		recordOnTheBox(false);
	}

	@Test
	public void tablet() throws Exception {
		recordOnTheBox(true);
	}

	private void recordOnTheBox(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			// Starts from no recording, so the first press records and only the second asks to
			// confirm; usbDisk is set true as well before the app logs in.
			s.recordStartTime = 0;
			s.usbDisk = true;
		}
		app.loginAsController();

		// Record: the box records, and the screen shows its recording time running.
		pressRecord(tablet);
		assertTrue(app.waitFor(() -> recordStart(s) != 0, 5000));
		Chronometer time = app.view(R.id.chronometer_record_time);
		assertTrue(app.waitFor(() -> time.isShown(), 5000));
		// Runs the app for 2.2 s so that at least two whole seconds have passed on the
		// chronometer.
		app.run(2200);
		// Elapsed whole seconds by the box's own start time, which is in System.currentTimeMillis
		// units.
		long seconds = (System.currentTimeMillis() - recordStart(s)) / 1000;
		String[] shown = time.getText().toString().split(":");
		// The text is read as minutes:seconds; for example "00:02" with a start 2.3 s ago gives 2
		// against 2, a gap of 0, within the allowed 1 s. seconds >= 2 proves the time really ran.
		assertTrue(time.getText() + " after " + seconds + " s",
				Math.abs(Long.parseLong(shown[0]) * 60 + Long.parseLong(shown[1]) - seconds) <= 1 && seconds >= 2);

		// Record again asks first; stop: the box stops and the time goes away.
		pressRecord(tablet);
		// The second press opens a confirm box, and confirming it stops the recording.
		app.click(R.id.textView_confirm);
		assertTrue(app.waitFor(() -> recordStart(s) == 0 && !time.isShown(), 5000));
		// The record background goes too, not only the chronometer.
		assertFalse(app.view(R.id.linearLayout_record_bg).isShown());
	}

	/** The phone's round menu, lower quarter; the tablet's record button. */
	private void pressRecord(boolean tablet) {
		if (tablet) {
			app.click(R.id.recode_button);
		} else {
			// Gives the app 600 ms before the tap on the round menu and 100 ms after it.
			app.run(600);
			new Fingers(app).tap(Fingers.at(app.view(R.id.round_menu_view), 0, 0.33f));
			app.run(100);
		}
	}

	private static long recordStart(BoxState s) {
		// Same lock as the writes in the setup, so the value read is the box's latest.
		synchronized (s) {
			return s.recordStartTime;
		}
	}
}

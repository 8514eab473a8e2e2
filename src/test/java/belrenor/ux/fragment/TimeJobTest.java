package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.nt.module.OptionModuleDefines;
import standin.box.BoxState;

/** The box's date, time and time zone. */
@RunWith(RobolectricTestRunner.class)
public class TimeJobTest {

	/**
	 * Set by the test from AppHarness.launch and released in close() after each test.
	 */
	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	/**
	 * The box's clock is the host clock plus clockOffset milliseconds, read in the box's zone. For
	 * example, an offset of 3600000 puts the box one hour ahead of the host.
	 */
	private static ZonedDateTime boxNow(BoxState s) {
		return Instant.ofEpochMilli(System.currentTimeMillis() + s.clockOffset).atZone(ZoneId.of(s.zone));
	}

	@Test
	public void dateTimeAndZoneFollowTheBox() throws Exception {
		app = AppHarness.launch(false);
		BoxState box = AppHarness.box.state();
		synchronized (box) {
			// 1 is the on value and 0 the off value, as the switch checks below confirm. An offset
			// of 0 makes the box clock equal the host clock.
			box.autoDateTime = 1;
			box.use24Hour = 1;
			box.autoZone = 0;
			box.zone = "Europe/Berlin";
			box.clockOffset = 0;
		}
		app.loginAsController();
		app.openSettings();
		app.click(R.id.RelativeLayout_setting_item_time);
		// The zone label starts with the city of the box's zone, Berlin for Europe/Berlin. Waiting
		// up to 5000 ms for it also makes sure the page has loaded before the switches are read.
		assertTrue(app.waitFor(() -> app.text(R.id.textView_time_set_time_zone).startsWith("Berlin"), 5000));
		assertTrue(app.checked(R.id.switch_time_date));
		assertTrue(app.checked(R.id.switch_time_24hours));
		assertFalse(app.checked(R.id.switch_time_zone));

		// Automatic date and time off, 12-hour clock, then the date and time set by hand.
		app.click(R.id.linearLayout_time_auto_time_date);
		// Clicking the row, not the switch, toggles the setting and sends it. waitBox then waits
		// until the box state passes the check.
		assertTrue(app.waitBox(s -> s.autoDateTime == 0));
		app.click(R.id.linearLayout_time_24hours);
		assertTrue(app.waitBox(s -> s.use24Hour == 0));
		app.click(R.id.linearLayout_time_set_date);
		((DatePicker) app.view(R.id.datePicker1)).updateDate(2031, 4, 6);
		app.click(R.id.textView_confirm);
		// DatePicker months count from 0, so the 4 given above is May, which java.time reports as
		// month 5.
		assertTrue(app.waitBox(s -> boxNow(s).getYear() == 2031 && boxNow(s).getMonthValue() == 5 && boxNow(s).getDayOfMonth() == 6));
		assertTrue(app.waitFor(() -> "2031-05-06".equals(app.text(R.id.textView_time_set_date)), 5000));
		// A date picked and then cancelled is not what the next confirm sends.
		app.click(R.id.linearLayout_time_set_date);
		((DatePicker) app.view(R.id.datePicker1)).updateDate(2040, 0, 1);
		app.click(R.id.textView_cancle);
		// Counts the requests already sent, so the wait below looks only at requests after this
		// point. Otherwise the confirm made before the cancel, which also carried 2031, would
		// satisfy it.
		int sent = AppHarness.box.requestCount();
		// Reopened and confirmed without touching the picker. The request must carry the confirmed
		// 2031 date, not the cancelled 2040 one.
		app.click(R.id.linearLayout_time_set_date);
		app.click(R.id.textView_confirm);
		assertTrue(AppHarness.box.awaitRequest(OptionModuleDefines.METHOD_OPTION_TIME_SET, sent, 5000).json.contains("\"Year\":2031"));
		app.click(R.id.linearLayout_time_set_time);
		((TimePicker) app.view(R.id.timePicker1)).setHour(12);
		((TimePicker) app.view(R.id.timePicker1)).setMinute(30);
		app.click(R.id.textView_confirm);
		assertTrue(app.waitBox(s -> boxNow(s).getHour() == 12 && boxNow(s).getMinute() == 30));
		// The 24-hour switch was turned off above, so 12:30 is shown in 12-hour form with PM.
		assertTrue(app.waitFor(() -> "12:30 PM".equals(app.text(R.id.textView_time_set_time)), 5000));
		// Setting the time keeps the date set earlier.
		assertEquals(2031, boxNow(box).getYear());

		// A zone from the box's list, then the automatic zone.
		app.click(R.id.linearLayout_time_set_time_zone);
		assertTrue(app.waitFor(() -> app.showing("TimeZone"), 3000));
		GridView grid = app.view(R.id.gridView);
		// The zone list comes from the box and holds five entries.
		assertTrue(app.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5, 3000));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convert view builds a fresh item, used here to read its name and
			// then to click it.
			if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_name)).getText()
					.toString().startsWith("Tokyo")) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			}
		}
		assertTrue(app.waitBox(s -> "Asia/Tokyo".equals(s.zone)));
		assertTrue(app.waitFor(() -> app.showing("time") && app.text(R.id.textView_time_set_time_zone).startsWith("Tokyo"), 5000));
		app.click(R.id.linearLayout_time_auto_time_zone);
		assertTrue(app.waitBox(s -> s.autoZone == 1));
		// The switch itself sends its new state too.
		app.click(R.id.switch_time_zone);
		assertTrue(app.waitBox(s -> s.autoZone == 0));
		app.click(R.id.switch_time_zone);
		assertTrue(app.waitBox(s -> s.autoZone == 1));

		// Opened again, the page shows what the box holds now.
		synchronized (box) {
			box.autoDateTime = 1;
			box.use24Hour = 1;
			box.clockOffset = 0;
		}
		// Back to settings and in again, so the page reads the box anew.
		app.click(R.id.imageView_return);
		assertTrue(app.waitFor(() -> app.showing("Setting"), 3000));
		app.click(R.id.RelativeLayout_setting_item_time);
		// With the 24-hour switch on, the time has two-digit hours and no AM/PM.
		assertTrue(app.waitFor(() -> app.text(R.id.textView_time_set_time).matches("\\d\\d:\\d\\d"), 5000));
		assertTrue(app.checked(R.id.switch_time_zone));
		assertTrue(app.checked(R.id.switch_time_date));
		assertTrue(app.checked(R.id.switch_time_24hours));
	}
}

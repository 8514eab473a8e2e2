package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.module.OptionModuleDefines;
import standin.box.BoxState;

/** The box's display resolution and power-save delay. */
@RunWith(RobolectricTestRunner.class)
public class DisplayJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		setTheDisplay(false);
	}

	@Test
	public void tablet() throws Exception {
		setTheDisplay(true);
	}

	private void setTheDisplay(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		synchronized (s) {
			s.resolution = s.resolutions.get(2);
			s.powerSave = 900;
		}
		app.loginAsController();
		app.openSettings();
		app.click(R.id.RelativeLayout_setting_item_display);
		if (tablet) {
			// Both lists on one page; a tap sets the box, and the marks follow what it reads back.
			assertTrue(app.waitFor(() -> marked(R.id.listView_hdmi) == 2 && marked(R.id.listView_power) == 2, 5000));
			tap(R.id.listView_hdmi, 3);
			assertTrue(app.waitBox(b -> b.resolution.Width == 1280 && b.resolution.Height == 720));
			tap(R.id.listView_power, 4);
			assertTrue(app.waitBox(b -> b.powerSave == 3600));
			assertTrue(app.waitFor(() -> marked(R.id.listView_hdmi) == 3 && marked(R.id.listView_power) == 4, 5000));
		} else {
			// The page shows the box's values; each opens its list, with the box's choice marked.
			assertTrue(app.waitFor(() -> "1920 x 1080".equals(app.text(R.id.textView_display_px))
					&& "15 minutes".equals(app.text(R.id.textView_display_power)), 5000));
			app.click(R.id.linearLayout_display_hdmi);
			assertEquals(2, marked(R.id.listView_hdmi));
			synchronized (s) {
				s.resolutions.add(new OptionModuleDefines.tagResolutionItem(1024, 768));
			}
			tap(R.id.listView_hdmi, 3);
			assertTrue(app.waitBox(b -> b.resolution.Width == 1280 && b.resolution.Height == 720));
			assertTrue(app.waitFor(() -> "1280 x 720".equals(app.text(R.id.textView_display_px)), 5000));
			// The box read back after the change offers one more resolution: the list has it.
			app.click(R.id.linearLayout_display_hdmi);
			tap(R.id.listView_hdmi, 4);
			assertTrue(app.waitBox(b -> b.resolution.Width == 1024 && b.resolution.Height == 768));
			assertTrue(app.waitFor(() -> "1024 x 768".equals(app.text(R.id.textView_display_px)), 5000));
			app.click(R.id.linearLayout_display_power);
			assertEquals(2, marked(R.id.listView_power));
			tap(R.id.listView_power, 4);
			assertTrue(app.waitBox(b -> b.powerSave == 3600));
			assertTrue(app.waitFor(() -> "60 minutes".equals(app.text(R.id.textView_display_power)), 5000));
		}
	}

	/** The row the list marks as chosen (phone: the tick shown; tablet: the selected tick), or -1. */
	private int marked(int list) {
		ListView lv = app.view(list);
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			ImageView tick = lv.getAdapter().getView(i, null, lv).findViewById(R.id.imageView_pop_list_select);
			if (Common.s_isTable ? shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.item_click_selected
					: tick.getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	private void tap(int list, int i) {
		ListView lv = app.view(list);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		app.run(200);
	}
}

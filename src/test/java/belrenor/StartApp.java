/*
 * Launches the app through AppHarness as a phone or a tablet, runs it for four seconds so it can
 * find the box and reach the login screen, saves a screenshot and closes the harness.
 */
package belrenor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): `mvn -q test -Dtest=StartApp [-Dstart.tablet=true]` launches the app with
 * the stand-ins, lets it find the box, and saves a picture of the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads the system property start.tablet, so the run is a phone unless
		// it is set to true.
		boolean tablet = Boolean.getBoolean("start.tablet");
		AppHarness app = AppHarness.launch(tablet);
		app.run(4000);
		System.out.println("Saved " + app.screenshot(tablet ? "screen-tablet.png" : "screen.png"));
		app.close();
	}
}

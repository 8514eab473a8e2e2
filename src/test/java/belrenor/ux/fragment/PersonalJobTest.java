package belrenor.ux.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import standin.box.BoxState;

/** The box's name, language and wallpaper (from the box's list and from a picture of the phone). */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobTest {

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		setPersonal(false);
	}

	@Test
	public void tablet() throws Exception {
		setPersonal(true);
	}

	private void setPersonal(boolean tablet) throws Exception {
		// Registered before launch, so the app's first gallery query reaches it.
		galleryPicture();
		app = AppHarness.launch(tablet);
		BoxState s = AppHarness.box.state();
		List<String> ids;
		synchronized (s) {
			s.friendName = "Cast box stand-in";
			s.language = "EN";
			// Custom wallpapers left by an earlier run are removed, so the list holds only the
			// box's own and the later Custom check proves a new upload.
			s.wallpapers.keySet().removeIf(id -> id.startsWith("Custom"));
			// The test takes the order of ids as the order of the grid's rows: row 0 is marked at
			// first, and tapping row 2 must set ids.get(2).
			ids = new ArrayList<>(s.wallpapers.keySet());
			s.wallpaper = ids.get(0);
		}
		app.loginAsController();
		app.openSettings();
		app.click(R.id.RelativeLayout_setting_item_personal);
		assertTrue(app.waitFor(() -> "Cast box stand-in".equals(app.text(R.id.textView_personal_name))
				&& "EN".equals(app.text(R.id.textView_personal_language)), 5000));

		// The name, typed in its dialog.
		app.click(R.id.linearLayout_personal_name);
		((TextView) app.view(R.id.editText_pop_name)).setText("Room 12");
		app.click(R.id.textView_confirm);
		assertTrue(app.waitBox(b -> "Room 12".equals(b.friendName)));
		assertTrue(app.waitFor(() -> "Room 12".equals(app.text(R.id.textView_personal_name)), 5000));

		// The language, from the box's list.
		app.click(R.id.linearLayout_personal_language);
		// The phone and the tablet show the language list under different ids; row 1 sets
		// SimpleChinese.
		tap(tablet ? R.id.listView_pop_language : R.id.listView_language, 1);
		assertTrue(app.waitBox(b -> "SimpleChinese".equals(b.language)));
		assertTrue(app.waitFor(() -> "SimpleChinese".equals(app.text(R.id.textView_personal_language)), 5000));

		// A wallpaper of the box's: its thumbnails load, and the chosen one is marked.
		app.click(R.id.linearLayout_personal_wallpaper);
		assertTrue(app.waitFor(() -> marked() == 0, 5000));
		tap(R.id.gridView_wallpaper_system, 2);
		assertTrue(app.waitBox(b -> ids.get(2).equals(b.wallpaper)));
		assertTrue(app.waitFor(() -> marked() == 2, 5000));

		// A picture of the phone's gallery (tablet: its albums come after the box's own), sent as the box's wallpaper.
		if (tablet) {
			tap(R.id.listView_local_image_folder, 1);
		} else {
			app.click(R.id.textView_local);
			tap(R.id.listView_local_image_folder, 0);
		}
		tap(R.id.gridView_image, 0);
		// The uploaded wallpaper gets an id starting with Custom on the box.
		assertTrue(app.waitBox(b -> b.wallpaper.startsWith("Custom")));
		byte[] jpeg;
		synchronized (s) {
			// Read under the state's lock, like every other access to the state here.
			jpeg = s.wallpapers.get(s.wallpaper);
		}
		Bitmap got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// 64 × 48 is the size galleryPicture wrote, so the picture arrived at that size.
		assertEquals(Arrays.asList(64, 48), Arrays.asList(got.getWidth(), got.getHeight()));
		// The app then ends with the wallpaper page open (close()).
	}

	/** A picture in the phone's gallery: its file and its MediaStore row. */
	private static void galleryPicture() throws Exception {
		// Robolectric serves MediaStore.AUTHORITY with this provider.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// A solid colour compressed at quality 90 gives a real JPEG file on disk.
		bitmap.eraseColor(Color.rgb(30, 140, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// DATE_MODIFIED is kept in seconds, so the milliseconds from lastModified are divided by
		// 1000.
		row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** The device's media store, as far as the gallery's rows go: kept rows, read back by column. */
	public static final class Gallery extends ContentProvider {
		/**
		 * Rows in insertion order; the provider keeps nothing else.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned Uri ends with the row's 1-based count; for example, the first insert
			// ends in /1.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Columns follow the requested projection, and each value comes from the row by that
			// column name, or null if the row lacks it.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				// The selection text is not parsed: a row passes when its MIME type is one of the
				// selection arguments.
				if (Arrays.asList(args).contains(row.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row.get(projection[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// delete and update change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The system wallpaper the grid marks as the box's, or -1. */
	private int marked() {
		AdapterView<?> grid = app.view(R.id.gridView_wallpaper_system);
		// A grid not yet shown gives -1; a visible tick (imageView2) marks the chosen wallpaper.
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageView2).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	private void tap(int id, int i) {
		assertTrue(app.waitFor(() -> {
			AdapterView<?> v = app.view(id);
			return v != null && v.getAdapter() != null && v.getAdapter().getCount() > i;
		}, 5000));
		// The 600 ms run lets thumbnails and folder contents load before the click, and the 300 ms
		// run lets the click's work proceed.
		app.run(600);
		AdapterView<?> v = app.view(id);
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
		app.run(300);
	}
}

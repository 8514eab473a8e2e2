/*
 * Drives the annotation board end to end on phone and tablet layouts against the box from
 * AppHarness. The test reaches FrmMainWork's annotation view by reflection, puts it on screen and
 * sizes its canvas to 320 by 240, so all pixel checks use that grid. Each step records the box's
 * request count first, so sent returns only the packets that step caused. The board's pixels are
 * read through shown, which runs the board's composition step itself. The board is stopped to save
 * it, then started again to open the history.
 */
package belrenor.ux.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrenor.AppHarness;
import belrenor.castbox.controller.R;
import belrenor.nt.Protocol;
import belrenor.ux.NoTextImageBtn;
import belrenor.ux.annotation.FrmAnnotationBoard;
import belrenor.ux.annotation.SbCanvas;
import standin.box.BoxAnnotation;
import standin.box.BoxStandIn;

/**
 * The annotation board and its toolbar, on the board FrmMainWork builds: the box's stroke shows, a touch
 * stroke goes to the box and its echo completes it, undo goes to the box and takes it away, the
 * whiteboard slides in and out, the stopped board is saved and the history opens it again.
 * No control in the app opens the board, so the test shows it as a screen over the video would
 * (its view group, slotSetSbCanvas, startView).
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationJobTest {

	/**
	 * The wire value of the draw canvas type, compared against the canvas id in sent packets and
	 * used for the box's stroke.
	 */
	private static final int DRAW = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW.ordinal();

	private AppHarness app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void phone() throws Exception {
		annotate(false);
	}

	@Test
	public void tablet() throws Exception {
		annotate(true);
	}

	private void annotate(boolean tablet) throws Exception {
		app = AppHarness.launch(tablet);
		app.loginAsController();
		FrmAnnotationView anno = (FrmAnnotationView) field(field(app.activity, "mFrmMainWork"), "mFrmAnnotationView");
		((ViewGroup) app.activity.findViewById(R.id.frameCenterContent)).addView(anno.getViewGroup());
		// Gives the board the 320 by 240 size that the pixel coordinates below are based on.
		anno.slotSetSbCanvas(320, 240);
		anno.startView(false);
		app.run(300);
		SbCanvas canvas = find(anno.getViewGroup());

		// The box draws a blue line at y = 50000/65535 of 240: the board shows it.
		BoxAnnotation.sendStroke(AppHarness.box, DRAW, 7, Color.BLUE, 10000, 50000, 50000, 50000);
		// 50000/65535 of 240 is about 183.1, so the line lies on row 183; x from 10000 to 50000 of
		// 320 spans about 48 to 244, which covers x = 100.
		assertTrue(app.waitFor(() -> shown(canvas, 100, 183) == Color.BLUE, 5000));

		// A red pen stroke by touch goes to the box, from BEGIN to FINISH; the echo fixes it on the board.
		int n = AppHarness.box.requestCount();
		// The stroke runs from (50, 50) to (200, 130), passing through its midpoint (125, 90),
		// which is checked below.
		stroke(canvas, 50, 50, 200, 130);
		List<Protocol.ANNO_PACKET> sent = sent(n);
		Protocol.ELCSB_PACKET begin = sent.get(0).mSBPacket, finish = sent.get(sent.size() - 1).mSBPacket;
		assertEquals(0xFF0000FF, begin.mgraphPacket.mbeginPacket.mncolor); // red, sent with red and blue swapped
		assertTrue(finish.mbFinish && finish.mnGraphID == begin.mnGraphID && finish.mdwCanvasId == DRAW);
		// Red in the fixed bitmap as well as in the composed one shows the box's echo has arrived.
		assertTrue(app.waitFor(() -> shown(canvas, 125, 90) == Color.RED && canvas.getFixedBitmap().getPixel(125, 90) == Color.RED, 5000));

		// Undo goes to the box for that stroke, and the stroke leaves the board.
		n = AppHarness.box.requestCount();
		app.click(R.id.imageView_action_bar_undo);
		Protocol.ANNO_CMD_PACKET undo = sent(n).get(0).mCMDPacket;
		assertEquals(Protocol.ANNO_CMD_TYPE.ANNOCMD_UNDO.ordinal(), undo.nCMDType);
		assertEquals(begin.mnGraphID, undo.mRedoUndoPacket.nGraphID);
		// 0 is a transparent pixel: the stroke is gone while the box's blue line stays.
		assertTrue(app.waitFor(() -> shown(canvas, 125, 90) == 0 && shown(canvas, 100, 183) == Color.BLUE, 5000));

		// The whiteboard slides in over the video's picture, and out again.
		app.click(R.id.imageView_action_bar_whiteboard);
		assertTrue(app.waitFor(() -> whiteboard() == R.drawable.anno_button_wb_up, 5000));
		app.click(R.id.imageView_action_bar_whiteboard);
		assertTrue(app.waitFor(() -> whiteboard() == R.drawable.anno_button_wb_down, 5000));

		// Stopped, the board is saved with the video's picture under the name it got on start.
		String name = ((FrmAnnotationBoard) field(anno, "mFrmABShow")).getFileName();
		File saved = new File(FrmAnnotationView.FILEPATH + "cache/", name);
		anno.stopView();
		assertTrue(app.waitFor(saved::exists, 5000));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// Scales the board point (100, 183) to the saved picture's size, because the file need not
		// be 320 by 240.
		assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() * 100 / 320, picture.getHeight() * 183 / 240));

		// The history lists it; chosen, the box starts it and the board shows it.
		anno.startView(false);
		app.run(300);
		app.click(R.id.imageView_action_bar_anno_more);
		app.click(R.id.linearLayout_anno_history);
		ListView list = app.view(R.id.listView_anno_history);
		n = AppHarness.box.requestCount();
		// Chooses the first history entry, which must be the board just saved.
		list.performItemClick(null, 0, 0);
		assertEquals(name, sent(n).get(0).mCMDPacket.mImgNamePacket.sFileName);
		assertTrue(app.waitFor(() -> app.activity.getString(R.string.annotation_history_close).equals(app.text(R.id.anno_textView_back)), 5000));
		// sameAs compares pixels, so the history board's background must match the saved file
		// exactly.
		assertTrue(((FrmAnnotationBoard) field(anno, "mFrmABHIstory")).getAnnotationBg().sameAs(picture));
	}

	/**
	 * The button's image id tells which way the whiteboard has slid: up when it is shown, down
	 * when it has gone.
	 */
	private int whiteboard() {
		return ((NoTextImageBtn) app.view(R.id.imageView_action_bar_whiteboard)).getImageResourceId();
	}

	/** Annotation packets the box received from the app since request number from (waits up to 5 s for the first). */
	private List<Protocol.ANNO_PACKET> sent(int from) {
		// Rebuilt on every poll: clearing it first keeps packets from being counted twice. After 5
		// s with no match, the list is returned empty.
		List<Protocol.ANNO_PACKET> list = new ArrayList<>();
		app.waitFor(() -> {
			list.clear();
			for (BoxStandIn.Received r : AppHarness.box.requests()) {
				if (r.seq >= from && r.modelId == BoxStandIn.MODEL_ANNOTATION) {
					Protocol.ANNO_PACKET p = new Protocol.ANNO_PACKET();
					// Packets from the box arrive as raw little-endian payloads and are decoded
					// the way ANNO_PACKET.read expects.
					p.read(ByteBuffer.wrap(r.payload).order(ByteOrder.LITTLE_ENDIAN));
					list.add(p);
				}
			}
			return !list.isEmpty();
		}, 5000);
		return list;
	}

	/**
	 * A pixel of the board as its render thread paints it: Robolectric has no TextureView surface,
	 * so the test runs the board's own composition step (SbCanvas.refreshBitmap) itself.
	 */
	private static int shown(SbCanvas canvas, int x, int y) {
		try {
			Method refresh = SbCanvas.class.getDeclaredMethod("refreshBitmap", Rect.class);
			refresh.setAccessible(true);
			// Passes a null Rect, so refreshBitmap composes the current bitmap before the pixel is
			// read.
			refresh.invoke(canvas, (Object) null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return canvas.getCurBitmapShow().getPixel(x, y);
	}

	private void stroke(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		// Sends twelve events 10 ms apart: DOWN at i = 0, MOVE for 1 to 10 and UP at 11. k stops
		// at 10, so UP lands on the end point; i = 5 gives (125, 90).
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int k = Math.min(i, 10);
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0);
			v.dispatchTouchEvent(e);
			// Each event goes back to MotionEvent's pool once dispatched.
			e.recycle();
		}
		// Runs the app for 300 ms so the stroke's packets reach the box.
		app.run(300);
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so each field must be declared on
		// that class and not inherited.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Searches depth first and returns the first SbCanvas in the tree, or null if there is none.
	 */
	private static SbCanvas find(View v) {
		if (v instanceof SbCanvas) {
			return (SbCanvas) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SbCanvas c = find(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}
}

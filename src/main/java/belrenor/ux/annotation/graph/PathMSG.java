/*
 * A plain holder written field by field. The two-argument constructor suits markers and bare
 * strokes: it leaves color and width at 0 and the point list null until the caller fills them.
 */
package belrenor.ux.annotation.graph;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One step of a handwritten text: a stroke (path, its colour, width and points), or, when path is
 * null, a marker that moves the pad on: a new line if isNewLine, else one offset to the right.
 */
public class PathMSG {
	public Path path = null;
	public boolean isNewLine = false;
	public int color;
	public int width;
	public ArrayList<PointF> mPointFList = null;

	public PathMSG() {
	}

	public PathMSG(boolean isNewLine, Path path) {
		this.isNewLine = isNewLine;
		this.path = path;
	}
}

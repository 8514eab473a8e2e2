/*
 * Holds a six-vertex outline template, 70 wide and about 60.6 high, in indexes 0 to 5 of mptArray,
 * plus two placeholder points at 6 and 7 that serve as opposite corners of a target box.
 * NormalizeGraphData stretches the template into that box in place, and getFormedUpdateRect then
 * reads its extreme vertices.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.ux.annotation.SbCanvas;

public class Sh6Side extends ShSignGraph {
	public Sh6Side(Context context, int nCanvasWidth, int nCanvasHeight,SbCanvas mSurface) {
		super(context, nCanvasWidth, nCanvasHeight,mSurface);

		mnNeedPts = 6;

		mptArray.add(new PointF(17.500006f, 0));
		mptArray.add(new PointF(0, 30.310888f));
		mptArray.add(new PointF(17.49999f, 60.621777f));
		mptArray.add(new PointF(52.499996f, 60.621784f));
		mptArray.add(new PointF(70, 30.310904f));
		mptArray.add(new PointF(52.500015f, 0));

		mptArray.add(new PointF(0, 0));
		mptArray.add(new PointF(0, 0));

	}
	
	@Override
	protected void NormalizeGraphData(ArrayList<PointF> ptArray) {
		float fleft = Math.min(ptArray.get(6).x, ptArray.get(7).x);
		float ftop = Math.min(ptArray.get(6).y, ptArray.get(7).y);
		float fWidthOrg = ptArray.get(4).x - ptArray.get(1).x;
		float fHeightOrg = ptArray.get(3).y - ptArray.get(5).y;
		float fWidth = Math.abs(ptArray.get(6).x - ptArray.get(7).x);
		float fHeight = Math.abs(ptArray.get(6).y - ptArray.get(7).y);
		// Template width runs from vertex 1 (x 0) to vertex 4 (x 70), and height from vertex 5 to
		// vertex 3; corners (100,200) and (240,80) give scales 2 and about 1.98, moving vertex 0
		// to (135, 80).
		float fscalex = fWidth / fWidthOrg;
		float fscaley = fHeight / fHeightOrg;

		for (int i = 0; i < mnNeedPts; i++) {
			PointF ptf = new PointF(ptArray.get(i).x * fscalex + fleft, ptArray.get(i).y *fscaley + ftop);
			ptArray.set(i, ptf);
		}

	}

	@Override
	public void setGraphOffset(int offX, int offY) {
		
	}

	@Override
	public void setGraphScale(float scalex, float scaley) {
		
	}
	
	@Override
	protected Rect getFormedUpdateRect() {
		Rect rct = new Rect();
		rct.left = (int)mptArray.get(1).x;
		rct.top = (int)mptArray.get(0).y;
		rct.right = (int)mptArray.get(4).x;
		rct.bottom = (int)mptArray.get(2).y;
		rct.sort();
		return rct;
	}

}

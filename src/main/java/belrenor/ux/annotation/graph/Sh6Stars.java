/*
 * Holds a twelve-vertex star outline, 104 by 104, in indexes 0 to 11 of mptArray, with outer tips
 * at even indexes and inner corners at odd ones, plus placeholder corner points at 12 and 13.
 * NormalizeGraphData maps the template into the box those two points span, and getFormedUpdateRect
 * takes its bounds from tip vertices.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.ux.annotation.SbCanvas;

public class Sh6Stars extends ShSignGraph {
	public Sh6Stars(Context context, int nCanvasWidth, int nCanvasHeight,SbCanvas mSurface) {
		super(context, nCanvasWidth, nCanvasHeight,mSurface);

		mnNeedPts = 12;

		mptArray.add(new PointF(52, 0));
		mptArray.add(new PointF(34, 26));
		mptArray.add(new PointF(0, 26));
		mptArray.add(new PointF(16, 52));
		mptArray.add(new PointF(0, 78));
		mptArray.add(new PointF(34, 78));
		mptArray.add(new PointF(52, 104));
		mptArray.add(new PointF(70, 78));
		mptArray.add(new PointF(104, 78));
		mptArray.add(new PointF(88, 52));
		mptArray.add(new PointF(104, 26));
		mptArray.add(new PointF(70, 26));
		mptArray.add(new PointF(0, 0));
		mptArray.add(new PointF(0, 0));

	}
	
	@Override
	protected void NormalizeGraphData(ArrayList<PointF> ptArray) {
		float fleft = Math.min(ptArray.get(12).x, ptArray.get(13).x);
		float ftop = Math.min(ptArray.get(12).y, ptArray.get(13).y);
		float fWidthOrg = ptArray.get(10).x - ptArray.get(2).x;
		float fHeightOrg = ptArray.get(6).y - ptArray.get(0).y;
		float fWidth = Math.abs(ptArray.get(12).x - ptArray.get(13).x);
		float fHeight = Math.abs(ptArray.get(12).y - ptArray.get(13).y);		
		// Both template extents are 104, so corners (0,0) and (52,208) give scales 0.5 and 2 and
		// send vertex 6 from (52,104) to (26,208); equal corners give scale 0 and collapse every
		// vertex onto one point.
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
		rct.left = (int)mptArray.get(2).x;
		rct.top = (int)mptArray.get(0).y;
		rct.right = (int)mptArray.get(8).x;
		rct.bottom = (int)mptArray.get(6).y;
		rct.sort();
		return rct;
	}

	
}

/*
 * Holds nine mutable points, all starting at (0, 0). set copies coordinates into this object's own
 * PointF instances, so it never shares points with the source.
 */
package belrenor.ux.annotation;

import android.graphics.PointF;

public class HotPoints {

	public PointF mptTC;
	public PointF mptBC;
	public PointF mptLC;
	public PointF mptRC;
	public PointF mptLT;
	public PointF mptLB;
	public PointF mptRT;
	public PointF mptRB;
	public PointF mptRotate;
	
	public HotPoints() {
		mptTC = new PointF(0, 0);
		mptBC = new PointF(0, 0);
		mptLC = new PointF(0, 0);
		mptRC = new PointF(0, 0);
		mptLT = new PointF(0, 0);
		mptLB = new PointF(0, 0);
		mptRT = new PointF(0, 0);
		mptRB = new PointF(0, 0);
		mptRotate = new PointF(0, 0);
	}
	
	/**
	 * Copies values rather than references, so later changes to hotpts do not show here. hotpts
	 * and all nine of its points must be non-null.
	 */
	public void set(HotPoints hotpts){
		mptTC.x = hotpts.mptTC.x;
		mptTC.y = hotpts.mptTC.y;
		mptBC.x = hotpts.mptBC.x;
		mptBC.y = hotpts.mptBC.y;
		mptLC.x = hotpts.mptLC.x;
		mptLC.y = hotpts.mptLC.y;
		mptRC.x = hotpts.mptRC.x;
		mptRC.y = hotpts.mptRC.y;
		mptLT.x = hotpts.mptLT.x;
		mptLT.y = hotpts.mptLT.y;
		mptLB.x = hotpts.mptLB.x;
		mptLB.y = hotpts.mptLB.y;
		mptRT.x = hotpts.mptRT.x;
		mptRT.y = hotpts.mptRT.y;
		mptRB.x = hotpts.mptRB.x;
		mptRB.y = hotpts.mptRB.y;
		mptRotate.x = hotpts.mptRotate.x;
		mptRotate.y = hotpts.mptRotate.y;
	}
	
}

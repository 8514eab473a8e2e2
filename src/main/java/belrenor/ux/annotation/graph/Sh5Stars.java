/*
 * Draws a five-pointed star as a sign graph from a fixed ten-vertex template. The user's start and
 * end points are stored after the template and give the box that the star is stretched into.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.ux.annotation.SbCanvas;

public class Sh5Stars extends ShSignGraph {

    public Sh5Stars(Context context, int nCanvasWidth, int nCanvasHeight, SbCanvas mSurface) {
        super(context, nCanvasWidth, nCanvasHeight, mSurface);
        mnNeedPts = 10;
        // 五角星的10个顶点，最后两个为开始点、结束点
        mptArray.add(new PointF(33.287f, 0.0f));
        mptArray.add(new PointF(25.429f, 24.184f));
        mptArray.add(new PointF(0.0f, 24.184f));
        mptArray.add(new PointF(20.573f, 39.131f));
        mptArray.add(new PointF(12.715f, 63.316f));
        mptArray.add(new PointF(33.287f, 48.369f));
        mptArray.add(new PointF(53.859f, 63.316f));
        mptArray.add(new PointF(46.001f, 39.131f));
        mptArray.add(new PointF(66.574f, 24.184f));
        mptArray.add(new PointF(41.145f, 24.184f));
        mptArray.add(new PointF(0.0f, 0.0f));
        mptArray.add(new PointF(0.0f, 0.0f));
    }

    @Override
    protected void NormalizeGraphData(ArrayList<PointF> ptArray) {
        float fleft = Math.min(ptArray.get(10).x, ptArray.get(11).x); /* 左位置 */
        float ftop = Math.min(ptArray.get(10).y, ptArray.get(11).y); /* 上位置 */

		/*
		 * 左右标准化范围为：2-8 ,上下范围为：0-6
		 */
        float fWidthOrg = ptArray.get(8).x - ptArray.get(2).x;
        float fHeightOrg = ptArray.get(6).y - ptArray.get(0).y;
        float fWidth = Math.abs(ptArray.get(10).x - ptArray.get(11).x);
        float fHeight = Math.abs(ptArray.get(10).y - ptArray.get(11).y);
        // The template spans 66.574 across (points 2 to 8) and 63.316 down (points 0 to 6).
        // Example: a 133.148 by 126.632 box with top-left (100,200) gives scales of 2, so point 0
        // (33.287,0) becomes (166.574,200). A box of zero width or height flattens every vertex
        // onto one line.
        float fscalex = fWidth / fWidthOrg;
        float fscaley = fHeight / fHeightOrg;
        // Only the ten vertices are mapped; points 10 and 11 keep the raw start and end.
        for (int i = 0; i < mnNeedPts; i++) {
            //得到的值作为AddPoint输入
            PointF ptf = new PointF(ptArray.get(i).x * fscalex + fleft, ptArray.get(i).y * fscaley + ftop);
            ptArray.set(i, ptf);
        }
    }

    @Override
    protected Rect getFormedUpdateRect() {
        Rect rct = new Rect();
        rct.left = (int) mptArray.get(2).x;
        rct.top = (int) mptArray.get(0).y;
        rct.right = (int) mptArray.get(8).x;
        rct.bottom = (int) mptArray.get(4).y;
        // sort() swaps edges where needed so that left ≤ right and top ≤ bottom.
        rct.sort();
        return rct;
    }

    @Override
    public void setGraphOffset(int x, int y) {
    }

    @Override
    public void setGraphScale(float scalex, float scaley) {
    }

}

/*
 * Fixed tables of six drawing colors and five shape draw types, read by index from these static
 * arrays.
 */
package belrenor.ux.annotation.graph;

import android.graphics.Color;

import belrenor.ux.annotation.WBShareCommon.DrawType;

public class GraphHelper
{
	public static final int[] COLOR = new int[] 
	{
		Color.RED,0xFFFFFF00,0xFF00B7EE,0xFF22AC38,Color.WHITE,Color.BLACK
	};
	
	public static final DrawType[] GRAPHTYPE = new DrawType[] 
	{
		DrawType.DT_ELLIPSE,DrawType.DT_RECTANGLE,DrawType.DT_LINE_DARROW,DrawType.DT_LINE_ARROW,DrawType.DT_LINE
	};
}

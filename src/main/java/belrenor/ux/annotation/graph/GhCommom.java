/*
 * Only a holder for the nested ModifyType enum, which carries no state. The eight handle constants
 * come in reading order: top row to bottom row, and left to right within each row.
 */
package belrenor.ux.annotation.graph;

/**
 * Types shared by the graphs (ShGraph and its subclasses).
 */
public final class GhCommom {

	/**
	 * What a touch does to a graph. MT_NONE: nothing yet; MT_NO_OPRATION: the local user touched
	 * outside the graph; MT_MOVE, MT_ROTATE and MT_MULTI_STRETCH act on the whole graph; the eight
	 * others drag the handle at that corner or edge (L/C/R left/centre/right, T/C/B top/centre/bottom).
	 */
	public enum ModifyType {
		MT_NONE, MT_NO_OPRATION, MT_MOVE, MT_ROTATE, MT_MULTI_STRETCH,
		MT_LT, MT_TC, MT_RT, MT_LC, MT_RC, MT_LB, MT_BC, MT_RB
	}
}

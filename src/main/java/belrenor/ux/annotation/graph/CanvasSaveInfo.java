/*
 * Pairs a list of finish graph lists with a redo list of graph items.
 */
package belrenor.ux.annotation.graph;

import java.util.ArrayList;
import java.util.List;

public class CanvasSaveInfo
{
	public ArrayList<FinishGraphList> mListFinishList = null;
	public List<GraphItem> mListRedo = null;
}

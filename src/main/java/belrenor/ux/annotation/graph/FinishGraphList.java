/*
 * Graph list tagged with a finish number, which can prune its items to a consecutive run of finish
 * numbers starting from that tag.
 */
package belrenor.ux.annotation.graph;

import java.util.ArrayList;

public class FinishGraphList extends GraphList
{
	public FinishGraphList()
	{
		super();
	}

	protected int mnFinishNo = 0;

	@Override
	public void freeAllGraphItems()
	{
		mGraphArray.clear();
	}
	
	public int getFinishNo()
	{
		return mnFinishNo;
	}
	
	/**
	 * Items are scanned in array order, and each one whose number equals the running counter is
	 * kept while the counter advances. For example, with start 3 and item numbers 3, 5, 4, the
	 * method keeps 3 and 4, drops 5, and leaves mnFinishNo at 5.
	 */
	public void setFinishNo(int nFinishNo)
	{
		mnFinishNo = nFinishNo;

		ArrayList<GraphItem> arrayRemain = new ArrayList<GraphItem>();
		int nCount = mGraphArray.size();
		
		for(int i = 0; i < nCount; i++)
		{
			if(mGraphArray.get(i).mnFinishNo == mnFinishNo)
			{
				mnFinishNo++;
				arrayRemain.add(mGraphArray.get(i));
			}
		}
		
		mGraphArray.clear();
		mGraphArray = arrayRemain;
	}
	
	@Override
	public GraphItem removeGraphItem(int location) 
	{
		return mGraphArray.remove(location);
	}
}

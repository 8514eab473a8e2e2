/*
 * Shows a settings screen as a list: it inflates a ListView into the parent view, binds the data
 * list through a DataListAdapter built from an adapter interface that a subclass supplies, then
 * attaches the subclass's item click listener. addChildView must run before setupUiHandlers,
 * setupUiEvents and setOnItemClick, because all three use mListView.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.ux.DataListAdapter;

public abstract class ListFragment<T> extends BaseSettingFragment{

	protected List<T> mDatalist;
	protected DataListAdapter<T> mAdapter;
	protected ListView mListView;
	/**
	 * Filled once during construction, before the constructor body assigns mDatalist and
	 * mSelected.
	 */
	private DataListAdapter.ListAdapterInterface<T> mListAdapterInterface = getListAdapterInterface();
	protected int mSelected;

	/**
	 * The selection index starts at 0.
	 */
	public ListFragment(Activity activity,List<T> datalist) {
		this(activity,datalist,0);
	}

	public ListFragment(Activity activity,List<T> datalist,int select) {
		super(activity);
		mDatalist = datalist;
		mSelected = select;
	}

	public abstract DataListAdapter.ListAdapterInterface<T> getListAdapterInterface();

	@Override
	public void addChildView(ViewGroup parent){
		// With attachToRoot true, inflate returns the parent, so the lookup searches the parent
		// for the listView id.
		mListView = (ListView)mFlater.inflate(R.layout.listview, parent,true).findViewById(R.id.listView);
	}

	public void setOnItemClick(AdapterView.OnItemClickListener OnItemClickListener){
		mListView.setOnItemClickListener(OnItemClickListener);
	}

	@Override
	public void setupUiHandlers() {
		super.setupUiHandlers();

		mAdapter = new DataListAdapter<T>(mActivity, mListAdapterInterface, mDatalist);
		mListView.setAdapter(mAdapter);
	}

	public abstract AdapterView.OnItemClickListener getOnItemClick();

	@Override
	public void setupUiEvents() {
		super.setupUiEvents();
		AdapterView.OnItemClickListener listener = getOnItemClick();
		// A null listener leaves any listener already set through setOnItemClick in place.
		if(listener != null)
			mListView.setOnItemClickListener(listener);
	}
}

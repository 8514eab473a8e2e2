/*
 * Abstract base that shows a list of Serializable items in a GridView inside the
 * BaseSettingFragment container. onCreate reads the list and an int selection from the arguments.
 * setupUiHandlers builds the DataListAdapter and attaches it to the grid after a delay.
 * setupUiEvents wires the item click handler. Subclasses supply row binding, the click handler,
 * the empty view and loadData.
 */
package belrenor.ux.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.io.Serializable;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DataListAdapter.ListAdapterInterface;

public abstract class GridFragment<T extends Serializable> extends BaseSettingFragment {

    public static final String KEY_DATA_LIST = "data_list";
    public static final String KEY_SELECT = "select";
    protected GridView              mGridView;
    protected List<T>               mDatalist;
    protected int                   mSelected;
    protected DataListAdapter<T>    mAdapter;
    private ListAdapterInterface<T> mListAdapterInterface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // An unchecked cast. If KEY_DATA_LIST is absent, mDatalist stays null and is passed to
            // the adapter as null.
            mDatalist = (List<T>) getArguments().getSerializable(KEY_DATA_LIST);
            // getInt returns 0 when KEY_SELECT is absent.
            mSelected = getArguments().getInt(KEY_SELECT);
            LogUtils.d("ll1 getArguments selected=" + mSelected);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData runs on each resume, but only once a service is attached.
        if (mRefService != null) {
            loadData();
        }
    }

    /**
     * Subclasses override this to lay the grid out in more columns.
     */
    protected int getNumColumns() {
        return 1;

    }

    protected int getGridViewId() {
        return R.layout.gridview_for_camera;
    }

    @Override
    public void addChildView(ViewGroup parentGroup) {
        // With attachToRoot set, inflate returns parentGroup, and the grid is then looked up
        // inside it.
        View view = mFlater.inflate(getGridViewId(), parentGroup, true);
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mGridView.setNumColumns(getNumColumns());
        View emptyView = getEmptyView(parentGroup);
        if (emptyView != null) {
            mGridView.setEmptyView(emptyView);
        }
    }

    public void setOnItemClick(AdapterView.OnItemClickListener OnItemClickListener) {
        mGridView.setOnItemClickListener(OnItemClickListener);
    }

    @Override
    public void setupUiHandlers() {
        super.setupUiHandlers();
        mListAdapterInterface = getListAdapterInterface();

        mAdapter = new DataListAdapter<T>(mActivity, mListAdapterInterface, mDatalist);
        // mAdapter exists at once, so calls such as setTimeZoneList work early. The grid shows it
        // only after 300 ms.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridView.setAdapter(mAdapter);
            }
        }, 300);
        LogUtils.d("ll1 data:" + mDatalist + " ms:" + mSelected + " siz：" + (mDatalist == null ? 0 : mDatalist.size()));
    }

    @Override
    public void setParentBg(View parentView) {
        parentView.setBackgroundColor(getResources().getColor(R.color.setting_content_bg));
    }

    @Override
    public void setupUiEvents() {
        super.setupUiEvents();
        AdapterView.OnItemClickListener onItemClick = getOnItemClick();
        // A null handler leaves the grid with no item click handling.
        if (onItemClick != null) {
            mGridView.setOnItemClickListener(onItemClick);
        }

    }

    public abstract void loadData();

    public abstract View getEmptyView(ViewGroup parentGroup);

    public abstract ListAdapterInterface<T> getListAdapterInterface();

    public abstract OnItemClickListener getOnItemClick();
}

/*
 * Lists the resolutions the device offers and sends the one tapped as the new display resolution.
 * setInitialData must be called before the view is set up, because setupUiHandlers builds the
 * adapter from the labels it prepares. A tap sends a set request through NetworkService and pops
 * back to the display page, which then re-reads the values from the device.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.app.Service;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.PopAdapter;

/**
 * @ClassName: SettingDisplayHDMIFragment
 * @Description select a resolution for display
 */
public class SettingDisplayHDMIFragment extends BaseFragment implements
		View.OnClickListener{

	private NetworkService mRefService;
	private ListView mListView;
	private ImageView mIvReturn;
	private PopAdapter mAdapter;
	private int mnSelected;
	/**
	 * This holds the caller's list itself and not a copy, so positions in the ListView map
	 * directly to entries here.
	 */
	private ArrayList<OptionModuleDefines.tagResolutionItem> mResolutionList = new ArrayList<OptionModuleDefines.tagResolutionItem>();
	private ArrayList<String> mList;

	/**
	 * A null list becomes empty. An entry of 0 by 0 gets the automatic-resolution label, and any
	 * other entry gets width × height, for example "1280 × 720", with one label per entry in the
	 * same order.
	 */
	public void setInitialData(Activity activity,
			ArrayList<OptionModuleDefines.tagResolutionItem> resolutionList, int selected) {
		if (resolutionList == null) {
			mResolutionList = new ArrayList<OptionModuleDefines.tagResolutionItem>();
		} else {
			mResolutionList = resolutionList;
		}
		mnSelected = selected;
		mList = new ArrayList<String>();
		int len = mResolutionList.size();
		for (int i = 0; i < len; i++) {
			if((mResolutionList.get(i).Height==mResolutionList.get(i).Width)&&(mResolutionList.get(i).Width==0)){
				mList.add(activity.getString(R.string.select_best_px_auto));
			}else{
				mList.add((mResolutionList.get(i).Width+" × "+mResolutionList.get(i).Height));
			}

		}
	}

	@Override
	public void setupUiEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that arrive during a slide are dropped.
				if(mFractionTranslateLayout!=null&&mFractionTranslateLayout.isSliding()){
					Log.d("sliding", " sliding   triggered  onClick");
					return ;
				}
				// The request goes out before leaving the page; the result arrives later through
				// the display page's set-response slot.
				sendDispalySetting(position);
				getFragmentManager().popBackStack();
			}
		});
		mIvReturn.setOnClickListener(this);
	}

	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.setting_display_hdmi, mContainer,
				false);
		mListView = (ListView) mView.findViewById(R.id.listView_hdmi);
		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
	}

	@Override
	public void setupUiHandlers() {
		// mList is null unless setInitialData ran first.
		mAdapter = new PopAdapter(mList, mActivity, mnSelected);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void setupStrings() {

	}

	@Override
	public void restoreUi() {

	}

	@Override
	public void onServiceConnected(Service service) {
		mRefService = (NetworkService) service;
	}

	@Override
	public void onServiceDisconnecting() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_return:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}

	}

	/**
	 * Before the adapter exists, this only changes the index the adapter will be built with;
	 * afterwards it also asks the list to redraw.
	 */
	public void setSelectItem(int index) {
		mnSelected = index;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the resolution flag is set, so the device is asked to change just the resolution. The
	 * index is a ListView position and must be within mResolutionList.
	 */
	private void sendDispalySetting(int index) {
		OptionModuleDefines.tagOptionDisplaySet set = new OptionModuleDefines.tagOptionDisplaySet();
		set.SetResolutionSelect = OptionModuleDefines.VALUE_YES;
		set.ResolutionSelect = mResolutionList.get(index);

		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetDisplay(set);
		}
	}
}

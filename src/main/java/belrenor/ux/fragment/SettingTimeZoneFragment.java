/*
 * Shows a list of time zones on top of GridFragment, highlighting the entry whose display name
 * matches mSelected. Tapping an entry sends a time-set request with that zone's Id and goes back.
 * loadData does nothing, so the list only fills through setTimeZoneList, and the highlight only
 * changes through setTimeZoneSelect or the "select" argument.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.DataListAdapter;

/**
 *时区
 */
public class SettingTimeZoneFragment extends GridFragment<OptionModuleDefines.tagZoneItem> {
	/**
	 * Matched against each item's DisplayName, not its Id, and stays null when no argument is
	 * given.
	 */
	private String mSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are optional. Without them no row is highlighted until setTimeZoneSelect is
		// called.
		if (getArguments() != null) {
			mSelected = getArguments().getString("select");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupViewGroup() {
		super.setupViewGroup();
		mGridView.setVerticalSpacing(0);
	}
	
	@Override
	public DataListAdapter.ListAdapterInterface<OptionModuleDefines.tagZoneItem> getListAdapterInterface() {
		return new DataListAdapter.ListAdapterInterface<OptionModuleDefines.tagZoneItem>() {
			@Override
			public int getLayoutId() {
				return R.layout.setting_timezone_item;
			}

			@Override
			public void regesterListeners(DataListAdapter.ViewHolder viewHolder, int position) {

			}

			@Override
			public boolean isSameObject(OptionModuleDefines.tagZoneItem t1, OptionModuleDefines.tagZoneItem t2) {
				return false;
			}

			@Override
			public void initListViewItem(View convertView, DataListAdapter.ViewHolder holder,
					DataListAdapter<OptionModuleDefines.tagZoneItem> adapter, int position) {
				OptionModuleDefines.tagZoneItem info = adapter.getItem(position);
				holder.tvs[0].setText(info.DisplayName);
				// Both branches set the colour and the icon so that recycled rows don't keep an
				// earlier highlight. The colours come from mRefService, so the service must be
				// connected before rows are drawn.
				if (info.DisplayName.equals(mSelected)) {
					holder.tvs[0].setTextColor(SettingTimeZoneFragment.this
							.mRefService.getResources().getColor(R.color.pop_list_text_selected_color));
					holder.ivs[0].setVisibility(View.VISIBLE);
				} else {
					holder.tvs[0].setTextColor(SettingTimeZoneFragment.this
							.mRefService.getResources().getColor(R.color.pop_list_text_color));
					holder.ivs[0].setVisibility(View.GONE);
				}

			}

			@Override
			public void initLayout(View convertView, DataListAdapter.ViewHolder holder) {
				// Each row has one text slot and one icon slot, which initListViewItem uses at
				// index 0.
				holder.tvs = new TextView[1];
				holder.ivs = new ImageView[1];
				holder.tvs[0] = (TextView) convertView
						.findViewById(R.id.textView_name);
				holder.ivs[0] = (ImageView) convertView
						.findViewById(R.id.imageView_pop_list_select);
			}
		};
	}
	
	public void setTimeZoneList(ArrayList<OptionModuleDefines.tagZoneItem> list){
		mAdapter.setShowDataList(list);
	}
	public void setTimeZoneSelect(String selectName){
		mSelected = selectName;
		// Redraws the rows so the highlight moves to the new name.
		mAdapter.notifyDataSetChanged();
	}

	private void sendTimeZoneSet(OptionModuleDefines.tagZoneItem item){
		OptionModuleDefines.tagOptionTimeSet request = new OptionModuleDefines.tagOptionTimeSet();
		// The SetZoneSelect flag marks the zone field as included, and the zone is sent by Id.
		request.SetZoneSelect = OptionModuleDefines.VALUE_YES;
		request.ZoneSelect = item.Id;
		if(mRefService != null)
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetTime(request);
	}

	@Override
	public AdapterView.OnItemClickListener getOnItemClick() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Taps are ignored while the sliding layout is moving.
				if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
					Log.d("sliding"," sliding   triggered  onClick");
					return;
				}
				sendTimeZoneSet(mAdapter.getItem(position));
				// The screen closes at once without waiting for a response, even when no service
				// is connected and nothing was sent.
				getFragmentManager().popBackStack();
			}
		};
	}

	@Override
	public int getTitleStringId() {
		return R.string.time_zone;
	}

	@Override
	public void loadData() {
	}

	@Override
	public View getEmptyView(ViewGroup viewGroup) {
		return null;
	}

	@Override
	public void onServiceConnected(Service service) {
		// Only the service reference is stored and no signals are attached, so
		// onServiceDisconnecting has nothing to release.
		mRefService = (NetworkService)service;
	}

	@Override
	public void onServiceDisconnecting() {

	}

}

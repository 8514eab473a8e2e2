/*
 * Lists the power-saving times passed in through the fragment arguments and sends the one tapped
 * to the device. onCreate turns the list of seconds into labels before the view is built, and
 * setupUiHandlers shows a prompt and builds the adapter from them. A tap refreshes the prompt,
 * sends a set request through NetworkService and pops back to the display page.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.PopAdapter;

/**
 * @ClassName: SettingDisplayPowerFragment
 * @Description: select the time for powering saving
 */
public class SettingDisplayPowerFragment extends BaseFragment implements
		View.OnClickListener{
	private NetworkService mRefService;
	/**
	 * Argument keys that SettingDisplayFragment fills before showing this page.
	 */
	public static final String KEY_DATA_LIST = "data_list";
	public static final String KEY_SELECT = "select";
	private ListView mListView;
	private ImageView mIvReturn;
	private TextView mTvPower;

	private PopAdapter mAdapter;
	private int mnSelected;

	private ArrayList<Integer> mPowerList;
	private ArrayList<String> mList;

	/**
	 * The arguments are read on each creation. Without them, the list is empty and mList stays
	 * null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			mPowerList = (ArrayList<Integer>) getArguments().getSerializable(
					KEY_DATA_LIST);
			mnSelected = getArguments().getInt(KEY_SELECT);
			if (mPowerList == null) {
				mPowerList = new ArrayList<Integer>();
			}
			mList = new ArrayList<String>();
			int len = mPowerList.size();
			for (int i = 0; i < len; i++) {
				// A value of 0 is labelled as not used; any other value is seconds shown as
				// minutes, so 600 becomes "10".
				if (mPowerList.get(i) == 0) {
					mList.add(mActivity.getString(R.string.not_use));
				} else {
					mList.add(mActivity.getResources().getString(
							R.string.x_minutes, mPowerList.get(i) / 60));
				}
			}
		} else {
			mPowerList = new ArrayList<Integer>();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupUiEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mFractionTranslateLayout!=null&&mFractionTranslateLayout.isSliding()){
					Log.d("sliding", " sliding   triggered  onClick");
					return ;
				}
				setTitleNotice();
				sendDispalySetting(position);
				getFragmentManager().popBackStack();
			}
		});
		mIvReturn.setOnClickListener(this);
	}

	/**
	 * The prompt uses mnSelected, the index passed in, and not the row just tapped. An empty list
	 * hides the prompt, and a time that rounds down to 0 minutes shows the not-used text.
	 */
	private void setTitleNotice() {
		if(mPowerList.isEmpty()){
			mTvPower.setVisibility(View.GONE);
		}else{
			// mnSelected must be a valid index here whenever the list is non-empty.
			int sleepTime = mPowerList.get(mnSelected)/60;
			if(sleepTime!=0){
				mTvPower.setText(mActivity.getString(
						R.string.power_saving_prompt, sleepTime));
			}else{
				mTvPower.setText(mActivity.getString(
						R.string.power_saving_prompt_no_use));
			}
		}
	}
	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.setting_display_power, mContainer,
				false);
		mListView = (ListView) mView.findViewById(R.id.listView_power);
		mTvPower = (TextView) mView.findViewById(R.id.textView_power_prompt);
		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
	}

	@Override
	public void setupUiHandlers() {
		setTitleNotice();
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
	 * Before the adapter exists, this only sets the index the adapter will start with.
	 */
	public void setSelectItem(int index) {
		mnSelected = index;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the power-save flag is set. The value sent is the raw seconds from the list at the
	 * tapped position, and nothing is sent before a service is connected.
	 */
	private void sendDispalySetting(int index) {

		Log.v("ccc","sendDispalySetting:"+index);
		OptionModuleDefines.tagOptionDisplaySet set = new OptionModuleDefines.tagOptionDisplaySet();
		set.SetPowerSaveSelect = OptionModuleDefines.VALUE_YES;
		set.PowerSaveSelect = mPowerList.get(index);

		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetDisplay(set);
		}
	}
}

/*
 * Lists strings and lets the user pick one, highlighting the entry equal to the current selection.
 * The parent passes the list, selected string, title and a Callback through the constructor.
 * Tapping an entry hands its text to the callback and pops the back stack. setItemList and
 * setSelectedItem rebuild the adapter, so later updates from the parent change the list and
 * highlight.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.app.Service;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.setting.PopAdapter;

public class SettingSelectFragment extends BaseFragment implements
		OnClickListener {
	private PopAdapter mAdapter;
	private ImageView mIvReturn;
	private ListView mListView;
	private NetworkService mRefService;

	private TextView mTvTitle;
	private int mTitleId;

	/**
	 * Stays -1 when no entry matches, and is then passed to PopAdapter as the highlighted
	 * position.
	 */
	private int mnSelected = -1;
	private ArrayList<String> mList;
	private String mSelected;
	private Callback mCallback;

	/**
	 * Leaves callback, list and selection null and the title 0; setupStrings then substitutes an
	 * empty list.
	 */
	public SettingSelectFragment() {
	}

	public SettingSelectFragment(Callback callback, int titleId,
			Activity activity, ArrayList<String> list, String selected) {
		mCallback = callback;
		mTitleId = titleId;
		mList = list;
		mSelected = selected;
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

	@Override
	public void setupViewGroup() {
		mView = mFlater
				.inflate(R.layout.setting_personal_language, mContainer, false);
		mListView = (ListView) mView.findViewById(R.id.listView_language);
		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
		mTvTitle = (TextView) mView.findViewById(R.id.textView_title);
		// A title id of 0 keeps whatever title the layout defines.
		if (mTitleId != 0) {
			mTvTitle.setText(mTitleId);
		}
	}

	@Override
	public void setupUiHandlers() {
	}

	@Override
	public void setupUiEvents() {
		mIvReturn.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()){
					Log.d("sliding", " sliding   triggered  onClick"); 
					return;
				}
				// The tapped text is passed on as is. The highlight changes only when
				// setSelectedItem is later called.
				if (mCallback != null) {
					mCallback.onItemClick(mList.get(position));
				}
				// The back stack is popped even when no callback is set.
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void setupStrings() {
		// A null list is replaced with an empty one so the loop and the adapter still work.
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		// The first match wins if the list holds duplicates.
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).equals(mSelected)) {
				mnSelected = i;
				break;
			}
		}
		mAdapter = new PopAdapter(mList, mActivity, mnSelected);
		mListView.setAdapter(mAdapter);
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

	/**
	 * Rematches the kept selection against the new list. For example, "English" at index 2 in the
	 * old list is highlighted at index 0 if it comes first in the new list. The view must already
	 * be built.
	 */
	public void setItemList(ArrayList<String> itemList) {
		mList = itemList;

		mnSelected = -1;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).equals(mSelected)) {
				mnSelected = i;
				break;
			}
		}

		mAdapter = new PopAdapter(mList, mActivity, mnSelected);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Keeps the current list and highlights the new selection, or nothing if it is absent.
	 */
	public void setSelectedItem(String selectedItem) {
		mSelected = selectedItem;

		mnSelected = -1;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).equals(mSelected)) {
				mnSelected = i;
				break;
			}
		}

		mAdapter = new PopAdapter(mList, mActivity, mnSelected);
		mListView.setAdapter(mAdapter);
	}

	public interface Callback {
		void onItemClick(String selectitem);
	}
}

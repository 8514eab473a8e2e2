/*
 * Tablet camera list. It hides the return button and shows a two-column grid. Its add button opens
 * a new camera picker over the list in a back-stack transaction, and it supplies the pad
 * position-info fragment.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import belrenor.castbox.controller.R;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.fragment.SettingCameraListFragment;
import belrenor.ux.fragment.SettingCameraPositionInfoFragment;

@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraListFragmentForPad extends SettingCameraListFragment
{
	@Override
	public void setupUiEvents()
	{
		super.setupUiEvents();
		// Runs after the base handlers are set, so the return button stays hidden.
		setReturnVisibility(View.GONE);
	}

	@Override
	public void initTitleRightView()
	{
		setupTitleRightView(R.drawable.button_camera_add_bg, R.string.add, getRightIconListener());
	}

	@Override
	protected View.OnClickListener getRightIconListener()
	{
		return new OnMultiClickListener.OnClick()
		{
			@Override
			public void onMultiClick(View v)
			{
				// A fresh fragment is built on each tap, so isAdded is false here and the add
				// branch is taken.
				SelectCameraFragmentForPad selectFragment = new SelectCameraFragmentForPad();
				selectFragment.onServiceConnected(mRefService);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(
						R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out,
						R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);

				if (selectFragment.isAdded())
				{
					Log.i("SelectCameraFragmentForPad", "show");
					ft.show(selectFragment);
				}
				else
				{
					Log.i("SelectCameraFragmentForPad", "add");
					ft.add(R.id.layoutCenterFrame, selectFragment, "");
				}
				// Hiding the list, adding the picker and pushing to the back stack in one
				// transaction lets Back reveal the list again.
				ft.hide(SettingCameraListFragmentForPad.this);
				ft.addToBackStack(null);
				ft.commit();
			}
		};
	}

	@Override
	protected int getNumColumns()
	{
		return 2;
	}

	@Override
	protected SettingCameraPositionInfoFragment getSettingCameraPositionInfoFragment()
	{
		return new SettingCameraPositionInfoFragmentForPad();
	}
}

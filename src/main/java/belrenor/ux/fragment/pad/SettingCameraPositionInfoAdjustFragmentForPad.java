/*
 * Tablet camera-position adjust panel. It uses its own layout, hides the title bar and its line,
 * and titles the right pane. A bottom "confirm" text pops the back stack to leave the panel.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.fragment.SettingCameraPositionInfoNoBtnFragment;

@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionInfoAdjustFragmentForPad extends SettingCameraPositionInfoNoBtnFragment
{
	@Override
	public void addBottomLayout(ViewGroup parent)
	{
		// With attachToRoot true, inflate returns the right_layout parent, so the lookup below
		// searches that whole parent.
		View view = mFlater.inflate(R.layout.textview, (ViewGroup)parent.findViewById(R.id.right_layout), true);
		TextView saveTextView = (TextView)view.findViewById(R.id.textView);
		saveTextView.setText(R.string.confirm);
		saveTextView.setOnClickListener(new OnMultiClickListener.OnClick()
		{

			@Override
			public void onMultiClick(View v)
			{
				// Confirm only pops the back stack; this override does nothing else on confirm.
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	protected int getChildViewLayoutId()
	{
		return R.layout.setting_telecamera_position_info_for_pad;
	}

	@Override
	public void setupViewGroup()
	{
		super.setupViewGroup();
		// Both title rows are found in mView, so this must follow super.setupViewGroup.
		mView.findViewById(R.id.ll_title).setVisibility(View.GONE);
		mView.findViewById(R.id.ll_title_line).setVisibility(View.GONE);
		((TextView)mView.findViewById(R.id.right_title)).setText(R.string.adjust_camera);
	}

	@Override
	public void setupUiHandlers()
	{
		super.setupUiHandlers();
		// Rebinds mTvTitle to the left title after the base handlers, so later title updates go to
		// that view.
		mTvTitle = (TextView) mView.findViewById(R.id.left_title);
	}
}

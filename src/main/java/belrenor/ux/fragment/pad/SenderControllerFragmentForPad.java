/*
 * Tablet sender controller. It forces landscape, sizes its dialog popup and picks the mapping or
 * stop image and text. isStart true gives the mapping icon with "cast", and false gives the stop
 * icon with "stop".
 */
package belrenor.ux.fragment.pad;

import android.widget.PopupWindow;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.ux.fragment.SenderControllerFragment;
import belrenor.ux.fragment.ShowFileImageFragment;

public class SenderControllerFragmentForPad extends SenderControllerFragment
{

	@Override
	public void setupViewGroup()
	{
		super.setupViewGroup();
	}
	
	@Override
	protected void doOrientation()
	{
		setOrientationLandscape(true);
	}

	@Override
	protected ShowFileImageFragment getShowFileImageFragment()
	{
		return new ShowFileImageFragmentForPad();
	}
	
	@Override
	protected void initDialogPop(){
		// Width is 320dp converted to pixels; -2 is the platform's WRAP_CONTENT, so height follows
		// content.
		mPop = new PopupWindow(Common.dip2px(mActivity, 1.0F) * 320, -2);
	}

	@Override
	protected int getSenderImage(boolean isStart){
		return isStart ? R.drawable.button_mapping_bg : R.drawable.button_stop_mapped_bg;
	}

	@Override
	protected String getNoticeTextString(boolean isStart){
		return getResources().getString(isStart ? R.string.cast : R.string.stop);
	}
}

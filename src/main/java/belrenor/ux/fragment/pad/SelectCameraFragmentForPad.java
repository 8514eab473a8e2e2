/*
 * Tablet camera picker that only changes the grid to two columns.
 */
package belrenor.ux.fragment.pad;

import android.annotation.SuppressLint;

import belrenor.ux.fragment.SelectCameraFragment;

@SuppressLint({"InflateParams", "ShowToast"})
public class SelectCameraFragmentForPad extends SelectCameraFragment
{

	@Override
	protected int getNumColumns()
	{
		return 2;
	}
}

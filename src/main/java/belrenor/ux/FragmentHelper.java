/*
 * Routes every overload into the six-argument showFragment, which runs one transaction on the
 * activity's fragment manager. That transaction adds the fragment or shows it again, optionally
 * hides another fragment, and puts the step on the back stack. The short overloads default to
 * R.id.layoutCenterFrame, slide animations on, and no tag.
 */
package belrenor.ux;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import belrenor.castbox.controller.R;

public class FragmentHelper {
	
	/**
	 * The parameters arrive as (show, hide) but are passed on in the full method's (hide,
	 * container, show) order.
	 */
	public static void showFragment(Activity activity, Fragment showFragment, Fragment hideFragment) {
		showFragment(activity, hideFragment, R.id.layoutCenterFrame, showFragment, null, true);
	}

    public static void showFragment(Activity activity, Fragment showFragment) {
        showFragment(activity, null, R.id.layoutCenterFrame, showFragment, null, true);
    }

	public static void showFragment(Activity activity, Fragment showFragment, int resid){
		showFragment(activity, null, resid, showFragment, null, true);
	}
	
	public static void showFragment(Activity activity, Fragment showFragment, int resid, boolean isAnimation){
		showFragment(activity, null, resid, showFragment, null, isAnimation);
	}

	/**
	 * Back navigation reverses the whole transaction, including the hide. commitAllowingStateLoss
	 * lets this run after the activity state has been saved, at the cost of the change being lost
	 * if that state is restored.
	 */
	public static void showFragment(Activity activity, Fragment hideFragment, int resid, Fragment showFragment, String tagStr, boolean isAnimation) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		if (isAnimation) {
			ft.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_left_out, 
					R.anim.fragment_slide_left_in, R.anim.fragment_slide_right_out);
		}
		// A fragment that is already added is only shown, so calling again does not add a
		// duplicate into resid.
		if (showFragment.isAdded()) {
			ft.show(showFragment);
		} else {
			ft.add(resid, showFragment, tagStr);
		}
		if (hideFragment != null) {
			ft.hide(hideFragment);
		}
		// tagStr is both the fragment tag and the back-stack name. With null, neither is set.
		ft.addToBackStack(tagStr).commitAllowingStateLoss();
	}
}

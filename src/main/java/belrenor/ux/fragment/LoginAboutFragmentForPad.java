/*
 * Subclasses LoginAboutFragment so that any view passed to setTipView is hidden.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.view.View;

public class LoginAboutFragmentForPad extends LoginAboutFragment{

    public LoginAboutFragmentForPad(Activity activity) {
        super(activity);
    }

    @Override
    protected void setTipView(View view, boolean isShow) {
        // isShow is ignored, so the view is hidden even when isShow is true.
        view.setVisibility(View.GONE);
    }

}

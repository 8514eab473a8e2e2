/*
 * Activity-backed frame base that adds a login-again flag. The flag defaults to false and is read
 * through isLoginAgain.
 */
package belrenor.ux.form;

import android.app.Activity;

import belrenor.liba.FrameHelper;

/**
 * 当前界面类.
 * <p>
 * 
 */
public abstract class BaseFrmClassView extends FrameHelper.AbsFrame {
    protected boolean mbLoginAgain = false;

    public BaseFrmClassView(Activity activity) {
	super(activity);
    }

    public boolean isLoginAgain() {
	return this.mbLoginAgain;
    }
}

/*
 * Pad variant of the snapshot pager: it supplies ShowSnapshotVideoFragmentForPad pages and fades
 * the top and bottom toolbars in and out as a pair. Both bars start hidden in setupUiHandlers.
 * toolbarAnimation shows them when the bottom bar is GONE and hides them otherwise. When the top
 * bar's fade-in ends, mRunable is posted on mHandler to fade both bars out after 2000 ms, and a
 * manual hide removes that pending post. Visibility becomes VISIBLE before a fade-in and GONE only
 * when a fade-out ends, so each bar stays drawn while it animates.
 */
package belrenor.ux.pad;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.ux.SnapshotViewPagerView;
import belrenor.ux.fragment.ShowSnapshotVideoFragment;
import belrenor.ux.fragment.pad.ShowSnapshotVideoFragmentForPad;
import belrenor.ux.setting.Info;

public class SnapshotViewPagerViewforPad extends SnapshotViewPagerView {


    /**
     * Posted on mHandler to hide both bars. It is created once in setupViewGroup and reused as the
     * key for removeCallbacks, which removes only posts of this same instance.
     */
    protected AnimationRuanable mRunable;

    public SnapshotViewPagerViewforPad(Activity activity, PopupWindow pop, ArrayList<String> strings, int focusPosition, Info in, ViewPager.OnPageChangeListener l) {
        super(activity, pop, strings, focusPosition, in, l);
    }

    @Override
    protected ShowSnapshotVideoFragment getShowSnapshotVideoFragment() {
        return new ShowSnapshotVideoFragmentForPad();
    }

    @Override
    public void setupViewGroup() {
        super.setupViewGroup();
        mRunable = new AnimationRuanable();
    }

    @Override
    public void setupUiHandlers() {
        super.setupUiHandlers();
        // Both bars start hidden, so the first toolbarAnimation call, which checks mLlBottom,
        // shows them.
        mRlTop.setVisibility(View.GONE);
        mLlBottom.setVisibility(View.GONE);
    }

    @Override
    protected void toolbarAnimation() {
        // Only the bottom bar's visibility decides the direction, so the two bars are kept in step
        // by always animating them together.
        if(mLlBottom.getVisibility()== View.GONE){
            topAnimationIn();
            bottomAnimationIn();
        }else{
            // Cancels a pending auto-hide so it cannot start a second fade-out on bars that are
            // already fading.
            mHandler.removeCallbacks(mRunable);
            topAnimationOut();
            bottomAnimationOut();
        }
    }
    private void topAnimationIn(){
        // Skipped when the bar is already visible, so repeated calls neither restart the fade nor
        // re-arm the timer.
        if(mRlTop.getVisibility()!= View.VISIBLE){
            mRlTop.setVisibility(View.VISIBLE);
            Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_show);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the top bar's fade-in arms the timer. Removing before posting keeps at
                    // most one auto-hide pending, and the 2000 ms count starts when the fade-in
                    // finishes.
                    mHandler.removeCallbacks(mRunable);
                    mHandler.postDelayed(mRunable, 2000);

                }
            });
            mRlTop.startAnimation(an);
        }
    }
    private void topAnimationOut(){

        if(mRlTop.getVisibility()!= View.GONE){
            Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_exit);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only after the fade, so until then toolbarAnimation still treats
                    // the bar as shown.
                    mRlTop.setVisibility(View.GONE);
                }
            });
            mRlTop.startAnimation(an);
        }
    }
    private void bottomAnimationIn(){
        if(mLlBottom.getVisibility()!= View.VISIBLE){
            mLlBottom.setVisibility(View.VISIBLE);
            Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_show);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mLlBottom.startAnimation(an);
        }
    }
    private void bottomAnimationOut(){

        if(mLlBottom.getVisibility()!= View.GONE){
            Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_alpha_exit);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLlBottom.setVisibility(View.GONE);
                }
            });
            mLlBottom.startAnimation(an);
        }
    }
    /**
     * Run by the delayed post; it hides both bars through the same fade-out methods as a manual
     * toggle.
     */
    private class AnimationRuanable implements Runnable {

        @Override
        public void run() {
            topAnimationOut();
            bottomAnimationOut();
        }
    }
}

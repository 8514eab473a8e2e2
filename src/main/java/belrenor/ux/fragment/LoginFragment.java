/*
 * Hosts the login screen. It embeds a class view inside a frame layout and relays that view's
 * teacher-logged signal outward through its own signal. It passes the network service to that view
 * whenever both exist, whichever arrives first. A popup menu is opened from the more icon, and its
 * item clicks come back to onClick, which opens the about page or a gallery of saved snapshots and
 * videos. A version check, once answered, reveals tip markers.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.http.HttpRequest;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.FileHelper;
import belrenor.ux.FragmentHelper;
import belrenor.ux.MorePopupWindow;
import belrenor.ux.MorePopupWindow.ShowType;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.form.BaseFrmClassView;
import belrenor.ux.form.FrmClassView;

public class LoginFragment extends BaseFragment implements OnClickListener {

    private RelativeLayout mRlPrompt;

    private ImageView mIvMore,
            mIvTips;

    /**
     * Popup built with this fragment as its click listener, so taps on its items are handled by
     * onClick below.
     */
    private MorePopupWindow mPopMore;
    /**
     * Embedded view that owns the login UI; it is null until setupViewGroup runs.
     */
    private BaseFrmClassView mFrmClassView;

    /**
     * Kept so that views and sub-fragments created after the connection still receive the service;
     * it is null before connection and after disconnection.
     */
    private NetworkService mRefService;

    private FrameLayout mFlDevice;

    /**
     * Emitted whenever the embedded class view reports that a teacher logged in, via
     * slotTeacherHasLogged.
     */
    public SignalSlot.Signal sigTeacherHasLogged = new SignalSlot.Signal();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("ccc", "bundle=" + savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("ccc", "outState=" + outState);
    }

    @Override
    public void setupViewGroup() {
        mView = mFlater.inflate(R.layout.login_fragment, mContainer, false);

        mFlDevice = (FrameLayout) mView.findViewById(R.id.frameLayout_device);
        mIvMore = (ImageView) mView.findViewById(R.id.imageView_more);

        mIvTips = (ImageView) mView.findViewById(R.id.imageView_system_tip);

        // If the service connected before the views were built, it is handed over here; otherwise
        // onServiceConnected does it later.
        mFrmClassView = getFrmClassView();
        if (mRefService != null)
            mFrmClassView.onServiceConnected(mRefService);
        // Clearing first keeps a repeated setup from stacking a second class view in the frame.
        mFlDevice.removeAllViews();
        mFlDevice.addView(mFrmClassView.getViewGroup());

        mPopMore = new MorePopupWindow(mActivity, this);

        HttpRequest.getInstance().requestNewVersion(mActivity, null);
        // The slot is named by string, so renaming slotNewVersionComing means changing this
        // literal too.
        HttpRequest.getInstance().sigNewVersionComing.connect(this, "slotNewVersionComing");
    }

    /**
     * Runs when a newer version is announced and shows both the tip icon and the about entry's tip
     * inside the popup.
     */
    public void slotNewVersionComing() {
        LogUtils.d("ll1 coming");

        mIvTips.setVisibility(View.VISIBLE);
        mPopMore.setAboutTipVisibility(View.VISIBLE);
    }

    /**
     * Overridable factory; connecting the view's signal here is what lets slotTeacherHasLogged
     * relay it.
     */
    protected BaseFrmClassView getFrmClassView() {
        FrmClassView frm = new FrmClassView(mActivity);
        frm.sigTeacherHasLogged.connect(this, "slotTeacherHasLogged");
        return frm;
    }

    /**
     * Delegates to the embedded view, so it needs setupViewGroup to have run first.
     */
    public boolean isLoginAgain() {
        return mFrmClassView.isLoginAgain();
    }

    @Override
    public void setupUiHandlers() {
    }

    @Override
    public void setupUiEvents() {
        // The popup is anchored to the more icon and shown without its setting entry.
        mIvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMore.show(mActivity, mIvMore, ShowType.NoSetting);
            }
        });

        if (mFractionTranslateLayout != null) {
            mFractionTranslateLayout.setOnSlidingBackListener(null);
        }
    }

    @Override
    public void setupStrings() {
    }

    @Override
    public void restoreUi() {
    }

    @Override
    public void onServiceConnected(Service service) {
        // The service must be a NetworkService, or this cast throws.
        mRefService = (NetworkService) service;
        // Before setupViewGroup, the view is null and only the reference is stored for later.
        if (mFrmClassView != null)
            mFrmClassView.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnecting() {
        // The guard makes a second disconnect a no-op, so the class view is not notified twice.
        if (mRefService != null) {
            if (mFrmClassView != null)
                mFrmClassView.onServiceDisconnecting();
            mRefService = null;
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments shown again after hide do not get onResume, so orientation is reapplied here
        // as well.
        if (!hidden)
            doOrientation();
    }

    @Override
    public void onClick(View view) {
        Log.v("ccc", "LoginFragment:" + view.getId());

        // Clicks come from popup items, so the popup is closed before acting on them.
        mPopMore.dismiss();
        switch (view.getId()) {
            case R.id.linearLayout_about:
                // An existing fragment found by tag is reused as is; only a newly created one is
                // given the service, which may still be null here.
                LoginAboutFragment about = (LoginAboutFragment) getFragmentManager().findFragmentByTag("LoginAbout");
                if (about == null) {
                    about = getLoginAboutFragment();
                    about.onServiceConnected(mRefService);
                }
                LogUtils.v("ll1 about:" + about.isAdded());

                FragmentHelper.showFragment(mActivity, about, this);
                break;

            case R.id.linearLayout_gallery:
                // The tag "Picture" matches the tag passed to showFragment below, so later clicks
                // reuse this instance and skip the reload of the file list.
                ShowFileImageFragment showPicture = (ShowFileImageFragment) getFragmentManager().findFragmentByTag("Picture");
                if (showPicture == null) {
                    showPicture = getShowFileImageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    showPicture.setArguments(bundle);
                    showPicture.onServiceConnected(mRefService);
                    String url = Environment.getExternalStorageDirectory().getPath() + "/CastController/";
                    // The list is read once, when the fragment is created; files added afterwards
                    // are not seen by a reused instance.
                    showPicture.setListFilepath(FileHelper.getAllImageAndVideoPathsByFolder(url));
                    showPicture.setTitle(getResources().getString(R.string.snapshot_video));
                }
                FragmentHelper.showFragment(mActivity, this, R.id.layoutCenterFrame, showPicture, "Picture", true);

                break;
        }
    }

    /**
     * Overridable factory, so a subclass can supply its own about page.
     */
    protected LoginAboutFragment getLoginAboutFragment() {
        return new LoginAboutFragment();
    }

    protected ShowFileImageFragment getShowFileImageFragment() {
        Log.v("ccc", "LoginFragment getShowFileImageFragment()");
        ShowFileImageFragment fragment = new ShowFileImageFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        doOrientation();
    }

    /**
     * Overridable hook; both onResume and onHiddenChanged route through it.
     */
    protected void doOrientation() {
        setOrientationSensorPortrait();
    }

    public void slotTeacherHasLogged() {
        sigTeacherHasLogged.emit();
    }

    /**
     * 图片适配器
     */
    @SuppressWarnings("unused")
    private class ImageAdapter extends PagerAdapter {
        private ArrayList<ImageView> viewlist; // 图片资源列表

        public ImageAdapter(ArrayList<ImageView> viewlist) {
            this.viewlist = viewlist;
        }

        /**
         * 返回组件的个数
         *
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE; // 将pageradapter的长度设置为无限大
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * 实例化组件
         *
         * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View,
         * int)
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            position %= viewlist.size(); // 取模，p=1%3=1,p=2%3=2,p=3%3=0 ......

            if (position < 0) {
                position = viewlist.size() + position;
            }
            ImageView view = viewlist.get(position);
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view); // 将图片添加到容器当中
            return view;
        }

    }

}

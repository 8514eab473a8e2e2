/*
 * Pad settings home with a menu on the left and one content page. Setup inflates
 * setting_control_home, adds the menu fragment under the "setting_menu" tag and opens the personal
 * page. A menu click either pops the back stack (ReturnBack) or switches pages. Each page is
 * created on its first selection, given the service reference held at that moment, and kept in a
 * field for reuse. Switching hides every cached page and then shows or adds the chosen one in one
 * transaction, and onDestroy removes the menu and all pages.
 */
package belrenor.ux.fragment.pad;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Service;
import android.util.Log;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.nt.NetworkService;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.fragment.SettingSystemFragment;
import belrenor.ux.fragment.SettingTimeFragment;

public class SettingControlFragment extends BaseFragment {
    /**
     * Pages get this value only when they are created. Later onServiceConnected calls are not
     * forwarded to pages that already exist.
     */
    private NetworkService mRefService;
    /**
     * Each page field stays null until its menu entry is first chosen. After that the same
     * instance is hidden and shown, so its state lasts across switches.
     */
    private BaseFragment mPersonFragment;
    private BaseFragment mCameraFragment;
    private BaseFragment mNetworkFragment;
    private BaseFragment mMappingFragment;
    private BaseFragment mDisplayFragment;
    private BaseFragment mTimeFragment;
    private BaseFragment mSystemFragment;

    @Override
    public void setupViewGroup() {
        mView = mFlater.inflate(R.layout.setting_control_home, mContainer, false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SettingMenuFragmentForPad settingMenuFragmentForPad = new SettingMenuFragmentForPad();
        settingMenuFragmentForPad.setCallBack(new SettingMenuFragmentForPad.CallBack() {
            @Override
            public void doClick(FragmentType type) {
                Log.v("ccc", "切换Fragment:" + type);
                // ReturnBack leaves this settings screen instead of selecting a page.
                if (type == FragmentType.ReturnBack) {
                    getFragmentManager().popBackStack();
                } else {
                    switchFragment(type);
                }
            }
        });
        // The tag is how removeAllFragment finds the menu again, since no field holds it.
        ft.add(R.id.setting_menu, settingMenuFragmentForPad, "setting_menu");
        ft.commit();
        // This committed transaction is queued after the menu's, so the personal page is the
        // default view.
        switchFragment(FragmentType.PersonFragment);
    }

    @Override
    public void onDestroy() {
        LogUtils.d("ll1 onDestroy");
        removeAllFragment();
        super.onDestroy();
    }

    private void removeAllFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SettingMenuFragmentForPad settingMenuFragmentForPad;
        settingMenuFragmentForPad = (SettingMenuFragmentForPad) getFragmentManager().findFragmentByTag("setting_menu");
        removeFragment(ft, settingMenuFragmentForPad);
        removeFragment(ft, mPersonFragment);
        removeFragment(ft, mCameraFragment);
        removeFragment(ft, mNetworkFragment);
        removeFragment(ft, mMappingFragment);
        removeFragment(ft, mDisplayFragment);
        removeFragment(ft, mTimeFragment);
        removeFragment(ft, mSystemFragment);
        LogUtils.d("ll1 remove destroy:" + mActivity.isDestroyed());
        // No commit once the activity is destroyed. commitAllowingStateLoss is used because
        // onDestroy can come after state is saved, where commit() throws IllegalStateException.
        if (!mActivity.isDestroyed()) {
            ft.commitAllowingStateLoss();
        }
    }

    private void removeFragment(FragmentTransaction ft, Fragment fragment) {
        // Skips pages that were never created (null) and fragments that are no longer added, so
        // the transaction holds only valid removals.
        if (fragment != null && fragment.isAdded()) {
            ft.remove(fragment);
        }
    }

    private void hideFragment(FragmentTransaction ft, Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            ft.hide(fragment);
        }
    }

    /**
     * Example: switching from Person to Camera hides Person and Camera, then shows Camera. The
     * operations run in order, so the chosen page ends visible.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragment(transaction, mPersonFragment);
        hideFragment(transaction, mCameraFragment);
        hideFragment(transaction, mNetworkFragment);
        hideFragment(transaction, mMappingFragment);
        hideFragment(transaction, mDisplayFragment);
        hideFragment(transaction, mTimeFragment);
        hideFragment(transaction, mSystemFragment);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // The first display adds the page to setting_content with an empty tag; after that
            // only the field tracks it.
            transaction.add(R.id.setting_content, fragment, "");
        }
        transaction.commit();
    }

    private void switchFragment(FragmentType type) {
        // Example: the first CameraFragment choice creates the camera list page, passes it the
        // service and adds it. A second choice reuses that instance and just shows it. ReturnBack
        // has no case here because the menu callback handles it.
        switch (type) {
            case PersonFragment:
                if (mPersonFragment == null) {
                    Log.v("ccc", "SettingPersonalFragmentForPad 没找到, new一个");
                    mPersonFragment = new SettingPersonalFragmentForPad();
                    mPersonFragment.onServiceConnected(mRefService);
                }
                showFragment(mPersonFragment);
                break;
            case CameraFragment:
                if (mCameraFragment == null) {
                    Log.v("ccc", "SettingCameraListFragmentForPad 没找到, new一个");
                    mCameraFragment = new SettingCameraListFragmentForPad();
                    mCameraFragment.onServiceConnected(mRefService);
                }
                Log.v("ccc", "SettingNetworkFragment Add");
                showFragment(mCameraFragment);
                break;
            case NetworkFragment:
                if (mNetworkFragment == null) {
                    Log.v("ccc", "SettingNetworkFragmentForPad 没找到, new一个");
                    mNetworkFragment = new SettingNetworkFragmentForPad();
                    mNetworkFragment.onServiceConnected(mRefService);
                }
                Log.v("ccc", "SettingNetworkFragment Add");
                showFragment(mNetworkFragment);
                break;
            case MappingFragment:
                if (mMappingFragment == null) {
                    mMappingFragment = new SettingMappingFragmentForPad();
                    mMappingFragment.onServiceConnected(mRefService);
                }
                showFragment(mMappingFragment);
                break;
            case DisplayFragment:
                if (mDisplayFragment == null) {
                    mDisplayFragment = new SettingDisplayFragmentForPad();
                    mDisplayFragment.onServiceConnected(mRefService);
                }
                showFragment(mDisplayFragment);
                break;
            case TimeFragment:
                if (mTimeFragment == null) {
                    // The time and system pages use the shared non-pad classes.
                    mTimeFragment = new SettingTimeFragment();
                    mTimeFragment.onServiceConnected(mRefService);
                }
                showFragment(mTimeFragment);
                break;
            case SystemFragment:
                if (mSystemFragment == null) {
                    mSystemFragment = new SettingSystemFragment();
                    mSystemFragment.onServiceConnected(mRefService);
                }
                showFragment(mSystemFragment);
                break;
        }
    }

    @Override
    public void setupUiHandlers() {

    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void setupUiEvents() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(Service s) {
        // The cast requires the bound service to be a NetworkService.
        mRefService = (NetworkService) s;
    }

    @Override
    public void onServiceDisconnecting() {

    }

    /**
     * Each value except ReturnBack names one content page; ReturnBack is a back command from the
     * menu.
     */
    public enum FragmentType {
        ReturnBack, PersonFragment, CameraFragment, NetworkFragment, MappingFragment,
        DisplayFragment, TimeFragment, SystemFragment,
    }
}

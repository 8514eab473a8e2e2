/*
 * Hosts a pad wallpaper picker built from three child fragments: an album list in the menu
 * container, plus a system gallery and an image view that share the content container and are
 * shown one at a time. The album list's callback switches between them: position 0 shows the
 * system gallery, any other position shows the image view and loads that album's files. Service
 * connect and disconnect calls and wallpaper id and selection updates are forwarded to the
 * children. On destroy the children are removed and, if a service is connected, all personal
 * settings are requested again.
 */
package belrenor.ux.fragment.pad;

import android.app.FragmentTransaction;
import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.ux.fragment.AbsSelectWallPaperFragment;
import belrenor.ux.fragment.WallPaperSystemFragment;

public class WallpaperLocalControlFragment extends AbsSelectWallPaperFragment {
    public final String KEY_DATA_LIST = "data_list";
    public final String KEY_SELECT = "select";

    /**
     * Children are created with this fragment, not with its view, so the isAdded checks below stop
     * a second setupViewGroup from adding them twice.
     */
    private WallPaperSystemFragment mSystemFragment = new WallPaperSystemFragment();
    private WallpaperLocalFragmentForPad mLocalFragment = new WallpaperLocalFragmentForPad();
    private WallpaperShowFileImageFragmentForPad mShowFragment = new WallpaperShowFileImageFragmentForPad();

    private ImageView mIvReturn;
    private NetworkService mRefService;
    private ArrayList<String> mWallpaperIdList = new ArrayList<>();

    public interface CallBack {
        void deal(int position, ArrayList<String> listFilepath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments go to the system and album fragments only, and before super.onCreate.
        if (getArguments() != null) {
            mSystemFragment.setArguments(getArguments());
            mLocalFragment.setArguments(getArguments());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViewGroup() {
        mView = mFlater.inflate(R.layout.wallpaper_local_control_home, mContainer, false);

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        mLocalFragment.setCallBack(new CallBack() {

            @Override
            public void deal(int position, ArrayList<String> listFilepath) {
                Log.v("ccc", "新的相册:" + listFilepath);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Position 0 means the system wallpapers; other positions are albums whose file
                // paths are loaded into the image view.
                if (position == 0) {
                    ft.hide(mShowFragment);
                    ft.show(mSystemFragment);
                    ft.commit();
                } else {
                    ft.hide(mSystemFragment);
                    ft.show(mShowFragment);
                    ft.commit();

                    // 加载
                    mShowFragment.loadData(listFilepath);
                }
            }
        });

        // Adding a fragment that is already added throws IllegalStateException, so each add is
        // guarded.
        if (!mShowFragment.isAdded()) {
            ft.add(R.id.wallpaper_content, mShowFragment, "wallpaper_content");
        }
        if (!mLocalFragment.isAdded()) {
            ft.add(R.id.wallpaper_list_menu, mLocalFragment, "wallpaper_list_menu");
        }
        if (!mSystemFragment.isAdded()) {
            ft.add(R.id.wallpaper_content, mSystemFragment, "system_content");
        }

        // Starting state: system gallery visible, image view hidden.
        ft.hide(mShowFragment);
        ft.show(mSystemFragment);

        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRefService != null) {
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetPersonalAll();
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (mLocalFragment.isAdded()) {
            ft.remove(mLocalFragment);
        }
        if (mShowFragment.isAdded()) {
            ft.remove(mShowFragment);
        }
        if (mSystemFragment.isAdded()) {
            ft.remove(mSystemFragment);
        }
        // onDestroy can run after state has been saved, where commit would throw;
        // commitAllowingStateLoss avoids that.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void setupUiHandlers() {
        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
        mIvReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void setupUiEvents() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onServiceConnected(Service service) {
        mRefService = ((NetworkService) service);
        // Forwarded to all three children, hidden ones included, so each can register with the
        // service.
        mShowFragment.onServiceConnected(service);
        mLocalFragment.onServiceConnected(service);
        mSystemFragment.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnecting() {
        mShowFragment.onServiceDisconnecting();
        mLocalFragment.onServiceDisconnecting();
        mSystemFragment.onServiceDisconnecting();
    }

    @Override
    public void enableWallPaperSelected() {
        if (mShowFragment != null) {
            mShowFragment.enableWallPaperSelected();
        }
    }

    @Override
    public void setWallpaperIdList(ArrayList<String> list) {
        if (mSystemFragment != null) {
            mSystemFragment.setWallpaperIdList(list);
        }

        // A null or empty list still reaches the system fragment but leaves the album fragment's
        // list untouched; the album fragment receives this host's own list, refilled here.
        if (list != null && !list.isEmpty()) {
            mWallpaperIdList.clear();
            mWallpaperIdList.addAll(list);
            mLocalFragment.setWallpaperIdList(mWallpaperIdList);
        }
    }

    @Override
    public void setWallpaperIdSelected(String selected) {
        // The selection goes to the system gallery and the image view only, not to the album list.
        if (mSystemFragment != null) {
            mSystemFragment.setWallpaperIdSelected(selected);
        }
        if (mShowFragment != null) {
            mShowFragment.setWallpaperIdSelected(selected);
        }
    }

}

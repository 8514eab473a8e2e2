/*
 * Hosts two child fragments, an online list and a local list of wallpapers, in one frame and
 * switches between them with two tab buttons. onCreate reads the wallpaper id list and the
 * selected id from the arguments. setupViewGroup builds the layout and both children once, handing
 * them those values and the service reference. setupUiHandlers shows the tab chosen by mbLocal,
 * and clicks hide one child and show or add the other. The setters pass later changes on to
 * whichever children already exist.
 */
package belrenor.ux.fragment;

import android.app.FragmentTransaction;
import android.app.Service;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.ux.form.BaseFragment;

/**
 * @类名: SelectWallPaperFragment
 * @描述: 壁纸选择界面
 */
public class SelectWallPaperFragment extends AbsSelectWallPaperFragment implements View.OnClickListener
{
    private ImageView mIvReturn;    //返回按钮

    protected BaseFragment mSystemFragment;      //在线壁纸Fragment
    protected BaseFragment mLocalFragment;       //本地壁纸Fragment

    private TextView mTvSystem;      //系统壁纸按钮
    private TextView mTvLocal;       //本地壁纸按钮

    private boolean mbLocal;          //用本地变量来判断当前是本地壁纸界面还是在线壁纸界面

    private NetworkService mRefService;

    /**
     * Wallpaper ids from the "data_list" argument or setWallpaperIdList; passed to the system
     * child when it is created.
     */
    private ArrayList<String> mWallpaperIdList;
    /**
     * Selected wallpaper id from the "select" argument; forwarded to both children.
     */
    protected String msSelected;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Arguments are optional; without them the list and selection stay null until the setters
        // run.
        if(getArguments() != null){
            // The list is stored as a Serializable, so it comes back untyped and is cast to a
            // string list.
            mWallpaperIdList = (ArrayList<String>)getArguments().getSerializable("data_list");
            msSelected = getArguments().getString("select");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViewGroup()
    {
        // Inflated only once; later calls keep the existing view, so the same container and
        // children are reused.
        if(mView == null){
            mView = (ViewGroup) mFlater.inflate(R.layout.wallpaper_select, mContainer, false);
            mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);

            mTvSystem = (TextView) mView.findViewById(R.id.textView_system);
            mTvLocal = (TextView) mView.findViewById(R.id.textView_local);
        }

        // The system child is built once and gets the list and selection under the same keys that
        // onCreate reads.
        if(mSystemFragment == null){
            //获取在线壁纸
            mSystemFragment = (BaseFragment) getWallPaperSystemFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data_list",mWallpaperIdList);
            bundle.putString("select",msSelected);
            mSystemFragment.setArguments(bundle);
            // The child gets whatever mRefService holds now, so onServiceConnected on this
            // fragment needs to run before this.
            mSystemFragment.onServiceConnected(mRefService);
        }
        if(mLocalFragment == null){
            //获取本地壁纸
            mLocalFragment = (BaseFragment) getWallpaperLocalFragment();
            mLocalFragment.onServiceConnected(mRefService);
        }
    }

    /**
     * Factory hooks for subclasses; the setters cast the results to WallPaperSystemFragment and
     * WallpaperLocalFragment, so replacements must extend those classes.
     */
    protected BaseFragment getWallPaperSystemFragment()
    {
        return new WallPaperSystemFragment();
    }

    protected BaseFragment getWallpaperLocalFragment()
    {
        return new WallpaperLocalFragment();
    }

    @Override
    public void setupUiHandlers()
    {
        // mbLocal starts false, so the first setup shows the system tab; a child is added to the
        // frame on first use and only shown afterwards, so it is never added twice.
        if(mbLocal == false){
            mTvSystem.setSelected(true);        //默认状态下是在线壁纸选项卡选中
            mTvLocal.setSelected(false);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if(mSystemFragment.isAdded()){
                ft.show(mSystemFragment);
            }else{
                ft.add(R.id.frameLayout_wallpaper, mSystemFragment);
            }
            ft.commit();
        }else{
            mTvSystem.setSelected(false);        //本地壁纸选项卡选中
            mTvLocal.setSelected(true);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if(mLocalFragment.isAdded()){
                ft.show(mLocalFragment);
            }else{
                ft.add(R.id.frameLayout_wallpaper, mLocalFragment);
            }
            ft.commit();
        }
    }

    @Override
    public void setupUiEvents()
    {
        mIvReturn.setOnClickListener(this);  //返回按钮点击事件

        mTvSystem.setOnClickListener(this);  //系统壁纸按钮点击事件
        mTvLocal.setOnClickListener(this);   //本地壁纸按钮点击事件
    }

    @Override
    public void setupStrings()
    {

    }

    @Override
    public void restoreUi()
    {

    }

    /**
     * Only stores the reference; children created later by setupViewGroup receive it.
     */
    @Override
    public void onServiceConnected(Service ser) {
        mRefService = (NetworkService) ser;
    }

    @Override
    public void onServiceDisconnecting() {
    }

    @Override
    public void setWallpaperIdList(ArrayList<String> list) {
        // Kept for a system child created later, and pushed into the existing one if there is one.
        mWallpaperIdList = list;
        if (mSystemFragment != null) {
            ((WallPaperSystemFragment)mSystemFragment).setWallpaperIdList(list);
        }
    }

    @Override
    public void setWallpaperIdSelected(String selected) {
        msSelected = selected;
        if (mSystemFragment != null) {
            ((WallPaperSystemFragment)mSystemFragment).setWallpaperIdSelected(selected);
        }
        if (mLocalFragment != null) {
            ((WallpaperLocalFragment)mLocalFragment).setWallpaperIdSelected(selected);
        }
    }

    /**
     * Only the local child takes part.
     */
    @Override
    public void enableWallPaperSelected() {
        if (mLocalFragment != null) {
            ((WallpaperLocalFragment)mLocalFragment).enableWallPaperSelected();
        }
    }

    @Override
    public void onClick(View v)
    {
        // A transaction is begun on every click and committed at the end, even for the return
        // button, where it stays empty.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch(v.getId()){
            case R.id.imageView_return:
                getFragmentManager().popBackStack();
                break;
            case R.id.textView_system:
                mbLocal = false;
                mTvSystem.setSelected(true);
                mTvLocal.setSelected(false);
                // Switching to the system tab slides in from the left; switching to the local tab
                // slides in from the right.
                ft.setCustomAnimations(R.anim.fragment_slide_left_in,
                        R.anim.fragment_slide_right_out);
                // Only an added fragment is hidden; the target is shown if it is already added,
                // otherwise it is added to the wallpaper frame.
                if(mLocalFragment.isAdded()){
                    ft.hide(mLocalFragment);
                }
                if(mSystemFragment.isAdded()){
                    ft.show(mSystemFragment);
                }else{
                    ft.add(R.id.frameLayout_wallpaper, mSystemFragment,null);
                }
                break;
            case R.id.textView_local:
                mbLocal = true;
                mTvSystem.setSelected(false);
                mTvLocal.setSelected(true);
                ft.setCustomAnimations(R.anim.fragment_slide_right_in,
                        R.anim.fragment_slide_left_out);
                if(mSystemFragment.isAdded()){
                    ft.hide(mSystemFragment);
                }
                if(mLocalFragment.isAdded()){
                    ft.show(mLocalFragment);
                }else{
                    ft.add(R.id.frameLayout_wallpaper, mLocalFragment,null);
                }
                break;
            default:
                break;
        }
        ft.commit();
    }
}

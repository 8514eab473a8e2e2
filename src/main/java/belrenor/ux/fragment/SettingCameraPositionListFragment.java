/*
 * Shows a camera's saved positions in a grid, each cell with a snapshot and a name, and lets the
 * user move the camera to a position, delete one, or delete them all. The arguments read in
 * onCreate pick the mode: with a camera list item it acts as a settings screen (delete icons, a
 * delete-all title action, and tapping a snapshot moves the camera and then opens a
 * save-coordinates fragment); without one it acts as a selector that moves the camera on the given
 * surface and pops back. Requests go out through the service binder, and replies come back through
 * two slots connected in onServiceConnected, which replace or patch the adapter's list and toggle
 * the empty view. loadData uses device info passed in if there is any, otherwise it asks for it.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionCameraModuleDefines.tagIPCCameraListItem;
import belrenor.nt.module.OptionCameraModuleDefines.tagIPCCameraPositionItem;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraDeviceInfoGetResponse;
import belrenor.nt.module.OptionCameraModuleDefines.tagOptionIPCCameraDevicePositionSetResponse;
import belrenor.ux.AbsDialog;
import belrenor.ux.AbsDialogViewAutoDismiss;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DataListAdapter.ListAdapterInterface;
import belrenor.ux.DataListAdapter.ViewHolder;
import belrenor.ux.FragmentHelper;
import belrenor.ux.OnMultiClickListener;

/**
 * 用 GridView 显示摄像机的机位列表，可删除机位、跳转机位
 * 传入约定的 key 为：KEY_LIST_ITEM KEY_DEVICE_INFO KEY_SURFACEID
 */
@SuppressLint({"InflateParams", "ShowToast"})
public class SettingCameraPositionListFragment extends GridFragment<tagIPCCameraPositionItem> {

    //传入来的 menu列表 item用户显示uuid等信息
    private tagIPCCameraListItem mTagIPCCameraListItem;
    //传入来的 device info 包含机位列表
    private tagOptionIPCCameraDeviceInfoGetResponse mTagOptionIPCCameraDeviceInfoGetResponse;
    //要操作的图像通道
    private int mSurfaceID;

    //这些key 用来 bundle的传值
    public final String KEY_LIST_ITEM = "list_item";
    // These keys are instance fields, not static, so code that builds the argument Bundle needs an
    // instance to refer to them; the save fragment opened below is given its own literal keys
    // ("UUID", "list_item", "position_item", "DeviceInfo").
    public final String KEY_DEVICE_INFO = "device_info";
    public final String KEY_SURFACEID = "surface_id";

    //GridView的item 图片高度 相对于 宽度 的 比例
    private float mGridItemRate = 0.75f;

    //根据宽度和比例 计算出来的 最终的item图片的高度；只计算一次
    private float mGridItemHeight = 0;

    //读取传入的参数
    @Override
    public void onCreate(Bundle savedInstanceState) {


        // The fields are filled before super.onCreate runs. A missing surface key gives getInt's
        // default of 0, and a missing list item leaves the fragment in selector mode.
        if (getArguments() != null) {
            mTagIPCCameraListItem = (tagIPCCameraListItem) getArguments().get(KEY_LIST_ITEM);
            mTagOptionIPCCameraDeviceInfoGetResponse = (tagOptionIPCCameraDeviceInfoGetResponse) getArguments().get(KEY_DEVICE_INFO);
            mSurfaceID = getArguments().getInt(KEY_SURFACEID);
        }

        super.onCreate(savedInstanceState);

    }

    //创建存坐标点的 页面 的 fragment，子类可覆写
    protected SettingCameraPositionInfoSaveBtnFragment getSettingCameraPositionInfoSaveBtnFragment() {
        return new SettingCameraPositionInfoSaveBtnFragment();
    }

    //点击 图片区域 显示 有保存坐标点按钮的 fragment 的方法
    protected void clickItemShowFragment(final int position) {
        // The new fragment gets this fragment's service reference directly through
        // onServiceConnected, and gets the adapter item at the tapped position, so it sees the
        // list as it is at the moment of the tap.
        SettingCameraPositionInfoSaveBtnFragment mSettingCameraPositionInfoSaveBtnFragment = getSettingCameraPositionInfoSaveBtnFragment();
        mSettingCameraPositionInfoSaveBtnFragment.onServiceConnected(mRefService);

        Bundle args = new Bundle();
        //说明每个设备的 uuid不一样哦 fragment可能要根据这个变化
        args.putString("UUID", mTagIPCCameraListItem.Uuid);
        args.putSerializable("list_item", mTagIPCCameraListItem);
        args.putSerializable("position_item", mAdapter.getItem(position));
        args.putSerializable("DeviceInfo", mTagOptionIPCCameraDeviceInfoGetResponse);
        mSettingCameraPositionInfoSaveBtnFragment.setArguments(args);

        showSettingCameraPositionInfoSaveBtnFragment(mActivity, mSettingCameraPositionInfoSaveBtnFragment, null);

    }
    //子类可覆写 当前和上一层的 显示和跳转，用来分别实现 横屏和竖屏的跳转
    protected void showSettingCameraPositionInfoSaveBtnFragment(Activity activity, Fragment currentFragment, Fragment previousHideFragment) {
            // The default ignores both the activity and previousHideFragment parameters and shows
            // the fragment on mActivity; overrides can use them for their own transitions.
            FragmentHelper.showFragment(mActivity, currentFragment);
    }


    public SettingCameraPositionListFragment() {
        super();
    }

    @Override
    public ListAdapterInterface<tagIPCCameraPositionItem> getListAdapterInterface() {
        return new ListAdapterInterface<tagIPCCameraPositionItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.setting_telecamera_position_list_item;
            }

            @Override
            public void regesterListeners(ViewHolder regesterViewHolder, final int position) {
                // ivs[1] is the delete icon and ivs[0] is the snapshot, as set in initLayout.
                // Confirming only sends the delete request; the grid changes when the position-set
                // reply arrives in slotOptionIPCCameraDevicePositionSetResponse.
                regesterViewHolder.ivs[1].setOnClickListener(new OnMultiClickListener.OnClick() {
                    @Override
                    public void onMultiClick(View v) {
                        AbsDialog mAbsDialog = new AbsDialog(mActivity);
                        AbsDialogViewAutoDismiss viewAutoDismiss = new AbsDialogViewAutoDismiss(mActivity);

                        //提示为 删除这个机位
                        viewAutoDismiss.setTitle(getResources().getString(R.string.delete_position, mAdapter.getItem(position).Name));
                        viewAutoDismiss.setOnConfirmListener(new OnMultiClickListener.OnClick() {
                            @Override
                            public void onMultiClick(View v) {
                                // The position is captured when listeners are registered, and the
                                // item is looked up only when confirm is pressed, so the Index
                                // sent belongs to whatever item sits at that slot by then.
                                mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesPositionDelete(mTagIPCCameraListItem.Uuid, mAdapter.getItem(position).Index);
                            }
                        });

                        viewAutoDismiss.initView(mAbsDialog);
                        Common.showWindow(mAbsDialog.getWindow(), viewAutoDismiss.getRootView(), false);

                        mAbsDialog.show();
                    }
                });
                regesterViewHolder.ivs[0].setOnClickListener(new OnMultiClickListener.OnClick() {
                    @Override
                    public void onMultiClick(View v) {

                        //机位跳转 要根据 uuid 是不是有来调节参数
                        //有UUID 说明 从setting跳转过来的请求消息，不用操作 surface；没有的话是从 机位选择过来的消息。
                        if (mTagIPCCameraListItem == null) {
                            // Selector mode sends a null uuid with the surface id passed in, then
                            // pops back at once without waiting for a reply.
                            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToIndex(null, mSurfaceID, mAdapter.getItem(position).Index);
                            getFragmentManager().popBackStack();

                        } else {

                            // Settings mode addresses the camera by its uuid and always passes 0
                            // as the surface, then opens the save page for the same item.
                            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDeviceMoveToIndex(mTagIPCCameraListItem.Uuid, 0 /*0表示不在setting中设置当前显示的通道*/, mAdapter.getItem(position).Index);
                            //跳入数据保存页面
                            clickItemShowFragment(position);

                        }

                    }
                });
            }

            @Override
            public void initLayout(View itemView, ViewHolder itemViewHolder) {
                itemViewHolder.tvs = new TextView[1];
                itemViewHolder.ivs = new ImageView[2];
                itemViewHolder.tvs[0] = (TextView) itemView.findViewById(R.id.textView_name);
                itemViewHolder.ivs[0] = (ImageView) itemView.findViewById(R.id.imageView_pic);
                itemViewHolder.ivs[1] = (ImageView) itemView.findViewById(R.id.imageView_delete);

                //切换机位 的页面不显示删除按钮
                if (mTagIPCCameraListItem == null) {
                    itemViewHolder.ivs[1].setVisibility(View.GONE);

                }
            }

            @Override
            public void initListViewItem(View convertView, ViewHolder itemViewHolder, DataListAdapter<tagIPCCameraPositionItem> adapter, int position) {

                tagIPCCameraPositionItem item = adapter.getItem(position);

                itemViewHolder.tvs[0].setText(item.Name);

                // A null snapshot clears the image so a recycled cell does not keep the previous
                // item's picture.
                if (item.JpegPositonSnapshot != null) {
                    Bitmap tempBitmap = null;
                    if ((tempBitmap = Common.decodeBase64(item.JpegPositonSnapshot)) != null) {
                        itemViewHolder.ivs[0].setImageBitmap(tempBitmap);
                    }
                } else {
                    //没有快照 清除图片
                    itemViewHolder.ivs[0].setImageDrawable(null);
                }

                // The height is derived once, from the first cell that has a measured width. For
                // example, a width of 400 px gives 400 × 0.75 = 300 px. That binding does not size
                // the image itself; notifyDataSetChanged re-binds every cell, and those later
                // passes take the else branch. Until some width has been measured, the else branch
                // applies a height of 0.
                if (mGridItemHeight == 0 && convertView.getMeasuredWidth() != 0) {
                    mGridItemHeight = convertView.getMeasuredWidth() * mGridItemRate;
                    Log.v("ccc", "convertView.getMeasuredWidth:" + convertView.getMeasuredWidth() + " mGridItemHeight:" + mGridItemHeight);

                    //height刷新
                    mAdapter.notifyDataSetChanged();
                } else {
                    //按算好的高度 设置图片的高度
                    RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) itemViewHolder.ivs[0].getLayoutParams();
                    rlParams.height = (int) mGridItemHeight;
                    itemViewHolder.ivs[0].setLayoutParams(rlParams);

                }

            }

            @Override
            public boolean isSameObject(tagIPCCameraPositionItem lastItem, tagIPCCameraPositionItem item) {
                // Reports every pair of items as different objects.
                return false;
            }
        };
    }

    @Override
    public OnItemClickListener getOnItemClick() {
        // No grid item click listener; clicks are handled by the per-icon listeners set in
        // regesterListeners.
        return null;
    }


    @Override
    public View getEmptyView(ViewGroup viewGroup) {
        // No adapter empty view; the empty state is shown by toggling ll_emptyView in
        // freshPositionStatus.
        return null;
    }


    //GridView 的布局
    @Override
    protected int getGridViewId() {
        return R.layout.gridview_for_camera_position;
    }

    @Override
    public int getTitleStringId() {
        // Settings mode (list item passed in) and selector mode use different titles.
        return mTagIPCCameraListItem!=null?R.string.position_list_1:R.string.select_position;
    }

    //右上角  删除所有机位
    public void initTitleRightView() {
        // Only called from setupViewGroup in settings mode, so selector mode never shows the
        // delete-all action.
        setupTitleRightView(0, R.string.delete_all, getRightIconListener());
    }

    //右上角  删除所有机位 的 回调
    protected View.OnClickListener getRightIconListener() {
        return new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                AbsDialog mAbsDialog = new AbsDialog(mActivity);
                AbsDialogViewAutoDismiss viewAutoDismiss = new AbsDialogViewAutoDismiss(mActivity);

                viewAutoDismiss.setTitle(R.string.is_delete_all_telecamera_stand);
                viewAutoDismiss.setOnConfirmListener(new OnMultiClickListener.OnClick() {
                    @Override
                    public void onMultiClick(View v) {

                        // The title action exists only in settings mode, so mTagIPCCameraListItem
                        // is non-null here.
                        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDevicesPositionDeleteAll(mTagIPCCameraListItem.Uuid);

                    }
                });

                viewAutoDismiss.initView(mAbsDialog);
                Common.showWindow(mAbsDialog.getWindow(), viewAutoDismiss.getRootView(), false);

                mAbsDialog.show();
            }
        };
    }


    @Override
    public void setupViewGroup() {
        super.setupViewGroup();
        // mTagIPCCameraListItem decides whether the delete-all title action is added.
        if(mTagIPCCameraListItem != null) {
            Log.v("ccc", "机位列表已经传入：" + mTagOptionIPCCameraDeviceInfoGetResponse);
            initTitleRightView();
        }else{
            Log.v("ccc", "没有传入机位列表：" + mTagOptionIPCCameraDeviceInfoGetResponse);

        }

    }

    public void slotOptionIPCCameraDevicePositionSetResponse(tagOptionIPCCameraDevicePositionSetResponse info) {
        Log.v("ccc", "操作机位列表返回：" + "slotOptionIPCCameraDevicePositionSetResponse：" + info);

        // Replies with a non-zero Result, or a null reply, change nothing. Type 4, and Type 3 with
        // a null or empty list, pop the fragment; these types then also reach the else branch
        // below, which hands info.PositionList to the adapter.
        if (info != null && info.Result == 0) {
            if (info.Type == 4 || (info.Type == 3 && (info.PositionList == null || info.PositionList.isEmpty())) ) {
                getFragmentManager().popBackStack();
            }
            if (info.Type == 2) {
                // Type 2 replaces the list only when coordinates changed; a name change is patched
                // into the list the adapter shows.
                if (info.SetPositionCoordinate == 1) {
                    mAdapter.setShowDataList(info.PositionList);
                }

                if (info.SetPositionName == 1) {

                    // Without held device info the name patch is skipped entirely, even if the
                    // adapter is showing data.
                    if (mTagOptionIPCCameraDeviceInfoGetResponse == null)
                        return;
                    //只改名字，更新本地列表中对应的机位
                    for (tagIPCCameraPositionItem item : mAdapter.getDataShowList()) {
                        // Items are matched by Index. Only the first match is renamed, in place,
                        // and the grid is refreshed once before the loop stops.
                        if (item.Index == info.Index) {
                            item.Name = info.PositionName;
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }

            } else {
                mAdapter.setShowDataList(info.PositionList);
            }
        }

    }

    // Both branches refresh the empty view, so a failed request with an empty list still shows the
    // empty state. On success the reply is kept as the current device info, but the adapter list
    // is replaced only when PositionList is non-null.
    public void slotOptionIPCCameraDeviceInfoGetResponse(tagOptionIPCCameraDeviceInfoGetResponse info) {
        Log.v("ccc", "PositionList slotOptionIPCCameraDeviceInfoGetResponse:" + info);

        if (info != null && info.Result == 0) {
            mTagOptionIPCCameraDeviceInfoGetResponse = info;
            if(mTagOptionIPCCameraDeviceInfoGetResponse.PositionList != null) {
                Log.v("ccc", "给Adapter赋值");
                mAdapter.setShowDataList(info.PositionList);
            }
            Log.v("ccc", "获取机位列表成功");
            freshPositionStatus();
        } else {
            Log.v("ccc", "获取机位列表失败");
            freshPositionStatus();
        }
    }

    private void freshPositionStatus() {
        // View.post queues the check on the UI thread's message queue, so it runs after the list
        // change above, whichever thread delivered the reply.
        mView.post(new Runnable() {
            @Override
            public void run() {
                Log.v("ccc", "mTagOptionIPCCameraDeviceInfoGetResponse.PositionList isnull ?" + (mTagOptionIPCCameraDeviceInfoGetResponse == null || mTagOptionIPCCameraDeviceInfoGetResponse.PositionList == null) + "mAdapter.getDataShowList:" + mAdapter.getDataShowList());
                View emptyView = mView.findViewById(R.id.ll_emptyView);
                if (emptyView != null) {
                    emptyView.setVisibility(mAdapter.getDataShowList().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    @Override
    public void onServiceConnected(Service _services) {
        // The slots are named by string, so renaming slotOptionIPCCameraDevicePositionSetResponse
        // or slotOptionIPCCameraDeviceInfoGetResponse has to be matched in these calls.
        mRefService = (NetworkService)_services;
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDevicePositionSetResponse.connect(this, "slotOptionIPCCameraDevicePositionSetResponse");
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceInfoGetResponse.connect(this, "slotOptionIPCCameraDeviceInfoGetResponse");
    }


    @Override
    public void onServiceDisconnecting() {
        // Disconnects this receiver from the same two signals connected in onServiceConnected.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDevicePositionSetResponse.disconnectReceiver(this);
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigOptionIPCCameraDeviceInfoGetResponse.disconnectReceiver(this);
    }


    @Override
    public void loadData() {
        // Device info passed in through the arguments is shown without a request. Otherwise a
        // request goes out with a null uuid and mSurfaceID, and the reply fills the grid through
        // slotOptionIPCCameraDeviceInfoGetResponse.
        if (mTagOptionIPCCameraDeviceInfoGetResponse != null) {
            Log.v("ccc", "数据已经到位，直接刷新");
            mAdapter.setShowDataList(this.mTagOptionIPCCameraDeviceInfoGetResponse.PositionList);
            freshPositionStatus();
        }else{
            Log.v("ccc", "数据没有到位，需要请求");
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestDeviceInfo(null, mSurfaceID);
        }


    }


}

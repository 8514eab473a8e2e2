/*
 * Lets the user choose which remote screen sources fill the one to four slots of a multi-view
 * layout, and sends each choice to the service as a switch-screen command. The grid of sources,
 * the slot list and the thumbnail cache are shared with the grid adapter, so every local edit ends
 * in notifyDataSetChanged. Clicks, drags and layout buttons edit mSelectIds locally and then call
 * sendSwitchScreen; the server's replies come back through the slot methods connected in
 * onServiceConnected. Those replies are moved onto the UI thread before they touch the lists or
 * views. The slot list always keeps one entry per layout slot, with 0 marking an empty slot.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.nt.module.RemoteModuleDefines;
import belrenor.ux.AnimationHelper;
import belrenor.ux.FractionTranslateLayout;
import belrenor.ux.LongPressDragLinearLayout;
import belrenor.ux.MappingGridView;
import belrenor.ux.form.BaseFragment;

/**
 * Base-class hooks run as setupViewGroup, then setupUiHandlers, then setupUiEvents; the later ones
 * use the views inflated by the first.
 */
public class SwitchMappingSrcFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout mLlArray;
	private MappingGridView mGvMapping;
	private ImageView mIvMappingOne;
	private ImageView mIvMappingTwo;
	private ImageView mIvMappingThree;
	private ImageView mIvMappingFour;
	private ImageView mIvReturn;
	private SwitchGridAdapter mAdapter;
	private NetworkService mRefService;
	
	//布局模式，数值即多图的画面数
	private static final int ARRAY_MODE_ONE = 1;
	private static final int ARRAY_MODE_TWO = 2;
	private static final int ARRAY_MODE_THREE = 3;
	private static final int ARRAY_MODE_FOUR = 4;
	
	/**
	 * Layout mode; setSelectId keeps mSelectIds at this many entries, and mode 1 holds a single
	 * source.
	 */
	private int mnArrayMode = ARRAY_MODE_ONE;
	/**
	 * Emitted after the fragment pops itself, either from the back button or from a sliding-back
	 * gesture.
	 */
	public SignalSlot.Signal sigBack = new SignalSlot.Signal();
	/**
	 * Re-emits the adapter's button signal with the same (type, item) pair, through slotBtnClick.
	 */
	public SignalSlot.Signal sigBtnClick = new SignalSlot.Signal(Integer.class, Protocol.tagSurfaceItem.class);
	
	private int mClickMappingSrcIndex = 0;//点击的投屏源在GridView中的位置加1，0表示没有新加入的投屏源，减1就是GridView的位置
	private int mAnimalTargetIndex = 0;//mSelectIds中被新填入的空位的位置加1，减1就是多图中的位置

	public void setDoBack(DoBack dobac) {
		this.mDoBack = dobac;
	}

	/**
	 * Run at the end of a successful mode-switch response, once the adapter has been refreshed.
	 */
	private DoBack mDoBack;

	public interface DoBack {
		public void dothing();
	}


	public void setOnDropListener(LongPressDragLinearLayout.OnDropListener onDropListener) {
		this.mOnDropListener = onDropListener;
	}

	private LongPressDragLinearLayout.OnDropListener mOnDropListener;

	public GridView getGridView() {
		return mGvMapping;
	}


	/**
	 * These three collections are handed to the adapter in setupUiHandlers, and the slot methods
	 * below change them in place.
	 */
	public ArrayList<Protocol.tagSurfaceItem> mSurfaceList = new ArrayList<Protocol.tagSurfaceItem>();
	public ArrayList<Integer> mSelectIds = new ArrayList<Integer>();
	public HashMap<String, Bitmap> mThumbnailMap = new HashMap<String, Bitmap>();
	
	@Override
	public void setupStrings() {
	}

	@Override
	public void setupViewGroup() {
		mView = mFlater.inflate(R.layout.switch_mapping_src_fragment, mContainer, false);
		mLlArray = (LinearLayout) mView.findViewById(R.id.linearLayout_mapping_array);
		mGvMapping = (MappingGridView) mView.findViewById(R.id.gridView_mapping);
		mIvMappingOne = (ImageView) mView.findViewById(R.id.imageView_mapping_one);
		mIvMappingTwo = (ImageView) mView.findViewById(R.id.imageView_mapping_two);
		mIvMappingThree = (ImageView) mView.findViewById(R.id.imageView_mapping_three);
		mIvMappingFour = (ImageView) mView.findViewById(R.id.imageView_mapping_four);
		mIvReturn = (ImageView) mView.findViewById(R.id.imageView_back);
	}

	@Override
	public void setupUiHandlers() {
		// Buttons exist by now, so their selected state is set; the adapter is still null here and
		// gets the mode when it is built.
		setArrayMode(mnArrayMode);
		
		mAdapter = getSwitchGridAdapter( mRefService,mSurfaceList, mSelectIds, mThumbnailMap);
		mAdapter.sigBtnClick.connect(this,"slotBtnClick");
		mAdapter.setChildFunction(mActivity, R.layout.switch_mapping_item_dispatch_child_touch, mOnDropListener, new
				View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Only tags 0 to 99 count as grid positions, so other child views that share this
				// listener are ignored.
				int tag = (Integer) v.getTag();
				if (tag >= 0 && tag < 100 )
				{
					pressItem((Integer) v.getTag());
				}
			}
		});

		mGvMapping.setAdapter(mAdapter);
		mGvMapping.setFractionTranslateLayout(mFractionTranslateLayout);
	}

	/**
	 * Protected factory, so a subclass can supply its own adapter over the same shared
	 * collections.
	 */
	protected SwitchGridAdapter getSwitchGridAdapter(NetworkService mRefService,ArrayList<Protocol.tagSurfaceItem>
			mSurfaceList, ArrayList<Integer> mSelectIds,
														HashMap<String, Bitmap> mThumbnailMap) {
		return  new SwitchGridAdapter( mRefService,mSurfaceList, mSelectIds, mThumbnailMap);
	}

	//把某个Index的投屏源放到对应的mSelectIds上
	public void dragItemtoTarget(int gridViewPosition, int targetIndex) {
		// Swaps are refused while the fly animation runs, because that animation reads the slot
		// indices.
		if (!AnimationHelper.isFlyAnimationWorking) {
			int srcId = mSurfaceList.get(gridViewPosition).Id;
			if (mnArrayMode != 1) { //不是自由排列才执行，为自由排列的时候就就只有一个
				// Scans for srcId; if it is already in slot i, its old slot is emptied and any
				// source in the target moves there. Example: [5,7,0,0], dragging 5 to target 1
				// gives [0,7,0,0], then [0,5,0,0], then [7,5,0,0].
				for (int i = 0; i < mSelectIds.size(); i++) {
					if (mSelectIds.get(i) == srcId) {
						//如果gridview上的视频源已经在多图上
						int oldId = mSelectIds.get(targetIndex);

						// The j loop finds the last slot holding srcId, which is slot i when the
						// id appears once.
						int oldIndex = 0;//如果oldId==0，这个就不用赋值
						if (oldId != 0) {
							for (int j = 0; j < mSelectIds.size(); j++) {
								if (mSelectIds.get(j) == srcId) {
									oldIndex = j;
								}
							}
						}

						mSelectIds.remove(i);
						mSelectIds.add(i,0);

						mSelectIds.remove(targetIndex);
						mSelectIds.add(targetIndex, srcId);
						//把目标位置原来的视频源换到拖动源原来的位置
						if (oldId != 0) {
							mSelectIds.remove(oldIndex);
							mSelectIds.add(oldIndex, oldId);
						}
						// When the loop reaches the last slot without a match, the target slot is
						// overwritten and its old source drops out of the layout; an empty list
						// sends without changes.
						break;
					} else if (i == mSelectIds.size() - 1) {
						//如果gridview上的视频源不在多图上
						mSelectIds.remove(targetIndex);
						mSelectIds.add(targetIndex, srcId);
					}
				}
			} else {
				//不管之前，之后都进行下面的操作
				mSelectIds.clear();
				mSelectIds.add(srcId);
			}
			// Sent even when the list did not change.
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchScreen(mnArrayMode, mnArrayMode, mSelectIds);
		}
	}

	/**
	 * Toggles the tapped source in or out of the layout and records 1-based animation indices that
	 * outside code reads through the getters below.
	 */
	private void pressItem(int position) {
        if (!AnimationHelper.isFlyAnimationWorking && position < mSurfaceList.size()) {
            // -1 means "not refused"; only the no-free-slot branch sets 0, and any other outcome,
            // deselection included, ends with position + 1.
            mClickMappingSrcIndex = -1;
            int mappingSize = mSelectIds.size();//防止重复add造成崩溃
            // Snapshot taken before any edits, so analyseNewSelectIds can find the slot that was
            // filled.
            ArrayList<Integer> oldSelectIds = (ArrayList<Integer>) mSelectIds.clone();

            // Single-view mode: tapping the shown source leaves [0], and tapping any other source
            // replaces it.
            if (mnArrayMode == 1) { //自由排列模式的情况下
                boolean selected = false;
                for (int i = 0; i < mappingSize; i++) {
                    if (mSelectIds.get(i) == mSurfaceList.get(position).Id) {
                        //再次点击已选中的视频源就取消选择
                        selected = true;
                        mSelectIds.clear();
                        mSelectIds.add(0);
                        break;
                    }
                }
                if (!selected) {
                    mSelectIds.clear();
                    mSelectIds.add(mSurfaceList.get(position).Id);
                }

            } else {//其他排列模式的情况下
				// true means the source still needs a slot; it becomes false if the source was
				// already placed and has now been removed.
				boolean selected = true;
                for (int i = 0; i < mappingSize; i++) {
                    if (mSelectIds.get(i) == mSurfaceList.get(position).Id) {

						//如果gridview点击的视频源已经在多图上，就要它从对应的位置移除
						mSelectIds.remove(i);
						mSelectIds.add(i, 0);
						selected = false;
                        break;
                    }
                }
                if (selected) {
					boolean bHaveSpace = false;
                    for (int i = 0; i < mappingSize; i++) {
                        if (mSelectIds.get(i) == 0) {
							//放到第一个空位上
							bHaveSpace = true;
							mSelectIds.remove(i);
							mSelectIds.add(i,mSurfaceList.get(position).Id);
                            break;
                        }
                    }
					// The layout size is unchanged, so a full list drops the tap with a toast.
					if (!bHaveSpace) { //没有空位说明已经达到最大值了
						//多图模式，提示最多添加布局个视频源
						mRefService.showToast(R.string.mapping_select_max);
						mClickMappingSrcIndex = 0;
					}
				}
            }
            // Example: a tap on grid position 2 that fills a slot stores 3.
            if (mClickMappingSrcIndex != 0) {
                mClickMappingSrcIndex = position + 1;
            }
            //分析点击的内容，设置动画参数
            analyseNewSelectIds(oldSelectIds, mSelectIds);
            Log.v("ccc", "SMSF 点击投屏源" +
                    "  oldSelectIds:" + oldSelectIds + "mSelectIds:" + mSelectIds +
                    " mnArrayMode:" + mnArrayMode + " mSelectIds.size:" + mSelectIds.size() +
                    " position:" + position + " mClickMappingSrcIndex:" + mClickMappingSrcIndex + " mAnimalTargetIndex:"
                    + mAnimalTargetIndex);
            //开始向服务器发送调整投屏的命令
			//刷新多图广播数据
			mAdapter.notifyDataSetChanged();
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchScreen(mnArrayMode, mnArrayMode, mSelectIds);
        }
    }

	/**
	 * Records the first slot that went from 0 to a source as index + 1. Example: old [3,0,0] and
	 * new [3,8,0] give 2. When no slot was filled, or the sizes differ, mAnimalTargetIndex keeps
	 * its earlier value.
	 */
	private void analyseNewSelectIds(ArrayList<Integer> oldSelectIds, ArrayList<Integer> newSelectIds) {
		if (oldSelectIds == null
				|| oldSelectIds.isEmpty()
				|| newSelectIds == null
				|| newSelectIds.isEmpty()
				|| oldSelectIds.size() != newSelectIds.size()) {
			return;
		}

		for (int i = 0; i < oldSelectIds.size(); i++) {
			if (oldSelectIds.get(i).intValue() == 0
					&& oldSelectIds.get(i).intValue() != newSelectIds.get(i).intValue()) {
				mAnimalTargetIndex = i + 1;
				return;
			}
		}

	}

	@Override
	public void restoreUi() {
	}


	public void slotBtnClick(Integer type, Protocol.tagSurfaceItem info) {
		sigBtnClick.emit(type, info);
	}

	@Override
	public void onServiceConnected(Service service) {
		// Reconnects only when the service instance changes; slot methods are named by string
		// here, so renaming one of them breaks its hookup.
		if (mRefService == null || mRefService != service) {
			mRefService = (NetworkService) service;		
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingThumbnail.connect(this, "slotUpdateThumbnail");
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusSync.connect(this, "slotSyncMappingStatus");			
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusUpdate.connect(this, "slotMappingStatusUpdate");	
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchScreenMode.connect(this, "slotMappingSwitchScreenMode");
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchModeResponse.connect(this,"slotMappingSwitchModeResponse");
		}
	}

	@Override
	public void onServiceDisconnecting() {
		if (mRefService != null) {
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingThumbnail.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusSync.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingStatusUpdate.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchScreenMode.disconnectReceiver(this);
			mRefService.mEboxJNIBinder.mRemoteModuleManagement.sigMappingSwitchModeResponse.disconnectReceiver(this);
			// The adapter connection made in setupUiHandlers is also cut here, and the null
			// service makes sendSwitchedSelectedIds do nothing until the next connect.
			mAdapter.sigBtnClick.disconnectReceiver(this);
			mRefService = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.imageView_back:
			Log.v("ccc","按下返回键盘:"+ AnimationHelper.isDrag);
			// Back is ignored while a drag is in progress, so the fragment is not popped during a
			// drag.
			if(!AnimationHelper.isDrag){
				getFragmentManager().popBackStack();
				sigBack.emit();
			}
			break;
		case R.id.imageView_mapping_one:
			sendArrayMode(ARRAY_MODE_ONE);
			break;
		case R.id.imageView_mapping_two:
			sendArrayMode(ARRAY_MODE_TWO);
			break;
		case R.id.imageView_mapping_three:
			sendArrayMode(ARRAY_MODE_THREE);
			break;
		case R.id.imageView_mapping_four:
			sendArrayMode(ARRAY_MODE_FOUR);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the mode, pushes it to the adapter, marks the matching layout button and resizes
	 * mSelectIds to the mode.
	 */
	private void setArrayMode(int mode) {
		mnArrayMode = mode;
		if(mAdapter != null){
			mAdapter.setArrayMode(mnArrayMode);
		}
		// Before the views are inflated it returns early, so mSelectIds is not resized on that
		// path.
		if(mIvMappingOne == null || mIvMappingTwo == null || mIvMappingThree == null || mIvMappingFour == null){
			return;
		}
		switch (mode) {
		case ARRAY_MODE_ONE:
			mIvMappingOne.setSelected(true);
			mIvMappingTwo.setSelected(false);
			mIvMappingThree.setSelected(false);
			mIvMappingFour.setSelected(false);
			break;
		case ARRAY_MODE_TWO:
			mIvMappingOne.setSelected(false);
			mIvMappingTwo.setSelected(true);
			mIvMappingThree.setSelected(false);
			mIvMappingFour.setSelected(false);
			break;
		case ARRAY_MODE_THREE:
			mIvMappingOne.setSelected(false);
			mIvMappingTwo.setSelected(false);
			mIvMappingThree.setSelected(true);
			mIvMappingFour.setSelected(false);
			break;
		case ARRAY_MODE_FOUR:
			mIvMappingOne.setSelected(false);
			mIvMappingTwo.setSelected(false);
			mIvMappingThree.setSelected(false);
			mIvMappingFour.setSelected(true);
			break;
		default:
			break;
		}
        setSelectId(mode);
	}

    /**
     * Pads with zeros, or drops the first 0 and otherwise the last id, until the size equals mode
     * (mode of 0 or more). Example: [4,0,6] to 2 gives [4,6]; [4,5,6] to 2 gives [4,5].
     */
    private void setSelectId(int mode) {
        while (mSelectIds.size() != mode) {
            if (mSelectIds.size() < mode) {
                mSelectIds.add(0);
            } else {
				//如果list里面的大于模式，就去掉其中一个value是0的，如果不是0的最大的就去掉
				for (int i = 0; i < mSelectIds.size(); i++) {
					if (mSelectIds.get(i) == 0) {
						mSelectIds.remove(i);
						break;
					} else if ( i == (mSelectIds.size() - 1)) { //如果一直比较完都没有0，就把最后一个视频源Id移除
						mSelectIds.remove(mSelectIds.size() - 1);
						break;
					}
				}
            }
        }
    }

    /**
     * Resizes the local list and sends, but leaves mnArrayMode and the buttons alone; those change
     * when the server's reply arrives in the response slots.
     */
    private void sendArrayMode(int mode) {

        setSelectId(mode);
        mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchScreen(mode, mode, mSelectIds);
    }


	@Override
	public void setupUiEvents() {
		mIvMappingOne.setOnClickListener(this);
		mIvMappingTwo.setOnClickListener(this);
		mIvMappingThree.setOnClickListener(this);
		mIvMappingFour.setOnClickListener(this);
		mIvReturn.setOnClickListener(this);
		// The array container has no branch in onClick, so its clicks fall to default and do
		// nothing.
		mLlArray.setOnClickListener(this);
		
		if (mFractionTranslateLayout != null) {
			// Only non-tablet layouts get the horizontal sliding listener; the sliding-back
			// callback is set on both.
			if (!mActivity.getResources().getBoolean(R.bool.isTablet)) {
				mFractionTranslateLayout.setHorizontalListener();
			}
			mFractionTranslateLayout
					.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener() {

						@Override
						public void onSlidingBack() {
							getFragmentManager().popBackStack();
							sigBack.emit();
						}
					});
		}
	}

    /**
     * Lets outside code push the current slots after changing them directly, such as after a drop.
     */
    public void sendSwitchedSelectedIds() {
        if (mRefService != null) {
			//刷新多图广播数据
			mAdapter.notifyDataSetChanged();
            mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendSwitchScreen(mnArrayMode, mnArrayMode, mSelectIds);
        }
    }

    public void slotMappingSwitchModeResponse(final RemoteModuleDefines.tagRemoteSwitchScreenModeResponse res) {
        Log.v("ccc", "SMSF slotMappingSwitchModeResponse  result:" + res.Result + "   des:" + res.Describe + " " +
                "SwitchRectList:" + res.SwitchRectList);
        // Non-zero results are only logged; the Describe text decides whether the whole layout
        // switched or the adapter and slot list alone follow the new size.
        if (res.Result == 0) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (res.Describe.equals(RemoteModuleDefines.RESULT_SWITCH_SCREEN_DESCRIBE[0])) {
                        //设置新的数据
                        setArrayMode(res.SwitchRectList.size());
                    } else {
                        //只同步适配器和选中列表，不切换布局按钮的选中状态
                        if (mAdapter != null) {
                            // Example: a 3-rect response on this path leaves the two-slot button
                            // selected but sizes the adapter and mSelectIds to 3.
                            mAdapter.setArrayMode(res.SwitchRectList.size());
                        }
                        setSelectId(res.SwitchRectList.size());
                        //提示可能没有权限
                        mRefService.showToast(R.string.no_license);
                    }
                    //刷新多图广播数据
                    mAdapter.notifyDataSetChanged();
                    if (mDoBack != null) {
                        mDoBack.dothing();
                    }
                }
            });
        }
    }

	/**
	 * Applies the server's mode and then replaces the slots with its id list, so the final list
	 * size follows SwitchIdList rather than the resize in setArrayMode.
	 */
	public void slotMappingSwitchScreenMode(final RemoteModuleDefines.tagRemoteSwitchScreenMode mode) {
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                setArrayMode(mode.Mode);
                mSelectIds.clear();
                mSelectIds.addAll(mode.SwitchIdList);
				//刷新多图广播数据
				mAdapter.notifyDataSetChanged();
                Log.v("ccc", "SMSF slotMappingSwitchScreenMode  Mode:" + mode.Mode + "   mSelectIds" + mSelectIds.toString());
            }
        });
    }

	/**
	 * Logs on the calling thread and then replaces the source grid on the UI thread; for
	 * non-delete changes the slot list is left as it is.
	 */
	public void slotMappingStatusUpdate(final RemoteModuleDefines.tagRemoteSurfaceUpdate update) {
        Log.v("ccc", "SMSF slotMappingStatusUpdate update  seq:" + update.SeqNo+"   type:"+update.ChangeType
                +"   before"+update.BeforeList.toString()+"   change"+update.ChangeItems +"   after"+update.AfterList);
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
				//不一定只添加或者只删除，可能两个都做
                mSurfaceList.clear();
                mSurfaceList.addAll(update.AfterList);
				// For ChangeType 2 the removed sources also leave the selection; their slots
				// become 0 so the list keeps one entry per layout slot.
				if (update.ChangeType == RemoteModuleDefines.REMOTE_SURFACE_UPDATE_CHANGETYPE_DELETE) {
					//从选中列表中移除ChangeItems里的视频源
					for (int i = 0; i <mSelectIds.size(); i++) {
						int size = update.ChangeItems.size();
						for (int n = 0; n < size; n++) {
							if (mSelectIds.get(i) == update.ChangeItems.get(n).Id) {
								mSelectIds.set(i, 0);
								break;
							}
						}
					}
				}

                mAdapter.notifyDataSetChanged();
            }
        });
    }

	public void slotUpdateThumbnail(final RemoteModuleDefines.tagRemoteSurfaceThumbnail res) {
		// Decoded on the calling thread, so the UI-thread runnable only stores and shows the
		// bitmap.
		final Bitmap bitmap = Common.decodeBase64(res.JpegData);
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Grid item views carry the same "belrenor"+Id tag; the map keeps the bitmap for
				// views created later, while findViewWithTag only updates a view that exists now.
				String tag = "belrenor" + res.Id;
				ImageView mIV = null;
				//缩略图按照由Id生成的tag存在map中
				mThumbnailMap.put(tag, bitmap);
				if(mGvMapping!=null)
                    mIV = (ImageView) mGvMapping.findViewWithTag(tag);
				if(mIV != null)
				{
					mIV.setImageBitmap(bitmap);
				}
			}
		});

	}
	
	/**
	 * Replaces the grid and slots with the server's full state.
	 */
	public void slotSyncMappingStatus(final RemoteModuleDefines.tagRemoteStatusSyncResponse res) {
		Log.v("ccc", "SMSF slotSyncMappingStatus Mode:"+res.Mode+" mSurfaceList:"+res.SurfaceList.size()
                                            +" mSelectIds"+mSelectIds.toString());
		// With no activity the state is stored without view updates, and the mode is taken from
		// the id list size.
		if(mActivity == null)
		{
			mSurfaceList.clear();
			mSurfaceList.addAll(res.SurfaceList);
			mSelectIds.clear();
			mSelectIds.addAll(res.SwitchIdList);
			mnArrayMode = res.SwitchIdList.size();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mSurfaceList.clear();
				mSurfaceList.addAll(res.SurfaceList);
				mSelectIds.clear();
				mSelectIds.addAll(res.SwitchIdList);
				// Overwritten by setArrayMode(res.Mode) on the next line, which also resizes
				// mSelectIds to res.Mode.
				mnArrayMode = res.SwitchIdList.size();
				setArrayMode(res.Mode);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

    /**
     * 0 when the last tap was refused for lack of a free slot, otherwise the tapped grid position
     * + 1.
     */
    public int getClickMappingSrcIndex() {
        return mClickMappingSrcIndex;
    }

    public void setClickMappingSrcIndex(int clickMappingSrc) {
        this.mClickMappingSrcIndex = clickMappingSrc;
    }


    /**
     * 1-based slot index last filled by a tap, or whatever value an outside caller last set.
     */
    public int getAnimalTargetIndex() {
        return mAnimalTargetIndex;
    }

    public void setAnimalTargetIndex(int animalTargetIndex) {
        this.mAnimalTargetIndex = animalTargetIndex;
    }
}

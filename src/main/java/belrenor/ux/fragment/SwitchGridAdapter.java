/*
 * Binds each surface item in a grid to a reused cell view. getView() inflates either the default
 * item layout or the one given to setChildFunction(), sizes the thumbnail through
 * setThumbnailParam(), and loads the bitmap stored under "belrenor" plus the item Id. It marks the
 * cell selected when that Id appears in mSelectIds. The list, the selection ids and the bitmap map
 * are kept by reference, so callers change them and then call notifyDataSetChanged(). The
 * thumbnail size settles in two passes: the first bitmap fixes mRatio, then a measured width fixes
 * the stored size.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.ux.LongPressDragLinearLayout;

/**
 * Grid adapter for surface items. Each cell shows the thumbnail stored under "belrenor" + Id, the
 * item name, and its selection state from mSelectIds.
 */
public class SwitchGridAdapter extends BaseAdapter {
    /**
     * In this mode cells only show selection; any other value passed to setArrayMode() also shows
     * each selected cell's 1-based place in mSelectIds.
     */
    private final static int ARRAY_MODE_ONE = 1;
    public NetworkService mRefService;
    public ArrayList<Protocol.tagSurfaceItem> mSurfaceList;
    /**
     * Emitted with code 1 from the switch-position image or code 2 from the control-camera image,
     * together with the cell's item; only custom-layout cells whose Id is 200 through 215 wire
     * these.
     */
    public SignalSlot.Signal sigBtnClick = new SignalSlot.Signal(Integer.class, Protocol.tagSurfaceItem.class);
    private int mnArrayMode = ARRAY_MODE_ONE;
    public ArrayList<Integer> mSelectIds;
    public HashMap<String, Bitmap> mThumbnailMap;
    private Activity mActivity;
    private View.OnClickListener mOnClickListener;
    private LongPressDragLinearLayout.OnDropListener mOnDropListener;
    private int mItemLayoutId;
    /**
     * Thumbnail height divided by width, where 0 means unknown; getView() takes it from the first
     * bitmap it finds unless setRatio() set it first.
     */
    protected float mRatio = 0;
    //缩略图的宽高只需要在getView()中赋一次值，因为其宽高不会改变，只需要第一次有效值，其有效值由布局决定
    protected int mThumbnailWidth, mThumbnailHeight;

    public SwitchGridAdapter(NetworkService service, ArrayList<Protocol.tagSurfaceItem> SurfaceList, ArrayList<Integer> SelectIds, HashMap<String, Bitmap> ThumbnailMap) {
        mRefService = service;
        mSurfaceList = SurfaceList;
        mThumbnailMap = ThumbnailMap;
        mSelectIds = SelectIds;
    }

    public void setArrayMode(int mode) {
        mnArrayMode = mode;
    }

    /**
     * 设置缩略图的宽高比
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    /**
     * A nonzero id makes getView() inflate that layout and cast its root to
     * LongPressDragLinearLayout, which then gets the activity and both listeners, so call this
     * before the grid builds cells.
     */
    public void setChildFunction(Activity activity, int id, LongPressDragLinearLayout.OnDropListener onDropListener, View.OnClickListener onClickListener) {
        mItemLayoutId = id;
        mActivity = activity;
        mOnDropListener = onDropListener;
        mOnClickListener = onClickListener;
    }

    public int getCount() {
        LogUtils.d("mapping size:" + mSurfaceList.size());
        return mSurfaceList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置缩略图的宽高
     */
    protected void setThumbnailParam(ImageView iv) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Two columns with three margins across the screen, e.g. widthPixels 1080 and margin 20
        // give (1080 - 60) / 2 = 510 wide and 340 high.
        layout.width = (int) ((Common.s_Metric.widthPixels - 3 * mRefService.getResources().getDimension(R.dimen.mapping_items_margin)) / 2);
        layout.height = layout.width * 2 / 3;
        // Both values are nonzero only after getView() has stored a measured size, so the size
        // computed above is just the first-pass guess.
        if (mRatio != 0 && mThumbnailWidth != 0) {
            layout.width = mThumbnailWidth;
            layout.height = mThumbnailHeight;
        }
        Log.v("ccc", "setThumbnailParam:" + layout.width + "," + layout.height);
        iv.setLayoutParams(layout);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (mItemLayoutId == 0) {
                convertView = LayoutInflater.from(mRefService).inflate(R.layout.switch_mapping_item, null);
            } else {
                convertView = LayoutInflater.from(mRefService).inflate(mItemLayoutId, null);
            }
        }
        // Set on every bind because a recycled view still carries the tag of its previous
        // position.
        convertView.setTag(position);
        RelativeLayout bg = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_mapping_bg);
        ImageView iv = (ImageView) convertView.findViewById(R.id.imageView_mapping_thumbnail);
        TextView superscript = (TextView) convertView.findViewById(R.id.textView_superscript);
        TextView tv = (TextView) convertView.findViewById(R.id.textView_mapping_name);
        setThumbnailParam(iv);
        if (mItemLayoutId != 0) {
            ((LongPressDragLinearLayout) convertView).setActivity(mActivity);
            ((LongPressDragLinearLayout) convertView).setOnClickListener(mOnClickListener);
            ((LongPressDragLinearLayout) convertView).setOnDropListener(mOnDropListener);
            LinearLayout llCamera = (LinearLayout) convertView.findViewById(R.id.ll_camera_item);
            ImageView controlCamera = (ImageView) convertView.findViewById(R.id.imageView_control_camera);
            ImageView switchPositionList = (ImageView) convertView.findViewById(R.id.imageView_switch_position_list);
            // Cells outside Ids 200 through 215 hide the extra controls, which also clears
            // controls left on a recycled view.
            if (mSurfaceList.get(position).Id < 216 && mSurfaceList.get(position).Id >= 200) {
                llCamera.setVisibility(View.VISIBLE);
                switchPositionList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read from the list at click time, so the emitted item is
                        // whatever sits at this position then.
                        sigBtnClick.emit(1, mSurfaceList.get(position));
                    }
                });
                controlCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sigBtnClick.emit(2, mSurfaceList.get(position));
                    }
                });
            } else {
                llCamera.setVisibility(View.GONE);
            }
        }
        superscript.setVisibility(View.GONE);
        String key = "belrenor" + mSurfaceList.get(position).Id;
        iv.setTag(key);
        tv.setText(mSurfaceList.get(position).Name);
        Bitmap bitmap = mThumbnailMap.get(key);
        if (bitmap != null) {
            if (mRatio == 0) {
                // For example, a 1920×1080 bitmap gives 1080 / 1920 = 0.5625; later bitmaps never
                // change it.
                mRatio = 1.0f * bitmap.getHeight() / bitmap.getWidth();
            }
            iv.setImageBitmap(bitmap);
        } else {
            // Without a thumbnail the cell shows solid black instead of a bitmap left over from a
            // recycled view.
            iv.setImageDrawable(new ColorDrawable(mRefService.getResources().getColor(R.color.black)));
        }
        int count = mSelectIds.size();
        // Cleared first because a recycled view may still be selected from the item it showed
        // before.
        bg.setSelected(false);
        tv.setSelected(false);
        if (mnArrayMode == ARRAY_MODE_ONE) {
            superscript.setVisibility(View.GONE);
            for (int i = 0; i < count; i++) {
                if (mSurfaceList.get(position).Id == mSelectIds.get(i)) {
                    bg.setSelected(true);
                    tv.setSelected(true);
                    break;
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (mSelectIds.get(i) == mSurfaceList.get(position).Id) {
                    bg.setSelected(true);
                    tv.setSelected(true);
                    superscript.setVisibility(View.VISIBLE);
                    // For example, if this Id is the third entry in mSelectIds, the superscript
                    // reads "3".
                    superscript.setText("" + (i + 1));
                    break;
                }
            }
        }
        // Runs when the view has a measured width, a ratio is known and no height is stored.
        // notifyDataSetChanged() then redraws so setThumbnailParam() can apply the measured size.
        if (mThumbnailHeight == 0 && mRatio != 0 && iv.getMeasuredWidth() > 0) {//width可以认为改变了
            mThumbnailWidth = iv.getMeasuredWidth();
            // For example, a measured width of 300 and mRatio 0.5625 give 168.75, truncated to
            // 168.
            mThumbnailHeight = (int) (mThumbnailWidth * mRatio);
            Log.v("ccc", "已经计算出缩略图的宽高:" + mThumbnailWidth + "," + mThumbnailHeight + " mRatio:" + mRatio + ", 原高度:" + iv.getMeasuredHeight());
            // Once the stored height is nonzero this block is skipped, so the rebind it triggers
            // does not repeat it.
            notifyDataSetChanged();
        }
        return convertView;
    }

    class ViewHolder {
        public RelativeLayout bg;
        public ImageView thumbnail;
        public ImageView selected;
        public TextView name;
    }
}

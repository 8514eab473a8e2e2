/*
 * Builds a vertical list of 33 video-source thumbnail tiles and tracks which one is selected. Each
 * tile has a surface id: 0 is the PC tile, 1–16 are Airplay tiles and 17–32 are Miracast tiles.
 * Tapping a tile emits sigSwitchShowSurface with that id. Once the service connects, its
 * sigSurfaceCD notices reach slotSurfaceCD, which shows a tile with its device name or hides it.
 * setSwitchShowSurfaceId marks the chosen tile, and onSizeChanged sizes every tile to 3:2.
 * setupViewGroup must run before setupUiHandlers, and both before any other method, because the
 * later ones use mView and the tile arrays.
 */
package belrenor.ux.form;

import android.app.Activity;
import android.app.Service;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.liba.FrameHelper;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.InterceptLinearLayout;

public class SwitchMappingSrcView extends FrameHelper.AbsFrame implements View.OnClickListener, TextureView.SurfaceTextureListener, InterceptLinearLayout.OnSizeChangedListener{
    /**
     * Tag used for every log message in this view.
     */
    public static String TAG = "FrmHomeView";
    public SwitchMappingSrcView(Activity activity) {
        super(activity);
    }

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnecting; a non-null value means this
     * view is registered on the service's sigSurfaceCD.
     */
    private NetworkService mRefService;

    private LinearLayout m_layoutVideoSrcContent;
    private RelativeLayout m_layoutPC;
    private TextureView m_textureViewPC;
    private RelativeLayout [] m_layoutAirplay;
    /**
     * Airplay index i holds surface id i + 1; the arrays are sized 16 in setupUiHandlers.
     */
    private TextureView [] m_textureViewAirplay;
    private Surface [] mSurfaceAirplay;
    private RelativeLayout [] m_layoutMiracast;
    /**
     * Miracast index i holds surface id i + 17.
     */
    private TextureView [] m_textureViewMiracast;
    private Surface [] mSurfaceMiracast;

    private Surface mSurfacePC;

    // SwitchMapping 源显示界面
    public SignalSlot.Signal sigSwitchShowSurface = new SignalSlot.Signal(Integer.TYPE, Boolean.TYPE);
    public SignalSlot.Signal sigOnClickBtn = new SignalSlot.Signal(Integer.TYPE, Boolean.TYPE);
    public SignalSlot.Signal sigLocalToolbarChange = new SignalSlot.Signal(Vector.class);
    @Override
    public void setupViewGroup() {
        // The layout's root must be an InterceptLinearLayout, or the cast on the next line fails;
        // its size callback is what drives onSizeChanged.
        mView = (ViewGroup) mFlater.inflate(R.layout.switch_mapping_src_view, null);
        ((InterceptLinearLayout)mView).setOnSizeChangedListener(this);

    }

    @Override
    public void setupUiHandlers() {
        // The arrays are created here, so slotSurfaceCD, setSwitchShowSurfaceId and onSizeChanged
        // index into null until this method has run.
        m_layoutAirplay = new RelativeLayout[16];
        m_textureViewAirplay = new TextureView[16];
        mSurfaceAirplay = new Surface[16];

        m_layoutMiracast = new RelativeLayout[16];
        m_textureViewMiracast = new TextureView[16];
        mSurfaceMiracast = new Surface[16];

        m_layoutVideoSrcContent = (LinearLayout)mView.findViewById(R.id.layoutVideoSrcContent);
        // 清空布局
        m_layoutVideoSrcContent.removeAllViews();

        m_layoutPC = (RelativeLayout)mFlater.inflate(R.layout.thumbnail_item, null);
        // The tile was inflated with no parent, so addView gives it default
        // LinearLayout.LayoutParams; onSizeChanged relies on that cast.
        m_layoutVideoSrcContent.addView(m_layoutPC);
        m_layoutPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only emits the id; the highlight changes only when
                // setSwitchShowSurfaceId is called.
                sigSwitchShowSurface.emit(0, true);
            }
        });
        // Matches the starting value of m_nSwitchShowSurfaceId, which is 0.
        m_layoutPC.setSelected(true);   // 默认选中PC
        m_textureViewPC = (TextureView)m_layoutPC.findViewById(R.id.textureView);
        // The texture callbacks in this class only log; they create no Surface from the texture.
        m_textureViewPC.setSurfaceTextureListener(this);

        for(int i = 0 ; i < 16; i++) { // 最大支持16个Airplay连接
            m_layoutAirplay[i] = (RelativeLayout)mFlater.inflate(R.layout.thumbnail_item, null);
            m_layoutVideoSrcContent.addView(m_layoutAirplay[i]);

            final int nIndex = i;//此处主要是为了传递i的值
            m_layoutAirplay[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emits i + 1, so i = 0 gives 1 and i = 15 gives 16, matching the ranges in
                    // slotSurfaceCD.
                    sigSwitchShowSurface.emit(nIndex + 1, true);
                }
            });
            m_layoutAirplay[i].setOnLongClickListener(new View.OnLongClickListener() {//消费长按事件
                @Override
                public boolean onLongClick(View v) {
                    // Because the long press is reported as handled, releasing after it does not
                    // also run the click that emits the id.
                    return true;
                }
            });

            // The tile stays hidden until slotSurfaceCD reports a connection for its id.
            m_layoutAirplay[i].setVisibility(View.GONE);    // 默认隐藏
            m_textureViewAirplay[i] = (TextureView)m_layoutAirplay[i].findViewById(R.id.textureView);
            m_textureViewAirplay[i].setSurfaceTextureListener(this);
        }

        for(int i = 0 ; i < 16; i++) { // 最大支持16个Miracast连接
            m_layoutMiracast[i] = (RelativeLayout)mFlater.inflate(R.layout.thumbnail_item, null);
            m_layoutVideoSrcContent.addView(m_layoutMiracast[i]);

            final int nIndex = i;//此处主要是为了传递i的值
            m_layoutMiracast[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emits i + 17, so i = 0 gives 17 and i = 15 gives 32.
                    sigSwitchShowSurface.emit(nIndex + 17, true);
                }
            });
            m_layoutMiracast[i].setOnLongClickListener(new View.OnLongClickListener() {//消费长按事件
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            m_layoutMiracast[i].setVisibility(View.GONE);    // 默认隐藏
            m_textureViewMiracast[i] = (TextureView)m_layoutMiracast[i].findViewById(R.id.textureView);
            m_textureViewMiracast[i].setSurfaceTextureListener(this);
        }


    }

    @Override
    public void setupUiEvents() {

    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onServiceConnected(Service service) {
        // The slot is connected by its method name as a string, so renaming slotSurfaceCD or
        // changing its parameters breaks delivery with no compile error.
        if (mRefService == null || mRefService != service) {
            mRefService = (NetworkService) service;
            // 显示窗口 AirPlay 或 PC
            mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigSurfaceCD.connect(this, "slotSurfaceCD");

        }
    }

    @Override
    public void onServiceDisconnecting() {
        if (mRefService != null) {
            // 显示窗口 AirPlay 或 PC
            mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigSurfaceCD.disconnectReceiver(this);
            mRefService = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // nWidth is only logged; tile size comes from the screen width metric instead.
        final int nWidth = mView.getWidth();

        Log.d(TAG, "onSizeChanged:" + nWidth);

        // 竖屏，宽高比 3:2
        int nVideoWidth = Common.s_Metric.widthPixels - mResource.getDimensionPixelOffset(R.dimen.home_view_video_margin) * 2;
        // Example: with widthPixels 1080 and a 24 px margin, the width is 1080 - 48 = 1032 and the
        // height is 1032*2/3 = 688; multiplying before dividing limits integer truncation.
        int nVideoHeight = nVideoWidth*2/3;

        // This cast holds only because each tile got LinearLayout params from addView.
        LinearLayout.LayoutParams lpLayoutPC  = (LinearLayout.LayoutParams)m_layoutPC.getLayoutParams();
        lpLayoutPC.width = nVideoWidth;
        lpLayoutPC.height = nVideoHeight;
        // The bottom margin spaces the stacked tiles apart.
        lpLayoutPC.bottomMargin = mResource.getDimensionPixelOffset(R.dimen.home_view_video_margin);
        m_layoutPC.setLayoutParams(lpLayoutPC);

        for(int i = 0 ; i < 16; i++) { // 最大支持16个Airplay连接
            LinearLayout.LayoutParams lpLayoutAirplay= (LinearLayout.LayoutParams)m_layoutAirplay[i].getLayoutParams();
            lpLayoutAirplay.width = nVideoWidth;
            lpLayoutAirplay.height = nVideoHeight;
            lpLayoutAirplay.bottomMargin = mResource.getDimensionPixelOffset(R.dimen.home_view_video_margin);
            m_layoutAirplay[i].setLayoutParams(lpLayoutAirplay);
        }
        for(int i = 0 ; i < 16; i++) { // 最大支持16个Miracast连接
            LinearLayout.LayoutParams lpLayoutMiracast= (LinearLayout.LayoutParams)m_layoutMiracast[i].getLayoutParams();
            lpLayoutMiracast.width = nVideoWidth;
            lpLayoutMiracast.height = nVideoHeight;
            lpLayoutMiracast.bottomMargin = mResource.getDimensionPixelOffset(R.dimen.home_view_video_margin);
            m_layoutMiracast[i].setLayoutParams(lpLayoutMiracast);
        }
    }

    private int m_nSwitchShowSurfaceId = 0; // 默认为PC
    public void slotSurfaceCD(final int  nSurfaceId, final boolean bConnect, final String devName) {
        // The work is posted to the UI thread because the runnable changes views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout rl = null;
                // Example: id 5 selects Airplay index 4, and id 20 selects Miracast index 20 - 17
                // = 3.
                if(nSurfaceId == 0) { // 说明是PC显示窗口
                    rl = m_layoutPC;
                } else if(nSurfaceId >= 1 && nSurfaceId <= 16) { // 说明是Airplay显示窗口
                    final int nIndex = nSurfaceId - 1;
                    rl = m_layoutAirplay[nIndex];
                } else if(nSurfaceId >= 17 && nSurfaceId <= 32) { // 说明是Miracast显示窗口
                    final int nIndex = nSurfaceId - 17;
                    rl = m_layoutMiracast[nIndex];
                }

                if(bConnect) { // 正在连接，放到最前面显示
                    // bringChildToFront moves the tile to the last child index of this
                    // LinearLayout, so it is laid out after the others.
                    m_layoutVideoSrcContent.bringChildToFront(rl);
                    TextView tv = (TextView) rl.findViewById(R.id.textView);
                    tv.setText(devName);
                    rl.setVisibility(View.VISIBLE);
                } else { // 已经断开连接
                    // A disconnected tile is only hidden; it keeps its position and its last
                    // device name.
                    rl.setVisibility(View.GONE);
                }
            }
        });
    }

    // 设置SwitchMapping当前选中的源显示界面
    public void setSwitchShowSurfaceId(int nId) {
        // Only stores the id and changes the highlight; no signal is emitted.
        m_nSwitchShowSurfaceId = nId;

        // 重置选中背景
        m_layoutPC.setSelected(false);
        for(int i=0; i<16; i++) {
            m_layoutAirplay[i].setSelected(false);
        }
        for(int i=0; i<16; i++) {
            m_layoutMiracast[i].setSelected(false);
        }

        // Example: id 5 selects m_layoutAirplay[4]. An id outside 0–32 goes to default, so it is
        // stored but no tile is selected.
        switch (m_nSwitchShowSurfaceId) {
            case 0: // PC
                m_layoutPC.setSelected(true);
                break;
            case 1: // IOS
            case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15: case 16:
                int nIndex = m_nSwitchShowSurfaceId - 1;
                m_layoutAirplay[nIndex].setSelected(true);
                break;
            case 17: // 安卓
            case 18: case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32:
                int nIndex1 = m_nSwitchShowSurfaceId - 17;
                m_layoutMiracast[nIndex1].setSelected(true);
                break;
            default:
                break;
        }
    }

    public int getSwitchShowSurfaceId() {
        return m_nSwitchShowSurfaceId;
    }
}

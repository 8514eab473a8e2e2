/*
 * Embeds a FrmShowView in the controller video layout and relays its gestures. A single tap is
 * re-emitted through sigTap, and a double tap is sent to the remote device as a screen motion
 * event with the tapped coordinates. onServiceConnected only stores the service, and
 * setupViewGroup passes it to the new FrmShowView, so the service should be connected before the
 * view is built. Zoom and full-screen calls are forwarded only after the show view exists.
 */
package belrenor.ux.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.widget.FrameLayout;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.nt.module.RemoteModuleDefines;
import belrenor.ux.form.BaseFragment;
import belrenor.ux.form.FrmShowView;

public class VideoFragment extends BaseFragment
{
    private FrameLayout mFlShowView;
    private FrmShowView mFrmShowView;

    private NetworkService mRefService;
    
    public SignalSlot.Signal sigTap = new SignalSlot.Signal();

    @Override
    public void setupViewGroup()
    {
    	mView = mFlater.inflate(R.layout.controller_video, mContainer, false);
    	mFlShowView = (FrameLayout) mView.findViewById(R.id.frameLayout_controller_video);
    	
        // A new show view is created every time the view group is built, and the service stored at
        // that moment is passed to it.
        mFrmShowView = new FrmShowView(mActivity);
        mFrmShowView.onServiceDisconnecting();
        mFrmShowView.onServiceConnected(mRefService);
        mFrmShowView.sigTap.connect(this, "slotVideoTap");
        mFrmShowView.sigDoubleTap.connect(this, "slotVideoDoubleTap");
        mFrmShowView.setControlEnable(true);
        
        // Clearing the frame first keeps a rebuilt show view from stacking on top of an earlier
        // one.
        mFlShowView.removeAllViews();
    	mFlShowView.addView(mFrmShowView.getViewGroup());

    }

    @Override
    @SuppressLint("NewApi")
    public void setupUiHandlers()
    {
    }
    
    @Override
    public void setupUiEvents()
    {
    }

    @Override
    public void setupStrings()
    {
    }

    @Override
    public void restoreUi()
    {
    }

    @Override
    public void onServiceConnected(Service service)
    {
    	mRefService = (NetworkService) service;
    }

    @Override
    public void onServiceDisconnecting()
    {
    	
    }
    
    public void setZoomEnable(boolean enable, int width, int height)
    {
    	if (mFrmShowView != null)
        {
    		mFrmShowView.setZoomEnable(enable);
    		mFrmShowView.setFullScreen(enable, width, height);
        }
    }
    
    /**
     * Leaves full screen with a zero size, then clears the stored zoom.
     */
    public void resetZoomInfo()
    {
    	if (mFrmShowView != null)
        {
    		mFrmShowView.setFullScreen(false, 0, 0);
    		mFrmShowView.resetZoomInfo();
        }
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    public void slotVideoTap()
    {
        sigTap.emit();
    }
    
    /**
     * The coordinates are forwarded as reported by FrmShowView, with no conversion here; the event
     * is dropped when no service is connected.
     */
    public void slotVideoDoubleTap(int x, int y)
    {
    	RemoteModuleDefines.tagRemoteScreenMotionEvent tap = new RemoteModuleDefines.tagRemoteScreenMotionEvent();

        tap.MethodName = "RemoteScreenMotionEvent";
        // 双击事件类型
        tap.Type = 2;
        tap.X = x;
        tap.Y = y;

        if (mRefService != null)
        {
            mRefService.mEboxJNIBinder.mRemoteModuleManagement.sendRemoteScreenMotionEvent(tap);
        }
    }
}

/*
 * Runs the system-update screen and drives a check, download and install cycle over signal/slot
 * links to the network service. onServiceConnected connects the five response slots, and
 * setupViewGroup then asks for the current download status. Each slot copies its reply into the
 * public size and version fields and, on the UI thread, switches among checking, up-to-date,
 * downloading, paused and ready-to-install layouts. The button's current text decides what onClick
 * sends next, so whichever layout set that text also chose the next request. onServiceConnected
 * must run before setupViewGroup and onDetach, because both dereference mRefService without a
 * check.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.TextProgressBar;
import belrenor.ux.form.BaseFragment;

public class UpdateFragment extends BaseFragment implements View.OnClickListener
{
    private LinearLayout mLlCurrentVersion;
    private LinearLayout mLlNewVersion;
    private LinearLayout mLlBg;

    private TextView mTvKeepoutCutPower;
    private TextView mTvOnlyUpdateonServerNotice;
    private TextView mTvCurrentVersion;
    private TextView mTvNewVersion;
    private TextView mTvNewVersionNote;

    private Handler mHandler = new Handler();

    private Button mButton;
    private TextProgressBar mProgressBar;

    private ImageView mIvReturn;

    /**
     * Filled by slotSystemGetResponse and the download-status slot; a TotalSize of 0 is read
     * throughout as "no pending update".
     */
    public long TotalSize;
    public String UpdateVersion;
    public String UpdateNote;
    public String SystemVersion;
    public long DownloadedSize;
    public long DownloadedSpeed;

    /**
     * Last status code from the download-status reply: 0 means idle, -1 means a download error,
     * and any other value means a download is running.
     */
    private int DownloadStatus;

    private boolean hasNewVersion = false;
    /**
     * Keeps the slot connections one-to-one: set after the five connects and cleared after the
     * five disconnects, so a repeated connect or disconnect call does nothing.
     */
    public boolean connectStatus = false;

    private boolean mbAutoDownload;

    private NetworkService mRefService;

    public UpdateFragment()
    {
        Log.v("ccc", "UpdateFragment");
    }

    //获取格式化的文件大小
    private String getFormatSize(long targeSize)
    {
        // Each branch divides as float, scales by 100, truncates to int, then divides by 100.0F,
        // which keeps two decimals cut off rather than rounded; for example 1536 gives 1.5 " KB"
        // and 1572864 gives 1.5 " MB", while anything under 1024 is shown as whole bytes.
        String result = "";
        if (targeSize < 1024)
        {
            result = targeSize + " B";
        }
        else if ((int) ((float) targeSize / 1024 * 100) / 100.0F < 1024)
        {
            result = ((int) ((float) targeSize / 1024 * 100) / 100.0F) + " KB";
        }
        else if ((int) ((float) targeSize / 1024 / 1024 * 100) / 100.0F < 1024)
        {
            result = ((int) ((float) targeSize / 1024 / 1024 * 100) / 100.0F) + " MB";
        }
        else
        {
            result = ((int) ((float) targeSize / 1024 / 1024 / 1024 * 100) / 100.0F) + " GB";
        }

        return result;
    }

    @Override
    public void setupUiEvents()
    {
        mButton.setOnClickListener(this);
        mLlCurrentVersion.setOnClickListener(this);
        mIvReturn.setOnClickListener(this);
        
        // 拦截背景上的触摸事件
        mLlBg.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
    }


    /**
     * Binds the layout's views and hides the progress bar; the method ends by requesting the
     * download status, whose reply can switch the screen to the paused, downloading or restart
     * layout.
     */
    @Override
    public void setupViewGroup()
    {
        mView = (ViewGroup) this.mFlater.inflate(R.layout.system_update, mContainer, false);
        mLlCurrentVersion = (LinearLayout) mView.findViewById(R.id.linearLayout_system_version);
        mLlNewVersion = (LinearLayout) mView.findViewById(R.id.linearLayout_system_find_new_version);
        mLlBg = (LinearLayout) mView.findViewById(R.id.linearLayout_bg);

        mTvCurrentVersion = (TextView) mView.findViewById(R.id.textView_system_version);
        mTvNewVersion = (TextView) mView.findViewById(R.id.textView_apk_info);
        mTvNewVersionNote = (TextView) mView.findViewById(R.id.textView_apk_note);

        mTvOnlyUpdateonServerNotice = (TextView) mView.findViewById(R.id.textView_update_apk_prompt);
        mTvKeepoutCutPower = (TextView) mView.findViewById(R.id.textView_power_prompt);

        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
        mButton = (Button) mView.findViewById(R.id.button_check_dowanload);

        mProgressBar = (TextProgressBar) mView.findViewById(R.id.progressBar_download);
        mProgressBar.setVisibility(View.GONE);

        if (hasNewVersion)
        {
            mLlNewVersion.setVisibility(View.VISIBLE);
        }
        else
        {
            mLlNewVersion.setVisibility(View.GONE);
        }

        //获取文件下载信息
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendSystemGetDownloadStatus();
    }

    /**
     * A non-zero TotalSize means an update is known, so the button offers a download instead of a
     * check; the power warning and server notice start hidden until a later state shows them.
     */
    @Override
    public void setupStrings()
    {
        mTvKeepoutCutPower.setVisibility(View.GONE);
        mTvOnlyUpdateonServerNotice.setVisibility(View.GONE);

        if (TotalSize == 0)
        {
            mButton.setText(R.string.check_to_update);
            mTvOnlyUpdateonServerNotice.setText("");
        }
        else
        {
            mTvOnlyUpdateonServerNotice.setVisibility(View.VISIBLE);
            mTvOnlyUpdateonServerNotice.setText(R.string.update_apk_prompt);
            mButton.setText(R.string.download_update_now);
            mLlNewVersion.setVisibility(View.VISIBLE);
        }

        mTvCurrentVersion.setText(SystemVersion);
        mTvNewVersion.setText(UpdateVersion + "   |   " + getFormatSize(TotalSize));

        mProgressBar.setTotalSize(TotalSize);
        // A null note is shown as empty text.
        mTvNewVersionNote.setText(UpdateNote == null ? "" : UpdateNote);
    }

    /**
     * The service reference is refreshed on every call, but the slots are connected only once;
     * each string must match the name of a public slot method below.
     */
    @Override
    public void onServiceConnected(Service service)
    {
        mRefService = (NetworkService) service;
        if (!connectStatus)
        {
            Log.v("ccc", "UpdateFragment onServiceConnected");

            //获取系统信息
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemGetResponse.connect(this,
                    "slotSystemGetResponse");
            //系统检查更新
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemCheckUpdateResponse.connect(this,
                    "slotSystemCheckUpdateResponse");
            //系统安装文件
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemInstallUpdateResponse.connect(this,
                    "slotSystemInstallUpdateResponse");
            //系统下载文件
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemDownLoadUpdateResponse.connect(this,
                    "slotSystemDownLoadUpdateResponse");
            //获取下载状态
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemDownLoadUpdateStatusGetResponse.connect(this,
                    "slotSystemDownloadUpdateStatusGetResponse");

            connectStatus = true;
        }

    }

    /**
     * Disconnects the same five signals that onServiceConnected connected and clears the flag, so
     * the next connection registers them again.
     */
    @Override
    public void onServiceDisconnecting()
    {
        if (connectStatus)
        {
            Log.v("ccc", "UpdateFragment onServiceDisconnecting");

            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemGetResponse.disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemCheckUpdateResponse.disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemInstallUpdateResponse
                    .disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemDownLoadUpdateResponse
                    .disconnectReceiver(this);
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sigSystemDownLoadUpdateStatusGetResponse
                    .disconnectReceiver(this);

            connectStatus = false;
        }

    }

    /**
     * The button is disabled while a check is pending, so repeated taps cannot send a second
     * check; CheckUpdateView or slotSystemGetResponse with a non-zero TotalSize re-enables it.
     */
    private void CheckingUpdateView()
    {
        mLlNewVersion.setVisibility(View.GONE);
        mTvKeepoutCutPower.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mButton.setEnabled(false);
        mButton.setBackgroundColor(mActivity.getResources().getColor(R.color.setting_item_normal_text_color));
        mButton.setText(R.string.checking_update);
        mTvOnlyUpdateonServerNotice.setText("");
    }

    /**
     * Idle "up to date" layout, also used to reset after errors; its check_to_update label makes
     * the next click send a new check.
     */
    private void CheckUpdateView()
    {
        mButton.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mButton.setText(R.string.check_to_update);
        mButton.setBackgroundColor(mActivity.getResources().getColor(R.color.setting_update_prompt_text_color));
        mTvKeepoutCutPower.setVisibility(View.GONE);
        mTvOnlyUpdateonServerNotice.setText(R.string.current_is_last_version);
    }

    private void downloadView()
    {
        // The status reply can arrive before setupViewGroup has bound the views, so nothing is
        // touched until the button exists.
        if (mButton != null)
        {
            //更新状态
            mButton.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setTotalSize(TotalSize);

            // Example: 524288 downloaded of 2097152 total gives 0.25 * 100 = 25. With both sizes 0
            // the float division yields NaN, which casts to 0.
            int Percent = (int) ((float) DownloadedSize / TotalSize * 100);
            mProgressBar.setProgress(Percent, DownloadedSpeed);
            mTvOnlyUpdateonServerNotice.setVisibility(View.VISIBLE);
            mTvOnlyUpdateonServerNotice.setText(R.string.update_apk_prompt);
            mTvKeepoutCutPower.setVisibility(View.GONE);
            mLlNewVersion.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shown once the file is fully downloaded; its restart_update_now label makes the next click
     * send the install request.
     */
    private void restartView()
    {
        mButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mButton.setText(R.string.restart_update_now);
        mTvKeepoutCutPower.setVisibility(View.VISIBLE);
        mTvOnlyUpdateonServerNotice.setText(R.string.update_apk_prompt);
    }

    /**
     * Shown for a partial or failed download; the continue_download label makes onClick send the
     * same download request again.
     */
    private void pauseView()
    {

        mButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mButton.setText(R.string.continue_download);
        mTvKeepoutCutPower.setVisibility(View.VISIBLE);
        mTvOnlyUpdateonServerNotice.setText(R.string.update_apk_prompt);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imageView_return:
                getFragmentManager().popBackStack();
                break;
            case R.id.button_check_dowanload:
                // The action is chosen by comparing the button text with the localized strings, so
                // these labels must stay distinct from one another.
                if (mButton.getText().toString().equals(mActivity.getString(R.string.check_to_update)))
                {
                    CheckingUpdateView();
                    if (mRefService != null)
                    {
                        Log.v("ccc", "UpdateFragment onClick 发送检查更新请求");
                        // The check request is sent as a new, unfilled struct.
                        OptionModuleDefines.tagOptionSystemCheckUpdate update = new OptionModuleDefines.tagOptionSystemCheckUpdate();
                        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendSystemCheckUpdate(update);
                    }

                }
                else if (mButton.getText().toString().equals(mActivity.getString(R.string.download_update_now))
                        || mButton.getText().toString().equals(mActivity.getString(R.string.continue_download)))
                {
                    if (mRefService != null)
                    {
                        Log.v("ccc", "UpdateFragment onClick 发送立刻下载请求");
                        // "Download now" and "continue" send the same request for UpdateVersion;
                        // progress then arrives through the download-status slot.
                        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendSystemDownloadUpdate(UpdateVersion);
                    }

                }
                else if (mButton.getText().toString().equals(mActivity.getString(R.string.restart_update_now)))
                {
                    if (mRefService != null)
                    {
                        Log.v("ccc", "UpdateFragment onClick 发送立刻重启更新请求");
                        // Install targets the version received in the last system-info reply.
                        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendSystemInstallUpdate(UpdateVersion);
                    }

                }
                break;
            default:
                break;
        }

    }
    
    /**
     * The reply fields are copied on the UI thread, so they are only read there together with the
     * views.
     */
    public void slotSystemDownloadUpdateStatusGetResponse(final OptionModuleDefines.tagOptionSystemDownloadUpdateStatusGetResponse res)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                Log.v("ccc", "slotSystemDownloadUpdateStatusGetResponse, DownloadStatus:" + res.DownloadStatus + ", TotalSize:"
                        + getFormatSize(res.TotalSize) + ", DownloadedSize:" + getFormatSize(res.DownloadedSize) + ", DownloadSpeed:"
                        + getFormatSize(res.DownloadSpeed) + "/S");
                
                TotalSize = res.TotalSize;
                DownloadedSize = res.DownloadedSize;
                DownloadStatus = res.DownloadStatus;
                DownloadedSpeed = res.DownloadSpeed;
                
                // Example: total 100 and downloaded 100 gives restartView; downloaded 40 gives
                // pauseView; both 0 leaves the current layout unchanged.
                if (DownloadStatus == 0)
                {
                    if (DownloadedSize == TotalSize && TotalSize != 0)
                    {
                        restartView();
                    }
                    else if (DownloadedSize != 0)
                    {
                        pauseView();
                    }
                }
                else if (DownloadStatus == -1)
                {
                    //下载异常，停止显示
                    pauseView();
                    
                    //设置获取失败显示
                    mRefService.showToast(R.string.network_exception);
                }
                else
                // 实时更新下载进度View
                {
                    downloadView();
                }
            }
        });
    }
    
    
    /**
     * Result 1 shows a countdown toast, while -1, -2 and -3 each show their own error; -1 also
     * resets to the check layout first.
     */
    public void slotSystemInstallUpdateResponse(final OptionModuleDefines.tagOptionSystemInstallUpdateResponse res)
    {
        Log.v("ccc", "UpdateFragment slotSystemInstallUpdateResponse:" + res.InstallUpdateResult + ", Sec:"
                + res.InstallUpdateAfterSeconds);
        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (res.InstallUpdateResult == 1)
                {
                    mRefService.showToast(mActivity.getString(R.string.several_seconds_install_update,
                            res.InstallUpdateAfterSeconds));
                }
                else
                {
                    if (res.InstallUpdateResult == -1)
                    {
                        mRefService.showToast(R.string.not_have_update);

                        CheckUpdateView();
                    }
                    else if (res.InstallUpdateResult == -2)
                    {
                        mRefService.showToast(R.string.not_download_finish);
                    }
                    else if (res.InstallUpdateResult == -3)
                    {
                        mRefService.showToast(R.string.parse_error);
                    }
                }
                // Runs for every result, so the screen is closed whether or not the install was
                // accepted.
                getFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Result 1 needs no action because progress is drawn by the download-status slot, 0 means the
     * file is complete, and -1 to -4 toast and reset to the check layout; other codes are ignored.
     */
    public void slotSystemDownLoadUpdateResponse(final OptionModuleDefines.tagOptionSystemDownloadUpdateResponse res)
    {
        Log.v("ccc", "UpdateFragment slotSystemDownLoadUpdateResponse:" + res.DownloadUpdateResult);
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (res.DownloadUpdateResult == 1)
                // 正在下载更新文件
                {
                    // 状态已经变化，此处不需要处理
                }
                else if (res.DownloadUpdateResult == 0)
                {
                    restartView();
                }
                else
                {
                    if (res.DownloadUpdateResult == -1)
                    {
                        mRefService.showToast(R.string.can_not_connect_to_update_server);

                        CheckUpdateView();
                    }
                    else if (res.DownloadUpdateResult == -2)
                    {
                        mRefService.showToast(R.string.storage_not_write);

                        CheckUpdateView();
                    }
                    else if (res.DownloadUpdateResult == -3)
                    {
                        mRefService.showToast(R.string.not_full_space_to_download);

                        CheckUpdateView();
                    }
                    else if (res.DownloadUpdateResult == -4)
                    {
                        mRefService.showToast(R.string.not_have_update);

                        CheckUpdateView();
                    }

                }

            }
        });
    }

    /**
     * Result 1 does not change the view here. It requests system info, and slotSystemGetResponse
     * then fills the version fields and switches the button to download. Any result outside 1, 0,
     * -1 and -2 leaves the disabled checking layout in place.
     */
    public void slotSystemCheckUpdateResponse(final OptionModuleDefines.tagOptionSystemCheckUpdateResponse res)
    {
        Log.v("ccc", "UpdateFragment slotSystemCheckUpdateResponse CheckUpdateResult:" + res.CheckUpdateResult);
        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (res.CheckUpdateResult == 0)
                {
                    CheckUpdateView();
                }
                else if (res.CheckUpdateResult == 1)
                {
                    if (mRefService != null)
                    {
                        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetSystem();
                    }
                }
                else if (res.CheckUpdateResult == -1)
                // 无法连接到更新服务器
                {
                    mRefService.showToast(R.string.can_not_connect_to_update_server);

                    CheckUpdateView();
                }
                else if (res.CheckUpdateResult == -2)
                // 连接更新服务器超时
                {
                    mRefService.showToast(R.string.connect_to_update_server_out_time);

                    CheckUpdateView();
                }

            }
        });
    }

    /**
     * The fields are assigned on the calling thread before posting, and each view is null-checked
     * because this reply can arrive before setupViewGroup or after the views are gone.
     */
    public void slotSystemGetResponse(final OptionModuleDefines.tagOptionSystemGetResponse res)
    {
        Log.v("ccc", "UpdateFragment slotSystemGetResponse : TotalSize:" + res.TotalSize + " UpdateVersion:" + res.UpdateVersion
                + " SystemVersion:" + res.SystemVersion + " AutoDownloadUpdate:" + res.AutoDownloadUpdate);
        TotalSize = res.TotalSize;
        UpdateVersion = res.UpdateVersion;
        UpdateNote = res.UpdateNote;
        SystemVersion = res.SystemVersion;
        // Stored from the reply as a flag: 1 gives true and any other value gives false.
        mbAutoDownload = res.AutoDownloadUpdate == 1 ? true : false;
        if (null != mActivity)
        {
            mActivity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // 更新UI
                    if (null != mButton)
                    {
                        // A non-zero size re-enables the button that CheckingUpdateView disabled
                        // and reveals the new-version panel.
                        if (TotalSize == 0)
                        {
                            mButton.setText(R.string.check_to_update);
                        }
                        else
                        {
                            mButton.setText(R.string.download_update_now);
                            mButton.setEnabled(true);
                            mLlNewVersion.setVisibility(View.VISIBLE);
                        }
                    }

                    if (null != mTvCurrentVersion)
                    {
                        mTvCurrentVersion.setText("V" + SystemVersion);
                    }

                    if (null != mTvNewVersion)
                    {
                        mTvNewVersion.setText("V" + UpdateVersion + "   |   " + getFormatSize(TotalSize));
                    }

                    if (null != mTvNewVersionNote)
                    {
                        mTvNewVersionNote.setText(UpdateNote);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.v("ccc", "UpdateFragment onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v("ccc", "UpdateFragment onDestroy");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.v("ccc", "UpdateFragment onDetach");

        // Asks for fresh system info when the fragment leaves; mRefService is used unchecked, so a
        // service must have been connected.
        mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestGetSystem();

    }

    @Override
    public void setupUiHandlers()
    {
    }

    @Override
    public void restoreUi()
    {
    }

}

/*
 * Shows the about page: the app version, an update tip and a check-update button whose result
 * depends on the cloud status. Tapping the title many times is a hidden way into
 * FactoryTestFragment. getChangeNameView builds dialog content whose confirm button starts a
 * progress notification run on a background thread. onServiceConnected must come first, because
 * the title taps and the update callback use mRefService.
 */
package belrenor.ux.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.http.CloudUpdateVersionServer;
import belrenor.http.HttpRequest;
import belrenor.nt.NetworkService;
import belrenor.ux.FragmentHelper;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.form.BaseFragment;

public class LoginAboutFragment extends BaseFragment implements View.OnClickListener {

    private ImageView     mIvReturn;
    private ImageView     mIvTip;
    private LinearLayout  mLlUpdate;
    /**
     * Never reset in this class, so after the eighth tap every later tap that passes the 500 ms
     * check opens the page again.
     */
    private int           mMomentCount;
    private TextView      mTvMoment;
    private TextView      mTvVersion;
    private NetworkService mRefService;
    @Override
    public void setupViewGroup() {
        mView = (ViewGroup) mFlater.inflate(R.layout.login_about, mContainer, false);
        mLlUpdate = (LinearLayout) mView.findViewById(R.id.linearLayout_check_update);
        mTvVersion = (TextView) mView.findViewById(R.id.textView_version);
        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
        mIvTip = (ImageView) mView.findViewById(R.id.iv_tip);
        mTvMoment = (TextView) mView.findViewById(R.id.textViewVideoTitle);
        // repeated taps on the title open the factory test page
        mTvMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMomentCount ++;
                // Taps 5, 6 and 7 show toasts with 3, 2 and 1 taps left. Taps 1 to 4 and 8 onward
                // take the else branch, where only counts of 8 or more act.
                if (mMomentCount < 8 && mMomentCount >4) {
                    mRefService.showToast("点击" + (8-mMomentCount) + "次进入工厂模式");
                } else {
                    long curClickTime = System.currentTimeMillis();
                    // Shares the static lastClickTime with OnMultiClickListener. For example, an
                    // eighth tap within 500 ms of another guarded click opens nothing, and a later
                    // ninth tap opens the page.
                    if((curClickTime - OnMultiClickListener.lastClickTime) >= 500L) {
                        OnMultiClickListener.lastClickTime = curClickTime;
                        if (mMomentCount >= 8) {
                            BaseFragment showFragment = new FactoryTestFragment();
                            // The service is handed over before showing, because
                            // FactoryTestFragment uses it in setupUiEvents.
                            showFragment.onServiceConnected(mRefService);
                            FragmentHelper.showFragment(mActivity, showFragment);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setupUiHandlers() {

        mTvVersion.setText(mActivity.getString(R.string.about_system_version) + " "+ HttpRequest.getInstance().getAppVersionCode(mActivity));

        // The tip is shown when the global update flag is set. Nothing in this class hides it.
        if (mIvTip != null && Common.s_bUpdateStatus) {
            mIvTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupUiEvents() {
        mLlUpdate.setOnClickListener(this);
        // The return icon is optional in the layout, so it is checked for null. mLlUpdate is not
        // checked.
        if (mIvReturn != null) {
            mIvReturn.setOnClickListener(this);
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
        mRefService = (NetworkService) service;
    }


    @Override
    public void onServiceDisconnecting() {

    }

    /**
     * Builds the content view for a dialog the caller owns. Both buttons dismiss that dialog.
     */
    public View  getChangeNameView(final AlertDialog dialog) {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_update_version, null);
        TextView tvCancle = (TextView) view.findViewById(R.id.textView_cancle);
        TextView tvConfirm = (TextView) view.findViewById(R.id.textView_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvConfirm.setText(R.string.download);
        // Lets long update text scroll inside the dialog.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("wzw onClick");
                String download_url = "http://shouji.360tpcdn.com/160329/a9037075b8d3aa98fbf6115c54a5b895/com.alensw.PicFolder_4722404.apk";
                showDownloadProgress(download_url);
                dialog.dismiss();
            }
        });



        return view;
    }

    private void showDownloadProgress(  final String url) {
        LogUtils.d("wzw showDownloadProgress");

        // One builder is shared with the background thread, which changes it in place before each
        // notify.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("下载");
        builder.setContentText("正在下载");

        final  NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id, R.layout.activity_main, is used for every notify, so each update replaces
        // this one notification.
        manager.notify(R.layout.activity_main, builder.build());

        // Set after the first notify, so the bar first appears on the loop's first notify.
        builder.setProgress(100,0,false);

        // simulated progress only; nothing is actually downloaded
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs 100 steps of 50 ms, about 5 s. The text is set after each notify, so step i
                // shows bar i with the percent from step i-1. For example, step 1 shows bar 1 and
                // 0%.
                for (int i = 0; i < 100; i++) {
                    LogUtils.d("wzw showDownloadProgress Thread:" + i);
                    builder.setProgress(100,i,false);
                    manager.notify(R.layout.activity_main, builder.build());
                    builder.setContentText("下载" + i+"%");
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                builder.setContentTitle("开始安装");
                builder.setContentText("安装中...");
                // An indeterminate bar marks the final state.
                builder.setProgress(0,0,true);
                manager.notify(R.layout.activity_main, builder.build());


            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
            Log.d("sliding", " sliding   triggered  onClick");
            return;
        }
        switch (v.getId()) {
            case R.id.imageView_return:
                getFragmentManager().popBackStack();
                break;
            case R.id.linearLayout_check_update:
                // Succ shows the tip, NoUpdate shows the latest-version toast, and any other
                // status shows the network error toast.
                HttpRequest.getInstance().requestNewVersion(mActivity, new CloudUpdateVersionServer.CloudInterface() {
                    @Override
                    public void cloudCallback(CloudUpdateVersionServer.CloudResponseStatus status, Object data) {
                       if (status ==CloudUpdateVersionServer.CloudResponseStatus. Succ) {
                           if (mIvTip != null) {
                               mIvTip.setVisibility(View.VISIBLE);
                           }
                       } else if (status ==CloudUpdateVersionServer.CloudResponseStatus.NoUpdate) {
                           mRefService.showToast(R.string.current_is_last_version);
                       } else {
                           mRefService.showToast(R.string.network_exception);
                       }

                    }
                });
                break;
        }
    }



}

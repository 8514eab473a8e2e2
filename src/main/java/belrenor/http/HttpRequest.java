/*
 * Runs the in-app update flow. requestNewVersion builds a RequestUpdateImageEntity describing this
 * device and app and sends it through CloudUpdateVersionServer. On a NEED_UPDATE answer it stores
 * the new version, picks the apk path and shows a dialog. The dialog's download button calls
 * downloadFile with that path, and at progress 100 the apk goes to the system installer.
 * mActivity, mNewVersion and APP_PATH are set by requestNewVersion and read later by the dialog,
 * so it must run first; results reach callers through their CloudInterface and the
 * sigNewVersionComing signal.
 */
package belrenor.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.http.CloudUpdateVersionServer.CloudInterface;
import belrenor.http.CloudUpdateVersionServer.CloudResponseStatus;
import belrenor.http.entity.RequestUpdateImageEntity;
import belrenor.http.entity.ResponseUpdateImageEntity;
import belrenor.libj.SignalSlot;
import belrenor.ux.AbsDialog;

public class HttpRequest {
    /**
     * Created on the first getInstance call. clear() drops it, so the next call builds a fresh
     * instance with no dialog, activity or version.
     */
    private static HttpRequest mHttpRequest;
    private AbsDialog mAbsDialog;
    private String APP_PATH;
    private ResponseUpdateImageEntity.ResponseSoftware.NewVersion mNewVersion;
    private Activity mActivity;
    /**
     * Emitted on every NEED_UPDATE answer, after the dialog is shown.
     */
    public SignalSlot.Signal sigNewVersionComing = new SignalSlot.Signal();

    public static HttpRequest getInstance() {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
        }
        return mHttpRequest;
    }

    public void clear() {
        mHttpRequest = null;
    }

    /**
     * Returns versionName with "R" appended, e.g. "1.4" gives "1.4R"; if the lookup fails only the
     * suffix is returned. The result is sent as the software version.
     */
    public String getAppVersionCode(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return (versionName + "R");
    }

    /**
     * The confirm listener reads mNewVersion and APP_PATH when it is clicked, not when the view is
     * built, while the version and change-log texts stay as they were at build time.
     */
    private View getFindNewVersionView(String version) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_find_new_version, null);
        TextView tvVersion = (TextView) view.findViewById(R.id.textView_new_version);
        TextView tvCancle = (TextView) view.findViewById(R.id.textView_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.textView_confirm);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_content.setText(mNewVersion.getChange_log());
        tv_confirm.setText(R.string.download);
        final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        tvVersion.setText(version);
        tvCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; a download already started keeps running, and its
                // listener stays registered.
                mAbsDialog.dismiss();
                progressbar.setVisibility(View.GONE);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressbar.setVisibility(View.VISIBLE);
                // If the file is already complete, downloadFile calls this listener with 100
                // during the click itself, so the installer opens at once.
                CloudUpdateVersionServer.getInstance().downloadFile(new INotifyProgress() {
                    @Override
                    public void notifyProgress(final int progress, int speed) {
                        // Progress arrives from DownloadAsyncTask.onProgressUpdate on the main
                        // thread, so the bar can be set directly.
                        progressbar.setProgress(progress);
                        LogUtils.d("dbg progress:" + progress);
                        if (progress == 100) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAbsDialog.dismiss();
                                    progressbar.setVisibility(View.GONE);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // From API 24 a file:// Uri may not leave the app (FileUriExposedException); the
                                    // installer reads the apk through the app's FileProvider (manifest, xml/update_paths).
                                    intent.setDataAndType(Build.VERSION.SDK_INT < 24 ? Uri.fromFile(new File(APP_PATH))
                                            : FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(APP_PATH)),
                                            "application/vnd.android.package-archive");
                                    // Lets the installer read the content Uri that FileProvider
                                    // returns.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mActivity.startActivity(intent);
                                }
                            });
                        }
                    }
                }, APP_PATH, mNewVersion.getUrl(), mNewVersion.getSize());
            }
        });
        return view;
    }

    /**
     * Among enabled providers, network is preferred over GPS. Only the last known fix is read,
     * which may be null, and then latitude and longitude are left unset in the request.
     */
    private Location getLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是网络定位
            locationProvider = LocationManager.NETWORK_PROVIDER;

        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS定位
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            return null;
        }
        Log.d("cloud", "provider：" + locationProvider);
        return locationManager.getLastKnownLocation(locationProvider);
    }

    public void requestNewVersion(Activity aty, final CloudInterface CloudInterface) {
        mActivity = aty;
        //组装对象
        RequestUpdateImageEntity obj = new RequestUpdateImageEntity();
        obj.setVersion("2.0");
        RequestUpdateImageEntity.DeviceInfo devinfo = new RequestUpdateImageEntity.DeviceInfo();
        devinfo.setPlatform("Android");
        devinfo.setEthmac("");
        devinfo.setHwid("");
        devinfo.setSecret("");
        devinfo.setSn("A2100501991602127EDF");
        devinfo.setSpn("1202");
        devinfo.setPn("01");
        devinfo.setHwModel(Common.getSystemProperties("ro.product.brand") + "-" + Common.getSystemProperties("ro.hardware"));
        Location l = getLocation();
        if (l != null) {
            devinfo.setLat("" + l.getLatitude());
            devinfo.setLng("" + l.getLongitude());
        }
        // The default locale string decides: "zh_CN" or "zh_TW" give "zh-cn", and anything else,
        // e.g. "fr_FR", gives "en-us".
        devinfo.setLang(Locale.getDefault().toString().contains("zh") ? "zh-cn" : "en-us");

        obj.setDevinfo(devinfo);

        ArrayList<RequestUpdateImageEntity.RequestSoftware> softwareList = new ArrayList<RequestUpdateImageEntity.RequestSoftware>();
        RequestUpdateImageEntity.RequestSoftware software = new RequestUpdateImageEntity.RequestSoftware();
        Log.d("belrenor", "UninstID:" + Common.s_nUninstID);
        software.setId(Integer.toString(Common.s_nUninstID));
        software.setBranch("01");
        software.setName("belrenor controller");
        String version = getAppVersionCode(aty);
        Log.d("belrenor", "version:" + version);
        software.setVersion(version);
        softwareList.add(software);
        obj.setSoftware(softwareList);
        // castbox.update (a system property) points the check at another server, e.g. a stand-in.
        CloudUpdateVersionServer.getInstance().setServerAddress(System.getProperty("castbox.update", "http://updates.example:9090/"));
        CloudUpdateVersionServer.getInstance().requestUpdateImage(new CloudInterface() {
            @Override
            public void cloudCallback(CloudResponseStatus status, Object obj) {
                Log.d("belrenor", "请求更新image obj:" + obj + " status:" + status);
                // Starts as Failed, so both Failed and ErrorNetwork reach the caller as Failed,
                // and the caller never receives the response object.
                CloudResponseStatus retStatus = CloudResponseStatus.Failed;
                if (status.equals(CloudResponseStatus.Succ)) {
                    ResponseUpdateImageEntity entity = (ResponseUpdateImageEntity) obj;
                    // Only the first software entry is examined, matching the single entry sent
                    // above.
                    if (entity.getSoftware().get(0).getUpdate_type() != null
                            && entity.getSoftware().get(0).getUpdate_type().equals("NEED_UPDATE")) {
                        mNewVersion = entity.getSoftware().get(0).getNew_version();
                        String APP_VERSION = mNewVersion.getNumber();
                        File file = mActivity.getExternalFilesDir("");
                        String APP_DIR_PATH = file.getPath();
                        // Each version gets its own file, e.g. number "2.1" gives
                        // ".../CastController-2.1.apk", so a partial file of another version is
                        // never resumed as this one.
                        APP_PATH = APP_DIR_PATH + "/CastController-" + APP_VERSION + ".apk";
                        Log.d("belrenor", "APP_PATH:" + APP_PATH + " mAbsDialog:" + mAbsDialog);
                        // The dialog and its view are built only once; later answers just show the
                        // same dialog again.
                        if (null == mAbsDialog) {
                            mAbsDialog = new AbsDialog(mActivity, R.style.customDialog);
                            mAbsDialog.setContentView(getFindNewVersionView(APP_VERSION));
                        }
                        mAbsDialog.show();
                        retStatus = CloudResponseStatus.Succ;
                        // Global flag recording that an update was found.
                        Common.s_bUpdateStatus = true;
                        LogUtils.d("ll1 coming emit");
                        sigNewVersionComing.emit();
                    } else {
                        retStatus = CloudResponseStatus.NoUpdate;
                    }
                }
                // The caller's callback runs last, after the dialog is shown and the signal
                // emitted.
                if (CloudInterface != null)
                    CloudInterface.cloudCallback(retStatus, null);
                return;
            }
        }, obj);
    }
}

/*
 * Talks to the update server: requestUpdateImage sends a JSON request and maps the reply to a
 * CloudResponseStatus, and downloadFile fetches the package file, resuming after a partial file.
 * The instance is a lazily built singleton, so its server address and listener list are shared by
 * every caller. While a download runs, further downloadFile calls only add their listener to
 * mINotifyProgressList, so one DownloadAsyncTask feeds all callers. The list is emptied when the
 * task reports 100 or fails, and an empty list lets the next call start a new task.
 */
package belrenor.http;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belrenor.common.LogUtils;
import belrenor.http.entity.RequestUpdateImageEntity;
import belrenor.http.entity.ResponseUpdateImageEntity;

public class CloudUpdateVersionServer {
	/**
	 * Listeners of the download in flight; a non-empty list means a task is already running.
	 */
	private List<INotifyProgress> mINotifyProgressList;
	private static CloudUpdateVersionServer sInstance;
	public interface CloudInterface {
		public void cloudCallback(CloudResponseStatus status, Object obj);
	}
	public enum CloudResponseStatus {
		Succ,
		Failed,
		ErrorNetwork,
		NoUpdate,
	}

	private String mServerAddress = "http://192.168.0.240:9090";
	private String mUpdateUrl = mServerAddress + "/update";

	public void setServerAddress(String ServerAddress){
		mServerAddress =ServerAddress;
		// Exactly one slash goes before "update": "host:9090/" gives "host:9090/update", and
		// "host:9090" gives the same.
		mUpdateUrl =mServerAddress+(mServerAddress.endsWith("/") ? "update" : "/update");
	}
	/**
	 * synchronized so that two threads calling this at the same time cannot build two instances.
	 */
	public static synchronized CloudUpdateVersionServer getInstance() {
		if (sInstance == null) {
			sInstance = new CloudUpdateVersionServer();
		}
		return sInstance;
	}	

	public void requestUpdateImage(final CloudInterface cloudInterface, RequestUpdateImageEntity payload) {
		DataManagerInterface dataMangerInterface = new DataManagerInterface() {
			@Override
			public void getDataOnResult(String responseBody) {
				// A null body means the request itself failed (ErrorNetwork); otherwise errcode 0
				// maps to Succ and any other code to Failed, and both pass the parsed response on.
				if (cloudInterface != null && responseBody != null) {
					ResponseUpdateImageEntity resp = DataUtils.getObject(ResponseUpdateImageEntity.class, responseBody);
					if (resp.getErrcode() == 0) {
						cloudInterface.cloudCallback(CloudResponseStatus.Succ, resp);
					}
					else {
						cloudInterface.cloudCallback(CloudResponseStatus.Failed, resp);
					}
				}
				else if (cloudInterface != null){
					cloudInterface.cloudCallback(CloudResponseStatus.ErrorNetwork, null);
				}
			}
		};
		NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask(dataMangerInterface);
		networkAsyncTask.setUrl(mUpdateUrl)
						.setRequestType(0)
						.setRequestBody(DataUtils.beanToJson(payload)).execute();
	}
	
	/**
	 * Without a CloudInterface, a failed download only empties the listener list, and no caller is
	 * told.
	 */
	public void downloadFile(INotifyProgress INotifyProgress, String DownloadPath, String urlPath, int true_size){
		downloadFile(null,INotifyProgress,DownloadPath,urlPath,true_size);
	}
	public void downloadFile(final CloudUpdateVersionServer.CloudInterface cloudInterface, final INotifyProgress INotifyProgress, String DownloadPath, String urlPath, final int fileSize) {
		File fl = new File(DownloadPath);
		final long fileLen;
		// fileLen is the number of bytes kept for resuming, and it feeds the progress scaling
		// below. Example: a 400-byte file for a 1000-byte download gives 400, while a 1200-byte
		// file gives 0.
		fileLen = fl.length() > fileSize ? 0 : fl.length(); // an oversized file is deleted below
		if (fl.length() > fileSize) {
			fl.delete();
		} else if (fileLen == fileSize && INotifyProgress != null) {
			INotifyProgress.notifyProgress(100, 0);
			return;
		}
		if(mINotifyProgressList == null) mINotifyProgressList = new ArrayList<INotifyProgress>();
		LogUtils.d("dbg mINotifyProgressList:"+mINotifyProgressList.size());
		// Only the first caller starts a task; later callers join the list and get the same
		// progress.
		if(mINotifyProgressList.isEmpty()){
			mINotifyProgressList.add(INotifyProgress);
	        DownloadAsyncTask networkAsyncTask = new DownloadAsyncTask(new DataManagerInterface() {			
	            @Override
	            public void getDataOnResult(String responseBody) {
	                // Only failure is handled here, because success is signalled through progress
	                // 100 instead.
	                if(responseBody == null){
	                	mINotifyProgressList.clear();
	                    if(cloudInterface != null){
	                        cloudInterface.cloudCallback(CloudResponseStatus.ErrorNetwork, null);
	                    }
	                }
	            }
	        });
			INotifyProgress parentNotifyUIProgress = new INotifyProgress() {
				@Override
				public void notifyProgress(int progress, int speed) {
					if(progress == 100){
						for(INotifyProgress pro : mINotifyProgressList){
							if(pro != null)
								pro.notifyProgress(100, 0);
						}
						mINotifyProgressList.clear();
					}else{
						// scale the partial download's progress to the whole file
						for(INotifyProgress pro : mINotifyProgressList){
							// The task reports percent of the remaining bytes, so it is shifted to
							// whole-file percent. Example: fileLen 400, fileSize 1000, progress 50
							// gives (400 + 0.5 × 600) / 1000 × 100 = 70.
							int actpro = (int) ((fileLen + (float) (progress / 100f * (fileSize - fileLen))) / fileSize * 100);
							if(pro != null)
								pro.notifyProgress(actpro, speed);
						}
					}
				}
			};
	        // THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks instead of
	        // queueing it on the default serial executor.
	        networkAsyncTask.setUrl(urlPath).setDownloadPath(DownloadPath).setINotifyProgress(parentNotifyUIProgress).setFileSize(fileSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			mINotifyProgressList.add(INotifyProgress);
		}
    }
	
}

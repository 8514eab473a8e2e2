/*
 * Runs one HTTP request per task instance off the UI thread. The request is configured through the
 * chained setters before execute() is called, not through execute() parameters. doInBackground
 * either buffers the whole response in memory or streams it to a file while publishing percentage
 * progress. onPostExecute passes the buffered response, decoded as UTF-8, to the
 * DataManagerInterface callback, or null on failure; file downloads get no callback. A static list
 * holds in-flight tasks so clearNetworkAsyncTaskList can disconnect and cancel them together.
 */
package belrenor.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

	public static final int TYPE_POST = 0;
	public static final int TYPE_GET = 1;

	/**
	 * Shared by every instance. A task joins after any request body is sent and before the
	 * response is read, and leaves in onPostExecute. A cancelled task never reaches onPostExecute,
	 * so it leaves only when clearNetworkAsyncTaskList empties the list.
	 */
	private static List<AsyncTask> mListNetworkAsyncTask = new ArrayList<AsyncTask>();

	private final boolean DEBUG = true;
	public String mUrl = "http://classcloud/cloud_api";
	private DataManagerInterface mDataMangerInterface;
	private String mRequestType;
	private String mRequestBody;
	private String mRequestProperty = "application/x-www-form-urlencoded";
	private String mDownloadPath;
	private INotifyProgress mINotifyProgress;
	public int mTimeOut = 30000;

	/**
	 * Kept as a field so clearNetworkAsyncTaskList can disconnect it; reset at the start of each
	 * doInBackground.
	 */
	HttpURLConnection conn = null;

	public static List<AsyncTask> getNetworkTaskList() {
		return mListNetworkAsyncTask;
	}

	public NetworkAsyncTask(DataManagerInterface iDataMangerInterface) {
		this.mDataMangerInterface = iDataMangerInterface;
	}

	public NetworkAsyncTask setRequestBody(String requestBody) {
		this.mRequestBody = requestBody;
		return this;
	}

	public NetworkAsyncTask setUrl(String url) {
		this.mUrl = url;
		return this;
	}

	public NetworkAsyncTask setRequestType(int type) {
		if (type == TYPE_GET) {
			this.mRequestType = "GET"; // get 请求
		} else {
			this.mRequestType = "POST"; // post 请求
		}
		return this;
	}

	public NetworkAsyncTask setRequestProperty(String requestProperty) {
		this.mRequestProperty = requestProperty;
		return this;
	}

	public NetworkAsyncTask setDownloadPath(String path) {
		this.mDownloadPath = path;
		return this;
	}

	public NetworkAsyncTask setINotifyProgress(INotifyProgress iNotifyProgress) {
		this.mINotifyProgress = iNotifyProgress;
		return this;
	}
	
	public NetworkAsyncTask setTimeOut(int timeout) {
		this.mTimeOut = timeout;
		return this;
	}

	/**
	 * Runs on the UI thread with the pair given to publishProgress: values[0] is the percentage
	 * and values[1] the speed, which doInBackground always sends as 0.
	 */
	@Override
	public void onProgressUpdate(Integer... values) {
		if (mINotifyProgress != null) {
			int currentProgress = values[0];
			int speed = values[1];
			mINotifyProgress.notifyProgress(currentProgress, speed);
		}
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {

		Map<String, Object> data = new HashMap<String, Object>();
		byte[] responseBody = null;

		conn = null;

		try {
			URL url = new URL(mUrl);

			conn = (HttpURLConnection) url.openConnection();// 打开连接
			conn.setRequestMethod(mRequestType);
			conn.setConnectTimeout(mTimeOut);
			conn.setReadTimeout(mTimeOut);
			conn.setRequestProperty("Content-Type", mRequestProperty);
			if (mRequestType == "POST") {
				conn.setDoOutput(true);
			}

			Log.d("cloud", "doInBackground: conn " + conn);

			if (mRequestBody != null) {
				OutputStream os = conn.getOutputStream();
				os.write(mRequestBody.getBytes());
				os.flush();
				os.close();
				Log.d("cloud", "RequestBody:" + mRequestBody);
			}

			// Registered only after the body is written, so a failure while connecting or sending
			// leaves the task off the list.
			mListNetworkAsyncTask.add(this);
			
			InputStream is = conn.getInputStream();

			// Without a download path the whole response is kept in memory for onPostExecute; with
			// one, responseBody stays null and the bytes go to the file.
			if (mDownloadPath == null) {

				responseBody = getBytesByInputStream(is);

			} else {
				byte[] buffer = new byte[1024];
				int len;
				long total = 0;
				int currentProgress = 0;
				int temp = 0;
				RandomAccessFile file = new RandomAccessFile(mDownloadPath, "rw");

				Log.d("cloud", "contentLength:" + conn.getContentLength());

				while ((len = is.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					total += len;
					// Truncated percentage of getContentLength received so far, e.g. 1024 of 2048
					// bytes gives 50. Only a rise above the last published value calls
					// publishProgress, so each percentage is sent at most once.
					currentProgress = (int) (((float) total / conn.getContentLength()) * 100);
					if (currentProgress > temp) {
						publishProgress(currentProgress, 0);
						temp = currentProgress;
					}
				}
				// The final 100 is sent even if rounding never reached it, unless it was just published.
				if (temp != 100) {
					publishProgress(100, 0);
				}
				file.close();
			}

		} catch (MalformedURLException e) {
			// Failures are only printed; responseBody stays null, which onPostExecute reports to
			// the callback as a null result.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		data.put("responseBody", responseBody);

		return data;
	}

	@Override
	protected void onPostExecute(Map<String, Object> data) {
		super.onPostExecute(data);

		mListNetworkAsyncTask.remove(this);

		if (mDownloadPath == null) {
			byte[] responseBody = (byte[]) data.get("responseBody");
			if (responseBody == null) {
				if (DEBUG)
					Log.d("cloud", "net getDataOnResult null");
				if (mDataMangerInterface != null) {
					// Exceptions thrown by the callback are caught and printed so they do not
					// escape onPostExecute on the UI thread.
					try {
						mDataMangerInterface.getDataOnResult(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (DEBUG)
					Log.d("cloud", "net getDataOnResult:" + getStringByBytes(responseBody));
				if (mDataMangerInterface != null) {
					try {
						mDataMangerInterface.getDataOnResult(getStringByBytes(responseBody));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private String getStringByBytes(byte[] responseBody) {
		String result = "";
		try {
			result = new String(responseBody, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the stream through an 8 KB buffer until read returns no more bytes, returns null if a
	 * read fails, and closes the input stream in every case.
	 */
	private byte[] getBytesByInputStream(InputStream is) {
		byte[] bytes = null;

		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);
		byte[] buffer = new byte[1024 * 8];
		int length = 0;

		try {
			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			bytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	@Override
	public void onCancelled() {
	}

	/**
	 * Disconnects each task's connection, cancels the task with interruption, then empties the
	 * list.
	 */
	public static void clearNetworkAsyncTaskList() {
		for (AsyncTask task : mListNetworkAsyncTask) {
			if (NetworkAsyncTask.class.isInstance(task)) {
				((NetworkAsyncTask) task).conn.disconnect();
			}
			task.cancel(true);
		}
		mListNetworkAsyncTask.clear();
	}

}

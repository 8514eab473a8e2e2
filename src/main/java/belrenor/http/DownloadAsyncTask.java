/*
 * Downloads a URL into a local file, resuming after whatever bytes the file already holds.
 * doInBackground asks for the missing byte range, then appends the body, or rewrites the file when
 * the server answers 200 with the whole content. It publishes percent and bytes-per-second pairs,
 * which onProgressUpdate forwards to the INotifyProgress listener. onPostExecute then reports to
 * the DataManagerInterface: a non-null body for success, null if any exception occurred. The
 * chained setters must all be called before execution, because doInBackground reads the fields and
 * ignores its params.
 */
package belrenor.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadAsyncTask  extends AsyncTask<String, Integer, Map<String, Object>> {

    /**
     * Default target, replaced by setUrl.
     */
    public String mUrl = "http://update-server.example/cloud_api";



    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    public int mTimeOut = 30000;
    private final boolean DEBUG = true;

    private INotifyProgress mINotifyProgress;
    private String mRequestType =  "GET";
    private String mRequestProperty = "application/x-www-form-urlencoded";
    private DataManagerInterface mDataMangerInterface;
    private String mDownloadPath;
    /**
     * Expected total size in bytes; the requested range ends at mFileSize - 1.
     */
    private int mFileSize;
    /**
     * Kept in a field so that the finally block can disconnect it whatever path the download took.
     */
    HttpURLConnection conn = null;
    public DownloadAsyncTask(DataManagerInterface dataMangerInterface) {
        mDataMangerInterface = dataMangerInterface;
    }
    public DownloadAsyncTask setINotifyProgress(INotifyProgress INotifyProgress) {
        mINotifyProgress = INotifyProgress;
        return this;
    }
    public DownloadAsyncTask setUrl(String url) {
        mUrl = url;
        return this;
    }
    public DownloadAsyncTask setDownloadPath(String path)
    {
        mDownloadPath = path;
        return this;
    }

    public DownloadAsyncTask setFileSize(int size)
    {
        mFileSize = size;
        return this;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (mINotifyProgress != null) {
            int progress = values[0];
            int speed = values[1];
            Log.d("cloud","onProgressUpdate: progress "+progress);
            mINotifyProgress.notifyProgress(progress,speed);
        }
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        Map<String, Object> result = new HashMap<String, Object>();
        conn = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(mDownloadPath, "rw");
            // Mode "rw" creates the file if it is missing, so a fresh download starts from 0.
            int currentFileSize = (int) raf.length();//当前文件大小
            raf.seek(currentFileSize);
            // Example: 400 bytes already on disk and mFileSize 1000 send "bytes=400-999".
            long endSize = mFileSize - 1;

            URL url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(mRequestType);
            conn.setConnectTimeout(mTimeOut);
            conn.setReadTimeout(mTimeOut);
            Log.d("cloud", "doInBackground: conn " + conn);
            // resume the download from the end of the existing file
            conn.setRequestProperty("Range", "bytes=" + currentFileSize + "-" + endSize);
            conn.setRequestProperty("Content-Type", mRequestProperty);
            // HttpURLConnection throws from getInputStream for error statuses, which ends in the
            // catch block and a null result.
            InputStream is = conn.getInputStream();
            int code = conn.getResponseCode();
            // A 206 reply keeps writing at currentFileSize; a 200 reply means the server ignored
            // Range and sent the whole file.
            if (code == HttpURLConnection.HTTP_OK) {
                // full content returned, so write from the start of the file
                raf.setLength(0);
                raf.seek(0);
            }
            if(DEBUG)
                Log.d("cloud", "doInBackground: conn, code:" + code+" currentFileSize:" + currentFileSize+" endPos:" + endSize);
            byte[] buffer = new byte[1024];
            int ch = 0;
            long sum = 0;
            int progress = 0;
            int preProgress = 0;
            Log.d("cloud", "contentLength:" + conn.getContentLength());


            long start = System.currentTimeMillis();
            long end = start;
            while ((ch = is.read(buffer)) != -1) {
                raf.write(buffer, 0, ch);
                sum +=ch;
                // Percent is relative to this response's length, which is only the remaining part
                // for a 206 reply. Example: 300 of 600 bytes gives 50, which
                // CloudUpdateVersionServer rescales to the whole file.
                progress = (int) ((float)sum / (float)conn.getContentLength() * 100);
                // Progress is published only when the whole percent rises, so there are at most
                // about a hundred updates per download.
                if(progress > preProgress) {
                    preProgress = progress;
                    end = System.currentTimeMillis();
                    float t = (float) (end - start) / 1000;
                    // Average bytes per second since the request began, e.g. 300000 bytes after 2
                    // s gives 150000.
                    int speed = (int) ((float) sum / t);
                    publishProgress(progress,speed);
                }
            }
            // Sent once the stream ends, whatever percent was last computed, so every successful
            // download ends with a 100.
            publishProgress(100,0);
            raf.close();
            // Any non-null body marks success, and onPostExecute tells success apart from failure
            // only by null.
            String responseBody = "";
            result.put("responseBody", responseBody);
        } catch (Exception e) {
            // Any failure (opening the file, connecting, reading) ends here with a null body.
            result.put("responseBody", null);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        super.onPostExecute(result);
        Object responseBody = result.get("responseBody");


        if (responseBody == null) {
            Log.d("cloud", "net getDataOnResult null");

            if (mDataMangerInterface != null) {
                // Listener exceptions are caught and printed so that they do not escape this
                // main-thread callback.
                try {
                    mDataMangerInterface.getDataOnResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("cloud", "net getDataOnResult:" + responseBody);

            if (mDataMangerInterface != null) {
                try {
                    mDataMangerInterface.getDataOnResult((String)responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getStringByBytes(byte[] data) {
        String s = "";
        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    private byte[] getBytesByInputStream(InputStream inStream) {
        byte[] baos = null;
        BufferedInputStream bis = new BufferedInputStream(inStream);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(bao);
        byte[] buffer = new byte[8 * 1024];
        int c = 0;
        try {
            while ((c = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, c);
            }
            bos.flush();
            baos = bao.toByteArray();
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
        return baos;
    }

}

/*
 * Lists snapshot images and videos under a base folder newest first, and saves, deletes and shares
 * files there. Both listing methods filter directory entries by suffix with isImage and isVideo,
 * then order the full paths with FileComparator, which reads each file's modification time from
 * disk. The save and delete methods each start a new thread and return at once, so the caller is
 * never told when the work finishes or whether it failed. shareShotsnap turns a file in the given
 * directory into a file Uri and offers it through the system chooser, showing a toast if starting
 * the chooser throws.
 */
package belrenor.ux;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import belrenor.castbox.controller.R;

public class FileHelper {
    /**
     * Only the suffix is checked, and only the listed spellings match: "a.jpg" and "a.PNG" count
     * as images, but "a.Jpg" does not.
     */
    public static boolean isImage(String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".JPG") || name.endsWith(".JPEG") || name.endsWith(".PNG");
    }

    public static boolean isVideo(String name) {
        // Case-sensitive, so "clip.MP4" is not treated as a video.
        return name.endsWith(".mp4");
    }

    /**
     * "snapshot/" and "video/" are appended directly, so strFolderpath must end with a separator:
     * "/sdcard/app/" gives "/sdcard/app/snapshot/". A missing folder makes list() return null, and
     * that folder then adds nothing.
     */
    public static ArrayList<String> getAllImageAndVideoPathsByFolder(String strFolderpath) {
        File folderimage = new File(strFolderpath + "snapshot/");
        String[] allFileNames = folderimage.list();
        ArrayList<String> imageFilePaths = new ArrayList<>();
        if (allFileNames != null && allFileNames.length > 0) {
            // The reverse walk does not decide the final order, because the combined list is
            // sorted by modification time at the end.
            for (int i = allFileNames.length - 1; i >= 0; --i) {
                if (isImage(allFileNames[i])) {
                    imageFilePaths.add(strFolderpath + "snapshot/" + allFileNames[i]);
                }
            }
        }

        File foldervideo = new File(strFolderpath + "video/");
        String[] allFileVideoNames = foldervideo.list();
        ArrayList<String> videoFilePaths = new ArrayList<>();
        if (allFileVideoNames != null && allFileVideoNames.length >= 0) {
            for (int i = allFileVideoNames.length - 1; i >= 0; --i) {
                if (isVideo(allFileVideoNames[i])) {
                    videoFilePaths.add(strFolderpath + "video/" + allFileVideoNames[i]);
                }
            }
        }

        // Videos are appended after images, but the sort below mixes both kinds purely by time.
        imageFilePaths.addAll(videoFilePaths);
        FileComparator mFileComparator = new FileComparator();
        // Each comparison reads lastModified from disk. A path that no longer exists reads as 0,
        // so it sorts after every real file.
        Collections.sort(imageFilePaths, mFileComparator);

        return imageFilePaths;
    }


    /**
     * strFolderpath is used both as the folder and as the path prefix, so it must end with a
     * separator.
     */
    public static ArrayList<String> getAllVideoPathsByFolder(String strFolderpath) {
        File foldervideo = new File(strFolderpath);
        String[] allFileVideoNames = foldervideo.list();
        ArrayList<String> videoFilePaths = new ArrayList<String>();
        if (allFileVideoNames != null && allFileVideoNames.length >= 0) {
            for (int i = allFileVideoNames.length - 1; i >= 0; --i) {
                if (isVideo(allFileVideoNames[i])) {
                    videoFilePaths.add(strFolderpath + allFileVideoNames[i]);
                }
            }
        }

        FileComparator mFileComparator = new FileComparator();
        Collections.sort(videoFilePaths, mFileComparator);

        return videoFilePaths;
    }

    // Sorts paths by last modification time, newest first
    public static class FileComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            File file1 = new File(lhs);
            File file2 = new File(rhs);

            // The arguments are swapped to give descending order. For example, lhs modified at 100
            // and rhs at 200 gives compare(200, 100) = 1, so rhs comes first.
            return Long.compare(file2.lastModified(), file1.lastModified());
        }

    }


    // 保存截屏一线程显示，一线程生成截屏图片，存放在固定目录
    public static void saveBitmap2File(final Bitmap bmp, final String name, final String path) {
        // Any FileNotFoundException or IOException is printed and swallowed, so a failed save
        // leaves no file and raises no error to the caller.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File filep = new File(path);
                // 判断文件是否存在
                if (!filep.exists()) {
                    filep.mkdirs();
                }

                File file = new File(path, name);
                // The directory is created before this check, so it can exist even when nothing is
                // written.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    // Deletes the file on a background thread, waiting once for it to appear if it does not exist yet
    public static void deleteBitmapFile(final String name, final String path) {
        // The 5000 ms sleep happens at most once. If the file appears during that wait it is
        // deleted; otherwise the thread returns without doing anything.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File filep = new File(path);
                // 判断文件是否存在
                if (!filep.exists()) {
                    // The directory is created even though this method only deletes.
                    filep.mkdirs();

                }

                File file = new File(path, name);
                if (!file.exists()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!file.exists()) {
                        return;
                    }


                }
                file.delete();

            }
        });
        mThread.start();
    }


    /**
     * The result of delete() is ignored. A non-empty directory is not removed by File.delete.
     */
    public static void deleteFile(final String path) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
        mThread.start();
    }

    /**
     * The file's existence is not checked; only its directory is created. The chooser title comes
     * from R.string.share_to. Any exception from startActivity, such as no app handling
     * ACTION_SEND, shows the no_way_to_share toast instead.
     */
    public static void shareShotsnap(Activity mActivity, String dirPath, String name) {
        File filep = new File(dirPath);// 判断文件是否存在
        if (!filep.exists()) {
            filep.mkdirs();

        }
        File file = new File(dirPath, name);

        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        try {
            mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getResources().getText(R.string.share_to)));
        } catch (Exception e) {
            Toast.makeText(mActivity, R.string.no_way_to_share, Toast.LENGTH_SHORT).show();
        }
    }


}

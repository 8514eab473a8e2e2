/*
 * Builds the pad version of the local wallpaper album list, keeping one "system" album entry at
 * index 0 of the inherited album list. onCreate reads a list of wallpaper file names from the
 * fragment arguments and picks the first name without "Custom" as the kept background. It then
 * deletes other non-custom files in the local wallpaper folder and points the entry's thumbnail at
 * the kept file. setWallpaperIdList later refreshes the entry's count. Taps are not handled here
 * but passed to the callback from setCallBack, and are dropped while it is unset.
 */
package belrenor.ux.fragment.pad;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.common.LogUtils;
import belrenor.ux.fragment.ShowFileImageFragment;
import belrenor.ux.fragment.WallpaperLocalFragment;
import belrenor.ux.setting.PhotoAlbumLVItem;

public class WallpaperLocalFragmentForPad extends WallpaperLocalFragment {

    /**
     * Argument key under which onCreate expects an ArrayList<String> of wallpaper file names.
     */
    public final String KEY_DATA_LIST = "data_list";
    /**
     * The system album entry; onCreate and setWallpaperIdList fill in its count and first image
     * path.
     */
    private PhotoAlbumLVItem mPhotoAlbumLVItem = new PhotoAlbumLVItem("", 2, null);
    private String mHomeBackgroundMd5 = "";
    private WallpaperLocalControlFragment.CallBack mCallback;

    public void setCallBack(WallpaperLocalControlFragment.CallBack callBack) {
        this.mCallback = callBack;
    }

    /**
     * Null lists are ignored. When the entry is already in the list it is replaced at index 0,
     * which relies on this method and onCreate both inserting it there; otherwise it is inserted
     * at the front.
     */
    public void setWallpaperIdList(ArrayList<String> list) {
        if (list != null) {
            LogUtils.d("ll1 list:" + list.size());
            mPhotoAlbumLVItem.setFileCount(list.size());
            if (mListAlbum.contains(mPhotoAlbumLVItem)) {
                mListAlbum.set(0, mPhotoAlbumLVItem);
            } else {
                mListAlbum.add(0, mPhotoAlbumLVItem);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<String> list = (ArrayList<String>)getArguments().getSerializable(KEY_DATA_LIST);
            if (list != null && !list.isEmpty()) {
                for (String fileName:list) {
                    // The first name not containing "Custom" becomes the kept background; e.g.
                    // ["Custom1", "abc123"] keeps "abc123", while the count still includes both
                    // names, giving 2.
                    if (!fileName.contains("Custom")) {
                        mHomeBackgroundMd5 = fileName;
                        break;
                    }
                }
                mPhotoAlbumLVItem.setFileCount(list.size());
            }
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            String FILEPATH = storagePath + "/CastController/wallpaper/";
            File folder = new File(FILEPATH);
            if (folder.exists()) {
                String[] allFileNames = folder.list();
                if (allFileNames != null) {
                    // Each non-custom file in the folder whose name does not contain the kept name
                    // is deleted, so the folder ends up holding custom files plus the current
                    // background.
                    for (int i = 0; i < allFileNames.length; i++) {
                        if (allFileNames[i].contains("Custom")) {
                            continue;
                        }
                        if (allFileNames[i].contains(mHomeBackgroundMd5)) {
                            // Later matches overwrite earlier ones, so the last matching file in
                            // the listing becomes the thumbnail.
                            mPhotoAlbumLVItem.setFirstImagePath(FILEPATH + allFileNames[i]);
                        } else {
                            File file = new File(FILEPATH + allFileNames[i]);
                            file.delete();
                        }
                    }
                }
            }
            mPhotoAlbumLVItem.setPathName(mActivity.getResources().getString(R.string.system));
            LogUtils.d("ll1 mPhotoAlbumLVItem:" + mPhotoAlbumLVItem);
            if (mListAlbum.contains(mPhotoAlbumLVItem)) {
                mListAlbum.set(0, mPhotoAlbumLVItem);
                LogUtils.d("ll1 mListAlbum:" + mListAlbum.size());
            } else {
                mListAlbum.add(0, mPhotoAlbumLVItem);
                LogUtils.d("ll1 mListAlbum2:" + mListAlbum.size());
            }
            notifyDataSetChanged();
        }

    }

    @Override
    protected ShowFileImageFragment getShowFileImageFragment() {
        return new ShowFileImageFragmentForPad();
    }

    @Override
    protected void setImageParam(ImageView imageView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps raised while the layout is sliding are ignored.
        if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
            Log.d("sliding", " sliding   triggered  onClick");
            return;
        }
        PhotoAlbumLVItem item = mListAlbum.get(position);
        Log.v("ccc", "点击了新的本地相册:" + position);
        if (mCallback != null) {
            // Position 0 (the system entry) passes no paths, position 1 passes the inherited
            // mListFilepath, and later positions pass the images found under that album's path
            // name.
            if (position == 0) {
                mCallback.deal(position, null);
            } else if (position == 1) {
                mCallback.deal(position, mListFilepath);
            } else {
                mCallback.deal(position, getAllImagePathsByFolder(item.getPathName()));
            }
        }

    }

}

/*
 * Shows one captured snapshot with back, share and delete actions. setPath must supply a file name
 * before share or delete, because both join it to the snapshot folder under external storage. Back
 * and the sliding-back gesture pop this fragment and emit sigBack, while delete removes the file,
 * shows a toast, emits sigDelete and pops. The shared mChildTouchDown flag stops a swipe that
 * started on a button from counting as back. A static helper lists a folder's video files sorted
 * newest first.
 */
package belrenor.ux.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.nt.NetworkService;
import belrenor.ux.FileHelper;
import belrenor.ux.FractionTranslateLayout;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.form.BaseFragment;

public class ShotsnapRecordFragment extends BaseFragment
{
    private RelativeLayout mRlShare;
    private RelativeLayout mRlDelete;
    private ImageView mIvBack;

    private Handler mHandler = new Handler();
    /**
     * A file name relative to the snapshot folder, not a full path, set through setPath.
     */
    private String msPath;

    private NetworkService mRefService;

    /**
     * sigBack follows a back navigation and sigDelete follows a deletion; both fire after the pop
     * has been requested.
     */
    public SignalSlot.Signal sigBack = new SignalSlot.Signal();
    public SignalSlot.Signal sigDelete = new SignalSlot.Signal();

    public ShotsnapRecordFragment(Activity activity)
    {
    }

    @Override
    public void setupViewGroup()
    {
        mView = mFlater.inflate(R.layout.shotsnap_record, mContainer, false);

        mRlShare = (RelativeLayout) mView.findViewById(R.id.relativeLayout_share);
        mRlDelete = (RelativeLayout) mView.findViewById(R.id.relativeLayout_delete);
        mIvBack = (ImageView) mView.findViewById(R.id.imageView_back);
    }

    @Override
    public void setupUiHandlers()
    {
        mIvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                getFragmentManager().popBackStack();
                sigBack.emit();
            }
        });

        mRlDelete.setOnClickListener(new OnMultiClickListener.OnClick()
        {
            @Override
            public void onMultiClick(View v)
            {
                // The file is removed before listeners are told through sigDelete, and only then
                // is the fragment popped.
                deleteFile();
                mRefService.showToast(R.string.delete_complete);
                sigDelete.emit();
                getFragmentManager().popBackStack();
            }
        });

        mRlShare.setOnClickListener(new OnMultiClickListener.OnClick()
        {
            @Override
            public void onMultiClick(View v)
            {
                shareFile();
            }
        });

        // The listener returns false, so these buttons still receive clicks while also marking the
        // touch for the swipe check.
        mRlShare.setOnTouchListener(mOnTouchListener);
        mRlDelete.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void setupUiEvents()
    {
        if (mFractionTranslateLayout != null)
        {
            if (!mActivity.getResources().getBoolean(R.bool.isTablet))
            {
                mFractionTranslateLayout.setHorizontalListener();
            }

            mFractionTranslateLayout.setOnSlidingBackListener(new FractionTranslateLayout.OnSlidingBackListener()
            {
                @Override
                public void onSlidingBack()
                {
                    // A swipe whose touch went down on share or delete only clears the flag and
                    // stays on this screen.
                    if (mChildTouchDown)
                    {
                        mChildTouchDown = false;
                    }
                    else
                    {
                        getFragmentManager().popBackStack();
                        sigBack.emit();
                    }
                }
            });
        }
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return mView;
    }

    /**
     * Expects a name inside the snapshot folder, because share and delete build the file with new
     * File(folder, name).
     */
    public void setPath(String imagePath)
    {
        msPath = imagePath;
    }

    private void shareFile()
    {
        String storageDir = Environment.getExternalStorageDirectory().getPath();
        String FILEPATH = storageDir + "/CastController/snapshot/";
        // Example: name "a.jpg" resolves to the snapshot folder followed by "a.jpg".
        File file = new File(FILEPATH, msPath);
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");

        try
        {
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
        }
        catch (Exception e)
        {
            mRefService.showToast(R.string.no_way_to_share);
        }
    }

    private void deleteFile()
    {
        String storageDir = Environment.getExternalStorageDirectory().getPath();
        String FILEPATH = storageDir + "/CastController/snapshot/";
        File file = new File(FILEPATH, msPath);
        // Does nothing if the file is already gone.
        if (file.exists())
        {
            file.delete();
        }
    }

    private boolean mChildTouchDown;
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mChildTouchDown = true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                mChildTouchDown = false;
            }
            return false;
        }
    };

    /**
     * folderPath must end with a separator, because names are appended by plain concatenation:
     * "/x/video/" + "c.mp4". When list() returns null, as for a path that is not a directory, the
     * result is an empty list.
     */
    public static ArrayList<String> getAllVideoPathsByFolder(String folderPath)
    {
        File foldervideo = new File(folderPath);

        String[] allFileVideoNames = foldervideo.list();

        ArrayList<String> videoFilePaths = new ArrayList<String>();

        if (allFileVideoNames != null && allFileVideoNames.length >= 0)
        {
            // Names are walked in reverse listing order; since Collections.sort is stable, this
            // order survives only among files with equal modification times.
            for (int i = allFileVideoNames.length - 1; i >= 0; i--)
            {
                if (FileHelper.isVideo(allFileVideoNames[i]))
                {
                    videoFilePaths.add(folderPath + allFileVideoNames[i]);
                }
            }

        }
        Collections.sort(videoFilePaths, new FileComparator());

        return videoFilePaths;
    }

    public static class FileComparator implements Comparator<String>
    {
        public int compare(String str1, String str2)
        {
            File file1 = new File(str1);
            File file2 = new File(str2);
            long time1 = file1.lastModified();
            long time2 = file2.lastModified();
            // Descending by lastModified: times 2000 and 1000 give -1, so the newer file sorts
            // first and index 0 is the most recent.
            return (time1 > time2) ? -1 : ((time1 < time2) ? 1 : 0);
        }
    }
}

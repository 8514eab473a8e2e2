/*
 * Shows a full-screen popup that lists the files in a cache folder under external storage, sorted
 * by name in descending order, and emits the chosen file's name. Each show rescans the folder,
 * binds a fresh GalleryAdapter to the list view and sets the layout-no-limits and blur-behind
 * flags on the activity window. dismiss closes the popup and clears those flags 500 ms later
 * through mHandler. An item tap sends the file name out through sigSelectHistory and then closes
 * the popup.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import belrenor.castbox.controller.R;
import belrenor.ux.annotation.GalleryAdapter;

public class AnnotationHistoryHandler
{
	private Activity context;
	private View mView;
	private ListView mListView;
	private PopupWindow mPopWindow;
	private Handler mHandler = new Handler();
	/**
	 * Static, so all instances share it. Each constructor overwrites it with the same
	 * external-storage path, and generateBitmapsPath appends "cache/" to it.
	 */
	private static String FILEPATH;
	public belrenor.libj.SignalSlot.Signal sigSelectHistory = new belrenor.libj.SignalSlot.Signal(String.class);
	
	
	/**
	 * Each successful scan replaces this list with a new one rather than clearing it, so the
	 * adapter built right after a scan holds the list that item positions index into.
	 */
	private List<File> mFileList = new ArrayList<File>();
	public AnnotationHistoryHandler(Activity context,int nwidth,int nheight)
	{
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.annotation_history, null);
		mPopWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Colour 0 gives a fully transparent background, so only the inflated layout is visible.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopWindow.setAnimationStyle(R.style.popwin_anim_translate_right_style);	
		mPopWindow.setOutsideTouchable(true);
		mView.findViewById(R.id.anno_linearLayout_history_close).setOnClickListener(new View.OnClickListener() {
			//dismiss
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});
		
		mListView = (ListView)mView.findViewById(R.id.listView_anno_history);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(context, position+"-"+id, 1000).show();
				// Only the bare file name is emitted, so the cache folder path is not part of the
				// signal.
				String path = mFileList.get(position).getName();
				sigSelectHistory.emit(path);
				dismiss();
			}
		});
		
        
		String path = Environment.getExternalStorageDirectory().getPath();
        FILEPATH = path + "/EDU-Class/teacher/sample/annotation/"; 
        generateBitmapsPath();
        
        // The same view is looked up again, so mListView is unchanged before the first adapter is
        // bound.
        mListView = (ListView)mView.findViewById(R.id.listView_anno_history);
        GalleryAdapter gaAdapter = new GalleryAdapter(context, mFileList, mListView);
        mListView.setAdapter(gaAdapter);
	}
	
	/**
	 * 获取当前目录下的文件列表
	 */
	private void generateBitmapsPath()
	{	
	    File dir = new File(FILEPATH+"cache/");  
	    // The folder is listed before mkdirs runs. If the folder is missing, subFile is null, the
	    // folder gets created, and mFileList keeps its previous contents, which are empty on first
	    // use.
	    final File[] subFile = dir.listFiles();
	    
	    //如果不存在，创建文件夹
	    if(!dir.exists()){
	    	dir.mkdirs();
	    }
	  
	    if (subFile != null)
	    {  
	        mFileList = new ArrayList<File>();
	        for(File file:subFile){
	        	mFileList.add(file);
	        }
	        
	        // Sorts in descending plain string order: "b.png" comes before "a.png", and "9.png"
	        // before "10.png" because '9' is greater than '1'.
	        Collections.sort(mFileList, new Comparator<File>()
			{
				@Override
				public int compare(File lhs, File rhs) {
					return rhs.getName().compareTo(lhs.getName());
				}
			});
	    }
	} 
	
	public void dismiss()
	{
		mPopWindow.dismiss();
        // The handler was built on the constructing thread, so this runnable runs on that thread's
        // looper. If show is called within these 500 ms, the pending runnable still clears the
        // flags that show has just set.
        mHandler.postDelayed(new Runnable()
        {   
            @Override
            public void run()
            {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();  
                // Clears the NO_LIMITS and BLUR_BEHIND bits set by show().
                params.flags &= ~(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                context.getWindow().setAttributes(params); 
                
            }
        }, 500);
	}
	
	public boolean isShowing()
	{
		return mPopWindow.isShowing();
	}
	
	
	@SuppressLint("NewApi") 
	public void show(View view , int x, int y)
	{
		generateBitmapsPath();
		// A new adapter is needed because generateBitmapsPath may have replaced mFileList with a
		// new list object.
		GalleryAdapter gaAdapter = new GalleryAdapter(context, mFileList, mListView);
        mListView.setAdapter(gaAdapter);
     
		WindowManager.LayoutParams params = context.getWindow().getAttributes();  
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        context.getWindow().setAttributes(params); 

        // If the popup is already open, only its position and size are updated, and MATCH_PARENT
        // keeps it full screen.
        if(!mPopWindow.isShowing()){
        	mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);	
        }else {
        	mPopWindow.update(x, y, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
       
	}

}

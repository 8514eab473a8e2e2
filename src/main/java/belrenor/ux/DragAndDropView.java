/*
 * Shows a set of screen regions as a drag-and-drop grid where a long press on one region lets the
 * user drag it onto another to swap the source ids assigned to them. A caller supplies regions in
 * 0..65535 normalised coordinates via setRectList, the matching ids via setSelectedId and
 * thumbnails via setThumbnailMap; these are scaled to pixels and become one image view per region,
 * plus divider lines and numbered badges. Index i of the image list, the pixel-rect list and the
 * id list all describe the same region, and the drag listener relies on that alignment. A drop
 * swaps two ids in the caller's list and emits sigSwitch, while a double tap emits its normalised
 * position through sigDoubleTap.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.common.LogUtils;
import belrenor.libj.SignalSlot;

public class DragAndDropView extends AbsoluteLayout
{
	private Context mContext = null;

	/**
	 * Touch point inside the pressed image view, recorded on every touch and used as the drag
	 * shadow's anchor.
	 */
	private int mnPointX = 0;
	private int mnPointY = 0;
	/**
	 * Image view whose long press started the current drag; it shows a blank bitmap while dragged
	 * and moves opposite the hovered view.
	 */
	private ImageView mImageSelected = null;
	/**
	 * Pixel rects built in drawImageView, same order as mImageList; the drag listener reads them
	 * for the animation endpoints.
	 */
	private ArrayList<RectF> RectFList = new ArrayList<RectF>(); // 保存区域坐标信息
	private ArrayList<MyDragImageView> mImageList = new ArrayList<MyDragImageView>();  // 保存Imageview array
	private HashMap<String, Bitmap> mThumbnailMap = null;  // 保存缩略图的Map
	private Bitmap mBmp = null;
	private Bitmap mNoSrcBmp = null;
	/**
	 * Thumbnail last drawn into the drag shadow; put back on the dragged view when it is dropped.
	 */
	private Bitmap mImageSelectedBitmap = null;
	/**
	 * The caller's list, held by reference and reordered in place on each drop, so the caller sees
	 * the swap directly.
	 */
	private ArrayList<Integer> SelectIds = null;      // 交换区域对应的source ids
	/**
	 * Regions in 0..65535 units on each axis; resetRectList, initDrag and exitDrag all need it set
	 * first.
	 */
	private ArrayList<Rect> mSwitchRectList = null;   // 交换区域集合
	/**
	 * Pixel margin: edges closer than this to the view border get no divider, and regions no wider
	 * than this get no badge.
	 */
	private static final int OVERAGE = 10;            // 交换区域边界线
	private int mnSwitchFrom = 0;                     // 从此处交换
	private int mnSwitchTo = 0;                       // 交换到此处
	private boolean isShowImage = false;              // 不显示缩略图
	/**
	 * Time of the last drop; ACTION_DRAG_ENDED compares against it to decide whether to reset the
	 * display.
	 */
	public long mlDrapTime = 0;                         // 拖动完成的时间点
	
	private GestureDetector mGestureDetector = null;
	
	public SignalSlot.Signal sigSwitch = new SignalSlot.Signal();     // 通知外部切换
	public SignalSlot.Signal sigDoubleTap = new SignalSlot.Signal(int.class,int.class);
	
	public DragAndDropView(Context context) {
		super(context);
		init(context);
	}

	public DragAndDropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragAndDropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public DragAndDropView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context){
		mContext = context;
		// 初始化bitmap为透明
		mBmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
		mNoSrcBmp = BitmapFactory.decodeResource(getResources(), R.drawable.nosignal);
	}
	/**
	 * 计算坐标位于哪个区域
	 * @param event
	 * @return
	 */
	public int calcIndexForEvent(MotionEvent event) {
		Log.v("ccc", "计算坐标位于哪个区域:" + mImageList + " SelectIds:" + SelectIds);
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		int nIndex = -1;
		if(SelectIds.size() != 1) {
			for(int i = 0; i < mImageList.size(); i++) {
				if(isTouchPointInView(mImageList.get(i), x, y)) {
					nIndex = i;
					break;
				}
			}
		} else {
			if(isTouchPointInView(this, x, y)) {
				nIndex = 0;
			}
		}
		return nIndex;
	}
	
	/**
	 * Bounds are inclusive and use the measured size, so a point on the right or bottom edge also
	 * counts as inside.
	 */
	private boolean isTouchPointInView(View view, int x, int y) {
		boolean inside = false;
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			int right = left + view.getMeasuredWidth();
			int bottom = top + view.getMeasuredHeight();
			if (y >= top && y <= bottom && x >= left && x <= right) {
				inside = true;
			}
		}
		return inside;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 设置视图中运动区域的范围
	 * @param SwitchRectList
	 */
	public void setRectList(ArrayList<Rect> SwitchRectList) {
		Log.v("ccc", "setRectList:"+SwitchRectList);
		if(SwitchRectList != null) {
			mSwitchRectList = SwitchRectList;
			removeAllViews();
			mImageList.clear();
			if(SwitchRectList.size() > 1) {
				drawImageView(SwitchRectList);
				drawSplitLine(SwitchRectList, Color.GREEN);
				drawSignTextView(SwitchRectList);
			}
			setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Rebuilds the children from the stored regions at the current size, for example after a
	 * layout change.
	 */
	public void resetRectList() {
		Log.v("ccc", "resetRectList:" + mSwitchRectList + ", w:" + getWidth() + " h:" + getHeight());
		removeAllViews();
		mImageList.clear();
		if(mSwitchRectList.size() > 1) {
			drawImageView(mSwitchRectList);
			drawSplitLine(mSwitchRectList, Color.GREEN);
			drawSignTextView(mSwitchRectList);
		}
	}
	/**
	 * 获取mImageList
	 * @return
	 */
	public ArrayList<MyDragImageView> getImageList() {
		return mImageList;
	}
	
	/**
	 * Each badge is a side-by-side square in the region's top-right corner, numbered from 1 in
	 * list order. Its top is pushed down 1px, plus 1dp more when the region does not touch the top
	 * edge, so the badge clears the divider line there.
	 */
	private void drawSignTextView(ArrayList<Rect> SwitchRectList) {
		int nCount = SwitchRectList.size();
		int nWidth = getWidth();
		int nHeight = getHeight();
		// side 为上标的边长
		int side = (int)getContext().getResources().getDimension(R.dimen.switch_mapping_superscript_side);
		for(int i = 0; i < nCount; i++) {
			Rect rect = SwitchRectList.get(i);
			RectF rf = new RectF((float)rect.left * nWidth / 65535.0f,
									(float)rect.top * nHeight / 65535.0f,
									(float)rect.right * nWidth / 65535.0f,
									(float)rect.bottom * nHeight / 65535.0f);
			if(rf.width() > OVERAGE) {
				TextView tvSign = new TextView(getContext());
				tvSign.setBackgroundColor(getContext().getResources().getColor(R.color.mapping_switch_superscript_bg_color));
				tvSign.setTextColor(getContext().getResources().getColor(R.color.mapping_switch_superscript_text_color));
				// 设置上标中的数字
				tvSign.setGravity(Gravity.CENTER);
				tvSign.setText("" + (i + 1));
				int nOffset = 1;
				if(rf.top > OVERAGE) {
					nOffset += Common.dip2px(getContext(), 1);
				}
				AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams(side, side, (int)rf.right - side - 1, (int)rf.top + nOffset);
				addView(tvSign, viewParam);
			}
		}
	}
	
	/**
	 * Draws a 1dp line on each region edge that lies inside the view, skipping edges within
	 * OVERAGE of the border. Example: width 1000, region left 0 and right 500 gives no left line
	 * and a vertical line at x=500 the height of the region. A shared edge is drawn twice, once
	 * for each region.
	 */
	private void drawSplitLine(ArrayList<Rect> SwitchRectList, int nColor) {
		int nCount = SwitchRectList.size();
		int nWidth = getWidth();
		int nHeight = getHeight();
		int lineWidth = Common.dip2px(getContext(), 1);
		for(int i = 0; i < nCount; i++) {
			Rect rect = SwitchRectList.get(i);
			RectF rf = new RectF((float)rect.left * nWidth / 65535.0f,
									(float)rect.top * nHeight / 65535.0f,
									(float)rect.right * nWidth / 65535.0f,
									(float)rect.bottom * nHeight / 65535.0f);
			if(rf.left > OVERAGE && rf.left < (nWidth -OVERAGE)) {
				// left - Y
				TextView tvLine = new TextView(getContext());
				tvLine.setBackgroundColor(nColor);
				AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams(lineWidth, (int)rf.height(), (int)rf.left, (int)rf.top);
				addView(tvLine, viewParam);
			}
			if(rf.right < (nWidth - OVERAGE) && rf.right > OVERAGE) {
				// right - Y
				TextView tvLine = new TextView(getContext());
				tvLine.setBackgroundColor(nColor);
				AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams(lineWidth, (int)rf.height(), (int)rf.right, (int)rf.top);
				addView(tvLine, viewParam);
			}
			if(rf.top > OVERAGE && rf.top < (nHeight - OVERAGE)) {
				// top - X
				TextView tvLine = new TextView(getContext());
				tvLine.setBackgroundColor(nColor);
				AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams((int)rf.width(), lineWidth, (int)rf.left, (int)rf.top);
				addView(tvLine, viewParam);
			}
			if(rf.bottom > OVERAGE && rf.bottom < (nHeight - OVERAGE)) {
				// bottom - X
				TextView tvLine = new TextView(getContext());
				tvLine.setBackgroundColor(nColor);
				AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams((int)rf.width(), lineWidth, (int)rf.left, (int)rf.bottom);
				addView(tvLine, viewParam);
			}
		}
	}
	
	/**
	 * Each normalised value is scaled by size/65535; e.g. left 32767 on a 1080px-wide view gives
	 * about 540px. Each image view and its pixel rect are appended in the same order, which keeps
	 * the index alignment the drag logic needs.
	 */
	private void drawImageView(ArrayList<Rect> SwitchRectList) {
		int nCount = SwitchRectList.size();
		int nWidth = getWidth();
		int nHeight = getHeight();
		synchronized (RectFList) {
			RectFList.clear();
			for(int i = 0; i < nCount; i++) {
				Rect rect = SwitchRectList.get(i);
				RectF rf = new RectF((float)rect.left * nWidth / 65535.0f,
										(float)rect.top * nHeight / 65535.0f,
										(float)rect.right * nWidth / 65535.0f,
										(float)rect.bottom * nHeight / 65535.0f);
				RectFList.add(rf);
				// create view
				MyDragImageView image = new MyDragImageView(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setId(getViewIndexId(i));
				AbsoluteLayout.LayoutParams viewParam = new AbsoluteLayout.LayoutParams((int)rf.width(), (int)rf.height(), (int)rf.left, (int)rf.top);
				setListener(image);
				addView(image, viewParam);
				mImageList.add(image);
			}
			Log.v("ccc","更新mImageList:" + mImageList.size());
		}
	}

	/**
	 * Only the first four regions get resource ids; any later index gets 0.
	 */
	private int getViewIndexId(int index) {
		int id = 0;
		switch (index) {
		case 0: id = R.id.dragImageView1;
			break;
		case 1: id = R.id.dragImageView2;
			break;
		case 2: id = R.id.dragImageView3;
			break;
		case 3: id = R.id.dragImageView4;
			break;
		default:
			break;
		}
		return id;
	}

	/**
	 * The long press shows every thumbnail, finds the index of the pressed view as the swap
	 * source, blanks that view, then starts a platform drag with the custom shadow. The touch
	 * listener returns false so the long-press detection still receives the events.
	 */
	private void setListener(final MyDragImageView image) {
		image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mImageSelected = (ImageView) v;
				isShowImage = true;
				setImageViewImage(isShowImage);  // 设置image显示缩略图
				setBackgroundColor(Color.BLACK);      // 设置背景为黑色
				// 找到拖动起始id
				int size = mImageList.size();
				for(int i = 0; i < size; i++) {
					if(v == mImageList.get(i)) {
						mnSwitchFrom = i;
						break;
					}
				}
				// 设置拖动起始imageview的背景为空白
				mImageSelected.setImageBitmap(mBmp);
				View.DragShadowBuilder myShadow = new MyDragShadowBuilder(v);
				try {
					v.startDrag(null,  // 拖动数据
							myShadow,  // 拖动阴影
							null,         // 本地状态
							0);           // 选项
				} catch (Exception e) {
					LogUtils.d("Exception:" + e);
				}
				return true;
			}
			
		});
		// 获取触摸到的点坐标
		image.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mnPointX = (int)event.getX();
				mnPointY = (int)event.getY();
				return false;
			}
		});
		image.setOnDragListener(new myDragEventListener());
	}
	
	/**
	 * 设置对应的拖动区域
	 * @param SwitchIdList
	 */
	public void setSelectedId(ArrayList<Integer> SwitchIdList) {
		SelectIds = SwitchIdList;
	}
	
	public void setThumbnailMap(HashMap<String, Bitmap> bitmapMap) {
		mThumbnailMap = bitmapMap;
	}
	
	/**
	 * Refreshes thumbnails only while a drag shows them; otherwise the views keep their blank
	 * bitmap.
	 */
	public void updateThumbnail() {
		if(isShowImage) {
			setImageViewImage(isShowImage);
		}
	}
	
	/**
	 * 设置图片是否显示缩略图
	 * @param bShow
	 */
	public void setImageViewImage(boolean bShow) {
		// SelectIds must hold at least one id per image view. Thumbnails are keyed "belrenor" plus
		// the id. A missing thumbnail falls back to the no-signal image; hiding shows the
		// transparent bitmap.
		int size = mImageList.size();
		String tag = "";
		if(bShow) {
			// show bimmap
			for(int i = 0; i < size; i++) {
				tag = "belrenor" + String.valueOf(SelectIds.get(i));
				mImageList.get(i).setImageBitmap(mThumbnailMap.get(tag) == null ? mNoSrcBmp : mThumbnailMap.get(tag));
			}
		} else {
			for(int i = 0; i < size; i++) {
				mImageList.get(i).setImageBitmap(mBmp);
			}
		}
	}	
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		setBackgroundColor(Color.TRANSPARENT);
		setImageViewImage(false);
	}
	
	/**
	 * 设置动画
	 * @param vf 动画执行view
	 * @param rf layout区域
	 * @param rt float区域
	 */
	public void startTranslateAnimation(View vf, RectF rf, RectF rt, boolean bIn) {
		if(vf != null) {
			int nFloatWidth = (int)rt.width();
			int nFloatHeight = (int)rt.height();
			final int nFloatXY[] = {(int)rt.left, (int)rt.top};
			
			int nLayoutWidth = (int)rf.width();
			int nLayoutHeight = (int)rf.height();
			int nLayoutXY[] = {(int)rf.left, (int)rf.top};
			
			AnimationSet aSet = new AnimationSet(true);
			// 1 拉伸
			ScaleAnimation sa;
			TranslateAnimation ts;
			if(bIn) {
				sa = new ScaleAnimation(1.0f, (1.0f * nFloatWidth / nLayoutWidth), 1.0f,
					(1.0f * nFloatHeight / nLayoutHeight), Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f); // 以中心为轴
				// 2 平移
				ts = new TranslateAnimation(0, nFloatXY[0] + nFloatWidth / 2 - (nLayoutXY[0] + nLayoutWidth / 2),
						0, nFloatXY[1] - nLayoutXY[1] + nFloatHeight / 2 - nLayoutHeight / 2);
				
			} else {
				sa = new ScaleAnimation((1.0f * nFloatWidth / nLayoutWidth), 1.0f,
						(1.0f * nFloatHeight / nLayoutHeight), 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f); // 以中心为轴
				// 2 平移
				ts = new TranslateAnimation(nFloatXY[0] + nFloatWidth / 2 - (nLayoutXY[0] + nLayoutWidth / 2), 0,
						nFloatXY[1] - nLayoutXY[1] + nFloatHeight / 2 - nLayoutHeight / 2, 0);
			}
			aSet.addAnimation(sa);
			aSet.addAnimation(ts);
			// 300ms; fill-after keeps the view at the end state until the next animation replaces
			// it.
			aSet.setDuration(300);
			aSet.setFillAfter(true);
			aSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {

				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
			
			vf.startAnimation(aSet);
		}
	}
	
	/**
	 * Adds a fresh set of divider views in the background colour over the regions; exitDrag adds
	 * them again in green.
	 */
	public void initDrag() {
		drawSplitLine(mSwitchRectList, getResources().getColor(R.color.controller_home_bg_color));
	}
	
	public void exitDrag() {
		drawSplitLine(mSwitchRectList, Color.GREEN);
	}
	
	/**
	 * Highlights the image view under the event and clears the highlight on all others; a point
	 * outside every region clears them all.
	 */
	public void dealDrag(MotionEvent event) {
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		if(mImageList == null || mImageList.isEmpty()) {
			return;
		}
		int index = calcIndexForEvent(event);
		if (index != -1) {
			for(int i = 0; i < mImageList.size(); i++) {
				MyDragImageView iv = mImageList.get(i);
				if (index == i) {
					if(!iv.isHighLight()){
						iv.setHighLight(true);
					}
				} else {
					if(iv.isHighLight()){
						iv.setHighLight(false);
					}
				}
			}
			mImageList.get(index).setHighLight(true);
		} else {
			for(int i = 0; i < mImageList.size(); i++) {
				MyDragImageView iv = mImageList.get(i);
				if(iv.isHighLight()) {
					iv.setHighLight(false);
				}
			}
		}
	}
	
	
	/**
	 * 拖动阴影类
	 *
	 */
	class MyDragShadowBuilder extends View.DragShadowBuilder {
		private Paint mPaint = null;
		private int width = 0;
		private int height = 0;
		private Bitmap bg = null;
		private Canvas mCanvas = null;
		private String tag = null;
		public MyDragShadowBuilder(View v) {
			super(v);
			width = v.getWidth();
			height = v.getHeight();
			bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			mCanvas = new Canvas(bg);
			mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(Common.dip2px(getContext(), 2));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.GREEN);
			mCanvas.drawColor(Color.BLACK);
			int size = mImageList.size();			
			for(int i = 0; i < size; i++) {
				if(v == mImageList.get(i)) {
					tag = "belrenor" + String.valueOf(SelectIds.get(i));
					break;
				}
			}
		}

		/**
		 * 此方法用来设置阴影的大小和相对于手指接触点的位置
		 */
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			size.set(width, height);   // x:阴影宽度
			// Anchors the shadow so the finger stays where it first touched the view.
			touch.set(mnPointX, mnPointY);      // 获取到触摸点位置[横向、纵向]
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			Log.i("AAAA", "~~~~~~~ onDrawShadow");
			if(tag != null) {
				mImageSelectedBitmap = mThumbnailMap.get(tag);
				if(mImageSelectedBitmap == null) {
					mImageSelectedBitmap = mNoSrcBmp;
				}
				Rect src = new Rect(0, 0, mImageSelectedBitmap.getWidth(), mImageSelectedBitmap.getHeight());
				Rect src2 = new Rect(0, 0, mImageSelectedBitmap.getWidth(), mImageSelectedBitmap.getHeight());
				float scalex = 1.0f * width / mImageSelectedBitmap.getWidth();
				float scaley = 1.0f * height / mImageSelectedBitmap.getHeight();
				if(scalex <= scaley) {
					src2 = new Rect(0, 0, (int)(mImageSelectedBitmap.getWidth() * scalex),
										  (int)(mImageSelectedBitmap.getHeight() * scalex));
				} else {
					src2 = new Rect(0, 0, (int)(mImageSelectedBitmap.getWidth() * scaley),
										  (int)(mImageSelectedBitmap.getHeight() * scaley));
				}
				int disx = (width - src2.width()) / 2;
				int disy = (height - src2.height()) / 2;
				Rect dst = new Rect(disx, disy, width - disx, height - disy);
				// 将缩略图画入阴影画布
				mCanvas.drawBitmap(mImageSelectedBitmap, src, dst, mPaint);
				// 将阴影画面画入拖动View的阴影中
				canvas.drawBitmap(bg, 0, 0, mPaint);
				Rect boundRect = new Rect(0, 0, width, height);
				canvas.drawRect(boundRect, mPaint);
			}
		}
	}

	/**
	 * 拖动事件监听
	 * 
	 *
	 */
	protected class myDragEventListener implements OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {

			int action = event.getAction();
			boolean consumed = false;
			int size = mImageList.size();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:  // 开始拖动
				consumed = true;
				break;
			// The hovered view is animated toward the source rect and the dragged view toward the
			// hovered rect, previewing the swap; EXITED plays the same pair in reverse.
			case DragEvent.ACTION_DRAG_ENTERED: // 进入view区域
				for(int i = 0; i < size; i++) {
					if(v == mImageList.get(i)) {
						RectF rf = RectFList.get(i);
						RectF rt = RectFList.get(mnSwitchFrom);
						startTranslateAnimation(v, rf, rt, true);
						startTranslateAnimation(mImageSelected, rt, rf, true);
					}
				}
				v.invalidate();
				consumed = true;
				break;
			case DragEvent.ACTION_DRAG_LOCATION: // 拖动位置变化
				consumed = true;
				break;
			case DragEvent.ACTION_DROP:  // 放下被拖视图
				// 修改调整数据
				for(int i = 0; i < size; i++) {
					if(v == mImageList.get(i)) {
						mnSwitchTo = i;
						break;
					}
				}
				// swtich
				int from = SelectIds.get(mnSwitchFrom);
				int to = SelectIds.get(mnSwitchTo);
				if(mnSwitchFrom < mnSwitchTo) {
					SelectIds.remove(mnSwitchFrom);
					SelectIds.add(mnSwitchFrom, to);
					SelectIds.remove(mnSwitchTo);
					SelectIds.add(mnSwitchTo, from);
				} else {
					SelectIds.remove(mnSwitchTo);
					SelectIds.add(mnSwitchTo, from);
					SelectIds.remove(mnSwitchFrom);
					SelectIds.add(mnSwitchFrom, to);
				}
				mlDrapTime = System.currentTimeMillis();
				// 通知外部切换
				sigSwitch.emit();
				// 设置拖动起始imageview的背景为系统缩略图
				mImageSelected.setImageBitmap(mImageSelectedBitmap);
				consumed = true;
				break;
			case DragEvent.ACTION_DRAG_ENDED:  // 拖动结束
				isShowImage = false;
				// When the drag ends within 500ms of a drop, the thumbnails and black background
				// are left in place; otherwise they are cleared. Each view with this listener
				// receives ENDED, so this can run several times.
				if((System.currentTimeMillis() - mlDrapTime) > 500) {
					setImageViewImage(isShowImage);
					setBackgroundColor(Color.TRANSPARENT);
				}
				consumed = false;
				break;
			case DragEvent.ACTION_DRAG_EXITED:   // 拖动离开view区域
				for(int i = 0; i < size; i++) {
					if(v == mImageList.get(i)) {
						RectF rf = RectFList.get(i);
						RectF rt = RectFList.get(mnSwitchFrom);
						startTranslateAnimation(v, rf, rt, false);
						startTranslateAnimation(mImageSelected, rt, rf, false);
					}
				}
				v.invalidate();
				consumed = true;
				break;
			}
			return consumed;
		} 	
	}
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener { 
		
		@Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        return false;
	    }
	     
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	    	// Converts the tap to the same 0..65535 units as the regions; e.g. x 540 on a
	    	// 1080px-wide view gives 32767.
	    	int x = (int)(e.getX() * 65535.0f / getWidth());
	    	int y = (int)(e.getY() * 65535.0f / getHeight());
	    	sigDoubleTap.emit(x, y);
	    	return true;
	    }
	}
	
}

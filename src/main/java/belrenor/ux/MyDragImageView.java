/*
 * An ImageView that can draw a selection bitmap, stretched over its whole area, on top of its
 * normal image. setHighLight flips the flag and asks for a redraw only when the value actually
 * changes. onDraw builds the rectangle and bitmap on the first highlighted draw and reuses them on
 * later draws.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import belrenor.castbox.controller.R;


@SuppressLint("NewApi")
public class MyDragImageView extends ImageView {
	
	private boolean isHighLight = false;
	private RectF mRect;
	private Paint mPaint = new Paint();
	private Bitmap mBitmap;
	
	public MyDragImageView(Context context) {
		super(context);
	}
	
	public MyDragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyDragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public MyDragImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public boolean isHighLight() {
		return isHighLight;
	}
	
	public void setHighLight(boolean isHighLight) {
		// Equal values are skipped so a repeated call does not force a redraw.
		if (isHighLight != this.isHighLight) {
			this.isHighLight = isHighLight;
			invalidate();
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isHighLight) {
			// Built once from the view's size at that moment, so a later resize keeps the first
			// rectangle and bitmap.
			if (mRect == null || mBitmap == null) {
				mRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
				mBitmap = BitmapUtil.drawable2Bitmap(getResources().getDrawable(R.drawable.video_bg_selected), getWidth(), getHeight());
			}
			// A null source rectangle scales the whole bitmap into mRect.
			canvas.drawBitmap(mBitmap, null, mRect, mPaint);
		}
	}
}

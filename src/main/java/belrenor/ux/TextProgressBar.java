/*
 * Shows a download progress bar with a centered line of text giving the percentage, the amount
 * done out of the total size, and the speed. Callers set the total size once with setTotalSize,
 * then call setProgress(int, long) for each update. That call formats the speed, stores the
 * percentage, rebuilds the text and requests a redraw. onDraw paints the text twice, so the part
 * of the text over the filled portion of the bar changes color.
 */
package belrenor.ux;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.text.DecimalFormat;

import belrenor.castbox.controller.R;
import belrenor.common.Common;

@SuppressLint("DrawAllocation")
public class TextProgressBar extends ProgressBar {
  /**
   * The line that onDraw paints; only init and updateText assign it.
   */
  private String msText;// 文本
  private Paint mPaint;// 画笔
  private String msSpeed;//下载速度
  private int mnProgress = 0;//当前进度
  private Resources mResources;
  private String msTotalSize;//文件总大小
  /**
   * The total size as a number in the unit named by the suffix of msTotalSize, not in bytes, so
   * updateText can scale it by the percentage directly.
   */
  private float mfTotalSize;//文件总大小
  private int colorWhite;
  private int colorblue;

  public TextProgressBar(Context context) {
    super(context);
    init(context);
  }

  public TextProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @SuppressLint("NewApi")
  public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  //初始化 设置默认显示0%，初始化画笔
  private void init(Context context) {
    msSpeed = "0M/S";
    mnProgress = 0;
    msTotalSize = "0M";
    mResources = context.getResources();
    msText = mnProgress + "% (0 / " + msTotalSize + "    " + msSpeed+")";
    colorWhite = mResources.getColor(R.color.white);
    colorblue = mResources.getColor(R.color.controler_divider_color);
    mPaint = new Paint();
    mPaint.setAntiAlias(true);// 设置画笔抗锯齿
    mPaint.setTextSize(Common.sp2px(context, 18));// 画笔字体大小
  }

  /**
   * 设置文件总大小
   * @param targeSize  长整型大小
   */
  public void setTotalSize(long targeSize) {
    // Below 1024 bytes the raw count is kept with a " B" suffix, and updateText then falls through
    // to its two-decimal branch.
    if (targeSize < 1024) {
      mfTotalSize = targeSize;
      msTotalSize = targeSize + " B";
    }else {
      float size = (float)targeSize/1024f;
      // Truncates to two decimals through the int cast rather than rounding: 1536 bytes gives 1.5
      // KB.
      size = ((int)(size*100))/100f;
      if(size <1024){
        mfTotalSize = size;
        msTotalSize = size+" KB";
      }else {
        // Each larger unit is recomputed from the byte count rather than the previous value:
        // 5,242,880 bytes gives 5120.0 KB, which is not below 1024, so 5.0 MB.
        size = ((int)((float)targeSize/1024f/1024f*100))/100f;
        if(size <1024){
          mfTotalSize = size;
          msTotalSize = size+" MB";
        }else {
          size = ((int)((float)targeSize/1024f/1024f/1024f*100))/100f;
          mfTotalSize = size;
          msTotalSize = size+" GB";
        }
      }
    }
  }

  //更新显示
  private void updateText() {
    // The amount done is derived from the percentage, not tracked in bytes: 40% of 5.0 MB gives
    // 2.0.
    float size = mfTotalSize * mnProgress / 100f;
    DecimalFormat decimalFormat;
    // The decimal places follow the unit suffix; at 0% a plain 0 is shown whatever the unit.
    if (mnProgress == 0) {
      decimalFormat = new DecimalFormat("0");
    } else if (msTotalSize.endsWith("KB")) {
      decimalFormat = new DecimalFormat("0");
    } else if (msTotalSize.endsWith("MB")) {
      decimalFormat = new DecimalFormat(".0");
    } else if (msTotalSize.endsWith("GB")) {
      decimalFormat = new DecimalFormat(".00");
    } else {
      decimalFormat = new DecimalFormat(".00");
    }
    msText = mnProgress + "% (" + decimalFormat.format(size) + " / " + msTotalSize + "    "
        +msSpeed+ ")";
  }

  /**
   * 设置速度
   * @param targeSize
   */
  private void setSpeed(long targeSize) {
    if (targeSize < 1024) {
      msSpeed = targeSize + " B/S";
    } else {
      float size = (float)targeSize/1024f;
      size = ((int)(size*100))/100f;
      if(size <1024){
        msSpeed = size+" KB/S";
      }else {
        size = ((int)((float)targeSize/1024f/1024f*100))/100f;
        if(size <1024){
          msSpeed = size+" MB/S";
        }else {
          size = ((int)((float)targeSize/1024f/1024f/1024f*100))/100f;
          msSpeed = size+" GB/S";
        }
      }
    }
  }

  /**
   * 设置进度
   * @param progress
   * @param downloadSpeed
   */
  public void setProgress(int progress,long downloadSpeed) {
    // Speed and percentage must both be stored before updateText, which reads them to rebuild the
    // text that invalidate then makes onDraw paint.
    setSpeed(downloadSpeed);//注意顺序
    this.mnProgress = progress;
    setProgress(progress);
    updateText();
    invalidate();

  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {// 重写
    super.onDraw(canvas);
    // 绘制字
    Rect rect = new Rect();
    mPaint.getTextBounds(msText, 0, msText.length(), rect);// 获取字符边界
    mPaint.setColor(colorblue);
    // Subtracting the center of the text bounds centers the text horizontally and vertically, with
    // y used as the baseline.
    int x = (getWidth() / 2) - rect.centerX();
    int y = (getHeight() / 2) - rect.centerY();
    canvas.drawText(msText, x, y, mPaint);// 绘制文字
    
    // The clip width is the progress fraction of the view width; at 25% of a 400-pixel view only x
    // 0 to 100 gets the white copy of the text.
    RectF newRect = new RectF(0, 0, getWidth() * mnProgress / 100f, getHeight());
    canvas.save();
    canvas.clipRect(newRect);
    mPaint.setColor(colorWhite);
    canvas.drawText(msText, x, y, mPaint);
    canvas.restore();
  }

}

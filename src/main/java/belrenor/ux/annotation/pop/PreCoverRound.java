/*
 * Shows a resizable elliptical cover on the annotation surface, with four stretch handles and a
 * round close button, and sends every change as a protocol packet. The four-argument constructor
 * centres a 200 by 200 ellipse on the screen. onDraw draws the ellipse with an XOR paint over what
 * super.onDraw painted, then adds the close button and calls drawRim. onTouchEvent picks a mode
 * (move, two-finger zoom or one of four edge stretches), updates the shared x, y, nWidth and
 * nHeight, clamps them and copies the centre into nCenterX and nCenterY. The hit tests read
 * nCenterX and nCenterY, so they match the drawing only after that copy or setCover has run.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import belrenor.nt.Protocol;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.SbCanvas;

public class PreCoverRound extends PreCover {
    /**
     * Full ellipse size in pixels; touch handling keeps each at least 50 and below the screen
     * size.
     */
    private int nWidth;  //遮罩圆形的宽高
    private int nHeight;
    /**
     * Each handle square is 2*WIDTH = 10 pixels wide and sits just outside the middle of one edge.
     */
    public static final int WIDTH = 5;  //边框拉伸点的半边长


    public PreCoverRound(Context context) {
	    super(context);
    }

    public PreCoverRound(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
    }

    public PreCoverRound(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

    /**
     * nWidth and nHeight here are the screen size, not the cover size; for a 1080 by 720 screen
     * the cover starts centred at 540, 360 and is 200 by 200.
     */
    public PreCoverRound(Context context,int nWidth,int nHeight,SbCanvas surface) {
	    super(context,surface);
	    this.nScreenWidth = nWidth;
	    this.nScreenHeight = nHeight;
	    this.nCenterX = nWidth/2;
	    this.nCenterY = nHeight/2;
	    this.nWidth = 200;
	    this.nHeight = 200;
	    Paint pt = new Paint();
	    // Fills a screen-sized bitmap with black, then copies it through a paint with alpha 200
	    // into a second bitmap, which becomes mBitmapBg.
	    Bitmap bmp = Bitmap.createBitmap(nWidth,nHeight, Bitmap.Config.ARGB_8888);
	    Canvas vBmpCanvas = new Canvas(bmp);
	    vBmpCanvas.drawColor(Color.BLACK);
	    pt.setAlpha(200);
	    Bitmap cover = Bitmap.createBitmap(nWidth,nHeight, Bitmap.Config.ARGB_8888);
	    vBmpCanvas = new Canvas(cover);
	    vBmpCanvas.drawBitmap(bmp, 0, 0, pt);
	    mBitmapBg = cover;

	    // A 50 by 50 rect whose top-left corner is the screen centre.
	    mRectBtn = new Rect((int)nCenterX,(int)nCenterY,(int)nCenterX+50, (int)nCenterY+50);
	    this.x = nWidth/2;
	    this.y = nHeight/2;
    }


    /**
     * The close button goes 50 pixels to the right of the ellipse, or 50 pixels to its left when
     * the centre is within nWidth/2 + 100 of the right edge of the screen.
     */
    @SuppressLint({"DrawAllocation", "NewApi"})
    @Override
    protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    Paint pt = new Paint();                 //画遮罩圆图形
        //关闭按钮...在draw里画，在触屏事件里屏边界
        pt.setAntiAlias(true);
		// The oval is centred on x and y and spans nWidth by nHeight.
		pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		canvas.drawOval(x-nWidth/2, y-nHeight/2, x+nWidth/2, y+nHeight/2, pt);

	    //接近屏幕右边界时，关闭圆钮画在左方
	    if(this.x>=nScreenWidth - nWidth /2-100){
		    drawCloseBtn(this.x-nWidth /2-50,this.y+nHeight/2-50,canvas);
	    }else {
		    drawCloseBtn(this.x+nWidth /2+50,this.y+nHeight/2-50,canvas);

	    }
        drawRim(canvas);
    }
    //画遮罩边框的拉伸点，当前拉伸的点为绿色
    private void drawRim(Canvas canvas)
    {
        // Handles are drawn only for the teacher or in cooperation mode, which is the same check
        // onTouchEvent uses to allow edits.
        if(!mSurface.mRefService.mIsTeacher && !mSurface.mbCooperation) {         //非老师或没合作模式时，不画遮罩边框
            return;
        }
        // r, l, d and ri are the top, left, bottom and right handles; each lies fully outside the
        // edge it stretches, for example r runs from 10 pixels above the top edge down to the
        // edge.
        Rect r=new Rect((int)nCenterX-WIDTH,(int)nCenterY-nHeight/2-2*WIDTH, (int)nCenterX+WIDTH, (int)nCenterY-nHeight/2);
        Rect l=new Rect((int)nCenterX-nWidth/2-2*WIDTH,(int)nCenterY-WIDTH, (int)nCenterX-nWidth/2, (int)nCenterY+WIDTH);
        Rect d=new Rect((int)nCenterX-WIDTH,(int)nCenterY+nHeight/2, (int)nCenterX+WIDTH, (int)nCenterY+nHeight/2+2*WIDTH);
        Rect ri=new Rect((int)nCenterX+nWidth/2,(int)nCenterY-WIDTH, (int)nCenterX+nWidth/2+2*WIDTH, (int)nCenterY+WIDTH);
        Paint pt = new Paint();
        pt.setStrokeWidth(2);
        pt.setColor(Color.RED);
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeJoin(Paint.Join.ROUND);
        pt.setStrokeCap(Paint.Cap.ROUND);
        // Only the handle matching the current nMode is green; the colour goes back to red at once
        // so later handles stay red.
        if(this.nMode == TOP){          //上边界拉伸
            pt.setColor(Color.GREEN);
            canvas.drawRect(r,pt);
            pt.setColor(Color.RED);
        }else {
            canvas.drawRect(r,pt);
        }
        if(this.nMode == LEFT){          //左边界拉伸
            pt.setColor(Color.GREEN);
            canvas.drawRect(l,pt);
            pt.setColor(Color.RED);
        }else {
            canvas.drawRect(l,pt);
        }
        if(this.nMode == BOTTOM){          //下边界拉伸
            pt.setColor(Color.GREEN);
            canvas.drawRect(d,pt);
            pt.setColor(Color.RED);
        }else {
            canvas.drawRect(d,pt);
        }
        if(this.nMode == RIGHT){          //右边界拉伸
            pt.setColor(Color.GREEN);
            canvas.drawRect(ri,pt);
            pt.setColor(Color.RED);
        }else {
            canvas.drawRect(ri,pt);
        }

    }
    //调整图形大小的触屏点判断，返回的是该触屏点的模式
    private int getStrentchMode(float x,float y){

        // For the top handle, the +5 offset accepts y strictly between top-10 and top, the same
        // band that handle r covers; the bottom handle uses -5 for the band just below the bottom
        // edge.
        if(Math.abs(x-nCenterX) < 5){

            if(Math.abs(y-(nCenterY-nHeight/2)+5) <5)
            {
                return TOP;   //上
            }
            if(Math.abs(y-(nCenterY+nHeight/2)-5) <5)
            {
                return BOTTOM;   //下
            }
        }
        if(Math.abs(x-(nCenterX-nWidth/2)+5) < 5){
            if(Math.abs(y-nCenterY) <5)
            {
                return LEFT;   //左
            }
        }

        if(Math.abs(x-(nCenterX+nWidth/2)-5) < 5){
            if(Math.abs(y-nCenterY) <5)
            {
                return RIGHT;   //右
            }
        }



	    return NONE;
    }
    /**
     * Always returns true, so the view keeps every touch; without edit rights it returns early, so
     * nothing is invalidated or sent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	//非老师或没合作模式时，不允许操作
	    if(!mSurface.mRefService.mIsTeacher && !mSurface.mbCooperation) {
    	    return true;
        }
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:   //单点
			    nDownX = (int) event.getX();
			    nDownY = (int) event.getY();
			    // The grab offset keeps the same point of the cover under the finger while it
			    // moves.
			    nOffX = nDownX - nCenterX;
			    nOffY = nDownY - nCenterY;
			    isPointInColseBtn = isPointInColseBtn(nDownX, nDownY);

			    nMode = getStrentchMode(nDownX,nDownY);

			    // The cover test runs after the handle test, so a touch inside the cover's
			    // bounding rect becomes a move and overrides any stretch mode found above.
			    if ((isPointInCover = isPointInCover(nDownX, nDownY))) {
				    nMode = MOVE;      //移动
			    }

			    break;
		    case MotionEvent.ACTION_POINTER_DOWN:   //双点
			    nMode = ZOOM;          //缩放
			    // spacing gives the starting finger distance; each ACTION_MOVE compares against it
			    // and then replaces it.
			    oldDist = spacing(event);
			    break;
		    // When the touch began on the close button, the mode is reset and the method returns
		    // before the clamping and sending below; cleanScreen runs only if the finger is still
		    // on the button.
		    case MotionEvent.ACTION_UP:            //抬起手指
			    // 关闭按钮
			    if (isPointInColseBtn) {
				    if (isPointInColseBtn(event.getX(), event.getY())) {
					    cleanScreen();
				    }
				    nMode = NONE;
				    return true;
			    }
		    // An ACTION_UP that did not begin on the close button falls through to here.
		    case MotionEvent.ACTION_POINTER_UP:    //双点抬起一个
			    isPointInCover = false;
			    nMode = NONE;
			    break;
		    case MotionEvent.ACTION_MOVE:          //手指移动
			    if (nMode == ZOOM) {   //双指缩放
				    // Width moves by half the change in finger distance and height follows the old
				    // aspect ratio: at 200 by 100 (ratio 2), a 40 pixel wider spread gives 220 by
				    // 110.
				    float fScale = (float) nWidth /(float) nHeight;
				    int newmDist = spacing(event);
				    nWidth += (newmDist - oldDist) / 2;
				    nHeight = (int) (nWidth / fScale);

				    this.oldDist = newmDist;

				    // Zoom keeps the ellipse centred on the last stored centre.
				    this.x=nCenterX;
				    this.y=nCenterY;
			    }
		    	else if (nMode == MOVE) {   //单点移动
				    if(isPointInCover){   //在遮罩上->移动
					    x = (int) event.getX() - nOffX;
					    y = (int) event.getY() - nOffY;
				    }
			    }
			    //调整图形大小
			    else if(nMode == TOP){  //上边界拉伸
				    // Dragging up gives a positive offY; y moves by half of it so the bottom edge
				    // stays put. Height 200 dragged up 20 gives 220 with y 10 higher. From height
				    // 60, offY -30 is limited to -10, giving 50.
				    float offY = nDownY - event.getY();
                   if(nHeight + offY <50){    //不能低于50
                        offY = 50 - nHeight;
                   }
			        nHeight = (int) (nHeight + offY);
				    // nDownY is moved to the current point so the next event adds only the new
				    // movement.
				    y -= (offY/2);
				    nDownY = event.getY();

			    }
			    else if(nMode == LEFT){//左边界拉伸
                    // Same scheme for the left edge: x shifts by half the change so the right edge
                    // stays fixed.
                    float offX = nDownX - event.getX();
                    if(nWidth + offX <50){    //不能低于50
                        offX = 50 - nWidth;
                    }
                    nWidth = (int) (nWidth + offX);
                    x -= (offX/2);
				    nDownX = event.getX();
                }
			    else if(nMode == BOTTOM){//下边界拉伸
				    // For the bottom and right edges the offset sign is reversed, and the centre
				    // moves toward the dragged edge by half of it.
				    float offY = event.getY() - nDownY;
				    if(nHeight + offY <50){    //不能低于50
					    offY = 50 - nHeight;
				    }
				    nHeight = (int) (nHeight + offY);
				    y += (offY/2);
				    nDownY = event.getY();
			    }
			    else if(nMode == RIGHT) {//右边界拉伸
				    float offX = event.getX() - nDownX;
				    if (nWidth + offX < 50) {    //不能低于50
					    offX = 50 - nWidth;
				    }
				    nWidth = (int) (nWidth + offX);
				    x   += (offX / 2);
				    nDownX = event.getX();
			    }

			    break;

		    default:
			    break;
	    }
	    // invalidate only schedules a redraw, so the clamped values below are what the next onDraw
	    // uses.
	    invalidate();
	    if ((x-nWidth/2)<0)
		    x =(nWidth/2);
	    // Leaves 100 pixels on the right for the close button. With a 1080 wide screen and width
	    // 200, x stops at 880, which is the same point where the close button moves to the left.
	    if (x+nWidth/2+100>nScreenWidth)
		    x=nScreenWidth-nWidth/2-100;
	    if ((y-nHeight/2)<0)
		    y=nHeight/2;
	    if (y+nHeight/2>nScreenHeight)
		    y=nScreenHeight-nHeight/2;
	    // Size limits run after the position clamps; the upper bound sets a side 10 pixels below
	    // the screen size.
	    if(nHeight <= 50)
	    	nHeight = 50;
	    if(nWidth <= 50)
		    nWidth = 50;
	    //最大是屏幕真实范围
	    if(nWidth >= nScreenWidth)
		    nWidth = (int)(nScreenWidth-10);
	    if(nHeight >= nScreenHeight)
		    nHeight = (int)(nScreenHeight - 10);
	    nCenterX = x;
	    nCenterY = y;
	    // No packet is sent during a gesture that began on the close button.
	    if (!isPointInColseBtn) {			//发送坐标以及图
		    Protocol.ANNO_PACKET packetCMDRound = new Protocol.ANNO_PACKET();
		    packetCMDRound.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		    packetCMDRound.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		    packetCMDRound.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_COVER_ROUND.ordinal();
		    packetCMDRound.mCMDPacket.mCoverRectPacket = new Protocol.ANNO_COVER_RECT_PACKET();
		    // Centre and size are scaled to the 0 to 65535 range of the annotation content; a
		    // width of 200 on content 1000 wide sends 0.2 * 65535, which is 13107.
		    int nPackX = (int) (x / AnnotationCommon.s_nAnnotationContentWidth * 65535);
		    int nPackY = (int) (y / AnnotationCommon.s_nAnnotationContentHeight * 65535);
		    packetCMDRound.mCMDPacket.mCoverRectPacket.mPoint = new Protocol.POINT(nPackX, nPackY);

		    packetCMDRound.mCMDPacket.mCoverRectPacket.nWidth = (int)((float)(nWidth) / AnnotationCommon.s_nAnnotationContentWidth * 65535);

		    packetCMDRound.mCMDPacket.mCoverRectPacket.nHeigh = (int) ((float)(nHeight) / AnnotationCommon.s_nAnnotationContentHeight * 65535);
		    // nSize counts the command header plus the cover rect payload.
		    packetCMDRound.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_COVER_RECT_PACKET.size();

		    sigSendAnnotationData.emit(packetCMDRound);
	    }
	    return true;
    }

    /**
     * Sets the centre and size directly and syncs nCenterX and nCenterY so hit tests match; unlike
     * onTouchEvent it does not clamp or send a packet.
     */
    public void setCover(int x, int y, int width, int height) {
	    this.x = x;
	    this.y = y;
	    this.nWidth = width;
	    this.nHeight = height;
	    nCenterX = x;
	    nCenterY = y;
	    invalidate();
    }

    @Override
    public boolean isPointInCover(float x, float y) {
	    // Hit test uses the ellipse's bounding rect, so a touch near a corner outside the curve
	    // still counts as inside.
	    Rect ref = new Rect((int)(this.x-this.nWidth/2), (int)(this.y-this.nHeight/2), (int)(this.x+this.nWidth/2), (int)(this.y+this.nHeight/2));
	    return ref.contains((int)x, (int)y);
    }
    //点是否在关闭的圆钮内
    @Override
    protected boolean isPointInColseBtn(float x, float y)
    {
        float nRx ,nRy;
        // Uses the same right-edge rule as onDraw, but reads nCenterX and nCenterY instead of x
        // and y.
        if(nCenterX >= nScreenWidth - nWidth /2-100){    //接近屏幕右边界时，关闭圆钮在左方
            nRx = nCenterX -nWidth /2-50;
            nRy = nCenterY +nHeight/2-50;
        }else {
            nRx = nCenterX +nWidth /2+50;
            nRy = nCenterY +nHeight/2-50;
        }
        // The button is a circle of radius 50, since 2500 is 50 squared.
        return (x - nRx) * (x - nRx) + (y - nRy) * (y - nRy) < 2500;
    }
}

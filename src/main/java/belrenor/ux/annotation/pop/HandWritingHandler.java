/*
 * Builds a floating handwriting board in a PopupWindow over the SbCanvas and wires its toolbar to
 * a PreHandWriting pad and an ShHandWriteText graph. Undo and redo act on both the pad and the
 * graph, then redraw the canvas and send the matching HWB message. Close marks the graph finished,
 * hides the popup and finalises the graph on the canvas. show() keeps a running offset, so the
 * first call places the popup and later calls, driven by dragging the move handle, shift it by
 * deltas. Pen width and color go straight to the pad.
 */
package belrenor.ux.annotation.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.PopupWindow;

import belrenor.castbox.controller.R;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;
import belrenor.ux.annotation.graph.ShHandWriteText;

public class HandWritingHandler {
    private SbCanvas msurfaceDraw = null;
    private ShHandWriteText mGraph;
    private int nShowX;
    private int nShowY;
    private int nWidth;
    private int nHeight;
    private ImageView mIVUndo;
    private ImageView mIVRedo;
    private ImageView mIVEnter;
    private ImageView mIVClose;
    private ImageView mIVMove;
    private PreHandWriting mWriting;
    private int nDownX;
    private int nDownY;
    private int nLastX;
    private int nLastY;
    private PopupWindow mPopupWindow = null;

    @SuppressLint("InflateParams")
    public HandWritingHandler(Context context, SbCanvas surfaceDraw, ShHandWriteText shGraph, int nWidth, int nHeigth) {
        msurfaceDraw = surfaceDraw;
        this.nWidth = nWidth;
        this.nHeight = nHeigth;
        this.mGraph = shGraph;
        // The header strip's height is taken off the pad's height so the pad fits below the header
        // inside the popup.
        int head = (int) context.getResources().getDimension(R.dimen.handwritingboard_head_height);
        View view = LayoutInflater.from(context).inflate(R.layout.annotate_handwriting, null);

        mWriting = (PreHandWriting) view.findViewById(R.id.view1);
        mWriting.setmGraph(shGraph);
        mWriting.setmSDraw(surfaceDraw);
        mWriting.setWidthAndHeight(nWidth, nHeigth - head);

        mPopupWindow = new PopupWindow(view, nWidth, nHeigth);
        // The background is the whole board painted in the left color, with a right-color strip
        // one fifth wide drawn below the header at x = 4/5 of the width; e.g. nWidth 500, nHeigth
        // 300, head 40 gives a 100x260 strip at (400, 40).
        Bitmap bmp = Bitmap.createBitmap(nWidth, nHeigth, Bitmap.Config.ARGB_8888);

        Bitmap bmpb = Bitmap.createBitmap(nWidth / 5, nHeigth - head, Bitmap.Config.ARGB_8888);
        Canvas cb = new Canvas(bmpb);
        cb.drawColor(context.getResources().getColor(R.color.hand_write_board_content_right_color));

        Canvas cy = new Canvas(bmp);

        cy.drawColor(context.getResources().getColor(R.color.hand_write_board_content_left_color));

        Paint paint = new Paint();
        cy.drawBitmap(bmpb, nWidth * 4 / 5, head, paint);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(bmp));
        // mIVUndo, mIVRedo, mIVEnter, mIVClose
        mIVUndo = (ImageView) view.findViewById(R.id.imageView_handwriting_undo);
        mIVUndo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mWriting.undo();
                mGraph.undo();
                msurfaceDraw.refreshCanvas(null);
                // Undo carries no position, so a zero point is sent with the button-up state.
                msurfaceDraw.sendHWBTextGraphData(WBShareCommon.HandWB_Type.HWB_UNDO, WBShareCommon.MouseState.MS_LBTNUP, new Point(0, 0));
            }
        });

        mIVRedo = (ImageView) view.findViewById(R.id.imageView_handwriting_redo);
        mIVRedo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mWriting.redo();
                mGraph.redo();
                msurfaceDraw.refreshCanvas(null);
                msurfaceDraw.sendHWBTextGraphData(WBShareCommon.HandWB_Type.HWB_REDO, WBShareCommon.MouseState.MS_LBTNUP, new Point(0, 0));
            }
        });

        mIVEnter = (ImageView) view.findViewById(R.id.imageView_handwriting_enter);
        mIVEnter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Enter only moves the pad to a new line; nothing is redrawn on the canvas or
                // sent.
                mWriting.nextLine();

            }
        });

        mIVClose = (ImageView) view.findViewById(R.id.imageView_handwriting_close);
        mIVClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The graph is marked finished before the canvas finalises it, and only the
                // graph's update rectangle is redrawn afterwards.
                mGraph.setFinish(true);
                mPopupWindow.dismiss();
                msurfaceDraw.finishCurrentGraph();
                msurfaceDraw.refreshCanvas(mGraph.getUpdateRect());
            }
        });
        mIVMove = (ImageView) view.findViewById(R.id.imageView_handwriting_move);
        mIVMove.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent scxEvent) {
                // Raw screen coordinates are used because the handle moves with the popup;
                // view-local coordinates would change as the popup follows the finger.
                int nX = (int) scxEvent.getRawX();
                int nY = (int) scxEvent.getRawY();
                switch (scxEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nDownX = nX;
                        nDownY = nY;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The popup moves by the change since the previous event; as nLastX/nLastY
                        // are set after the switch for every action, including DOWN, the first
                        // MOVE is measured from the touch-down point.
                        HandWritingHandler.this.show(nX - nLastX, nY - nLastY);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                nLastX = nX;
                nLastY = nY;
                // Returning true consumes the touch so later MOVE and UP events keep reaching this
                // listener.
                return true;
            }
        });
    }

    /**
     * nX and nY are deltas added to the stored position, which starts at 0, 0; e.g. show(100, 50)
     * places the popup at (100, 50), and a later drag of (10, -5) moves it to (110, 45).
     */
    public void show(int nX, int nY) {
        nShowX += nX;
        nShowY += nY;
        if (null != mPopupWindow) {
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(msurfaceDraw, Gravity.NO_GRAVITY, nShowX, nShowY);
            } else {
                // Passing -1 for width and height keeps the popup's current size.
                mPopupWindow.update(nShowX, nShowY, -1, -1);
            }
            View view = mPopupWindow.getContentView();
        }
    }

    /**
     * Only hides the popup; the accumulated position is kept, so a later show() reappears where
     * the board was left.
     */
    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public void setHandWritingWidth(int nWidth) {
        mWriting.setnPenWidth(nWidth);
    }

    public void setHandWritingColor(int nColor) {
        mWriting.setnPenColor(nColor);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }
}

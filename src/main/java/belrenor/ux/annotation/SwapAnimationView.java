/*
 * Builds a page-swap effect from two ImageViews stacked in a CustomOrderFrameLayout:
 * setSwapAnimation copies the outgoing and incoming boards into the views' backgrounds and creates
 * one Rotate3dAnimation for each, startAnimation runs both together, and the end of the incoming
 * animation reports both boards to the callback. Halfway through, the layout is switched to
 * reverse order, and it is switched back at the end. reset puts the views back in their starting
 * order and drops the board images.
 */
package belrenor.ux.annotation;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import belrenor.ux.form.FrmAnnotationView;

public class SwapAnimationView {

    private CustomOrderFrameLayout mContentshow;
    private ImageView              mViewOut,mViewIn;
    Rotate3dAnimation              mrSwapOut, mrSwapIn;
    private float                  mfOffset;
    private FrmAnnotationBoard     mViewLeft, mViewRight;
    private FrmAnnotationView.AnimationCallBack mCallback;

    public SwapAnimationView(Activity activity, CustomOrderFrameLayout content,
            FrmAnnotationView.AnimationCallBack call) {
        mCallback = call;
        mContentshow = content;
        // Existing children are removed so the layout holds only these two views; mViewIn is added
        // first and mViewOut second, the same order reset restores.
        mContentshow.removeAllViews();
        mViewOut = new ImageView(activity);
        mViewIn = new ImageView(activity);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mViewOut.setLayoutParams(param);
        mViewIn.setLayoutParams(param);
        mContentshow.addView(mViewIn);
        mContentshow.addView(mViewOut);

    }

    public void setSwapAnimation(FrmAnnotationBoard in, FrmAnnotationBoard out, float offset) {
        float fModifyFactor = 1.50f;
        // The offset is scaled by 1.5, so an offset of 200 gives a sideways swing of 300 at the
        // middle of the animation.
        mfOffset = offset * fModifyFactor;
        mViewRight = in;
        mViewLeft = out;
        mViewIn.setBackground(new BitmapDrawable(in.getCurrentBitmapWithBg()));
        mViewOut.setBackground(new BitmapDrawable(out.getCurrentBitmapWithBg()));
        // The pivot is the centre of the outgoing board's view group, and half its width is also
        // passed as the depth each view travels along the camera's z axis.
        final float centerX = out.getViewGroup().getWidth() / 2.0f;
        final float centerY = out.getViewGroup().getHeight() / 2.0f;
        // Both views turn toward 36 degrees in opposite directions and back to 0, because the
        // angle follows sin(πt): the full 36 at t = 0.5, about 25.5 at t = 0.25, and 0 again at t
        // = 1.
        mrSwapOut = new Rotate3dAnimation(offset * fModifyFactor, 0, 36, centerX, centerY,
                centerX, false);
        mrSwapIn = new Rotate3dAnimation(offset * fModifyFactor, 0, -36, centerX, centerY, centerX,
                true);
        mrSwapOut.setDuration(1000);
        // Fill-after keeps the last frame applied once the 1000 ms run ends; with accelerate
        // interpolation t = 0.5 is reached at about 707 ms rather than 500 ms.
        mrSwapOut.setFillAfter(true);
        mrSwapOut.setInterpolator(new AccelerateInterpolator());
        mrSwapIn.setDuration(1000);
        mrSwapIn.setFillAfter(true);
        mrSwapIn.setInterpolator(new AccelerateInterpolator());
        mrSwapIn.setTransformationListener(new TransformationListener() {
            @Override
            public void OnTransformation(float interpolatedTime) {
                // From the midpoint on, when sin(πt) peaks and both views are pushed furthest
                // apart sideways, the layout's reverse ordering is switched on for the rest of the
                // run.
                if (interpolatedTime >= 0.5f) {
                    mContentshow.setReverseOrder(true);
                }
            }
        });
        mrSwapIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the incoming animation carries this listener, so the order is restored and
                // the callback fires when that animation ends, with the outgoing board as left and
                // the incoming board as right.
                mContentshow.setReverseOrder(false);
                mCallback.animationEnd(mViewLeft, mViewRight);
            }
        });
    }

    /**
     * setSwapAnimation must run first, since both animations are created there; both have a 1000
     * ms duration, so they finish together.
     */
    public void startAnimation() {
        mViewOut.startAnimation(mrSwapOut);
        mViewIn.startAnimation(mrSwapIn);
    }

    public void reset() {
        mContentshow.removeAllViews();
        mContentshow.addView(mViewIn);
        mContentshow.addView(mViewOut);
        // Resource id 0 clears each background, removing the board images set by setSwapAnimation.
        mViewIn.setBackgroundResource(0);
        mViewOut.setBackgroundResource(0);
    }

    /**
     * Per-frame hook, called with the interpolated time before that frame's transformation is
     * built.
     */
    public interface TransformationListener {
        void OnTransformation(float interpolatedTime);
    }

    private class Rotate3dAnimation extends Animation {
        private float               mFromDegrees;
        private float               mToDegrees;
        private float               mCenterX;
        private float               mCenterY;
        private float               mDepthZ;
        private float               mfOffset;
        private boolean             mbSwapIn;
        private Camera              mCamera;

        TransformationListener      mTransformationListener;

        public void setTransformationListener(TransformationListener listener) {
            this.mTransformationListener = listener;
        }

        public Rotate3dAnimation(float fOffset, float fromDegrees, float toDegrees, float centerX,
                float centerY, float depthZ, boolean bSwapIn) {
            mfOffset = fOffset;
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            mCenterX = centerX;
            mCenterY = centerY;
            mDepthZ = depthZ;
            mbSwapIn = bSwapIn;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // A new Camera is created each time the animation is initialized, so each run starts
            // from fresh camera state.
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = mFromDegrees;
            float degrees = fromDegrees
                    + (mToDegrees - fromDegrees) * (float) Math.sin(interpolatedTime * Math.PI);
            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;
            final Matrix matrix = t.getMatrix();
            if (null != mTransformationListener)
                mTransformationListener.OnTransformation(interpolatedTime);

            camera.save();
            // The incoming view moves by offset·sin(πt) on x and goes from mDepthZ down to 0 on z
            // as mDepthZ·(1−t²); the outgoing view moves the other way on x and goes from 0 out to
            // mDepthZ. With mDepthZ 400 at t = 0.5 they sit at z 300 and z 100; both are back at x
            // 0 when t = 1.
            if (mbSwapIn) {
                camera.translate(
                        mfOffset * (float) Math.sin(interpolatedTime * Math.PI),
                        (float) 0.0,
                        mDepthZ - mDepthZ * interpolatedTime * interpolatedTime);
            } else {
                camera.translate(
                        -mfOffset * (float) Math.sin(interpolatedTime * Math.PI),
                        (float) 0.0,
                        mDepthZ * interpolatedTime * interpolatedTime);
            }
            camera.rotateY(degrees);

            camera.getMatrix(matrix);
            // save and restore stop translations and rotations from building up across frames.
            camera.restore();
            // Camera transforms act around the origin, so the view centre is moved to the origin
            // first and back afterwards, which makes the turn pivot on (centerX, centerY).
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}

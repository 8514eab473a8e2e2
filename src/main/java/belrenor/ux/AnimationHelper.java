/*
 * Static helpers for overlay effects drawn on the animation layer that MainActivity exposes
 * through getAnimationContent: a fly effect that snapshots a view into an ImageView and shrinks it
 * toward a target rectangle, a drag mode that moves a snapshot with the finger over a dimmed
 * layer, and a fragment shell placed on that layer. The View overloads turn views into screen
 * rectangles and delegate to the Rect overloads, which wait for the first layout pass before
 * measuring and clear the whole layer when done. initDrag must run before dragView, since dragView
 * moves the image initDrag creates. Every context passed in must be a MainActivity, because each
 * layer access casts to it.
 */
package belrenor.ux;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import belrenor.castbox.controller.R;
import belrenor.ux.form.MainActivity;

public class AnimationHelper {
    /**
     * Set true when a fly animator starts and back to false after the layer is cleared; both fly
     * variants write it.
     */
    public static boolean isFlyAnimationWorking = false;

    public static void flyAnimation(final Activity context, View from, View to) {

        // The snapshot is taken from the source view before the overlay is added, so it shows the
        // view as currently drawn.
        flyAnimation(context, from, to, getBitmapFromView(from));
    }

    public static void flyAnimation(final Activity context, View from, View to, Bitmap animationBitmap) {
        if (from == null || to == null)
            return;

        int[] fromXY = new int[2];
        from.getLocationOnScreen(fromXY);
        int[] toXY = new int[2];
        to.getLocationOnScreen(toXY);
        // Rectangles are in screen coordinates, taken from getLocationOnScreen plus the view's
        // current size.
        Rect fromRect = new Rect(fromXY[0], fromXY[1], fromXY[0] + from.getWidth(), fromXY[1] + from.getHeight());
        Rect toRect = new Rect(toXY[0], toXY[1], toXY[0] + to.getWidth(), toXY[1] + to.getHeight());

        flyAnimation(context, fromRect, toRect, animationBitmap);
    }

    public static void flyAnimation(final Activity context, Rect fromRect, Rect toRect, Bitmap animationBitmap) {
        if (fromRect == null || toRect == null)
            return;

        int[] fromXY = new int[]{fromRect.left, fromRect.top};

        // 创建动画层
        final RelativeLayout animationRl = ((MainActivity) context).getAnimationContent();
        final ImageView animationIv = new ImageView(context);
        animationIv.setImageBitmap(animationBitmap);

        // The image gets the source rectangle's size, so its first frame covers the source view
        // exactly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fromRect.width(), fromRect.height());
        params.leftMargin = fromXY[0];
        // Layer margins are screen coordinates minus the status bar height; a source at screen
        // y=300 with a 75 px bar gets topMargin 225.
        params.topMargin = fromXY[1] - getStatusBarHeight(context);

        animationRl.addView(animationIv, params);

        final Rect finalToRect = toRect;
        // Size and screen position of the new image are only valid after layout, so the animator
        // is built in this callback.
        animationIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes this run once; otherwise every later layout of the
                // tree would start another animator.
                animationIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int toWidth = finalToRect.width();
                int toHeight = finalToRect.height();
                int[] toXY = new int[]{finalToRect.left, finalToRect.top};

                int animationIvWidth = animationIv.getWidth();
                int animationIvHeight = animationIv.getHeight();
                int[] animationIvXY = new int[2];
                animationIv.getLocationOnScreen(animationIvXY);

                AnimatorSet aSet = new AnimatorSet();
                ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(animationIv, "scaleX", 1, 0);
                ObjectAnimator scaleYOA = ObjectAnimator.ofFloat(animationIv, "scaleY", 1, 0);
                // Moves center to center: image left 100 and width 100 give center 150, target
                // left 400 and width 40 give 420, so translationX ends at 270.
                ObjectAnimator translationXOA = ObjectAnimator.ofFloat(animationIv,
                        "translationX", 0, (toXY[0] + toWidth / 2f) - (animationIvXY[0] + animationIvWidth / 2f));
                ObjectAnimator translationYOA = ObjectAnimator.ofFloat(animationIv,
                        "translationY", 0, (toXY[1] + toHeight / 2f) - (animationIvXY[1] + animationIvHeight / 2f));
                // Each playTogether call adds its animator with the same start, so scale and
                // translation all run at once and the image shrinks to nothing at the target
                // center.
                aSet.playTogether(scaleXOA);
                aSet.playTogether(scaleYOA);
                aSet.playTogether(translationXOA);
                aSet.playTogether(translationYOA);
                aSet.setTarget(animationIv);
                aSet.setDuration(400);
                aSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleanup is posted instead of done inside the end callback, and it
                        // removes every child of the layer, not only this image.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                animationRl.removeAllViews();
                                isFlyAnimationWorking = false;
                            }
                        });
                    }
                });
                aSet.start();
                isFlyAnimationWorking = true;
            }
        });
    }

    public static void flyAnimation1(final Activity context, View from, View to) {
        if (from == null || to == null)
            return;

        int[] fromXY = new int[2];
        from.getLocationOnScreen(fromXY);
        int[] toXY = new int[2];
        to.getLocationOnScreen(toXY);
        Rect fromRect = new Rect(fromXY[0], fromXY[1], fromXY[0] + from.getWidth(), fromXY[1] + from.getHeight());
        Rect toRect = new Rect(toXY[0], toXY[1], toXY[0] + to.getWidth(), toXY[1] + to.getHeight());

        flyAnimation1(context, fromRect, toRect, getBitmapFromView(from));
    }

    public static void flyAnimation1(final Activity context, View from, Rect toRect) {
        if (from == null || toRect == null)
            return;

        int[] fromXY = new int[2];
        from.getLocationOnScreen(fromXY);
        Rect fromRect = new Rect(fromXY[0], fromXY[1], fromXY[0] + from.getWidth(), fromXY[1] + from.getHeight());

        flyAnimation1(context, fromRect, toRect, getBitmapFromView(from));
    }

    /**
     * Same flight as flyAnimation but lasting 500 ms and fading out as it shrinks.
     */
    public static void flyAnimation1(final Activity context, Rect fromRect, Rect toRect, Bitmap animationBitmap) {
        if (fromRect == null || toRect == null)
            return;

        int[] fromXY = new int[]{fromRect.left, fromRect.top};

        // 创建动画层
        final RelativeLayout animationRl = ((MainActivity) context).getAnimationContent();
        final ImageView animationIv = new ImageView(context);
        animationIv.setImageBitmap(animationBitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fromRect.width(), fromRect.height());
        params.leftMargin = fromXY[0];
        params.topMargin = fromXY[1] - getStatusBarHeight(context);

        animationRl.addView(animationIv, params);

        final Rect finalToRect = toRect;
        animationIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animationIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int toWidth = finalToRect.width();
                int toHeight = finalToRect.height();
                int[] toXY = new int[]{finalToRect.left, finalToRect.top};

                int animationIvWidth = animationIv.getWidth();
                int animationIvHeight = animationIv.getHeight();
                int[] animationIvXY = new int[2];
                animationIv.getLocationOnScreen(animationIvXY);

                AnimatorSet aSet = new AnimatorSet();
                ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(animationIv, "scaleX", 1, 0);
                ObjectAnimator scaleYOA = ObjectAnimator.ofFloat(animationIv, "scaleY", 1, 0);
                // Alpha keyframes are evenly spaced over 500 ms, so the image is at 0.9 near 167
                // ms, 0.8 near 333 ms, then fades to 0 in the last third.
                ObjectAnimator alphaOA = ObjectAnimator.ofFloat(animationIv, "alpha", 1, 0.9f, 0.8f, 0);
                ObjectAnimator translationXOA = ObjectAnimator.ofFloat(animationIv,
                        "translationX", 0, (toXY[0] + toWidth / 2f) - (animationIvXY[0] + animationIvWidth / 2f));
                ObjectAnimator translationYOA = ObjectAnimator.ofFloat(animationIv,
                        "translationY", 0, (toXY[1] + toHeight / 2f) - (animationIvXY[1] + animationIvHeight / 2f));
                aSet.playTogether(scaleXOA);
                aSet.playTogether(scaleYOA);
                aSet.playTogether(alphaOA);
                aSet.playTogether(translationXOA);
                aSet.playTogether(translationYOA);
                aSet.setTarget(animationIv);
                aSet.setDuration(500);
                aSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                animationRl.removeAllViews();
                                isFlyAnimationWorking = false;
                            }
                        });
                    }
                });
                aSet.start();
                isFlyAnimationWorking = true;
            }
        });
    }

    /**
     * Returns the frame the retriever picks when no time is given, or null if the path is
     * rejected; the retriever is released in every case, and a failing release is only logged.
     */
    public static Bitmap getVideoFrame(String filePath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static int getStatusBarHeight(Activity context) {
        Resources resources = context.getResources();
        // Reads the platform's status_bar_height dimension; if the identifier is not found it is 0
        // and getDimensionPixelSize throws.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    public static Bitmap getBitmapFromView(View v) {
        // The view must have a nonzero width and height, or createBitmap throws; RGB_565 has no
        // alpha, so transparent areas show the background or white.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        // Lays the view out again at its current bounds before drawing it into the bitmap.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return b;
    }

    /**
     * Created by initDrag and null before the first call, so dragView depends on it.
     */
    public static ImageView mDragView;

    public static void dragView(Activity context, View v, MotionEvent e, View parent) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragView.getLayoutParams();
        // Centers the image on the finger using the source view's size: raw x 500 with width 200
        // gives leftMargin 400.
        params.leftMargin = (int) (e.getRawX() - v.getWidth() / 2);
        params.topMargin = (int) (e.getRawY() - v.getHeight() / 2) - getStatusBarHeight(context);
        // Large negative right and bottom margins keep the layout from squeezing the image when it
        // nears the right or bottom edge.
        params.rightMargin = -500;
        params.bottomMargin = -500;
        mDragView.setLayoutParams(params);

        // A non-null parent must be a DragAndDropView, since it is cast before receiving the
        // event.
        if (parent != null) {
            ((DragAndDropView) parent).dealDrag(e);
        }
    }

    public static boolean isDrag = false;

    /**
     * Dims the layer, places a TransparentView over the target's screen area, then adds the drag
     * snapshot at the layer's top-left until dragView moves it.
     */
    public static void initDrag(Activity context, View targetView, View v, MotionEvent e) {
        RelativeLayout animationRl = ((MainActivity) context).getAnimationContent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetView.getWidth(), targetView.getHeight());
        animationRl.setBackgroundColor(context.getResources().getColor(R.color.black));
        // Alpha on the layer applies to all its children too, so the drag image is drawn at 0.8 as
        // well.
        animationRl.setAlpha(0.8f);
        int[] targetViewXY = new int[2];
        targetView.getLocationOnScreen(targetViewXY);
        params.leftMargin = targetViewXY[0];
        params.topMargin = targetViewXY[1] - getStatusBarHeight(context);
        TransparentView tv = new TransparentView(context);
        animationRl.addView(tv, params);

        mDragView = new ImageView(context);
        mDragView.setImageBitmap(getBitmapFromView(v));

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
        animationRl.addView(mDragView, params1);
    }

    public static void clearView(Activity context) {
        RelativeLayout animationRl = ((MainActivity) context).getAnimationContent();
        animationRl.removeAllViews();
        // Resets the dimmed background set by initDrag after removing every overlay child.
        animationRl.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        Log.v("ccc", "清空动画层上的所有动画View:" + animationRl.getChildCount());
    }

    public static void showFragment(Activity context, Fragment f, int width) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_main_fragment_shell, null, false);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((MainActivity)context).getAnimationContent().addView(v, rlp);
        FragmentHelper.showFragment(context, f, R.id.activity_main_fragment_shell);
    }
}

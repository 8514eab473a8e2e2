/*
 * Base for settings screens that adds a title bar with a return button and an optional right-hand
 * action above content that subclasses supply. setupViewGroup inflates the root, asks addChildView
 * for the content and sets the background. setupUiHandlers then finds the return button and title,
 * and setupUiEvents sets the title text and makes the return button pop the back stack. The title
 * bar holds at most one action from setupTitleRightView(int, int, listener). onDestroy ends by
 * calling onServiceDisconnecting.
 */
package belrenor.ux.fragment;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.ux.OnMultiClickListener;
import belrenor.ux.form.BaseFragment;

public abstract class BaseSettingFragment extends BaseFragment {
    private LinearLayout mLlParent;
    private RelativeLayout mLlTitle;
    private ImageView mIvReturn;
    private ImageView mImageViewFunc;
    private TextView mTextViewFunc;
    protected TextView mTvTitle;

    protected NetworkService mRefService;

    /**
     * Resource ids of 0 mean "none", so passing 0 for both only removes the current action. A
     * widget whose parent is a wrapper layout is removed together with that wrapper.
     */
    public void setupTitleRightView(int fuctResId, int fuctTextId, View.OnClickListener listener) {
        // 同一时间只允许存在一个
        if (mImageViewFunc != null) {
            mLlTitle.removeView(mImageViewFunc.getParent() == mLlTitle
                    ? mImageViewFunc : (View) mImageViewFunc.getParent());
        }

        if (mTextViewFunc != null) {
            mLlTitle.removeView(mTextViewFunc.getParent() == mLlTitle
                    ? mTextViewFunc : (View) mTextViewFunc.getParent());
        }

        // With both ids set, the listener goes on the shared layout_func container, so tapping the
        // icon or the text does the same thing.
        if (fuctResId != 0 && fuctTextId != 0) {
            // Inflating with attach set to true adds the views straight into the title bar, which
            // is why they are then looked up in mLlTitle.
            mFlater.inflate(R.layout.base_fragment_image_and_text_view, mLlTitle, true);
            View layout = mLlTitle.findViewById(R.id.layout_func);
            mTextViewFunc = (TextView) mLlTitle.findViewById(R.id.textView_func);
            mTextViewFunc.setText(fuctTextId);
            mImageViewFunc = (ImageView) mLlTitle.findViewById(R.id.imageView_func);
            mImageViewFunc.setImageResource(fuctResId);
            layout.setOnClickListener(listener);
        } else if (fuctResId != 0) {
            mFlater.inflate(R.layout.base_fragment_image_view, mLlTitle, true);
            mImageViewFunc = (ImageView) mLlTitle.findViewById(R.id.imageView_func);
            mImageViewFunc.setImageResource(fuctResId);
            mImageViewFunc.setOnClickListener(listener);
        } else if (fuctTextId != 0) {
            mFlater.inflate(R.layout.base_fragment_text_view, mLlTitle, true);
            mTextViewFunc = (TextView) mLlTitle.findViewById(R.id.textView_func);
            mTextViewFunc.setText(fuctTextId);
            mTextViewFunc.setOnClickListener(listener);
        }
    }

    /**
     * When both widgets exist, only the image gets the padding.
     */
    public void setupTitleRightViewPadding(int left, int top, int right, int bottom) {
        if (mImageViewFunc != null) {
            mImageViewFunc.setPadding(left, top, right, bottom);
        } else if (mTextViewFunc != null) {
            mTextViewFunc.setPadding(left, top, right, bottom);
        }
    }

    /**
     * 绘制自定义的View
     *
     * @param resId：布局资源文件
     */
    public void setupTitleRightView(int resId) {
        // Views added here are not stored in the action fields, so the single-action removal above
        // does not clear them.
        mFlater.inflate(resId, mLlTitle, true);
    }

    /**
     * 刷新界面标题文字
     *
     * @param content：String content Title 内容
     */
    public void refreshTitleContent(final String content) {
        // This is a no-op until setupUiHandlers has found the title view. Off the main thread, the
        // update is posted through mView.
        if (mTvTitle != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                mTvTitle.setText(content);
            } else {
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvTitle.setText(content);
                    }
                });
            }
        }

    }

    abstract public int getTitleStringId();

    abstract public void addChildView(ViewGroup group);

    /**
     * An override must still provide the ll_parent, ll_title, imageView_return and tv_title ids,
     * because they are looked up and cast below.
     */
    protected int getRootLayout() {
        return R.layout.base_setting_fragment;
    }

    @Override
    public void setupViewGroup() {
        // mContainer supplies layout params, but the view is not attached to it.
        mView = mFlater.inflate(getRootLayout(), mContainer, false);
        mLlParent = (LinearLayout) mView.findViewById(R.id.ll_parent);
        mLlTitle = (RelativeLayout) mView.findViewById(R.id.ll_title);
        addChildView(mLlParent);

        setParentBg(mLlParent);
    }

    @Override
    public void setupUiHandlers() {
        mIvReturn = (ImageView) mView.findViewById(R.id.imageView_return);
        mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
    }

    @Override
    public void setupUiEvents() {
        // A subclass that returns 0 keeps whatever title text the layout has.
        if (getTitleStringId() != 0) {
            mTvTitle.setText(getTitleStringId());
        }
        mIvReturn.setOnClickListener(getReturnListener());
    }

    protected View.OnClickListener getReturnListener() {
        return new OnMultiClickListener.OnClick() {
            @Override
            public void onMultiClick(View v) {
                // The hook runs before popBackStack, so a subclass can act while the fragment is
                // still on the back stack.
                onImageViewReturnPressed();
                getFragmentManager().popBackStack();
            }
        };
    }

    protected void onImageViewReturnPressed() {
    }

    /**
     * Called from setupViewGroup with the content container; override it to change the background.
     */
    public void setParentBg(View parentView) {
        parentView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void setupStrings() {

    }

    @Override
    public void restoreUi() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onServiceDisconnecting runs after super.onDestroy, so subclasses can drop service
        // receivers when the fragment goes away.
        onServiceDisconnecting();
    }

    public void setReturnVisibility(int visibility) {
        // This needs setupUiHandlers to have run, or mIvReturn is null.
        mIvReturn.setVisibility(visibility);
    }
}

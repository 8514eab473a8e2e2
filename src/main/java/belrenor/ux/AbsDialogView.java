/*
 * Builds the standard dialog body from the abs_dialog layout and routes its two buttons. A caller
 * constructs it, chains the setters for title, texts and listeners, then passes it to
 * AbsDialog.setContextView, which calls initView and puts the root into the dialog. dismiss and
 * the default Cancel depend on that call, because they act on the stored dialog. Subclasses can
 * swap the layout through inflateRootView and adjust it in InitRootLayout, both of which run
 * inside this constructor.
 */
package belrenor.ux;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import belrenor.castbox.controller.R;

/**
 * Dialog content with a title, a content area (ll_parent) and Cancel/Confirm buttons at the
 * bottom. It is not a View: getRootView() is what goes into the dialog, and initView binds the
 * buttons to that dialog. Cancel dismisses the dialog unless a cancel listener was given. Confirm
 * runs the check listener (false stops it), then the confirm listener, then confirmDismiss(),
 * which does nothing here: such dialogs are closed when the box answers.
 */
public class AbsDialogView
{
    /**
     * How the view is shown. initView(Dialog) passes DIALOG, with a null PopupWindow.
     */
    public enum ViewType
    {
        DIALOG
    }

    /**
     * Returns false to keep the dialog open and skip the confirm listener.
     */
    public interface ConfirmCheckListener
    {
        boolean onClick();
    }

    /**
     * Protected so that subclasses can reach the context, root and content area from
     * InitRootLayout.
     */
    protected Context mContext;
    protected ViewGroup mRootView;
    protected LinearLayout mLlParent;

    private TextView mTvTitle;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private Dialog mDialog;
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mCancelListener;
    private ConfirmCheckListener mConfirmCheckListener;

    /**
     * The views are looked up before InitRootLayout, so subclasses can use them there.
     */
    public AbsDialogView(Context context)
    {
        mContext = context;
        // inflateRootView and InitRootLayout run here, before a subclass's own field initialisers,
        // so overrides must not rely on subclass fields. A replacement layout must still contain
        // ll_parent, title, textView_cancle and textView_confirm, since these are looked up and
        // used without null checks.
        mRootView = inflateRootView();
        mLlParent = (LinearLayout) mRootView.findViewById(R.id.ll_parent);
        mTvTitle = (TextView) mRootView.findViewById(R.id.title);
        mTvCancel = (TextView) mRootView.findViewById(R.id.textView_cancle);
        mTvConfirm = (TextView) mRootView.findViewById(R.id.textView_confirm);
        InitRootLayout();
    }

    protected ViewGroup inflateRootView()
    {
        // Inflated without a parent, so the root's own layout_ attributes are ignored.
        return (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.abs_dialog, null);
    }

    /**
     * Hook for subclasses that reshape the root; the base layout is used as inflated.
     */
    protected void InitRootLayout()
    {
    }

    /**
     * The click handlers read the listener fields only when a button is pressed, so setters called
     * after initView still take effect.
     */
    protected void InitBottomLayout(AbsDialogView.ViewType type, Dialog d, PopupWindow p)
    {
        mTvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCancelListener != null)
                {
                    mCancelListener.onClick(v);
                }
                else
                {
                    dismiss();
                }
            }
        });
        mTvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A check listener that returns false stops everything here and keeps the dialog
                // open. A confirm listener must be set before Confirm is pressed, because it is
                // called without a null check.
                if (mConfirmCheckListener != null && !mConfirmCheckListener.onClick())
                {
                    return;
                }
                mConfirmListener.onClick(v);
                // Runs after the confirm listener, so a subclass that overrides it to close the
                // dialog does so only after the listener has run.
                confirmDismiss();
            }
        });
    }

    protected void confirmDismiss()
    {
    }

    /**
     * Binds the buttons to the dialog. The caller puts getRootView() into the dialog.
     */
    public void initView(Dialog dialog)
    {
        mDialog = dialog;
        InitBottomLayout(ViewType.DIALOG, dialog, null);
    }

    public void dismiss()
    {
        // Valid only after initView has stored the dialog; before that mDialog is null.
        mDialog.dismiss();
    }

    public ViewGroup getRootView()
    {
        return mRootView;
    }

    /**
     * The content area, usable as the parent when inflating content into the dialog.
     */
    public ViewGroup getParentView()
    {
        return mLlParent;
    }

    public View getConfirmView()
    {
        return mTvConfirm;
    }

    public AbsDialogView setTitle(int resId)
    {
        mTvTitle.setText(resId);
        return this;
    }

    public AbsDialogView setTitle(String title)
    {
        mTvTitle.setText(title);
        return this;
    }

    public AbsDialogView setTitleVisibility(int visibility)
    {
        mTvTitle.setVisibility(visibility);
        return this;
    }

    public AbsDialogView setConfirmText(int resId)
    {
        mTvConfirm.setText(resId);
        return this;
    }

    public AbsDialogView setCancelText(int resId)
    {
        mTvCancel.setText(resId);
        return this;
    }

    public AbsDialogView setCancelTextColor(int color)
    {
        mTvCancel.setTextColor(color);
        return this;
    }

    public AbsDialogView setConfirmButtonStatus(boolean enabled)
    {
        // A disabled TextView gets no clicks, so neither the check listener nor the confirm
        // listener runs until the button is enabled again.
        mTvConfirm.setEnabled(enabled);
        return this;
    }

    /**
     * Adds the view below any content already in the content area.
     */
    public AbsDialogView setView(View view)
    {
        // LinearLayout appends in order, so two setView calls stack both views; a view that
        // already has a parent cannot be added.
        mLlParent.addView(view);
        return this;
    }

    public AbsDialogView setOnConfirmListener(View.OnClickListener listener)
    {
        mConfirmListener = listener;
        return this;
    }

    public AbsDialogView setOnConfirmCheckListener(ConfirmCheckListener listener)
    {
        mConfirmCheckListener = listener;
        return this;
    }

    /**
     * A cancel listener replaces the default dismiss, so it must close the dialog itself.
     */
    public AbsDialogView setOnClickListener(View.OnClickListener confirm, View.OnClickListener cancel)
    {
        mConfirmListener = confirm;
        mCancelListener = cancel;
        return this;
    }
}

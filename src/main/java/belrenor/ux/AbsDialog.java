/*
 * Wraps android.app.Dialog with a default theme and a way to take its content from an
 * AbsDialogView.
 */
package belrenor.ux;

import android.app.Dialog;
import android.content.Context;

import belrenor.castbox.controller.R;

/**
 * Dialog that hosts an AbsDialogView, or any content view set by the caller.
 */
public class AbsDialog extends Dialog
{
    /**
     * Uses the Dialog style; callers that want another look pass their own theme.
     */
    public AbsDialog(Context context)
    {
        this(context, R.style.Dialog);
    }

    public AbsDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    /**
     * Binds the view's buttons to this dialog, then shows the view's root as the content.
     */
    public void setContextView(AbsDialogView view)
    {
        // Binding comes before setContentView, so the buttons already act on this dialog when the
        // view appears.
        view.initView(this);
        setContentView(view.getRootView());
    }
}

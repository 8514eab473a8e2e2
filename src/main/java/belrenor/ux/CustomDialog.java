/*
 * Builds a Dialog from a theme and a layout resource, inflating the layout during construction.
 */
package belrenor.ux;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose content is the given layout, set at once so callers can look up its views right
 * after construction.
 */
public class CustomDialog extends Dialog
{
    public CustomDialog(Context context, int themeResId, int layoutResId)
    {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}

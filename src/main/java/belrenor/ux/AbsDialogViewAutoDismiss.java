/*
 * Dialog view whose confirm-dismiss hook just closes the dialog through dismiss().
 */
package belrenor.ux;

import android.content.Context;

public class AbsDialogViewAutoDismiss extends AbsDialogView
{
    public AbsDialogViewAutoDismiss(Context context)
    {
        super(context);
    }

    @Override
    protected void confirmDismiss()
    {
        dismiss();
    }
}

/*
 * Gives an auto-dismissing dialog its root by inflating the abs_static_height_dialog layout with
 * no parent, so no layout params are attached at inflation.
 */
package belrenor.ux;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import belrenor.castbox.controller.R;

public class AbsDialogViewStaticHeight extends AbsDialogViewAutoDismiss
{
    public AbsDialogViewStaticHeight(Context context)
    {
        super(context);
    }

    @Override
    protected ViewGroup inflateRootView()
    {
        return (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.abs_static_height_dialog, null);
    }
}

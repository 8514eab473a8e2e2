/*
 * Dialog view without bottom buttons: it builds on the static-height layout, clears every margin
 * of mLlParent, finds the bottom_button view and hides it with GONE when the bottom layout is set
 * up, so that area takes no space.
 */
package belrenor.ux;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import belrenor.castbox.controller.R;

public class AbsDialogViewNoBtn extends AbsDialogViewStaticHeight
{
    private View mViewBottom;

    public AbsDialogViewNoBtn(Context context)
    {
        super(context);
    }

    @Override
    protected void InitRootLayout()
    {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mLlParent.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
        mLlParent.setLayoutParams(p);

        // InitBottomLayout uses this reference, so it must run after InitRootLayout.
        mViewBottom = mRootView.findViewById(R.id.bottom_button);
    }

    @Override
    protected void InitBottomLayout(AbsDialogView.ViewType type, Dialog d, PopupWindow p)
    {
        mViewBottom.setVisibility(View.GONE);
    }
}

/*
 * Tablet login screen: it supplies the pad class view, with its teacher-logged signal routed by
 * name to slotTeacherHasLogged. It also uses sensor-driven landscape and the pad image viewer.
 */
package belrenor.ux.fragment.pad;

import belrenor.ux.form.BaseFrmClassView;
import belrenor.ux.form.pad.FrmClassViewForPad;
import belrenor.ux.fragment.LoginFragment;
import belrenor.ux.fragment.ShowFileImageFragment;

public class LoginFragmentForPad extends LoginFragment
{

    @Override
    protected BaseFrmClassView getFrmClassView()
    {
        FrmClassViewForPad frmClassView = new FrmClassViewForPad(mActivity);
        frmClassView.sigTeacherHasLogged.connect(this, "slotTeacherHasLogged");
        return frmClassView;
    }

    @Override
    protected void doOrientation()
    {
        setOrientationSensorLandScape();
    }

    @Override
    protected ShowFileImageFragment getShowFileImageFragment()
    {
        return new ShowFileImageFragmentForPad();
    }
}

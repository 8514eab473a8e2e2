/*
 * Pad variant of the snapshot video viewer that locks to sensor-driven landscape both at start and
 * whenever orientation is handled.
 */
package belrenor.ux.fragment.pad;

import belrenor.ux.fragment.ShowSnapshotVideoFragment;

public class ShowSnapshotVideoFragmentForPad extends ShowSnapshotVideoFragment {

    @Override
    protected void doOrientation() {
        setOrientationSensorLandScape();
    }

    @Override
    protected void doStartOrientation() {
        setOrientationSensorLandScape();
    }
}

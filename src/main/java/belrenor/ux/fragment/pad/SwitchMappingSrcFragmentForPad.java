/*
 * Pad variant that only swaps in SwitchGridAdapterForPad, passing the service, surface list,
 * selected ids and bitmap map through unchanged.
 */
package belrenor.ux.fragment.pad;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.ux.fragment.SwitchGridAdapter;
import belrenor.ux.fragment.SwitchGridAdapterForPad;
import belrenor.ux.fragment.SwitchMappingSrcFragment;

public class SwitchMappingSrcFragmentForPad extends SwitchMappingSrcFragment {
    @Override
    protected SwitchGridAdapter getSwitchGridAdapter(NetworkService service, ArrayList<Protocol.tagSurfaceItem> surfaceList, ArrayList<Integer> selectIds,
            HashMap<String, Bitmap> bitmapMap) {
        return new SwitchGridAdapterForPad(service, surfaceList, selectIds,
                bitmapMap);
    }
}

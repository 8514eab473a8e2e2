/*
 * Gives every thumbnail a fixed size taken from the right_frame_layout_width dimension, with a
 * 16:9 shape, and inherits all other cell binding from SwitchGridAdapter.
 */
package belrenor.ux.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;

public class SwitchGridAdapterForPad extends SwitchGridAdapter {


    public SwitchGridAdapterForPad(NetworkService service, ArrayList<Protocol.tagSurfaceItem> SurfaceList, ArrayList<Integer> SelectIds, HashMap<String, Bitmap> ThumbnailMap) {
        super(service, SurfaceList, SelectIds, ThumbnailMap);
    }

    @Override
    protected void setThumbnailParam(ImageView iv) {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // Unlike the parent, mRatio and the measured size are never consulted here, so the size
        // stays the same across redraws.
        layout.width = (int) (mRefService.getResources().getDimension(R.dimen.right_frame_layout_width));
        // For example, a width of 640 gives a height of 360.
        layout.height = layout.width * 9 / 16;
        iv.setLayoutParams(layout);
    }
}

/*
 * Declares what wallpaper-selection fragments must accept: a list of wallpaper ids, one selected
 * id, and a call that enables selection.
 */
package belrenor.ux.fragment;

import java.util.ArrayList;

import belrenor.ux.form.BaseFragment;

public abstract class AbsSelectWallPaperFragment extends BaseFragment {
    public final String KEY_DATA_LIST = "data_list";
    public final String KEY_SELECT = "select";

    public abstract void setWallpaperIdList(ArrayList<String> wallpaperIdList);

    public abstract void setWallpaperIdSelected(String wallpaperIdSelect);

    public abstract void enableWallPaperSelected();
}

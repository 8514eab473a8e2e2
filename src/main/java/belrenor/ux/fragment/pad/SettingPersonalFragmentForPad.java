/*
 * Subclasses the shared personal-settings page and changes only two things. onClick takes the
 * language row for itself and shows a popup list, passing every other click to the base page, and
 * getSelectWallPaperFragment supplies the pad's wallpaper fragment. The popup reuses the base
 * page's mPop, inflater, language list and service reference.
 */
package belrenor.ux.fragment.pad;

import static belrenor.nt.module.OptionModuleDefines.VALUE_YES;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.nt.module.OptionModuleDefines;
import belrenor.ux.fragment.AbsSelectWallPaperFragment;
import belrenor.ux.fragment.SettingPersonalFragment;
import belrenor.ux.setting.PopAdapterForPad;

/**
 * Pad personal page. The pad layout has no return button, so the base page opens no language page;
 * the language row here opens a popup list instead (the base made mPop a third of the screen wide
 * for this). The wallpaper row opens the pad wallpaper screen.
 */
public class SettingPersonalFragmentForPad extends SettingPersonalFragment {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linearLayout_personal_language) {
            // Clicks are ignored while the sliding layout is moving, as in the base page.
            if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
                Log.d("sliding", " sliding   triggered  onClick");
                return;
            }
            showLanguagePop();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Lists the box's languages with the current one marked. A tap sends only the language field
     * and closes the list; the refreshed value comes back through slotPersonalGetResponse.
     */
    private void showLanguagePop() {
        // A fresh list view is inflated on each open and replaces the popup's content, so the
        // marked row always matches msLanguageSelected at that moment.
        View view = mFlater.inflate(R.layout.pop_change_language, null);
        ListView listView = (ListView) view.findViewById(R.id.listView_pop_language);
        // indexOf gives -1 when the current language is not in mLanguageList.
        listView.setAdapter(new PopAdapterForPad(mLanguageList, mActivity, mLanguageList.indexOf(msLanguageSelected)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OptionModuleDefines.tagOptionPersonalSet set = new OptionModuleDefines.tagOptionPersonalSet();
                set.SetLanguageSelect = VALUE_YES;
                set.LanguageSelect = mLanguageList.get(position);
                // Without a bound service nothing is sent, but the list still closes.
                if (mRefService != null) {
                    mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendRequestSetPersonal(set);
                }
                mPop.dismiss();
            }
        });
        mPop.setContentView(view);
        Common.showWindow(mPop, mView, mActivity.getWindow());
    }

    @Override
    protected AbsSelectWallPaperFragment getSelectWallPaperFragment() {
        // Each call returns a new WallpaperLocalControlFragment, so no state carries over between
        // openings.
        return new WallpaperLocalControlFragment();
    }
}

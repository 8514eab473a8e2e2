/*
 * Lets the user pick a log level from a single-column list whose items come from GridFragment's
 * KEY_DATA_LIST argument; nothing is loaded here. The row whose DisplayName equals the
 * KEY_STRING_SELECT argument is highlighted. Tapping a row sends a "LogcatRadio" command with that
 * level and pops back. FactoryTestFragment learns the result through its own response slot.
 */
package belrenor.ux.fragment;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import belrenor.castbox.controller.R;
import belrenor.nt.NetworkService;
import belrenor.nt.module.OptionModuleDefines.tagZoneItem;
import belrenor.ux.DataListAdapter;
import belrenor.ux.DataListAdapter.ListAdapterInterface;
import belrenor.ux.DataListAdapter.ViewHolder;

public class FactoryTestLogRadioFragment extends GridFragment<tagZoneItem> {

    /**
     * This String hides GridFragment's int mSelected; all the code in this class uses the string.
     */
    private String mSelected;
    public static final String KEY_STRING_SELECT = "string_select";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which reads the list argument.
        if (getArguments() != null) {
            mSelected = getArguments().getString(KEY_STRING_SELECT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViewGroup() {
        super.setupViewGroup();
        // Removes the gap between rows so the single column reads as a plain list.
        mGridView.setVerticalSpacing(0);
    }

    @Override
    public ListAdapterInterface<tagZoneItem> getListAdapterInterface() {
        return new ListAdapterInterface<tagZoneItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.setting_timezone_item;
            }

            @Override
            public void regesterListeners(ViewHolder viewHolder, int position) {
            }

            @Override
            public void initListViewItem(View convertView, ViewHolder holder, DataListAdapter<tagZoneItem> adapter, int position) {
                tagZoneItem info = adapter.getItem(position);
                holder.tvs[0].setText(info.DisplayName);
                // Rows are matched by display name. A null mSelected equals no name, so no row is
                // highlighted.
                if (info.DisplayName.equals(mSelected)) {
                    holder.tvs[0].setTextColor(mRefService.getResources().getColor(R.color.pop_list_text_selected_color));
                    // Both branches set the color and the check icon, so a bound row never keeps
                    // the look of the other state.
                    holder.ivs[0].setVisibility(View.VISIBLE);
                } else {
                    holder.tvs[0].setTextColor(mRefService.getResources().getColor(
                            R.color.pop_list_text_color));
                    holder.ivs[0].setVisibility(View.GONE);
                }

            }

            @Override
            public void initLayout(View convertView, ViewHolder holder) {
                // Each row holds one text slot and one check-icon slot, taken from
                // setting_timezone_item.
                holder.tvs = new TextView[1];
                holder.ivs = new ImageView[1];
                holder.tvs[0] = (TextView) convertView.findViewById(R.id.textView_name);
                holder.ivs[0] = (ImageView) convertView
                        .findViewById(R.id.imageView_pop_list_select);
            }

            @Override
            public boolean isSameObject(tagZoneItem t1, tagZoneItem t2) {
                return false;
            }

        };
    }

    /**
     * Replaces the adapter's data. mAdapter exists only after GridFragment.setupUiHandlers.
     */
    public void setTimeZoneList(ArrayList<tagZoneItem> list) {
        mAdapter.setShowDataList(list);
    }

    /**
     * Moves the highlight, then redraws the rows so the new match shows.
     */
    public void setTimeZoneSelect(String selectName) {
        mSelected = selectName;
        mAdapter.notifyDataSetChanged();
    }

    private void sendLogLevel(tagZoneItem item) {
        if (mRefService != null) {
            // "Disable" is sent as "0", and other names, such as "4", are sent as they are. If no
            // service is attached, nothing is sent.
            mRefService.mEboxJNIBinder.mOptionV3ModuleManagement.sendDebugMode("LogcatRadio", item.DisplayName.equals("Disable") ? "0" : item.DisplayName);
        }
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same sliding guard as the other pages, so drags do not pick a level.
                if (mFractionTranslateLayout != null && mFractionTranslateLayout.isSliding()) {
                    Log.d("sliding", " sliding   triggered  onClick");
                    return;
                }
                // Pops back straight after sending, without waiting for the reply.
                sendLogLevel(mAdapter.getItem(position));
                getFragmentManager().popBackStack();
            }
        };
    }

    @Override
    public int getTitleStringId() {
        return R.string.log_radio;
    }

    @Override
    public View getEmptyView(ViewGroup viewGroup) {
        // Returning null makes GridFragment set no empty view.
        return null;
    }

    @Override
    public void onServiceConnected(Service service) {
        // Only stores the service; this fragment subscribes to no signal.
        mRefService = (NetworkService) service;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onServiceDisconnecting() {

    }

}

/*
 * Shows the selected row by swapping the check icon's image; the text color and the icon's
 * visibility stay as inflated.
 */
package belrenor.ux.setting;

import android.content.Context;

import java.util.List;

import belrenor.castbox.controller.R;

public class PopAdapterForPad extends PopAdapter {
    public PopAdapterForPad(List<String> data, Context context, int nSelected){
        super(data, context, nSelected);
    }
    protected void dealSelected(boolean bSelected, PopAdapter.ViewHolder holder){
        if(bSelected){
            holder.ivSelected.setImageResource(R.drawable.item_click_selected);
        }else{
            holder.ivSelected.setImageResource(R.drawable.item_click_normal);
        }
    }

}

/*
 * Popup list of video quality labels in which selection swaps the check icon. Rows labelled 720P
 * or 1080P also show a second line of text taken from string resources.
 */
package belrenor.ux.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import belrenor.castbox.controller.R;

public class PopAdapterVideoQualityForPad extends PopAdapter {
    public PopAdapterVideoQualityForPad(List<String> data, Context context, int nSelected){
        super(data, context, nSelected);
    }
    protected void dealSelected(boolean bSelected, PopAdapter.ViewHolder holder){
        if(bSelected){
            holder.ivSelected.setImageResource(R.drawable.item_click_selected);
        }else{
            holder.ivSelected.setImageResource(R.drawable.item_click_normal);
        }
    }

    /**
     * Also binds the second text view, which the base holder leaves unset.
     */
    public ViewHolder initViewHolder(View convertView){
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) convertView.findViewById(R.id.textView_pop_list_name);
        holder.tv2Name = (TextView) convertView.findViewById(R.id.textView_pop_list_name2);
        holder.ivSelected = (ImageView) convertView.findViewById(R.id.imageView_pop_list_select);
        return holder;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView calls this class's initViewHolder and dealSelected, so the icon is already
        // set before the label checks below.
        convertView = super.getView(position, convertView, parent);
        TextView tvName = (TextView)convertView.findViewById(R.id.textView_pop_list_name);
        TextView tv2Name = (TextView)convertView.findViewById(R.id.textView_pop_list_name2);
        // Labels are matched by exact, case-sensitive text. Any other label hides tv2Name.
        if(tvName.getText().toString().equals("720P")) {
            tv2Name.setText(R.string.recording_720p);
            tv2Name.setVisibility(View.VISIBLE);
        } else if(tvName.getText().toString().equals("1080P")) {
            tv2Name.setText(R.string.recording_1080p);
            tv2Name.setVisibility(View.VISIBLE);
        } else {
            // Needed because rows are recycled: a view that last showed 720P would otherwise keep
            // its second line.
            tv2Name.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Backs a popup list of strings and marks one row as selected. getView inflates the layout from
 * getLayout, fills a ViewHolder through initViewHolder, then calls dealSelected for the row at
 * mnSelected. Subclasses override these three hooks to change the layout, the extra views and how
 * selection looks.
 */
package belrenor.ux.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import belrenor.castbox.controller.R;

public class PopAdapter extends BaseAdapter {
    protected Context mContext;
    private List<String> mList;
    /**
     * Index of the highlighted row; a value outside 0 to size-1 highlights no row.
     */
    private int mnSelected;
    private boolean mbTransparentBg;

    public PopAdapter(List<String> data, Context context, int nSelected){
        this(data, context, nSelected, false);
    }
    public PopAdapter(List<String> data, Context context, int nSelected, boolean bTransparentBg){
        mList = data;
        mContext = context;
        mnSelected = nSelected;
        mbTransparentBg = bTransparentBg;
    }
    /**
     * Only stores the index; rows already on screen keep their look until getView binds them
     * again.
     */
    public void setSelected(int nSelected){
        mnSelected = nSelected;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    class ViewHolder {
        TextView tvName;
        /**
         * This class's initViewHolder leaves it null; only subclasses that look it up fill it.
         */
        TextView tv2Name;
        ImageView ivSelected;
    }

    public int getLayout(){
        return R.layout.pop_list_item;
    }
    public ViewHolder initViewHolder(View convertView){
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) convertView.findViewById(R.id.textView_pop_list_name);
        holder.ivSelected = (ImageView) convertView.findViewById(R.id.imageView_pop_list_select);
        return holder;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(getLayout(), null);
            // The background is cleared only when a row is first inflated; recycled views already
            // carry that change.
            if(mbTransparentBg)
                convertView.setBackground(null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches run on every bind, so a recycled view loses the previous row's selected
        // look.
        if(position == mnSelected){
            dealSelected(true, holder);
        }else{
            dealSelected(false, holder);
        }
        holder.tvName.setText(mList.get(position));
        return convertView;
    }
    protected void dealSelected(boolean bSelected, PopAdapter.ViewHolder holder){
        if(bSelected){
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.pop_list_text_selected_color));
            holder.ivSelected.setVisibility(View.VISIBLE);
        }else{
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.pop_list_text_color));
            holder.ivSelected.setVisibility(View.GONE);
        }
    }
}

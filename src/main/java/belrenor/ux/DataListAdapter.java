/*
 * Backs a ListView or GridView with a list of items whose rows a ListAdapterInterface describes.
 * getView inflates a row only when no recycled view is offered, and lets the interface fill a
 * ViewHolder that is stored as the row's tag. On every call it then asks the interface to bind the
 * item and attach listeners. List swaps and refreshes from other threads are posted to the main
 * looper, so notifyDataSetChanged always runs on the UI thread.
 */
package belrenor.ux;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic list/grid adapter. The row layout, the view lookup, the binding and the listeners all
 * come from a ListAdapterInterface. The list passed in is kept, not copied, so callers that change
 * it in place only need notifyDataSetChanged.
 */
public class DataListAdapter<T> extends BaseAdapter {
    private Context mContext;
    private ListAdapterInterface<T> mInterface;
    private List<T> mDataShowList;
    /**
     * Bound to the main looper explicitly, so the adapter can be created on any thread and still
     * posts to the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ListAdapterInterface<T> {
        int getLayoutId();

        /**
         * Runs once per inflated row: looks the row's views up into the holder.
         */
        void initLayout(View convertView, ViewHolder holder);

        /**
         * Runs on every getView: fills the row for the position.
         */
        void initListViewItem(View convertView, ViewHolder holder, DataListAdapter<T> adapter, int position);

        /**
         * Runs on every getView after initListViewItem.
         */
        void regesterListeners(ViewHolder holder, int position);

        boolean isSameObject(T t1, T t2);
    }

    /**
     * Filled by ListAdapterInterface.initLayout; the adapter keeps it as the row's tag.
     */
    public static class ViewHolder {
        public View root;
        public TextView[] tvs;
        public ImageView[] ivs;
    }

    public DataListAdapter(Context context, ListAdapterInterface<T> listAdapterInterface) {
        this(context, listAdapterInterface, null);
    }

    /**
     * A null list shows as empty.
     */
    public DataListAdapter(Context context, ListAdapterInterface<T> listAdapterInterface, List<T> list) {
        mContext = context;
        mInterface = listAdapterInterface;
        mDataShowList = (list == null) ? new ArrayList<T>() : list;
    }

    /**
     * May be called from any thread: the list is swapped and the rows refreshed on the main
     * thread. A null list shows as empty.
     */
    public void setShowDataList(final List<T> list) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The swap itself happens on the main thread, so after a call from a worker thread
                // getDataShowList returns the old list until this post has run.
                mDataShowList = (list == null) ? new ArrayList<T>() : list;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Never null.
     */
    public List<T> getDataShowList() {
        return mDataShowList;
    }

    /**
     * Refreshes the rows after the items were changed in place. May be called from any thread.
     */
    public void fresh() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs at once and the change is visible on return; from any
        // other thread it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    @Override
    public int getCount() {
        return mDataShowList.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, so positions must come
        // from the current count.
        return mDataShowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps the holder and the view contents of its previous item, so
        // initListViewItem must set every view it uses, or the old item's values stay visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mInterface.getLayoutId(), parent, false);
            holder = new ViewHolder();
            mInterface.initLayout(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        mInterface.initListViewItem(convertView, holder, this, position);
        mInterface.regesterListeners(holder, position);
        return convertView;
    }
}

/*
 * Binds the shops the user can switch to, one row each with name and address. A ViewHolder kept in
 * each row's tag saves repeated view lookups. updateListView swaps in a new list and redraws.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.model.MainChoseShopModel;

/**
 * Shops the user can switch to: name and address. A null list shows no rows.
 */
public class MainChoseShopAdapter extends BaseAdapter {
    private List<MainChoseShopModel> list;
    private LayoutInflater mInflater;

    public MainChoseShopAdapter(Context context, List<MainChoseShopModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Passing null is allowed and empties the list on the next redraw.
     */
    public void updateListView(List<MainChoseShopModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null is treated as empty, so the list view asks for no rows and getView is never
        // reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so callers must pass a position below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only for a new row; recycled rows reuse the holder in the tag.
            convertView = mInflater.inflate(R.layout.item_mainchoseshop, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.mainchoseshop_name);
            holder.address = (TextView) convertView.findViewById(R.id.mainchoseshop_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text comes from the model at this position each time, since a recycled row still shows
        // the previous shop.
        holder.name.setText(list.get(position).getShopname());
        holder.address.setText(list.get(position).getShopaddress());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;
    }
}

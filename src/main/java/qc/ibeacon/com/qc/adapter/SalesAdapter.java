/*
 * Lists sold goods as rows that can slide sideways, wrapping each inflated item layout in a
 * SliderView that becomes the row view itself. Each row shows the goods name, the totalprice field
 * mapped through YES and NO, and a chosen icon picked from the status. updateListView swaps in a
 * new list and asks the list view to redraw.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.model.SalesModel;
import qc.ibeacon.com.qc.widget.SliderView;

/**
 * 售出商品
 */
public class SalesAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SalesModel> list;
    private Context context;


    public SalesAdapter(Context mContext, List<SalesModel> lise) {
        this.context = mContext;
        this.list = lise;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Replaces the list reference rather than copying items, then triggers a redraw; getCount and
     * getView read the new list from then on.
     */
    public void updateListView(List<SalesModel> mlist){
        list=mlist;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled view, when present, must be a SliderView made here, since it is cast
        // without a check.
        SliderView slideView = (SliderView) convertView;
        ViewHolder holder = null;
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.item_sales_lv, null);
            slideView = new SliderView(context);
            slideView.setContentView(itemView);
            // The holder finds its views through the SliderView after the item layout is set as
            // its content.
            holder = new ViewHolder(slideView);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        SalesModel salesModel = list.get(position);
        // Called on every bind, recycled or not, before the row is refilled.
        slideView.shrink();
        holder.name.setText(salesModel.getGoodsname());
        // "YES" and "NO" are shown as 是 and 否; any other non-null value is shown as it is, and
        // null shows nothing (a recycled row must not keep another item's price).
        if (salesModel.getTotalprice()!=null){
            if (salesModel.getTotalprice().equals("YES")){
                holder.privce.setText("是");
            }else if (salesModel.getTotalprice().equals("NO")){
                holder.privce.setText("否");
            }else {
                holder.privce.setText(salesModel.getTotalprice());
            }
        } else {
            holder.privce.setText("");
        }
        // Status "0" shows the sales_default icon; any other value, null included, shows
        // sales_selected.
        if ("0".equals(salesModel.getStatus())) {
            holder.chose.setImageResource(R.mipmap.sales_default);
        } else {
            holder.chose.setImageResource(R.mipmap.sales_selected);
        }
        return slideView;
    }



    class ViewHolder {
        public TextView name, privce;
        public ImageView chose;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.sales_name);
            privce = (TextView) view.findViewById(R.id.sales_price);
            chose = (ImageView) view.findViewById(R.id.sales_chose);
        }

    }
}

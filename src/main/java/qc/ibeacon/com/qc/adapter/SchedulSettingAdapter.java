/*
 * Binds shift types, each row showing the name and the time range. SchedulChoseAdapter reuses it
 * unchanged for picking a shift. Rows are recycled through a ViewHolder in the view tag.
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
import qc.ibeacon.com.qc.model.SchedulSettingModel;

/**
 * Shift types: the name and "from--to".
 */
public class SchedulSettingAdapter extends BaseAdapter {
    /**
     * Must not be null: getCount calls size directly.
     */
    private List<SchedulSettingModel> list;
    private LayoutInflater mInflater;

    public SchedulSettingAdapter(Context context, List<SchedulSettingModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when the list view has no row to reuse.
            convertView = mInflater.inflate(R.layout.item_schedul, null);
            holder = new ViewHolder();
            holder.desc = (TextView) convertView.findViewById(R.id.schedul_status_desc);
            holder.time = (TextView) convertView.findViewById(R.id.schedul_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchedulSettingModel model = list.get(position);
        holder.desc.setText(model.getStatus_desc());
        // Example: from "09:00" and to "18:00" show as "09:00--18:00".
        holder.time.setText(model.getTimefrom() + "--" + model.getTimeto());
        return convertView;
    }

    class ViewHolder {
        TextView desc;
        TextView time;
    }
}

/*
 * Binds message rows showing each item's title and time. Rows are recycled through a ViewHolder in
 * the view tag. The list is fixed at construction, because the class has no update method.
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
import qc.ibeacon.com.qc.model.MyMessageModel;

/**
 * Message rows: title and time. A null list shows no rows.
 */
public class MyMessageAdapter extends BaseAdapter {
    private List<MyMessageModel> list;
    private LayoutInflater mInflater;

    public MyMessageAdapter(Context context, List<MyMessageModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null is treated as empty, so no rows are requested.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly; only valid for positions below getCount.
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
            // Inflated once per new row; the holder stored in the tag replaces findViewById on
            // reuse.
            convertView = mInflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.message_title);
            holder.time = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields are rewritten on every bind, so a recycled row never keeps the previous
        // message's text.
        holder.title.setText(list.get(position).getNewstitle());
        holder.time.setText(list.get(position).getNewstime());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
    }
}

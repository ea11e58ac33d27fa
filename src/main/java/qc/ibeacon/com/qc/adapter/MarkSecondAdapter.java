/*
 * Binds a list of string maps to list rows, one row per map, with four text fields per row read
 * from the keys mark_big, mark_small, mark_insert and mark_mark. The list passed to the
 * constructor is kept as given, not copied, so getCount and getView read whatever it holds at the
 * time. Rows are reused through a ListItemView holder stored in each row's tag.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import qc.ibeacon.com.qc.R;

/**
 * 定义adapter
 */
public class MarkSecondAdapter extends BaseAdapter {
    private List<Map<String, Object>> listItems;
    private LayoutInflater mInflater;
    private Context context;

    public MarkSecondAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;

        this.mInflater = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the map itself, and getItemId uses the position as the id.
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = mInflater.inflate(R.layout.item_marksecond, null);
            listItemView.mark_big = (TextView) convertView.findViewById(R.id.mark_big);
            listItemView.mark_small = (TextView) convertView.findViewById(R.id.mark_small);
            listItemView.mark_insert = (TextView) convertView.findViewById(R.id.mark_insert);
            listItemView.mark_mark = (TextView) convertView.findViewById(R.id.mark_mark);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Each value is cast to String, so a value of any other type throws ClassCastException,
        // and a missing key gives null.
        listItemView.mark_big.setText((String) listItems.get(position).get("mark_big"));
        listItemView.mark_small.setText((String) listItems.get(position).get("mark_small"));
        listItemView.mark_insert.setText((String) listItems.get(position).get("mark_insert"));
        listItemView.mark_mark.setText((String) listItems.get(position).get("mark_mark"));
        return convertView;
    }


    /**
     * Caches the four TextViews found once per inflated row, so a recycled row skips findViewById.
     */
    public final class ListItemView {
        public TextView mark_big, mark_small, mark_insert, mark_mark;
    }

}

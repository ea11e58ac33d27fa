/*
 * Binds shop rows with an optional letter header above each group. The header letter for a row
 * comes from the first character of its pinyin. A row shows the header only when it is the first
 * row carrying that letter. Headers only group correctly when the list is already sorted by that
 * letter.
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
import qc.ibeacon.com.qc.model.SortModel;

/**
 * Shops sorted by pinyin; the first row of each initial shows the letter as a section header.
 * Initials other than A-Z fall under "#".
 */
public class ChoseShopAdapter extends BaseAdapter {
    /**
     * Must not be null: getCount calls size directly.
     */
    private List<SortModel> list;
    private LayoutInflater mInflater;

    public ChoseShopAdapter(Context context, List<SortModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the whole list reference, for example a filtered result, and redraws.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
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
            // Inflated once per recycled row; later calls reuse it through the ViewHolder in the
            // tag.
            convertView = mInflater.inflate(R.layout.item_choseshop, null);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.choseshop_catalog);
            holder.name = (TextView) convertView.findViewById(R.id.choseshop_name);
            holder.address = (TextView) convertView.findViewById(R.id.choseshop_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        // Example: pinyin "beijing", "baoan", "chaoyang" give sections 'B', 'B', 'C'. Rows 0 and 2
        // show B and C, and row 1 hides its header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The section is a char code, so it is cast back to a char to show the letter.
            holder.catalog.setText(String.valueOf((char) section));
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(model.getShopname());
        holder.address.setText(model.getShopaddress());
        return convertView;
    }

    public int getSectionForPosition(int position) {
        String pinyin = list.get(position).getPinyin();
        // Null or empty pinyin maps to '#', and lower case is raised, so "shanghai" gives 'S'.
        char c = pinyin == null || pinyin.length() == 0 ? '#' : Character.toUpperCase(pinyin.charAt(0));
        // Anything outside A–Z, such as '1' or '-', becomes '#'.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /**
     * Linear scan from the top, so each getView call costs O(n); returns -1 when no row has the
     * section.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView catalog;
        TextView name;
        TextView address;
    }
}

/*
 * Draws a vertical timeline of duty entries, one row per DutyBean, each with its text, a type icon
 * and a connecting line down to the next row. The five icon bitmaps are decoded once in the
 * constructor and shared by every row. getView picks one by the entry's type and hides the
 * connector on the last row.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.DutyBean;

/**
 * 定义adapter
 */
public class TimeAxisAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<DutyBean> list;
    private LayoutInflater mInflater;
    /**
     * Decoded from resources once per adapter, so rows reuse the same Bitmap objects rather than
     * decoding on each bind.
     */
    Bitmap onDutyGray, offDutyGray, onDutyBlue, offDutybule, rest;

    public TimeAxisAdapter(ArrayList<DutyBean> list, Context context) {
        this.list = list;
        this.mContext = context;
        // 获取LayoutInflater实例
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onDutyGray = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.on);
        offDutyGray = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.under_default);
        onDutyBlue = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.on_select);
        offDutybule = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.overwork);
        rest = BitmapFactory.decodeResource(mContext.getResources(),
                R.mipmap.rest);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0 for every row; entries are read from list
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = mInflater.inflate(R.layout.item_time_axis,
                    null);
            viewholder.tv = (TextView) convertView.findViewById(R.id.text);
            viewholder.line = convertView.findViewById(R.id.line);
            viewholder.img = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // The connector links a row to the one below, so it is hidden on the last row, and a
        // one-item list has no connector at all. Example: with 4 entries, rows 0 to 2 show it and
        // row 3 hides it.
        if (list.size() < 2) {
            viewholder.line.setVisibility(View.GONE);
        } else if (position == list.size() - 1) {
            viewholder.line.setVisibility(View.GONE);
        } else {
            viewholder.line.setVisibility(View.VISIBLE);
        }
        viewholder.tv.setText(list.get(position).getText());
        // Type 0 gives onDutyGray, 1 onDutyBlue, 2 offDutybule, 3 rest and 5 offDutyGray; any
        // other type, such as 4, sets no icon in this call.
        switch (list.get(position).getType()) {
            case 0:
                viewholder.img.setImageBitmap(onDutyGray);
                break;
            case 1:
                viewholder.img.setImageBitmap(onDutyBlue);
                break;
            case 2:
                viewholder.img.setImageBitmap(offDutybule);
                break;
            case 5:
                viewholder.img.setImageBitmap(offDutyGray);
                break;
            case 3:
                viewholder.img.setImageBitmap(rest);
                break;
        }
        return convertView;
    }

    class Viewholder {
        ImageView img;
        View line;
        TextView tv;
    }
}

/*
 * Lists report inspection items, each row showing the item name and its score. The score is
 * coloured by how it compares with the item's qc_score. Rows are reused through a ViewHolder, so
 * getView resets every view it touches, including the top divider and the end line that only the
 * first and last rows change.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.ReportField;

/**
 * 提供报备评分数据
 */
public class ReportFieldAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReportField> list;
    private LayoutInflater mInflater;

    public ReportFieldAdapter(ArrayList<ReportField> list, Context context) {
        this.list = list;
        this.mContext = context;
        // 获取LayoutInflater实例
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report_filed, null);
            viewHolder = new ViewHolder();
            viewHolder.end = convertView.findViewById(R.id.endline);
            viewHolder.v = convertView.findViewById(R.id.line);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both divider lines are reset to their default state before the position checks below,
        // because a recycled row may carry the first or last row's settings.
        viewHolder.tv.setText(list.get(position).getQc_item());
        viewHolder.v.setVisibility(View.VISIBLE);
        viewHolder.end.setVisibility(View.GONE);
        // The text "null" means no score and leaves the field empty. Any other score and its
        // qc_score must parse as integers. A score below qc_score, such as 8 against 10, takes
        // color_ff3f40; an equal or higher one takes color_333333.
        if ("null".equals(list.get(position).getScore())) {
            viewHolder.score.setText("");
        } else {
            viewHolder.score.setText(list.get(position).getScore());
            if (Integer.valueOf(list.get(position).getScore()) < Integer.valueOf(list.get(position).getQc_score())) {
                viewHolder.score.setTextColor(mContext.getResources().getColor(R.color.color_ff3f40));
            } else {
                viewHolder.score.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
        }
        // With three items, row 0 hides the top divider and row 2 shows the end line; a single
        // item does both.
        if (position == 0) {
            viewHolder.v.setVisibility(View.GONE);
        }
        if (position == list.size() - 1) {
            viewHolder.end.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        TextView score;
        View end;
        View v;
    }
}

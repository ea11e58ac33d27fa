/*
 * Lists QC shop reports as swipeable rows showing shop, address, date and a score badge, over a
 * list that the caller owns. The delete control asks for confirmation and sends the server delete
 * without waiting for it. It then removes the report from this list and from the hosting
 * MarkActivity's own list before redrawing, so the adapter only works inside that activity.
 * updateListView points the adapter at a new list.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.MarkActivity;
import qc.ibeacon.com.qc.model.MarkModel;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.widget.SliderView;

public class MarkAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so removals in getView change the caller's list.
     */
    private List<MarkModel> list;
    private LayoutInflater mInflater;

    public MarkAdapter(Context mContext, List<MarkModel> list) {
        super();
        this.context = mContext;
        this.list = list;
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
     * Replaces the list by reference and redraws; later deletes remove items from this new list.
     */
    public void updateListView(List<MarkModel> mlist) {
        this.list = mlist;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unneccessary calls to findViewById() on each row.
        SliderView slideView = (SliderView) convertView;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to re-inflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.
        ViewHolder holder;
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.item_markshop, null);
            slideView = new SliderView(context);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);

            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }

        // Captured as final so the delete listener can remove this exact model from the activity's
        // list, while the removal from this adapter's list goes by position.
        final MarkModel markModel = list.get(position);
        // Called on every bind, new or recycled, before the row's fields are filled.
        slideView.shrink();

        holder.shop.setText(markModel.getShopname());
        holder.address.setText(markModel.getAddress());
        // "0000-00-00" means no date and shows as empty, as null does.
        holder.date.setText("0000-00-00".equals(markModel.getQc_date()) ? "" : markModel.getQc_date());
        // A non-null score must be a decimal integer string, because Integer.valueOf throws on
        // anything else. The ranges pick the badge: 80 and up uses project_scores, 60 to 79 uses
        // project_low, and below 60 uses project_nopoints. For example "75" parses to 75, fails
        // the first test and passes the second. A null score shows "0" with the no-points badge.
        if (markModel.getQc_score() != null) {
            holder.point.setText(markModel.getQc_score());

            if ((Integer.valueOf(list.get(position).getQc_score())) >= 80) {
                LogUtils.d(">= 80" + Integer.valueOf(list.get(position).getQc_score()));
                holder.re_point.setBackgroundResource(R.mipmap.project_scores);
            }
            else if ((Integer.valueOf(list.get(position).getQc_score())) >= 60 && Integer.valueOf(list.get(position).getQc_score()) <= 79) {
                LogUtils.d(">= 60");
                holder.re_point.setBackgroundResource(R.mipmap.project_low);
            }
            else if ((Integer.valueOf(list.get(position).getQc_score())) < 60) {
                LogUtils.d(">= 0");
                holder.re_point.setBackgroundResource(R.mipmap.project_nopoints);
            }
        } else {
            holder.point.setText("0");
            holder.re_point.setBackgroundResource(R.mipmap.project_nopoints);
        }
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm step casts context to MarkActivity to reach its public list, so the
                // adapter must be built with that activity as its context.
                AlertDialogUtils dialog = new AlertDialogUtils(context).builder()
                        .setMsg("是否删除?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.d("++++++++++++++删除++++++++++++++");
                                // The server delete is not awaited. The row is removed locally at
                                // once using the position captured when the row was bound, and
                                // from the screen's full list too, which differs while filtered.
                                dele(markModel.getId());
                                list.remove(position);
                                ((MarkActivity) context).list.remove(markModel);
                                notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                dialog.show();
            }
        });

        return slideView;
    }

    /**
     * Child views of one row, found once in the slider that wraps the item layout and kept in the
     * row's tag for recycled rows.
     */
    class ViewHolder {
        public TextView shop;
        public TextView address;
        public TextView date;
        public TextView point;
        public LinearLayout re_point;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            shop = (TextView) view
                    .findViewById(R.id.item_shop);
            address = (TextView) view
                    .findViewById(R.id.re_address);
            date = (TextView) view
                    .findViewById(R.id.re_date);
            point = (TextView) view
                    .findViewById(R.id.point);
            re_point = (LinearLayout) view.findViewById(R.id.re_point);
            deleteHolder = (ViewGroup) view
                    .findViewById(R.id.holder);
        }
    }

    /**
     * Sends the report delete request and only logs the response; a failed request shows
     * "网络错误".
     */
    private void dele(String reportid) {
        // The endpoint is appended to the base url stored in preferences, and the report id is
        // sent as the only body parameter.
        String url = SharedPreferencesUtil.getString(context, "url", "") + "Home/Qcreport/report_delete";
        RequestParams params = new RequestParams(url);
        // 使用json字符串提交
        params.addHeader("content-type", "application/json");
        // 或者键值对
        params.addBodyParameter("reportid", reportid);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String o) {
                LogUtils.d(o);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

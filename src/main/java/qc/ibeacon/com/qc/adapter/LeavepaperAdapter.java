/*
 * Shows leave requests as swipeable rows over a list that the caller owns, each with a title, a
 * status label, a time and a delete control. Only pending requests can be deleted. After a
 * confirmation dialog the adapter sends the server delete, then removes the item from the shared
 * list and redraws without waiting for the reply. updateListView swaps in a new list.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.LeavePaper;
import qc.ibeacon.com.qc.model.Error;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.widget.SliderView;

public class LeavepaperAdapter extends BaseAdapter {


    /**
     * The caller's list itself, not a copy, so deletes made here also remove items from it.
     */
    private List<LeavePaper> list;
    private LayoutInflater mInflater;
    private Context context;

    public LeavepaperAdapter(Context mContext, List<LeavePaper> list) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every view this adapter returns is a SliderView created below, so the cast holds for the
        // recycled views the list passes back.
        SliderView slideView = (SliderView) convertView;
        ViewHolder mViewHolder;
        if (slideView == null) {
            // A new row wraps the inflated item layout in a SliderView, and its child views are
            // looked up once and stored in the tag.
            mViewHolder = new ViewHolder();
            slideView = new SliderView(context); 
            slideView.setContentView(mInflater.inflate(R.layout.item_leavepaper, null));
            mViewHolder.state_tv = (TextView) slideView.findViewById(R.id.state_tv);
            mViewHolder.leavename = (TextView) slideView.findViewById(R.id.leavename);
            mViewHolder.state_img = (ImageView) slideView.findViewById(R.id.state_img);
            mViewHolder.leavetime = (TextView) slideView.findViewById(R.id.leavetime);
            mViewHolder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
            slideView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) slideView.getTag();
        }
        // Called on every bind, new or recycled, before the row's fields are filled.
        slideView.shrink();

        // Status codes are "1" approved, "0" pending and "2" rejected. Only the approved state
        // shows the image; it is cleared first so that a recycled row keeps no other row's icon.
        mViewHolder.state_img.setImageDrawable(null);
        if ("1".equals(list.get(position).getStatus())) {
            mViewHolder.state_img.setImageResource(R.mipmap.list_appr_gray);
            mViewHolder.state_tv.setText("审批通过");
            mViewHolder.leavetime.setText(list.get(position).getLeavetime());
        }
        if ("0".equals(list.get(position).getStatus())) {
            mViewHolder.state_tv.setText("等待审批");
            mViewHolder.leavetime.setText(list.get(position).getLeavetime());
        }
        if ("2".equals(list.get(position).getStatus())) {
            mViewHolder.state_tv.setText("不通过");
            mViewHolder.leavetime.setText(list.get(position).getLeavetime());
        }
        mViewHolder.leavename.setText(list.get(position).getLeavetitle());
        mViewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than "0" refuses the delete with a toast, and the redraw after
                // it rebinds the visible rows.
                if (!"0".equals(list.get(position).getStatus())) {
                    Toast.makeText(context, "已审批过的不能删除!", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                } else {
                    AlertDialogUtils dialog = new AlertDialogUtils(context).builder()
                            .setMsg("是否删除?")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtils.d("++++++++++++++删除++++++++++++++");
                                    // The delete request is not awaited. The row is removed
                                    // locally at once using the position captured when the row was
                                    // bound; a failed delete is told by a toast.
                                    delLeavepaper(list.get(position).getId());
                                    list.remove(position);
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    dialog.show();
                }
            }
        });


        return slideView;
    }

    /**
     * Replaces the backing list by reference and redraws; later deletes remove items from this new
     * list.
     */
    public void updateListView(List<LeavePaper> mlist) {
        this.list = mlist;
        notifyDataSetChanged();
    }
    /**
     * Sends the delete request. A failure (the server's error with its msg, or no answer) is toasted,
     * since the row is already gone from the list.
     */
    public void delLeavepaper(String leaveid) {
        // The endpoint is appended to the base url kept in preferences, and the leave id is the
        // only parameter.
        String url = SharedPreferencesUtil.getString(context, "url", "") + "Home/Leave/leave_del";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("leaveid", leaveid);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String o) {
                Error error = new Gson().fromJson(o, Error.class);
                if (!"1".equals(error.getError())) {
                    Toast.makeText(context, error.getMsg(), Toast.LENGTH_SHORT).show();
                }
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

    /**
     * Child views of one row, found once when the row is created and reused through the row's tag.
     */
    class ViewHolder {
        public TextView state_tv;
        public TextView leavename;
        public ImageView state_img;
        public TextView leavetime;
        public ViewGroup deleteHolder;
    }
}

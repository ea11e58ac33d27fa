/*
 * Adapts a list of GiftModel items into rows wrapped in a SliderView, showing each gift's name, in
 * and out values, and an image for its status. updateListView swaps in a new list and notifies the
 * adapter, so later getView calls read from it.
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
import qc.ibeacon.com.qc.model.GiftModel;
import qc.ibeacon.com.qc.widget.SliderView;

// 销售赠品
public class GiftAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<GiftModel> list;

	public GiftAdapter(Context context, List<GiftModel> list) {
		this.context = context;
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

	public void updateListView(List<GiftModel> mlist) {
		// The list reference is replaced rather than copied, so later changes the caller makes to
		// mlist show up on the next redraw.
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SliderView slideView = (SliderView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.item_sales_gift, null);
			slideView = new SliderView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setTag(holder);

		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		GiftModel gift = list.get(position);
		// shrink() runs on every bind, for new and reused rows alike, before the fields are
		// filled, so a reused slider starts from that state.
		slideView.shrink();
		holder.name.setText(gift.getGoodsname());
		holder.in.setText(gift.getGoods_in());
		holder.out.setText(gift.getGoods_out());
		// Comparing from the literal keeps a null status from throwing; only "0" shows the default
		// image, and any other value, null included, shows the selected one.
		if ("0".equals(gift.getStatus())) {
			holder.chose.setImageResource(R.mipmap.sales_default);
		} else {
			holder.chose.setImageResource(R.mipmap.sales_selected);
		}
		return slideView;
	}

	class ViewHolder {
		public TextView name;
		public TextView in;
		public TextView out;
		public ImageView chose;

		ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.gift_name);
			in = (TextView) v.findViewById(R.id.gift_in);
			out = (TextView) v.findViewById(R.id.gift_out);
			chose = (ImageView) v.findViewById(R.id.gift_chose);
		}
	}

}

/*
 * Adapts a list of LeavePaper items into course rows, each wrapping the item_course_list layout
 * inside a SliderView. A new row builds the slider and a ViewHolder that looks up the course
 * fields and the view with id holder. The holder is kept as the slider's tag so it can be reused.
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
import qc.ibeacon.com.qc.bean.LeavePaper;
import qc.ibeacon.com.qc.widget.SliderView;

// 课程列表

public class CourseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<LeavePaper> list;

	public CourseAdapter(Context context, List<LeavePaper> list) {
		this.context = context;
		this.list = list;
		mInflater=LayoutInflater.from(context);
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is cast straight to SliderView, which holds because this adapter returns
		// only SliderView rows.
		SliderView slideView = (SliderView) convertView;
		if (slideView == null) {

            slideView = new SliderView(context);
            View itemView = mInflater.inflate(R.layout.item_course_list, null);
            slideView.setContentView(itemView);
            // The holder is built from the slider itself after its content is set, so its lookups
            // start from the row that is returned to the list.
            ViewHolder holder = new ViewHolder(slideView);
            slideView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) slideView.getTag();
		}
		return slideView;
	}
	public class ViewHolder {
		public TextView course_title;
		public TextView course_time;
        public TextView course_content;
        public TextView course_type;
        public TextView course_attend_number;
        public TextView course_state;

        public TextView  course_mark;

		public ViewGroup deleteHolder;
		public ViewHolder(View v){
			deleteHolder = (ViewGroup) v.findViewById(R.id.holder);
            course_title = (TextView) v.findViewById(R.id.course_title);
            course_time = (TextView) v.findViewById(R.id.course_time);
            course_content = (TextView) v.findViewById(R.id.course_content);
            course_type = (TextView) v.findViewById(R.id.course_type);
            course_attend_number = (TextView) v.findViewById(R.id.course_attend_number);
            course_state = (TextView) v.findViewById(R.id.course_state);
            course_mark = (TextView) v.findViewById(R.id.course_mark);
		}
	}

}

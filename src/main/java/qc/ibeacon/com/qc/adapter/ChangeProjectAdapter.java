/*
 * Lists projects for switching, showing each one's name and invite code, and marks the project
 * saved as the current user's choice. The constructor reads the user ID and that choice from
 * shared preferences once. getView compares each row's project ID with the choice to pick the
 * button text and style.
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
import qc.ibeacon.com.qc.model.ProjectModel;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

/**
 * 切换项目
 *
 */
public class ChangeProjectAdapter extends BaseAdapter {
    private Context mContext;
    public List<ProjectModel> mList;
    private LayoutInflater mLayoutInflater;
    private String userid = "", url = "", project;
    public ChangeProjectAdapter(Context context, List<ProjectModel> list) {
        userid = SharedPreferencesUtil.getString(context, "ID", "");
        url = SharedPreferencesUtil.getString(context, "url", "");
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        // The choice is stored under "ProjectID" plus the user ID, so an ID of "7" reads the key
        // "ProjectID7". It is read only here, so a later change shows up only in a new adapter.
        selectedProject = SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "");
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * This field is declared after the constructor, but field initializers run before the
     * constructor body, so the "" here never overwrites the value set there.
     */
    private String selectedProject = "";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        ProjectModel projectModel = mList.get(position);
        // A new row is inflated once and its three text views are cached in a ViewHolder kept as
        // the tag; recycled rows take them back from the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_project, null);
            mViewHolder.pro_name = (TextView) convertView.findViewById(R.id.pro_name);
            mViewHolder.pro_code = (TextView) convertView.findViewById(R.id.pro_code);
            mViewHolder.pro_button = (TextView) convertView.findViewById(R.id.pro_button);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.pro_name.setSelected(true);
        mViewHolder.pro_name.setText(projectModel.getProjectname());
        mViewHolder.pro_code.setText("邀请码：" + projectModel.getSystemcode());
        // Both branches set the text, background and text color, so a recycled row never keeps the
        // other state's look.
        if (projectModel.getId().equals(selectedProject)) {
            mViewHolder.pro_button.setText("已选择");
            mViewHolder.pro_button.setBackgroundResource(R.drawable.button_solid_round_green);
            mViewHolder.pro_button.setTextColor(0xffffffff);
        } else {
            mViewHolder.pro_button.setTextColor(0xFF000000);
            mViewHolder.pro_button.setBackgroundResource(R.drawable.button_round_blue);
            mViewHolder.pro_button.setText("选择");
        }
        return convertView;
    }

    class ViewHolder {
        private TextView pro_name;
        private TextView pro_code;
        private TextView pro_button;
    }
}

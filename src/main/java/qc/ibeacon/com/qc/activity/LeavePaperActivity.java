/*
 * Loads the signed-in user's leave requests for their current project and shows them in a
 * swipeable list. The request is sent once in init with the code LEAVE_LIST. The reply comes back
 * through the base class handler into ObjectMessage. There it is checked, parsed with Gson and
 * handed to a new LeavepaperAdapter.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.LeavepaperAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.LeavePaper;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.widget.SilderListView;

/**
 * The user's leave requests; a pending one can be swiped open and deleted.
 */
@ContentView(R.layout.activity_leavepaper)
public class LeavePaperActivity extends BaseActivity {
    private static final int LEAVE_LIST = 601;
    @ViewInject(R.id.leave_lv)
    private SilderListView leave_lv;
    /**
     * Read while the activity object is constructed, before onCreate; empty when no "ID" is
     * stored.
     */
    private String userid = SharedPreferencesUtil.getString(this, "ID", "");
    /**
     * Must stay below userid: the key is "ProjectID" followed by the user id, so field order
     * decides which project is read.
     */
    private String projectid = SharedPreferencesUtil.getString(this, "ProjectID" + userid, "");

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("请假");
        // The reply, or null on a failed request, arrives in ObjectMessage with what set to
        // LEAVE_LIST.
        HttpGet("Home/Leave/leave_list?userid=" + userid + "&projectid=" + projectid, LEAVE_LIST);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        // Any other code also lands here, for example the 999 that HttpRequests posts when there
        // is no network, so it shows the network error too.
        if (msg.what != LEAVE_LIST || msg.obj == null) {
            SToast("网络错误");
            return;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            // The server marks success with error equal to "1"; any other value shows the server's
            // msg text.
            if (!"1".equals(json.getString("error"))) {
                SToast(json.getString("msg"));
                return;
            }
            // "data" holds a JSON array whose elements map onto LeavePaper fields by name.
            List<LeavePaper> list = new Gson().fromJson(json.getString("data"), new TypeToken<List<LeavePaper>>() {
            }.getType());
            leave_lv.setAdapter(new LeavepaperAdapter(mContext, list));
        } catch (Exception e) {
            e.printStackTrace();
            SToast("返回数据错误");
        }
    }

    @Override
    public void onClick(View v) {
    }
}

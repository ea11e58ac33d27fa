/*
 * Lets the user join a project by entering an invitation code. init wires the submit button and
 * pops up the soft keyboard after a short delay. onClick sends the code and the stored user id
 * through HttpGet tagged MSG_YQM. ObjectMessage then turns the JSON reply into a toast, preferring
 * the server's msg text.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.activity_invitationcode)
public class InvitationCodeActivity extends BaseActivity {

    @ViewInject(R.id.inviteCode_ET)
    private EditText inviteCode_ET;
    @ViewInject(R.id.inviteCodeCommit_BT)
    private Button inviteCodeCommit_BT;
    /**
     * Message tag that pairs the join request with its reply in ObjectMessage.
     */
    private final int MSG_YQM = 555;

    @Override
    protected void init(Bundle savedInstanceState) {
        inviteCodeCommit_BT.setOnClickListener(this);
        // The task runs once, 899 ms later, on the Timer's own thread; toggleSoftInput flips the
        // keyboard's state rather than forcing it to show.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //定时任务中，弹出软键盘
                InputMethodManager inputManager = (InputMethodManager) inviteCode_ET.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }, 899);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        // Logs every message before the switch; only MSG_YQM is handled.
        Log.e("邀请码返回数据", msg.obj + "");
        switch (msg.what) {
            case MSG_YQM:
                // A null reply and a JSON parse error both show the same join-failure toast.
                if (msg.obj != null) {
                    try {
                        JSONObject jsonRoot = new JSONObject((String) msg.obj);
                        String state = jsonRoot.getString("error");
                        // "0" means failure and "1" success. Any other value shows no toast.
                        // Without "msg" the fixed texts below are shown.
                        if ("0".equals(state)) {
                            if (!jsonRoot.optString("msg").isEmpty()) {
                                SToast(jsonRoot.getString("msg"));
                            } else {
                                SToast("加入失败！！!");
                            }
                        }else if ("1".equals(state)){
                            if (!jsonRoot.optString("msg").isEmpty()) {
                                SToast(jsonRoot.getString("msg"));
                            } else {
                                SToast("加入成功！！!");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SToast("加入失败！！!");
                    }
                } else {
                    SToast("加入失败！！!");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inviteCodeCommit_BT:
                    // Both the code and the stored user id must be non-empty, or a toast replaces
                    // the request; the typed code goes into the query exactly as entered.
                    String userid = SharedPreferencesUtil.getString(this, "ID", "");
                    String projectcode = inviteCode_ET.getText().toString();
                    if (projectcode.isEmpty() ||userid.isEmpty()){
                        SToast("不能为空");
                    }else{
                    HttpGet("Home/Project/project_join?projectcode=" + projectcode + "&userid=" + userid, MSG_YQM);
                    }
                    break;
        }
    }
}

/*
 * Dialog-style screen for saving one schedule entry: it shows the shift description handed in by
 * the launching intent, lets the user pick a start and an end time, and posts them with stored ids
 * to the server. Times are chosen through a fresh TimePickerView per tap and shown as HH:mm text
 * in time_from and time_to, which btn_yes then reads back. A server reply whose error field is "1"
 * sets result code 1 and closes the dialog; any other reply only shows its message.
 */
package qc.ibeacon.com.qc.DialogActivity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.Error;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.view_schedulsetting_dialog)
public class SchedulDialogActivity extends BaseActivity {

    private String status_desc;
    private String status;
    @ViewInject(R.id.txt_msg)
    private TextView txt_msg;
    private String typeid;
    @ViewInject(R.id.btn_yes)
    private Button btn_yes;
    @ViewInject(R.id.btn_no)
    private Button btn_no;
    @ViewInject(R.id.time_from)
    private TextView time_from;
    @ViewInject(R.id.time_to)
    private TextView time_to;
    private TimePickerView pvTime;
    /**
     * These four preference values are read once when the activity object is built, so the request
     * uses the values current at that moment even if preferences change later.
     */
    String URL = SharedPreferencesUtil.getString(this, "url", "");
    String projectid = SharedPreferencesUtil.getString(this, "ProjectID", "");
    String userid = SharedPreferencesUtil.getString(this, "ID", "");
    String shopid = SharedPreferencesUtil.getString(this, "ShopID", "");

    @Override
    protected void init(Bundle savedInstanceState) {

        // The launching intent must carry status_desc, status and typeid; status and typeid are
        // never shown but are sent back unchanged in the save request.
        Bundle bundle = this.getIntent().getExtras();
        status_desc = bundle.getString("status_desc");
        status = bundle.getString("status");
        typeid = bundle.getString("typeid");
        LogUtils.d("===班次===" + status_desc);
        txt_msg.setText(status_desc);

    }

    /**
     * Each call replaces pvTime with a new picker preset to the current time, non-cyclic and
     * dismissable, so a listener set on an earlier picker does not carry over.
     */
    private void setTime(TimePickerView.Type type) {
        pvTime = new TimePickerView(this, type);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
    }

    /**
     * Formats in 24-hour form, e.g. 2:05 pm becomes "14:05"; a new formatter is made per call.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_from:
                setTime(TimePickerView.Type.HOURS_MINS);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        time_from.setText(getTime(date));
                    }
                });
                pvTime.show();
                break;
            case R.id.time_to:
                setTime(TimePickerView.Type.HOURS_MINS);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        time_to.setText(getTime(date));
                    }
                });
                pvTime.show();
                break;
            case R.id.btn_no:
                finish();
                break;
            case R.id.btn_yes:
                // Sends whatever text the two views hold at this moment, with no check that a time
                // was picked or that from comes before to.
                String from = time_from.getText().toString();
                String to = time_to.getText().toString();
                schedulSetting(from, to);
                break;
        }
    }

    private void schedulSetting(String timefrom, String timeto) {
        // The endpoint path is appended directly to the stored base url.
        RequestParams params = new RequestParams(URL + "Home/Schedule/schedule_type_put");
        params.addHeader("contnet-tupe", "application/json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("shopid", shopid);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("status", status);
        params.addBodyParameter("status_desc", status_desc);
        params.addBodyParameter("timefrom", timefrom);
        params.addBodyParameter("timeto", timeto);
        params.addBodyParameter("typeid", typeid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String values) {
                LogUtils.d(values);
                Gson gson = new Gson();
                Error error = gson.fromJson(values, Error.class);
                // Only the exact string "1" counts as success; the message is toasted in both
                // branches, and result code 1 lets the caller know a setting was saved.
                if (error.getError().equals("1")) {
                    SToast(error.getMsg());
                    setResult(1);
                    finish();
                } else {
                    SToast(error.getMsg());
                }
            }

            // Network failures are told and leave the dialog open.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SToast("网络错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}

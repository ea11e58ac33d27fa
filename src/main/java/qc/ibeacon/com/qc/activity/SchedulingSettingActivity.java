/*
 * Lists the shop's schedule types and lets each one be edited in a dialog activity. The base URL,
 * project id and shop id are read from preferences when the activity object is created. init sets
 * the title, loads the list with schedulSet and wires item clicks. A click passes the item's
 * status_desc, status and id to SchedulDialogActivity with request code 0. When that returns
 * result code 1, onActivityResult calls schedulSet again, which refetches the list and rebinds it
 * with a new adapter.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.DialogActivity.SchedulDialogActivity;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.SchedulSettingAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.SchedulSettingModel;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_schedul_setting)
public class SchedulingSettingActivity extends BaseActivity {

    /**
     * These field initializers run when the instance is built, before init, so the URL and ids
     * stay fixed for this activity even if the stored values change later.
     */
    String URL = SharedPreferencesUtil.getString(this, "url", "");
    String projectid = SharedPreferencesUtil.getString(this, "ProjectID", "");
    String shopid = SharedPreferencesUtil.getString(SchedulingSettingActivity.this, "ShopID", "");
    @ViewInject(R.id.schedul_lv)
    private ListView lv;

    private List<SchedulSettingModel> list;
    private SchedulSettingAdapter schedulSettingAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("排班设置");
        schedulSet();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is only assigned by a successful load, in the same step that sets the
                // adapter producing the rows, so every clickable row has a matching entry.
                LogUtils.d("===点击==" + list.get(position).getId());
                Bundle bundle = new Bundle();
                bundle.putString("status_desc", list.get(position).getStatus_desc());
                bundle.putString("status", list.get(position).getStatus());
                bundle.putString("typeid", list.get(position).getId());
                Util.goActivityForResult(SchedulingSettingActivity.this, SchedulDialogActivity.class, bundle, 0, false);
            }
        });
    }


    @Override
    protected void ObjectMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {

    }

    //排班设置列表
    private void schedulSet() {
        RequestParams params = new RequestParams(URL + "Home/Schedule/schedule_type");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("shopid", shopid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("===设置列表===" + s.toString());
                try {
                    JSONObject json = new JSONObject(s);
                    // For this endpoint an error value of "0" is treated as failure and the
                    // server's msg is shown. Any other value is parsed as the data array.
                    if (json.getString("error").equals("0")) {
                        CToast(json.getString("msg"));
                    } else {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic List<SchedulSettingModel> type, so Gson
                        // builds model objects rather than generic maps.
                        list = gson.fromJson(json.getString("data"), new TypeToken<List<SchedulSettingModel>>() {
                        }.getType());
                        schedulSettingAdapter = new SchedulSettingAdapter(SchedulingSettingActivity.this, list);
                        lv.setAdapter(schedulSettingAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CToast("网络错误");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                CToast("网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 接收dialog数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match: 0 is the request code used on item click, and 1 is the result
        // code that signals a change. Any other result, such as a cancel, leaves the list as it
        // is.
        if (resultCode == 1 && requestCode == 0) {
            schedulSet();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Dialog-style list for choosing a schedule type: on start it fetches the types for the stored
 * project and shop, shows them through SchedulChoseAdapter, and returns the tapped entry to the
 * caller. The list field is filled by the network callback and read by the item click listener, so
 * both work on the same data the adapter shows. A tap puts status_desc, status, from and to into
 * the result with code 10015 and closes the screen.
 */
package qc.ibeacon.com.qc.DialogActivity;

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

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.SchedulChoseAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.SchedulSettingModel;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.activity_dialog_schedul)
public class SchedulingDialogActivity extends BaseActivity {

    @ViewInject(R.id.schedul_chose)
    private ListView lv;
    private List<SchedulSettingModel> list;
    private SchedulChoseAdapter schedulChoseAdapter;
    /**
     * Preference values are read once at object construction.
     */
    String URL = SharedPreferencesUtil.getString(this, "url", "");
    String projectid = SharedPreferencesUtil.getString(this, "ProjectID", "");
    String shopid = SharedPreferencesUtil.getString(this, "ShopID", "");

    @Override
    protected void init(Bundle savedInstanceState) {

        choseSchedul();
        // Taps can only reach rows once the adapter is set after a successful load, so list is not
        // read before the callback fills it.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String status_desc = list.get(position).getStatus_desc();
                String from = list.get(position).getTimefrom();
                String to = list.get(position).getTimeto();
                String status = list.get(position).getStatus();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("status_desc", status_desc);
                bundle.putString("status", status);
                bundle.putString("from", from);
                bundle.putString("to", to);
                intent.putExtras(bundle);
                // Callers must check for result code 10015 and read the four keys; typeid is not
                // returned.
                setResult(10015, intent);
                finish();
            }
        });
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

    }

    private void choseSchedul() {

        RequestParams params = new RequestParams(URL + "Home/Schedule/schedule_type");
        params.addHeader("content-type", "application-json");
        params.addBodyParameter("projectid", projectid);
        params.addBodyParameter("shopid", shopid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String values) {

                try {
                    JSONObject object = new JSONObject(values);
                    String error = object.getString("error");
                    // Here "0" marks failure and only its message is shown; any other error value
                    // is treated as success.
                    if (error.equals("0")) {
                        CToast(object.getString("msg"));
                    } else {
                        Gson gson = new Gson();
                        // The data value, taken as text, is parsed as a JSON array whose elements
                        // each become a SchedulSettingModel, e.g. two objects give a two-row list.
                        list = gson.fromJson(object.getString("data"), new TypeToken<List<SchedulSettingModel>>(){}.getType());
                        schedulChoseAdapter = new SchedulChoseAdapter(SchedulingDialogActivity.this, list);
                        lv.setAdapter(schedulChoseAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CToast("网络错误");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CToast("网络错误");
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

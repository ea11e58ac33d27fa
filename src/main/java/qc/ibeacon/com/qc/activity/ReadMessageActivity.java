/*
 * Shows one message: the "readid" extra from the launching intent is sent to Home/Message/msg_read
 * by an xUtils GET, using the base address stored under "url" in shared preferences. The reply is
 * handled on the callback. Its "error" field decides the outcome: "0" toasts the server's "msg",
 * and any other value is treated as success. On success the JSON "data" object is parsed with Gson
 * into a ReadMessageModel, which fills the time view, the title and the body view.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.model.ReadMessageModel;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.activity_readmessage)
public class ReadMessageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.read_news)private TextView read_news;
    @ViewInject(R.id.read_time)private TextView read_time;
    /**
     * Base address prefixed to the request path in myMessage.
     */
    private String URL = SharedPreferencesUtil.getString(this,"url","");

    @Override
    protected void init(Bundle savedInstanceState) {

        // An intent with no "readid" extra gives an empty id, which is still sent to the server.
        String readid = getIntent().getExtras().getString("readid","");
        LogUtils.d("===2==="+readid);
        myMessage(readid);
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

    }

    private void myMessage(String readid){
        RequestParams params = new RequestParams(URL+"Home/Message/msg_read");
        params.addHeader("content-type","application/json");
        params.addBodyParameter("readid",readid);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("===myMessage==="+s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Only the exact string "0" counts as failure, so a reply without "data" but
                    // with another error value reaches the Gson branch.
                    if (obj.getString("error").equals("0")){
                        CToast(obj.getString("msg"));
                    }else {
                        Gson gson = new Gson();
                        ReadMessageModel readmessage = gson.fromJson(obj.getString("data"),ReadMessageModel.class);
                        read_time.setText(readmessage.getNewstime());
                        setTitle(readmessage.getNewstitle());
                        // Body text is the title in 【】 brackets, two spaces, then the news text.
                        read_news.setText("【"+readmessage.getNewstitle()+"】  "+readmessage.getNews());

                        // Result code 10087 is set only on this success path; failures and network
                        // errors leave the activity result unchanged.
                        ReadMessageActivity.this.setResult(10087);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks "error", "msg" or "data", ends here
                    // with a toast.
                    CToast("返回数据错误");
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network failures only toast; the views keep their layout defaults.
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
}

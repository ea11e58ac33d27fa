/*
 * Edits the in and out quantities of one gift item named by the "id" extra. init fills both fields
 * from the extras, shows a progress dialog and fetches gift_info. That reply sets the title and
 * both unit labels, and onFinished closes the dialog. submit posts giftid, goods_in and goods_out
 * to gift_put under the base URL from shared preferences. isChange, set by any edit, decides
 * whether leaving asks to save.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.model.Error;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.activity_material_gift)
public class MaterialGiftActivity extends BaseActivity{

    private static final int MSG_SUBMITDATA = 456;
    /**
     * Result intent carrying refresh=1 under result code 1008 for the caller.
     */
    private Intent intent = new Intent();
    private String id;
    @ViewInject(R.id.unit_in)
    private TextView unit_in;
    @ViewInject(R.id.unit_out)
    private TextView unit_out;
    @ViewInject(R.id.in_et)
    private EditText in_et;
    @ViewInject(R.id.out_et)
    private EditText out_et;

    /**
     * Goes true on the first edit to either field and is never cleared here. It decides whether
     * leaving shows the save prompt.
     */
    private boolean isChange = false;
    private String goods_in;
    private String goods_out;
    /**
     * Base address from shared preferences under "url". Each request appends its path, for example
     * the base followed by "Home/Gift/gift_info".
     */
    private String URL = SharedPreferencesUtil.getString(this, "url", "");
    @Override
    protected void init(Bundle savedInstanceState) {
        setRight("完成");
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id","");
        goods_in = extras.getString("goods_in","");
        goods_out = extras.getString("goods_out","");
        Log.d("ididididiididi", id);
        // The dialog opens before the request and is stopped in onFinished, which runs after both
        // success and error.
        ProgressDialogUtils.showProgressDlg("加载中,请稍后...", this);
        showSalesData(id);
        in_et.setText(goods_in);
        out_et.setText(goods_out);
        // The watchers are added after the fields are prefilled, so loading goods_in and goods_out
        // does not mark the screen as changed.
        in_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isChange = true;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        out_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isChange = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * This screen's requests report through xUtils callbacks, not through the message handler.
     */
    @Override
    protected void ObjectMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                submit();
                break;
                //点击后选中输入框中的数字
            case R.id.in_et:
                in_et.selectAll();
                break;
            case R.id.out_et:
                out_et.selectAll();
                break;
        }
    }

    /**
     * Sends the fields' current text as it is, empty strings included. The reply is parsed with
     * Gson into Error, and its msg is shown whether or not the save succeeded.
     */
    private void submit() {

        String goods_in = in_et.getText().toString();
        String goods_out = out_et.getText().toString();
        RequestParams params = new RequestParams(URL+"Home/Gift/gift_put");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("giftid",id);
        params.addBodyParameter("goods_in",goods_in);
        params.addBodyParameter("goods_out",goods_out);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("++++++++++++",s.toString());
                Gson gson = new Gson();
                Error error = gson.fromJson(s, Error.class);
                SToast(error.getMsg());
                // Only a saved reply ("1") refreshes the caller and closes; on a failure the edits
                // stay on screen.
                if (!"1".equals(error.getError())) {
                    return;
                }
                intent.putExtra("refresh","1");
                setResult(1008,intent);
                AppManager.getAppManager().finishActivity();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SToast("网络错误");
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
     * Fetches the item by giftid. A reply whose error is not "1" toasts its msg and leaves the
     * title and units unset. On success data must hold goodsname and unit, and that one unit is
     * shown beside both fields.
     */
    public void showSalesData(String id){
        RequestParams params = new RequestParams(URL+"Home/Gift/gift_info");
        params.addHeader("content-type", "application/json");
        params.addBodyParameter("giftid",id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("====gift_info=====" + s);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    if (!jsonObject.getString("error").equals("1")) {
                        Toast.makeText(MaterialGiftActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    setTitle(data.getString("goodsname"));
                    unit_in.setText(data.getString("unit"));
                    unit_out.setText(data.getString("unit"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    SToast("返回数据错误");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SToast("网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }
    /**
     * The toolbar back button takes the same path as the hardware Back key.
     */
    @Override
    public void backfinish(View view) {
        saveEdit();
    }

    /**
     * With changes, asks first: save submits (the screen stays open if that fails), discard closes.
     * With no changes, closes at once.
     */
    private void saveEdit() {
        if (isChange) {
            final AlertDialogUtils alertDialog = new AlertDialogUtils(this).builder()
                    .setMsg("是否保存更改?").setPositiveButton("保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The refresh result is set before the request, whatever the server
                            // then replies.
                            intent.putExtra("refresh","1");
                            setResult(1008,intent);
                            submit();

                        }
                    }).setNegativeButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppManager.getAppManager().finishActivity();
                        }
                    });
            alertDialog.show();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveEdit();
        }
        return false;
    }
}
